/*
 * Implements a drag tool for a 1D diagram. While the mouse moves without dragging, it shows a red
 * pivot line with the x value, index range and intensity under the cursor. While dragging, it
 * draws a half-transparent band over the full height of the feedback layer, with a span readout in
 * ppm/Hz or seconds. On release, the band's bottom corners are mapped to data indices and sent in
 * a DPPartZoomInRequest to the target edit part, whose command is then executed; this is skipped
 * for illustration containers. The selection and distance figures are built lazily and discarded
 * on erase, so each drag rebuilds them.
 */
package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.common.editor.editparts.WSContainerEditPart;
import com.solrotra.nmr.process.common.editor.models.helper.FidXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.ui.figures.PivotLineInfoFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.figures.DistanceFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram.requests.DPPartZoomInRequest;
import com.solrotra.nmr.process.diagram.requests.ShowFullRequest;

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

/**
 * Tool used to perform a region select operation.
 *
 */
public class DPPartZoomInTool extends FeedbackTool {

	/**
	 * Created by getSelectionFeedbackFigure and set back to null by eraseSelectionFeedback.
	 * updateTargetRequest reads its bounds, so the request must be updated before the feedback is
	 * erased.
	 */
	private Figure selectionFigure;
	private DistanceFigure distanceFigure;
	private PivotLineInfoFigure pivotLineFigure;
	
	/**
	 * When No, performHandleMove only removes the pivot line. Any other value is passed on to the
	 * pivot figure.
	 */
	private UIStruct.Type showType = UIStruct.Type.Both;
	
	/**
	 * Recorded by getSelectionRectangle as a side effect: false when the drag started to the right
	 * of the current point. It is copied into the request.
	 */
	private boolean leftToRight = true;
	
	/**
	 * Constructs a new DPPartZoomInTool
	 */
	public DPPartZoomInTool() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.ARROW);
		
		// Built once and reused; it is added to and removed from the feedback layer rather than
		// recreated.
		pivotLineFigure = new PivotLineInfoFigure(ColorConstants.red);
		
	}
	
	protected String getCommandName() {
		return "Part_zoom";
	}
	
	/**
	 * @see org.eclipse.gef.tools.TargetingTool#createTargetRequest()
	 */
	protected Request createTargetRequest() {
		Request request = new DPPartZoomInRequest();
		request.setType(getCommandName());
		return request;
	}

	/**
	 * @see org.eclipse.gef.tools.TargetingTool#updateTargetRequest()
	 */
	protected void updateTargetRequest() {
		// The cast holds because createTargetRequest always builds a DPPartZoomInRequest.
		DPPartZoomInRequest request = (DPPartZoomInRequest)getTargetRequest();
		
		if(getDiagEditPart() == null)
			return ;
		
		DiagData dd = (DiagData)getDiagEditPart().getModel();
		// With no selection figure or a zero-width one, the request's start and end are left
		// unset.
		if(this.selectionFigure != null 
				&& this.selectionFigure.getBounds().width != 0 
				&& this.getDiagEditPart() != null){
			Rectangle bounds = this.getDiagEditPart().getPrimaryFigure().getBounds();
			Rectangle rect = selectionFigure.getBounds();
			// Corners are made relative to the diagram figure's origin before index lookup; for
			// example, a band at x 150 over a figure at x 50 looks up pixel 100.
			request.setStartX(DiagDataUtils.getIndexByLocation(dd, new Point(rect.getBottomLeft().x - bounds.x,rect.getBottomLeft().y - bounds.y)));
			request.setEndX(DiagDataUtils.getIndexByLocation(dd, new Point(rect.getBottomRight().x - bounds.x,rect.getBottomRight().y - bounds.y)));
			request.setLeftToRight(this.leftToRight);
		}

	}

	protected boolean handleInvalidInput() {
		eraseSelectionFeedback();
		return true;
	}

	private IFigure getSelectionFeedbackFigure(){
		if(selectionFigure == null){
			// The fill alpha of 128 draws the yellow band about half transparent, so the trace
			// underneath stays visible.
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
	
	private DistanceFigure getDistanceFigure(){
		if(distanceFigure == null){
			distanceFigure = new DistanceFigure();
			addFeedback(distanceFigure);
		}
		
		return distanceFigure;
	}

	private void showSelectionFeedback() {
		IFigure feedbackLayer = getFeedback();
		if (feedbackLayer == null)
			return;
		
		// The pivot line is hidden while a drag is in progress.
		removeFeedback(pivotLineFigure);
		
		Rectangle rect = getSelectionRectangle();
		IFigure selectionFigure = getSelectionFeedbackFigure();
		DistanceFigure distanceFigure = getDistanceFigure();
		
		// Only the horizontal extent comes from the drag; the vertical extent is forced to the
		// layer's height, inset by 2 pixels at the top and bottom.
		selectionFigure.translateToRelative(rect);
		rect.y = feedbackLayer.getBounds().y + 2;
		rect.height = feedbackLayer.getBounds().height - 4;
		
		int maxX = feedbackLayer.getBounds().x + feedbackLayer.getBounds().width;
		// Clamps the right edge; for example, a layer at x 0 and width 800 with a band at x 700
		// and width 200 gives width 800 - 700 - 1 = 99.
		if(rect.x + rect.width > maxX){
			rect.width = maxX - rect.x - 1;
		}
		
		// Clamps the left edge; for example, a band at x -30 and width 100 over a layer at x 0
		// becomes x 0 with width 70.
		if(rect.x < feedbackLayer.getBounds().x){
			rect.width = rect.x + rect.width - feedbackLayer.getBounds().x;
			rect.x = feedbackLayer.getBounds().x;
		}
		//calc freq_span
		DiagEditPart dep = this.getDiagEditPart();
		if(dep == null)
			return ;
		DiagData dd = (DiagData)dep.getModel();
		// The span is the difference between the converted width's index and index 0, so only the
		// width matters; abs keeps it positive whichever way the unit runs.
		float indexLength = DiagDataUtils.convertPixelLengthToIndexLength(dd,rect.width);
		if(dd.isSpec()){
			float ppm = Math.abs(DiagDataUtils.getXValueByIndex(dd, indexLength, SpecXUnit.ppm.toString()) -
									DiagDataUtils.getXValueByIndex(dd, 0, SpecXUnit.ppm.toString()));
			
			float hz = Math.abs(DiagDataUtils.getXValueByIndex(dd, indexLength, SpecXUnit.Hz.toString()) -
									DiagDataUtils.getXValueByIndex(dd, 0, SpecXUnit.Hz.toString()));
			
			distanceFigure.setValue(ppm,hz);
		}else{
			float sec = Math.abs(DiagDataUtils.getXValueByIndex(dd, indexLength, FidXUnit.Sec.toString()) -
									DiagDataUtils.getXValueByIndex(dd, 0, FidXUnit.Sec.toString()));
			
			distanceFigure.setValue(sec);
		}
		
		distanceFigure.setVisible(true);
		
		
		selectionFigure.setBounds(rect);
		// The distance figure covers its whole parent and is given the band's left and right pixel
		// positions.
		distanceFigure.setBounds(distanceFigure.getParent().getBounds());
		distanceFigure.setStartIndex(rect.x);
		distanceFigure.setEndIndex(rect.getRight().x);
		selectionFigure.validate();
		
		// Removing and re-adding the figure makes it the last child, so it paints above the
		// selection band.
		removeFeedback(distanceFigure);
		addFeedback(distanceFigure);
	}

	/**
	 * Nulling the fields forces new figures on the next drag and makes updateTargetRequest skip
	 * the stale selection.
	 */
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
		// Orders the two points so the rectangle is built the same way for either drag direction.
		if (getStartLocation().x > getLocation().x){
			this.leftToRight = false;
			return new Rectangle(getLocation(), getStartLocation());
		}else{
			this.leftToRight = true;
			return new Rectangle(getStartLocation(), getLocation());
		}
	}

	public void deactivate() {
		eraseAllFeedback();
		super.deactivate();
	}
	
	private void eraseAllFeedback(){
		removeFeedback(pivotLineFigure);
		eraseSelectionFeedback();
	}
	
	/**
	 * Pressing does nothing; the selection only appears once a drag starts.
	 */
	public void performHandleDown(int button) {
	}

	protected void performExited(){
		eraseAllFeedback();
	}

    public void performDragInProgress() {
		showSelectionFeedback();
	}

	/**
	 * Returns null when there is no target; performHandleUp then sets a null current command.
	 */
	protected Command getCommand() {
		if (getTargetEditPart() == null)
			return null;
		return getTargetEditPart().getCommand(getTargetRequest());
	}

	public void performHandleMove() {
		if(getFeedback() != null)
		{
			if(showType.equals(UIStruct.Type.No)){
				removeFeedback(pivotLineFigure);
				return;
			}
			
			removeFeedback(pivotLineFigure);
			
			DiagEditPart editPart = getDiagEditPart();
			if(editPart == null)
				return ;
			
			pivotLineFigure.setShowType(showType);
			
			DiagFigure df = (DiagFigure)editPart.getPrimaryFigure();
			DiagData dd = (DiagData)editPart.getModel();
			
			// A 1x1 rectangle used only to translate the mouse x into the pivot figure's
			// coordinates.
			Rectangle rt = new Rectangle(getLocation().x,getLocation().y,1,1);
			addFeedback(pivotLineFigure);
			
			pivotLineFigure.translateToRelative(rt);
			
			int xPixel = rt.getTopLeft().x;
			
			// The indices at this pixel and at the next one give the data range that a single
			// pixel covers.
			float startIndex = df.getIndexByX(xPixel);
			float endIndex = df.getIndexByX(xPixel + 1);
			
			//用来提示输出结果
			if(startIndex >= 0 && startIndex <= dd.getDataSize()){
				String xValue = "";
				
				if(dd.isSpec()){
					float ppm = DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.ppm.toString());
					float hz = DiagDataUtils.getXValueByIndex(dd, startIndex, SpecXUnit.Hz.toString());
					xValue = MathUtils.getStrForNDecimal(ppm,5) + " ppm / " + MathUtils.getStrForNDecimal(hz,5) + " Hz";
				}else{
					float sec = DiagDataUtils.getXValueByIndex(dd, startIndex, FidXUnit.Sec.toString());
					xValue = MathUtils.getStrForNDecimal(sec,3) + " sec";
				}
				
				if(startIndex == dd.getDataSize()) startIndex = dd.getDataSize() -1;
				if(endIndex == dd.getDataSize()) endIndex = dd.getDataSize() -1;
				
				String index = "index = " + (int)startIndex + " - " + (int)endIndex;
				
				// Reads the real or the imaginary array according to isReal; the cast truncates
				// the fractional index.
				float intensity = dd.isReal() ? dd.getTrace().getRealData()[(int)startIndex] 
										: dd.getTrace().getImagData()[(int)startIndex];
				String yValue = "value = " + MathUtils.getStrForNDecimal(intensity,2);
				
				pivotLineFigure.setX(xPixel);
				
				String[] titles = new String[] {xValue,index,yValue};
				
				DiagFigRender dfr = (DiagFigRender)dd.getFigureRender();
				// When a title is shown, the info text is moved 25 pixels down to clear it.
				if(dfr.isShowCursorInfo()){
					if(dfr.isShowTitle())
						pivotLineFigure.setyOffset(25);
					else
						pivotLineFigure.setyOffset(0);
					pivotLineFigure.setTitles(titles);
				}else
					pivotLineFigure.setTitles(null);
			}
			
			// The pivot figure is given a copy of the whole feedback layer's bounds.
			Rectangle rect = getFeedback().getBounds().getCopy();
			
			this.pivotLineFigure.setBounds(rect);
			
			pivotLineFigure.repaint();
		}
	}
	
	/**
	 * A getter despite the is prefix; it returns the enum value.
	 */
	public UIStruct.Type isShowType() {
		return showType;
	}

	public void setShowType(UIStruct.Type showType) {
		this.showType = showType;
	}

	public void performHandleUp() {
		// Illustration containers only clear the feedback; no command is built or run.
		if(isIllustration()){
			eraseSelectionFeedback();
			unlockTargetEditPart();
			return;
		}
		
		// The request is read while selectionFigure still exists, since eraseSelectionFeedback
		// nulls it.
		updateTargetRequest();
		eraseSelectionFeedback();
		setCurrentCommand(getCommand());
		unlockTargetEditPart();
		executeCurrentCommand();
	}
	
	protected boolean handleViewerEntered() {
		boolean handled = super.handleViewerEntered();
		if (getCurrentViewer() != null) {
			// Reports the event as handled whenever there is a current viewer, after giving its
			// control focus.
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}

	protected boolean handleDoubleClick(int button) {
		eraseAllFeedback();
		
		EditPart editPart = getTargetEditPart();
		// Climbs parent edit parts to the nearest WSContainerEditPart; returns false if there is
		// none or its command is missing or cannot execute.
		while(editPart != null && !(editPart instanceof WSContainerEditPart))
			editPart = editPart.getParent();
		
		if(editPart == null 
				|| !(editPart instanceof WSContainerEditPart)) 
			return false;
		
		ShowFullRequest request = new ShowFullRequest();
		Command cmd = editPart.getCommand(request);
		
		if(cmd != null && cmd.canExecute()){
			this.setCurrentCommand(cmd);
			this.executeCurrentCommand();
			return true;
		}

		return false;
	}
}
