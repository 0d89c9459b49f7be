/*
 * A toolbar action that puts the sequence diagram view back to its default state, and it is always
 * enabled. When the active part is the sequence diagram editor, it sets the zoom back to 100% and
 * then sends the value "reset" to the viewer under the "shift channel" property. The shift-left
 * and shift-right actions use that same property to send their offsets.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.core.edit.parts.SequenceRootEditPart;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditor;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 重置图上内容
 * 
 *
 */
public class ResetAction extends WorkbenchPartAction{

	public static final String ID = Messages.ResetAction_reset;

	public ResetAction(IWorkbenchPart part) {
		super(part);
	}

	public ResetAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	protected boolean calculateEnabled() {
		// The action never depends on the selection or on editor state, so it is always enabled.
		return true;
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.ResetAction_reset_text);
		setId(ID);
		setImageDescriptor(SequenceDiagramEditorUtil.RESET);
	}

	public void run() {
		IWorkbenchPart part = getWorkbenchPart();
		// Any other kind of part, or no part, makes run do nothing.
		if (null == part || !(part instanceof SequenceDiagramEditor)) {
			return;
		}
		// A zoom of 1.0 means 100%, and it is set before the channel shift is reset.
		EditPartViewer viewer = ((SequenceDiagramEditor)part).getDiagramGraphicalViewer();
		((SequenceRootEditPart) viewer.getRootEditPart()).getZoomManager()
		.setZoom(1.0);
		//重置
		if (null != viewer && viewer instanceof SequenceDiagramGraphicalViewer) {
			((SequenceDiagramGraphicalViewer)viewer).setProperty("shift channel", "reset");
		}
	}
}
