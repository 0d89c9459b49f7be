/*
 * Displays a molecule-structure container whose figure follows the model's layout and visibility,
 * refreshed on Element_Layout and StructureElement_IsVisible changes. An edit part listener is
 * attached only while the part is active. Orphan requests are rewritten as moves before the
 * inherited command lookup.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.multiplets.editparts.helper.DPMStructureContainerEditPartListener;
import com.solrotra.nmr.analysis.multiplets.figures.DPMoleculeStructureContainerFigure;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;

public class DPMoleculeStructureContainerEditPart extends DPAbstractEditPart {

/**
 * One listener instance per edit part, created with it and reused, so the same object is added in
 * activate and removed in deactivate.
 */
private DPMStructureContainerEditPartListener listener = new DPMStructureContainerEditPartListener();
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("Element_Layout") || evt.getPropertyName().equals("StructureElement_IsVisible"))
			this.refreshVisuals();
	}
	
	@Override
	protected IFigure createFigure() {
		return new DPMoleculeStructureContainerFigure();
	}

	@Override
	protected void createEditPolicies() {
	}

	@Override
	protected void refreshVisuals() {
		DPMoleculeStructureContainerFigure figure = (DPMoleculeStructureContainerFigure)this.getFigure();
		DPMoleculeStructureContainer container = (DPMoleculeStructureContainer)this.getModel();
		figure.setLayout(container.getLayout());
		figure.setVisible(container.isVisible());
		figure.repaint();
	}

	@Override
	public Command getCommand(Request request) {
		
		// an orphan request is handled as a move
		if(request.getType().equals(RequestConstants.REQ_ORPHAN))
		{
			// The type is changed on the caller's request object itself, so any code that still
			// holds the request afterwards sees REQ_MOVE.
			request.setType(RequestConstants.REQ_MOVE);
		}
		return super.getCommand(request);
	}
	
	@Override
	public void activate() {
		super.activate();
		addEditPartListener(listener);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		removeEditPartListener(listener);
	}
}
