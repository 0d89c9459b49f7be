/*
 * Turns a horizontal drag over a 1D print diagram into a part-zoom request. While the pointer only
 * moves, performHandleMove draws a red pivot line showing the x value, the index range and the
 * intensity under the cursor. During a drag, showSelectionFeedback hides that line and shows a
 * half-transparent yellow band the full height of the feedback layer, plus a width readout in ppm
 * and Hz or in seconds. On release, performHandleUp converts the band's left and right pixel edges
 * to data indices through updateTargetRequest, clears the band and executes the command from the
 * target edit part. The band and distance figures are created lazily and set back to null when
 * erased, so each drag starts with new figures.
 */
package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.PivotLineInfoFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.figures.DistanceFigure;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.requests.DPPartZoomInRequest;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.figures.PrintDiagFigure;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.utils.PrintDiagDataUtils;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class PrintPartZoomInTool extends PrintFeedbackTool {
	
	/**
	 * Lazily created yellow band. It is null whenever no drag feedback is shown, and
	 * updateTargetRequest then leaves the request's range unchanged.
	 */
	private Figure selectionFigure;

	private DistanceFigure distanceFigure;
	
	private PivotLineInfoFigure pivotLineFigure;

	/**
	 * With UIStruct.Type.No, performHandleMove removes the pivot line and stops. Any other value
	 * is passed on to the pivot figure.
	 */
	private UIStruct.Type showType = UIStruct.Type.Both;
	
	/**
	 * Set by getSelectionRectangle on every drag step and copied into the request. The rectangle
	 * itself always runs left to right, so drag direction survives only here.
	 */
	private boolean leftToRight = true;
	
	public PrintPartZoomInTool() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		pivotLineFigure = new PivotLineInfoFigure(ColorConstants.red);
	}

	@Override
	protected String getCommandName() {
		return "Part_zoom";
	}
	protected Request createTargetRequest() {
		Request request = new DPPartZoomInRequest();
		request.setType(getCommandName());
		return request;
	}
	@Override
	protected void updateTargetRequest() {
		// If there is no diag edit part or the band has zero width, the request keeps whatever
		// range it already had.
		DPPartZoomInRequest request = (DPPartZoomInRequest) getTargetRequest();
		if (this.getDiagEditPart() != null) {
			PrintDiagData dd = (PrintDiagData)this.getDiagEditPart().getModel();
			if (selectionFigure != null && selectionFigure.getBounds().width != 0
					&& this.getDiagEditPart() != null) {
				Rectangle bounds = this.getDiagEditPart().getPrimaryFigure().getBounds();
				Rectangle rect = selectionFigure.getBounds();
				// Both edges use the band's bottom y, relative to the primary figure's bounds. For
				// example, a band over x 150..250 on a figure at x=100 gives pixels 50 and 150,
				// which getIndexByLocation maps to the start and end indices.
				request.setStartX(PrintDiagDataUtils.getIndexByLocation(dd,new Point(rect.getBottomLeft().x
								- bounds.x, rect.getBottomLeft().y - bounds.y)));
				request.setEndX(PrintDiagDataUtils.getIndexByLocation(dd,new Point(rect.getBottomRight().x
								- bounds.x, rect.getBottomRight().y - bounds.y)));
				request.setLeftToRight(leftToRight);
			}
		}
	}
	/**
	 * Invalid input clears only the band and the distance readout. The pivot line is left as it
	 * is.
	 */
	protected boolean handleInvalidInput() {
		eraseSelectionFeedback();
		return true;
	}
	private IFigure getSelectionFeedbackFigure() {
		if (selectionFigure == null) {
			// The fill is painted at alpha 128 so the trace under the band stays visible.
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
	private DistanceFigure getDistanceFigure() {
		if (distanceFigure == null) {
			distanceFigure = new DistanceFigure();
			addFeedback(distanceFigure);
		}
		return distanceFigure;
	}
	/**
	 * 显示缩放期间的辅助信息，包含显示的变化范围：</br>
	 * 1. 变化区间的ppm,Hz差</br>
	 */
	private void showSelectionFeedback() {
		IFigure feedbackLayer = this.getFeedback();
		if (feedbackLayer == null ) {
			return;
		}
		// The pivot line is hidden while dragging so that only the band and its readout are shown.
		removeFeedback(pivotLineFigure);

		Rectangle rect = getSelectionRectangle();
		IFigure selectionFigure = this.getSelectionFeedbackFigure();
		DistanceFigure distanceFigure = this.getDistanceFigure();
		// The pointer rectangle is in absolute coordinates. It is translated into the band's
		// coordinate space before it is clipped against the feedback layer bounds.
		selectionFigure.translateToRelative(rect);
		// The band always spans the layer's full height, inset by 2 pixels at top and bottom, so
		// only its x range carries meaning.
		rect.y = feedbackLayer.getBounds().y + 2;
		rect.height = feedbackLayer.getBounds().height - 4;
		//防止selectionFigure越界
		int maxX = feedbackLayer.getBounds().x + feedbackLayer.getBounds().width;
		// The right edge is clamped one pixel inside the layer. Example: layer x 0, width 800
		// (maxX 800), rect x 700, width 150 gives width 99.
		if (rect.x + rect.width > maxX) {
			rect.width =  maxX - rect.x -1;
		}
		// Overshooting the left edge moves x to the layer edge and shrinks the width by the
		// overshoot. Example: rect x -20, width 100 on a layer at x 0 becomes x 0, width 80.
		if (rect.x < feedbackLayer.getBounds().x) {
			rect.width = rect.x+rect.width - feedbackLayer.getBounds().x;
			rect.x = feedbackLayer.getBounds().x;
		}
		PrintDiagEditPart dep = this.getDiagEditPart();
		if(dep == null) return;
		PrintDiagData dd = (PrintDiagData) dep.getModel();
		// The band width becomes an index span. Each unit is evaluated at that span and at index
		// 0, and the absolute difference is shown, so the readout measures the span from index 0
		// rather than from the band's actual position.
		float indexLength = PrintDiagDataUtils.convertPixelLengthToIndexLength(dd, rect.width);
		if(dd.isSpec()) {
			float ppm = Math.abs(PrintDiagDataUtils.getXValueByIndex(dd, indexLength, SpecXUnit.ppm.toString())
					- PrintDiagDataUtils.getXValueByIndex(dd, 0.0f, SpecXUnit.ppm.toString()));
			float hz = Math.abs(PrintDiagDataUtils.getXValueByIndex(dd, indexLength, SpecXUnit.Hz.toString())
					- PrintDiagDataUtils.getXValueByIndex(dd, 0.0f, SpecXUnit.Hz.toString()));
			distanceFigure.setValue(ppm,hz);
		} else {
			float sec = Math.abs(PrintDiagDataUtils.getXValueByIndex(dd, indexLength, FidXUnit.Sec.toString())
					- PrintDiagDataUtils.getXValueByIndex(dd, 0.0f, FidXUnit.Sec.toString()));
			distanceFigure.setValue(sec);
		}
		distanceFigure.setVisible(true);
		selectionFigure.setBounds(rect);
		// The readout covers its parent's area, and the band's pixel edges serve as its start and
		// end marks.
		distanceFigure.setBounds(distanceFigure.getParent().getBounds()); 
		distanceFigure.setStartIndex(rect.x);
		distanceFigure.setEndIndex(rect.getRight().x); 
		selectionFigure.validate();
		// Removing and re-adding makes the readout the last feedback child, so it is painted above
		// the band.
		removeFeedback(distanceFigure);
		addFeedback(distanceFigure);
	}
	private void eraseSelectionFeedback() {
		if (selectionFigure != null) {
			removeFeedback(selectionFigure);
			selectionFigure = null;
		}
		if (distanceFigure != null) {
			removeFeedback(distanceFigure);
			distanceFigure = null;
		}
	}
	private Rectangle getSelectionRectangle() {
		// A leftward drag swaps the corners so the rectangle keeps a positive width. The flag
		// records the direction instead.
		if (getStartLocation().x > getLocation().x) {
			leftToRight = false;
			return new Rectangle(getLocation(), getStartLocation());
		} else {
			leftToRight = true;
			return new Rectangle(getStartLocation(), getLocation());
		}
	}
	/**
	 * Clears the pivot line, band and readout so no feedback stays on the canvas once the tool is
	 * switched off.
	 */
	public void deactivate() {
		this.eraseAllFeedback();
		super.deactivate();
	}
	private void eraseAllFeedback(){
		this.removeFeedback(pivotLineFigure);
		this.eraseSelectionFeedback();
	}

    /**
     * A press records nothing here. The band is built from the tool's start and current locations
     * during the drag.
     */
    @Override
    public void performHandleDown(int button) {
    }

    protected void performExited() {
        this.eraseAllFeedback();
    }

    @Override
    public void performDragInProgress() {
        this.showSelectionFeedback();
    }
    /**
     * 获取命令
     * @return 命令
     */
    @Override
    protected Command getCommand(){
        // For a workspace target, the command comes from the container at the workspace's selected
        // trace index. A container answers directly, and any other part is asked itself.
        EditPart part = this.getTargetEditPart();
        if(part == null){
            return null;
        }
        if(part instanceof PWorkspaceEditPart){
            PWorkspaceEditPart pwsEditpart = (PWorkspaceEditPart)part;
            int currIndex = ((PWorkspaceContainer)pwsEditpart.getModel()).getSelectTraceIndex();
            // The selected trace index is used directly as a position in the workspace's children
            // list.
            PrintDiagContainerEditPart pdiagContainer = (PrintDiagContainerEditPart)pwsEditpart.getChildren().get(currIndex);
            return pdiagContainer.getCommand(this.getTargetRequest());
        }else if(part instanceof PrintDiagContainerEditPart){
            return ((PrintDiagContainerEditPart)part).getCommand(this.getTargetRequest());
        }
        return this.getTargetEditPart().getCommand(this.getTargetRequest());
    }

    /**
     * 显示位于选择区域中十字光标的特征信息
     */
    @Override
    public void performHandleMove() {
        if(this.getFeedback() != null){
            if(this.showType.equals(UIStruct.Type.No)){
                this.removeFeedback(pivotLineFigure);
                return;
            }
            this.removeFeedback(pivotLineFigure);
            PrintDiagEditPart editPart = getDiagEditPart();
            if(editPart == null )
                return;
            pivotLineFigure.setShowType(this.showType);
            PrintDiagFigure df =(PrintDiagFigure)editPart.getPrimaryFigure();
            PrintDiagData dd = (PrintDiagData) editPart.getModel();
            Rectangle rt = new Rectangle(getLocation().x, getLocation().y, 1, 1);
            // The figure is added before translateToRelative, which needs the figure's parent
            // chain.
            this.addFeedback(pivotLineFigure);
            pivotLineFigure.translateToRelative(rt);
            int xPixel = rt.getTopLeft().x;
            // endIndex is the index under the next pixel, so the label shows the index span that
            // one pixel covers.
            int startIndex = df.getIndexByX(xPixel);
            int endIndex = df.getIndexByX(xPixel+1);
            // Outside the data range, the pivot line keeps its previous x and titles but still
            // gets new bounds below.
            if(startIndex >= 0 && startIndex < dd.getDataSize()){

                String xValue="";
                if(dd.isSpec()){
                    float ppm = PrintDiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString());
                    float hz = PrintDiagDataUtils.getXValueByIndex(dd, startIndex,SpecXUnit.Hz.toString());
                    xValue = MathUtils.getStrForNDecimal(ppm, 5)+" ppm / "+MathUtils.getStrForNDecimal(hz, 5)+" Hz";
                }else {
                    float sec = PrintDiagDataUtils.getXValueByIndex(dd, startIndex,FidXUnit.Sec.toString());
                    xValue = MathUtils.getStrForNDecimal(sec, 3)+" sec";
                }
                String index = "index = "+startIndex+" - "+endIndex;
                // Intensity is read from the real or the imaginary array of the trace, as isReal
                // selects.
                float intensity = dd.isReal() ? dd.getTrace().getRealData()[startIndex] : dd.getTrace().getImagData()[startIndex];
                String yValue = "value = "+MathUtils.getStrForNDecimal(intensity, 2);
                pivotLineFigure.setX(xPixel);
                String[] titles = new String[]{xValue, index, yValue};

                DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();
                // Titles appear only when cursor info is enabled, with a y offset of 25 when a
                // title is shown and 0 otherwise. Null titles clear the text.
                if(dfr.isShowCursorInfo()){
                    if(dfr.isShowTitle()){
                        pivotLineFigure.setyOffset(25);
                    }else{
                        pivotLineFigure.setyOffset(0);
                    }
                    pivotLineFigure.setTitles(titles);
                }else{
                    pivotLineFigure.setTitles(null);
                }
            }
            // The pivot figure covers the whole feedback layer, and the bounds are copied so the
            // layer's own rectangle is not shared.
            Rectangle rect = this.getFeedback().getBounds().getCopy();
            pivotLineFigure.setBounds(rect);
            pivotLineFigure.repaint();
        }
    }

    /**
     * Returns the current show type despite the boolean-style name.
     */
    public UIStruct.Type isShowType() {
        return showType;
    }
    public void setShowType(UIStruct.Type showType) {
        this.showType = showType;
    }
    @Override
    public void performHandleUp() {
        // In illustration mode a release does nothing, and the band stays until exit, invalid
        // input or deactivation.
        if(this.isIllustration()) {
			return;
        }
        // This order is required: updateTargetRequest reads selectionFigure's bounds, so erasing
        // the band first would leave the range unset.
        this.updateTargetRequest();
        this.eraseSelectionFeedback();
        this.setCurrentCommand(this.getCommand());
        unlockTargetEditPart();
        this.executeCurrentCommand();
    }
    
    @Override
    protected boolean handleViewerEntered() {
		boolean handled = super.handleViewerEntered();
		// On entering a viewer, the canvas control takes keyboard focus, and the entry counts as
		// handled even if the base tool did not handle it.
		if(this.getCurrentViewer() != null) {
			//使当前画布控件获得焦点
			this.getCurrentViewer().getControl();
			this.getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}
}
