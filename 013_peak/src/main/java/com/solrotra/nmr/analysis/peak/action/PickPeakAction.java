/*
 * Popup action that picks 1D peaks against a threshold line the user has placed on the spectrum.
 * calculateEnabled requires a DiagEditorPage in the PickPeaks state and a Threshold figure in the
 * target's feedback layer, and it caches that figure. run then converts the figure's screen
 * position to a data level and hands it to PickPeakUtil1D with the peak sign, which subclasses set
 * to positive or negative.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.process.common.ui.figures.ThreSholdFigure;
import com.solrotra.nmr.process.custom.extensions.interfaces.DPAbstractAction;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.List;

import org.eclipse.gef.LayerConstants;

public class PickPeakAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.PickPeak";

	/**
	 * Cached by calculateEnabled and read by getThreshold, so run depends on enablement having
	 * been computed first.
	 */
	private ThreSholdFigure thresholdFigure = null;

	/**
	 * Defaults to both signs; the positive and negative subclasses narrow it in their
	 * constructors.
	 */
	private PPStruct.PeakSign peakSign = PPStruct.PeakSign.both;

	public PickPeakAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.PickPeakAction_name);
	}

	@Override
	protected boolean calculateEnabled() {
		if (this.getWorkbenchPart() == null) {
			return false;
		}
		if (!(this.getWorkbenchPart() instanceof DiagEditorPage)) {
			return false;
		}
		DiagEditorPage editor = (DiagEditorPage) this.getWorkbenchPart();
		if (ProcessState.PickPeaks != editor.getWorkSpace().getProcessState())
			return false;

		thresholdFigure = getThresholdFigure();
		if (thresholdFigure != null)
			return true;
		else
			return false;
	}

	@Override
	public void run() {
		// The level is passed as an absolute value: with a maximum of 100 and the line at data
		// value 130, getThreshold gives -30 and 30 is passed.
		PickPeakUtil1D.thresPickPeaks(
				(DiagEditorPage) (this.getWorkbenchPart()), peakSign, false,
				Math.abs(this.getThreshold()));
	}

	/**
	 * Scans the target's feedback-layer figures for a ThreSholdFigure of type "Threshold" and
	 * returns the first match; null keeps picking disabled.
	 */
	private ThreSholdFigure getThresholdFigure() {
		DiagEditPart targetEditPart = EditPartUtils
				.getTargetDiagEditPart((DiagEditorPage) (this
						.getWorkbenchPart()));
		if (targetEditPart == null)
			return null;
		List figures = targetEditPart.getLayer(LayerConstants.FEEDBACK_LAYER)
				.getChildren();
		if (figures == null || figures.isEmpty())
			return null;

		for (Object figure : figures) {
			if (figure instanceof ThreSholdFigure
					&& ((ThreSholdFigure) figure).getType().equals("Threshold"))
				return (ThreSholdFigure) figure;
		}

		return null;
	}

	/**
	 * Converts the line's pixel Y to a data value through the figure's coordinate transform and
	 * subtracts it from the figure's maximum; for example, with max 1000 and the line at data
	 * value 200 the result is 800.
	 */
	private Float getThreshold() {
		DiagEditPart dep = EditPartUtils.getTargetDiagEditPart();
		if (dep == null)
			return null;
		DiagFigure figure = (DiagFigure) dep.getPrimaryFigure();
		CoordinateTf coordinateTf = figure.getCoordinateTf();
		return figure.getMax()
				- coordinateTf.inverseTransformY(thresholdFigure.getY());
	}

	public void setPeakSign(PPStruct.PeakSign peakSign) {
		this.peakSign = peakSign;
	}
}
