/*
 * Creates an ExcitationRegion in a diagram by dragging, while a red pivot line follows the mouse
 * as feedback. performHandleDown turns the start x into a data index through the diagram's
 * CoordinateTf and adds a zero-width region to the DiagData model. performDragInProgress and
 * performHandleUp then move only its right edge. On release the edges are ordered, and the region
 * is removed again if it is too narrow or the model holds too many children.
 */
package com.solrotra.nmr.sequence.shapekit.tool;

import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.PivotLineFigure;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.process.diagram.tool.FeedbackTool;
import com.solrotra.nmr.sequence.shapekit.request.SelectRegionRquest;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class SelectRegionTool extends FeedbackTool {

	/**
	 * Region being drawn. performHandleDown sets it, and the drag and release steps rely on it, so
	 * a press must come first.
	 */
	private ExcitationRegion exc;
	private PivotLineFigure pivotLineFigure = new PivotLineFigure(
			ColorConstants.red);

	@Override
	protected String getCommandName() {
		return "SelectRegionRquest";
	}

	protected Request createTargetRequest() {
		SelectRegionRquest request = new SelectRegionRquest();
		request.setType(getCommandName());
		return request;
	}

	/**
	 * The pivot line is removed before it is re-added so that only one copy sits in the feedback.
	 * It is then placed at the mouse x in relative coordinates and stretched to the feedback
	 * figure's bounds.
	 */
	public void performHandleMove() {
		if (getFeedback() != null) {
			this.removeFeedback(pivotLineFigure);

			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			addFeedback(pivotLineFigure);
			pivotLineFigure.translateToRelative(rt);
			pivotLineFigure.setX(rt.getTopLeft().x);
			pivotLineFigure.setBounds(getFeedback().getBounds());
			pivotLineFigure.validate();
		}
	}

	public void performHandleDown(int button) {
		if (getDiagEditPart() == null) {
			return;
		}
		Rectangle rect = new Rectangle(getStartLocation().x,
				getStartLocation().y, 1, 1);
		getFeedback().translateToRelative(rect);
		float curPos = (float) rect.getTopLeft().x;
		exc = new ExcitationRegion();
		DiagData dd = (DiagData) getDiagEditPart().getModel();
		DiagFigure df = (DiagFigure) getDiagEditPart().getPrimaryFigure();
		CoordinateTf tf = df.getCoordinateTf();
		float index = tf.inverseTransformX(curPos);
		// Left and right start equal, which gives a zero-width region that is already a model
		// child while the drag runs.
		exc.setLeft_index(index);
		exc.setRight_index(index);
		exc.setLayout(dd.getLayout());
		dd.addChild(exc);

	}

	public void performDragInProgress() {
		if (getDiagEditPart() == null) {
			return;
		}
		Rectangle rect = new Rectangle(getLocation().x, getLocation().y, 1, 1);
		getFeedback().translateToRelative(rect);
		int curPos = rect.getTopLeft().x;
		DiagFigure df = (DiagFigure) getDiagEditPart().getPrimaryFigure();
		CoordinateTf tf = df.getCoordinateTf();
		float index = tf.inverseTransformX(curPos);
		exc.setRight_index(index);

	}

	public void performHandleUp() {
		if (getDiagEditPart() == null) {
			return;
		}
		Rectangle rect = new Rectangle(getLocation().x, getLocation().y, 1, 1);
		getFeedback().translateToRelative(rect);
		int curPos = rect.getTopLeft().x;

		DiagFigure df = (DiagFigure) getDiagEditPart().getPrimaryFigure();
		CoordinateTf tf = df.getCoordinateTf();
		float index = tf.inverseTransformX(curPos);
		exc.setRight_index(index);
		// A right-to-left drag, such as a press at index 120 and a release at 80, is swapped to
		// left 80 and right 120, so left never exceeds right.
		if (exc.getRight_index() < exc.getLeft_index()) {
			float temp = exc.getRight_index();
			exc.setRight_index(exc.getLeft_index());
			exc.setLeft_index(temp);
		}
		DiagData dd = (DiagData) getDiagEditPart().getModel();
		// A width under 5 index units counts as a click rather than a region; for example, 100 to
		// 103 is removed.
		if (Math.abs(exc.getRight_index() - exc.getLeft_index()) < 5) {
			dd.removeChild(exc);
		}
		// The count includes the new region if it is still present, so a region that brings the
		// children to 11 or more is removed again and a warning is logged.
		if (dd.getChildren().size() >= 11) {
			dd.removeChild(exc);
			NmrDPLog.doubleProWarn("Region's number exceeded the maximum");
		}
	}

	/**
	 * Clears the pivot line when the mouse leaves the viewer.
	 */
	protected void performExited() {
		removeFeedback(pivotLineFigure);
	}

	protected void updateTargetRequest() {
		SelectRegionRquest request = (SelectRegionRquest) getTargetRequest();

	}

	@Override
	protected EditPart getEditPart() {
		return super.getEditPart();
	}

	@Override
	public void deactivate() {
		// Feedback is cleared before super.deactivate so the pivot line does not stay on the
		// diagram after the user switches tools.
		removeFeedback(pivotLineFigure);
		super.deactivate();
	}

	@Override
	protected Command getCommand() {
		if (getTargetEditPart() == null) {
			return null;
		}
		return getTargetEditPart().getCommand(getTargetRequest());
	}

	public DPSelectionTool.ToolType getToolType() {
		return DPSelectionTool.ToolType.Radio;
	}

	@Override
	protected boolean handleButtonDown(int button) {
		// abort current operation
		if (button == 3 && getFeedback() != null) {
			// A button-3 press while feedback exists only clears the pivot line and consumes the
			// event, so the superclass never handles that press.
			removeFeedback(pivotLineFigure);
			return true;
		}
		return super.handleButtonDown(button);
	}
}
