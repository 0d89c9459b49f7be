/*
 * Loads the probe parameter XML into a TreeNode tree. getProbeParamsTreeNodeFromSystem finds the
 * system copy of the file for the current console version and probe hardware model, and copies a
 * default into place when it is missing. It then parses the file through getProbeheadTreeNode and
 * rewrites ppm-valued params to Hz with PulseUtil.ppmToHzTreeNode. getProbeheadTreeNode builds the
 * root node, and getChildNode recurses to mirror each element and its attributes; element text is
 * not carried over.
 */
package com.solrotra.nmr.core.probeparams.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.utils.ProbeHeadUtils;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ProbeheadReader {

    public static TreeNode getProbeParamsTreeNodeFromSystem() {
        String consoleVersion = CompManager.getInstance().getConsoleVersion();
        String probeVersion = CompManager.getInstance().getHardwareModel("probe");
        // A null result means no system copy exists yet, so the copy below is tried before giving
        // up.
        File confProbeParamFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion, probeVersion, ProbeConstants.Probe_Param_File);
        if (confProbeParamFile == null) {
            ProbeHeadUtils.copyProbeParamFile2SystemPath(consoleVersion, probeVersion);
        }

        // Resolved again after the copy attempt; if it is still null, the caller gets null and
        // only a log entry.
        confProbeParamFile = ConfigFileManager.getSystemProbeFilePath(consoleVersion, probeVersion, ProbeConstants.Probe_Param_File);
        if (confProbeParamFile == null) {
            NmrLog4j.log().error("Get probeparam.xml failed!");
            return null;
        }
        // The file-name constant also serves as the lock object for the parse.
        TreeNode probeParamTreeNode = getProbeheadTreeNode(confProbeParamFile.getAbsolutePath(), ProbeConstants.Probe_Param_File);
        if (probeParamTreeNode == null) {
            return null;
        }

        // From here on, every param whose description contained ppm holds a Hz value;
        // PulseUtil.hzToPPMTreeNode performs the reverse rewrite.
        PulseUtil.ppmToHzTreeNode(probeParamTreeNode);
        return probeParamTreeNode;
    }

    public static TreeNode getProbeheadTreeNode(String configpath, Object fileLock) {
        // Readers that pass the same fileLock object are serialized and never parse at the same
        // time; different lock objects give no mutual exclusion.
        synchronized (fileLock) {
            InputStream in = null;
            try {
                SAXBuilder sb = new SAXBuilder();
                // Do not resolve external entities or DTDs
                sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
                sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                sb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                in = new FileInputStream(configpath);
                Document doc = sb.build(in);
                Element root = doc.getRootElement();
                TreeNode rootNode = new TreeNode(root.getName());
                ProbeheadReader.getChildNode(rootNode, root);
                return rootNode;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Depth-first copy: each child element becomes a TreeNode with the element's name. It is
     * attached to treeNode before its own children are visited, so sibling order follows the
     * document.
     */
    private static void getChildNode(TreeNode treeNode, Element itemElem) {
        List<?> itemList = itemElem.getChildren();
        Iterator<?> it = itemList.iterator();
        while (it.hasNext()) {
            Element itemparam = (Element) it.next();
            TreeNode itemNode = new TreeNode(itemparam.getName());
            treeNode.addChild(itemNode);

            List<Attribute> listAttributes = itemparam.getAttributes();
            if (listAttributes != null) {
                // A LinkedHashMap keeps the attributes in the order JDOM lists them.
                Map<String, String> attributes = new LinkedHashMap<>();
                for (int i = 0; i < listAttributes.size(); i++) {
                    attributes.put(listAttributes.get(i).getName(), listAttributes.get(i).getValue());
                }
                itemNode.setAttributes(attributes);
            }
            getChildNode(itemNode, itemparam);
        }
    }
}
