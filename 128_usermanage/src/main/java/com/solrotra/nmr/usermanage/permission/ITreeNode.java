/*
 * Contract for a checkable tree node with a name and an untyped child list, which can be replaced
 * whole or extended one child at a time.
 */
package com.solrotra.nmr.usermanage.permission;

import java.util.List;

public abstract interface ITreeNode {
	public abstract String getName();
	public abstract void setName(String pName);
	
	public abstract boolean getChecked();
	public abstract void setChecked(boolean pchecked);
	
	public abstract List getChildren();
	public abstract void addChildren(Object pChild);
	public abstract void setChildren(List pChildren);
	
}
