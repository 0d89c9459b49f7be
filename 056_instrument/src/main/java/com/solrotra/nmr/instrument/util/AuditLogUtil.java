/*
 * Builds audit-log entries for configuration changes by comparing new values with the current
 * ones, and passes one line of text to AuditsysLog.audit only when something differs. The XML and
 * tree entry points parse or load both sides, then hand them to recursive walkers. These walkers
 * pair children by position and append "name updated from old to new;" fragments to one shared
 * StringBuilder. A group label is inserted afterwards at the length recorded before that group was
 * compared, so the label appears only if the group added text. Value equality mostly goes through
 * isValueChanged, and parse or read failures are printed and swallowed rather than thrown.
 */
package com.solrotra.nmr.instrument.util;

import com.solrotra.nmr.common.system.ConfigFileManager;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.constants.ISTMConstants;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.database.H2.bean.dataconvert.DataConvert;
import com.solrotra.nmr.database.H2.bean.ftp.FTPInfo;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;

public class AuditLogUtil {

    private static Logger log = LoggerFactory.getLogger(AuditLogUtil.class);

    /**检查所有节点的所有属性值*/
    public static final int CHECKALLATTR = 0;
    /**仅检查每个节点的属性名为value的值*/
    public static final int CHECKVALUE = 1;

    /**
     * Joins the elements of the new array and of the current HTTP config with dots, so
     * {"a","b","c","d"} becomes "a.b.c.d". It then logs one "Http->ConsoleIP" change through the
     * string overload of printParamUpdated, which drops the entry when the joined values match.
     * Arrays of different length are rejected because they are paired index by index.
     */
    public static void printConsoleIPUpdated(String[] httpInfor) {
        String[] olderIP = SysConfigUtil.getHttpConfig();
        if (httpInfor == null || olderIP == null || httpInfor.length != olderIP.length) {
            log.error("console IP is null or data length is error ");
            return;
        }

        String oldIP = "";
        String newIP = "";
        for (int i = 0; i < olderIP.length; i++) {
            oldIP += olderIP[i];
            newIP += httpInfor[i];
            if (i < olderIP.length - 1) {
                oldIP += ".";
                newIP += ".";
            }
        }
        printParamUpdated("Http->ConsoleIP", oldIP, newIP);
    }

    /**
     * The "search_config" file is compared on every attribute of every element. All other solvent
     * files compare only the value attribute of elements whose name attribute matches on both
     * sides. The module label becomes "Solvent(x):file".
     */
    public static void printSolventXMLUpdated(String solvent, String fileName, String newXmlString, String oldXmlString) {
        if ("search_config".equals(fileName)) {
            printXMLUpdated("Solvent(" + solvent + "):" + fileName, CHECKALLATTR, newXmlString, oldXmlString);
        } else {
            printXMLUpdated("Solvent(" + solvent + "):" + fileName, CHECKVALUE, newXmlString, oldXmlString);
        }
    }

    public static void printChemicalShiftXMLUpdated(String solvent, String newString, String oldString) {
        if (solvent == null || newString == null || oldString == null) {
            log.error("input was null");
            return;
        }

        // The fragments are wrapped in one root element so that a string holding several sibling
        // nucleus elements parses as a single document.
        String newXMLString = "<root>" + newString + "</root>";
        String oldXMLString = "<root>" + oldString + "</root>";

        try {
            Document newDoc = parseXml(newXMLString);
            Document oldDoc = parseXml(oldXMLString);

            Element rootElement_new = newDoc.getRootElement();
            Element rootElement_old = oldDoc.getRootElement();

            List<Element> elements_new = rootElement_new.elements("nucleus");
            List<Element> elements_old = rootElement_old.elements("nucleus");

            // Nucleus elements are paired by position, so when the counts differ nothing is logged
            // and no error message is written.
            if (elements_new.size() != elements_old.size()) {
                return;
            }

            Element ele_new = null;
            Element ele_old = null;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < elements_new.size(); i++) {
                ele_new = elements_new.get(i);
                ele_old = elements_old.get(i);

                String name = ele_new.attributeValue("name");
                // Pairs whose name attribute is missing or different on the two sides are skipped.
                if (name != null && name.equals(ele_old.attributeValue("name"))) {
                    // The builder length is recorded before this nucleus so that its label is
                    // inserted only if one of the two shift checks appended text. For example, a
                    // referenceshift going from 0 to 0.1 on nucleus H1 yields "H1 :referenceshift
                    // updated from 0 to 0.1;".
                    int logLength = sb.length();

                    String text_new = ele_new.elementTextTrim("referenceshift");
                    String text_old = ele_old.elementTextTrim("referenceshift");
                    // Trimmed text is compared with equals instead of isValueChanged, so "0" and
                    // "0.0" count as a change. A child element missing from the new document is
                    // never reported.
                    if (text_new != null && !text_new.equals(text_old)) {
                        sb.append(String.format("%s updated from %s to %s;", "referenceshift", text_old, text_new));
                    }

                    text_new = ele_new.elementTextTrim("chemicalshift");
                    text_old = ele_old.elementTextTrim("chemicalshift");
                    if (text_new != null && !text_new.equals(text_old)) {
                        sb.append(String.format("%s updated from %s to %s;", "chemicalshift", text_old, text_new));
                    }

                    if (sb.length() > logLength) {
                        sb.insert(logLength, name + " :");
                    }
                }
            }

            if (sb.length() > 0) {
                // The final line reads like "Solvent(S):ChemicalShift->H1 :chemicalshift updated
                // from 1 to 2;".
                sb.insert(0, String.format("Solvent(%s):ChemicalShift->", solvent));
                AuditsysLog.audit(sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printAutoXMLUpdated(String moduleName, String newXmlString, String oldXmlString) {
        printXMLUpdated(moduleName, CHECKVALUE, newXmlString, oldXmlString);
    }

    /**
     * Compares the submitted XML with the hardware.xml on disk for the console version that
     * CompManager reports, checking every attribute. It must therefore run before the new content
     * is written to that file; otherwise both sides match and nothing is logged.
     */
    public static void printHardwareXMLUpdated(String newXmlString) {
        try {
            Document docString = parseXml(newXmlString);

            String consoleVersion = CompManager.getInstance().getConsoleVersion();
            File hardwareFile = ConfigFileManager.getConsoleConfigFilePath(consoleVersion, "hardware.xml");

            if (hardwareFile == null) {
                log.debug("hardware.xml isn't exists");
                return;
            }

            // The file side is read with the same entity-restricted reader that parses the string
            // side.
            Document docFile = newSafeReader().read(hardwareFile);
            String auditLog = compareDocAndGenerateLog("hardware", CHECKALLATTR, docString, docFile);
            if (!auditLog.isEmpty()) {
                AuditsysLog.audit(auditLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as the hardware method, but the file is the STM file for the current
     * console and probe models. Only name/value pairs are checked (CHECKVALUE), so it must also
     * run before that file is overwritten.
     */
    public static void printSTMXMLUpdated(String newXmlString) {
        try {
            Document docString = parseXml(newXmlString);

            String consoleVersion = CompManager.getInstance().getConsoleVersion();
            String probeVersion = CompManager.getInstance().getHardwareModel("probe");
            File stmFile = ConfigFileManager.getProbeFilePath(consoleVersion, probeVersion, ISTMConstants.STMFILE);
            if (stmFile == null) {
                log.debug("stm.xml isn't exists");
                return;
            }

            Document docFile = newSafeReader().read(stmFile);
            String auditLog = compareDocAndGenerateLog("stm", CHECKVALUE, docString, docFile);
            if (!auditLog.isEmpty()) {
                AuditsysLog.audit(auditLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the current probe information file through ProbeheadReader and walks the whole new and
     * old trees together from their roots. Changed value attributes are logged under the
     * "probeInfo" module label.
     */
    public static void printProbeInforUpdated(TreeNode newTreeNode) {
        try {
            String consoleVersion = CompManager.getInstance().getConsoleVersion();
            String probeVersion = CompManager.getInstance().getHardwareModel("probe");
            File probeFile = ConfigFileManager.getProbeFilePath(consoleVersion, probeVersion,
                    ProbeConstants.Probe_Default_Infomation_File);
            if (probeFile == null) {
                log.debug("probeinfor.xml isn't exists");
                return;
            }

            TreeNode oldTreeNode = ProbeheadReader.getProbeheadTreeNode(probeFile.getAbsolutePath(),
                    ProbeConstants.Probe_Default_Infomation_File);

            String auditLog = compareTreeNodeAndGenerateLog("probeInfo", newTreeNode, oldTreeNode);
            if (!auditLog.isEmpty()) {
                AuditsysLog.audit(auditLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the probe information method, this compares only the children of each tree's
     * "nucleus" node, through the two-argument walker, which prefixes entries with "probeparam->".
     */
    public static void printProbeParamUpdated(TreeNode newTreeNode) {
        try {
            String consoleVersion = CompManager.getInstance().getConsoleVersion();
            String probeVersion = CompManager.getInstance().getHardwareModel("probe");
            File probeFile = ConfigFileManager.getProbeFilePath(consoleVersion, probeVersion,
                    ProbeConstants.Probe_Param_File);
            if (probeFile == null) {
                log.debug("probeparam.xml isn't exists");
                return;
            }

            TreeNode oldTreeNode = ProbeheadReader.getProbeheadTreeNode(probeFile.getAbsolutePath(),
                    ProbeConstants.Probe_Default_Infomation_File);
            String auditLog = compareTreeNodeAndGenerateLog(newTreeNode, oldTreeNode);
            if (!auditLog.isEmpty()) {
                AuditsysLog.audit(auditLog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both lists must have exactly two entries, which are paired by index with what
     * SysConfigUtil.getFTPInfos returns at call time. A pair with a null entry or a differing type
     * name is logged as an error and skipped, while the other pair is still compared.
     */
    public static void printFTPUpdated(List<FTPInfo> ftpInfor) {
        if (ftpInfor == null || ftpInfor.size() != 2) {
            log.error("Input FTP list is null or the length isn't 2");
            return;
        }

        List<FTPInfo> ftpInfo_old = SysConfigUtil.getFTPInfos();
        if (ftpInfo_old == null || ftpInfo_old.size() != 2) {
            log.error("Old FTP list is null or the length isn't 2");
            return;
        }

        FTPInfo ftp_new = null;
        FTPInfo ftp_old = null;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < ftpInfor.size(); i++) {
            ftp_new = ftpInfor.get(i);
            ftp_old = ftpInfo_old.get(i);

            if (ftp_new == null || ftp_old == null) {
                log.error("the new or old FTP info is null at index : " + i);
                continue;
            }

            if (!ftp_new.getTypeName().equals(ftp_old.getTypeName())) {
                log.error("the new or old FTP type name is different at index : " + i);
                continue;
            }

            // The label "type : " is inserted at this recorded length only when a field of this
            // pair changed. This gives, for example, "FTP->X : IP updated from a to b;User name
            // updated from u to v;".
            int logLength = sb.length();

            // Each field is compared by calling equals on the new side, so a null getter result
            // there throws a NullPointerException, which this method does not catch.
            if (!ftp_new.getIp().equals(ftp_old.getIp())) {
                sb.append(String.format("%s updated from %s to %s;", "IP", ftp_old.getIp(), ftp_new.getIp()));
            }

            if (!ftp_new.getUserName().equals(ftp_old.getUserName())) {
                sb.append(String
                        .format("%s updated from %s to %s;", "User name", ftp_old.getUserName(), ftp_new.getUserName()));
            }

            // the password values themselves are kept out of the audit log
            if (!ftp_new.getPassword().equals(ftp_old.getPassword())) {
                sb.append(String.format("%s updated;", "Password"));
            }

            if (!ftp_new.getUseFTP().equals(ftp_old.getUseFTP())) {
                sb.append(String.format("%s updated from %s to %s;", "use FTP", ftp_old.getUseFTP(), ftp_new.getUseFTP()));
            }

            if (!ftp_new.getConnectTime().equals(ftp_old.getConnectTime())) {
                sb.append(String.format("%s updated from %s to %s;", "Connect time", ftp_old.getConnectTime(),
                        ftp_new.getConnectTime()));
            }

            if (logLength < sb.length()) {
                sb.insert(logLength, ftp_new.typeName + " : ");
            }
        }

        if (sb.length() > 0) {
            sb.insert(0, "FTP->");
            AuditsysLog.audit(sb.toString());
        }
    }

    /**
     * Pairs names, old values and new values by index and reports only changed entries. Changes
     * are judged through isValueChanged, so "1" and "1.0" count as unchanged. Entries end in ";",
     * and only the last index ends in ".", so when the last entry is unchanged the text ends in
     * ";". For example, names [gain, freq], old [1, 5] and new [2, 5] give "Module->gain updated
     * from 1 to 2;".
     */
    public static void printParamUpdated(String moduleName, List<String> paramNames, List<String> oldValues,
            List<String> newValues) {
        if (moduleName == null || paramNames == null || oldValues == null || newValues == null) {
            log.error("At least one input parameters is null.");
            return;
        }

        if (paramNames.size() != oldValues.size() || paramNames.size() != newValues.size()) {
            log.error("The length of input parameter is unequal ");
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < paramNames.size(); i++) {
            if (isValueChanged(oldValues.get(i), newValues.get(i))) {
                sb.append(String.format("%s updated from %s to %s", paramNames.get(i), oldValues.get(i), newValues.get(i)));
                if (i < paramNames.size() - 1) {
                    sb.append(";");
                } else {
                    sb.append(".");
                }
            }
        }

        if (!sb.toString().isEmpty()) {
            AuditsysLog.audit(moduleName + "->" + sb.toString());
        }
    }

    /**
     * Null values are rejected here, unlike isValueChanged, which treats a null side as a change.
     * An empty description is also refused, so every entry names what changed.
     */
    public static void printParamUpdated(String paramDescription, String oldValue, String newValue) {
        if (paramDescription == null || oldValue == null || newValue == null) {
            log.error("At least one input parameters is null.");
            return;
        }

        if (paramDescription.isEmpty()) {
            log.error("The parameter description is empty.");
            return;
        }

        if (!isValueChanged(oldValue, newValue)) {
            log.debug("The new value is the same as the older value");
            return;
        }

        // Thanks to the isValueChanged check above, "5" versus "5.00" logs nothing, while "5"
        // versus "6" logs "desc updated from 5 to 6.".
        String auditLog = String.format("%s updated from %s to %s.", paramDescription, oldValue, newValue);
        AuditsysLog.audit(auditLog);
    }

    /**
     * Builds up to two sections. "Global : " comes from the key/value map, compared with the
     * current settings of the NmrGlobal singleton. "Automation : " comes from the new DataConvert,
     * compared with SysConfigUtil.getDataConvertInfo(). The early exit is taken only when both
     * inputs are absent, so a null DataConvert with a non-empty map still logs the global part.
     */
    public static void printDataConvertUpdated(Map<String, String> globalUpdateInfos, DataConvert dataConvert_new) {
        if (dataConvert_new == null && globalUpdateInfos.isEmpty()) {
            log.error("data convert infoes is empty");
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (String name : globalUpdateInfos.keySet()) {
            String value = globalUpdateInfos.get(name);
            // Flags are parsed with Boolean.valueOf, so any text other than "true" (ignoring case)
            // counts as false. Keys that no branch matches, or that match but are unchanged, add
            // nothing.
            if (name.equals("isConvert2Varian")
                    && Boolean.valueOf(value).booleanValue() != NmrGlobal.getInstance().isConvert2Varian()) {
                sb.append(String.format("%s updated from %s to %s;", "isConvert2Varian", NmrGlobal.getInstance()
                        .isConvert2Varian(), value));
            } else if (name.equals("isUploadNMRData")
                    && Boolean.valueOf(value).booleanValue() != NmrGlobal.getInstance().isUploadNMRFile()) {
                sb.append(String.format("%s updated from %s to %s;", "isUploadNMRData", NmrGlobal.getInstance()
                        .isUploadNMRFile(), value));
            } else if (name.equals("isUploadVarianData")
                    && Boolean.valueOf(value).booleanValue() != NmrGlobal.getInstance().isUploadVarianFile()) {
                sb.append(String.format("%s updated from %s to %s;", "isUploadVarianData", NmrGlobal.getInstance()
                        .isUploadVarianFile(), value));
            } else if (name.equals("convertVarianPath")
                    && !value.equals(NmrGlobal.getInstance().getConvertVarianPath())) {
                sb.append(String.format("%s updated from %s to %s;", "convertVarianPath", NmrGlobal.getInstance()
                        .getConvertVarianPath(), value));
            } else if (name.equals("isConvert2Bruker")
                    && Boolean.valueOf(value).booleanValue() != NmrGlobal.getInstance().isConvert2Bruker()) {
                sb.append(String.format("%s updated from %s to %s;", "isConvert2Bruker", NmrGlobal.getInstance()
                        .isConvert2Bruker(), value));
            } else if (name.equals("isUploadBrukerData")
                    && Boolean.valueOf(value).booleanValue() != NmrGlobal.getInstance().isUploadBruker()) {
                sb.append(String.format("%s updated from %s to %s;", "isUploadBrukerData", NmrGlobal.getInstance()
                        .isUploadBruker(), value));
            } else if (name.equals("convertBrukerPath") && !value.equals(NmrGlobal.getInstance().getConvertBrukerPath())) {
                sb.append(String.format("%s updated from %s to %s;", "convertBrukerPath", NmrGlobal.getInstance().getConvertBrukerPath(), value));
            }
        }

        // The global label is inserted at position 0 before the automation part is appended, so it
        // covers only the global entries.
        if (sb.length() > 0) {
            sb.insert(0, "Global : ");
        }

        DataConvert dataConvert_old = SysConfigUtil.getDataConvertInfo();
        if (dataConvert_old != null && dataConvert_new != null) {
            // The automation label goes at this recorded length. This gives, for example,
            // "DataConvert->Global : isConvert2Bruker updated from false to true;Automation :
            // export2CSV updated from false to true;".
            int logLength = sb.length();

            if (!dataConvert_old.getIsUploadNMRData().equals(dataConvert_new.getIsUploadNMRData())) {
                sb.append(String.format("%s updated from %s to %s;", "isUploadNMRData",
                        dataConvert_old.getIsUploadNMRData(), dataConvert_new.getIsUploadNMRData()));
            }

            if (!dataConvert_old.getIsUploadBrukerData().equals(dataConvert_new.getIsUploadBrukerData())) {
                sb.append(String.format("%s updated from %s to %s;", "isUploadBrukerData",
                        dataConvert_old.getIsUploadBrukerData(), dataConvert_new.getIsUploadBrukerData()));
            }

            if (!dataConvert_old.getIsUploadVarianData().equals(dataConvert_new.getIsUploadVarianData())) {
                sb.append(String.format("%s updated from %s to %s;", "isUploadVarianData",
                        dataConvert_old.getIsUploadVarianData(), dataConvert_new.getIsUploadVarianData()));
            }

            if (!dataConvert_old.getIsConvert2Varian().equals(dataConvert_new.getIsConvert2Varian())) {
                sb.append(String.format("%s updated from %s to %s;", "isConvert2Varian",
                        dataConvert_old.getIsConvert2Varian(), dataConvert_new.getIsConvert2Varian()));
            }
            if (!dataConvert_old.getIsConvert2Bruker().equals(dataConvert_new.getIsConvert2Bruker())) {
                sb.append(String.format("%s updated from %s to %s;", "isConvert2Bruker",
                        dataConvert_old.getIsConvert2Bruker(), dataConvert_new.getIsConvert2Bruker()));
            }

            if (dataConvert_old.isExport2CSV() != dataConvert_new.isExport2CSV()) {
                sb.append(String.format("%s updated from %s to %s;", "export2CSV", dataConvert_old.isExport2CSV(),
                        dataConvert_new.isExport2CSV()));
            }

            if (!dataConvert_old.getExport2CsvPath().equals(dataConvert_new.getExport2CsvPath())) {
                sb.append(String.format("%s updated from %s to %s;", "export2CSVPath", dataConvert_old.getExport2CsvPath(),
                        dataConvert_new.getExport2CsvPath()));
            }

            if (sb.length() > logLength) {
                sb.insert(logLength, "Automation : ");
            }
        }

        if (sb.length() > 0) {
            sb.insert(0, "DataConvert->");
            AuditsysLog.audit(sb.toString());
        }
    }

    /**
     * Parses both strings and logs the recursive comparison under moduleName. If either string
     * fails to parse, the stack trace is printed and the whole entry is dropped.
     */
    private static void printXMLUpdated(String moduleName, int checkType, String newXmlString, String oldXmlString) {
        try {
            Document newDoc = parseXml(newXmlString);
            Document oldDoc = parseXml(oldXmlString);

            String auditLog = compareDocAndGenerateLog(moduleName, checkType, newDoc, oldDoc);
            if (!auditLog.isEmpty()) {
                AuditsysLog.audit(auditLog);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * SAXReader that resolves no external entities and loads no external DTDs
     * */
    private static SAXReader newSafeReader() throws Exception {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    /**
     * Each call builds a fresh reader, so no reader state is shared between calls.
     */
    private static Document parseXml(String xml) throws Exception {
        return newSafeReader().read(new StringReader(xml));
    }

    /**
     * 根据两个treeNode生成日志
     * */
    private static String compareTreeNodeAndGenerateLog(TreeNode newTreeNode, TreeNode oldTreeNode) {
        // Only the children of each tree's "nucleus" node are compared, by position. Each child's
        // name is inserted in front of whatever its subtree appended, so a child named H1 whose
        // param child changed gives "probeparam->H1:pw updated from 10 to 12;". A missing nucleus
        // node or a differing child count returns "", so nothing is logged.
        StringBuilder sb = new StringBuilder();
        TreeNode nucleus_new = newTreeNode.getChildren("nucleus");
        TreeNode nucleus_old = oldTreeNode.getChildren("nucleus");

        if (nucleus_new == null || nucleus_old == null) {
            log.error("The new or old treeNode miss nucleus node");
            return "";
        }

        List<TreeNode> children_new = nucleus_new.getChildren();
        List<TreeNode> children_old = nucleus_old.getChildren();

        if (children_new.size() != children_old.size()) {
            log.error("Child node counts differ for node: nucleus");
            return "";
        }

        for (int i = 0; i < children_new.size(); i++) {
            int logLength = sb.length();
            compareTreeNodeAndGenerateLog(children_new.get(i), children_old.get(i), sb);

            if (logLength < sb.length()) {
                sb.insert(logLength, children_new.get(i).getName() + ":");
            }
        }

        if (sb.toString().isEmpty()) {
            return "";
        }

        return "probeparam->" + sb.toString();
    }

    /**
     * Walks the full trees from their roots and adds the module prefix only when something was
     * appended.
     */
    private static String compareTreeNodeAndGenerateLog(String moduleName, TreeNode newTreeNode, TreeNode oldTreeNode) {
        StringBuilder sb = new StringBuilder();
        compareTreeNodeAndGenerateLog(newTreeNode, oldTreeNode, sb);

        if (sb.toString().isEmpty()) {
            return "";
        }
        return moduleName + "->" + sb.toString();
    }

    /**
     * Depth-first walk that appends to the caller's builder. A node pair whose names or attribute
     * counts differ stops the walk for that pair and its subtree, but text already appended
     * elsewhere is kept.
     */
    private static void compareTreeNodeAndGenerateLog(TreeNode newTreeNode, TreeNode oldTreeNode, StringBuilder sb) {
        if (newTreeNode == null || oldTreeNode == null || sb == null) {
            log.error("input was null");
            return;
        }

        if (!newTreeNode.getName().equals(oldTreeNode.getName())) {
            log.error("TreeNode names differ: " + newTreeNode.getName() + " vs " + oldTreeNode.getName());
            return;
        }

        if (newTreeNode.getAttributes().size() != oldTreeNode.getAttributes().size()) {
            log.error("Attribute counts differ for newTreeNode: " + newTreeNode.getName());
            return;
        }

        /*
         *仅取name为value属性
         * */
        String name = newTreeNode.getAttributes().get("name");
        // The name attribute must be present and equal on both nodes, and it labels the entry. A
        // null new value is ignored, while a missing old value next to a present new one counts as
        // a change through isValueChanged.
        if (name != null && name.equals(oldTreeNode.getAttributes().get("name"))) {
            String newValue = newTreeNode.getAttributes().get("value");
            String oldValue = oldTreeNode.getAttributes().get("value");
            if (newValue != null && isValueChanged(oldValue, newValue)) {
                sb.append(String.format("%s updated from %s to %s;", name, oldValue, newValue));
            }
        }

        List<TreeNode> children_new = newTreeNode.getChildren();
        List<TreeNode> children_old = oldTreeNode.getChildren();

        // Differing child counts end the descent silently here, whereas the XML walker logs an
        // error in that case.
        if (children_new.size() != children_old.size()) {
            return;
        }
        for (int i = 0; i < children_new.size(); i++) {

            /*
             * 遍历儿子节点之前，记录sb长度，遍历（深度优先遍历）儿子节点之后，如果sb长度发生了变化，
             *
             * 就在sb起始位置，插入当前儿子节点的名字
             *
             * 当前处理的节点为”param“的情况除外。
             * */
            int logLength = sb.length();
            compareTreeNodeAndGenerateLog(children_new.get(i), children_old.get(i), sb);

            // Labels nest because each level inserts at its own recorded length. A change two
            // levels down, under children A and then B, therefore reads "A:B:x updated from 1 to
            // 2;".
            if (logLength < sb.length() && !"param".equals(children_new.get(i).getName())) {
                sb.insert(logLength, children_new.get(i).getName() + ":");
            }
        }
    }

    /**
     * Decides whether two textual values differ, and treats a null on either side, or on both, as
     * changed. Equal strings are unchanged. Otherwise the numeric forms are tried in order, then
     * bracketed lists, and anything left over counts as changed.
     */
    private static boolean isValueChanged(String oldValue, String newValue) {
        if (oldValue == null || newValue == null) {
            return true;
        }
        
        if (oldValue.equals(newValue)) {
        	return false;
        }

        /* 解析为BigDecimal判断 */
        try {
            // BigDecimal.compareTo ignores scale, so "1.0" and "1.00", or " 5" and "5", are
            // unchanged, and "1e3" equals "1000".
            BigDecimal oldNum = new BigDecimal(oldValue.trim());
            BigDecimal newNum = new BigDecimal(newValue.trim());
            
            return oldNum.compareTo(newNum)!=0;
        } catch (NumberFormatException e1) {
            // 继续尝试double解析
        }
        
        /* 解析为double判断 */
        try {
            // Reached only when BigDecimal rejects either side. Double.parseDouble also accepts
            // forms such as "NaN", "Infinity" or a trailing "d" or "f", so "2.5f" versus "2.50" is
            // unchanged, and Double.compare treats NaN as equal to NaN.
            double oldNum = Double.parseDouble(oldValue.trim());
            double newNum = Double.parseDouble(newValue.trim());
            return Double.compare(oldNum, newNum)!=0 ;
        } catch (NumberFormatException e) {
            // 继续尝试数组解析
        }

        // 尝试数组比较（忽略空白）
        if (oldValue.startsWith("[") && oldValue.endsWith("]") && newValue.startsWith("[") && newValue.endsWith("]")) {
            String oldArr = oldValue.substring(1, oldValue.length() - 1).replaceAll("\\s+", "");
            String newArr = newValue.substring(1, newValue.length() - 1).replaceAll("\\s+", "");
            return !oldArr.equals(newArr);
        }
        
        return true;
    }

    /**
     * 根据两个document生成日志
     * */
    private static String compareDocAndGenerateLog(String moduleName, int checkType, Document newDoc, Document oldDoc) {
        // Compares from the roots and prefixes moduleName plus "->" only when something was
        // appended, for example "stm->pw updated from 10 to 12;".
        StringBuilder sb = new StringBuilder();

        Element rootElement_new = newDoc.getRootElement();
        Element rootElement_old = oldDoc.getRootElement();

        compareElementAndGenerateLog(checkType, rootElement_new, rootElement_old, sb);

        if (sb.toString().isEmpty()) {
            return "";
        }
        return moduleName + "->" + sb.toString();
    }

    /**
     * 遍历新document的各节点属性，和旧document比较
     * */
    private static void compareElementAndGenerateLog(int checkType, Element rootElement_new, Element rootElement_old,
            StringBuilder sb) {
        // Recursive walk that pairs child elements by position. Differing names or attribute
        // counts stop at that pair. A differing child count keeps this element's own entries but
        // skips its children.
        if (rootElement_new == null || rootElement_old == null || sb == null) {
            log.error("input was null");
            return;
        }

        if (!rootElement_new.getName().equals(rootElement_old.getName())) {
            log.error("Element names differ: " + rootElement_new.getName() + " vs " + rootElement_old.getName());
            return;
        }

        if (rootElement_new.attributeCount() != rootElement_old.attributeCount()) {
            log.error("Attribute counts differ for element: " + rootElement_new.getName());
            return;
        }

        if (checkType == CHECKALLATTR) {
            // 需要检查所有节点属性
            boolean printTitle = false;
            for (int i = 0; i < rootElement_new.attributeCount(); i++) {
                String attributeName = rootElement_new.attribute(i).getName();
                String newValue = rootElement_new.attributeValue(attributeName);
                String oldValue = rootElement_old.attributeValue(attributeName);

                // An attribute missing from the old element reads as null and counts as changed.
                // The element title is appended once, before the first changed attribute, using
                // id, else name, else the element name. For example: "ch1:gain updated from 1 to
                // 2;freq updated from 3 to 4;".
                if (isValueChanged(oldValue, newValue)) {
                    if (!printTitle) {
                        printTitle = true;
                        if (rootElement_new.attributeValue("id") != null) {
                            sb.append(rootElement_new.attributeValue("id") + ":");
                        } else if (rootElement_new.attributeValue("name") != null) {
                            sb.append(rootElement_new.attributeValue("name") + ":");
                        } else {
                            sb.append(rootElement_new.getName() + ":");
                        }
                    }

                    sb.append(String.format("%s updated from %s to %s;", attributeName, oldValue, newValue));
                }
            }
        } else if (checkType == CHECKVALUE) {
            // In CHECKVALUE mode entries get no element title; the name attribute alone labels
            // them.
            String name = rootElement_new.attributeValue("name");
            if (name != null && name.equals(rootElement_old.attributeValue("name"))) {
                String newValue = rootElement_new.attributeValue("value");
                String oldValue = rootElement_old.attributeValue("value");
                if (newValue != null && isValueChanged(oldValue, newValue)) {
                    sb.append(String.format("%s updated from %s to %s;", name, oldValue, newValue));
                }
            }
        }

        List<Element> elements_new = rootElement_new.elements();
        List<Element> elements_old = rootElement_old.elements();

        if (elements_new.size() != elements_old.size()) {
            log.error("Child element counts differ for element: " + rootElement_new.getName());
            return;
        }

        for (int i = 0; i < elements_new.size(); i++) {

            // Children of a "thresholds" element are compared with CHECKALLATTR whatever mode the
            // caller used, and that mode then carries through their whole subtrees.
            if ("thresholds".equals(rootElement_new.getName())) {
                compareElementAndGenerateLog(CHECKALLATTR, elements_new.get(i), elements_old.get(i), sb);
            } else {
                compareElementAndGenerateLog(checkType, elements_new.get(i), elements_old.get(i), sb);
            }
        }
    }

}
