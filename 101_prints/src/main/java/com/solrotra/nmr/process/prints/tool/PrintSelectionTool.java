/*
 * Selection tool that reports every focus-gained event as handled; other selection behaviour is
 * inherited.
 */
package com.solrotra.nmr.process.prints.tool;

import org.eclipse.gef.tools.SelectionTool;

/**
 * <p>
 * 重载选择 Tool为自己的选择工具
 * </p>
 */
public class PrintSelectionTool extends SelectionTool {

	/**
	 * 获得焦点事件直接视为已处理
	 */
	@Override
	protected boolean handleFocusGained() {
		return true;
	}

}
