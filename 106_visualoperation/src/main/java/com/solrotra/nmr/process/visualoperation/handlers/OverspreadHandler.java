/*
 * Restores the automatic, expanded layout of the diagrams held in the active editor's workspace
 * container.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * <pre>
 * <strong>功能简述</strong>恢复图谱显示布局(自动展开)<br>
 * </pre>
 * 
 */
public class OverspreadHandler extends DPAbstractHandler {

	@Override
	public void performExecute(ExecutionEvent event) {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		// With no active graphical editor, the command does nothing.
		if (editor != null) {
			WorkspaceContainer workspaceContainer = editor.getWorkspaceContainer();
			// --- 展开操作 ---
			workspaceContainer.updateLayout1();
		}
	}

}
