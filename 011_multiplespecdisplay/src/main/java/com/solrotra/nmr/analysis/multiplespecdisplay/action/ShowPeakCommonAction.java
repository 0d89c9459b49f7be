/*
 * Shared enablement for the peak actions. An action is enabled only when the active workbench part
 * is a DiagEditorPage, its workspace is in MultiSpecDisplay state, and the target diagram's
 * primary figure reports isSplited(). Subclasses supply only their id, label, icon and run
 * behaviour.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.action;

import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;

public class ShowPeakCommonAction extends DPAbstractAction {
	
	@Override
	protected boolean calculateEnabled() {
		// Each guard returns false early, so the casts below run only once the part is known to be
		// a diagram editor page.
		if (this.getWorkbenchPart() == null) {
			return false;
		}
		
		if (!(this.getWorkbenchPart() instanceof DiagEditorPage)) {
			return false;
		}
		
		DiagCommonEditor editor = (DiagCommonEditor) this.getWorkbenchPart();
		if (ProcessState.MultiSpecDisplay != editor.getWorkSpace().getProcessState()) {
			return false;
		}
		
		// The target edit part is fetched from EditPartUtils, not from this action's own part, so
		// the split check applies to whatever diagram that helper resolves.
		DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart();
		DiagFigure diagFigure = (DiagFigure) diagEditPart.getPrimaryFigure();
		return diagFigure.isSplited();
	}
	
}
