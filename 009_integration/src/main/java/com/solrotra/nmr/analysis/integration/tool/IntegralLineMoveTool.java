/*
 * Drag tool for integral lines. On mouse press it records the press location and finds the edit
 * part under the mouse. On each drag step it fills an IntegralLineMoveRequest with the movement
 * since the previous step and executes the resulting command right away, so the line follows the
 * mouse. The mouse wheel instead rescales every integration in the active diagram editor. The
 * request is updated only while the target is an IntegrationEditPart.
 */
package com.solrotra.nmr.analysis.integration.tool;

import com.solrotra.nmr.analysis.integration.editpart.IntegrationEditPart;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.request.IntegralLineMoveRequest;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;

import java.util.List;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.swt.widgets.Event;

public class IntegralLineMoveTool extends DPAbstractDragTool{

	public IntegralLineMoveTool() {
		setDefaultCursor(Cursors.HAND);
	}
	
	@Override
	protected String getCommandName() {
		return IntegralLineMoveRequest.ID;
	}

	@Override
	protected Request createTargetRequest() {
		Request req = new IntegralLineMoveRequest();
		req.setType(getCommandName());
		return req;
	}
	
	@Override
	protected void updateTargetRequest() {
		IntegralLineMoveRequest request = (IntegralLineMoveRequest) getTargetRequest();

		Dimension size = getSize();

		// With no integration under the mouse, the request keeps its old locations and size.
		if (size == null)
			return;

		// Moving the old current location into start makes each request describe one step rather
		// than the whole drag; for example, mouse positions of 100 and then 104 give start 100 and
		// current 104.
		request.setStartLocation(request.getCurrentLocation());
		request.setCurrentLocation(getLocation());
		request.setSize(size);
	}

	protected Dimension getSize() {
		// Any target that is not an IntegrationEditPart gives null, which makes
		// updateTargetRequest leave the request unchanged.
		if (getTargetEditPart() != null  && getTargetEditPart() instanceof IntegrationEditPart) {
			return ((IntegrationEditPart) getTargetEditPart()).getFigure().getSize();
		}
		else {
			return null;
		}
	}
	
	@Override
	public void performHandleDown(int button) {
		((IntegralLineMoveRequest) getTargetRequest())
				.setDefaultLocation(getLocation());
		// The press location is stored before the target is looked up, so the first drag step
		// already has a reference point.
		updateTargetUnderMouse();
	}
	
	@Override
	public void performDragInProgress() {
		updateTargetRequest();
		// A command is built and executed on every drag step rather than once at release.
		setCurrentCommand(getCommand());
		if (getCurrentCommand() != null) {
			executeCurrentCommand();
		}
	}

	@Override
	public void performHandleUp() {
		unlockTargetEditPart();
		// Executes whatever command the last drag step left as current, after the target edit part
		// is unlocked.
		executeCurrentCommand();
	}
	
	@Override
	protected void performViewerMouseWheel(Event event, EditPartViewer viewer) {
		// Wheel-up multiplies by 1.15 and any other count by about 1/1.15, so one notch up
		// followed by one down brings a zoom of 1.0 back to 1.0 (1.0 × 1.15 × 0.8696 ≈ 1.0).
		float factor = event.count > 0 ? 1.15F : 0.86956525F;
		multiZoomFactor(factor);
	}
	
	/**
	 * 同时调整多张谱图的积分线高度
	 * @param factor
	 */
	private void multiZoomFactor(float factor) {
		// The active graphical editor is cast to DiagEditorPage. Every data-set node's Integration
		// children are scaled, not only the one under the mouse.
		DiagEditorPage diagEditorPage = (DiagEditorPage) DPUtils.getActiveGraphicalEditor();
		List<DiagData> diagDatas = diagEditorPage.getDataSetNodes();
		if (diagDatas == null || diagDatas.size() == 0) {
			return;
		}
		for (DiagData dd : diagDatas) {
			List<Integration> integrations = dd.getChildren(Integration.class);
			for (Integration integration : integrations) {
				integration.setZoomFactor(integration.getZoomFactor() * factor);
			}
		}
	}
}
