/*
 * Holds a tree node's name, checked flag and child list, which the permission tree reads and
 * changes through ITreeNode.
 */
package com.solrotra.nmr.usermanage.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the permissions check tree (root, role, group or permission).
 */
public class Item implements ITreeNode {
	private String name;
	private boolean checked;
	/**
	 * Raw list shared by reference: the constructor and setChildren keep the caller's list, and
	 * addChildren appends to it.
	 */
	private List children;

	public Item(String name) {
		// A new node starts unchecked, with its own empty child list.
		this(name, false, new ArrayList<Item>());
	}

	public Item(String name, boolean checked, List children) {
		this.name = name;
		this.checked = checked;
		this.children = children;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String pName) {
		this.name = pName;
	}

	@Override
	public boolean getChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean pchecked) {
		this.checked = pchecked;
	}

	@Override
	public List getChildren() {
		return children;
	}

	@Override
	public void addChildren(Object pChild) {
		children.add(pChild);
	}

	@Override
	public void setChildren(List pChildren) {
		this.children = pChildren;
	}

}
