/*
 * Lets the user drag a rectangle over a two-dimensional spectrum to choose the region for peak
 * picking. Construction makes the 2D cursor tool active with its display set to No, finds the 2D
 * target edit part, hooks listeners on its primary figure, and builds a peak picker from the
 * model's raw data when an algorithm is available. A left press clears earlier preview ranges and
 * adds a new SeekingPeak2DRange whose corners both start at the pressed data index. A drag moves
 * the range's end corner, and a left release removes the preview and hands both corners to
 * PickPeakUtil2D. Pixel positions become data indices through the model, with the vertical index
 * flipped against the trace count.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.model.SeekingPeak2DRange;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil2D;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.tool.DPPartZoomInTool;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.diagram2d.tools.CursorTool2D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.LayerConstants;

public class ThrePeakFigHandler2D implements PropertyChangeListener,MouseMotionListener,MouseListener{

	/**
	 * Editor that supplies the edit domain; on release it is cast to DiagEditorPage2D for peak
	 * picking, so it has to be of that type.
	 */
	private DiagCommonEditor part;

	private DiagEditPart2D targetEditPart;

	private IFigure feedback;
	
	/**
	 * Holds the int given to setThreshold unchanged; nothing in this class reads it for picking.
	 */
	private float threshold;
	
	/**
	 * Data-index corners of the dragged region; each is null when its mouse event fell outside the
	 * data.
	 */
	private PrecisionPoint startIndex;
	private PrecisionPoint endIndex;

	
	/**
	 * Built once from the raw data read in the constructor; it stays null when Activator gives no
	 * algorithm and is passed as is to PickPeakUtil2D.
	 */
	private IPeakPicking2D peakPicking2D;

	/**
	 * @param part
	 */
	public ThrePeakFigHandler2D(DiagCommonEditor part) {//二维的寻峰
		this.part = part;
		if(this.part != null){
			EditDomain editDomain = this.part.getEditDomain();
			if(!(editDomain.getActiveTool() instanceof CursorTool2D)){
				editDomain.setActiveTool(new CursorTool2D());
			}
			CursorTool2D tool = (CursorTool2D) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			 targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(this.part);
			addListeners();
		}
		// This runs outside the null check above, so a null editor or a missing target edit part
		// fails here.
		DiagData2D dd2D = (DiagData2D)getTargetEditPart().getModel();
		// mode 2 reads the data with the flag set
		float[][] rawData = dd2D.getMode() == 2 ? dd2D.getDatas().getDatas(true) : dd2D.getDatas().getDatas(false);
		IAlgorithm algorithm = Activator.getAlgorithm();
		if(algorithm!=null){
			peakPicking2D = algorithm.getPeakPicking2D(rawData);
		}
	}

	/**
	 * @return the threshold
	 */
	public float getThreshold() {
		return threshold;
	}

	/**
	 * @param h the threshold to set
	 */
	public void setThreshold(int h) {
		DiagEditPart2D editPart = getTargetEditPart();
		if (editPart!=null) {
			editPart.getPrimaryFigure();
			// The value is stored only while a target edit part is set.
			this.threshold = h;
		}
	}

	/**
	 * add service layer listener to target figure
	 */
	public void addListeners(){
		if( getTargetEditPart() == null )
			return;
		DiagFigure2D df2D = getTargetEditPart().getPrimaryFigure();
		// All three listeners go on the primary figure; removeListeners detaches the same three.
		df2D.addPropertyChangeListener(this);	
		df2D.addMouseListener(this);
		df2D.addMouseMotionListener(this);
	}
	
	/**
	 * remove lister to target figure
	 */
	public void removeListeners(){
		if( getTargetEditPart() == null )
			return;
		DiagFigure2D df2D = getTargetEditPart().getPrimaryFigure();
		df2D.removePropertyChangeListener(this);
		df2D.removeMouseListener(this);
		df2D.removeMouseMotionListener(this);
	}
	
	private IFigure getFeedback() {
		if( getTargetEditPart() == null )
			return null;
		if(feedback == null){
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
		}
		return feedback;
	}

	/**
	 * @return the targetEditPart
	 */
	public DiagEditPart2D getTargetEditPart() {
		return targetEditPart;
	}

	/**
	 * @param targetEditPart the targetEditPart to set
	 */
	public void setTargetEditPart(DiagEditPart2D targetEditPart) {
		// Passing the same part again does nothing; a different part first has the old listeners
		// detached. The argument must not be null, because its feedback layer is read at once.
		if(this.targetEditPart == null || !this.targetEditPart.equals(targetEditPart)){
			reset();
			this.targetEditPart = targetEditPart;
			// Replaces the cached layer so that getFeedback does not keep returning the old part's
			// layer.
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			addListeners();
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
		if(figure.getParent() != getFeedback())
			return;
		getFeedback().remove(figure);
	}


	
	@Override
	public void mousePressed(MouseEvent me) {
		// Only the left button starts a region; earlier preview ranges are cleared before the new
		// one is added.
		if(me.button == 1){
			//clear seekingpeak2dregion
			DiagData2D dd2D = (DiagData2D)getTargetEditPart().getModel();
			List<SeekingPeak2DRange> sprlist = dd2D.getChildren(SeekingPeak2DRange.class);
			if(sprlist != null && !sprlist.isEmpty()){
				dd2D.clearChildren(SeekingPeak2DRange.class);
			}
			
			//first point
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			Rectangle diagBounds = getTargetEditPart().getPrimaryFigure().getClientArea();
			// The event point is moved to feedback-layer coordinates, then the client area origin
			// is subtracted, so the model converts a position relative to the plot area.
			PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rect.x - diagBounds.x, rect.y - diagBounds.y));
			PrecisionPoint focus = null;
			if(dd2D.indexIsAvailable(indexPoint.preciseX,indexPoint.preciseY)){
				// The vertical index is flipped against the trace count, just below it so that the
				// top edge stays on the last trace; with 256 traces, index 56.5 becomes row 199.
				focus = new PrecisionPoint(indexPoint.preciseX,DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - 0.00000001 - indexPoint.preciseY);
			}
			// Stored even when null, so a press outside the data leaves no start corner for the
			// release.
			startIndex = focus;	
			//add a new rect
			SeekingPeak2DRange spr = new SeekingPeak2DRange();
			// Start and end are equal, giving an empty range that mouseDragged then widens.
			spr.setStartIndex(focus);
			spr.setEndIndex(focus);
			spr.setLayout(dd2D.getLayout());
			dd2D.addChild(spr);
			// Marks the press as consumed in draw2d's event handling.
			me.consume();
			
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		DiagData2D dd2D = (DiagData2D)getTargetEditPart().getModel();
		//second point
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		Rectangle diagBounds = getTargetEditPart().getPrimaryFigure().getClientArea();
		// The second corner is found the same way as the first in mousePressed.
		PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rect.x - diagBounds.x, rect.y - diagBounds.y));
		PrecisionPoint focus = null;
		if(dd2D.indexIsAvailable(indexPoint.preciseX,indexPoint.preciseY)){
			focus = new PrecisionPoint(indexPoint.preciseX,DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - 0.00000001 - indexPoint.preciseY);
		}
		endIndex = focus;	
		
		// The preview range is removed on every release, whatever the button. A release outside
		// the data, or of a button other than the left one, returns before picking. startIndex is
		// whatever the last left press stored and may be null.
		dd2D.clearChildren(SeekingPeak2DRange.class);
		if(endIndex == null || me.button != 1){
			return;
		}

		//pick peak
		PickPeakUtil2D.pickPeaks((DiagEditorPage2D)part, startIndex, endIndex, peakPicking2D,false);
		
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
		
	}

	@Override
	public void mouseDragged(MouseEvent me) {	
		// Runs for drags with any button, but it only changes the first preview range, so nothing
		// moves unless a left press has added one.
		DiagData2D dd2D = (DiagData2D)getTargetEditPart().getModel();
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		Rectangle diagBounds = getTargetEditPart().getPrimaryFigure().getClientArea();
		PrecisionPoint indexPoint = dd2D.convertPixelPointToDataPoint(new Point(rect.x - diagBounds.x, rect.y - diagBounds.y));
		PrecisionPoint focus = null;
		if(dd2D.indexIsAvailable(indexPoint.preciseX,indexPoint.preciseY)){
			focus = new PrecisionPoint(indexPoint.preciseX,DiagDataUtils2D.getTraceNum(dd2D.getDatas()) - 0.00000001 - indexPoint.preciseY);
		}
		List<SeekingPeak2DRange> sprlist = dd2D.getChildren(SeekingPeak2DRange.class);
		if(sprlist != null && !sprlist.isEmpty()){
			// A drag outside the data sets the end corner to null.
			sprlist.get(0).setEndIndex(focus);
		}
	}

	@Override
	public void mouseEntered(MouseEvent me) {
		
	}

	@Override
	public void mouseExited(MouseEvent me) {
		
	}

	@Override
	public void mouseHover(MouseEvent me) {
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		
	}

	/**
	 * 释放监听
	 */
	public void dispose() {
		if(this.part != null){
			EditDomain editDomain = this.part.getEditDomain();
			// Sets the default zoom tool's display to Both; the 2D cursor tool set to No at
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
		// Only the listeners are detached; preview ranges on the model are cleared by the mouse
		// handlers, not here.
		removeListeners();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("Coordinate_Change")){
			DiagData2D model = (DiagData2D)getTargetEditPart().getModel();
			getTargetEditPart().getPrimaryFigure();
			
		}
	}
}
