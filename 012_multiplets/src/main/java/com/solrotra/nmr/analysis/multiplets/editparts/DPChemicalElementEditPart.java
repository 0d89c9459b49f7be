/*
 * Shows one chemical element as a DPChemicalElementFigure and acts as the node that bond
 * connections attach to. A layout, selection or assignment change copies the model's index, name,
 * charge, mass, valence, layout, bond value and display flags onto the figure. Outgoing and
 * incoming bonds come from the element's output and input bond lists. Every anchor is an ellipse
 * anchor on the element's figure.
 */
package com.solrotra.nmr.analysis.multiplets.editparts;

import com.solrotra.nmr.analysis.multiplets.figures.DPChemicalElementFigure;
import com.solrotra.nmr.analysis.multiplets.model.DPChemicalElement;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;

import java.beans.PropertyChangeEvent;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

public class DPChemicalElementEditPart extends DPAbstractEditPart implements NodeEditPart{

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only these three events cause a refresh, and each refresh rewrites every displayed
		// field, not just the one that changed.
		if(evt.getPropertyName().equals("Element_Layout") || 
				evt.getPropertyName().equals("StructureElement_Selected") ||
				evt.getPropertyName().equals("ChemicalElement_Assigned"))
		{
			refreshVisuals();
		}
		
	}
	
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		// Each call builds a new EllipseAnchor, so both ends of a bond aim at the boundary of the
		// element's ellipse whatever the connection or request.
		return new EllipseAnchor(this.getFigure());
	}
	
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return new EllipseAnchor(this.getFigure());
	}
	
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new EllipseAnchor(this.getFigure());
	}
	
	
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new EllipseAnchor(this.getFigure());
	}
	
	@Override
	protected IFigure createFigure() {
		return new DPChemicalElementFigure();
	}

	@Override
	protected void refreshVisuals() {
		DPChemicalElementFigure figure = (DPChemicalElementFigure)this.getFigure();
		DPChemicalElement model = (DPChemicalElement)getModel();
		figure.setIndex(model.getIndex());
		figure.setName(model.getName());
		figure.setCharge(model.getChargeValue());
		figure.setMass(model.getMass());
		figure.setValence(model.getValenceValue());
		figure.setLayout(model.getLayout());
		figure.setBondValue(model.getBondValue());
		figure.setSelected(model.isSelected());
		figure.setDisplayProperty(model.getDisplayProperty());
		figure.setCanHide(model.isCanHide());
		figure.setAssigned(model.isAssigned());
		figure.repaint();
	}

	@Override
	protected void createEditPolicies() {
	}
	
	@Override
	protected List getModelSourceConnections() {
		// GEF reads this list to create the bond connection edit parts that start at this element;
		// the target list below plays the same role for incoming bonds.
		return ((DPChemicalElement) getModel()).getOutputChemicalBondList();
	}

	@Override
	protected List getModelTargetConnections() {
		return ((DPChemicalElement) getModel()).getInputChemicalBondList();
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// Every request aimed at an element is redirected to the parent edit part, so the parent
		// decides how it is handled.
		return getParent();
	}
}
