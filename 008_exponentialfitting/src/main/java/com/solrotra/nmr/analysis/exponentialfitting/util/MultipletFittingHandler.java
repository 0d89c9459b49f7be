/*
 * Lets the user drag across a spectrum to choose a range and run multiplet curve fitting on it.
 * The constructor installs a cursor tool with the curve-fit cursor and show type No, then listens
 * for mouse events on the target edit part's primary figure. A button-1 press records a start
 * index, a drag redraws a range figure on the feedback layer, and the release turns the end x into
 * an index, orders the pair and calls the fitting algorithm with the diagram data and parameter
 * set. After each release that gets past the guard, startIndex goes back to -1, so a release with
 * no button-1 press before it is ignored.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.multiplets.curvefitting.FittngRangeFigure;
import com.solrotra.nmr.analysis.multiplets.curvefitting.MultipletFittingAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class MultipletFittingHandler implements MouseListener,MouseMotionListener
{
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	private IFigure feedback = null;	
	/**
	 * -1 means no pending press. mousePressed sets it, and each path through mouseReleased that
	 * gets past its guard resets it.
	 */
	private int startIndex = -1;
	private int endIndex = -1;	
	
	/**
	 * A single range figure that is reused and added to and removed from the feedback layer as the
	 * drag moves.
	 */
	private FittngRangeFigure figure = null;
	
	/**
	 * Handed unchanged to the fitting algorithm.
	 */
	private MultipletAnalysisParameterSet mParamSet = null;
	
	//curve fit cursor
    private static final Cursor AddFittedCurveCursor = new Cursor(Display.getCurrent(),
            ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.exponentialfitting",
                    "/resource/icons/addFittedCurve25.png"), 0, 0);
	
	
	public MultipletFittingHandler(final DiagCommonEditor part,final MultipletAnalysisParameterSet mParamSet){
		this.part = part;
		this.mParamSet = mParamSet;
		
		// With a null editor no tool, target, figure or listeners are set up.
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			editDomain.setActiveTool(new CursorTool());
			// The tool is fetched back from the edit domain after being activated, then configured
			// with show type No and the curve-fit cursor.
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			tool.setDefaultCursor(AddFittedCurveCursor);
			
			this.targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
			
			figure = new FittngRangeFigure();
			// Gives the figure full-layer bounds up front; addFeedbackFigure reapplies the same
			// bounds on every drag.
			if (getFeedback() != null)
				figure.setBounds(getFeedback().getBounds());
			addListeners();
		}
	}
	
	public void mouseDragged(MouseEvent me) {
		// Mouse coordinates are made relative to the feedback layer before they become the range
		// figure's end x. This happens for a drag with any button.
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		UpdateFeedback(rect.x);
	}


	public void mouseEntered(MouseEvent me) {
		
	}

	public void mouseExited(MouseEvent me) {
		
	}

	public void mouseHover(MouseEvent me) {
		
	}

	public void mouseMoved(MouseEvent me) {
		
	}

	public void mousePressed(MouseEvent me) {
		// Only the left button starts a range, and the event is consumed so other listeners on the
		// figure skip this press.
		if (me.button == 1) {
			DiagFigure df = (DiagFigure)targetEditPart.getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			figure.setStartX(rect.x);
			// The relative x is mapped to a data index and truncated by the cast, so 57.9 becomes
			// 57.
			startIndex  = (int) df.getCoordinateTf().inverseTransformX(rect.x) ;
			me.consume();
		}
	}

	/**
	 * Runs on release of button 1 and uses the startIndex of the preceding button-1 press.
	 */
	public void mouseReleased(MouseEvent me) {		
		// 00.----remove------------------------
		removeFeedbackFigure(figure);
		// The range figure is cleared before this check for every button. A release with another
		// button leaves a pending start index in place.
		if (me.button != 1 || startIndex == -1)
			return;
	
		// 01.----get current selected diag figure--------------------------------
		DiagFigure df = (DiagFigure)targetEditPart.getPrimaryFigure();
		
		// 02.---add new model--------------------------------
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		endIndex = (int) df.getCoordinateTf().inverseTransformX(rect.x);
		
		DiagData dd = (DiagData)targetEditPart.getModel();
		
		//修正startIndex和endIndex的值
		if(startIndex>endIndex){
			int temp = endIndex;
			endIndex = startIndex;
			startIndex = temp;
		}else if(startIndex == endIndex){
			startIndex = -1;
			return;
		}
		
		// Always receives start lower than end once the swap above has run.
		MultipletFittingAlgorithm.MultipletCurveFitting(dd,startIndex,endIndex,mParamSet);
		// Clears the pending press so a later stray release cannot reuse this start.
		startIndex = -1;
	}

	public void mouseDoubleClicked(MouseEvent me) {
		
	}
	
	/*************************************************************************
	 * Handler
	 ************************************************************************/	
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Re-targeting the same part is a no-op. Otherwise the listeners move to the new part's
		// primary figure and its feedback layer is re-read.
		if(this.targetEditPart!=null && this.targetEditPart.equals(targetEditPart)) 
			return;
		removeListeners();
		
		this.targetEditPart = targetEditPart;
		
		feedback = getTargetEditPart().getLayer("Feedback Layer");
		
		addListeners();
	}
	
	private void removeListeners() {	
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)targetEditPart.getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}
	
	private void addListeners() {
		if(getTargetEditPart() == null)
			return;
		DiagFigure df = (DiagFigure)targetEditPart.getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}

	public IFigure getFeedback() {
		// Returns null while there is no target, and the helpers then skip all drawing.
		if (getTargetEditPart()== null) return null;
		if (feedback == null)
			feedback = getTargetEditPart().getLayer("Feedback Layer");					
		return feedback;
	}
	
	private void UpdateFeedback(int endX){
		// The figure is removed, given its new end x, and re-added with bounds covering the whole
		// layer.
		removeFeedbackFigure(figure);
		figure.setEndX(endX);
		addFeedbackFigure(figure);
	}
	
	private void addFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null)
			return;
		getFeedback().add(figure);
		Rectangle bounds = getFeedback().getBounds();
		figure.setBounds(bounds);
	}
	
	private void removeFeedbackFigure(IFigure figure) {
		if (figure == null || getFeedback() == null)
			return;
		// The figure is only removed when this layer is its parent, so calling this with nothing
		// drawn does nothing.
		if (figure.getParent() == getFeedback()) 
			getFeedback().remove(figure);
	}
	
	public void dispose() {
		removeListeners();
		if (getFeedback() == null)
			return;
		// Works on an array copy of the children so removal is safe inside the loop, and removes
		// only this handler's figure.
		for (Object figure : getFeedback().getChildren().toArray())
			if (figure == this.figure) 
				getFeedback().remove((IFigure) figure);
	}
}
