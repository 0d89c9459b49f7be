package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.Pulse;
import com.solrotra.nmr.sequence.RfDetect;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.RfDetectFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

/**
 * @generated NOT
 */
public class RfDetectEditPart extends AbstractElementEditPart {

	Logger logger = LoggerFactory.getLogger("sequence");

	
	/**
	 * @generated
	 */
	public static final int VISUAL_ID = 3022;


	/**
	 * @generated NOT
	 */
	public RfDetectEditPart(View view) {
		super(view);
	}
	
	/**
	 * @generated NOT
	 */
	public RfDetectEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}


	
	/**
	 * @generated NOT
	 */
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new ElementItemSemanticEditPolicy(
				SequenceElementTypes.getElementType(RfDetectEditPart.VISUAL_ID)));
	}


	/**
	 * @generated NOT
	 */
	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		View modelView = (View) this.getModel();
		RfDetect pulse = (RfDetect) modelView.getElement();
		if(pulse == null){
			logger.error("Element pulse is null.");
			return null;
		}

		Object duration = calculateExpre(pulse.getDuration());
		if (duration == null) {
			duration = "0";
		}
		Object power = calculateExpre(pulse.getPower());
		if (power == null) {
			power = "0";
		}
		Double pixelRatio = 1.0;
		String channelDecon = getChannelDecon(pulse.getChannel());
		RfDetectFigure figure = new RfDetectFigure(pulse.getAlign(),
				Double.valueOf(duration.toString()), pixelRatio, Double.valueOf(power.toString()), channelDecon);
		return figure;
	}

	private boolean isDouble(String facString) {
		for (int index = 0; index < facString.length(); index++) {
			char cChar = facString.charAt(index);
			if (Character.isLetter(cChar)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 相位或功率改变时，按显示状态刷新底部label
	 * @generated NOT
	 */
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
	
	/**
	 * 获得底部label的内容
	 * @generated NOT
	 */
	@Override
	protected String getBottomLabelText() {
		View modelView = (View) this.getModel();
		RfDetect element = (RfDetect) modelView.getElement();
		if (element == null) {
			return "";
		}
		String result = "";
		ShowStatus showStatus = getShowStatus();
		switch (showStatus) {
		case SHOW_TIME:
			result = element.getDuration();
			break;
		case SHOW_PHASE:
			result = element.getPhase();
			break;
		case SHOW_POWER:
			result = element.getPower();
			break;
		default:
			result = element.getDuration();
			break;
		}
		return result;
	}
	
	/**
	 * @generated NOT
	 */
	@Override
	protected void refreshDurationValue(String paraName){
		View modelView = (View) this.getModel();
		RfDetect element = (RfDetect) modelView.getElement();
		if(element == null){
			return;
		}
		if(element.getDuration().contains(paraName)){
			Object duration = calculateExpre(element.getDuration());
			if (duration == null) {
				duration = "0";
			}
			((ElementFigure) getFigure()).setDuration(Double.valueOf(duration
					.toString()));
		}
		if(element.getPower().contains(paraName)){
			Object power = calculateExpre(element.getPower());
			if (power == null) {
				power = 0;
			}
			((RfDetectFigure) getFigure()).setPower(Double.parseDouble(power
					.toString()));
		}
		refreshVisuals();
		refresh();
		 // 刷新属性面板
		 if(getViewer() != null && getSelected() == EditPart.SELECTED_PRIMARY ){
		   //已被选中，则刷新属性面板
		  getViewer().setProperty("property value", getPropertyValue());
		 }
	}
	
	/**
	 * 当时间参数改变时刷新时，除了图像上会显示参数值。同时底部label刷新显示参数
	 * @generated NOT
	 */
	@Override
	protected void refreshVisualDurationChange(String paraName) {
		refreshDurationValue(paraName);
		// 刷新bottm label
		if(getShowStatus() == ShowStatus.SHOW_TIME){
			refreshBottomLabel();
		}
	}

	/**
	 * @generated NOT
	 */
	@Override
	public List<PhaseTable> getPhaseTableList() {
		List<PhaseTable> result = new ArrayList<PhaseTable>(2);
		View modelView = (View) this.getModel();
		Pulse element = (Pulse) modelView.getElement();
		if (element == null) {
			return result;
		}
		PhaseTable pTable = this.getPhaseTable(element.getPhase());
		if (pTable != null) {
			result.add(pTable);
		}
		return result;
	}

	@Override
	public String getPropertyValue() {
		String result = "RfDetect: ";
		View modelView = (View) this.getModel();
		RfDetect pulse = (RfDetect) modelView.getElement();
		if (pulse != null) {
			Object durationObject = calculateExpre(pulse.getDuration());
			if (durationObject == null) {
				durationObject = "0";
			}
			double duration = Double.valueOf(durationObject.toString());
			String unit = getUnit(duration);
			result += pulse.getDuration() + " = " + convert2ActualValue(duration, unit) + unit + 
					" "+pulse.getPower()+" = " + calculateExpre(pulse.getPower())+
					" "+pulse.getOffset()+" = "+calculateExpre(pulse.getOffset())+
					" "+pulse.getPhase()+" = "+calPhaseValue(pulse.getPhase()) + " ";
			// Detection Time
			Object pulseObject = calculateExpre(pulse.getPulsetime());
			if (pulseObject == null) {
				pulseObject = "0";
			}
			double time = Double.valueOf(pulseObject.toString());
			String unit1 = getUnit(time);
			result += pulse.getPulsetime() + " = " + convert2ActualValue(time, unit1) + unit1  + 
					" "+pulse.getShape()+" = " + calculateExpre(pulse.getShape())+
					" "+pulse.getAcqpoint()+" = " + calculateExpre(pulse.getAcqpoint());
			
		}
		return result;
	}

	/**
	 * @generated not
	 */
	@Override
	public boolean needRefreshDuration(String paraName) {
		View modelView = (View) this.getModel();
		RfDetect element = (RfDetect) modelView.getElement();
		if(element == null){
			return false;
		}
		if(element.getDuration().contains(paraName)){
			return true;
		}
		if(element.getPower().contains(paraName)){
			return true;
		}
		return false;
	}
}
