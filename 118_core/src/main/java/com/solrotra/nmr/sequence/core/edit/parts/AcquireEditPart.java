/*
 * Shows an Acquire element: its figure is built from the element's alignment, its duration
 * evaluated through calculateExpre and the text getChannelDecon returns for its channel. Parameter
 * changes recompute the duration and refresh the bottom label, which shows duration or phase
 * depending on the show status, and power mode shows the time as well. The property text joins the
 * duration, point count and phase expressions with their evaluated values.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.AcquireFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class AcquireEditPart extends AbstractElementEditPart {
	
    Logger logger = LoggerFactory.getLogger("sequence");

	/**
	 * Passed to SequenceElementTypes to pick the element type for the semantic edit policy.
	 */
	public static final int VISUAL_ID = 3013;

	public AcquireEditPart(View view) {
		super(view);
	}
	
	public AcquireEditPart(View view,boolean editAble,NmrDataID nmrDataID) {
		super(view,editAble);
		// Sets the inherited nmrDataId that calculateExpre and getParam rely on.
		nmrDataId = nmrDataID;
	}

	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new ElementItemSemanticEditPolicy(SequenceElementTypes
				.getElementType(VISUAL_ID)));
	}
	
	@Override
	protected ElementFigure createElementFigure(){
		logger.debug("createElementFigure");
		Acquire acq = (Acquire)((View)getModel()).getElement();
		if (acq == null) {
			logger.error("Element acq is null.");
			// A missing semantic element yields no figure, only a logged error.
			return null;
		}
		
		Object result = calculateExpre(acq.getDuration());
	    if (result == null)
	    	result = "0";
	    
	    String decon = getChannelDecon(acq.getChannel());
		// The result's text must parse as a double, or Double.valueOf throws
		// NumberFormatException.
		return new AcquireFigure(acq.getAlign(), Double.valueOf(result.toString()), decon);
	}
	
	@Override
	protected void handleNotificationEvent(Notification event) { 
		
		// A phase change only needs a label refresh when the phase is what the label shows.
		if(SequencePackage.eINSTANCE.getAcquire_Phase().equals(event.getFeature())){
			if (getShowStatus() == ShowStatus.SHOW_PHASE)
				refreshBottomLabel();
		}
		
		super.handleNotificationEvent(event);
	}
	
	@Override
	protected String getBottomLabelText(){
		Acquire acq = (Acquire)((View)getModel()).getElement();
		if (acq == null)
			return "";
		switch (getShowStatus()){
			case SHOW_TIME:
				return acq.getDuration();
			case SHOW_PHASE:
				return acq.getPhase();
			default:
				return acq.getDuration();
		}
	}
	
	@Override
	protected void showPower() {  
		// Power mode shows the time label instead.
		super.showTime();
	}
	
	@Override
	protected void refreshDurationValue(String name){
		Acquire semantic = (Acquire)((View)getModel()).getElement();
		if (semantic == null)
			return;
		
		// Plain substring test: the duration is recomputed whenever the changed name appears
		// anywhere in its expression, and refreshVisuals runs either way.
		if (semantic.getDuration().contains(name)) {
			// update duration
			Object result = calculateExpre(semantic.getDuration());
			if (result == null)
				result = "0";
			((ElementFigure)getFigure()).setDuration(Double.valueOf(result.toString()));
			
			// update property view
			if (getViewer() != null && getSelected() == EditPart.SELECTED_PRIMARY){
				getViewer().setProperty("property value", getPropertyValue());
			}
		}
		refreshVisuals();
	}
	
	@Override
	protected void refreshVisualDurationChange(String name) {
		refreshDurationValue(name);
		
		// Both the time and power modes show the duration, so both need the label redrawn.
		if (getShowStatus() == ShowStatus.SHOW_TIME || getShowStatus() == ShowStatus.SHOW_POWER) {
			refreshBottomLabel();
		}
	}
	
	@Override
	public List<PhaseTable> getPhaseTableList() {
		// Holds at most the one table named by the phase expression; a missing element gives an
		// empty list.
		List<PhaseTable> list = new ArrayList<PhaseTable>(2);
		
		Acquire semantic = (Acquire)((View)getModel()).getElement();
		if (semantic == null)
			return new ArrayList<PhaseTable>();
		PhaseTable phaseTable = getPhaseTable(semantic.getPhase());
		if (phaseTable != null)
			list.add(phaseTable);
		return list;
	}
	
	@Override
	public String getPropertyValue() {
		String value = "Acquire: ";
		Acquire acquire = (Acquire)((View)getModel()).getElement();
		if (acquire != null) {
			Object result = calculateExpre(acquire.getDuration());
			if (result == null)
				result = "0";
			String unit = getUnit(Double.parseDouble(result.toString()));
			value += acquire.getDuration() + " = " + convert2ActualValue(Double.parseDouble(result.toString()), unit) + unit
					+ " " + acquire.getPoints() + " = " + MathUtil.DoubleFromLittle(String.valueOf(calculateExpre(acquire.getPoints()))) 
					+ " " + acquire.getPhase() + " = " + calPhaseValue(acquire.getPhase());
		}
		return value;
	}
	
	@Override
	public boolean needRefreshDuration(String name){
		Acquire semantic = (Acquire)((View)getModel()).getElement();
		if (semantic == null)
    		return false;
		
    	if (semantic.getDuration().contains(name))
    		return true;
    	return false;
	}
	
}
