/*
 * Shared base for the 2D tools: it finds the 2D spectrum edit part under the mouse, either
 * directly or through the first child of a workspace container, and caches that part's feedback
 * layer for adding and removing figures. Each target update refreshes the cached layer, so
 * subclasses draw on the layer of the spectrum under the cursor. It also lists the projection
 * figures of the container, so a crosshair line can be added to each or all of them cleared.
 * Viewer enter and exit events are turned into performEntered and performExited hooks that
 * subclasses override.
 */
package com.solrotra.nmr.process.diagram2d.tools;

import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.figure.PointLineFigure;
import com.solrotra.nmr.process.diagram2d.figure.ProjectionFigure;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;

/**
 * Subclasses add their own figures; this class handles target lookup, the feedback layer and
 * projection lines.
 */
public abstract class FeedbackTool2D extends DPAbstractDragTool {
	/**
	 * The cached feedback layer; it stays null until a 2D edit part has been found.
	 */
	protected Figure feedbackLayer;

	/**
	 * 添加图标。
	 *
	 * @param figure 图标
	 */
	protected void addFeedback(IFigure figure) {
		// Adding does nothing until a feedback layer is known.
		if (feedbackLayer != null) {
			feedbackLayer.add(figure);
		}
	}

	/**
	 * 删除图标。
	 *
	 * @param figure 图标
	 */
	protected void removeFeedback(IFigure figure) {
		// Removes the figure from whatever parent it has, so a figure that was never added is
		// ignored.
		IFigure parent = figure.getParent();
		if (parent != null) {
			parent.remove(figure);
		}
	}

	/**
	 * 获取当前列表的活动编辑部分
	 *
	 * @return 活动编辑部分
	 */
	protected DiagContainerEditPart getDiagContainerEditPart() {
		// For a workspace container, only the first child is used, and it is cast as a diagram
		// container.
		EditPart targetEditPart = getTargetEditPart();
		if (targetEditPart instanceof DiagContainerEditPart) {
			return (DiagContainerEditPart) targetEditPart;
		} else if (targetEditPart instanceof WSContainerEditPart) {
			WSContainerEditPart wsContainerEditPart = (WSContainerEditPart) targetEditPart;
			List<?> contains = wsContainerEditPart.getChildren();
			if (null != contains && contains.size() > 0) {
				return (DiagContainerEditPart) contains.get(0);
			}
		}

		return null;
	}

	/**
	 * 获取当前列表的活动二维谱图编辑部分
	 *
	 * @return 活动编辑部分
	 */
	protected DiagEditPart2D getDiagEditPart() {
		// Follows the same path as getDiagContainerEditPart, then asks the container for its
		// DiagData2D part.
		EditPart targetEditPart = getTargetEditPart();
		if (targetEditPart instanceof DiagContainerEditPart) {
			return (DiagEditPart2D) ((DiagContainerEditPart) getTargetEditPart())
					.getEditPart(DPElementType.DiagData2D);
		} else if (targetEditPart instanceof WSContainerEditPart) {
			WSContainerEditPart wsContainerEditPart = (WSContainerEditPart) targetEditPart;
			List<?> contains = wsContainerEditPart.getChildren();
			if (null != contains && contains.size() > 0) {
				DiagContainerEditPart diagContainerEditPart = (DiagContainerEditPart) contains.get(0);
				return (DiagEditPart2D) diagContainerEditPart
						.getEditPart(DPElementType.DiagData2D);
			}
		}

		return null;
	}

	/**
	 * 获取当前列表的活动反馈图层。
	 *
	 * @return 活动反馈图层
	 */
	protected Figure getFeedback() {
		// Once set, the cached layer is returned as is; updateFeedbackByTarget is what replaces
		// it.
		if (null != feedbackLayer) {
			return feedbackLayer;
		}

		DiagEditPart2D diagEditPart = getDiagEditPart();
		if (null != diagEditPart) {
			feedbackLayer = (Figure) diagEditPart.getLayer(LayerConstants.FEEDBACK_LAYER);
		}

		return feedbackLayer;
	}

	/**
	 * 停用工具。
	 */
	@Override
	public void deactivate() {
		super.deactivate();
	}

	/**
	 * 更新鼠标下面的编辑部分
	 *
	 * @return 鼠标下面的编辑部分是否有变动
	 */
	@Override
	protected boolean updateTargetUnderMouse() {
		// While the target is locked, for example during a drag, the target and layer stay
		// unchanged and false is returned.
		if (!isTargetLocked()) {
			EditPart editPart = null;

			if (getCurrentViewer() != null) {
				editPart = getCurrentViewer().findObjectAtExcluding(
						getLocation(),
						getExclusionSet(),
						getTargetingConditional());
			}

			if (editPart != null) {
				// The found part may pass the request on to another edit part, such as a parent.
				editPart = editPart.getTargetEditPart(getTargetRequest());
			}

			boolean changed = getTargetEditPart() != editPart;
			setTargetEditPart(editPart);

			// The layer is refreshed on every target update, even when the target did not change.
			updateFeedbackByTarget();

			return changed;
		}
		return false;
	}

	/**
	 * 处理鼠标退出事件。
	 */
	@Override
	protected boolean handleViewerExited() {
		// performExited runs only when the superclass handled the exit.
		if (super.handleViewerExited()) {
			performExited();
			return true;
		}
		return false;
	}

	/**
	 * 处理鼠标进入事件。
	 */
	@Override
	protected boolean handleViewerEntered() {
		// This does not call the superclass, and always reports the event as handled.
		performEntered();
		return true;
	}

	protected void performEntered() {
	}

	protected void performExited() {
	}

	/**
	 * 根据目标更新反馈图层。
	 *
	 * @return true: 已更新，false: 无目标
	 */
	protected boolean updateFeedbackByTarget() {
		// With no 2D part under the mouse, the previous layer is kept and false is returned.
		final DiagEditPart2D diagEditPart = getDiagEditPart();
		if (null != diagEditPart) {
			feedbackLayer = (Figure) diagEditPart.getLayer(LayerConstants.FEEDBACK_LAYER);
			return true;
		}

		return false;
	}

	/**
	 * 删除投影上的所有点线。
	 */
	protected void eraseLineOnProjection() {
		// removeAll clears every child of each projection, not just the lines added here.
		List<ProjectionFigure> projectionList = getProjectionList();
		if (null == projectionList || projectionList.isEmpty()) {
			return;
		}

		for (ProjectionFigure projectionFigure : projectionList) {
			projectionFigure.removeAll();
		}
	}

	/**
	 * 在每个投影上添加一个线段。
	 *
	 */
	protected void addLineOnProjection(Point fPoint) {
		List<ProjectionFigure> projectionList = getProjectionList();
		if (null == projectionList || projectionList.isEmpty()) {
			return;
		}

		for (ProjectionFigure projectionFigure : projectionList) {
			// One line per projection, oriented like it and sized to its bounds, all sharing the
			// same focus point.
			PointLineFigure lineFigure = new PointLineFigure(projectionFigure.getOrient());
			lineFigure.setBounds(projectionFigure.getBounds());
			lineFigure.setFocusPoint(fPoint);
			projectionFigure.add(lineFigure);
		}
	}

	/**
	 * 是否为谱图实例，由DiagContainer中的ID来判定
	 * ID为null，表示为普通展开谱，否则为实例谱
	 *
	 * @return true: 为实例谱，false: 非实例谱
	 */
	protected boolean isIllustration() {
		// Returns true only when a 2D part exists and its container's ID is non-null.
		DiagEditPart2D editPart = getDiagEditPart();
		if (null != editPart) {
			DiagContainerEditPart containerEditPart = (DiagContainerEditPart) editPart.getParent();
			DiagContainer diagContainer = (DiagContainer) containerEditPart.getModel();
			if (diagContainer.getID() != null) {
				return true;
			}
		}
		else {
			return false;
		}
		return false;
	}

	/**
	 * 获取当前列表的所有投影列表。
	 *
	 * @return 所有投影列表
	 */
	private List<ProjectionFigure> getProjectionList() {

		List<DPAbstractEditPart> projectionList = null;
		DiagContainerEditPart diagContainerEditPart = getDiagContainerEditPart();
		if (null == diagContainerEditPart) {
			return null;
		}

		// Returns null when there is no container or the container has no projection parts.
		projectionList = diagContainerEditPart.getEditPartList(DPElementType.Projection);
		List<ProjectionFigure> pList = null;
		if (null == projectionList || projectionList.isEmpty()) {
			return pList;
		}

		// A new list is built on each call from the projection edit parts' figures.
		pList = new CopyOnWriteArrayList<ProjectionFigure>();
		for (DPAbstractEditPart part2 : projectionList) {
			// Every part listed under Projection is cast as a ProjectionEditPart.
			ProjectionEditPart pEditPart = (ProjectionEditPart) part2;
			ProjectionFigure projectionFigure = (ProjectionFigure) pEditPart.getFigure();
			pList.add(projectionFigure);
		}

		return pList;
	}

}
