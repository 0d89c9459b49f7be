/*
 * Moves one boundary of a multiplet's integration range to where a drag ended, within fixed
 * limits. The caller sets the model, the end location and which side is being dragged before
 * execute runs. Pixel positions come from the target diagram figure's coordinate transform, and
 * the stored boundary is the inverse-transformed data index.
 */
package com.solrotra.nmr.analysis.multiplets.command;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class MultipletRangeMoveCommand extends Command{

	private Multiplet model = null;
	private Point startLocation = null;
	private Point endLocation = null;
	/**
	 * 0 selects the left boundary and 1 the right; execute ignores any other value.
	 */
	private int relationWithRectangle = 0;
	
	/**
	 * @return The model on which the Command will operate.
	 */
	public Multiplet getModel() {
		return model;
	}

	/**
	 * @param model The multiplet that the command will reference 
	 */
	public void setModel(Multiplet model) {
		this.model = model;
	}
	
	public Point getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public Point getEndLocation() {
		return endLocation;
	}

	public void setEndLocation(Point endLocation) {
		this.endLocation = endLocation;
	}

	public int getRelationWithRectangle() {
		return relationWithRectangle;
	}

	public void setRelationWithRectangle(int relationWithRectangle) {
		this.relationWithRectangle = relationWithRectangle;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute(){
		DiagFigure df = (DiagFigure)(EditPartUtils.getTargetDiagEditPart()).getPrimaryFigure();
		CoordinateTf coordinateTf = df.getCoordinateTf();
		/* Calculate the allowed drag range value */
		DiagData dd = ((DiagData)getModel().getParent());
		// Pixel limits come from the two entries of the diagram data's x range, so a drop can be
		// checked against the plotted span.
		float[] xMaxMixPPm = dd.getxMaxMin();
		int xPixelMinByXValue = DiagDataUtils.getXPixelByXValue(dd, df.getBounds(), xMaxMixPPm[0]);
		int xPixelMaxByXValue = DiagDataUtils.getXPixelByXValue(dd, df.getBounds(), xMaxMixPPm[1]);
		/* Relocate the end point of the range */
		if(getRelationWithRectangle() == 0){
			int firstPeakXPixel = coordinateTf.transformX(getModel().getPeakList().get(0).getIndex());
			if(firstPeakXPixel > getEndLocation().x && getEndLocation().x > xPixelMinByXValue+6)
				getModel().setRangeLeftX((int)coordinateTf.inverseTransformX(getEndLocation().x));
		}
		if(getRelationWithRectangle() == 1){
			// Mirror rule for the right edge: it must stay right of the last peak and more than 6
			// pixels inside the second limit.
			int lastPeakXPixel = coordinateTf.transformX(getModel().getPeakList().get(getModel().getPeakList().size()-1).getIndex());
			if(lastPeakXPixel < getEndLocation().x && getEndLocation().x < (xPixelMaxByXValue-6))
				getModel().setRangeRightX((int)coordinateTf.inverseTransformX(getEndLocation().x));
		}
	}
	
}
