/*
 * Edit part for an ExternOut element, drawn from its alignment, evaluated duration and two ports.
 * A variable change is handled like a delay: needRefreshDuration checks whether the duration text
 * contains the variable. refreshVisualDurationChange then re-evaluates the duration into the
 * figure, refreshes visuals and the bottom label. getPropertyValue reports the duration scaled
 * into a unit chosen by getUnit.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.ExternOut;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.ExternOutFigure;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class ExternOutEditPart extends AbstractElementEditPart {

	public static final int VISUAL_ID = 3027;
	Logger logger = LoggerFactory.getLogger("sequence");

	public ExternOutEditPart(View view, boolean editAble, NmrDataID dataID) {
		super(view, editAble);
		this.nmrDataId = dataID;
	}

	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy(
				"SemanticPolicy",
				new ElementItemSemanticEditPolicy(SequenceElementTypes
						.getElementType(VISUAL_ID)));
		removeEditPolicy("ConnectionHandlesPolicy");
	}

	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		// A missing semantic element yields a null figure after logging an error.
		ExternOut externOut = (ExternOut) ((View) getModel()).getElement();
		if (externOut == null) {
			logger.error("Element externOut is null.");
			return null;
		}
		Object t = calculateExpre(externOut.getDuration());
		// An unresolved duration falls back to "0" so Double.valueOf can parse it.
		if (t == null)
			t = "0";
		ElementFigure f = new ExternOutFigure(externOut.getAlign(),
				Double.valueOf(t.toString()), externOut.getPort0(),
				externOut.getPort1());
		return f;
	}

	@Override
	protected String getBottomLabelText() {
		ExternOut pulse = (ExternOut) ((View) getModel()).getElement();
		if (pulse == null)
			return "";
		// Time mode shows the duration expression; any other mode shows "ExternOut".
		switch (getShowStatus()) {
		case SHOW_TIME:
			return pulse.getDuration();
		default:
			return "ExternOut";
		}

	}

	@Override
	protected void refreshDurationValue(String currentDurationVar) {
		ExternOut decOn = (ExternOut) ((View) getModel()).getElement();
		if (decOn == null)
			return;
		if (decOn.getDuration().contains(currentDurationVar)) {
			Object t = calculateExpre(decOn.getDuration());
			// An unresolved value returns early, so neither visuals nor the property text are
			// refreshed and the old duration stays in the figure.
			if (t == null)
				return;
			((ElementFigure) getFigure())
					.setDuration(Double.valueOf(t.toString()));
		}

		refreshVisuals();
		if (getViewer() != null) {
			// The viewer's "property value" text is rewritten only when getSelected returns 2.
			if (getSelected() == 2)
				getViewer().setProperty("property value",
						getPropertyValue());
		}
	}

	@Override
	protected void refreshVisualDurationChange(String durationVar) {
		refreshDurationValue(durationVar);
		refreshBottomLabel();
	}

	@Override
	public String getPropertyValue() {
		String o = "ExternOut: ";
		ExternOut element = (ExternOut) ((View) getModel()).getElement();
		if (element != null) {
			Object t = calculateExpre(element.getDuration());
			if (t == null)
				t = "0";
			double c = Double.valueOf(t.toString());
			// The unit is chosen from the raw value, then the value is rescaled into that unit for
			// display.
			String unit = getUnit(c);
			o += element.getDuration() + " = "
					+ String.valueOf(convert2ActualValue(c, unit)) + unit;
		}
		return o;
	}

	@Override
	public boolean needRefreshDuration(String varName) {
		ExternOut element = (ExternOut) ((View) getModel()).getElement();
		if (element == null)
			return false;
		// Substring match, so variable names that prefix longer names also trigger a refresh.
		if (element.getDuration().contains(varName))
			return true;
		return false;
	}

	/**
	 * Overridden so the inherited visibility refresh does not run for this part.
	 */
	@Override
	protected void refreshVisibility() {
		// does nothing
		
	}
}
