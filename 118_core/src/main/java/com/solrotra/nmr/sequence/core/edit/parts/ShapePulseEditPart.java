/*
 * Represents one shaped RF pulse element of a sequence diagram and keeps its figure in step with
 * the model. createElementFigure evaluates the shape, duration and power texts through
 * calculateExpre, using "hard.rf" or "0" as fallbacks, and passes in the channel's decoupling
 * string. Model notifications for phase, power and shape update the figure or the bottom label.
 * Parameter changes reach duration, power and shape through refreshDurationValue, but not phase or
 * offset. The phase text also supplies the phase table list and the phase value in the property
 * summary.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.util.MathUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapePulse;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.ShapePulseFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class ShapePulseEditPart extends AbstractElementEditPart {

	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * Used to look up the element type for the semantic edit policy.
	 */
	public static final int VISUAL_ID = 3018;

	public ShapePulseEditPart(View view) {
		super(view);
	}

	public ShapePulseEditPart(View view, boolean enabled, NmrDataID nmrDataID) {
		super(view, enabled);
		this.nmrDataId = nmrDataID;
	}

	@Override
	public void activate() {
		super.activate();
	}

	@Override
	public void deactivate() {
		super.deactivate();
	}

	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy(EditPolicyRoles.SEMANTIC_ROLE, new ElementItemSemanticEditPolicy(
				SequenceElementTypes.getElementType(VISUAL_ID)));
	}

	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		final ShapePulse shapePulse = (ShapePulse) ((View) getModel())
				.getElement();
		if (shapePulse == null) {
			logger.error("Element shapePulse is null.");
			return null;
		}
		String shape = shapePulse.getShape();
		// A missing shape is stored as "hard.rf" through a RecordingCommand, because the
		// transactional model accepts writes only inside a command.
		if (null == shape) {
			TransactionalEditingDomain ted = TransactionUtil.getEditingDomain(shapePulse);
			ted.getCommandStack().execute(new RecordingCommand(ted) {
				@Override
				protected void doExecute() {
					shapePulse.setShape(String.valueOf("hard.rf"));
				}
			});

			shape =  "hard.rf";
		}
		// Shape text not ending in ".rf" is an expression. If it evaluates to null, the figure
		// uses "hard.rf".
		if( !shape.endsWith(".rf") ){
			if(null == calculateExpre(shape)){
				shape = "hard.rf";
			}else{
				shape = calculateExpre(shape).toString();
			}
		}

		Object dur = calculateExpre(shapePulse.getDuration());
		if (null == dur)
			dur = "0";
		Object pwr = calculateExpre(shapePulse.getPower());
		if(null == pwr)
			pwr = "0";
		// getChannelDecon receives the channel; its result is handed to the figure unchanged.
		String decon = getChannelDecon(shapePulse.getChannel());
		// Duration and power are parsed as doubles, so a non-numeric evaluated value throws
		// NumberFormatException.
		return new ShapePulseFigure(shapePulse.getAlign(), shape,  Double.valueOf(dur.toString()), Double.valueOf(pwr.toString()), decon);
	}

	@Override
	protected void handleNotificationEvent(Notification notification) {
		Object feature = notification.getFeature();
		// Phase and power changes alter the bottom label only in the mode that shows them. Power
		// and shape changes also update the figure itself.
		if (SequencePackage.eINSTANCE.getShapePulse_Phase().equals(feature)) {
			// A phase change alters only the label text, not the figure.
			if (getShowStatus() == ShowStatus.SHOW_PHASE) {
				refreshBottomLabel();
			}
		} else if (SequencePackage.eINSTANCE.getShapePulse_Power().equals(feature)) {
			ShapePulse powerPulse = (ShapePulse) ((View) getModel()).getElement();
			// Unlike the shape branch, a null element here still reaches
			// super.handleNotificationEvent.
			if (null != powerPulse) {
				refreshFigurePower(powerPulse);
			}
			if (getShowStatus() == ShowStatus.SHOW_POWER) {
				refreshBottomLabel();
			}
		} else if (SequencePackage.eINSTANCE.getShapePulse_Shape().equals(feature)) {
			ShapePulse shapePulse = (ShapePulse) ((View) getModel()).getElement();
			if( null == shapePulse){
				return;
			}
			refreshFigureShape(shapePulse);
		}
		super.handleNotificationEvent(notification);
	}

	private void refreshFigurePower(ShapePulse shapePulse) {
		Object value = calculateExpre(shapePulse.getPower());
		if(null == value){
			// The Integer 0 prints as "0" and parses to 0.0.
			value = 0;
		}
		((ShapePulseFigure) getFigure()).setPower(Double.parseDouble(value.toString()));
	}

	// Text ending in ".rf" is a shape file name. An unevaluated shape is shown empty here rather
	// than as "hard.rf".
	private void refreshFigureShape(ShapePulse shapePulse) {
		String shapeText = shapePulse.getShape();
		// A null shape text is evaluated rather than defaulted, and an unevaluated result shows as
		// empty.
		Object value = (null != shapeText && shapeText.endsWith(".rf")) ? shapeText : calculateExpre(shapeText);
		if(null == value){
			value = "";
		}
		((ShapePulseFigure) getFigure()).setShape(value.toString());
	}

	// 底部标签
	@Override
	protected String getBottomLabelText() {
		ShapePulse pulse = (ShapePulse) ((View) getModel())
				.getElement();
		if (pulse == null) {
			return "";
		}
		String value = pulse.getDuration();
		// The mode picks which raw text is shown; the default case covers modes without a field of
		// their own.
		switch (getShowStatus()) {
		case SHOW_TIME:
			value = pulse.getDuration();
			break;
		case SHOW_PHASE:
			value = pulse.getPhase();
			break;
		case SHOW_POWER:
			value = pulse.getPower();
			break;
		default:
			value = pulse.getDuration();
		}
		return value;
	}
	
	@Override
	protected void refreshDurationValue(final String noString){
		ShapePulse shapePulse = (ShapePulse) ((View) getModel()).getElement();
		if(null == shapePulse){
			return;
		}
		
		// Containment match: noString "p1" also matches "p12".
		if(shapePulse.getDuration().contains(noString)){
				Object value = calculateExpre(shapePulse.getDuration());
				if(null == value){
					value = "0";
				}
				((ElementFigure) getFigure()).setDuration(Double.valueOf(value.toString()));
		}
		
		// Phase and offset texts are not checked, so parameter changes in them leave the figure as
		// it is.
		if(shapePulse.getPower().contains(noString)){
			refreshFigurePower(shapePulse);
		}
		if(shapePulse.getShape().contains(noString)){
			refreshFigureShape(shapePulse);
		}
		
		
		// After figure values are updated, the part redraws. While this part is the primary
		// selection, its new summary is then pushed to the viewer.
		refreshVisuals();
		refresh();
		if( getViewer() != null && getSelected() == SELECTED_PRIMARY){
			getViewer().setProperty("property value", getPropertyValue());
		}

	}

	// 参数noString对应的参数值改变时刷新图元的显示
	@Override
	protected void refreshVisualDurationChange(final String noString) {
		refreshDurationValue(noString);
		// Only time mode refreshes the label here, even when a power or phase parameter changed.
		if (ShowStatus.SHOW_TIME == getShowStatus() ) {
			// 刷新底部标签
			refreshBottomLabel();
		}
	}
	
	@Override
	public List<PhaseTable> getPhaseTableList() {
		// Holds at most one table, taken from the phase text; a phase that resolves to no table
		// yields an empty list.
		List<PhaseTable> all = new ArrayList<PhaseTable>(2);
		ShapePulse pulse = (ShapePulse) ((View) getModel())
				.getElement();
		if (pulse == null) {
			return new ArrayList<PhaseTable>();
		}
		PhaseTable tablePhase = getPhaseTable(pulse.getPhase());
		if (tablePhase != null) {
			all.add(tablePhase);
		}
		return all;
	}
	
	@Override
	public String getPropertyValue() {
		String str = "ShapePulse: ";
		ShapePulse pulse = (ShapePulse) ((View) getModel()).getElement();		
		if(pulse == null){
			return str;
		}
		Object objDur = calculateExpre(pulse.getDuration());
		if(null == objDur){
			objDur = "0";
		}
		double duration = Double.valueOf(objDur.toString());
		String unit = getUnit(duration);
		String shape = "shape = ";
		Parameter parameter=getParam(pulse.getShape());
		if(parameter!=null)
			shape+=String.valueOf(parameter.getValue());
		else
			shape+=pulse.getShape();
		// The converted duration passes through MathUtil.DoubleFromLittle before its unit is
		// appended.
		str += pulse.getDuration() + " = "
				+ MathUtil.DoubleFromLittle(String.valueOf(convert2ActualValue(duration, unit)) )+ unit + " ";
		str += pulse.getPower() + " = " + calculateExpre(pulse.getPower()) + " ";
		str += pulse.getOffset() + " = " + calculateExpre(pulse.getOffset()) + " ";
		// The phase text is resolved with calPhaseValue, not calculateExpre.
		str += pulse.getPhase() + " = " + calPhaseValue(pulse.getPhase()) + " ";
		str += shape;
		return str;
	}
	
	@Override
	public boolean needRefreshDuration(String noString){
		ShapePulse shapePulse = (ShapePulse) ((View) getModel()).getElement();
		if(null == shapePulse){
			return false;
		}
		if(shapePulse.getDuration().contains(noString)){
			return true;
		}
		if(shapePulse.getPower().contains(noString)){
			return true;
		}
		if(shapePulse.getShape().contains(noString)){
			return true;
		}
		return false;
	}
	
}
