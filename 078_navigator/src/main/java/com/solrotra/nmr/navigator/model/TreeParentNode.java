/*
 * A tree node that owns an ordered list of children. addChild and addChildren do not set the
 * child's parent link, so callers set it with setParentNode for getParentNode and getRelativePath
 * to work. removeChild and removeChildren clear that link.
 */
package com.solrotra.nmr.navigator.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * TreeParentNode is the model of directory tree.
 */

public class TreeParentNode extends TreeNode {
	private List<TreeNode> children;

	public TreeParentNode(String name, File path) {
		super(name, path);
		children = new ArrayList<TreeNode>();

	}

	public void addChild(TreeNode e) {
		children.add(e);
	}

	public void removeChild(TreeNode e) {
		children.remove(e);
		e.setParentNode(null);
	}

	public void addChildren(List<TreeNode> newChildren) {
		for (TreeNode e : newChildren) {
			children.add(e);
		}
	}

	public void removeChildren() {
		// Detaches every child before the list is emptied, so the removed nodes no longer report
		// this parent.
		for (TreeNode e : children) {
			e.setParentNode(null);
		}
		children.clear();
	}

	public boolean hasChildren() {
		if (children.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the first child whose name matches, so with duplicate names the earliest one wins;
	 * returns null when there is no match.
	 */
	public TreeNode getChild(String name) {
		TreeNode find = null;
		if (hasChildren()) {
			for (TreeNode node : children) {
				if (node.getName().equals(name))
					return node;
			}
		}
		return find;

	}

	/**
	 * Returns the live list, not a copy. The content providers read it directly, so changes made
	 * here show up on the next viewer query.
	 */
	public List<TreeNode> getChildren() {
		return this.children;
	}

}
