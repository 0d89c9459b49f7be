/*
 * Draws a Gradient element as a GradientFigure built from two expressions, duration and amplitude,
 * each evaluated by calculateExpre. Model notifications on the amplitude feature update the figure
 * before the inherited handling runs. Parameter changes reach refreshVisualDurationChange, which
 * updates only the values whose expression mentions the changed name. The bottom label shows the
 * amplitude under SHOW_POWER and the duration otherwise, and showPhase is routed to showTime.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.Gradient;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.GradientFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import org.eclipse.draw2d.Figure;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class GradientEditPart extends AbstractElementEditPart {
	Logger       logger    = LoggerFactory.getLogger("sequence");
	public static final int VISUAL_ID = 3017;

	public GradientEditPart(View view) {
		super(view);
	}
	
	public GradientEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * Installs the semantic policy with the type for this class's VISUAL_ID. Subclasses install
	 * the same role again with their own id.
	 */
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
	}
	
	@Override
	public void activate() {
		super.activate();
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
	}
	
	/**
	 * Returns null when there is no semantic element, and a null result for either expression
	 * becomes "0". The amplitude is passed on as a string, while the duration must parse as a
	 * double.
	 */
	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		Gradient gradient = (Gradient)((View)getModel()).getElement();
		if(gradient == null) {
			logger.error("Element gradient is null.");
			return null;
		}
		Object value = calculateExpre(gradient.getDuration());
		if(value == null)
			value = "0";
		Object amplitude = calculateExpre(gradient.getAmplitude());
		if(amplitude == null) {
			amplitude = "0";
		}
		return new GradientFigure(gradient.getAlign(),amplitude.toString(),Double.valueOf(value.toString()));
	}
	
	/**
	 * An amplitude change updates the figure at once but redraws the bottom label only under
	 * SHOW_POWER, the one status that shows the amplitude. Every notification then reaches the
	 * superclass.
	 */
	protected void handleNotificationEvent(Notification notification) {
		Object feature = notification.getFeature();
		if (SequencePackage.eINSTANCE.getGradient_Amplitude().equals(feature)) {
			refreshAmplitudeValue();
			if(ShowStatus.SHOW_POWER == getShowStatus()) {
				refreshBottomLabel();
			}
		}
		super.handleNotificationEvent(notification);
	}

	/**
	 * Phase mode reuses the time display. getBottomLabelText likewise shows the duration for every
	 * status except SHOW_POWER.
	 */
	@Override
	protected void showPhase() {
		super.showTime();
	}
	
	@Override
	protected String getBottomLabelText() {
		Gradient gradient = (Gradient)((View)getModel()).getElement();
		if(gradient == null) {
			return "";
		}
		String str = "";
		switch (getShowStatus()) {
		case SHOW_TIME:
			str = gradient.getDuration();
			break;
		case SHOW_POWER:
			str = gradient.getAmplitude();
			break;
		default:
			str = gradient.getDuration();
			break;
		}
		return str;
	}
	
	/**
	 * 只修改与paramName相关的属性值。
	 * @param paramName 参数名称
	 */
	protected void refreshDurationValue(String paramName) {
		Gradient gradient = (Gradient)((View)getModel()).getElement();
		if(gradient == null) {
			return;
		}
		
		// 改变持续时间时，就只修改持续时间显示的内容
		if(gradient.getDuration().contains(paramName)) {
			Object durationValue = calculateExpre(gradient.getDuration());
			if(durationValue == null) {
				durationValue = "0"; 
			}
			((ElementFigure)getFigure()).setDuration(Double.valueOf(durationValue.toString()));
		}
		
		// 改变振幅时，就只修改振幅显示的内容
		if(gradient.getAmplitude().contains(paramName)) {
			Object powerValue = calculateExpre(gradient.getAmplitude());
			if(powerValue == null) {
				powerValue = "0";
			}
			((GradientFigure)getFigure()).setAmplitude(powerValue.toString());
		}
		
		// Each expression is checked on its own, so "t1" used in both the duration and the
		// amplitude updates both values. refresh runs after refreshVisuals, and a primary
		// selection then republishes its property text.
		refreshVisuals();
		refresh();
		if (getViewer() != null && getSelected() == SELECTED_PRIMARY) {//通知property发生变化了
			getViewer().setProperty("property value", getPropertyValue());
		}
	}
	
	/**
	 * A null amplitude result here leaves the figure's amplitude unchanged, and nothing happens
	 * when the figure is not a GradientFigure.
	 */
	protected void refreshAmplitudeValue( ) {
		Gradient gradient = (Gradient)((View)getModel()).getElement();
		if(gradient == null) {
			return;
		}
		
		Figure figure = (Figure)getFigure();
		if(figure == null) {
			return;
		}
		
		if(figure instanceof GradientFigure) {
			Object powerValue = calculateExpre(gradient.getAmplitude());
			if(powerValue == null)
				return;
			
			((GradientFigure)getFigure()).setAmplitude(powerValue.toString());
		}
	}
	
	/**
	 * The label is redrawn only under SHOW_TIME and SHOW_PHASE, the statuses whose bottom label
	 * shows the duration.
	 */
	protected void refreshVisualDurationChange(String paramName) {
		refreshDurationValue(paramName);
		if(ShowStatus.SHOW_TIME == getShowStatus() || ShowStatus.SHOW_PHASE == getShowStatus()) {
			refreshBottomLabel();
		}
	}
		 
	/**
	 * The duration is converted to the unit from getUnit. The amplitude is appended with its
	 * calculateExpre result as returned, without the "0" default.
	 */
	public String getPropertyValue() {
		String str = "Gradient: ";
		Gradient gradient = (Gradient)((View)getModel()).getElement();
		if(gradient != null) {
			Object durationValue = calculateExpre(gradient.getDuration());
			if(durationValue == null) {
				durationValue = "0";
			}
			double d = (Double.valueOf(durationValue.toString()));
			String unit = getUnit(d);
			str += (gradient.getDuration() + " = " + convert2ActualValue(d,unit) + unit + " " + gradient.getAmplitude()+ " = " + calculateExpre(gradient.getAmplitude()));
		}
		return str;
	}
	
	/**
	 * Returns true when either expression contains the name as a substring, and false when there
	 * is no semantic element.
	 */
	@Override
	public boolean needRefreshDuration(String paramName) {
		Gradient gradient = (Gradient)((View)getModel()).getElement();
		if(gradient == null) {
			return false;
		}
		if(gradient.getDuration().contains(paramName)) {
			return true;
		} else if(gradient.getAmplitude().contains(paramName)) {
			return true;
		} 
		return false;
	}

}
