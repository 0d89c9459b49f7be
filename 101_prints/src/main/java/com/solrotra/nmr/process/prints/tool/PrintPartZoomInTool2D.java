/*
 * Turns a rectangle dragged over a 2D print diagram into a 2D part-zoom request. performHandleMove
 * finds the 2D diagram edit part from a workspace or container target and stores its client area
 * in diagBounds. It also shows a point-info figure with column and row ppm, Hz, index and the data
 * value under the cursor. performHandleDown stores the press point, and check() lets the drag band
 * and the release command proceed only when that point is not above or left of diagBounds. On
 * release, the band's corners relative to diagBounds go into the request before the band is erased
 * and the command executed.
 */
package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.PointInfoFigure;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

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
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class PrintPartZoomInTool2D extends PrintFeedbackTool2D {
	private Figure selectionFigure;
	protected PointInfoFigure fig;
	/**
	 * Client area of the 2D diagram figure, refreshed on every move. It is the origin for cursor
	 * info and request corners and the top-left limit used by check(). It starts empty at 0,0, so
	 * before any move every non-negative press passes.
	 */
	private Rectangle diagBounds = new Rectangle();
	/**
	 * Press point in the info figure's coordinates, set by performHandleDown and read by check().
	 */
	private int x,y;
	
	public PrintPartZoomInTool2D() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		fig = new PointInfoFigure(ColorConstants.red);
	}
	@Override
	protected String getCommandName() {
		return "Part_zoom__2D";
	}
	
	protected Request createTargetRequest() {
		Request request = new DPPartZoomInRequest2D();
		request.setType(getCommandName());
		return request;
	}
	
	@Override
	protected void updateTargetRequest() {
		DPPartZoomInRequest2D request = (DPPartZoomInRequest2D) getTargetRequest();
		if (selectionFigure != null) {
			// Corners are taken relative to the diagram client area. Example: band at (150,80) of
			// size 100x50 with diagBounds at (100,40) gives start (50,40) and end (150,90).
			Rectangle bounds = selectionFigure.getClientArea();
			request.setStart(new Point(bounds.x - diagBounds.x, bounds.y - diagBounds.y));
			request.setEnd(new Point(bounds.x + bounds.width - diagBounds.x, bounds.y + bounds.height - diagBounds.y));
		}
	}
	
	@Override
	protected Command getCommand() {
		// The target part is asked directly, with no redirection from a workspace to its selected
		// container.
		if (getTargetEditPart() == null) {
			return null;
		}
		return getTargetEditPart().getCommand(getTargetRequest());
	}
	
	protected boolean handleInvalidInput() {
		eraseSelectionFeedback();
		return true;
	}
	@Override
    public void performHandleMove() {
        if(this.getFeedback() != null){
            removeFeedback(fig);
            PrintDiagEditPart2D diagEditPart2D = null;
            PrintDiagContainerEditPart pdiagContainer = null;
            EditPart part = this.getTargetEditPart();

            // A workspace target resolves to the container at its selected trace index. Any other
            // non-container target leaves the container null, so the info figure stays removed.
            if(part instanceof PWorkspaceEditPart){
                PWorkspaceEditPart pwsEditpart = (PWorkspaceEditPart)part;
                int currIndex = ((PWorkspaceContainer)pwsEditpart.getModel()).getSelectTraceIndex();
                pdiagContainer = (PrintDiagContainerEditPart)pwsEditpart.getChildren().get(currIndex);
            }
            if(part instanceof PrintDiagContainerEditPart){
                pdiagContainer = (PrintDiagContainerEditPart)part;
            }
            if(pdiagContainer == null){
                return;
            }
            diagEditPart2D = (PrintDiagEditPart2D)pdiagContainer.getEditPart(DPElementType.DiagData2D);
            //图形实际区域
            diagBounds = diagEditPart2D.getPrimaryFigure().getClientArea();
            addFeedback(fig);
            //相对于画布的区域
            Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
            fig.translateToRelative(rt);
            fig.setFocusPoint(new Point(rt.x-diagBounds.x,rt.y-diagBounds.y));

            PrintDiagData2D dd2D = (PrintDiagData2D)diagEditPart2D.getModel();
            DiagFigRender2D figRender = (DiagFigRender2D) dd2D.getFigureRender();
            if (figRender.isShowCursorInfo()){
                // The pixel offset inside the diagram becomes a fractional data point, with x as
                // column and y as row.
                PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rt.x-diagBounds.x,rt.y-diagBounds.y));
                if(dd2D.indexIsAvailable((float)indexPoint.preciseX, (float)indexPoint.preciseY)){
                    String ppm = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(indexPoint.preciseX, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.ppm.toString()),3);
                    String hz = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(indexPoint.preciseX, dd2D.getFrqb(), dd2D.getRefFrq(), dd2D.getStride(), SpecXUnit.Hz.toString()),3);
                    // Rows are counted from the other end: trace count minus 0.0001 minus y. With
                    // 64 traces, y 10.3 gives 53.6999 (row 53), and y 0 gives 63.9999 (row 63)
                    // rather than 64.
                    double index = DiagDataUtils2D.getTraceNum(dd2D.getDatas()) -0.0001-indexPoint.preciseY;
                    String ppm1 = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(index, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.ppm.toString()),3);
                    String hz1 = MathUtils.getStrForNDecimal(DiagDataUtils2D.getValueByIndex(index, dd2D.getFrqb1(), dd2D.getRefFrq1(), dd2D.getStride1(), SpecXUnit.Hz.toString()),3);
                    final String colInfo="col: "+ppm+" ppm/"+hz+"Hz index="+indexPoint.x;
                    final String rowInfo="row: "+ppm1+" ppm/"+hz1+"Hz index="+(int)index;
                    // The value is looked up with the point's integer y and x as row and column.
                    final String value="value: "+DiagDataUtils2D.getReverseValue(dd2D.getDatas(), dd2D.getMode(), indexPoint.y, indexPoint.x);
                    fig.setTitles(new String[]{colInfo, rowInfo, value});
                    if(figRender.isShowTitle())
                        fig.setyOffset(25);
                    else
                        fig.setyOffset(0);
                }
            }
			// Called on every move even when the point is outside the data, in which case the
			// titles keep their last values.
			fig.setShowIndex(figRender.isShowCursorInfo());
            Rectangle bounds = this.getFeedback().getBounds().getCopy();
            fig.setBounds(bounds);
            fig.validate();
        }
    }
	@Override
	public void performHandleDown(int button) {
		Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
		fig.translateToRelative(rt);
		x = rt.x;
		y = rt.y;
	}
	@Override
	public void performDragInProgress() {
		// A press above or left of the diagram suppresses the band for the whole drag.
		if (!check()) {
			return;
		}
		showSelectionFeedback();
	}
	@Override
	public void performHandleUp() {		
		// Without a dragged band, or in illustration mode, a release does nothing. An
		// out-of-bounds press logs a warning and leaves the band shown.
		if(this.isIllustration() || selectionFigure == null) return;
		if (!check()) {
			NmrDPLog.proLogger().warn("Out of bounds.");
			return;
		}else {
			updateTargetRequest();	
		}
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
		// Only the top-left limit is checked, so a press right of or below the diagram still
		// passes.
		if (diagBounds.x > x || diagBounds.y > y) {
			return false;
		}
		return true;
	}
	
	private void showSelectionFeedback() {
		
		IFigure feedbackLayer = getFeedback();
		if(feedbackLayer==null) return;
		Rectangle  bounds = feedbackLayer.getBounds();
		this.removeFeedback(fig);
		//获取Graphical区域内的选择矩形
		Rectangle rect = getSelectionRectangle();
		IFigure selectionFigure = getSelectionFeedbackFigure();
		
		/**
		 * 防止selectionFigure越界
		 */
		if (rect.x+rect.width > bounds.x+bounds.width) {
			rect.width =  bounds.x+bounds.width-rect.x;
		}
		if (rect.y+rect.height > bounds.y+bounds.height) {
			rect.height =  bounds.y+bounds.height-rect.y;
		}
		selectionFigure.translateToRelative(rect);
		selectionFigure.setBounds(rect);
		selectionFigure.validate();
	}
	
	private Rectangle getSelectionRectangle() {
		// Rectangle(Point, Point) takes the minimum and maximum of both corners, so leftward or
		// upward drags also give a positive size.
		return new Rectangle(getStartLocation(), getLocation());
	}
	
	private IFigure getSelectionFeedbackFigure() {
		if (selectionFigure == null) {
			selectionFigure = new RectangleFigure() {
				@Override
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
	/**
	 * Removes only the band; the point-info figure is removed by eraseAllFeedback.
	 */
	private void eraseSelectionFeedback() {
		if (selectionFigure != null) {
			removeFeedback(selectionFigure);
			selectionFigure = null;
		}
	}
	
	private void eraseAllFeedback(){
		this.removeFeedback(fig);
		this.eraseSelectionFeedback();
	}
	public void deactivate() {
		this.eraseAllFeedback();
		super.deactivate();
	}
	@Override
	protected boolean handleViewerExited() {
		// Feedback is erased only when the base tool reports the exit as handled.
		if(super.handleViewerExited()){
			this.eraseAllFeedback();
			return true;
		} else {
			return false;
		}
		
	}
	@Override
	protected boolean handleViewerEntered() {
		// On entering a viewer, the canvas control takes keyboard focus, and the entry counts as
		// handled even if the base tool did not handle it.
		boolean handled = super.handleViewerEntered();
		if(this.getCurrentViewer() != null) {
			//使当前画布控件获得焦点
			this.getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}
}
