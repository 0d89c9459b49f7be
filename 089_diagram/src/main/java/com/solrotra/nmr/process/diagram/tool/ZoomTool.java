/*
 * Turns mouse-wheel turns over a spectrum diagram into zoom commands. mouseWheelScrolled picks a
 * mode from the modifier keys and the part under the pointer and stores it in style. It then
 * anchors the zoom at the data index under the pointer and steps the viewer's DPZoomManager in or
 * out from the data's current scale. Finally it builds and executes the target part's command from
 * a ZoomRequst carrying the new total scale and the mode.
 */
package com.solrotra.nmr.process.diagram.tool;

import java.util.Iterator;
import java.util.List;

import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.diagram.editparts.AxisEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.requests.ZoomRequst;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

/**
 * 该类实现了对谱图的放大缩小操作
 */
@SuppressWarnings("restriction")
public class ZoomTool extends TargetingTool {

	private DPZoomManager zoomMgr; // 缩放管理器

	private int style = 0; // 0——初始状态；<br>1——对y轴放大/缩小；<br>2——对x轴放大/缩小；<br>3——对x轴位移操作——通过操作x轴显示框的右侧边界实现放大缩小

	/**
	 * 返回命令名称
	 */
	protected String getCommandName() {

		if (style == 1) // 对y轴放大缩小
			return "Req_zoom";
		else if (style == 2) // 对x轴放大缩小
			return "req_Xzoom";
		else if (style == 3) // 对x轴位移——通过操作x轴显示区域的边界实现放大缩小
			return "req_zoomX";
		// Style 0, the initial state, has no command name.
		return null;
	}

	/**
	 * 响应鼠标滚轮事件
	 */
	@Override
	public void mouseWheelScrolled(Event event, EditPartViewer viewer) {
		// The mask must equal CTRL exactly. Ctrl with Shift takes the else branch, fails the SHIFT
		// equality too, and zooms the y axis without the shift flag.
		if (event.stateMask == SWT.CTRL)
		/* 对x坐标进行放大缩小 */
		{
			style = 2; 
			setViewer(viewer);
			performMouseWheelForX(event, viewer);
		} else { // 对y坐标进行放大缩小
			if (event.stateMask == SWT.SHIFT) {
				// getTargetRequest may create the request here, before a style is chosen;
				// updateTargetRequest sets the style again later.
				ZoomRequst request = (ZoomRequst) getTargetRequest();
				request.setShift(true);
			}
			setViewer(viewer);
			performMouseWheel(event, viewer);
		}

	}

	/**
	 * 对x轴显示的区域进行放大、缩小操作
	 * 
	 * @param event
	 *            事件
	 * @param viewer
	 *            viewer
	 */
	@SuppressWarnings("unchecked")
	private void performMouseWheelForX(Event event, EditPartViewer viewer) {
		updateTargetUnderMouse(); // 设置target EditPart
		EditPart tarEditPart = getTargetEditPart();
		if (tarEditPart == null)
			return;
		if (tarEditPart instanceof DiagContainerEditPart) {
			zoomMgr = (DPZoomManager) viewer.getProperty(DPZoomManager.class
					.toString());

			DiagEditPart editPart = (DiagEditPart) ((DiagContainerEditPart) tarEditPart)
					.getEditPart(DPElementType.DiagData1D);
			DiagData dd = (DiagData) editPart.getModel();
			DiagFigure df = (DiagFigure) editPart.getPrimaryFigure();

			// The pointer x becomes a fractional data index. When it is at least 0 and below the
			// data size, it becomes the zoom anchor, and every overlaid model gets the index of
			// the same ppm value, so all traces zoom about one point.
			float currIndex = df.getIndexByX(getLocation().x); // 获得x坐标对应的索引值
			if (currIndex >= 0 && currIndex < dd.getDataSize()) {
				dd.setIndex(currIndex);
				float ppm = DiagDataUtils.getXValueByIndex(dd, currIndex,
						SpecXUnit.ppm.toString());
				List<? extends DiagData> otherModels = editPart.getOtherModels();
				for (Iterator iterator = otherModels.iterator(); iterator
						.hasNext();) {
					DiagData otherModel = (DiagData) iterator.next();
					float index = DiagDataUtils
							.getIndexByXValue(otherModel, ppm);
					otherModel.setIndex(index);
				}
			}

			if (zoomMgr != null) {
				// The manager starts from the data's current x scale, so zoomIn and zoomOut step
				// relative to it.
				zoomMgr.setTotalScale(dd.getXScale());
				if (event.count > 0) {
					// Zooming in stops once the visible span endX - startX is 1 or less; this
					// return also skips handleFinished.
					if (dd.getEndX() - dd.getStartX() <= 1)
						return;
					zoomMgr.zoomIn();
				} else {
					zoomMgr.zoomOut();
				}
				// 设置tool对应的request实例
				updateTargetRequest();
				unlockTargetEditPart(); // 不再锁定tatget EditPart
				// 根据request创建指定的Command实例
				setCurrentCommand(getCommand());
				executeCurrentCommand(); // 执行刚创建的command
				// Setting doit to false cancels the default handling of the wheel event, such as
				// scrolling.
				event.doit = false;
			}
			handleFinished();
		}
	}

	/**
	 * 创建tool对应的request实例
	 * 
	 */
	protected Request createTargetRequest() {
		// Uses the style current when the request is first created; updateTargetRequest sets it
		// again each time.
		return new ZoomRequst(style);
	}

	/**
	 * 设置request实例的参数
	 */
	protected void updateTargetRequest() {
		ZoomRequst request = (ZoomRequst) getTargetRequest();
		// Without a zoom manager the request is left unchanged.
		if (zoomMgr == null)
			return;
		// The number is set only for container targets; for style 3 the target is an AxisEditPart,
		// so the request keeps its earlier number.
		if (this.getTargetEditPart() instanceof DiagContainerEditPart) {
			DiagContainer model = (DiagContainer) ((DiagContainerEditPart) this
					.getTargetEditPart()).getModel();
			request.setNo(model.getNo());
		}
		request.setTotalScale(zoomMgr.getTotalScale());
		request.setStyle(style);
	}

	protected boolean handleEnteredEditPart() {
		return false;
	}

	/**
	 * 当前未使用该函数处理
	 */
	protected boolean handleMove() {
		// Pointer moves are consumed without doing anything.
		return true;
	}

	/**
	 * 对y轴进行放大、缩小操作
	 * 
	 * @param event
	 *            事件
	 * @param viewer
	 *            viewer
	 */
	@SuppressWarnings("unchecked")
	private void performMouseWheel(Event event, EditPartViewer viewer) {
		updateTargetUnderMouse(); // 设置target EditPart
		EditPart tarEditPart = getTargetEditPart();
		if (tarEditPart == null)
			return;
		if (tarEditPart instanceof DiagContainerEditPart) { // 如果当前鼠标指向的是“DiagContainerEditPart”
			// A wheel turn over the container zooms the y axis, starting from the data's y scale.
			style = 1;
			zoomMgr = (DPZoomManager) viewer.getProperty(DPZoomManager.class
					.toString());

			DiagData dd = (DiagData) ((DiagContainerEditPart) tarEditPart)
					.getEditPart(DPElementType.DiagData1D).getModel();
			if (zoomMgr != null) {
				zoomMgr.setTotalScale(dd.getYScale());
				if (event.count > 0) {
					zoomMgr.zoomIn();
				} else {
					zoomMgr.zoomOut();
				}
				// 设置tool对应的request实例
				updateTargetRequest();
				unlockTargetEditPart(); // 不再锁定tatget EditPart
				// 根据request创建指定的Command实例
				setCurrentCommand(getCommand());
				executeCurrentCommand(); // 执行刚创建的command
				event.doit = false;
			}
		} else if (tarEditPart instanceof AxisEditPart) { // 如果当前鼠标指向的是“AxisEditPart”图形对应的EditPart
			// A wheel turn over the x axis zooms x using the container's 1D data, anchored at the
			// pointer.
			style = 3;
			zoomMgr = (DPZoomManager) viewer.getProperty(DPZoomManager.class
					.toString());
			DiagContainerEditPart dce = (DiagContainerEditPart) ((AxisEditPart) tarEditPart)
					.getParent();
			DiagEditPart editPart = (DiagEditPart) dce
					.getEditPart(DPElementType.DiagData1D);
			DiagData dd = (DiagData) editPart.getModel();
			DiagFigure df = (DiagFigure) editPart.getPrimaryFigure();

			/* 获取x轴显示区域的右侧边界 */
			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			// The 1-by-1 rectangle only yields the pointer x again.
			int xPixel = rt.getTopLeft().x;
			float startIndex = df.getIndexByX(xPixel);
			// A pointer index before the data's start value ends the call with no zoom and no
			// handleFinished.
			if (startIndex < dd.getStartX())
				return;
			if (startIndex >= 0 && startIndex < dd.getDataSize()) {
				float ppm = DiagDataUtils.getXValueByIndex(dd, startIndex,
						SpecXUnit.ppm.toString());
				dd.setIndex(startIndex);
				List<? extends DiagData> otherModels = editPart.getOtherModels();
				for (Iterator iterator = otherModels.iterator(); iterator
						.hasNext();) {
					DiagData otherModel = (DiagData) iterator.next();
					float index = DiagDataUtils
							.getIndexByXValue(otherModel, ppm);
					otherModel.setIndex(index);
				}
			}

			if (zoomMgr != null) {
				zoomMgr.setTotalScale(dd.getXScale());
				if (event.count > 0) {
					if (dd.getEndX() - dd.getStartX() <= 1)
						return;
					zoomMgr.zoomIn();
				} else {
					zoomMgr.zoomOut();
				}
				// 设置tool对应的request实例
				updateTargetRequest();
				unlockTargetEditPart(); // 不再锁定tatget EditPart
				// 根据request创建指定的Command实例
				setCurrentCommand(getCommand());
				executeCurrentCommand(); // 执行刚创建的command
				event.doit = false;
			}
		}

		// Runs on every path that does not return early, including parts that are neither
		// containers nor axes.
		handleFinished();
	}

}
