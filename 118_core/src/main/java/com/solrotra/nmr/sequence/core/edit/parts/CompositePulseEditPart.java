package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.CompositePulse;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.CompositePulseFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

/**
 * CompositePulse图形EditPart
 * 
 * @generated
 */
public class CompositePulseEditPart extends AbstractElementEditPart {
	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * @generated
	 */
	public static final int VISUAL_ID = 3014;

	/**
	 * @generated
	 */
	public CompositePulseEditPart(View view) {
		super(view);
	}
	
	public CompositePulseEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		this(view);
		this.editable = editAble;
		this.nmrDataId = nmrDataID;
	}

	/**
	 * @generated NOT
	 */
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
	}

	/**
	 * @generated NOT
	 */
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if (pulse == null) {
			logger.error("Element pulse is null.");
			return null;
		}
		Object o = calculateExpre(pulse.getDuration());
		if(o == null)
			o = "0";
		Object p = calculateExpre(pulse.getPower());
		if(p == null)
			p = "0";
		return new CompositePulseFigure(pulse.getAlign(), Double.valueOf(o.toString()), Double.valueOf(p.toString()));
	}

	@Override
	protected void handleNotificationEvent(Notification event) {
		Object feature = event.getFeature();
		if (SequencePackage.eINSTANCE.getCompositePulse_Phase().equals(feature)) {
			if(getShowStatus() == ShowStatus.SHOW_PHASE)
				refreshBottomLabel();
		} else if (SequencePackage.eINSTANCE.getCompositePulse_Power().equals(feature)) {
			if(getShowStatus() == ShowStatus.SHOW_POWER)
				refreshBottomLabel();
		}else if(SequencePackage.eINSTANCE.getCompositePulse_Offset().equals(feature)){
			if(getViewer() != null){
				if(getSelected() == EditPart.SELECTED_PRIMARY)
					getViewer().setProperty("property value", getPropertyValue());
			}
			
		}
		super.handleNotificationEvent(event);
	}

	private void refreshPulseShape() {
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if (pulse == null)
			return;
	}

	@Override
	protected String getBottomLabelText() {
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if (pulse == null)
			return "";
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
	protected void refreshDurationValue(String devId) {
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if(pulse == null)
			return;
		if (pulse.getDuration().contains(devId)) {
			Object o = calculateExpre(pulse.getDuration());
			if(o == null)
				o = "0";
			((ElementFigure) getFigure()).setDuration(Double.valueOf(o.toString()));
		}
		if(pulse.getPower().contains(devId)){
			Object p = calculateExpre(pulse.getPower());
			if(p == null)
				p = 0;
			((CompositePulseFigure)getFigure()).setPower(Double.parseDouble(p.toString()));
		}
		refreshVisuals();
		if(getViewer() != null){
			if(getSelected() == EditPart.SELECTED_PRIMARY)
				getViewer().setProperty("property value", getPropertyValue());
		}
	}

	@Override
	protected void refreshVisualDurationChange(String devId) {
		refreshDurationValue(devId);
		if (getShowStatus() == ShowStatus.SHOW_TIME)
			refreshBottomLabel();
	}

	/**
	 * @generated NOT
	 */
	@Override
	public List<PhaseTable> getPhaseTableList() {
		List<PhaseTable> list = new ArrayList<PhaseTable>(2);
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if (pulse == null)
			return new ArrayList<PhaseTable>();

		PhaseTable pt = getPhaseTable(pulse.getPhase());
		if (null != pt)
			list.add(pt);

		return list;
	}

	@Override
	public String getPropertyValue() {
		String nvalue = "Composite Pulse: ";
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if(pulse != null){
			Object o = calculateExpre(pulse.getDuration());
			if(o == null)
				o = "0";
			double d = Double.valueOf(o.toString());
			String unit = getUnit(d);
			Parameter param = getParam(pulse.getShape());
			String sh = "shape = ";
			if(param != null){
				sh += String.valueOf(param.getValue());
			}else{
				sh += pulse.getShape();
			}
			nvalue += pulse.getDuration() + " = " + MathUtil.DoubleFromLittle(String.valueOf(convert2ActualValue(d, unit))) + unit + " " +
						pulse.getPower() + " = " + calculateExpre(pulse.getPower()) + " " +
						pulse.getOffset() + " = " + calculateExpre(pulse.getOffset()) + " " +
						pulse.getPhase() + " = " + calPhaseValue(pulse.getPhase()) + " " +
						sh;
		}
		return nvalue;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		
		if(evt.getSource() instanceof Parameter){
			Parameter param = (Parameter)evt.getSource();
			if(param.getName().equals(((CompositePulse)((View) getModel()).getElement()).getPower())){
				((CompositePulseFigure)getFigure()).setPower(convert2UnitValue(Double.parseDouble(evt.getNewValue().toString()), param.getAttribute("unit")));
				if(getViewer() != null){
					getViewer().setProperty("property value", getPropertyValue());
				}
			}		
		}
	}

	@Override
	public boolean needRefreshDuration(String name) {
		CompositePulse pulse = (CompositePulse) ((View) getModel()).getElement();
		if(pulse == null)
			return false;
		if (pulse.getDuration().contains(name)) {
			return true;
		}else if(pulse.getPower().contains(name)){
			return true;
		}
		return false;
	}
}
