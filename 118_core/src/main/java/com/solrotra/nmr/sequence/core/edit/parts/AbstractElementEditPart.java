/*
 * Base edit part for one sequence element: it builds an ElementFigure, lays it over the bounds of
 * its channel's figure, and fills the figure's bottom and top labels. The bottom label shows the
 * subclass's text, rounded when it is numeric. The top label turns that same text into a time with
 * units, a phase or a power, chosen by the viewer's "show status" property, and colours both
 * labels by that choice. While active, the part hears viewer property changes: a status change
 * redraws the labels, and a channel figure change moves the element. Subclasses supply the figure,
 * the bottom text, the property text and the duration hooks.
 */
package com.solrotra.nmr.sequence.core.edit.parts;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.sequence.Align;
import com.solrotra.nmr.sequence.Element;
import com.solrotra.nmr.sequence.PhaseTable;
import com.solrotra.nmr.sequence.PhaseTables;
import com.solrotra.nmr.sequence.Sequence;
import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.core.SequenceCorePlugin;
import com.solrotra.nmr.sequence.core.edit.policies.ElementCreationEditPolicy;
import com.solrotra.nmr.sequence.core.figures.ChannelFigure;
import com.solrotra.nmr.sequence.core.figures.ElementFigure;
import com.solrotra.nmr.sequence.core.part.SequenceDiagramGraphicalViewer;
import com.solrotra.nmr.sequence.core.util.SequenceCoreUtil;
import com.solrotra.nmr.sequence.core.util.ShowStatus;
import com.solrotra.nmr.sequence.preference.util.PreferencesUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.graphics.Color;

public abstract class AbstractElementEditPart extends AbstractSequenceEditPart
		implements PropertyChangeListener {

	/**
	 * Records which kind or unit the top label last showed, so a preference change recolours the
	 * labels only when it concerns that level; it stays SECOND until a label refresh sets it.
	 */
	protected ShowLevel showLevel = ShowLevel.SECOND;

	enum ShowLevel {
		SECOND, MILLISECOND, MISCROSECOND, NANOSECOND, PHASE, POWER
	}

	public AbstractElementEditPart(View view) {
		super(view);
	}
	
	public AbstractElementEditPart(View view, boolean isEditAble) {
		super(view, isEditAble);
	}
	
	@Override
	public void activate() {
		super.activate();
		// Removing before adding keeps a repeated activate from registering this part twice with
		// the viewer.
		getViewer().removePropertyChangeListener(this);
		getViewer().addPropertyChangeListener(this);
	}
 
	@Override
	public void deactivate() {
		super.deactivate();
		getViewer().removePropertyChangeListener(this);
		// A replaced diagram's parts must leave the viewer's parameter listener too.
		removeChannelChangeListener();
	};
	
	@Override
	protected final IFigure createFigure() {
		// Final, so every figure here is an ElementFigure, which the casts throughout this class
		// rely on.
		return createElementFigure();
	}
	
	protected abstract ElementFigure createElementFigure();

	@Override
	protected void createEditAbleEditPolicies() {
		installEditPolicy("CreationPolicy", new ElementCreationEditPolicy());
		removeEditPolicy("LayoutEditPolicy");
	}

	@Override
	protected void createCannotBeEditedEditPolicies() {
		// Read-only parts keep the superclass policies and still get the creation policy.
		super.createCannotBeEditedEditPolicies();
		installEditPolicy("CreationPolicy", new ElementCreationEditPolicy());
	}

	protected List<String> durationParamIds = new ArrayList<String>();

	@Override
	protected void handleNotificationEvent(Notification event) {
		Object feature = event.getFeature();
		// A change of align goes straight to the figure, before the superclass handles the event.
		if (SequencePackage.eINSTANCE.getElement_Align().equals(feature)
				&& getFigure() != null) {
			((ElementFigure) getFigure()).setAlign((Align) event.getNewValue());
		}
		
		// Only the selected part publishes its property text, so the viewer's "property value"
		// follows the current selection.
		if(getViewer() != null && this.getSelected() == EditPart.SELECTED) { //update property view if the EditPart is select.
			getViewer().setProperty("property value", getPropertyValue());
		}
		
		super.handleNotificationEvent(event);
	}
	

	/***
	 * @param paramId
	 *            表示duration对应的参数
	 */
	protected abstract void refreshVisualDurationChange(String paramId);

	@Override
	public void refresh() {
		super.refresh();
		refreshBottomLabel();
	}

	/**
	 * Example: "0.123456" becomes "0.12"; text that does not parse, such as an expression, is
	 * shown unchanged because the exception is swallowed. The top label is then rebuilt from the
	 * same source text.
	 */
	protected void refreshBottomLabel() {
		String bottomValue = getBottomLabelText();
		try {
			double bottom = Double.valueOf(bottomValue);
			DecimalFormat decimalFormat = new DecimalFormat("#.##");
			bottomValue = decimalFormat.format(bottom);
		} catch (Exception e) {
		}
		((ElementFigure) getFigure()).getBottomLabel().setText(bottomValue);
		refreshTopLabel();
	}

	protected void refreshTopLabel() {
		switch (getShowStatus()) {
		case SHOW_TIME:
			showTime();
			break;
		case SHOW_PHASE:
			showPhase();
			break;
		case SHOW_POWER:
			showPower();
			break;
		default:
			break;
		}		
	}

	protected void showPhase() {
		showLevel = ShowLevel.PHASE;
		this.setLabelColor(PreferencesUtil.getPhaseColor());
		// Only the first phase in the array is shown, with one decimal.
		double bottomValue[] = getPhaseArray(getBottomLabelText()); // get the
																	// phase of
																	// the
																	// element

		if (bottomValue.length == 0) {
			// An empty array returns with the colour already switched to phase but the previous
			// top text left in place.
			return;
		}

		DecimalFormat df = new DecimalFormat("#.#");

		String show = df.format(bottomValue[0]);

		((ElementFigure) getFigure()).getTopLabel().setText(show);
	}

	protected void showPower() {

		showLevel = ShowLevel.POWER;
		this.setLabelColor(PreferencesUtil.getPowerColor());

		try {
			// A null result becomes the string "null", which fails to parse, so the label is
			// blanked like any other non-numeric result.
			Object pow = calculateExpre(getBottomLabelText());
			double bottomValue = Double.valueOf(String.valueOf(pow));
			DecimalFormat df = new DecimalFormat("#.#");
			String show = df.format(bottomValue);
			((ElementFigure) getFigure()).getTopLabel().setText(show);
		} catch (NumberFormatException e) {
			((ElementFigure) getFigure()).getTopLabel().setText("");
		}
	}

	protected void showTime() {
		try {
			// A null result counts as zero. Each unit covers values from 0.1 of that unit upward:
			// 0.05 becomes "50m", 0.00025 becomes "0.25m", 2e-6 becomes "2µ" and 5e-8 becomes
			// "50n". A negative duration matches no threshold and falls into the nanosecond
			// branch.
			Object durationObject = calculateExpre(getBottomLabelText());
			if (durationObject == null) {
				durationObject = "0";
			}
			double duration = Double.valueOf(String.valueOf(durationObject));
			DecimalFormat df = new DecimalFormat("#.##");
			String durationValue;
			if (duration == 0) {
				durationValue = "0";
				showLevel = ShowLevel.SECOND;
				setLabelColor(PreferencesUtil.getTimeSColor());
			} else if (duration >= 0.1) { // 显示成seconds

				durationValue = df.format(duration) + "s";
				showLevel = ShowLevel.SECOND;
				setLabelColor(PreferencesUtil.getTimeSColor());
			} else {
				if (duration >= 0.0001) { // 显示成milliseconds

					showLevel = ShowLevel.MILLISECOND;
					durationValue = df
							.format((duration * 1000))
							+ "m";
					setLabelColor(PreferencesUtil.getTimeMSColor());
				} else {
					if (duration >= 0.0000001) { // 显示成microseconds

						showLevel = ShowLevel.MISCROSECOND;
						durationValue = df
								.format((duration * 1000000))
								+ "\u00B5";
						setLabelColor(PreferencesUtil.getTimeUSColor());
					} else { // 显示成nanoseconds

						showLevel = ShowLevel.NANOSECOND;
						durationValue = df
								.format((duration * 1000000000))
								+ "n";
						setLabelColor(PreferencesUtil.getTimeNSColor());
					}
				}
			}
			((ElementFigure) getFigure()).getTopLabel().setText(durationValue);
		} catch (Exception e) {
			((ElementFigure) getFigure()).getTopLabel().setText("");
		}
	}

	protected abstract String getBottomLabelText();

	public abstract String getPropertyValue();

	protected abstract void refreshDurationValue(String paramId);

	public abstract boolean needRefreshDuration(String paramId);

	@Override
	protected void refreshBounds() {
		// The element takes a copy of its channel's figure bounds. The channel is found through
		// the root's SequenceEditPart by the model element's channel id, and any missing link
		// returns with the bounds left unchanged.
		if (getRoot() == null) {
			return;
		}
		EditPart sequenceDiagram = getRoot().getContents();
		if (sequenceDiagram == null)
			return;
		if (!(sequenceDiagram instanceof SequenceEditPart))
			return;
		ChannelsEditPart channelsEditPart = ((SequenceEditPart) sequenceDiagram)
				.geChannelsEditPart();

		String channelId = ((Element) ((View) this.getModel()).getElement())
				.getChannel();
		ChannelEditPart channelEditPart = channelsEditPart
				.getChannelEditPartByID(channelId);
		if (channelEditPart == null)
			return;

		((GraphicalEditPart) getParent()).setLayoutConstraint(this,
				getFigure(), channelEditPart.getFigure().getBounds().getCopy());
	}
	
	protected ShowStatus getShowStatus(){
		// Falls back to SHOW_TIME when there is no viewer or the viewer is not a sequence diagram
		// viewer.
		EditPartViewer viewer = getViewer();
		if (viewer == null) {
			return ShowStatus.SHOW_TIME;
		}
		if (viewer instanceof SequenceDiagramGraphicalViewer) {
			return (ShowStatus) ((SequenceDiagramGraphicalViewer) viewer)
					.getProperty("show status");
		}
		return ShowStatus.SHOW_TIME;
	}

	private void setLabelColor(Color labelColor) {
		
		ElementFigure figure = (ElementFigure) getFigure();
		// Colours can be set before a figure exists, for example from a preference event; in that
		// case nothing is coloured.
		if(figure == null)
				return;
		
		figure.getTopLabel().setForegroundColor(labelColor);
		figure.getBottomLabel().setForegroundColor(labelColor);		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		 // A "show status" change redraws both labels, and the top label then switches kind. A
		 // "channelfigure_change" event does what refreshBounds does, but for the channel figure
		 // it carries, and only when that figure's channel id matches this element's channel.
		 if (evt.getPropertyName().equals("show status")) {
		 refreshBottomLabel();
		 }else if (evt.getPropertyName().equals("channelfigure_change")) {
			  Object object = evt.getNewValue();
			  if (!(object instanceof ChannelFigure)) {
					return;
			  }
			  ChannelFigure channelFigure = (ChannelFigure) object;
			  Element element = (Element) ((View) getModel()).getElement();
			  if (element == null || channelFigure == null)
			    return;
			  if (channelFigure.getChannelId().equals(element.getChannel())) {
				  Rectangle rect = channelFigure.getBounds().getCopy(); 
				  if(getFigure().getParent() != null)
					  getFigure().getParent().setConstraint(getFigure(), rect);
			  } 
		 }
	}

	// refresh the label color only when the changed preference matches the current show level
	public void propertyChange(
			org.eclipse.jface.util.PropertyChangeEvent event) {
		String property = event.getProperty();
		// Any property outside these six keys is ignored.
		switch (property) {
		case "sTime":
			if (ShowLevel.SECOND == showLevel) {
				setLabelColor(PreferencesUtil.getTimeSColor());
			}
			break;
		case "msTime":
			if (ShowLevel.MILLISECOND == showLevel) {
				setLabelColor(PreferencesUtil.getTimeMSColor());
			}
			break;
		case "usTime":
			if (ShowLevel.MISCROSECOND == showLevel) {
				setLabelColor(PreferencesUtil.getTimeUSColor());
			}
			break;
		case "nsTime":
			if (ShowLevel.NANOSECOND == showLevel) {
				setLabelColor(PreferencesUtil.getTimeNSColor());
			}
			break;
		case "phase":
			if (ShowLevel.PHASE == showLevel) {
				setLabelColor(PreferencesUtil.getPhaseColor());
			}
			break;
		case "power":
			if (ShowLevel.POWER == showLevel) {
				setLabelColor(PreferencesUtil.getPowerColor());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 根据脉冲展示类型显示不同的脉冲Label<br>
	 * 实现了模板方法
	 */
	public void refreshDuration(String parameterId) {
		// Every duration refresh is passed to the subclass hook.
		refreshVisualDurationChange(parameterId);
	}

	public IFigure getBottomLabel() {
		return ((ElementFigure) getFigure()).getBottomLabel();
	}
	
	public IFigure getTopLabel() {
		return ((ElementFigure) getFigure()).getTopLabel();
	}
	
	protected String getShapeValueOfExpre(String value) {
		// Outcomes by the type code from getExpreType: codes 0 and 4 give "ERROR", 1 returns the
		// text as is, 2 gives the named parameter's value, 3 gives the evaluated expression, and
		// any other code gives an empty string.
		int express = SequenceCoreUtil.getExpreType(value);
		switch (express) {
		case 0:
			return "ERROR";
		case 1:
			return value;
		case 2: {
			// A missing parameter or a null value gives an empty string rather than an error.
			Parameter parameter = getParam(value);
			return parameter != null && parameter.getValue() != null ? parameter
					.getValue().toString() : "";
		}
		case 3:
			// A null result from the calculation comes back as the text "null".
			return String.valueOf(calculateExpre(value));
		case 4:
			return "ERROR";
		default:
			break;
		}
		return "";
	}

	protected List<String> paramIds = new ArrayList<String>();

	/**
	 * Set only through setChannelId; refreshBounds and propertyChange read the model element's
	 * channel instead.
	 */
	protected String channelId = "";

	@Override
	public void addChannelChangeListener() {
		EditPartViewer viewer = getViewer();
		if (viewer == null) {
			return;
		}
		// Only a SequenceDiagramGraphicalViewer keeps channel change listeners; with any other
		// viewer this call does nothing.
		if (viewer instanceof SequenceDiagramGraphicalViewer) {
			((SequenceDiagramGraphicalViewer) viewer)
					.addChannelChangeListener(this);
		}
	}

	@Override
	public void removeChannelChangeListener() {
		EditPartViewer viewer = getViewer();
		if (viewer == null) {
			return;
		}
		if (viewer instanceof SequenceDiagramGraphicalViewer) {
			((SequenceDiagramGraphicalViewer) viewer)
					.removeChannelChangeListener(this);
		}
	}

	

	/**
	 * 
	 * @return such as f1, f2
	 */
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	
	/**
	 * Returns 0 as soon as the root, its contents, the sequence or its phase tables are missing.
	 */
	Object calPhaseValue(String phaseId) {
		Object phaseValue = 0;
		
		RootEditPart rootEditPart = getRoot();
		if(rootEditPart == null) {
			return phaseValue;
		}
		SequenceEditPart sequenceDiagram = (SequenceEditPart) rootEditPart.getContents();
		if(sequenceDiagram == null) {
			return phaseValue;
		}
		Sequence sequence = (Sequence) ((View) sequenceDiagram.getModel())
				.getElement();
		if(sequence == null) {
			return phaseValue;
		}
		PhaseTables pts = sequence.getPhaseTables();
		if (pts == null) {
			return phaseValue;
		}

		boolean isExist = false;
		// The first phase table whose id matches gives the value; when none matches, phaseId
		// itself is evaluated as an expression.
		for (PhaseTable phaseTable : pts.getPhaseTable()) {
			if (phaseId.equals(phaseTable.getId())) {
				isExist = true;
				phaseValue = phaseTable.getValue();
				break;
			}
		}

		if (!isExist) {// 不存在则计算表达式
			phaseValue = calculateExpre(phaseId);
		}

		// A null table value or a null expression result still yields 0, so callers never receive
		// null.
		return phaseValue != null ? phaseValue : Integer.valueOf(0);
	}
	
	protected String getChannelDecon(String channelId) {
		// Stays "nnn" when there is no active acquisition parameter set for nmrDataId, when the
		// channel id has no "f", or when the parameter is absent.
		String deconId = "nnn";
		ParameterSet parameterSet = SequenceCorePlugin.getInstance().getParameterSet(
				nmrDataId, CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU);
		if (parameterSet != null && channelId.contains("f")) {
			String paramId = "decon";
			// "f1" maps to "decon" and "f3" maps to "decon2". The id with every "f" removed must
			// parse as an integer, or NumberFormatException reaches the caller.
			if (!channelId.equals("f1")) {
				Integer index = Integer
						.valueOf(channelId.replace("f", "")) - 1;
				paramId += String.valueOf(index);
			}
			
			if(parameterSet.contains(paramId)) {
				Parameter decon = parameterSet.getParameter(paramId);
				if (decon != null) {
					deconId = decon.getStringValue();
				}
			}

		}
		
		return deconId;
	}

}
