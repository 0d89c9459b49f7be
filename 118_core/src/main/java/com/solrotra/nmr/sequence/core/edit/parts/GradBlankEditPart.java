/*
 * Draws a GradBlank element as a GradBlankFigure whose size comes from its duration expression,
 * which calculateExpre evaluates. createElementFigure builds the figure. Later parameter changes
 * pass through needRefreshDuration and refreshVisualDurationChange, which re-evaluate the duration
 * only when its expression mentions the changed name. Visibility follows the viewer's "show
 * gradblank" property, both when the figure is built and in propertyChange, and both labels stay
 * hidden.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sequence.GradBlank;
import com.solrotra.nmr.sequence.core.edit.policies.ElementItemSemanticEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.figures.GradBlankFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.SequenceElementTypes;

import java.beans.PropertyChangeEvent;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.notation.View;
import org.slf4j.Logger;

public class GradBlankEditPart extends AbstractElementEditPart {
	Logger       logger    = LoggerFactory.getLogger("sequence");
	public static final int VISUAL_ID = 3025;

	public GradBlankEditPart(View view) {
		super(view);
	}
	
	public GradBlankEditPart(View view, boolean editAble, NmrDataID nmrDataID) {
		super(view, editAble);
		this.nmrDataId = nmrDataID;
	}
	
	/**
	 * Installs the semantic policy for the element type looked up by VISUAL_ID, then leaves the
	 * "ConnectionHandlesPolicy" role empty.
	 */
	@Override
	protected void createEditAbleEditPolicies() {
		super.createEditAbleEditPolicies();
		installEditPolicy("SemanticPolicy", new ElementItemSemanticEditPolicy(SequenceElementTypes.getElementType(VISUAL_ID)));
		removeEditPolicy("ConnectionHandlesPolicy");
	}

	/**
	 * Returns null when the view has no semantic element. A null duration result becomes "0", so
	 * the figure starts at 0.0. A non-numeric result makes Double.valueOf throw.
	 */
	@Override
	protected ElementFigure createElementFigure() {
		logger.debug("createElementFigure");
		GradBlank delay = (GradBlank)((View)getModel()).getElement();
		if(delay == null) {
			logger.error("Element delay is null.");
			return null;
		}
		Object value = calculateExpre(delay.getDuration());
		if(value == null)
			value = "0";
		GradBlankFigure df = new GradBlankFigure(delay.getAlign(),Double.valueOf(value.toString()));
		
		boolean isVisible = isVisible();
		df.setVisible(isVisible);
		
		df.getBottomLabel().setVisible(false);
		df.getTopLabel().setVisible(false);
		return df;
	}
	
	/**
	 * SHOW_TIME shows the raw duration expression, such as "d1". Any other status shows the fixed
	 * text "GradBlank".
	 */
	@Override
	protected String getBottomLabelText() {
		GradBlank delay = (GradBlank)((View)getModel()).getElement();
		if(delay == null) {
			return "";
		}
		String str = "";
		switch (getShowStatus()) {
		case SHOW_TIME:
			str = delay.getDuration();
			break;
		default:
			str = "GradBlank";
			break;
		}
		return str;
	}
	
	/**
	 * The test is a substring match, so a change to "d1" also matches a duration of "d10". A
	 * matching expression that evaluates to null returns before refreshVisuals. Otherwise visuals
	 * are refreshed, and when this part is the primary selection the viewer's "property value"
	 * gets the new getPropertyValue text.
	 */
	protected void refreshDurationValue(String paramName) {
		GradBlank gradBlank = (GradBlank)((View)getModel()).getElement();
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
	 * Empty, so calls to it leave alone the visibility set by createElementFigure and
	 * propertyChange.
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
	 * Yields "GradBlank: d1 = " followed by the value converted for the unit that getUnit picks. A
	 * null evaluation counts as 0.
	 */
	@Override
	public String getPropertyValue() {
		String str = "GradBlank: ";
		GradBlank delay = (GradBlank)((View)getModel()).getElement();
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
		GradBlank gradBlank = (GradBlank)((View)getModel()).getElement();
		if(gradBlank == null) {
			return false;
		}
		if(gradBlank.getDuration().contains(paramName)) {
			return true;
		} 
		return false;
	}

	/**
	 * The inherited handling runs first. The new value of "show gradblank" must be a Boolean.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// 监听器调用提示名，要对应起来
		if (evt.getPropertyName().equals("show gradblank")) {
            boolean isVisible = (Boolean) evt.getNewValue();
            GradBlankFigure df = (GradBlankFigure)getFigure();
            df.setVisible(isVisible);
            df.getTopLabel().setVisible(false);
            df.getBottomLabel().setVisible(false);
        } 
	}
	
	/**
	 * Returns false when there is no viewer or the viewer is of another type, so in that case the
	 * figure starts hidden.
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
