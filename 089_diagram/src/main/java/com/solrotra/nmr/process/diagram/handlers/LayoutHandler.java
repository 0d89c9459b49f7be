/*
 * Applies an array layout style to the active editor's workspace, with each subclass choosing only
 * the style code. performExecute passes a support check for PROC and DIM_1, needs an active
 * graphical editor and needs at least two DiagContainers before it resets the bottom axes and
 * stores the style.
 */
package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.others.Messages;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * 布局 - 抽象。
 * 
 *
 */
public abstract class LayoutHandler extends DPAbstractHandler{

	public void performExecute(ExecutionEvent event) {
		if(!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1})){
			return;
		}
		
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		// Without a graphical editor, the user gets the switch-page warning and the layout is left
		// unchanged.
		if (editor == null) {
			NmrDPLog.doubleProWarn(Messages.PartialZoominHandler_switchFidSpec);
			return;
		}
		
		WorkspaceContainer workspaceContainer = editor.getWorkspaceContainer();
		List<DiagContainer> diagContainers = workspaceContainer.getChildren(DiagContainer.class);
		if(diagContainers == null || diagContainers.isEmpty()){
			return;
		}
		
		// One diagram has nothing to arrange, so only a warning is logged.
		if(diagContainers.size() == 1){
			NmrDPLog.doubleProWarn(Messages.LayoutHandler_onlySupportArray);
			return;
		}
		
		// Axes of every non-illustration child are reset before the container records the style.
		// getLayoutStyle is called once for each step, so it must return the same value both
		// times.
		LayoutUtils.resetBottomAxis(workspaceContainer.getNotIllustrations(), getLayoutStyle());
		workspaceContainer.setLayoutStyle(getLayoutStyle());
	}

	/**
	 * 布局
	 */
	protected abstract int getLayoutStyle();
}
