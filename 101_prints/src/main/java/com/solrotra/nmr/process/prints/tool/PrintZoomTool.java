/*
 * Zooms print diagrams with the mouse wheel. Ctrl alone only records style 2. Otherwise the edit
 * part under the pointer decides the zoom. A workspace resolves to its selected container, and a
 * container is zoomed vertically from its Y scale. An axis is zoomed horizontally from its X scale
 * and is anchored at the data point under the pointer. The zoom manager is read from a viewer
 * property and steps in or out. updateTargetRequest then copies its total scale, the style and the
 * container number into a ZoomRequst, and the resulting command is executed. The zoom manager
 * field stays shared between wheel events.
 */
package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram.requests.ZoomRequst;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintAxisEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.utils.PrintDiagDataUtils;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

public class PrintZoomTool extends TargetingTool {

	private DPZoomManager zoomMgr;
	/**
	 * Copied into the request by updateTargetRequest before each command: 1 for container zoom, 2
	 * after Ctrl, 3 for axis zoom.
	 */
	private int style = 0;

	public PrintZoomTool() {
	}

	/**
	 * @return the Command Name
	 */
	@Override
	protected String getCommandName() {
		return "Req_zoom";
	}

	@Override
	public void mouseWheelScrolled(Event event, EditPartViewer viewer) {
		// Exact comparison: only Ctrl with no other modifier takes this branch, and the wheel does
		// nothing more for that event.
		if (event.stateMask == SWT.CTRL) {
			style = 2;
			return;
		}
		// Shift alone marks the request, then zooming goes on as usual.
		if (event.stateMask == SWT.SHIFT) {
			ZoomRequst request = (ZoomRequst) getTargetRequest();
			request.setShift(true);
		}
		
		setViewer(viewer);
		performMouseWheel(event, viewer);
	}

	/**
	 * @return the request
	 */
	@Override
	protected Request createTargetRequest() {
		// The style given here is overwritten by updateTargetRequest before each command.
		return new ZoomRequst(style);
	}

	@Override
	protected void updateTargetRequest() {
		ZoomRequst request = (ZoomRequst) getTargetRequest();
		// The zoom manager is null until performMouseWheel has read it from the viewer; until then
		// the request is left as it is.
		if (zoomMgr == null) {
			return;
		}

		// The container number is set only when the target itself is a container. With a workspace
		// or axis target the request keeps whatever number it already had.
		if (getTargetEditPart() instanceof PrintDiagContainerEditPart) {
			PrintDiagContainer model = (PrintDiagContainer) ((PrintDiagContainerEditPart) getTargetEditPart())
					.getModel();
			request.setNo(model.getNo());
		}

		request.setTotalScale(zoomMgr.getTotalScale());
		request.setStyle(style);
	}

	/**
	 * 鼠标移动不做处理
	 * 
	 * @return always <code>true</code>
	 */
	@Override
	protected boolean handleMove() {
		return true;
	}

	/**
	 * 滚轮缩放
	 * 
	 * @param event
	 * @param viewer
	 */
	private void performMouseWheel(Event event, EditPartViewer viewer) {
		updateTargetUnderMouse();

		EditPart tarEditPart = getTargetEditPart();

		if (tarEditPart == null) {
			return;
		}

		PrintDiagContainerEditPart pdcep = null;
		if (tarEditPart instanceof PWorkspaceEditPart) {
			// 获得当前选择图所在的
			PWorkspaceContainer wsContainer = (PWorkspaceContainer) ((PWorkspaceEditPart) tarEditPart)
					.getModel();
			// 获得选择容器索引号
			int currIndex = wsContainer.getSelectTraceIndex();
			// 获得选择容器
			pdcep = (PrintDiagContainerEditPart) ((PWorkspaceEditPart) tarEditPart)
					.getChildren().get(currIndex);
			style = 1;
		} else if (tarEditPart instanceof PrintDiagContainerEditPart) {
			pdcep = (PrintDiagContainerEditPart) tarEditPart;
			style = 1;
		} else if (tarEditPart instanceof PrintAxisEditPart) {
			style = 3;
			pdcep = (PrintDiagContainerEditPart) tarEditPart.getParent();
			zoomMgr = (DPZoomManager) viewer
					.getProperty(DPZoomManager.class.toString());

			// Only the pointer's x position is used, as the pixel from which the data index is
			// looked up.
			Rectangle rt = new Rectangle(this.getLocation().x,
					this.getLocation().y, 1, 1);
			
			PrintDiagEditPart editPart = (PrintDiagEditPart) pdcep.getEditPart(DPElementType.DiagData1D);
			PrintDiagFigure df = (PrintDiagFigure) editPart.getPrimaryFigure();
			
			
			PrintDiagData dd = (PrintDiagData) editPart.getModel();
			int xPixel = rt.getTopLeft().x;
			int startIndex = df.getIndexByX(xPixel);
			
			// Anchoring is skipped when the pixel maps outside 0 to dataSize minus 1, but zooming
			// still happens.
			if (startIndex >= 0 && startIndex < dd.getDataSize()) {
				float ppm = PrintDiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString());
				dd.setIndex(startIndex);

				// Each overlaid model gets the possibly fractional index at the same ppm value, so
				// every spectrum shares the anchor point.
				for (PrintDiagData otherModel : editPart.getOtherModels()) {
					float index = PrintDiagDataUtils.getIndexByXValue(otherModel, ppm);
					otherModel.setIndex(index);
				}
			}
			
			if (zoomMgr != null) {
				// Axis zoom is seeded from the X scale, while the container path further down uses
				// the Y scale.
				zoomMgr.setTotalScale(dd.getXScale());
				// A positive wheel count zooms in; zero or a negative count zooms out.
				if (event.count > 0) {
					zoomMgr.zoomIn();
				} else {
					zoomMgr.zoomOut();
				}

				updateTargetRequest();
				unlockTargetEditPart();
				setCurrentCommand(getCommand());
				this.executeCurrentCommand();

				// Clearing doit stops the wheel event from its default processing, such as
				// scrolling the viewer.
				event.doit = false;

			}

			// The axis path ends here whether or not a zoom manager was found.
			handleFinished();
			return;
		}

		// Targets that are not a workspace, container or axis end here with no command, and
		// handleFinished is not called.
		if (pdcep == null) {
			return;
		}

		zoomMgr = (DPZoomManager) viewer
				.getProperty(DPZoomManager.class.toString());

		PrintDiagData dd = (PrintDiagData) pdcep.getEditPart(
				DPElementType.DiagData1D).getModel();

		if (zoomMgr != null) {

			zoomMgr.setTotalScale(dd.getYScale());
			if (event.count > 0) {
				zoomMgr.zoomIn();
			} else {
				zoomMgr.zoomOut();
			}
			updateTargetRequest();
			unlockTargetEditPart();
			setCurrentCommand(getCommand());
			executeCurrentCommand();

			event.doit = false;
		}

		handleFinished();
	}

	/**
	 * Overridden to make entering an EditPart a no-op.
	 * 
	 * @see org.eclipse.gef.tools.AbstractTool#handleEnteredEditPart()
	 */
	@Override
	protected boolean handleEnteredEditPart() {
		return false;
	}

}
