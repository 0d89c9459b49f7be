/*
 * Edit part that draws a FittingCurve through a FittingCurveLabel. A left click on the label
 * toggles the model's selection. The model then fires PROP_SELECTED, propertyChange calls
 * refreshVisuals, and the label is updated and repainted. Events under any other property name are
 * ignored.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;

import java.beans.PropertyChangeEvent;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;

/**
 * Implementation of Interface <code>EditPart</code>
 */
public class FittingCurveEditPart extends DPAbstractEditPart
{
	/**
	 * Constructor of Class FittingCurveEditPart
	 */
	public FittingCurveEditPart()
	{
		super();
		this.type = DPElementType.FittingCurve;
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals(FittingCurve.PROP_SELECTED)) 
		{
			refreshVisuals();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		FittingCurveLabel label = new FittingCurveLabel();

		label.addMouseListener(new MouseListener.Stub()
		{
			public void mousePressed(MouseEvent me)
			{ 
				// Only button 1 toggles; the redraw follows from the model's event, not from this
				// handler.
				if (me.button == 1)
				{
					FittingCurve model = (FittingCurve)getModel();
					model.setSelected(!model.isSelected());
				}
			}
		});
		
		return label;
	}
	
	/**
	 * No edit policies are installed for this class.
	 */
	protected void createEditPolicies() {
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() 
	{
		FittingCurveLabel label = (FittingCurveLabel)getFigure();
		FittingCurve model = (FittingCurve)getModel();
		// All drawing inputs are copied from the model on every refresh, so the label always
		// matches the model's current state.
		label.setFittedData(model.getFittedData());
		label.setRangeLeftX(model.getRangeLeftX());
		label.setRangeRightX(model.getRangeRightX());
		label.setSelected(model.isSelected());
		label.setDataSubtractedValue(model.getDataSubtractedValue());
		label.repaint();
	}
}
