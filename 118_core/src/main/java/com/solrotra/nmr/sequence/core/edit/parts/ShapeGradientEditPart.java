/*
 * Represents one shaped gradient element of a sequence diagram and keeps its figure in step with
 * the model. createElementFigure evaluates the element's shape, duration and amplitude texts with
 * calculateExpre. Where a value is missing or does not evaluate, it substitutes "hard.grd" or "0".
 * Later changes reach the figure by two routes: model notifications for amplitude and shape, and
 * refreshDurationValue when a parameter whose name appears in one of the three texts changes. The
 * summary from getPropertyValue is pushed to the viewer's "property value" property while this
 * part is the primary selection.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.ShapeGradient;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.ShapeGradientFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;
import com.solrotra.nmr.sequence.core.util.ShowStatus;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class ShapeGradientEditPart extends AbstractElementEditPart {

	Logger logger = LoggerFactory.getLogger("sequence");
	/**
	 * Used to look up the element type for the semantic edit policy.
	 */
	public static final int VISUAL_ID = 3019;

	public ShapeGradientEditPart(View view) {
		super(view);
	}

	public ShapeGradientEditPart(View view, boolean enabled, NmrDataID nmrDataID) {
		super(view, enabled);
		this.nmrDataId = nmrDataID;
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
		// The model is a GMF View; if it has no semantic element, no figure is built.
		final ShapeGradient shapeGradient = (ShapeGradient) ((View) getModel()).getElement();
		if (shapeGradient == null) {
			logger.error("Element shapeGradient is null.");
			return null;
		}
		String shape = shapeGradient.getShape();
		if (null == shape) {
			// A missing shape is written back to the model inside a RecordingCommand on the
			// domain's command stack, because EMF transactional models accept changes only within
			// a write transaction; the default thereby also becomes an undoable command.
			TransactionalEditingDomain ted = TransactionUtil.getEditingDomain(shapeGradient);
			ted.getCommandStack().execute(new RecordingCommand(ted) {
				@Override
				protected void doExecute() {
					shapeGradient.setShape(String.valueOf("hard.grd"));
				}
			});

			// The local copy is set as well, so this figure uses the default without re-reading
			// the model.
			shape =  "hard.grd";
		}
		// Text not ending in ".grd" is treated as an expression. For example, "gshape" that
		// evaluates to "sine.grd" yields "sine.grd", and one that evaluates to null falls back to
		// "hard.grd".
		if( !shape.endsWith(".grd") ){
			if(null == calculateExpre(shape)){
				shape = "hard.grd";
			}else{
				shape = calculateExpre(shape).toString();
			}
		}
		
		// A null result becomes "0". A value whose text is not numeric makes Double.valueOf throw
		// NumberFormatException.
		Object dur = calculateExpre(shapeGradient.getDuration());
		if (null == dur)
			dur = "0";
		Object amp = calculateExpre(shapeGradient.getAmplitude());
		if (null == amp)
			amp = "0";
		return new ShapeGradientFigure(shapeGradient.getAlign(), shape, amp.toString(), Double.valueOf(dur.toString()));
	}

	@Override
	protected void handleNotificationEvent(Notification notification) {
		Object feature = notification.getFeature();
		if (SequencePackage.eINSTANCE.getShapeGradient_Amplitude().equals(feature)) {
			ShapeGradient shapeGradient = (ShapeGradient) ((View) getModel()).getElement();
			if( null == shapeGradient){
				return;
			}
			Object value = calculateExpre(shapeGradient.getAmplitude());
			if(null == value){
				value = "0";
			}
			((ShapeGradientFigure) getFigure()).setAmplitude(value.toString());
			// The amplitude is the bottom-label text only in power mode, so other modes skip the
			// label refresh.
			if( ShowStatus.SHOW_POWER == getShowStatus()){
				refreshBottomLabel();
			}
		} else if (SequencePackage.eINSTANCE.getShapeGradient_Shape().equals(feature)) {
			// When the element is null, both branches return before super.handleNotificationEvent,
			// so the superclass sees the notification only when an element exists.
			ShapeGradient shapeGradient = (ShapeGradient) ((View) getModel()).getElement();
			if( null == shapeGradient){
				return;
			}
			refreshFigureShape(shapeGradient);
		}
		super.handleNotificationEvent(notification);
	}

	// An expression that does not evaluate is shown as an empty string, not as the default file.
	// Text ending in ".grd" is used directly as a shape file name.
	private void refreshFigureShape(ShapeGradient shapeGradient) {
		String shapeText = shapeGradient.getShape();
		// A null shape text goes to calculateExpre rather than becoming "hard.grd" as in
		// createElementFigure.
		Object value = (null != shapeText && shapeText.endsWith(".grd")) ? shapeText : calculateExpre(shapeText);
		if(null == value){
			value = "";
		}
		((ShapeGradientFigure) getFigure()).setShape(value.toString());
	}

	// 相位
	@Override
	protected void showPhase() {
		// 梯度脉冲没有相位
		super.showTime();
	}

	// 底部标签
	@Override
	protected String getBottomLabelText() {
		ShapeGradient shapeGradient = (ShapeGradient) ((View) getModel())
				.getElement();
		if (shapeGradient == null) {
			return "";
		}
		String value = shapeGradient.getDuration();
		// Power mode shows the amplitude text. Every other mode, phase included, shows the
		// duration text.
		switch (getShowStatus()) {
		case SHOW_TIME:
			value = shapeGradient.getDuration();
			break;
		case SHOW_POWER:
			value = shapeGradient.getAmplitude();
			break;
		default:
			value = shapeGradient.getDuration();
		}
		return value;
	}
	
	@Override
	protected void refreshDurationValue(final String noString){
		ShapeGradient shapeGradient = (ShapeGradient) ((View) getModel()).getElement();
		if(null == shapeGradient){
			return;
		}
		
		// Matching uses substring containment, so noString "g1" also matches a text containing
		// "g10".
		if(shapeGradient.getDuration().contains(noString)){
				Object value = calculateExpre(shapeGradient.getDuration());
				if(null == value){
					value = "0";
				}
				((ElementFigure) getFigure()).setDuration(Double.valueOf(value.toString()));
		}
		if(shapeGradient.getShape().contains(noString)){
			refreshFigureShape(shapeGradient);
		}
		
		if(shapeGradient.getAmplitude().contains(noString)){
			Object value = calculateExpre(shapeGradient.getAmplitude());
			if(null == value){
				value = "0";
			}
			((ShapeGradientFigure) getFigure()).setAmplitude(value.toString());
		}
		
		// Figure values are set first; the redraw and the property push then see the new values.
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
		// Both time and phase modes show the duration text here, so either needs the label
		// refreshed.
		if (ShowStatus.SHOW_TIME == getShowStatus() || ShowStatus.SHOW_PHASE == getShowStatus()) {
			// 刷新底部标签
			refreshBottomLabel();
		}
	}
	
	@Override
	public String getPropertyValue() {
		String str = "ShapeGradient: ";
		ShapeGradient pulse = (ShapeGradient) ((View) getModel()).getElement();
		if (pulse == null) {
			return str;
		}
		Object objDur = calculateExpre(pulse.getDuration());
		if(null == objDur){
			objDur = "0";
		}
		// Result format: "ShapeGradient: <duration text> = <converted value><unit> <amplitude
		// text> = <amplitude value> shape = <shape>". An amplitude that does not evaluate prints
		// as "null" through string concatenation.
		double duration = Double.valueOf(objDur.toString());
		String unit = getUnit(duration);
		String shape = "shape = ";
		// If the shape text names a parameter, its value is shown; otherwise the raw text.
		Parameter parameter = getParam(pulse.getShape());
		if (parameter != null) {
			shape += String.valueOf(parameter.getValue());
		} else {
			shape += pulse.getShape();
		}
		str += pulse.getDuration() + " = " + String.valueOf(convert2ActualValue(duration, unit)) + unit + " ";
		str += pulse.getAmplitude() + " = " + calculateExpre(pulse.getAmplitude()) + " ";
		str += shape;
		return str;
	}
	
	@Override
	public boolean needRefreshDuration(String noString){
		ShapeGradient shapeGradient = (ShapeGradient) ((View) getModel()).getElement();
		if(null == shapeGradient){
			return false;
		}
		if(shapeGradient.getDuration().contains(noString)){
			return true;
		}
		if(shapeGradient.getShape().contains(noString)){
			return true;
		}		
		if(shapeGradient.getAmplitude().contains(noString)){
			return true;
		}		
		return false;
	}
	
}
