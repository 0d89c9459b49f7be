/*
 * Drags one end of an integral range to a new pixel position. It converts that position to a data
 * index, re-integrates the trace over the new range and rescales the label value. Then it
 * recomputes the max/min for all integrations of the related data. Undo puts back the saved
 * indices and label value and integrates again.
 */
package com.solrotra.nmr.analysis.integration.command;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.IntegratAlgorithm;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class IntegralRangeMoveCommand extends Command {
	private Integration model = null;

	private Point startLocation = null;

	private Point endLocation = null;
	
	/**
	 * 0 means the left handle is dragged and the start index moves; 1 means the right handle is
	 * dragged and the end index moves.
	 */
	private int relationWithRectangle = 0;

	private int undoStartIndex = 0;

	private int undoEndIndex = 0;

	private float undoLabelValue = 0;

	public Integration getModel() {
		return model;
	}

	public void setModel(Integration model) {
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

	@Override
	public void execute() {
		// The state is saved before any change so that undo can restore it even if neither branch
		// below runs.
		undoStartIndex = getModel().getStartIndex();
		undoEndIndex = getModel().getEndIndex();
		undoLabelValue = getModel().getLabelValue();
		DiagFigure df = (DiagFigure) EditPartUtils.getTargetDiagEditPart().getPrimaryFigure();
		CoordinateTf coordinateTf = df.getCoordinateTf();
		// Current range ends in pixels, used to keep a dragged start left of the end and a dragged
		// end right of the start.
		int rangeStartXPixel = coordinateTf.transformX(getModel().getStartIndex());
		int rangeEndXPixel = coordinateTf.transformX(getModel().getEndIndex());
		
		DiagData dd = (DiagData) getModel().getParent();
		float[] xMaxMixPPm = dd.getxMaxMin();
		
		// Pixel positions of the two values from getxMaxMin; the 6-pixel margins below keep a
		// dragged handle at least that far inside them.
		int xPixelMinByXValue = DiagDataUtils.getXPixelByXValue(dd, df.getBounds(), xMaxMixPPm[0]);
		
		int xPixelMaxByXValue = DiagDataUtils.getXPixelByXValue(dd, df.getBounds(), xMaxMixPPm[1]);
		
		// 0: left rectangle moves the start, 1: right rectangle moves the end
		if (getRelationWithRectangle() == 0
				&& getEndLocation().x < rangeEndXPixel && getEndLocation().x > xPixelMinByXValue + 6 ) {
			getModel().setStartIndex((int) coordinateTf.inverseTransformX(getEndLocation().x));

			float oldLastValue = getModel().getLastValue();
			float oldLabelValue = getModel().getLabelValue();

			// The model's parent must be a DiagData, because its trace is integrated between the
			// new start and end indices.
			getModel().setValues(IntegratAlgorithm.integrat(dd.getTrace(), getModel().getStartIndex(), getModel().getEndIndex()));
			float newLastValue = getModel().getLastValue();

			// The label is scaled by how much the final integral value changed; for example,
			// oldLast 200, newLast 100 and oldLabel 1.0 give 0.5.
			float newLabelValue = (newLastValue / oldLastValue) * oldLabelValue;
			getModel().setLabelValue(newLabelValue);
			List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
			// Other integrations' scaling depends on the combined max/min, so it is recomputed
			// after any range change.
			IntegrateProcess.calAllIntegrationsMaxMin(dds, getModel());
		}
		if (getRelationWithRectangle() == 1
				&& getEndLocation().x > rangeStartXPixel && getEndLocation().x < xPixelMaxByXValue - 6) {
			getModel().setEndIndex((int) coordinateTf.inverseTransformX(getEndLocation().x));

			float oldLastValue = getModel().getLastValue();
			float oldLabelValue = getModel().getLabelValue();

			getModel().setValues(IntegratAlgorithm.integrat(dd.getTrace(), getModel().getStartIndex(), getModel().getEndIndex()));
			float newLastValue = getModel().getLastValue();

			float newLabelValue = (newLastValue / oldLastValue) * oldLabelValue;
			getModel().setLabelValue(newLabelValue);
			List<DiagData> dds = IntegrateProcess.getAllDiagDatas(dd);
			IntegrateProcess.calAllIntegrationsMaxMin(dds, getModel());
		}
	}

	@Override
	public void undo() {
		DiagData dd = (DiagData) getModel().getParent();
		getModel().setStartIndex(undoStartIndex);
		getModel().setEndIndex(undoEndIndex);
		// Values are integrated again from the trace; the label value is restored directly rather
		// than rescaled, so it matches its value before execute.
		getModel().setValues(IntegratAlgorithm.integrat(dd.getTrace(), undoStartIndex, undoEndIndex));
		getModel().setLabelValue(undoLabelValue);
		IntegrateProcess.calAllIntegrationsMaxMin(IntegrateProcess.getAllDiagDatas(dd), getModel());
	}
}
