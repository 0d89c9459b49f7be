/*
 * Mutable tree node holding a name, a checked flag and a raw list of children, read by the tree
 * content and label providers through ITreeNode.
 */
package com.solrotra.nmr.automation.role;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the role permission tree (root, role or permission).
 */
public class Item implements ITreeNode {
	private String name;
	private boolean checked;
	/**
	 * Raw list, so addChildren accepts any object and children need not be Items.
	 */
	private List children;

	public Item(String name) {
		// Starts unchecked with its own empty list, so addChildren works at once on a node built
		// from a name alone.
		this(name, false, new ArrayList<Item>());
	}

	public Item(String name, boolean checked, List children) {
		this.name = name;
		this.checked = checked;
		// The caller's list is kept as given, so later changes to it by the caller show in the
		// node.
		this.children = children;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean getChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public List getChildren() {
		return children;
	}

	@Override
	public void addChildren(Object o) {
		children.add(o);
	}

	@Override
	public void setChildren(List childList) {
		this.children = childList;
	}
}
