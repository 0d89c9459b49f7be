/*
 * Looks up param nodes and their numeric values in a probe parameter TreeNode tree. Each entry
 * point validates its strings and then descends, through TreeNode.getChildren, along a path that
 * starts with nucleus and the nucleus name. getPara then scans the reached node's children for the
 * one whose name attribute matches, and getParaValue parses that node's value attribute as a
 * Double. Failures are logged and returned as null, except for values that do not parse.
 */
package com.solrotra.nmr.core.probeparams.util;

import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;

import java.util.Iterator;

public class TreeNodeUtil {

    /**
     * The shape level is optional: an empty shapeType stops at the pulse type node, and otherwise
     * one more child named shapeType is entered before the search.
     */
    public static TreeNode getXPulseParaNode(TreeNode rootTreeNode, String nucleus, String pulseType, String shapeType,
            String paraName) {
        if (rootTreeNode == null || nucleus == null || paraName == null || nucleus.isEmpty() || paraName.isEmpty()) {
            NmrLog4j.log().error("Input invalid!");
            return null;
        }

        String[] typeArray = { "nucleus", nucleus, pulseType };
        TreeNode node = rootTreeNode.getChildren(typeArray);
        if (node == null) {
            return null;
        }

        if (!shapeType.isEmpty()) {
            node = node.getChildren(shapeType);
            if (node == null) {
                return null;
            }
        }
        return getPara(node, paraName);
    }

    public static Double getXPulseParaValue(TreeNode rootTreeNode, String nucleus, String pulseType, String shapeType,
            String paraName) {
        TreeNode node = getXPulseParaNode(rootTreeNode, nucleus, pulseType, shapeType, paraName);
        if (node == null) {
            return null;
        }
        return getParaValue(node);
    }

    /**
     * A missing path is not checked here; getPara then receives null, logs invalid input and
     * returns null.
     */
    public static TreeNode getPulsePara(TreeNode rootTreeNode, String nucleus, String paraName) {
        if (rootTreeNode == null || nucleus == null || paraName == null || nucleus.isEmpty() || paraName.isEmpty()) {
            NmrLog4j.log().error("Input invalid!");
            return null;
        }
        String[] typeArray = { "nucleus", nucleus, "pulse" };
        TreeNode node = rootTreeNode.getChildren(typeArray);
        return getPara(node, paraName);
    }

    public static Double getPulseParaValue(TreeNode rootTreeNode, String nucleus, String paraName) {
        TreeNode paraNode = getPulsePara(rootTreeNode, nucleus, paraName);
        if (paraNode == null) {
            return null;
        }
        return getParaValue(paraNode);
    }

    public static TreeNode getDecPulsePara(TreeNode rootTreeNode, String nucleus, String dectype, String paraName) {
        if (rootTreeNode == null || nucleus == null || dectype == null || paraName == null || nucleus.isEmpty()
                || dectype.isEmpty() || paraName.isEmpty()) {
            NmrLog4j.log().error("Input invalid!");
            return null;
        }
        // Decoupling params sit one level deeper, under a child named for the decoupling type.
        String[] typeArray = { "nucleus", nucleus, "decoupling", dectype };
        TreeNode node = rootTreeNode.getChildren(typeArray);
        return getPara(node, paraName);
    }

    public static Double getDecPulseParaValue(TreeNode rootTreeNode, String nucleus, String dectype, String paraName) {
        TreeNode paraTreeNode = getDecPulsePara(rootTreeNode, nucleus, dectype, paraName);
        // A null node needs no check here, because getParaValue logs and returns null for it.
        return getParaValue(paraTreeNode);
    }

    /**
     * Linear search of the direct children. The first child whose name attribute equals paraName
     * wins, and a child without that attribute is passed over, since equals on null is false.
     */
    public static TreeNode getPara(TreeNode parent, String paraName) {
        if (parent == null || paraName == null || paraName.isEmpty()) {
            NmrLog4j.log().error("Input invalid!");
            return null;
        }
        TreeNode paraNode;
        for (Iterator iterator = parent.getChildren().iterator(); iterator.hasNext();) {
            paraNode = (TreeNode) iterator.next();
            String name = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
            if (paraName.equals(name)) {
                return paraNode;
            }
        }
        return null;
    }

    /**
     * Returns null when the node or its value attribute is missing; a value that is not a number
     * throws NumberFormatException from Double.valueOf.
     */
    public static Double getParaValue(TreeNode paraNode) {
        if (paraNode == null) {
            NmrLog4j.log().error("Input invalid!");
            return null;
        }
        String value = paraNode.getAttribute("value");
        if (value == null) {
            NmrLog4j.log().error("Get value failed!");
            return null;
        }
        return Double.valueOf(value);
    }
}
