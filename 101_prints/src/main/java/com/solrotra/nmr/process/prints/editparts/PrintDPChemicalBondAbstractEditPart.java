/*
 * Base connection edit part for bonds in a printed molecule structure. While active it listens to
 * its model, and on selection or visibility events it copies those two flags into the bond figure
 * and repaints. Subclasses only choose the figure, which must be a PrintChemicalBondFigure.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.figures.PrintChemicalBondFigure;
import com.solrotra.nmr.process.prints.models.PrintDPChemicalBond;
import com.solrotra.nmr.process.prints.models.PrintMoleculeStructureDPElement;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.gef.editparts.AbstractConnectionEditPart;

/**
 * 打印结构图中的键
 * 
 */
public class PrintDPChemicalBondAbstractEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {
	
	public PrintDPChemicalBondAbstractEditPart() {
		super();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals(
				"StructureElement_Selected")
				|| evt.getPropertyName().equals(
						"StructureElement_IsVisible")) {
			refreshVisuals();
		}
	}
	
	protected void refreshVisuals() {
		PrintChemicalBondFigure figure = (PrintChemicalBondFigure) this.getFigure();
		PrintDPChemicalBond model = (PrintDPChemicalBond) this.getModel();
		figure.setSelected(model.isSelected());
		figure.setVisible(model.isVisible());
		figure.repaint();
	}
	
	protected void createEditPolicies() {}
	
	public void activate() {
		// The model must also be a PrintMoleculeStructureDPElement. Registering after
		// super.activate and removing in deactivate limit event delivery to the active period.
		super.activate();
		((PrintMoleculeStructureDPElement) this.getModel())
				.addPropertyChangeListener(this);
	}
	
	public void deactivate() {
		super.deactivate();
		((PrintMoleculeStructureDPElement) this.getModel())
				.removePropertyChangeListener(this);
	}
}
