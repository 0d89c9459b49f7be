/*
 * A toolbar action that switches the diagram to show time and is always enabled. When the active
 * part is the sequence diagram editor, it sets the viewer's "show status" property to
 * ShowStatus.SHOW_TIME. This is not a toggle, so running it again just sets the same value. The
 * phase and power actions set other values on the same property.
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
 * 显示时间
 * 
 *
 */
public class ShowTimeAction extends WorkbenchPartAction{

	public static final String ID = Messages.ShowTimeAction_ID;

	public ShowTimeAction(IWorkbenchPart part) {
		super(part);
	}

	public ShowTimeAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.ShowTimeAction_time);
		setId(ID);
		setImageDescriptor(SequenceDiagramEditorUtil.SHOW_TIME);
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
			((SequenceDiagramGraphicalViewer)viewer).setProperty(
					"show status", ShowStatus.SHOW_TIME);
		}
	}
}
