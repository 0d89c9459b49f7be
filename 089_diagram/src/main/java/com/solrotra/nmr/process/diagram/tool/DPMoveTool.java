package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.Request;

/**
 * 拖动谱图的工具. Type 1 (top/bottom axis) drags horizontally ("Move_h_image"), any other type
 * vertically ("Move_v_image"). Each drag step runs a move command for the step since the last one.
 */
public abstract class DPMoveTool extends DPAbstractDragTool {

	private int type = 0;

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/** Size of the dragged diagram; null when there is none under the pointer. */
	protected abstract Dimension getDiagSize();

	@Override
	protected String getCommandName() {
		return type == 1 ? "Move_h_image" : "Move_v_image";
	}

	@Override
	protected Request createTargetRequest() {
		Request req = new DPMoveRequest();
		req.setType(getCommandName());
		return req;
	}

	@Override
	protected void updateTargetRequest() {
		DPMoveRequest request = (DPMoveRequest) getTargetRequest();
		request.setType(getCommandName());
		Dimension size = getDiagSize();
		if (size == null)
			return;
		request.setStartLocation(request.getCurrentLocation());
		request.setCurrentLocation(getLocation());
		request.setSize(size);
	}

	@Override
	public void performHandleDown(int button) {
		DPMoveRequest request = (DPMoveRequest) getTargetRequest();
		request.setDefaultLocation(getLocation());
		request.setCurrentLocation(getLocation());
		updateTargetUnderMouse();
	}

	@Override
	public void performDragInProgress() {
		updateTargetRequest();
		setCurrentCommand(getCommand());
		if (getCurrentCommand() != null) {
			executeCurrentCommand();
		}
	}

	@Override
	public void performHandleUp() {
		unlockTargetEditPart();
	}
}
