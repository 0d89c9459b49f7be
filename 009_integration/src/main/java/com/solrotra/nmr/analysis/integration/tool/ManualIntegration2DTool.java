/*
 * Draws a rubber-band rectangle over a 2D spectrum and, on release, sends its two corners as data
 * indices in an Integration2DRequest to the target edit part. On press the click is converted to
 * data coordinates and a RectFigure is added at that pixel; each drag step moves the figure's end
 * corner; on release the figure is removed, the release point is converted, and the command is
 * executed. The startPoint, endPoint, rectf and canRequest fields carry state from press to
 * release, and canRequest makes a click without a drag send nothing.
 */
package com.solrotra.nmr.analysis.integration.tool;

import com.solrotra.nmr.analysis.integration.figure.RectFigure;
import com.solrotra.nmr.analysis.integration.request.Integration2DRequest;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.tools.FeedbackTool2D;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class ManualIntegration2DTool extends FeedbackTool2D {
	private Point startPoint = null;
	private Point endPoint = null;
	private RectFigure rectf = null;
	/**
	 * canRequest is set by any drag step and cleared after release, marking that the press turned
	 * into a drag.
	 */
	private boolean canRequest = false;

	@Override
	public void performHandleDown(int button) {
		Rectangle rect = new Rectangle(getStartLocation().x,
				getStartLocation().y, 1, 1);
		// This puts the absolute mouse position into the feedback layer's coordinates; subtracting
		// diagBounds later makes it relative to the diagram's origin.
		getFeedback().translateToRelative(rect);
		DiagEditPart2D dep2D = getDiagEditPart();
		if(dep2D == null) {
			// With no 2D diagram nothing is added, so later drag steps find rectf null and draw
			// nothing.
			return;
		}
		DiagData2D dd2D = (DiagData2D)dep2D.getModel();
		Rectangle diagBounds = getFeedback().getBounds();
		PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rect.x - diagBounds.x, rect.y - diagBounds.y));
		if(dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY)) {
			// The y index is flipped against the trace count, so with 256 traces a y index of 56
			// is stored as 200.
			startPoint = new PrecisionPoint(indexPoint.preciseX, DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - indexPoint.preciseY);
		}else {
			// A press outside the data leaves startPoint null, and the request later carries that
			// null.
			startPoint = null;
		}
		Point p = new Point(rect.x - diagBounds.x, rect.y - diagBounds.y);
		// The start and end corners begin at the same pixel, so the rectangle starts with zero
		// size.
		rectf = new RectFigure(p, p);
		// The figure takes the full feedback bounds, and its corners are kept relative to the
		// diagram's origin.
		rectf.setBounds(getFeedback().getBounds());
		getFeedback().add(rectf);
	}

	@Override
	public void performDragInProgress() {
		// Only a drag step sets canRequest, so a click without a drag never sends a request.
		canRequest = true;
		Rectangle diagBounds = getFeedback().getBounds();
		Rectangle rect = new Rectangle(getLocation().x, getLocation().y,1,1);
		getFeedback().translateToRelative(rect);
		Point p = new Point(rect.x - diagBounds.x,rect.y - diagBounds.y);
		updateFeedback(p);
	}

	@Override
	public void performHandleUp() {
		// Feedback is erased first, so the rectangle disappears on every path: a click without
		// drag, no diagram, or no command coming back.
		eraseSelectionFeedback();
		if(canRequest) {
			Rectangle rect = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			getFeedback().translateToRelative(rect);
			DiagEditPart2D dep2D = getDiagEditPart();
			if(dep2D == null) {
				return;
			}
			DiagData2D dd2D = (DiagData2D)dep2D.getModel();
			Rectangle diagBounds = getFeedback().getBounds();
			PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rect.x - diagBounds.x, rect.y - diagBounds.y));
			if(dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY)) {
				// The same flip as on press is applied, so both corners share one y orientation.
				endPoint = new PrecisionPoint(indexPoint.preciseX, DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - indexPoint.preciseY);
			}else {
				endPoint = null;
			}
			// The request is filled only now, once both corners are known; unlocking then lets the
			// target follow the mouse again before getCommand asks it for a command.
			updateTargetRequest();
			unlockTargetEditPart();
			Command c = getCommand();
			if (c == null) {
				return;
			}
			setCurrentCommand(c);
			executeCurrentCommand();
		}
		canRequest = false;
	}

	protected Command getCommand() {
		// This returns null when no edit part is under the mouse, and the release then ends
		// without executing anything.
		if (getTargetEditPart() != null && getTargetRequest() != null) {
			return getTargetEditPart().getCommand(getTargetRequest());
		} else {
			return null;
		}
	}
	
	@Override
	public void deactivate() {
		// Removes a half-drawn rectangle if the tool is switched during a drag.
		eraseSelectionFeedback();
		super.deactivate();
	}

	private void eraseSelectionFeedback() {
		if(rectf!=null){
			removeFeedback(rectf);
			// Nulling rectf makes repeated calls do nothing and stops updateFeedback from touching
			// a figure that was removed.
			rectf = null;
		}
	}
	
	protected void updateTargetRequest() {
		// The cast relies on createTargetRequest, which always builds an Integration2DRequest.
		Integration2DRequest request = (Integration2DRequest) getTargetRequest();
		request.setStartPoint(startPoint);
		request.setEndPoint(endPoint);
	}
	
	private void updateFeedback(Point point) {
		if(rectf == null) {
			return;
		}
		// The figure is taken out and added back with its new end corner; removeFeedbackFigure
		// skips the removal when rectf is not a child of the feedback layer.
		removeFeedbackFigure(rectf);
		rectf.setEndIndex(point);
		addFeedbackFigure(rectf);
	}
	
	@Override
	protected Request createTargetRequest() {
		Request req = new Integration2DRequest();
		req.setType(getCommandName());
		return req;
	}
	
	@Override
	protected String getCommandName() {
		return Integration2DRequest.ID;
	}

	private void addFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null) {
			getFeedback().add(figure);
		}
	}

	private void removeFeedbackFigure(IFigure figure) {
		// The parent check keeps remove from being called on a figure that the feedback layer does
		// not hold.
		if (figure != null && getFeedback() != null
				&& figure.getParent() == getFeedback()) {
			getFeedback().remove(figure);
		}
	}
}
