/*
 * Helpers for pulse parameters: converting param values between ppm and Hz across a TreeNode tree,
 * reading a shape file's parameter list, and mapping pulse group names to shape library
 * directories and file extensions. The tree converters walk recursively, skip pulse subtrees and
 * take the nucleus from the node three levels above each param. They then call ppmToHz or hzToPPM,
 * which scale by the nuclear frequency derived from the global lock frequency. getFilePath(String,
 * String) pairs the parallel lists from getFilePath(String) and getFileExtension, and for
 * decoupling .pso files asks getGroupTypeInFile, which reads a type entry via getParamInfoFromXml.
 */
package com.solrotra.nmr.core.probeparams.util;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PulseUtil {

    /**
     * Map key under which getParamInfoFromXml stores the name attribute of the parameters element.
     */
    private static final String ATTIBUT_SHAPE_NAME = "shapename";

    private static int pwDigits = 2;
    private static int plvlDigits = 2;
    /**
     * Digit count used by formatExcitWidth, and so by ppmToHzTreeNode, when writing Hz values.
     */
    private static int ewDigits = 0;

    /**
     * Returns null only when the file is missing; a parse failure or a missing parameters element
     * is logged and yields whatever entries were collected, often an empty map.
     */
    public static Map<String, String> getParamInfoFromXml(String configPath) {
        if (!new File(configPath).exists()) {
            NmrLog4j.log().warn("File is not exists: " + configPath);
            return null;
        }
        Map<String, String> map = new HashMap<>();

        SAXBuilder sbBuilder = new SAXBuilder();
        // Do not resolve external entities or DTDs
        sbBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sbBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        sbBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = null;
        try {
            doc = sbBuilder.build("file:///" + configPath);
            Element root = doc.getRootElement();

            // Only the first parameters element is read; if there is none, get(0) throws and the
            // catch below returns the empty map.
            List<Element> rootList = root.getChildren("parameters");
            String shapeName = rootList.get(0).getAttributeValue("name");
            if (shapeName != null) {
                map.put(ATTIBUT_SHAPE_NAME, shapeName);
            }

            List<Element> paramList = rootList.get(0).getChildren();
            for (Element el : paramList) {
                String nameStr = el.getAttributeValue("name");
                String valueStr = el.getAttributeValue("value");
                // Each child contributes name to value; a repeated name keeps the last value, and
                // a child named shapename would overwrite the entry stored above.
                map.put(nameStr, valueStr);
            }
            return map;
        } catch (Exception e) {
            NmrLog4j.log().warn(e.getMessage() + " Failed to read paras form " + configPath);
        }
        return map;
    }

    /**
     * Rewrites in place. Nodes named pulse are returned with all their descendants untouched,
     * param nodes are converted, and any other node recurses into its children. Example: a param
     * with description "offset ppm" and value 2, under a nucleus whose frequency is 400, becomes
     * "offset Hz" with value 800 formatted by formatExcitWidth.
     */
    public static void ppmToHzTreeNode(TreeNode treeNode) {
        String name = treeNode.getName();

        if (name.equals("pulse")) {
            return;
        } else if (name.equals("param")) {
            Map<String, String> attributes = treeNode.getAttributes();
            String unit = attributes.get("description");
            String value = attributes.get("value");

            // replaceAll removes every ppm from the description, so a second run finds no match
            // and does not convert the value twice.
            if (unit.contains("ppm")) {
                unit = unit.replaceAll("ppm", "Hz");
                // 获取核名称
                String nucleus = treeNode.getParent().getParent().getParent().getName();
                double valueHz = ppmToHz(Double.valueOf(value), nucleus);

                attributes.put("description", unit);
                attributes.put("value", formatExcitWidth(String.valueOf(valueHz)));
            }
            return;
        } else {
            List<TreeNode> childTreeNodes = treeNode.getChildren();
            if (childTreeNodes != null && !childTreeNodes.isEmpty()) {
                for (TreeNode child : childTreeNodes) {
                    PulseUtil.ppmToHzTreeNode(child);
                }
                return;
            }
        }
    }

    /**
     * Inverse of ppmToHzTreeNode with the same traversal. Values are written with four decimals
     * instead of through formatExcitWidth, so a ppm to Hz to ppm round trip can differ from the
     * start value by the rounding in the Hz step.
     */
    public static void hzToPPMTreeNode(TreeNode treeNode) {
        String name = treeNode.getName();

        if (name.equals("pulse")) {
            return;
        } else if (name.equals("param")) {
            Map<String, String> attributes = treeNode.getAttributes();
            String unit = attributes.get("description");
            String value = attributes.get("value");

            if (unit.contains("Hz")) {
                unit = unit.replaceAll("Hz", "ppm");
                // 获取核名称
                String nucleus = treeNode.getParent().getParent().getParent().getName();
                double valuePPM = PulseUtil.hzToPPM(Double.valueOf(value), nucleus);

                attributes.put("description", unit);
                attributes.put("value", FormatUtil.getStrForNDecimal(valuePPM, 4));
            }
            return;
        } else {
            List<TreeNode> childTreeNodes = treeNode.getChildren();
            if (childTreeNodes != null && !childTreeNodes.isEmpty()) {
                for (TreeNode child : childTreeNodes) {
                    PulseUtil.hzToPPMTreeNode(child);
                }
                return;
            }
        }
    }

    /**
     * Scales by the frequency NMRUtil gives for the nucleus at the current lock frequency. A
     * suffix from the first underscore on is dropped, so "AB_2" is looked up as "AB". Example: 2
     * ppm at a frequency of 400 gives 800.
     */
    public static double ppmToHz(double ppmValue, String nucleus) {
        double lockfrq_value = NmrGlobal.getInstance().getLockFreq();
        String nucName = nucleus;
        if (nucleus.contains("_")) {
            nucName = nucleus.substring(0, nucleus.indexOf("_"));
        }
        double frqb_value = NMRUtil.getNuclearFrq(nucName, lockfrq_value);
        return ppmValue * frqb_value;
    }

    /**
     * Divides by the same frequency that ppmToHz multiplies by, so 800 at a frequency of 400 gives
     * 2; a zero frequency gives infinity or NaN, as double division does.
     */
    public static double hzToPPM(double hzValue, String nucleus) {
        double lockfrq_value = NmrGlobal.getInstance().getLockFreq();
        String nucName = nucleus;
        if (nucleus.contains("_")) {
            nucName = nucleus.substring(0, nucleus.indexOf("_"));
        }
        double frqb_value = NMRUtil.getNuclearFrq(nucName, lockfrq_value);
        return hzValue / frqb_value;
    }

    /**
     * Matched by suffix, so any group name ending in decoupling, spinlock, shaped or other
     * qualifies, and other names give an empty list. The order here must stay aligned with
     * getFilePath(String), which builds the matching directory list.
     */
    public static List<String> getFileExtension(String groupName) {
        List<String> exList = new CopyOnWriteArrayList<>();
        if (groupName.endsWith("decoupling")) {
            exList.add(".dec");
            exList.add(".pso");
        } else if (groupName.endsWith("spinlock")) {
            exList.add(".pso");
        } else if (groupName.endsWith("shaped")) {
            exList.add(".rf");
        } else if (groupName.endsWith("other")) {
            exList.add(".pso");
        }
        return exList;
    }

    /**
     * Directory list parallel to getFileExtension. For decoupling, index 0 is the shapelib path
     * that pairs with .dec and index 1 is the Pslib path that pairs with .pso.
     */
    public static List<File> getFilePath(String groupName) {
        List<File> pathList = new CopyOnWriteArrayList<>();
        if (groupName.endsWith("decoupling")) {
            pathList.add(SystemPathManager.getShapelibPath());
            pathList.add(SystemPathManager.getPslibPath());
        } else if (groupName.endsWith("spinlock")) {
            pathList.add(SystemPathManager.getPslibPath());
        } else if (groupName.endsWith("shaped")) {
            pathList.add(SystemPathManager.getShapelibPath());
        } else if (groupName.endsWith("other")) {
            pathList.add(SystemPathManager.getPslibPath());
        }
        return pathList;
    }

    // Format excitation width
    public static String formatExcitWidth(String value) {
        // The string is parsed as a double, so non-numeric input throws NumberFormatException.
        double valueHzDouble = Double.valueOf(value);
        return FormatUtil.getStrForNDecimal(valueHzDouble, PulseUtil.ewDigits);
    }

    /**
     * Maps a file name to its pulse group by extension. An empty string means unknown: the name is
     * null or empty, has another extension, or is a .pso file not found under the Pslib path.
     */
    public static String getGroupTypeInFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return "";
        } else if (fileName.endsWith(".rf")) {
            return ProbeConstants.GROUP_SHAPED;
        } else if (fileName.endsWith(".dec")) {
            return ProbeConstants.GROUP_DECOUPLING;
        } else if (fileName.endsWith(".pso")) {
            // 步骤1：查看文件中是否有类型参数type，指定类型
            File path = SystemPathManager.getPslibPath();
            File file = new File(path, fileName);
            if (!file.exists()) {
                return "";
            }
            // A .pso file may declare its own group through a type parameter; without one, it
            // counts as GROUP_OTHER.
            Map<String, String> shapeParams = PulseUtil.getParamInfoFromXml(file.getAbsolutePath());
            if (shapeParams != null && !shapeParams.isEmpty() && shapeParams.containsKey("type")) {
                return shapeParams.get("type");
            }
            return ProbeConstants.GROUP_OTHER;
        } else { // 其他文件的
            return "";
        }
    }

    /**
     * Lists the existing files for the shape under each directory and extension of the pulse
     * group, in list order. For a decoupling group and shape S, it checks shapelib/S.dec and
     * Pslib/S.pso. When nothing matches, it returns an empty list with a warning.
     */
    public static List<String> getFilePath(String shapeName, String pulseName) {
        List<File> pathList = PulseUtil.getFilePath(pulseName);
        List<String> fileExtensionList = PulseUtil.getFileExtension(pulseName);
        if (pathList.size() != fileExtensionList.size()) {
            NMRLog.error("Failed to get file path for  " + shapeName + "," + pulseName);
            return null;
        }

        List<String> outFilePath = new ArrayList<>();

        for (int i = 0; i < pathList.size(); i++) {
            File path = pathList.get(i);
            String fileExtension = fileExtensionList.get(i);
            File file = new File(path, shapeName + fileExtension);
            if (file.exists()) {
                // The .pso type check applies only when pulseName equals GROUP_DECOUPLING exactly,
                // not to other names that merely end in decoupling.
                if (pulseName.equals(ProbeConstants.GROUP_DECOUPLING) && fileExtension.equals(".pso")) {
                    // getGroupTypeInFile resolves the name against the Pslib path again, which for
                    // this extension is the same directory as file.
                    String type = PulseUtil.getGroupTypeInFile(shapeName + fileExtension);
                    if (type.equals(ProbeConstants.GROUP_DECOUPLING)) {
                        outFilePath.add(file.getAbsolutePath());
                    }
                } else {
                    outFilePath.add(file.getAbsolutePath());
                }
            }
        }
        if (outFilePath.isEmpty()) {
            NMRLog.warn("Failed to get file path for  " + shapeName + "," + pulseName);
        }
        return outFilePath;
    }

}
