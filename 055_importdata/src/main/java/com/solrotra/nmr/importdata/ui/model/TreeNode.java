/*
 * A node in a file tree model, holding a display name, a File and a link to its parent folder
 * node. getRelativePath follows the parent links to build a slash-separated path that leaves out
 * the root.
 */
package com.solrotra.nmr.importdata.ui.model;

import java.io.File;

/**
 * TreeViewer Tree Node
 *
 */
public class TreeNode {
	
	//节点名
	private String name;
	
	//文件路径
	private File path;
	
	/**
	 * Must be set separately, because TreeParentNode.addChild does not set it.
	 */
	private TreeParentNode parentNode;

	public TreeNode(String name,File path) {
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

	public String getRelativePath(){
		String relativePath = name;
		TreeParentNode parent = parentNode;
		while(parent != null){
			// Example: "a.txt" under "d" under root "r" adds "d", then stops at "r", whose parent
			// is null, giving "d/a.txt".
			if(parent.getParentNode() == null){//顶级目录节点屏蔽掉
				break;
			}
			relativePath = parent.getName()+"/"+relativePath;
			parent = parent.getParentNode();
		}
		return relativePath;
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
