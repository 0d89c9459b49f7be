/*
 * Measures the distance between two points on a 2D spectrum diagram by drawing mouse-tracking
 * feedback. Until a start point is fixed, each mouse move redraws a cursor figure that can show
 * the f2 (col) and f1 (row) position in ppm and Hz, plus the data value. A left click copies that
 * cursor's focus point as the start and switches moves to a two-point figure showing the f2 and f1
 * deltas and their combined distance. A second left click clears the start, so clicks alternate
 * between measuring and idle. The fields point, distance and fig carry this state between down and
 * move events.
 */
package com.solrotra.nmr.process.visualoperation.utils;

import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.tools.DPSelectionTool;
import com.solrotra.nmr.process.common.ui.figures.PointInfoFigure;
import com.solrotra.nmr.process.common.ui.figures.TwoPointInfoFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.tools.FeedbackTool2D;
import com.solrotra.nmr.process.visualoperation.others.Messages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.swt.widgets.Control;

/**
 * 用于测量2D底面图两个点之间的距离
 */
public class DistanceTool2D extends FeedbackTool2D {
	//第一个点
	private Point point;
	/**
	 * Two-point feedback figure; it is replaced by a new instance on every left click, so it only
	 * keeps a start point between clicks that set one.
	 */
	private TwoPointInfoFigure distance;

	protected String getCommandName() {
		return "selection";
	}

	/**
	 * Builds a selection request whose type is the command name; updateTargetRequest later fills
	 * in the mouse location.
	 */
	protected Request createTargetRequest() {
		SelectionRequest request = new SelectionRequest();
		request.setType(getCommandName());
		return request;
	}

	protected void updateTargetRequest() {
		SelectionRequest request = (SelectionRequest) getTargetRequest();
		request.setLocation(getLocation());
	}

	/**
	 * Button 1 is the left mouse button; other buttons leave the measuring state unchanged.
	 */
	public void performHandleDown(int button) {
		//以左键表示选中
		if(button == 1) {
			// Old feedback is removed before a new distance figure is created; otherwise the
			// previous figure would stay drawn with no reference to remove it.
			removeAllFeedbacks();
			distance = new TwoPointInfoFigure(ColorConstants.red);
			if(point == null) {
				// The focus point was stored by the last move relative to the diagram's top-left
				// corner, so the start uses the same coordinates as the end point set on later
				// moves.
				point = fig.getFocusPoint();
				distance.setStart(point);
			}else {//第二次单击，清空
				point = null;
			}
		}
	}

	protected void performExited() {
		removeAllFeedbacks();
	}

	
	/**
	 * Left empty so that dragging draws and updates no feedback.
	 */
	public void performDragInProgress() {}

	public void performHandleUp() {
		updateTargetRequest();
		unlockTargetEditPart();
	}

	public void resetSelectedFigure() {
		removeAllFeedbacks();
	}
	private void removeAllFeedbacks() {
		removeFeedback(fig);
		if(distance != null) removeFeedback(distance);
		eraseLineOnProjection();
	}
	
    @Override
    public void deactivate() {
    	// When no clearing is needed, the tool stays active and its feedback stays drawn.
    	if(isNeedClear()){
    		removeAllFeedbacks();
    		super.deactivate();
    	}
    }
	/**
	 * Cursor-info figure; while no start point is fixed, its focus point is updated on every move
	 * and is what a left click picks up as the start.
	 */
	private PointInfoFigure fig = new PointInfoFigure(ColorConstants.red);

	public void performHandleMove() {
		// Both the cursor figure and the projection line are erased first, so each move shows only
		// the current position.
		removeFeedback(fig);//移动鼠标刷新之前绘制的线
		eraseLineOnProjection();
		if (getFeedback() != null) {
			DiagEditPart2D part = getDiagEditPart();
			if (part == null)
				return;
			Rectangle diagBounds = part.getPrimaryFigure().getBounds();
			// Outside the diagram area, the feedback erased above is not redrawn.
			if (!diagBounds.contains(getLocation()))
				return;
			DiagData2D dd2D = (DiagData2D) part.getModel();
			DiagFigRender2D figRender = (DiagFigRender2D) dd2D.getFigureRender();
	        // A 1x1 rectangle at the absolute mouse position is translated in place by each
	        // figure, then offset by the diagram origin; for example, a location of (150,80) with
	        // the diagram at (50,30) gives a local pixel of (100,50) if the translation leaves it
	        // unchanged.
	        Rectangle rt = new Rectangle(getLocation().x,getLocation().y, 1, 1);
	        addLineOnProjection(new Point(rt.x,rt.y));
			if(point == null) {
				addFeedback(fig);
		        fig.translateToRelative(rt);
		        fig.setFocusPoint(new Point(rt.x-diagBounds.x,rt.y-diagBounds.y));
		        // Titles change only when cursor info is on and the index is inside the data;
		        // otherwise the figure keeps its previous titles.
		        if(figRender.isShowCursorInfo()) {
		        	PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rt.x-diagBounds.x,rt.y-diagBounds.y));
		        	if(dd2D.indexIsAvailable(indexPoint.preciseX, indexPoint.preciseY))
		        	{
		        		float ppm = DiagDataUtils2D.getValueByIndex(indexPoint.preciseX,dd2D.getFrqb(),dd2D.getRefFrq(),dd2D.getStride(),SpecXUnit.ppm.toString());
		        		float hz = DiagDataUtils2D.getValueByIndex(indexPoint.preciseX,dd2D.getFrqb(),dd2D.getRefFrq(),dd2D.getStride(),SpecXUnit.Hz.toString());
		        		// Flips the row index so that it counts from the other end of the traces:
		        		// with 256 traces and preciseY 10, index is 246.
		        		double index=DiagDataUtils2D.getTraceNum(dd2D.getDatas())-indexPoint.preciseY;
		        		float ppm1 = DiagDataUtils2D.getValueByIndex(index,dd2D.getFrqb1(),dd2D.getRefFrq1(),dd2D.getStride1(),SpecXUnit.ppm.toString());
		        		float hz1 = DiagDataUtils2D.getValueByIndex(index,dd2D.getFrqb1(),dd2D.getRefFrq1(),dd2D.getStride1(),SpecXUnit.Hz.toString());
		        		String colInfo = "col: "+MathUtils.getStrForNDecimal(ppm, 3) +" ppm/"+MathUtils.getStrForNDecimal(hz, 3)+"Hz"+" index=" + indexPoint.x;
		        		String rowInfo = "row: "+MathUtils.getStrForNDecimal(ppm1, 3) +" ppm/"+MathUtils.getStrForNDecimal(hz1, 3)+"Hz"+" index=" + (int)index;
		        		String value ="value: "+DiagDataUtils2D.getReverseValue(dd2D.getDatas(), dd2D.getMode(), indexPoint.y, indexPoint.x);
		        		fig.setTitles(new String[] {colInfo,rowInfo,value});
		        	}
		        }
		        fig.setShowIndex(figRender.isShowCursorInfo());
				fig.setBounds(getFeedback().getBounds());
				fig.validate();
			}else {
				addFeedback(distance);
				distance.translateToRelative(rt);
				distance.setEnd(new Point(rt.x-diagBounds.x,rt.y-diagBounds.y));
				String[] buf = new String[3];
				PrecisionPoint endPoint = dd2D.convertPixelPointToDataPoint(new Point(rt.x-diagBounds.x,rt.y-diagBounds.y));
				// The start pixel is converted to data indices again on every move, using the
				// current pixel-to-data mapping.
				PrecisionPoint startPoint = dd2D.convertPixelPointToDataPoint(distance.getStart());
				getDistanceInfo(buf,startPoint,endPoint,dd2D);
				distance.setTitles(buf);
				distance.setBounds(getFeedback().getBounds());
				distance.validate();
			}
		}
	}

	/**
	 * The viewer is read before deactivating so that it can be reattached, but only if its control
	 * still exists and has focus; super.deactivate is called directly, so the isNeedClear check in
	 * deactivate does not apply here.
	 */
	protected void reactivate() {
        EditPartViewer viewer = getCurrentViewer();
        super.deactivate();
        activate();
        if (viewer != null) {
            Control c = viewer.getControl();
            if (c != null && !c.isDisposed() && c.isFocusControl())
                setViewer(viewer);
        }
		removeAllFeedbacks();
	}

	public DPSelectionTool.ToolType getToolType() {
		return DPSelectionTool.ToolType.Radio;
	}
	/**
	 * 获取两点距离,获取横纵坐标对应的值
	 */
	private void getDistanceInfo(String[] buf, PrecisionPoint start, PrecisionPoint end, DiagData2D dd2D) {
		float ppm = DiagDataUtils2D.getValueByIndex(end.preciseX,dd2D.getFrqb(),dd2D.getRefFrq(),dd2D.getStride(),SpecXUnit.ppm.toString());
		float hz = DiagDataUtils2D.getValueByIndex(end.preciseX,dd2D.getFrqb(),dd2D.getRefFrq(),dd2D.getStride(),SpecXUnit.Hz.toString());
		// This row index also subtracts 1: with 256 traces and preciseY 10, index is 245.
		double index=DiagDataUtils2D.getTraceNum(dd2D.getDatas())-1-end.preciseY;
		float ppm1 = DiagDataUtils2D.getValueByIndex(index,dd2D.getFrqb1(),dd2D.getRefFrq1(),dd2D.getStride1(),SpecXUnit.ppm.toString());
		float hz1 = DiagDataUtils2D.getValueByIndex(index,dd2D.getFrqb1(),dd2D.getRefFrq1(),dd2D.getStride1(),SpecXUnit.Hz.toString());
		
		float ppms = DiagDataUtils2D.getValueByIndex(start.preciseX,dd2D.getFrqb(),dd2D.getRefFrq(),dd2D.getStride(),SpecXUnit.ppm.toString());
		float hzs = DiagDataUtils2D.getValueByIndex(start.preciseX,dd2D.getFrqb(),dd2D.getRefFrq(),dd2D.getStride(),SpecXUnit.Hz.toString());
		double indexs=DiagDataUtils2D.getTraceNum(dd2D.getDatas())-1-start.preciseY;
		float ppms1 = DiagDataUtils2D.getValueByIndex(indexs,dd2D.getFrqb1(),dd2D.getRefFrq1(),dd2D.getStride1(),SpecXUnit.ppm.toString());
		float hzs1 = DiagDataUtils2D.getValueByIndex(indexs,dd2D.getFrqb1(),dd2D.getRefFrq1(),dd2D.getStride1(),SpecXUnit.Hz.toString());
		
		// Each axis delta is shown as an absolute value, so the order of start and end does not
		// matter.
		buf[0] = Messages.DistanceTool2D_delta +"(f2) "+MathUtils.getStrForNDecimal(Math.abs((ppm-ppms)), 3)+ " ppm/"+MathUtils.getStrForNDecimal(Math.abs((hz-hzs)), 3)+" Hz";
		buf[1] = Messages.DistanceTool2D_delta +"(f1) "+MathUtils.getStrForNDecimal(Math.abs((ppm1-ppms1)), 3)+" ppm/"+MathUtils.getStrForNDecimal(Math.abs((hz1-hzs1)), 3)+ " Hz";
		// Combines the f2 and f1 differences as a Euclidean distance: deltas of 0.3 and 0.4 ppm
		// give 0.5 ppm; Hz is combined the same way.
		float ppmDis = (float) Math.sqrt((Math.pow((ppm-ppms), 2)+Math.pow((ppm1-ppms1), 2)));
		float hzDis = (float) Math.sqrt(Math.pow((hz-hzs), 2)+Math.pow((hz1-hzs1), 2));
		buf[2] = "Distance = "+MathUtils.getStrForNDecimal(ppmDis, 3)+" ppm/"+MathUtils.getStrForNDecimal(hzDis, 3)+" Hz";
		
	}
}
