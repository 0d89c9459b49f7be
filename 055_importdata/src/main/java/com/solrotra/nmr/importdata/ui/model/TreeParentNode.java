/*
 * A tree node that owns a mutable list of child nodes. Adding children never sets their parent
 * link, while removing one child or all of them sets each removed node's parent to null.
 */
package com.solrotra.nmr.importdata.ui.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TreeParentNode extends TreeNode {
	
	private List<TreeNode> children = new ArrayList<TreeNode>();
	
	public TreeParentNode(String name, File file) {
		super(name, file);
	}
	
	public void addChild(TreeNode e){
		children.add(e);
	}
	
	public void removeChild(TreeNode e){
		// TreeNode does not override equals, so only that same object is removed; its parent is
		// cleared even if it was not in the list.
		children.remove(e);
		e.setParentNode(null);
	}
	
	
	public void addChildren(List<TreeNode> nodes){
		for (TreeNode e : nodes) {
			children.add(e);
		}
	}
	
	public void removeChildren(){
		for (TreeNode e : children) {
			e.setParentNode(null);
		}
		children.clear();
	}
	
	/**
	 * 是否有子节点
	 */
	public boolean hasChildren(){
		if(children.size()>0){
			return true;
		}
		return false;
	}
	
	
	/**
	 * 根据子节点名称获取
	 */
	public TreeNode getChild(String name){
		if(hasChildren()){
			for(TreeNode node : children){
				// Returns the first child with a matching name, so later duplicates are never
				// found; a child with a null name throws NullPointerException.
				if(node.getName().equals(name)){
					return node;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	public List<TreeNode> getChildren() {
		// Returns the live list, so changes made through it skip the parent-link handling above.
		return children;
	}
	

}
