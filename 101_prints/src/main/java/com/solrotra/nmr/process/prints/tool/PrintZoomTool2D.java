/*
 * Zooms 2D print plots and their projections with the mouse wheel. Only PrintDiagEditPart2D and
 * PrintProjectionEditPart targets react. For a plot, the starting level depends on its figure
 * type, and the viewer's 2D zoom manager steps it in or out. For a projection, a fixed factor or
 * its reciprocal is chosen. updateTargetRequest copies the level or the factor into a
 * ZoomRequst2D, then the command is executed and the wheel event is consumed.
 */
package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager2D;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.requests.ZoomRequst2D;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.editparts.PrintProjectionEditPart;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.widgets.Event;

public class PrintZoomTool2D extends TargetingTool {

	private final float Scale = 1.15f;
	/**
	 * This is the factor for a single wheel notch. It is replaced on each event rather than
	 * accumulated.
	 */
	private float appendScale = Scale;
	private DPZoomManager2D zoomMgr2D;

	public PrintZoomTool2D(boolean isSpec) {
	}

	/**
	 * @return the Command Name
	 */
	@Override
	protected String getCommandName() {
		return "Req_zoom_2D";
	}

	/**
	 * @return the request
	 */
	@Override
	protected Request createTargetRequest() {
		return new ZoomRequst2D();
	}

	@Override
	protected void updateTargetRequest() {
		ZoomRequst2D request = (ZoomRequst2D) getTargetRequest();
		if (getTargetEditPart() instanceof PrintDiagEditPart2D) {
			// Without a zoom manager the plot request gets no level, but a command is still
			// requested.
			if (zoomMgr2D == null) {
				return;
			}
			request.setLeveldisplay(zoomMgr2D.getLeveldisplay());
		} else if (getTargetEditPart() instanceof PrintProjectionEditPart) {
			request.setAppendScale(appendScale);
		}
	}

	@Override
	public void mouseWheelScrolled(Event event, EditPartViewer viewer) {
		setViewer(viewer);
		performViewerMouseWheel(event, viewer);
	}

	protected void performViewerMouseWheel(Event event, EditPartViewer viewer) {
		updateTargetUnderMouse();

		EditPart tarEditPart = getTargetEditPart();

		if (!(tarEditPart instanceof PrintDiagEditPart2D)
				&& !(tarEditPart instanceof PrintProjectionEditPart)) {
			return;
		}
		// The manager is read again from the viewer on each event and may be null.
		zoomMgr2D = (DPZoomManager2D) viewer
				.getProperty(DPZoomManager2D.class.toString());
		if (tarEditPart instanceof PrintDiagEditPart2D) {
			PrintDiagData2D dd = (PrintDiagData2D) tarEditPart.getModel();
			// 缩放二维index值变化
			float level = dd.getLevelDisplay();
			// 缩放时级别是加还是减
			boolean added = true;
			// Bitmap plots start from their bitmap level, stacked plots from their vertical scale,
			// and every other type from the display level.
			if (dd.getDiagFigure2DType().equals(DiagFigure2DType.BITMAP)) {
				level = dd.getBitmapLevel();
			} else if (dd.getDiagFigure2DType().equals(DiagFigure2DType.STACKED)) {
				// 应当使用垂直级别
				level = dd.getVerticalScale();
				// Stacked plots tell the manager to step its base value by subtracting instead of
				// adding.
				added = false;
			}
			if (zoomMgr2D != null) {
				zoomMgr2D.setLeveldisplay(level);
				// 设置缩放基础指数加还是减值的方式
				zoomMgr2D.setAdded(added);
				if (event.count > 0) {
					zoomMgr2D.zoomIn();
				} else {
					zoomMgr2D.zoomOut();
				}
			}
		} else if (tarEditPart instanceof PrintProjectionEditPart) {
			// 二维投影缩放
			if (event.count > 0) {
				appendScale = Scale;
			} else {
				// 1/1.15 is about 0.870, so one notch out and one notch in multiply to 1.
				appendScale = 1 / Scale;
			}
		}
		updateTargetRequest();
		unlockTargetEditPart();
		setCurrentCommand(getCommand());
		this.executeCurrentCommand();

		// Consumes the wheel event so it gets no default processing.
		event.doit = false;
		handleFinished();

	}

}
