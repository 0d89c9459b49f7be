/*
 * Reads a Varian text parameter file into a ParameterSet of string parameters and, keyed by
 * parameter name, a VarianPara holding the raw attribute fields plus the entry's second and third
 * lines. The constructors only record the file, so readParaFile must run before getParamSet or
 * getAttrMap hold anything. Each entry is a header line of exactly 11 space-separated fields, a
 * value line that starts with a count, any extra quoted value lines, and a third line.
 */
package com.solrotra.nmr.io.vnmrdatain.varianreade;

import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.io.datainout.common.IoLog;
import com.solrotra.nmr.io.vnmrdatain.common.Messages;
import com.solrotra.nmr.io.vnmrdatain.common.VarianPara;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;

public class VarianReadParamCommon {

	private Logger log = LoggerFactory.getLogger("DataIO");
	
	private File file;
	private ParameterSet paraSet;
	
	/**
	 * HashMap put means a parameter name seen twice keeps only the later entry's attributes.
	 */
	private Map<String, VarianPara> attrMap = new HashMap<>();
	
	public VarianReadParamCommon(String filePath){
		//构造方法只确定文件名，不检验，读在readParaFile中执行
		file = new File(filePath);
		paraSet = new ParameterSet(file.getName());

	}
    
    /**
     * File(URI) accepts only an absolute hierarchical file URI and throws IllegalArgumentException
     * for anything else.
     */
    public VarianReadParamCommon(URI uri){
        file = new File(uri);
        paraSet = new ParameterSet(file.getName());
    }

	public VarianReadParamCommon(File file){
		//构造方法只确定文件名，不检验，读在readParaFile中执行
		this.file = file;
		paraSet = new ParameterSet(file.getName());

	}
	
	/**
	 * Returns true once readBuffer finishes; an IOException is logged to both the logger and IoLog
	 * and gives false, and the file stream is closed in either case.
	 */
	public boolean readParaFile(){
		this.log.debug("VarianReadParamCommon.readParaFile " + this.file.getAbsolutePath() + " begin!");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(this.file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			this.readBuffer(br);
			this.log.debug("VarianReadParamCommon.readParaFile " + this.file.getAbsolutePath() + " end!");
			return true;
		} catch (IOException e) {
			String message = NLS.bind(Messages.In_readFileFailed, this.file.getName());
			this.log.error(message);
			IoLog.getInstance().append(message);
			this.log.debug("VarianReadParamCommon.readParaFile " + this.file.getAbsolutePath() + " end!");
			return false;
		} finally {
			this.closeStream(fis);
		}
	}

	private void readBuffer(BufferedReader br) throws IOException {


		// An empty file is not ready, so nothing is added and the set stays empty.
		if (!br.ready()) { // 文件已读完–false 否则-true

			this.log.debug("VarianReadParamCommon.readBuffer end!");
			return;
		}
		
		String line;

		while ((line = br.readLine()) != null) {
			// /读数据的第一行

			String firstLineArr[] = line.split(" ");
			// Reading stops at the first header line that does not split into exactly 11 fields;
			// later lines are never looked at.
			if(firstLineArr.length != 11){
				
				break;
			}
			String paraName = firstLineArr[0];
			
			LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

			// Only the type and the value count go into the parameter's attributes; the other
			// header fields are kept only in VarianPara.
			attributes.put("type", firstLineArr[2]);
            VarianPara paraAttr = new VarianPara();
            paraAttr.setSubType(firstLineArr[1]);
            paraAttr.setType(firstLineArr[2]);
            paraAttr.setMaxValue(firstLineArr[3]);
            paraAttr.setMinValue(firstLineArr[4]);
            paraAttr.setStepSize(firstLineArr[5]);
            paraAttr.setGroup(firstLineArr[6]);
            paraAttr.setdGroup(firstLineArr[7]);
            paraAttr.setProtection(firstLineArr[8]);
            paraAttr.setActive(firstLineArr[9]);
            paraAttr.setIntptr(firstLineArr[10]);
			
			// // /读数据的第二行
			line = br.readLine();
			String secLine = "" + line;
			int paraCount = Integer.parseInt(line.substring(0,
					line.indexOf(" ")));
			attributes.put("valuecount", "" + paraCount);
			String paraValue = line.substring(line.indexOf(" ") + 1).trim();
			List<String> value = new ArrayList<String>();
			if (paraCount > 1) {// FIXME 当数据行数大于1时，再执行这段代码，待检验
				// Quoted values take one extra line per value after the first, so a count of 3
				// reads two more lines, each trimmed, unquoted and appended to secLine with no
				// separator.
				if (line.indexOf("\"") >= 0) {//截取的时候读取引号中间的值
					value.add(this.cutDoubleQuotes(paraValue));
					for (int i = 0; i < paraCount - 1; i++) {
						line = br.readLine().trim();
						secLine += line;
						line = this.cutDoubleQuotes(line);
						value.add(line);
					}
				} else {//截取的时候按空格截取
					// Unquoted values are all taken from this one line, split on single spaces,
					// whatever the count says.
					String lineArr[] = paraValue.split(" ");
					for (int i = 0; i < lineArr.length; i++) {
						value.add(lineArr[i].trim());           
					}
				}
				// List.toString gives bracketed text, so values 1 and 2 become "[1, 2]".
				paraValue = value.toString();
			}
			if (paraValue.indexOf("\"") >= 0) {
				paraValue = this.cutDoubleQuotes(paraValue);
			}
            paraAttr.setSecLine(secLine);
			// // /读数据的第三行
			line = br.readLine();
            paraAttr.setThirdLine(line);
            this.attrMap.put(paraName, paraAttr);
            
			ParameterString newPara = new ParameterString(paraName, paraValue,
					attributes, null, null);
			if (newPara != null) {
				paraSet.addParameter(newPara);
			}
		}
		this.log.debug("VarianReadParamCommon.readBuffer end!");
	}
	
	/**
	 * Keeps the text between the first and the last double quote, so "ab" becomes ab.
	 */
	private String cutDoubleQuotes(String str) {
		// /去除双引号等符号
		if (str.contains("\"")) {
			str = str.substring(str.indexOf("\"") + 1,
					str.lastIndexOf("\""));
		}
		return str;
	}
	
	/**
	 * Arguments that are neither an InputStream nor an OutputStream are ignored; a failed close is
	 * printed and the loop goes on to the next.
	 */
	private void closeStream(Object... closeables) {
		/** 执行后流全部关闭 */
		for (Object stream : closeables) {
			try {
				if (stream instanceof InputStream) {
					((InputStream) stream).close();
				}
				if (stream instanceof OutputStream) {
					((OutputStream) stream).close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public File getFile() {
		return file;
	}

	public ParameterSet getParamSet() {
		return paraSet;
	}

	/**
	 * Returns the field itself, so a caller's changes alter this reader's map.
	 */
	public Map<String, VarianPara> getAttrMap() {
		return attrMap;
	}

}
