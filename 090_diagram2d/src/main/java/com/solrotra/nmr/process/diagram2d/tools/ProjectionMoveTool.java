/*
 * Drags projection figures on a 2D diagram and applies the move step by step while the mouse is
 * held. performHandleDown stores the press location in the request. Each drag step first checks
 * that the pointer stays inside the sibling projections of the orientation chosen by type.
 * updateTargetRequest then fills the request with the latest step and the diagram size, and the
 * target's command runs at once.
 */
package com.solrotra.nmr.process.diagram2d.tools;

import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.figure.ProjectionFigure;
import com.solrotra.nmr.process.diagram2d.requests.ProjectionMoveRequest;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.swt.graphics.Cursor;

/**
 * <p>
 * Projection图元的拖动工具
 * </p>
 */
public class ProjectionMoveTool extends DPAbstractDragTool {

	public ProjectionMoveTool() {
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
		// The orient type is copied from type when the request is created.
		projectReq.setOrientType(type);
		return projectReq;
	}

	/**
	 * 更新请求
	 */
	@Override
	protected void updateTargetRequest() {
		ProjectionMoveRequest request = (ProjectionMoveRequest) getTargetRequest();

		Dimension size = getDiagSize();

		// Without a diagram sibling, the request keeps its earlier values.
		if (size != null && request != null) {
			// The previous current location becomes the start, so the request carries one step: a
			// previous (10,10) and a pointer at (15,12) give start (10,10) and current (15,12).
			request.setStartLocation(request.getCurrentLocation());
			request.setCurrentLocation(getLocation());
			request.setSize(size);
			return;
		}

	}

	/**
	 * 光标显示
	 */
	@Override
	protected Cursor calculateCursor() {
		updateTargetUnderMouse();
		EditPart tarEditPart = getTargetEditPart();

		if (tarEditPart instanceof ProjectionEditPart) {
			return getDefaultCursor();
		}

		return getDisabledCursor();
	}

	@Override
	public void performHandleDown(int button) {
		ProjectionMoveRequest req = (ProjectionMoveRequest) getTargetRequest();
		req.setDefaultLocation(getLocation());
		updateTargetUnderMouse();
	}

	@Override
	public void performDragInProgress() {

		Point point = getLocation();
		// 获取同级的Projection图元
		List<ProjectionFigure> list = getFigure();
		for (ProjectionFigure fig : list) {
			// Type 1 checks TOP projections and any other value checks LEFT ones; a pointer
			// outside any of them shows the NO cursor and skips the step.
			if (getType() == 1) {
				if (fig.getOrient() == LayoutOrient.TOP) {
					if (!fig.containsPoint(point)) {
						setDefaultCursor(Cursors.NO);
						return;
					}
				}
			} else {
				if (fig.getOrient() == LayoutOrient.LEFT) {
					if (!fig.containsPoint(point)) {
						setDefaultCursor(Cursors.NO);
						return;
					}
				}
			}
		}
		// A valid step brings back the hand cursor before the command runs.
		setDefaultCursor(Cursors.HAND);
		updateTargetRequest();
		setCurrentCommand(getCommand());
		if (getCurrentCommand() != null) {
			this.executeCurrentCommand();
		}
	}

	@Override
	public void performHandleUp() {
		unlockTargetEditPart();
		this.executeCurrentCommand();
	}

	protected Dimension getDiagSize() {
		if (getTargetEditPart() == null)
			return null;

		// Returns the size of the primary figure of the first DiagCommonEditPart sibling, or null
		// if there is none.
		for (Object ep : getTargetEditPart().getParent().getChildren()) {
			if (ep instanceof DiagCommonEditPart) {
				return ((DiagCommonEditPart) ep).getPrimaryFigure().getSize();
			}
		}

		return null;
	}

	protected List<ProjectionFigure> getFigure() {
		List<ProjectionFigure> list = new ArrayList<ProjectionFigure>();
		if (getTargetEditPart() == null)
			return list;

		// Collects the figures of every projection sibling, the target included.
		for (Object ep : getTargetEditPart().getParent().getChildren()) {
			if (ep instanceof ProjectionEditPart) {
				ProjectionFigure fig = (ProjectionFigure) ((ProjectionEditPart) ep)
						.getFigure();
				list.add(fig);
			}
		}

		return list;
	}

	@Override
	/**
	 * 进入视图时获取焦点
	 */
	protected boolean handleViewerEntered() {
		boolean handled = super.handleViewerEntered();
		if (getCurrentViewer() != null) {
			// Entering the viewer moves keyboard focus to its control and reports the event as
			// handled.
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;

	}

	@Override
	protected boolean handleEnteredEditPart() {
		return super.handleEnteredEditPart();
	}

	/**
	 * Defaults to -1, so drags are checked against LEFT projections unless setType(1) is called.
	 */
	private int type = -1;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
