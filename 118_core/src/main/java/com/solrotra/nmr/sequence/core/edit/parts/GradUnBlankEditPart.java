/*
 * Draws a GradUnBlank element as a GradUnBlankFigure whose size comes from its duration
 * expression, which calculateExpre evaluates. It follows the same steps as GradBlankEditPart: the
 * figure is built once, and later parameter changes re-evaluate the duration only when the changed
 * name appears in it. Visibility is driven by the same "show gradblank" viewer property, and both
 * labels are always kept hidden.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.GradUnBlank;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.GradUnBlankFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import java.beans.PropertyChangeEvent;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class GradUnBlankEditPart extends AbstractElementEditPart {
	Logger       logger    = LoggerFactory.getLogger("sequence");
	public static final int VISUAL_ID = 3024;

	public GradUnBlankEditPart(View view) {
		super(view);
	}
	
	public GradUnBlankEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * Installs the semantic policy for the type found by VISUAL_ID and empties the
	 * "ConnectionHandlesPolicy" role afterwards.
	 */
	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
		removeEditPolicy("ConnectionHandlesPolicy");
	}

	/**
	 * Returns null without a semantic element. A null duration result is read as "0", giving a 0.0
	 * duration. A non-numeric result makes Double.valueOf throw.
	 */
	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		GradUnBlank delay = (GradUnBlank)((View)getModel()).getElement();
		if(delay == null) {
			logger.error("Element delay is null.");
			return null;
		}
		Object value = calculateExpre(delay.getDuration());
		if(value == null)
			value = "0";
		GradUnBlankFigure df = new GradUnBlankFigure(delay.getAlign(),Double.valueOf(value.toString()));
		
		boolean isVisible = isVisible();
		df.setVisible(isVisible);
		
		df.getBottomLabel().setVisible(false);
		df.getTopLabel().setVisible(false);
		return df;
	}
	
	/**
	 * SHOW_TIME shows the duration expression itself, such as "d1". Every other status shows
	 * "GradUnBlank".
	 */
	@Override
	protected String getBottomLabelText() {
		GradUnBlank delay = (GradUnBlank)((View)getModel()).getElement();
		if(delay == null) {
			return "";
		}
		String str = "";
		switch (getShowStatus()) {
		case SHOW_TIME:
			str = delay.getDuration();
			break;
		default:
			str = "GradUnBlank";
			break;
		}
		return str;
	}
	
	/**
	 * contains is a substring test, so "d1" also matches "d10". When a matching expression
	 * evaluates to null, the method returns before refreshVisuals and the property update.
	 * Otherwise visuals refresh, and a primary selection pushes its getPropertyValue text to the
	 * viewer.
	 */
	protected void refreshDurationValue(String paramName) {
		GradUnBlank gradBlank = (GradUnBlank)((View)getModel()).getElement();
		if(gradBlank == null) {
			return;
		}
		
		if(gradBlank.getDuration().contains(paramName)) {
			Object durationValue = calculateExpre(gradBlank.getDuration());
			if(durationValue == null)
				return;
			
			((ElementFigure)getFigure()).setDuration(Double.valueOf(durationValue.toString()));
		}
		
		refreshVisuals();
		if (getViewer() != null && getSelected() == SELECTED_PRIMARY) {//通知property发生变化了
			getViewer().setProperty("property value", getPropertyValue());
		}
	}
	
	/**
	 * Empty, so the visibility set in createElementFigure and propertyChange stays as it is.
	 */
	@Override
	protected void refreshVisibility() {//显示状态由"show gradblank"属性控制
	}
	
	@Override
	protected void refreshVisualDurationChange(String paramName) {
		refreshDurationValue(paramName);
		refreshBottomLabel();
	}

	/**
	 * Produces "GradUnBlank: d1 = " plus the value converted for the unit that getUnit chooses. A
	 * null evaluation is treated as 0.
	 */
	@Override
	public String getPropertyValue() {
		String str = "GradUnBlank: ";
		GradUnBlank delay = (GradUnBlank)((View)getModel()).getElement();
		if(delay != null) {
			Object value = calculateExpre(delay.getDuration());
			if(value == null) {
				value = "0";
			}
			double d = (Double.valueOf(value.toString()));
			String unit = getUnit(d);
			str += (delay.getDuration() + " = " + convert2ActualValue(d, unit) + unit);
		}
		return str;
	}

	@Override
	public boolean needRefreshDuration(String paramName) {
		GradUnBlank gradBlank = (GradUnBlank)((View)getModel()).getElement();
		if(gradBlank == null) {
			return false;
		}
		if(gradBlank.getDuration().contains(paramName)) {
			return true;
		} 
		return false;
	}

	/**
	 * The superclass handles the event first. The "show gradblank" value is cast to Boolean.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// 监听器调用提示名，要对应起来
		if (evt.getPropertyName().equals("show gradblank")) {
            boolean isVisible = (Boolean) evt.getNewValue();
            GradUnBlankFigure df = (GradUnBlankFigure)getFigure();
            df.setVisible(isVisible);
            df.getTopLabel().setVisible(false);
            df.getBottomLabel().setVisible(false);
        } 
	}
	
	/**
	 * Returns false with no viewer or a viewer that is not a SequenceDiagramGraphicalViewer, so
	 * the figure then starts hidden.
	 */
	private boolean isVisible() {
		EditPartViewer viewer = getViewer();
		if(viewer == null)
			return false;
		if (viewer instanceof SequenceDiagramGraphicalViewer) {
			return (Boolean)((SequenceDiagramGraphicalViewer)viewer).getProperty("show gradblank");
        } 
		return false;
	}
}
