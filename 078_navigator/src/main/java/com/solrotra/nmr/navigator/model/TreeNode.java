/*
 * A node in a name tree that holds a display name, a File and a link to its parent. The parent
 * link lets getRelativePath build a slash-separated path.
 */
package com.solrotra.nmr.navigator.model;

import java.io.File;

/**
 * TreeNode is the model of file tree.
 */

public class TreeNode {
	private String name;
	private File path;
	private TreeParentNode parentNode;

	public TreeNode(String name, File path) {
		super();
		this.name = name;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public File getPath() {
		return path;
	}

	/**
	 * Prepends ancestor names but stops before the root. For root "r", child "a" and leaf "b.txt",
	 * the leaf gives "a/b.txt". A node with no parent returns only its own name.
	 */
	public String getRelativePath() {
		String s = name;
		TreeParentNode tpn = parentNode;
		while (tpn != null && tpn.getParentNode() != null) {
			s = tpn.getName() + "/" + s;
			tpn = tpn.getParentNode();
		}
		return s;

	}

	public void setPath(File path) {
		this.path = path;
	}

	public TreeParentNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(TreeParentNode parentNode) {
		this.parentNode = parentNode;
	}

}
