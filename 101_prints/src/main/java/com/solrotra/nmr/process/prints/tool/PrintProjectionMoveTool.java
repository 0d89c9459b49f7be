/*
 * Moves 2D projection figures inside a 1D print diagram by dragging. Pressing records the start
 * point. Each drag step first checks that the pointer lies inside every projection figure of the
 * orientation chosen by the type field (1 means TOP, any other value means LEFT). If the pointer
 * is outside, the step is refused and the cursor changes. Otherwise the tool updates a
 * ProjectionMoveRequest with the previous and current points and the diagram size, then builds and
 * executes a command. Sibling edit parts of the target supply both the diagram size and the
 * projection figures.
 */
package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;
import com.solrotra.nmr.process.diagram2d.requests.ProjectionMoveRequest;
import com.solrotra.nmr.process.prints.editparts.PrintDiagCommonEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintProjectionEditPart;
import com.solrotra.nmr.process.prints.figures.PrintProjectionFigure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.swt.graphics.Cursor;

/**
 * @解决问题/功能 移动一维谱中的二维投影谱
 */
public class PrintProjectionMoveTool extends DPAbstractDragTool {
	/**
	 * 二维投影类型
	 */
	private int type = -1;

	public PrintProjectionMoveTool() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
	}

	@Override
	protected String getCommandName() {
		return "Move_Projection";
	}

	@Override
	protected Request createTargetRequest() {
		ProjectionMoveRequest projectReq = new ProjectionMoveRequest(
				getCommandName());
		// The orientation type is copied only when the request is created, so a later setType call
		// does not reach a request that already exists.
		projectReq.setOrientType(type);
		return projectReq;
	}

	@Override
	protected void updateTargetRequest() {
		ProjectionMoveRequest request = (ProjectionMoveRequest) getTargetRequest();
		Dimension size = getDiagSize();
		if (size == null || request == null)
			return;
		// The last current point becomes the start, so each step's request carries only the motion
		// since the previous step: moving from (10,10) to (15,12) gives start (10,10) and current
		// (15,12).
		request.setStartLocation(request.getCurrentLocation());
		request.setCurrentLocation(getLocation());
		request.setSize(size);

	}

	@Override
	protected Cursor calculateCursor() {
		updateTargetUnderMouse();
		EditPart tarEditPart = getTargetEditPart();
		if (tarEditPart instanceof PrintProjectionEditPart) {
			return getDefaultCursor();
		} else {
			return getDisabledCursor();
		}

	}

	/**
	 * Stores the press point as the request's default location before the target under the mouse
	 * is resolved.
	 */
	@Override
	public void performHandleDown(int button) {
		((ProjectionMoveRequest) getTargetRequest())
				.setDefaultLocation(getLocation());
		updateTargetUnderMouse();
	}

	@Override
	public void performDragInProgress() {
		Point point = getLocation();
		List<PrintProjectionFigure> list = getFigure();
		for (PrintProjectionFigure fig : list) {
			// With type 1 only TOP projections are checked, and with any other value, including
			// the initial -1, only LEFT ones. The pointer must fall inside every checked figure.
			if (getType() == 1) {
				if (fig.getOrient() == LayoutOrient.TOP) {
					// 越界处理
					if (!((fig.containsPoint(point)))) {
						// NO becomes the default cursor, which calculateCursor then shows over
						// projection parts, and the step ends without a command; the next
						// in-bounds step restores HAND.
						setDefaultCursor(Cursors.NO);
						return;
					}
				}
			} else {
				if (fig.getOrient() == LayoutOrient.LEFT) {
					// 越界处理
					if (!((fig.containsPoint(point)))) {
						setDefaultCursor(Cursors.NO);
						return;
					}
				}
			}

		}
		setDefaultCursor(Cursors.HAND);
		updateTargetRequest();
		setCurrentCommand(getCommand());
		if (getCurrentCommand() != null) {
			executeCurrentCommand();
		}
	}

	@Override
	public void performHandleUp() {
		// On release the target is unlocked and whatever command is still current is run.
		unlockTargetEditPart();
		executeCurrentCommand();
	}

	protected Dimension getDiagSize() {
		if (getTargetEditPart() == null)
			return null;
		// The size comes from the primary figure of the first sibling PrintDiagCommonEditPart. A
		// null result, with no target or no such sibling, makes updateTargetRequest leave the
		// request unchanged.
		for (Object ep : getTargetEditPart().getParent().getChildren()) {
			if (ep instanceof PrintDiagCommonEditPart) {
				return ((PrintDiagCommonEditPart) ep).getPrimaryFigure()
						.getSize();
			}
		}
		return null;
	}

	protected List<PrintProjectionFigure> getFigure() {
		List<PrintProjectionFigure> list = new ArrayList<PrintProjectionFigure>();
		// With no target the list is empty, so the drag step has no bounds to check and goes
		// straight on to the command.
		if (getTargetEditPart() == null)
			return list;
		for (Object ep : getTargetEditPart().getParent().getChildren()) {
			if (ep instanceof PrintProjectionEditPart) {
				list.add(((PrintProjectionFigure) ((PrintProjectionEditPart) ep)
						.getFigure()));
			}
		}
		return list;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected boolean handleViewerEntered() {
		boolean handled = super.handleViewerEntered();
		if (getCurrentViewer() != null) {
			// Gives the viewer's control keyboard focus as soon as the mouse enters it, and
			// reports the event as handled.
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}

	@Override
	protected boolean handleEnteredEditPart() {
		return super.handleEnteredEditPart();
	}

}
