/*
 * Edit part for a print-layout container that holds a molecule structure. It builds a
 * PrintDPMoleculeStructureContainerFigure and copies the model's layout and visibility onto it
 * whenever the model reports a change to either. It also rewrites orphan requests as move requests
 * before the inherited command lookup.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.prints.figures.PrintDPMoleculeStructureContainerFigure;
import com.solrotra.nmr.process.prints.models.PrintDPMoleculeStructureContainer;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;

public class PrintDPMoleculeStructureContainerEditPart extends DPAbstractEditPart {

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these two property names trigger a redraw; every other event is ignored.
		if (evt.getPropertyName().equals("Element_Layout") || evt.getPropertyName().equals("StructureElement_IsVisible")) {
			refreshVisuals();
		}
	}
	
	@Override
	protected IFigure createFigure() {
		return new PrintDPMoleculeStructureContainerFigure();
	}

	@Override
	protected void createEditPolicies() {
	}
	
	@Override
	protected void refreshVisuals() {
		PrintDPMoleculeStructureContainerFigure figure = (PrintDPMoleculeStructureContainerFigure) getFigure();
		PrintDPMoleculeStructureContainer container = (PrintDPMoleculeStructureContainer) getModel();
		figure.setLayout(container.getLayout());
		figure.setVisible(container.isVisible());
		
		figure.repaint();
	}

	/**
	 * Orphan requests are handled as moves.
	 */
	@SuppressWarnings("rawtypes")  
	public Command getCommand(Request request)   
	{  
	    if(request.getType().equals(RequestConstants.REQ_ORPHAN))  
	    {  
	        // The request object itself is changed, so the superclass, and anything it consults,
	        // sees a move request.
	        request.setType(RequestConstants.REQ_MOVE);  
	    }  
	    return super.getCommand(request);  
	}

}
