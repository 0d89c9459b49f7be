/*
 * A toolbar action that switches the diagram to show phase and is always enabled. When the active
 * part is the sequence diagram editor, it sets the viewer's "show status" property to
 * ShowStatus.SHOW_PHASE. This is not a toggle, so running it again just sets the same value. The
 * power and time actions set other values on the same property.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.ShowStatus;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditor;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 显示相位
 * 
 *
 */
public class ShowPhaseAction extends WorkbenchPartAction{

	public static final String ID = Messages.ShowPhaseAction_ID;

	public ShowPhaseAction(IWorkbenchPart part) {
		super(part);
	}

	public ShowPhaseAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.ShowPhaseAction_phase);
		setId(ID);
		setImageDescriptor(SequenceDiagramEditorUtil.SHOW_PHASE);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		IWorkbenchPart part = getWorkbenchPart();
		if (null == part || !(part instanceof SequenceDiagramEditor)) {
			// Any other part, or no part, makes run do nothing.
			return;
		}
		EditPartViewer viewer = ((SequenceDiagramEditor)part).getDiagramGraphicalViewer();
		// The value is set only when the viewer is the sequence diagram viewer type, which
		// understands this property.
		if (null != viewer && viewer instanceof SequenceDiagramGraphicalViewer) {
			((SequenceDiagramGraphicalViewer)viewer).setProperty("show status", ShowStatus.SHOW_PHASE);
		}
	}
}
