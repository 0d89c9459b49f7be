/*
 * Drives the diagram node for a sweep-frequency pulse. It reads the pulse model element behind its
 * notation View, evaluates the duration and power expressions through the inherited
 * calculateExpre, and feeds the numbers to a SweepFreqPulseFigure. Model notifications and
 * named-value changes come back in through handleNotificationEvent and
 * refreshVisualDurationChange, which update the figure and the bottom label chosen by the current
 * ShowStatus. Wherever a figure value or a summary number is derived, a null evaluation is treated
 * as zero before parsing. getPropertyValue builds a one-line text summary for the viewer property.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.SweepFreqPulse;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.SweepFreqPulseFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

/**
 * 
 * 线性调频脉冲在diagram中的editpart
 */
public class SweepFreqPulseEditPart extends AbstractElementEditPart {		
	/**
	 * One logger per part instance, on the shared "sequence" channel.
	 */
	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * Matches SequenceElementTypes.SweepFreqPulse_3023 and is used below to look up the element
	 * type given to the semantic edit policy.
	 */
	public static final int VISUAL_ID = 3023;
	
	public SweepFreqPulseEditPart(View view) {
		super(view);
	}
	
	/**
	 * Stores the data ID in the inherited nmrDataId field after the superclass has handled the
	 * editable flag.
	 */
	public SweepFreqPulseEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}

	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		// Adds the element-level semantic policy on top of whatever the superclass installs, keyed
		// to this part's element type via VISUAL_ID.
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(
                SequenceElementTypes.getElementType(VISUAL_ID)));
	}

	
	@Override
	protected ElementFigure createElementFigure(){
		logger.debug("createElementFigure");
		// The model is a notation View, and its semantic element is cast to SweepFreqPulse, so any
		// other element type throws ClassCastException.
		SweepFreqPulse pulse = (SweepFreqPulse)((View)getModel()).getElement();
		if (pulse == null) {
			logger.error("Element pulse is null.");
			// A missing element yields no figure rather than an exception.
			return null;
		}
		
		// A null evaluation becomes the string "0", so Double.valueOf gets 0.0. A result whose
		// text is not numeric throws NumberFormatException, which is not caught here.
		Object valueObj = calculateExpre(pulse.getDuration());
		Double value = 1.0;
		if(null == valueObj){
			valueObj = "0";
		}
		
		Object powerObj = calculateExpre(pulse.getPower());
		if(null == powerObj){
			powerObj = "0";
		}
		
		// The channel's decon text is passed to the figure unchanged.
		String decon = this.getChannelDecon(pulse.getChannel());
		return new SweepFreqPulseFigure(pulse.getAlign(),Double.valueOf(valueObj.toString()), value,Double.valueOf(powerObj.toString()),decon);   
	}
	private boolean isDouble(String s){
		for (int i = 0; i < s.length(); i++){
			if (Character.isLetter(s.charAt(i))){
				return false;
			}
		}
		
		return true;
	}
	/**
	 * The bottom label is redrawn only when the changed feature is the one it currently shows: a
	 * power change while ShowStatus is SHOW_PHASE leaves it alone. The superclass still sees every
	 * event afterwards.
	 */
	@Override
	protected void handleNotificationEvent(Notification event) {
		Object feature = event.getFeature();
		
		if (SequencePackage.eINSTANCE.getPulse_Phase().equals(feature)) {
			if (getShowStatus() == ShowStatus.SHOW_PHASE) {
				refreshBottomLabel();
			}
		} else if (SequencePackage.eINSTANCE.getPulse_Power().equals(feature)) {
			if (getShowStatus() == ShowStatus.SHOW_POWER) {
				refreshBottomLabel();
			}
		} 
		
		super.handleNotificationEvent(event);
	}
	
	@Override
	protected String getBottomLabelText() {
		SweepFreqPulse pulse = (SweepFreqPulse)((View)getModel()).getElement();
		if (pulse == null) {
			return "";
		}
		// Any status other than phase or power falls back to the duration text, the same as
		// SHOW_TIME.
		switch (getShowStatus()) {
		case SHOW_TIME:
			return pulse.getDuration();
		case SHOW_PHASE:
			return pulse.getPhase();
		case SHOW_POWER:
			return pulse.getPower();
		default:
			return pulse.getDuration();
		}
	}
	
	@Override
	protected void refreshDurationValue(String durationName) {
		SweepFreqPulse pulse = (SweepFreqPulse)((View)getModel()).getElement();
		if (pulse == null) {
			return;
		}
		
		// contains is a substring test, so a name "d1" also matches an expression that uses "d12"
		// and triggers a re-evaluation.
		if (pulse.getDuration().contains(durationName)) {
			Object valueObj = calculateExpre(pulse.getDuration());
			if(null == valueObj){
				valueObj = "0";
			}
			Double value = Double.valueOf(valueObj.toString());
			((ElementFigure)getFigure()).setDuration(value);
		}
		
		if (pulse.getPower().contains(durationName)) {
			Object powerObj = calculateExpre(pulse.getPower());
			if(null == powerObj){
				// The Integer 0 prints as "0", so parsing gives 0.0, just like the string default
				// used for duration.
				powerObj = 0;
			}
			((SweepFreqPulseFigure)getFigure()).setPower(Double.parseDouble(powerObj.toString()));
		}
	
		// Repaint and refresh run even when neither expression referred to the name.
		refreshVisuals();
		refresh();
		// GEF reports 2 for the primary selection, so only the primary-selected part pushes its
		// summary to the viewer property.
		if (this.getViewer() != null && this.getSelected() == 2) {// 选中Element在属性对话框做相应的更改
			this.getViewer().setProperty("property value",this.getPropertyValue());
		}
	}
	
	@Override
	protected void refreshVisualDurationChange(String durationName) {
		// The figure is updated for both duration and power, but the label is refreshed only in
		// SHOW_TIME, because only then does it show the duration text.
		refreshDurationValue(durationName);
		if (getShowStatus() == ShowStatus.SHOW_TIME) {
			refreshBottomLabel();
		}
	}

	@Override
	public List<PhaseTable> getPhaseTableList() {
		// At most one table is added, for the pulse's phase name. The list is empty when the
		// element or its phase table is missing.
		List<PhaseTable> list = new ArrayList<PhaseTable>(2);
		
		// Only the Pulse view of the element is needed here, to read its phase.
		Pulse pulse = (Pulse)((View)getModel()).getElement();
		if (pulse != null) {
			PhaseTable ptable = this.getPhaseTable(pulse.getPhase());
			if (ptable != null) {
				list.add(ptable);
			}
		}
		
		return list;
	}
	
	@Override
	public String getPropertyValue(){
		// Duration, frequency and bandwidth are evaluated with null taken as 0 and then scaled for
		// display. Power and freqnum are printed as raw evaluation results, so a null one appears
		// as the text "null". Example: a null bandwidth evaluation gives 0.0, which goes to
		// convert2ActualValue with "M" and is labelled MHz.
		String value = "SweepFreqPulse: ";
		SweepFreqPulse pulse = (SweepFreqPulse)((View)getModel()).getElement();
		if (pulse != null) {
			Object valueObj = this.calculateExpre(pulse.getDuration());
			if(null == valueObj){
				valueObj = "0";
			}
			double duration = Double.valueOf(valueObj.toString());
			String unit = getUnit(duration);
			valueObj = this.calculateExpre(pulse.getFreq());
			if(null == valueObj){
				valueObj = "0";
			}
			double freq = Double.valueOf(valueObj.toString());
			valueObj = this.calculateExpre(pulse.getBandwidth());
			if(null == valueObj){
				valueObj = "0";
			}
			double bandWidth = Double.valueOf(valueObj.toString());
			// Each segment reads "expression = value", in the order duration, power, phase,
			// frequency, bandwidth, frequency count.
			value = value  + pulse.getDuration()+ " = " + convert2ActualValue(duration,unit) + unit + " "
					       + pulse.getPower() + " = " + this.calculateExpre(pulse.getPower()) + " "
						   + pulse.getPhase() + " = " + calPhaseValue(pulse.getPhase()) + " "
						   + pulse.getFreq() + " = " + convert2ActualValue(freq,"M") + "MHz "
						   + pulse.getBandwidth() + " = " + convert2ActualValue(bandWidth,"M") + "MHz "
						   + pulse.getFreqnum() + " = " + this.calculateExpre(pulse.getFreqnum());
		}
		return value;
	}
	
	@Override
	public boolean needRefreshDuration(String name) {
		SweepFreqPulse pulse = (SweepFreqPulse)((View)getModel()).getElement();
		if (pulse == null) {
			return false;
		}
		// Returns true when either the duration or the power expression mentions the name, by
		// substring. Phase, frequency and bandwidth are not checked.
		if (pulse.getDuration().contains(name)) {
			return true;
		}
		
		if (pulse.getPower().contains(name)) {
			return true;
		}
		
		return false;
	}
}
