/*
 * Static helpers for gradient static-current calibration. They convert a two-level map of groups
 * and named parameters to an XML string and back, resolve the calibration XML path and the status
 * record path under the console configuration directory, turn mode numbers into labels, and append
 * status lines to a text log. getXmlDoc leaves out value and type for Current and RealTime, and
 * parseContents restores them as integer 0. saveCurrentStatus and loadRecords share the file from
 * getStaticCurrentRecordFile. Once that file passes 10 MB, saveCurrentStatus has rolloverFile zip
 * it away before writing a new file that starts with a header line.
 */
package com.solrotra.nmr.consolecomm.util;

import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.parameter.ParameterFactory;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.slf4j.Logger;

/**
 * 梯度静态偏置校准功能工具类
 */
public class GradCalibrationUtil {

    private static Logger log = LoggerFactory.getLogger(GradCalibrationUtil.class);

    /**
     * 将梯度校准参数转换为XML
     */
    public static String getXmlDoc(LinkedHashMap<String , LinkedHashMap<String, Parameter>> paramsMap) {
        try {
            // A null or empty map gives an empty string, not a document with an empty root, so
            // callers cannot tell it apart from a failure.
            if (paramsMap == null || paramsMap.isEmpty()) {
                return "";
            }

            StringBuffer sbf = new StringBuffer();
            sbf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            sbf.append("<parameters>\n");

            // Groups and their parameters are written in the maps' insertion order, and
            // parseContents reads them back in that order.
            for (String groupName : paramsMap.keySet()) {
                LinkedHashMap<String, Parameter> groupParams = paramsMap.get(groupName);
                // Group and attribute names must already be valid XML names; parameter names,
                // values and attribute values are escaped.
                sbf.append("    <").append(groupName).append(">\n");
                for (String paramName: groupParams.keySet()) {
                    Parameter param = groupParams.get(paramName);
                    sbf.append("        <param name=\"").append(XMLUtil.escapeXml(paramName)).append("\"");

                    // These two entries are written with only their name and extra attributes.
                    // parseContents then rebuilds them as integer parameters with value "0", so
                    // whatever value they held is not saved.
                    if (!paramName.equals("Current") && !paramName.equals("RealTime")) {
                        sbf.append(" value=\"").append(XMLUtil.escapeXml(param.getStringValue())).append("\"");
                        sbf.append(" type=\"").append(param.getType().toString()).append("\"");
                    }

                    // parameter attributes
                    Map<String, String> attributesList = param.getAttributes();
                    // Extra attributes follow name, value and type. parseContents puts every
                    // attribute except those three back into the attribute map.
                    if (attributesList != null) {
                        for (String attrName: attributesList.keySet()) {
                            String attrValue = attributesList.get(attrName);
                            sbf.append(" ").append(attrName).append("=\"").append(XMLUtil.escapeXml(attrValue)).append("\"");
                        }
                    }
                    sbf.append(" />\n");
                }
                sbf.append("    </").append(groupName).append(">\n");
            }
            sbf.append("</parameters>");
            return sbf.toString();
        } catch (Exception e) {
            // Any runtime failure ends here and also gives an empty string, for example a group
            // mapped to null, a null parameter, or a parameter whose type is null.
            log.error(e.getMessage());
            log.error("Failed to get xml documents.");
            return "";
        }
    }

    /**
     * 解析xml中窗口参数
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Parameter>> parseContents(String contents) {
        // Parses the XML built by getXmlDoc into group maps of parameters created through
        // ParameterFactory. It returns null, not a partial map, if anything inside the try block
        // fails.
        SAXBuilder xmlBuilder = new SAXBuilder();
        // 禁止解析外部实体
        xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This line is outside the try block, so null contents throws a NullPointerException to
        // the caller instead of returning null.
        Reader reader = new StringReader(contents);

        LinkedHashMap<String, LinkedHashMap<String, Parameter>> paramsMap = new LinkedHashMap<>();
        try {
            Document doc = xmlBuilder.build(reader);
            Element root = doc.getRootElement();
            // 获取tab栏参数
            List<?> groupList = root.getChildren();
            // Every child of the root becomes a group named after its element name. The root's own
            // name is never checked.
            Iterator<?> groupItor = groupList.iterator();
            while (groupItor.hasNext()) {
                Element groupElem = (Element) groupItor.next();
                String groupName = groupElem.getName();
                LinkedHashMap<String, Parameter> groupParams = new LinkedHashMap<>();
                // 获取该tab栏下参数
                List<?> paramList = groupElem.getChildren("param");
                // Only children named "param" are read; any other child element of a group is
                // ignored.
                Iterator<?> paramItor = paramList.iterator();
                // 解析该tab栏下的所有参数
                while (paramItor.hasNext()) {
                    Parameter parameter = null;
                    Element paramElem = (Element) paramItor.next();
                    // A param without a name attribute makes the name.equals check below throw,
                    // which fails the whole parse with a null result.
                    String name = paramElem.getAttributeValue("name");
                    String value = paramElem.getAttributeValue("value");
                    String type = paramElem.getAttributeValue("type");
                    // 设置附加属性
                    LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
                    List<Attribute> paramAttrList = paramElem.getAttributes();
                    // Every attribute other than name, value and type is kept in document order as
                    // an extra attribute of the parameter.
                    for (Attribute attr: paramAttrList) {
                        String attrName = attr.getName();
                        if (!"name".equals(attrName) &&
                                !"value".equals(attrName) &&
                                !"type".equals(attrName)) {
                            attributes.put(attrName, attr.getValue());
                        }
                    }
                    // 当前电流、实时测量需要特殊处理
                    if (name.equals("Current") || name.equals("RealTime")) {
                        // The type is forced as well, so Current and RealTime parse even when they
                        // carry no value or type attribute.
                        value = "0";
                        type = "integer";
                    }
                    // 构造参数
                    parameter = ParameterFactory.creatParameter(type, name, value, attributes, null, null);
                    // A repeated parameter name replaces the earlier one but keeps the earlier
                    // position, because LinkedHashMap.put keeps the original key order.
                    groupParams.put(name, parameter);
                }
                // A repeated group element name likewise replaces the earlier group's parameters.
                paramsMap.put(groupName, groupParams);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            log.error("Failed to parse contents.");
            return null;
        }
        return paramsMap;
    }

    /**
     * 获取校准文件路径
     */
    public static String getStaticCurrenCalFile() {
        // The calibration file exists only for Q2 consoles; on any other console callers get null
        // and must check for it.
        if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            log.error("Gradient calibration does not support Q1");
            return null;
        }
        String fileName = "gradCalibrate.xml";
        String consoleType = NMRGlobal.getInstance().getConsoleVersion();
        File configPath = SystemPathManager.getConsoleConfigPath(consoleType);
        // The result is gradCalibrate.xml inside the configuration directory for the current
        // console version, given as an absolute path.
        File staticCurrentCalFile = new File(configPath + "/" + fileName);
        return staticCurrentCalFile.getAbsolutePath();
    }

    /**
     * 获取记录静态电流状态的文件的路径，需要分为Q1和Q2
     */
    public static String getStaticCurrentRecordFile() {
        String fileName = "GradStaticCurent.txt";
        String consoleVersion = NMRGlobal.getInstance().getConsoleVersion();
        String consoleType = "Q2";
        if (! NMRGlobal.getInstance().isQ2ConsoleVersion()) {
            consoleType = "Q1";
        }

        String path = "";
        path = "/resources/" + consoleType + "/" + fileName;
        // The record file is GradStaticCurent.txt in the configuration directory for the current
        // console version. The result is always an absolute, non-empty path.
        File configPath = SystemPathManager.getConsoleConfigPath(consoleVersion);
        File staticCurrentFile = new File(configPath + "/" + fileName);
        path = staticCurrentFile.getAbsolutePath();
        return path;
    }
    
    /**
     * 将数字转换为状态字符串
     */
    public static String convertIDToStr(int mode) {
        // Maps mode codes 0 to 4 to labels; any other code gives "Error".
        String statusStr = "";
        switch (mode) {
            case 0:
                statusStr = "Idel"; break;
            case 1:
                statusStr = "AutoMode"; break;
            case 2:
                statusStr = "RealTime"; break;
            case 3:
                statusStr = "ManualMeasure"; break;
            case 4:
                statusStr = "ManualCalibrate"; break;
            default:
                statusStr = "Error"; break;
        }
        return statusStr;
    }

    /**
     * 将数字转换为状态字符串
     */
    public static String convertIDToMsg(int mode) {
        String statusStr = "  Status:";
        String endStr = " is running.";

        // Example: mode 2 gives "  Status:RealTime is running.", while mode 0 gives "
        // Status:Idel" with no running suffix.
        switch (mode) {
            case 0:
                statusStr += "Idel";
                break;
            case 1:
                statusStr += "AutoMode" + endStr;
                break;
            case 2:
                statusStr += "RealTime" + endStr;
                break;
            case 3:
                statusStr += "ManualMeasure" + endStr;
                break;
            case 4:
                statusStr += "ManualCalibrate" + endStr;
                break;
            default:
                // This assignment replaces the prefix instead of appending, so an unknown mode
                // returns just "Error".
                statusStr = "Error";
                break;
        }
        return statusStr;
    }

    /**
     * 将记录随时间产生的文档保存在文本文件中
     */
    public static void saveCurrentStatus(int mode, int adcValue, String currentValue, String time) {
        // Each call appends one line of the form "time currentValue adcValue mode", preceded by
        // that header when the file is new.
        String filePath = getStaticCurrentRecordFile();

        if (filePath == null || filePath.isEmpty()) {
            log.error("Invalid file path");
            return;
        }

        // 根据mode确定描述
        String describe = "";
        // Modes other than 1, 2 and 3 get an empty description, so their line ends in two spaces.
        // For example mode 0 with time T, current 1.5 and ADC 300 gives "T 1.5 300  ".
        switch (mode) {
            case 1:
                describe = "Automatic";
                break;
            case 2:
                describe = "RealTime";
                break;
            case 3:
                describe = "Manual";
                break;
            default:
                break;
        }

        // 构造数据行
        String dataLine = time + " " + currentValue + " " + adcValue + " " + describe + " \n";

        // 写入文件
        try {
            File file = new File(filePath);
            File directory = file.getParentFile();

            // 创建父目录
            if (!directory.exists()) {
                // If the directory cannot be created, the status is dropped with only a log entry.
                if (!directory.mkdirs()) {
                    log.error("Failed to create directory: " + directory.getAbsolutePath());
                    return;
                }
            }

            // 检查是否为新文件
            boolean isNewFile = !file.exists();

            // 如果文件大小超过10MB，执行归档
            if (file.exists() && file.length() > 10 * 1024 * 1024) {
                // The limit is 10 * 1024 * 1024 = 10485760 bytes, checked before this write, so
                // the file can grow past it by one line.
                rolloverFile(file, time);
                // Checked again because rollover deletes the file. If the delete failed, the old
                // file is kept and appended to without a new header.
                isNewFile = !file.exists();
            }

            // 写入文件（带FileOutputStream的资源自动关闭）
            try (FileOutputStream fos = new FileOutputStream(file, true)) {
                // 如果是新文件，写入表头
                if (isNewFile) {
                    String header = "time currentValue adcValue mode\n";
                    // getBytes uses the platform default charset, and loadRecords reads with
                    // FileReader, which uses that same default.
                    fos.write(header.getBytes());
                }

                // 写入数据行
                fos.write(dataLine.getBytes());
                // 强制刷新到磁盘
                fos.getFD().sync();

                log.info("Status recorded successfully: " + dataLine.trim());
            }
        } catch (IOException e) {
            // Write failures are only logged; the caller is not told that the line was lost.
            log.error("Failed to record status: " + e.getMessage());
        }
    }

    /**
     * 加载文件中数据，转存到list中
     */
    public static List<String[]> loadRecords() {
        File recordFile = new File(getStaticCurrentRecordFile());
        // A missing file gives null, while an existing file with no data lines gives an empty
        // list.
        if (!recordFile.exists()) return null;

        List<String[]> records = new ArrayList<>();
        if (!recordFile.exists()) return records;

        try (BufferedReader br = new BufferedReader(new FileReader(recordFile))) {
            String line;
            boolean isFirstLine = true;

            while ((line = br.readLine()) != null) {
                // 跳过表头
                if (isFirstLine) {
                    // The first line is dropped whatever it contains, since every new file starts
                    // with the header.
                    isFirstLine = false;
                    continue;
                }

                // The limit of 5 keeps any rest of the line in the fifth field. For example "T 1.5
                // 300 Automatic " splits into T, 1.5, 300, Automatic and an empty fifth field, so
                // it is kept; lines with fewer than five fields are skipped.
                String[] parts = line.split("\\s+", 5);
                if (parts.length >= 5) {
                    records.add(parts);
                }
            }
        } catch (IOException e) {
            // On a read error the records collected so far are still returned.
            log.error("Failed to read static current records: {}", e.getMessage());
        }
        return records;
    }

    /**
     * 存档文件，文件号和时间对应
     */
    private static void rolloverFile(File file, String timestamp) {
        // Zips the file into the GradStaticCurrent directory and then deletes it, so the next
        // write starts a new file.
        try {
            // 创建归档目录
            File rolloverDir = new File("GradStaticCurrent");
            // This directory path is relative, so it is resolved against the process working
            // directory, not the configuration directory.
            if(!rolloverDir.exists()) {
                if(!rolloverDir.mkdirs()) {
                    log.error("Failed to create rollover directory: " + rolloverDir.getAbsolutePath());
                    return;
                }
            }

            // 生成唯一文件名
            String safeTimestamp = timestamp.replaceAll("[:/]","_");
            String fileName = file.getName();
            // Takes the name up to its last dot, so GradStaticCurent.txt with timestamp "a:b"
            // becomes GradStaticCurent_a_b.zip.
            String baseName = fileName.substring(0, fileName.lastIndexOf('.'));
            String zipName = baseName + "_" + safeTimestamp + ".zip";
            // A second rollover with the same timestamp overwrites the earlier archive of that
            // name.
            File zipFile = new File(rolloverDir, zipName);

            // 创建ZIP归档
            try (FileInputStream fis = new FileInputStream(file);
                 FileOutputStream fos = new FileOutputStream(zipFile);
                 ZipOutputStream zos = new ZipOutputStream(fos)) {
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zos.putNextEntry(zipEntry);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1 KB blocks into a single zip entry named after the original file.
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            }

            // 删除原始文件
            if(!file.delete()){
                // If deletion fails the large file stays in place, and the next save appends to it
                // and tries the rollover again.
                log.warn("Failed to delete original file: " + file.getAbsolutePath());
            }

            log.info("File rolled over successfully: " + file.getName() + " -> " + zipFile.getName());
        } catch (IOException e) {
            // An IOException while zipping skips the delete, so the original file is kept.
            log.error("File rollover failed: " + e.getMessage());
        }
    }
}
