/*
 * A toolbar action that shifts the diagram's channels to the left and is always enabled. Each run,
 * when the active part is the sequence diagram editor, sends the viewer the next negative offset
 * from a cycle under the "shift channel" property. So five clicks in a row send -30, -31, -32, -33
 * and -34, and the sixth starts over at -30.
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
 * 图形向左移动
 * 
 *
 */
public class ShiftLeftAction extends WorkbenchPartAction{

	public static final String ID = Messages.ShiftLeftAction_ID;

	/**
	 * These are the negative offsets used in turn. Their order sets the sequence of values that is
	 * sent.
	 */
	private int[] distance = { -30, -31, -32, -33, -34 };

	/**
	 * The position of the next offset to send. It stays between 0 and distance.length - 1.
	 */
	private int index = 0;

	public ShiftLeftAction(IWorkbenchPart part) {
		super(part);
	}

	public ShiftLeftAction(IWorkbenchPart part, int style) {
		super(part, style);
	}

	@Override
	public void init() {
		super.init();
		setText(Messages.ShiftLeftAction_left);
		setId(ID);
		setImageDescriptor(SequenceDiagramEditorUtil.LEFT);
	}

	@Override
	protected boolean calculateEnabled() {
		return true;
	}

	public void run() {
		IWorkbenchPart part = getWorkbenchPart();
		if (null == part || !(part instanceof SequenceDiagramEditor)) {
			return;
		}
		EditPartViewer viewer = ((SequenceDiagramEditor)part).getDiagramGraphicalViewer();
		//向左移动
		if (null != viewer && viewer instanceof SequenceDiagramGraphicalViewer) {
			((SequenceDiagramGraphicalViewer)viewer).setProperty("shift channel", distance[index]);
			// The index advances only after a value has been sent, wrapping from 4 back to 0.
			index = (index+1)%distance.length;
		}
	}
}
