/*
 * Parses a text parameter file into a ParameterSet named after the file. readParaFile opens the
 * file and hands a line reader to readBuffer. readBuffer classifies "##name=" lines as public,
 * "##.name=" as specific and "##$name=" as private, and strips "$$" comments and angle brackets.
 * It also gathers list values from the lines after a value ending in "(0..n)". A file name ending
 * in 2/2s or 3/3s appends a digit to every parameter name and sets its dimension attribute.
 */
package com.solrotra.nmr.io.bsdatain.bscommonread;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.bsdatain.common.Messages;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

/**
 * 读取参数文件（ns文件、官方参数文件）
 * 
 */
public class BSReadParamCommon
{

    private Logger log = LoggerFactory.getLogger("DataIO");
    private File file; // 对应的文件
    /**
     * Each constructor creates this set empty, named after the file; only readBuffer adds to it.
     */
    private ParameterSet paraSet;

    /**
     * 构造函数
     * 
     * @param filePath
     *            文件绝对路径
     */
    public BSReadParamCommon(String filePath)
    {

        // The path need not exist yet; existence is checked only when readParaFile opens it.
        file = new File(filePath);
        paraSet = new ParameterSet(file.getName());
    }

    /**
     * 构造函数
     * 
     * @param uri
     *            创建文件的uri
     */
    public BSReadParamCommon(URI uri)
    {

        file = new File(uri);
        paraSet = new ParameterSet(file.getName());
    }

    /**
     * 构造函数
     * 
     * @param file
     *            文件对象
     */
    public BSReadParamCommon(File file)
    {
        this.file = file;
        paraSet = new ParameterSet(file.getName());
    }

    /**
     * 读参数文件
     * 
     */
    public boolean readParaFile()
    {
        log.debug("BSReadParamCommon.readParaFile " + file.getAbsolutePath() + " begin!");
        FileInputStream fis;
        try
        {
            // A missing file raises FileNotFoundException, an IOException, so it reaches the catch
            // and gives false. The reader decodes with the platform default charset.
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);

            try
            {
                readBuffer(br);
            } finally
            {
                // Closing the underlying stream in finally releases it even when readBuffer
                // throws, and it also ends the wrapping readers.
                closeStream(fis);
            }
            log.debug("BSReadParamCommon.readParaFile " + file.getAbsolutePath() + " end!");
            return true;
        } catch (IOException e1)
        {
            String message = NLS.bind(Messages.In_readFileFailed, file.getName());
            log.error(message);
            IoLog.getInstance().append(message);
            log.debug("BSReadParamCommon.readParaFile " + file.getAbsolutePath() + " end!");
            return false;
        }
    }

    /**
     * 读取缓存
     * 
     * @param br
     *            读取器
     * @throws IOException
     */
    private void readBuffer(BufferedReader br) throws IOException
    {
        log.debug("BSReadParamCommon.readBuffer begin!");
        // 分别编译公共、私有和特定正则匹配式
        Pattern publicPat = Pattern.compile("##((?!\\$)(?!\\.).+?)=[\\s]*(.*)");
        Pattern specificPat = Pattern.compile("##\\.(.+?)=[\\s]*(.*)");
        Pattern privatePat = Pattern.compile("##\\$(.+?)=[\\s]*(.*)");
        // A "$$" line is used only to end the collection of list values.
        Pattern endPat = Pattern.compile("\\$\\$[\\s]*(.*)");
        int lineNum = 0;
        // If the reader is not ready, as with an empty file, nothing is parsed and the set stays
        // empty.
        if (!br.ready())
        {
            log.debug("BSReadParamCommon.readBuffer end!");
            return;
        }
        String line = br.readLine();
        lineNum++;
        String jcampLevel = "";
        while (line != null)
        {
            // 匹配每一行参数标示
            Matcher m = null;
            // find() is tried in this order, public first, and a fresh matcher is then run again
            // so its groups can be read.
            if (publicPat.matcher(line).find())
            {
                m = publicPat.matcher(line);
                m.find();
                jcampLevel = "public";
            } else if (specificPat.matcher(line).find())
            {
                m = specificPat.matcher(line);
                m.find();
                jcampLevel = "specific";
            } else if (privatePat.matcher(line).find())
            {
                m = privatePat.matcher(line);
                m.find();
                jcampLevel = "private";
            } else
            {
                line = br.readLine();
                lineNum++;
                continue;
            }

            if (m.groupCount() < 2)
            {
                // 此处参数不完整
                log.error("file(" + file.getPath() + "),line" + lineNum + "parse failure.");
                line = br.readLine();
                lineNum++;
                continue;
            }
            // 根据文件名后缀为参数名添加维度标号
            String paraName = m.group(1).trim();
            String paraDim = CommonStruct.Dimension.DIM_1.toString();
            // Example: in a file named "param2s", "TD" becomes "TD1" with DIM_2; in one ending in
            // "3" it becomes "TD2" with DIM_3; any other name keeps "TD" and DIM_1.
            if (file.getName().endsWith("2") || file.getName().endsWith("2s"))
            {
                paraName = paraName + "1";
                paraDim = CommonStruct.Dimension.DIM_2.toString();
            } else if (file.getName().endsWith("3") || file.getName().endsWith("3s"))
            {
                paraName = paraName + "2";
                paraDim = CommonStruct.Dimension.DIM_3.toString();
            }

            String paraValue = m.group(2);
            // Everything from "$$" onward on the value line is a comment and is dropped.
            if (paraValue.contains("$$"))
            {
                paraValue = paraValue.substring(0, paraValue.indexOf("$$"));
            }
            paraValue = trimBrackets(paraValue);
            LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
            attributes.put(ParaAttributes.ALLOWARRAY.toString(), "true");

            // A value ending in "(0..n)", such as "(0..7)", means the elements follow on the next
            // lines.
            Pattern manyValue = Pattern.compile("\\(0\\.\\.(\\d+)\\)$");
            ParameterString newPara = null;
            ArrayList<String> listValue = new ArrayList<String>();
            if (manyValue.matcher(paraValue).find()) // 处理多值的情形
            {
                // Lines are collected until the next label, a "$$" line or end of file. The line
                // that stopped the loop stays in line, so the outer loop parses it next without
                // reading again.
                while (true)
                {
                    line = br.readLine();
                    if (line == null)
                    {
                        break;
                    }
                    if (publicPat.matcher(line).find() || specificPat.matcher(line).find() || privatePat.matcher(line).find()
                            || endPat.matcher(line).find())
                    {
                        // 此时读到了下一个参数的声明
                        lineNum++;
                        break;
                    }

                    // 将一行按空白字符拆分为多个值
                    String[] values = line.split("\\s");
                    for (String s : values)
                    {
                        listValue.add(s);
                    }
                }
                // The list is stored as its toString text, for example "[1, 2, 3]".
                paraValue = listValue.toString();
                newPara = new ParameterString(paraName, paraValue, attributes, null, null);
            } else
            {
                newPara = new ParameterString(paraName, paraValue, attributes, null, null);
                // A single-value entry takes only its own line, so the next line is read here.
                line = br.readLine();
                lineNum++;
            }
            // 防止未实例化对象和换行情形
            if (newPara != null)
            {
                // Every stored parameter carries its label level (public, specific or private) and
                // the dimension chosen from the file name.
                newPara.addAttribute("jcamplevel", jcampLevel);
                newPara.addAttribute("paradim", paraDim);
                paraSet.addParameter(newPara);
            }
        }
        log.debug("BSReadParamCommon.readBuffer end!");
    }

    // 去除"<>"方法。
    // 私有参数文件中，值为<dataname.dta>时写入了参数集中，判断去除方法（直接判断"< >"位置是否在首尾，参数文件中缩放因子中存在">"）
    private String trimBrackets(String str)
    {
        // If a <...> pair exists, the greedy group keeps the text between the first "<" and the
        // last ">". Any brackets left anywhere are then removed, so "<data.dta>" gives "data.dta"
        // and "a>b" gives "ab".
        String outStr = str;
        Pattern bracketPat = Pattern.compile("<(.*)>");
        Matcher m = bracketPat.matcher(str);
        if (m.find())
        {
            outStr = m.group(1);
        }
        outStr = outStr.replace("<", "");
        outStr = outStr.replace(">", "");
        return outStr;
    }

    /**
     * 关闭流
     * 
     * @param streams
     *            流对象
     */
    private void closeStream(Object... streams)
    {
        // Objects that are neither input nor output streams are ignored, and a failed close is
        // printed before the remaining streams are closed.
        for (Object stream : streams)
        {
            try
            {
                if (stream instanceof InputStream)
                {
                    ((InputStream) stream).close();
                }
                if (stream instanceof OutputStream)
                {
                    ((OutputStream) stream).close();
                }
            } catch (IOException e)
            {

                e.printStackTrace();
            }
        }
    }

    public File getFile()
    {
        return file;
    }

    public ParameterSet getParamSet()
    {
        return paraSet;
    }
}
