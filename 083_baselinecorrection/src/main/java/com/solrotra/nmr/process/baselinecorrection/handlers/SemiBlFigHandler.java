/*
 * Shows the semi-automatic correction's baseline data as two SemiAutoBlFigure overlays on the
 * target edit part's "Feedback Layer". The algorithm object comes from Activator when the handler
 * is constructed; without one, updates log a warning and draw nothing. showFigure switches the
 * overlays on or off. updateBaseLineFigure reloads both figures from getBaseLine and getWeight and
 * re-adds them. The edit part and layer are looked up on every call rather than cached.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.ISemiAutoBaselineCorrect;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.figures.SemiAutoBlFigure;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class SemiBlFigHandler {
	
	private ISemiAutoBaselineCorrect correct;
	private SemiAutoBlFigure bcFigure;
	private SemiAutoBlFigure peakFigure;
	private boolean peak = true;
	private boolean showFigure = false;

	public SemiBlFigHandler()
	{
		// Both figures are created up front; the boolean passed to the constructor is what tells
		// them apart.
		this.bcFigure = new SemiAutoBlFigure(true);
		this.peakFigure = new SemiAutoBlFigure(false);
		IAlgorithm algorithm = Activator.getAlgorithm();
		if(algorithm != null)
			this.correct = algorithm.getSemiAutoBaselineCorrect();
	}

	public void showFigure(boolean showFigure)
	{
		// The flag is stored before drawing, so isShowFigure reports the requested state even when
		// nothing could be drawn.
		this.showFigure = showFigure;
		if(showFigure)
			updateBaseLineFigure();
		else{
			removeFeedbackFigure(this.bcFigure);
			removeFeedbackFigure(this.peakFigure);
		}
	}
	
	public void updateBaseLineFigure()
	{
		// Removing and then re-adding gives the figure a new constraint that matches the layer's
		// current size. A null figure, returned when the edit part or algorithm is missing, is
		// ignored by both calls.
		IFigure bcFigure = updateBCFigure();
		removeFeedbackFigure(bcFigure);
		addFeedbackFigure(bcFigure);
		if (bcFigure != null)
			bcFigure.repaint();
		
		IFigure peakFigure = updatePeakFigure();
		removeFeedbackFigure(peakFigure);
		addFeedbackFigure(peakFigure);
		if (peakFigure != null)
			peakFigure.repaint();
	}
	
	private SemiAutoBlFigure updateBCFigure()
	{
		if (getTargetEditPart() == null) {
			NmrDPLog.proLogger().warn("getTargetEditPart is null.");
			return null;
		}
		if (correct == null) {
			NmrDPLog.proLogger().warn("getISemiAutoBaselineCorrect is null.");
			return null;
		}

		if (this.bcFigure ==null) {
			this.bcFigure = new SemiAutoBlFigure(true);
		}
		this.bcFigure.setDatas(correct.getBaseLine());
		this.bcFigure.setOriginalWeight(correct.getWeight());
		this.bcFigure.setBounds(getFeedback().getBounds());
		return this.bcFigure;
	}

	private SemiAutoBlFigure updatePeakFigure()
	{
		if (getTargetEditPart() == null) {
			NmrDPLog.proLogger().warn("getTargetEditPart is null.");
			return null;
		}
		if (correct == null) {
			NmrDPLog.proLogger().warn("getISemiAutoBaselineCorrect is null.");
			return null;
		}

		if (peakFigure == null) {
			peakFigure = new SemiAutoBlFigure(false);
		}
		// The peak figure is fed the same baseline and weight as the baseline figure; it differs
		// only in the constructor flag.
		peakFigure.setDatas(correct.getBaseLine());
		peakFigure.setOriginalWeight(correct.getWeight());
		peakFigure.setBounds(getFeedback().getBounds());
		return peakFigure;
	}
	
	public boolean isPeak() {
		return peak;
	}

	public void setPeak(boolean peak) {
		this.peak = peak;
	}

	public DiagEditPart getTargetEditPart()
	{
		return EditPartUtils.getTargetDiagEditPart();
	}
	
	public IFigure getFeedback() {
		// The layer is fetched again on each call, so it follows whichever edit part EditPartUtils
		// currently returns.
		if (getTargetEditPart() == null)
			return null;
		else
			return getTargetEditPart().getLayer("Feedback Layer");
	}
	
	protected void addFeedbackFigure(IFigure figure) 
	{
		if (figure != null && getFeedback() != null) 
		{
			getFeedback().add(figure);
			Rectangle bounds = getFeedback().getBounds();
			getFeedback().setConstraint(figure,
					new Rectangle(0, 0, bounds.width, bounds.height));
		}
	}

	protected void removeFeedbackFigure(IFigure figure) 
	{
		// A figure is removed only when its current parent is this layer. Figures that are
		// detached or attached elsewhere are left alone.
		if (figure != null && getFeedback() != null && figure.getParent() == getFeedback()) 
		{
			getFeedback().remove(figure);
		}
	}
	
	public void removeFeedback()
	{
		showFigure(false);
	}
	
	public ISemiAutoBaselineCorrect getSemiBLCorrect() {
		return correct;
	}

	public boolean isShowFigure() {
		return showFigure;
	}
}
