package com.solrotra.nmr.automation.configview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A tree of path segments. Adding a child whose name already exists among the
 * children returns the existing child, so paths that share a prefix share the
 * same nodes.
 */
public class PathTree {
	/** the name of this node */
	private String nodeName = "";

	/** the list of all children of this node; */
	private List<PathTree> childList = new ArrayList<PathTree>();

	public PathTree(String name) {
		super();
		nodeName = name;
	}

	/**
	 * @return the nodeName
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * @return the childList
	 */
	public List<PathTree> getChildList() {
		// Returns the live list, not a copy, so changes made by callers alter this node's children
		// directly.
		return childList;
	}

	/**
	 * add a tree node as a child of the current node tree, or return the
	 * existing child with the same name
	 * 
	 * @param :
	 *            nodeStr: the name of the child node.
	 * @return PathTree: the child pathTree node
	 */
	public PathTree addTreeNode(String nodeStr) {
		PathTree retTree;
		// Names are compared with equals, so matching is case-sensitive. The scan is linear in the
		// number of children.
		for (PathTree node : childList) {
			if (node.getNodeName().equals(nodeStr)) {
				return node;
			}
		}
		retTree = new PathTree(nodeStr);
		childList.add(retTree);
		return retTree;
	}

	/**
	 * override the toString method
	 * 
	 * @see java.lang.Object#toString()
	 * 
	 * @return String: the node name followed by the string of each child,
	 *         separated by ":"
	 */
	public String toString() {
		StringBuilder ret = new StringBuilder(nodeName);
		if (childList != null) {
			for (PathTree node : childList) {
				// Descendants are written depth-first and flattened. For example, root "a" with
				// children "b" (child "x") and "c" gives "a:b:x:c", so the nesting cannot be read
				// back from the string.
				ret.append(":").append(node.toString());
			}
		}
		return ret.toString();
	}
}
