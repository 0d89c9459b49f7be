package com.solrotra.nmr.process.diagram.handlers;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.others.Messages;

import org.eclipse.core.commands.ExecutionEvent;

/**
 * 局部放大。
 * 
 *
 */
public class PartialZoominHandler extends DPAbstractHandler {

	/**
	 * Installs the page's own partial-zoom tool, its default tool (DPPartZoomInTool on 1D pages and
	 * 2D FID pages, DPPartZoomInTool2D on 2D spectrum pages). With no active graphical editor, only
	 * a warning is logged.
	 */
	public void performExecute(ExecutionEvent event) {
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null) {
			editor.getEditDomain().setActiveTool(editor.getEditDomain().getDefaultTool());
		} else {
			NmrDPLog.doubleProWarn(Messages.PartialZoominHandler_switchFidSpec);
		}
		
	}

}
