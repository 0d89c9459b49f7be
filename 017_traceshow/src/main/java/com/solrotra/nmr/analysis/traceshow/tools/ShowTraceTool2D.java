/*
 * Provides a GEF tool for a 2D NMR editor that does one of two things depending on the active
 * editor's show style. On the FID page it writes a time, index and value readout into an info
 * figure as the mouse moves. On the spectrum page it draws a crosshair with row and column traces
 * and labels. A drag draws a selection rectangle, and releasing the mouse turns that rectangle
 * into a zoom request, which the target edit part executes. The move handlers store diagBounds;
 * check() and updateTargetRequest() later read those bounds, together with the press point saved
 * in performHandleDown.
 */
package com.solrotra.nmr.analysis.traceshow.tools;

import com.solrotra.nmr.analysis.traceshow.helper.ExportTraceUtils;
import com.solrotra.nmr.analysis.traceshow.helper.ShowType;
import com.solrotra.nmr.analysis.traceshow.ui.InfoFigure;
import com.solrotra.nmr.analysis.traceshow.ui.TraceFigure;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;
import com.solrotra.nmr.process.diagram2d.tools.FeedbackTool2D;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class ShowTraceTool2D extends FeedbackTool2D { 
	/**
	 * Holds the default only until the constructor or setShowType replaces it.
	 */
	private  ShowType showType = ShowType.BOTH;
	private Figure selectionFigure;
	private TraceFigure traceFigure;
	/**
	 * Starts as an empty rectangle at the origin and is replaced by the move handlers, so before
	 * any move check() accepts every press with non-negative coordinates.
	 */
	private Rectangle diagBounds = new Rectangle();
	/**
	 * Holds the absolute press location, with y below, set in performHandleDown and tested by
	 * check().
	 */
	private int x;
	private int y;
	
	InfoFigure infoFigure = null;
	/**
	 * Slot 0 stays fixed; hanleMoveOnFidPage rewrites slots 1 to 3 on every move.
	 */
	String[] titles = new String[] { Messages.tipLineInfo, "", "", "" };
	private DiagEditPart fidEditPart = null;
	private IFigure fidFeedBack = null;
	private FidData fidData;
	
	//是否满足基本的执行条件
	private boolean canExec;
	
	/**
	 * Only when the show style is 0 is the info figure attached to the target edit part's feedback
	 * layer, sized to that layer, and the active workspace's FID data taken. Otherwise infoFigure,
	 * fidFeedBack and fidData stay null, and the FID move handler returns early.
	 */
	public ShowTraceTool2D(ShowType showType, InfoFigure infoFigure) {
		this.showType = showType;
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		traceFigure = new TraceFigure(showType);
		
		DiagEditorInput input = (DiagEditorInput)DPUtils.getActiveNmrEditor().getEditorInput();
		if (input.getShowStyle() == 0){
			this.infoFigure = infoFigure;
			fidEditPart = (DiagEditPart)EditPart2DUtils.getTargetDiagEditPart();
			fidFeedBack = fidEditPart.getLayer("Feedback Layer");
			infoFigure.setBounds(fidFeedBack.getBounds().getCopy());
			fidFeedBack.add(infoFigure);
			WorkSpace currentWS = NmrDataCenter.getInstance().getActiveWorkSpace();
			fidData = currentWS.getFidData();//使用当前工作空间的数据
		}
	}
	
	@Override
	protected String getCommandName() {
		return "Part_zoom__2D";
	}
	
	@Override
	protected Request createTargetRequest() {
		DPPartZoomInRequest2D request = new DPPartZoomInRequest2D();
		request.setType(getCommandName());
		return request;
	}
	
	@Override
	protected void updateTargetRequest() {
		// Converts the selection's client area into coordinates relative to diagBounds; for
		// example, area (120,80,50,30) with diagBounds at (100,50) gives start (20,30) and end
		// (70,60). With no selection figure, the request keeps its earlier points.
		DPPartZoomInRequest2D request = (DPPartZoomInRequest2D) getTargetRequest();
		if (null != selectionFigure) {
			Rectangle bounds = selectionFigure.getClientArea();
			request.setStart(new Point((bounds.x - diagBounds.x), (bounds.y - diagBounds.y)));
			request.setEnd(new Point((bounds.x + bounds.width - diagBounds.x), (bounds.y + bounds.height - diagBounds.y)));
		}
	}
	
	@Override
	protected Command getCommand() {
		if (getTargetEditPart() == null)
			return null;
		return getTargetEditPart().getCommand(getTargetRequest());
	}
	
	@Override
	protected boolean handleInvalidInput() {
		// Invalid input only drops the selection rectangle and reports the event as handled.
		eraseSelectionFeedback();
		return true;
	}
	
	@Override
	public void performHandleMove() {
		// Show style 1 selects the spectrum handler and 0 the FID handler; any other value leaves
		// the feedback as it is.
		DiagEditorInput input = (DiagEditorInput)DPUtils.getActiveNmrEditor().getEditorInput();
		if (input.getShowStyle() == 1) {
			handleMoveOnSpec();
		} else if (input.getShowStyle() == 0) {
			hanleMoveOnFidPage();
		}
	}
	
	/**
	 * Fid页面
	 */
	private void hanleMoveOnFidPage() {
		if (fidFeedBack == null || infoFigure == null){
			return;
		}
		// A 1x1 rectangle is used so that translateToRelative converts the mouse point into the
		// feedback layer's coordinates.
		Rectangle rect = new Rectangle(getLocation().x, getLocation().y, 1, 1);
		fidFeedBack.translateToRelative(rect);
		infoFigure.setLineIndex(rect.x);
		
		if (fidEditPart == null) return ;
		diagBounds = fidEditPart.getPrimaryFigure().getClientArea();
		Rectangle bounds = fidFeedBack.getBounds().getCopy();
		
		DiagData dd = (DiagData) fidEditPart.getModel();
		DiagEditorInput input = (DiagEditorInput)DPUtils.getActiveNmrEditor().getEditorInput();
		// The data index comes from the x offset inside the feedback layer's bounds; the y value
		// passed is a placeholder the x lookup does not depend on.
		int currentIndex = Math.round(DiagDataUtils.getIndexByLocation(dd, new Point(rect.x - bounds.x,1)));
		int pointNum = fidData.getPointNum();
		float sec = DiagDataUtils.getXValueByIndex(currentIndex, dd);//当前点的x坐标值, 秒为单位
		titles[1] = sec+" sec ";
		// Integer division picks the data row and the remainder the column; with pointNum 1024,
		// index 1030 reads row 1, column 6.
		titles[2] = "index = " + currentIndex % pointNum;
		// Re/Im style 2 reads the data with getDatas(true); every other style reads
		// getDatas(false).
		if (input.getReImStyle() == 2) {
			titles[3] = "value = " + fidData.getDatas(true)[currentIndex/pointNum][currentIndex % pointNum];
		} else {
			titles[3] = "value = " + fidData.getDatas(false)[currentIndex/pointNum][currentIndex % pointNum];
		}
		infoFigure.setTitles(titles);
		// Re-adds the info figure because performHandleDown removes it from this layer on each
		// press.
		fidFeedBack.add(infoFigure);
	}
	
	/**
	 * Spec页面
	 */
	private void handleMoveOnSpec() {
		// The old crosshair and projection lines are cleared first, so only one set is ever drawn.
		removeFeedback(traceFigure);
		eraseLineOnProjection();
		if (null != getFeedback()) {
			DiagEditPart2D part = getDiagEditPart();
			if (part == null) return ;
			diagBounds = part.getPrimaryFigure().getBounds();
			//判断点是否在图形内部
			if (!diagBounds.contains(getLocation())) return;
			
			Rectangle bounds = getFeedback().getBounds().getCopy();
			Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
			//absolute转换成relative
			traceFigure.translateToRelative(rt);
			
			// The focus point is stored relative to the diagram's top-left corner, the same offset
			// used below for the data lookup.
			traceFigure.setFocusPoint(new Point(rt.x - diagBounds.x, rt.y - diagBounds.y));
			addFeedback(traceFigure);
			
			traceFigure.setBounds(bounds);
			// 绘投影线
			addLineOnProjection(new Point(rt.x, rt.y));
			DiagData2D dd2D = (DiagData2D) part.getModel();
			int mode = dd2D.getMode();
			SpectrumData spec = dd2D.getDatas();
			//像素点转换成数据点
			Point indexPoint =dd2D.convertPixelPointToDataPoint(new Point(rt.x - diagBounds.x, rt.y - diagBounds.y));
			//获取谱平面描述字符串
			List<String> titles = new CopyOnWriteArrayList<String>();
			int start = 0;
			int end = 0;
			int index = 0;
			if ((showType == ShowType.BOTH || showType == ShowType.ROW) && dd2D.indexIsAvailable(indexPoint.x,indexPoint.y)) {
				// Flips the row axis and subtracts 1e-08 so the later int cast stays below the
				// trace count; with 128 traces and preciseY 0.0 this gives 127.99999999, which
				// truncates to 127.
				double indexY = DiagDataUtils2D.getTraceNum(dd2D.getDatas())-1e-08 - ((PrecisionPoint) indexPoint).preciseY;
				
				// Publishes the flipped row index and the column index through static fields, so
				// the export helper can read the point last hovered.
				ExportTraceUtils.indexY_ExportSpecData = DiagDataUtils2D.getTraceNum(dd2D.getDatas())-1-indexPoint.y;
				ExportTraceUtils.indexX_ExportSpecData = indexPoint.x;
				String ppm1 = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(indexY, 
						dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.ppm.toString()), 3);
				String hz1 = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(indexY, 
						dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.Hz.toString()), 3);
				String rowInfo = "row: " + ppm1 + " ppm/" + hz1 + "Hz index="+(DiagDataUtils2D.getTraceNum(dd2D.getDatas())-1-indexPoint.y);
				titles.add(rowInfo);
				// The row trace is clipped to the visible X range of the diagram.
				start = (int) dd2D.getStartX();
				end = (int) dd2D.getEndX();
				index = (int)indexY;
				float[] data = getTraceData(spec, ShowType.ROW, index, mode, start, end);
				traceFigure.setDatasH(data);
			}
			if ((showType == ShowType.BOTH || showType == ShowType.COLUMN) && dd2D.indexIsAvailable(indexPoint.x,indexPoint.y)) {
				String ppm = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(((PrecisionPoint) indexPoint).preciseX, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.ppm.toString()), 3);
				String hz = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(((PrecisionPoint) indexPoint).preciseX, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.Hz.toString()), 3);
				String colInfo = "col: " + ppm + " ppm/" + hz + "Hz index="+indexPoint.x;
				titles.add(colInfo);
				// The column trace is clipped to the visible Y range instead.
				start = (int) dd2D.getStartY();
				end = (int) dd2D.getEndY();
				index= indexPoint.x;
				float[] data = getTraceData(spec, ShowType.COLUMN, index, mode, start, end);
				traceFigure.setDatasV(data);
			}
			if (showType == ShowType.BOTH) {
				// The point's own value is added only when both traces are shown.
				String value = "value: " + DiagDataUtils2D.getReverseValue(dd2D.getDatas(), dd2D.getMode(), indexPoint.y, indexPoint.x);
				titles.add(value);
			}
			String[] strTitles = new String[titles.size()];
			strTitles = titles.toArray(strTitles);
			traceFigure.setTitles(strTitles);
			// The vertical scale comes from the min/max of the whole spectrum, not of the
			// displayed traces, so traces keep a common scale as the cursor moves.
			float[] maxmin = getTraceMaxMin(spec, mode);
			traceFigure.setMaxMin(maxmin);
			traceFigure.validate();//马上使得画布更新
		}
	}
	
	@Override
	public void performHandleDown(int button) {
		// The press point is recorded before the show-style test, so check() sees it on every
		// page.
		x = getLocation().x;
		y = getLocation().y;
		DiagEditorInput input = (DiagEditorInput)DPUtils.getActiveNmrEditor().getEditorInput();
		if (input.getShowStyle() != 0) {
			return;
		}
		// The info figure is removed on press so it is hidden during a drag; the loop confirms it
		// is a child first, because Draw2D's remove throws when it is not.
		List<? extends IFigure> figures = fidFeedBack.getChildren();
		for (IFigure figure:figures){
			if (figure == infoFigure) {
				fidFeedBack.remove(infoFigure);
				break;
			}
		}
	}
	
	@Override
	public void performDragInProgress() {
		// Drag feedback is drawn only for presses that pass check().
		if (!check()) return;
		showSelectionFeedback();
	}
	
	@Override
	public void performHandleUp() {
		if (!check()) {
			NmrDPLog.proLogger().warn("Out of bounds.");
			return;
		}
		// The request must be filled from the selection before eraseSelectionFeedback sets
		// selectionFigure to null.
		updateTargetRequest();
		eraseSelectionFeedback();
		setCurrentCommand(getCommand());
		unlockTargetEditPart();
		executeCurrentCommand();
	}
	
	@Override
	protected void performExited() {
		eraseAllFeedback();
	}
	
	private boolean check() {
		// Compares the press point with the diagram's top-left corner and rejects presses that lie
		// to its left or above it.
		if (diagBounds.x > x || diagBounds.y > y){
			return false;
		} else {
			return true;
		}
	}
	
	private void showSelectionFeedback() {
		IFigure feedbackLayer = getFeedback();
		if (feedbackLayer == null) {
			return;
		}
		Rectangle bounds = feedbackLayer.getBounds();
		// The crosshair and projection lines are hidden while a rectangle is being dragged.
		removeFeedback(traceFigure);// 移出十字线
		eraseLineOnProjection();
		Rectangle rect = getSelectionRectangle();
		
		IFigure selectionFigure = getSelectionFeedbackFigure();// 矩形
		
		// Caps overflow past the layer's right edge; with layer (0,0,800,600) and rect x 700,
		// width 200, the right edge 900 exceeds 800, so width becomes 800-700+80 = 180.
		if (rect.x + rect.width > bounds.x + bounds.width) {
			rect.width = bounds.width - rect.x + 80;// 周围的像素(精度)
		}
		if (rect.y + rect.height > bounds.y + bounds.height) {
			rect.height = bounds.height - rect.y + 80;// 周围的像素(精度）
		}
		// The rectangle is in absolute coordinates and must be translated before it is set as the
		// figure's bounds.
		selectionFigure.translateToRelative(rect);
		selectionFigure.setBounds(rect);
		selectionFigure.validate();
	}
	
	private Rectangle getSelectionRectangle() {
		// Draw2D's two-point constructor puts the corner at the minimum coordinates, so a drag in
		// any direction gives a non-negative size.
		return new Rectangle(getStartLocation(), getLocation());
	}
	
	private IFigure getSelectionFeedbackFigure() {
		if (selectionFigure == null) {
			// Created lazily and added to the feedback layer once per drag; alpha 128 makes the
			// yellow fill half transparent.
			selectionFigure = new RectangleFigure() {
				protected void fillShape(Graphics graphics) {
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
	
	private void eraseSelectionFeedback() {
		if (selectionFigure != null) {
			removeFeedback(selectionFigure);
			// Reset to null so the next drag creates and adds a fresh figure.
			selectionFigure = null;
		}
	}
	
	public void eraseAllFeedback(){
		removeFeedback(traceFigure);
		eraseSelectionFeedback();
		if (fidFeedBack != null && infoFigure != null){
			// An IllegalArgumentException is ignored here because a press may already have removed
			// the info figure.
			try {
				fidFeedBack.remove(infoFigure);
			} catch (IllegalArgumentException e) {
			}
		}
		eraseLineOnProjection();
	}

	@Override
	public void deactivate() {
		// Feedback is erased before the superclass deactivates, while the feedback layer is still
		// available.
		eraseAllFeedback();
		super.deactivate();
	}
	
	@Override
	protected boolean handleViewerExited() {
		// Feedback is cleared only when the superclass handled the exit.
		if (super.handleViewerExited()) {
			eraseAllFeedback();
			return true;
		}
		return false;
	}
	
	@Override
	protected boolean handleViewerEntered() {
		// Stale feedback is cleared on entry, and the viewer's control takes focus; whenever a
		// viewer exists, the event counts as handled.
		eraseAllFeedback();
		boolean handled = super.handleViewerEntered();
		if (null != getCurrentViewer()) {
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}
	
	/**
	 * mode - 2 selects the data plane, so mode 2 reads plane 0. A row is a single trace, while a
	 * column collects element index from each trace in reverse order. The result copies startIndex
	 * through endIndex inclusive, so start 10 and end 19 give 10 values, with the length capped at
	 * the trace length.
	 */
	private float[] getTraceData(SpectrumData spectrumData, ShowType orient, int index, int mode, int startIndex, int endIndex) {
		if (null == spectrumData) {
			NmrDPLog.proLogger().error("Input spectrumData is null");
			return null;
		}
		int traceNum = spectrumData.getTraceNum();
		float[] showData = null;
		switch (orient) {
			case ROW: {
				Trace trace = spectrumData.getTrace(index);
				showData = trace.getTraceData()[mode - 2];
				break;
			}
			case COLUMN: {
				float[][][] spec = spectrumData.toArray();
				showData = new float[traceNum];
				
				int tempIndex = traceNum-1;
				for (int i = 0; i < traceNum; i++) {
					// Fills in reverse to match the flipped row axis; with 4 traces, trace 0 lands
					// in slot 3 and trace 3 in slot 0.
					showData[tempIndex] = spec[i][mode - 2][index];
					tempIndex--;
				}
				break;
			}
			default :
				NmrDPLog.proLogger().error("Input orient is invalid");
				return null;
		}
		int length = endIndex - startIndex + 1;
		if (length > showData.length) {
			length = showData.length;
		}
		float[] resultData = new float[length];
		System.arraycopy(showData, startIndex, resultData, 0, length);
		return resultData;
	}
	
	private float[] getTraceMaxMin(SpectrumData spectrumData, int mode) {
		if (null == spectrumData) {
			NmrDPLog.proLogger().error("Input spectrumData is null");
			return null;
		}
		float[] minmax = spectrumData.getMinMax();
		// Mode 2 returns the first stored pair and any other mode the second, each with its two
		// elements swapped.
		if (mode == 2) {
			return new float[] { minmax[1], minmax[0] };
		} else {
			return new float[] { minmax[3], minmax[2] };
		}
	}

	/**
	 * Updates the trace figure too, so the figure always draws with the tool's current show type.
	 */
	public void setShowType(ShowType showType) {
		this.showType = showType;
		traceFigure.setShowType(showType);
	}
}
