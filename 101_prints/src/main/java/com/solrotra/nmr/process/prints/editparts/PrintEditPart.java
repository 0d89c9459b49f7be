/*
 * Manages the root print-page container: layout changes update the figure's border and layout,
 * element additions rebuild the children, a layout policy handles child placement, and "add
 * children" requests get no command.
 */
package com.solrotra.nmr.process.prints.editparts;

import com.solrotra.nmr.process.prints.editpolicys.PrintEditLayoutPolicy;
import com.solrotra.nmr.process.prints.figures.PrintFigure;
import com.solrotra.nmr.process.prints.models.PrintContainer;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class PrintEditPart extends PrintAbstractEditPart{
	
	/**
	 * Stays null until set; getExpName hides the null from callers.
	 */
	private String expName = null;

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ( evt.getPropertyName().equals("Element_Layout")) {
			refreshVisuals();
		}
		if ( evt.getPropertyName().equals("Element_Add")) {
			refreshChildren();
		}
	}

	@Override
	protected IFigure createFigure() {
    	return new PrintFigure();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy("LayoutEditPolicy", new PrintEditLayoutPolicy());
	}

	@Override
	public void refreshVisuals() {
		
		PrintFigure figure = (PrintFigure)getFigure();
		PrintContainer model = (PrintContainer)getModel();
		figure.setBorderVisible(model.isBorderVisible());
		figure.setLayout(model.getLayout());
		figure.setBorderLayout(model.getBorderLayout());
		figure.repaint();
	}
	
	public String getExpName(){
		// Null gives an empty string; otherwise leading and trailing whitespace is removed.
		if (expName == null) return "";
		return expName.trim();
	}
	
	public void setExpName(String expName){
		this.expName = expName;
	}
	
	@Override
	public Command getCommand(Request request) {
        // Returning null for "add children" gives GEF no command to execute for that request;
        // every other request goes to the superclass.
        if ("add children".equals(request.getType())) {
            return null;
        }
        return super.getCommand(request);
    }
}
