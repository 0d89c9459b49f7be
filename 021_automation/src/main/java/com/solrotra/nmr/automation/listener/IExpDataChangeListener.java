/*
 * Callback that passes changed experiment data along with a default folder.
 */
package com.solrotra.nmr.automation.listener;

public interface IExpDataChangeListener {
	public void updateData(String defaultFolder, Object data);
}
