/*
 * Context-menu action that picks peaks in the current diagram at the height of the threshold line
 * drawn on the feedback layer. calculateEnabled enables it only when the active part is a diagram
 * editor in exponential-fitting state whose process UI is an ExponentialFittingUI3 in its
 * peak-picking stage, and a threshold figure exists; it also caches that figure in a field. run
 * converts the figure's screen Y to a data threshold and passes it, with the peak sign, to the
 * shared 1D picking utility, so run relies on calculateEnabled having found the figure first.
 */
package com.solrotra.nmr.analysis.exponentialfitting.action;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.ui.ExponentialFittingUI3;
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

public class PickPeakAction extends DPAbstractAction {

	public static final String ID = "com.solrotra.nmr.analysis.exponentialfitting.popupaction.PickPeak"; //$NON-NLS-1$

	/**
	 * Filled by calculateEnabled and read by getThreshold; it stays null until enablement has been
	 * computed with a threshold figure present.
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
		setText(Messages.ContextMenu_PickPeak);
	}


	@Override
	protected boolean calculateEnabled() {
		if(getWorkbenchPart() == null) 
			return false;
		if(!(getWorkbenchPart() instanceof DiagEditorPage)) 
			return false;
		DiagEditorPage editor = (DiagEditorPage)getWorkbenchPart();
		if(ProcessState.ExponentialFitting != editor.getWorkSpace().getProcessState())
			return false;
		if (editor.getProcessUI() == null ||!(editor.getProcessUI()  instanceof ExponentialFittingUI3))
			return false;
		ExponentialFittingUI3 processUI  = (ExponentialFittingUI3)editor.getProcessUI() ;
		if(processUI.getPeakProcessState() != ProcessState.PickPeaks)
			return false;
		thresholdFigure = getThresholdFigure();
		if(thresholdFigure == null)
			return false;
		return true;
	}

	@Override
	public void run() {
		// The absolute value is passed, so a negative computed threshold is used as its magnitude,
		// e.g. -3.5 becomes 3.5.
		PickPeakUtil1D.thresPickPeaksForCurrentDiagData((DiagEditorPage) getWorkbenchPart(),
				peakSign,false,Math.abs(getThreshold()));
	}
	
	
	
	private ThreSholdFigure getThresholdFigure() {
		DiagEditPart targetEditPart = EditPartUtils
				.getTargetDiagEditPart((DiagEditorPage) getWorkbenchPart());
		if(targetEditPart == null){
			return null;
		}
		// Only the first ThreSholdFigure whose type is "Threshold" is returned; other feedback
		// figures are skipped.
		List figures = targetEditPart.getLayer("Feedback Layer").getChildren(); //$NON-NLS-1$
		if(figures == null || figures.isEmpty()){
			return null;
		}
		for(Object figure:figures){
			if(figure instanceof ThreSholdFigure){
				ThreSholdFigure threFig = (ThreSholdFigure) figure;
				if(threFig.getType().equals("Threshold")){ //$NON-NLS-1$
					return (ThreSholdFigure)figure;
				}
			}
		}
		return null;
	}
	
	private Float getThreshold() {
		DiagEditPart dep = EditPartUtils.getTargetDiagEditPart();
		if(dep == null){
			return null;
		}
		DiagFigure figure = (DiagFigure)dep.getPrimaryFigure();
		CoordinateTf ctf = figure.getCoordinateTf();
		// The line's screen Y is mapped back to data units and subtracted from the diagram's
		// maximum; e.g. a maximum of 100 and a line at data value 30 give a threshold of 70.
		return figure.getMax() - ctf.inverseTransformY(thresholdFigure.getY());
	}


	/**
	 * @param peakSign the peakSign to set
	 */
	public void setPeakSign(PPStruct.PeakSign peakSign) {
		this.peakSign = peakSign;
	}
}
