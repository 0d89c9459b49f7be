/*
 * Draws a horizontal threshold line over a one-dimensional diagram and turns the line's pixel
 * position into a data threshold. Construction makes the edit domain's cursor tool active with its
 * display set to No, finds the target edit part, hooks mouse and property listeners on its primary
 * figure, and places a green line at the figure's vertical middle. A left press moves the green
 * line to the click, and a red line follows the pointer until the pointer leaves the figure. On a
 * coordinate change, the stored threshold value is turned back into pixels, so the line stays at
 * the same data level. dispose sets the default tool's display back to Both and removes the
 * listeners and both lines.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.ThreSholdFigure;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.LayerConstants;

public class ThrePeakFigHandler implements PropertyChangeListener,MouseMotionListener,MouseListener{

	/**
	 * Editor whose edit domain tool is set up here and in dispose; when it is null, the
	 * constructor and init do nothing.
	 */
	private DiagCommonEditor part;

	private DiagEditPart targetEditPart;
	private ThreSholdFigure threSholdFigure;
	/**
	 * Red line that tracks the pointer; threSholdFigure is the green line that marks the set
	 * threshold.
	 */
	private ThreSholdFigure moveFigure;

	/**
	 * Feedback layer of the target edit part; it is looked up lazily and replaced when the target
	 * changes.
	 */
	private IFigure feedback;
	
	
	/**
	 * Threshold in data units, measured down from the first getyMaxMin value.
	 */
	private float threshold;
	/**
	 * Last pixel y passed to setThreshold; init reuses it to redraw the line.
	 */
	private int y;

	public ThrePeakFigHandler(DiagCommonEditor part) {
		this.part = part;
		if(this.part != null){
			EditDomain editDomain = this.part.getEditDomain();
			if(!(editDomain.getActiveTool() instanceof CursorTool)){
				editDomain.setActiveTool(new CursorTool());
			}
			// The cast holds because a CursorTool is installed just above whenever another tool is
			// active.
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			 targetEditPart = EditPartUtils.getTargetDiagEditPart(this.part);
			addListeners();
			// The line is drawn only when a target edit part was found, because showThresholdLine
			// returns on null.
			showThresholdLine(true);
		}
	}
	
	/**
	 * Repeats the constructor's tool and listener setup on the target already held, without
	 * looking it up again, and redraws the line at the stored pixel y.
	 */
	public void init(){
		if(this.part != null){
			EditDomain editDomain = this.part.getEditDomain();
			if(!(editDomain.getActiveTool() instanceof CursorTool)){
				editDomain.setActiveTool(new CursorTool());
			}
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			addListeners();
			setThreshold(y);
			updateFeedback(y);
		}
	}

	/**
	 * show threshold line
	 * @param flag
	 */
	public void showThresholdLine(boolean flag){
		if( getTargetEditPart() == null )
			return;
		if (flag) {
			DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
			// Middle of the figure's bounds; with bounds y 20 and height 300, the line starts at
			// pixel 170.
			int y = df.getBounds().y + df.getBounds().height / 2;
			setThreshold(y);
			updateFeedback(y);
		} else {
			if (getFeedback()!=null) {
				// toArray takes a copy of the children, so removing figures from the layer inside
				// the loop does not disturb the iteration.
				for(Object figure:getFeedback().getChildren().toArray()){
					if (figure==threSholdFigure||figure==moveFigure) {
						removeFeedbackFigure((IFigure)figure);
					}
				}		
			}
		}
	}

	/**
	 * @return the threshold
	 */
	public float getThreshold() {
		return threshold;
	}

	/**
	 * @param y the pixel y position of the threshold line
	 */
	public void setThreshold(int y) {
		// The pixel y is stored even when no edit part is set; in that case the threshold keeps
		// its old value.
		this.y = y;
		DiagEditPart editPart = getTargetEditPart();
		if (editPart!=null) {
			DiagFigure diagFigure = (DiagFigure)editPart.getPrimaryFigure();
			CoordinateTf ctf = diagFigure.getCoordinateTf();
			// Converts the pixel to a data value and subtracts it from the first getyMaxMin entry;
			// if that entry is 1000 and inverseTransformY gives 400, the threshold is 600.
			this.threshold = ((DiagData)editPart.getModel()).getyMaxMin()[0] - ctf.inverseTransformY(y);
		}
	}

	/**
	 * add service layer listener to target figure
	 */
	public void addListeners(){
		if( getTargetEditPart() == null )
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		// Each add here is undone by the matching remove in removeListeners.
		df.addPropertyChangeListener(this);	
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}
	
	/**
	 * remove lister to target figure
	 */
	public void removeListeners(){
		if( getTargetEditPart() == null )
			return;
		DiagFigure df = (DiagFigure)getTargetEditPart().getPrimaryFigure();
		df.removePropertyChangeListener(this);
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}
	
	/**
	 * @return threSholdFigure
	 */
	private ThreSholdFigure getThreSholdFigure() {
		if(threSholdFigure == null){
			threSholdFigure = new ThreSholdFigure(ColorConstants.green);
		}
		// The bounds follow the feedback layer on every call, so the line spans the whole layer
		// after a resize; this needs a target edit part, because getFeedback returns null without
		// one.
		threSholdFigure.setBounds(getFeedback().getBounds());
		return threSholdFigure;
	}
	
	private ThreSholdFigure getMoveFigure() {
		if(moveFigure == null){
			moveFigure = new ThreSholdFigure(ColorConstants.red);
			moveFigure.setType("Move");
		}
		moveFigure.setBounds(getFeedback().getBounds());
		return moveFigure;
	}
	
	private IFigure getFeedback() {
		if( getTargetEditPart() == null )
			return null;
		// Cached after the first lookup; setTargetEditPart overwrites it for a new target.
		if(feedback == null){
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
		}
		return feedback;
	}

	/**
	 * @return the targetEditPart
	 */
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * @param targetEditPart the targetEditPart to set
	 */
	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Passing the same edit part again does nothing; otherwise reset detaches from the old
		// part and clears its lines before the new part is hooked up. The new part must not be
		// null, because its layer is read at once.
		if(this.targetEditPart == null || !this.targetEditPart.equals(targetEditPart)){
			reset();
			this.targetEditPart = targetEditPart;
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			addListeners();
			showThresholdLine(true);
		}
	}

	/**
	 * add figure to feedback layer
	 * @param figure
	 */
	private void addFeedbackFigure(IFigure figure) {
		if(figure == null)
			return;
		if(getFeedback() == null)
			return;
		getFeedback().add(figure);
	}
	
	/**
	 * Remove the particular figure from feedback layer.Only if the figure is the
	 * child of feedback layer.
	 * 
	 * @param figure
	 */
	private void removeFeedbackFigure(IFigure figure){
		if(figure == null)
			return;
		if(getFeedback() == null)
			return;
		// Only figures that are children of this layer are removed.
		if(figure.getParent() != getFeedback())
			return;
		getFeedback().remove(figure);
	}
	
	private void updateFeedback(int y) {
		
		// Both lines are taken off first, so the green line is never added twice; the red line
		// stays off until the next mouseMoved.
		removeFeedbackFigure(getThreSholdFigure());
		removeFeedbackFigure(getMoveFigure());
		
		getThreSholdFigure().setY(y);
		addFeedbackFigure(getThreSholdFigure());
		// The figure receives the data value as well as the pixel position, so setThreshold has to
		// run before this, as every caller here does.
		getThreSholdFigure().setThreshold(getThreshold());
	}
	
	@Override
	public void mousePressed(MouseEvent me) {
		getTargetEditPart().getWorkSpace().getSpectrumData().getTraces();
		// Button 1 is the left button; the event point is converted to feedback-layer coordinates
		// before it is used as the line's pixel y.
		if(me.button == 1){
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			setThreshold(rect.y);	
			updateFeedback(rect.y);
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
		
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		
	}

	@Override
	public void mouseExited(MouseEvent me) {
		/**
		 * 离开delete
		 */
		IFigure parent = getFeedback();
		ThreSholdFigure movefigure = getMoveFigure();
		// The red line is removed only while it is a child of the feedback layer.
		if (parent != null && movefigure != null && movefigure.getParent() != null) {
			if (movefigure.getParent().equals(parent)) {
				getFeedback().remove(getMoveFigure());
			}
		}
	}

	@Override
	public void mouseHover(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		/**
		 * 移动的阈值线
		 */
		removeFeedbackFigure(getMoveFigure());
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		getMoveFigure().setY(rect.y);
		addFeedbackFigure(getMoveFigure());
	}

	/**
	 * 释放监听
	 */
	public void dispose() {
		if(this.part != null){
			EditDomain editDomain = this.part.getEditDomain();
			// Sets the default zoom tool's display to Both; the cursor tool that was set to No at
			// construction is left unchanged.
			if(editDomain.getDefaultTool() instanceof DPPartZoomInTool){
				DPPartZoomInTool tool = (DPPartZoomInTool) editDomain.getDefaultTool();
				tool.setShowType(UIStruct.Type.Both);
			}
		}
		reset();
	}

	/**
	 * reset
	 */
	private void reset() {
		removeListeners();
		// Passing false removes the green and red lines from the feedback layer.
		showThresholdLine(false);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("Coordinate_Change")){
			DiagData diagData = (DiagData)getTargetEditPart().getModel();
			DiagFigure diagFigure = (DiagFigure)getTargetEditPart().getPrimaryFigure();
			CoordinateTf ctf = diagFigure.getCoordinateTf();
			// Inverse of setThreshold: the data value at the line is rebuilt from the first
			// getyMaxMin entry and transformed back to pixels, so after the coordinates change the
			// line still marks the same threshold.
			int y = ctf.transformY(diagData.getyMaxMin()[0] - getThreshold()) ;
			updateFeedback(y);
		}
	}
}
