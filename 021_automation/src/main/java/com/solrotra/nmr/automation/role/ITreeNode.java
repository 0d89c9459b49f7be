/*
 * A named, checkable tree node whose untyped child list can be appended to or replaced as a whole.
 */
package com.solrotra.nmr.automation.role;

import java.util.List;

public interface ITreeNode {
	public String getName();
	public void setName(String name);
	public boolean getChecked();
	public void setChecked(boolean checked);
	public List getChildren();
	public void addChildren(Object o);
	public void setChildren(List childList);
}
