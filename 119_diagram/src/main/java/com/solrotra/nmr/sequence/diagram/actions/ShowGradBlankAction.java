/*
 * A toolbar action that switches the display of gradient blank times on or off and is always
 * enabled. Each run reads the viewer's boolean "show gradblank" property and writes back its
 * opposite, so two runs in a row restore the original state. getGraphicalViewer finds the viewer,
 * or returns null when the active part is not the sequence diagram editor or its viewer is of
 * another type.
 */
package com.solrotra.nmr.sequence.diagram.actions;

import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.diagram.diagrameditor.SequenceDiagramEditor;
import com.solrotra.nmr.sequence.diagram.language.Messages;
import com.solrotra.nmr.sequence.diagram.util.SequenceDiagramEditorUtil;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 显示梯度哑时（梯度前后）
 * 
 */
public class ShowGradBlankAction extends WorkbenchPartAction {

	/**
	 * Unlike the other actions, this ID is a fixed literal and does not come from Messages.
	 */
	public static final String ID = "Show GradBlank";

	public ShowGradBlankAction(IWorkbenchPart part) {
		super(part);
	}

	public ShowGradBlankAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.ShowGradBlankAction_text);
		setId(ID);
		setImageDescriptor(SequenceDiagramEditorUtil.SHOW_GRADBLANK);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		// This expects a sequence diagram viewer whose "show gradblank" property already holds a
		// Boolean, because the value is cast and negated.
		SequenceDiagramGraphicalViewer viewer = getGraphicalViewer();
		Object show = viewer.getProperty("show gradblank");
		viewer.setProperty("show gradblank", !((Boolean)show).booleanValue());
	}

	public SequenceDiagramGraphicalViewer getGraphicalViewer() {
		IWorkbenchPart part = getWorkbenchPart();
		if (null == part || !(part instanceof SequenceDiagramEditor)) {
			return null;
		}
		EditPartViewer viewer = ((SequenceDiagramEditor)part).getDiagramGraphicalViewer();
		if (null != viewer && viewer instanceof SequenceDiagramGraphicalViewer) {
			return (SequenceDiagramGraphicalViewer)viewer;
		}
		return null;
	}
}
