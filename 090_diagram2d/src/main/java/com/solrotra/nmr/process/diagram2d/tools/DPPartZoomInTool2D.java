/*
 * Rubber-band zoom for 2D spectra: a left press records the start point, dragging draws a
 * half-transparent selection box, and release sends a DPPartZoomInRequest2D whose start and end
 * are relative to the plot. While hovering, it draws the same crosshair and ppm/Hz/value readout
 * as the cursor tool, and the number of pixels the readout is pushed down depends on where titles
 * are placed. A double click skips the drag and builds one compound full-view command across every
 * container of the active editor. diagBounds is refreshed on each move and then read by check()
 * and updateTargetRequest, so a press relies on a previous move over the plot.
 */
package com.solrotra.nmr.process.diagram2d.tools;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.PointInfoFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.commands.ShowFullCommand;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.commands.ShowFullCommand2D;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.swt.events.MouseEvent;

/**
 * Combines the hover readout with drag selection; every erase path goes through eraseAllFeedback
 * or eraseSelectionFeedback.
 */
public class DPPartZoomInTool2D extends FeedbackTool2D {
	/**
	 * Null unless a drag is in progress; it is created lazily and reset to null when the box is
	 * erased.
	 */
	private Figure selectionFigure;
	/**
	 * 专用于显示数学相关游标信息对话框
	 */
	protected PointInfoFigure fig;
	/**
	 * 对象的可视外框（位于整个编辑器中用于计算最终坐标的原始坐标）
	 */
	private Rectangle diagBounds = new Rectangle();

	/**
	 * 左键按下时的位置（对于编辑器绘图区左上角的相对坐标）
	 */
	private int x, y;

	/**
	 * 构造器。
	 */
	public DPPartZoomInTool2D() {
		super();

		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);

		fig = new PointInfoFigure(ColorConstants.red);
	}

	/**
	 * 鼠标按下事件，双击时全部显示
	 */
	@Override
	public void mouseDown(MouseEvent me, EditPartViewer viewer) {
		// From the second click of a double click onward, the full view runs instead of a new drag
		// starting.
		if (null != me && me.count >= 2) {
			performShowFull();
			return;
		}
		super.mouseDown(me, viewer);
	}

	/**
	 * 全部显示
	 */
	private void performShowFull() {
		// 删除全部反馈
		eraseAllFeedback();

		// With no active graphical editor, the double click only clears feedback.
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (null == editor) {
			return;
		}

		// All full-view commands go into one compound command, so a single undo restores every
		// container.
		CompoundCommand cmds = new CompoundCommand();
		for (DiagContainer container : editor.getDiagContainers()) {
			// isSpec picks the 2D model and command; otherwise the 1D ones are used, and
			// containers without that property are skipped.
			if (editor.isSpec()) {
				DiagData2D dd2d = (DiagData2D) container.getProperty(DPElementType.DiagData2D);
				if (null != dd2d) {
					ShowFullCommand2D cmd = new ShowFullCommand2D();
					cmd.setModel(dd2d);
					cmds.add(cmd);
				}
			} else {
				DiagData dd = (DiagData) container.getProperty(DPElementType.DiagData1D);
				if (null != dd) {
					ShowFullCommand cmd = new ShowFullCommand();
					cmd.setModel(dd);
					cmds.add(cmd);
				}
			}
		}

		// GEF's CompoundCommand cannot execute when it is empty, so nothing is pushed when no
		// container qualified.
		if (cmds.canExecute()) {
			getCurrentViewer().getEditDomain().getCommandStack().execute(cmds);
		}
	}

	/**
	 * 获取当前工具要处理的命令的名称。
	 *
	 * @return 命令名称
	 */
	@Override
	protected String getCommandName() {
		return "Part_zoom__2D";
	}

	/**
	 * 创建当前工具的左键事件需要处理的请求给命令。
	 *
	 * @return 请求
	 */
	@Override
	protected Request createTargetRequest() {
		Request request = new DPPartZoomInRequest2D();
		request.setType(getCommandName());
		return request;
	}

	/**
	 * 更新当前工具的MOU事件需要处理的请求给命令。
	 */
	@Override
	protected void updateTargetRequest() {
		// Converts the box to plot-relative corners; for example, box (120,60,80,40) with
		// diagBounds at (20,10) gives start (100,50) and end (180,90). With no box, the request
		// keeps its earlier values.
		DPPartZoomInRequest2D request = (DPPartZoomInRequest2D) getTargetRequest();
		if (null != selectionFigure) {
			Rectangle bounds = selectionFigure.getClientArea();

			request.setStart(new Point(bounds.x - diagBounds.x, bounds.y - diagBounds.y));
			request.setEnd(new Point(bounds.x + bounds.width - diagBounds.x,
					bounds.y + bounds.height - diagBounds.y));
		}
	}

	/**
	 * 根据请求，获取相应的命令。
	 *
	 * @return 命令
	 */
	@Override
	protected Command getCommand() {
		// Returns null when no edit part lies under the mouse.
		if (getTargetEditPart() == null) {
			return null;
		}

		return getTargetEditPart().getCommand(getTargetRequest());
	}

	/**
	 * 对无效的请求作出处理。
	 *
	 * @return 总是返回true
	 */
	@Override
	protected boolean handleInvalidInput() {
		// 删除选择框
		eraseSelectionFeedback();

		// Invalid input drops only the selection box; the hover readout and crosshair stay.
		return true;
	}

	/**
	 * 执行鼠标移动事件。
	 */
	@Override
	public void performHandleMove() {
		// 删除全部反馈
		eraseAllFeedback();

		if (null != getFeedback()) {
			// 获取DiagEditPart
			final DiagEditPart2D part = getDiagEditPart();
			if (null == part) {
				return;
			}

			// 十字交叉线不能超出对象的有效区域
			diagBounds = part.getPrimaryFigure().getBounds();
			// diagBounds set here is the same value check() and updateTargetRequest use later.
			if (!diagBounds.contains(getLocation())) {
				return;
			}

			// 添加数据提示
			addFeedback(fig);

			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);

			fig.translateToRelative(rt);
			// The focus point is relative to the plot's top-left corner, the same frame the
			// readout draws in.
			fig.setFocusPoint(new Point(rt.x - diagBounds.x, rt.y - diagBounds.y));

			// 添加数据十字线
			addLineOnProjection(new Point(rt.x, rt.y));

			// 添加光标跟随提示
			DiagData2D dd2D = (DiagData2D) part.getModel();
			DiagFigRender2D figRender = (DiagFigRender2D) dd2D.getFigureRender();
			// Titles are rebuilt only when cursor info is on; the y offset is set only inside this
			// branch as well.
			if (figRender.isShowCursorInfo()) {
				// 获取点击处的索引点坐标
				Point indexPoint = dd2D
						.convertPixelPointToDataPoint(new Point(rt.x - diagBounds.x, rt.y - diagBounds.y));

				// 有效性检查
				if (dd2D.indexIsAvailable(((PrecisionPoint) indexPoint).preciseX, ((PrecisionPoint) indexPoint).preciseY)) {
					// 计算横纵坐标实际含义
					String ppm = MathUtils.getStrForNDecimal(
							DiagDataUtils2D.getValueByIndex(((PrecisionPoint) indexPoint).preciseX, dd2D.getFrqb(),
									dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.ppm.toString()),
							3);
					// Values are formatted as strings with 3 decimals, from the fractional column
					// index and the direct-dimension parameters.
					String hz = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(((PrecisionPoint) indexPoint).preciseX, dd2D.getFrqb(),
									dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.Hz.toString()),
							3);

					// The row index counts from the far end of the trace axis; for example, 64
					// traces and preciseY 3.2 give 60.79999999, shown as 60.
					double index = DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - 0.00000001
							- ((PrecisionPoint) indexPoint).preciseY;
					String ppm1 = MathUtils
							.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(index, dd2D.getFrqb1(),
									dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.ppm.toString()), 3);
					String hz1 = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(index, dd2D.getFrqb1(),
							dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.Hz.toString()), 3);

					// Both indices are truncated toward zero for the label and the value lookup.
					int index_x = (int) ((PrecisionPoint) indexPoint).preciseX;
					int index_y = (int) ((PrecisionPoint) indexPoint).preciseY;

					String colInfo = "col: " + ppm + " ppm/" + hz + "Hz index=" + index_x;
					String rowInfo = "row: " + ppm1 + " ppm/" + hz1 + "Hz index=" + (int) index;
					// The value is read at the unflipped row index_y, not the reversed index
					// printed in rowInfo.
					String value = "value: " + DiagDataUtils2D.getReverseValue(dd2D.getDatas(), dd2D.getMode(), index_y, index_x);

					fig.setTitles(new String[] { colInfo, rowInfo, value });
					
					// The preference string is compared with the enum constant's name.
					boolean titleShowInsideSpec= CommonStruct.TitlePositionIn2D.InsideSpec.toString().equals(DPPrefPageUtil.getValueOfTitlePosIn2D());
					if(titleShowInsideSpec && figRender.isShowTitle())
					{
						//小特例 ： 如果谱图标题显示在谱图内部，则左上角的坐标显示位置Y方向需后移25个像素
						fig.setyOffset(25);
					}
					else
					{
						fig.setyOffset(0);
					}
				}
			}
			fig.setShowIndex(figRender.isShowCursorInfo());

			// A copy keeps the readout from sharing the layer's Rectangle instance.
			Rectangle bounds = getFeedback().getBounds().getCopy();
			fig.setBounds(bounds);
			fig.validate();
		}
	}

	/**
	 * 执行左键按下事件。
	 *
	 * @param button 鼠标按键
	 */
	@Override
	public void performHandleDown(int button) {
		// The press point is stored in viewer coordinates so check() can compare it with
		// diagBounds.
		x = getLocation().x;
		y = getLocation().y;
	}

	/**
	 * 执行鼠标拖动事件。
	 */
	@Override
	public void performDragInProgress() {
		// A drag that began left of or above the plot shows no box.
		if (false == check()) {
			return;
		}

		showSelectionFeedback();
	}

	/**
	 * 执行鼠标弹起事件。
	 */
	@Override
	public void performHandleUp() {
		// Illustration containers do not zoom; release returns before any request is built.
		if (isIllustration()) {
			return;
		}

		if (false == check()) {
			NmrDPLog.proLogger().warn("Out of bounds.");
			return;
		}

		// This must run before eraseSelectionFeedback, which sets selectionFigure to null; the
		// other way round, the request would get no corners.
		updateTargetRequest();

		// 删除选择框
		eraseSelectionFeedback();

		setCurrentCommand(getCommand());
		// The target is unlocked before execution so the next move can pick a new edit part.
		unlockTargetEditPart();

		executeCurrentCommand();
	}

	/**
	 *
	 * 鼠标从外面进入DiagEditPart
	 */
	@Override
	protected void performEntered() {
		eraseAllFeedback();
		super.performEntered();
	}

	/**
	 * 鼠标离开DiagEditPart
	 */
	@Override
	protected void performExited() {
		// 删除全部反馈
		eraseAllFeedback();
		super.performExited();
	}

	/**
	 * 判断左键按下位置是否不在图形左上角的左侧或上方。
	 *
	 * @return true: 是，false: 否
	 */
	private boolean check() {
		// Only the left and top edges are checked; for example, diagBounds at (20,10) and a press
		// at (15,40) fail the check.
		if (diagBounds.x > x || diagBounds.y > y) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * 显示选择框。
	 */
	private void showSelectionFeedback() {
		IFigure feedbackLayer = getFeedback();
		if (null == feedbackLayer) {
			return;
		}
		// The layer bounds limit how far the box may extend to the right and downward.
		Rectangle bounds = feedbackLayer.getBounds();

		// 删除数据提示
		removeFeedback(fig);
		// 删除反馈的十字线
		eraseLineOnProjection();

		// 添加选择框
		Rectangle rect = getSelectionRectangle();
		IFigure selectionFigure = getSelectionFeedbackFigure();
		// When the box passes the layer's right edge, its width is recomputed from the layer width
		// and the box's x.
		if ((rect.x + rect.width) > (bounds.x + bounds.width)) {
			rect.width = bounds.width - rect.x + 80;
		}

		if ((rect.y + rect.height) > (bounds.y + bounds.height)) {
			rect.height = bounds.height - rect.y + 80;
		}

		// The drag rectangle is in viewer coordinates, so it is converted before it becomes the
		// figure's bounds.
		selectionFigure.translateToRelative(rect);
		selectionFigure.setBounds(rect);

		selectionFigure.validate();
	}

	/**
	 * 获取选择框的区域。
	 *
	 * @return 选择框的区域
	 */
	private Rectangle getSelectionRectangle() {
		// Built from the press point and the current point, so dragging up or to the left still
		// gives a positive size.
		return new Rectangle(getStartLocation(), getLocation());
	}

	/**
	 * 获取选择框。
	 *
	 * @return 选择框
	 */
	private IFigure getSelectionFeedbackFigure() {
		// The figure is added to the feedback layer only when it is created; after an erase, the
		// next drag builds a new one.
		if (selectionFigure == null) {
			selectionFigure = new RectangleFigure() {
				@Override
				protected void fillShape(Graphics graphics) {
					// A half-transparent fill keeps the spectrum under the box visible.
					graphics.setAlpha(128);
					super.fillShape(graphics);
				}
			};
			selectionFigure.setBorder(new LineBorder(ColorConstants.red, 1));
			selectionFigure.setBackgroundColor(ColorConstants.yellow);
			addFeedback(selectionFigure);
		}

		return selectionFigure;
	}

	/**
	 * 删除选择矩阵等反馈图标。
	 */
	private void eraseSelectionFeedback() {
		// Nulling the field makes the next drag create and add a fresh figure.
		if (null != selectionFigure) {
			removeFeedback(selectionFigure);
			selectionFigure = null;
		}
	}

	/**
	 * 删除所有反馈图标。
	 */
	private void eraseAllFeedback() {
		// 删除跟随数据提示
		removeFeedback(fig);

		// 删除全部反馈
		eraseSelectionFeedback();
		// Also clears everything the projection figures contain.
		eraseLineOnProjection();
	}

	/**
	 * 删除所有反馈图标并停用工具。
	 */
	@Override
	public void deactivate() {
		// 删除全部反馈
		eraseAllFeedback();

		super.deactivate();
	}
}
