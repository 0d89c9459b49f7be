/*
 * Base GEF edit part for the diagram editor: it ties a DPElement model to its figure by listening
 * for property changes on both while active, and it derives its child edit parts from the model's
 * children. Targeting and selection both depend on isSelectable, which subclasses define. A part
 * that is not selectable never returns itself as a request target and can only be deselected.
 */
package com.solrotra.nmr.process.common.editor.editparts;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.slf4j.Logger;

@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class DPAbstractEditPart extends AbstractGraphicalEditPart implements
		PropertyChangeListener {

	protected DPElementType type = DPElementType.Default;
	protected Logger log = NmrDPLog.proLogger();

	public DPElementType getType() {
		return type;
	}

	public void setType(DPElementType type) {
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#activate()
	 */
	public void activate() {
		super.activate();

		((DPElement) getModel()).addPropertyChangeListener(this);
		getFigure().addPropertyChangeListener(this);
	}
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#deactivate()
	 */
	public void deactivate() {
		super.deactivate();

		((DPElement) getModel()).removePropertyChangeListener(this);
		// Unsubscribes from the same two sources that activate registered, so a deactivated part
		// stops reacting to model and figure changes.
		getFigure().removePropertyChangeListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getTargetEditPart(org.eclipse.gef.Request)
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		AbstractEditPart.EditPolicyIterator i = getEditPolicyIterator();
		EditPart editPart;
		while (i.hasNext()) {
			// The first edit policy that names a target wins, and later policies are not asked.
			editPart = i.next().getTargetEditPart(request);
			if (editPart != null)
				return editPart;
		}
		// Runs only when no policy claimed the request; the part then targets itself only if it is
		// selectable.
		return (isSelectable())? this : null;
	}

	// Ignores every request, such as open or direct edit, unless a subclass overrides it.
	public void performRequest(Request req) {
	}
	
	@Override
	public void setSelected(int value) {
		// A part that is not selectable may still be deselected, so it can never stay selected.
		if (isSelectable() || value == EditPart.SELECTED_NONE) {
			super.setSelected(value);
		}
	}

	protected List getModelChildren() {
		return ((DPElement) getModel()).getChildren();
	}
}
