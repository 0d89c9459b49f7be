/*
 * Lets the user drag a rectangle over the target spectrum figure to run a threshold multiplet
 * analysis on the enclosed region. The constructor activates a CursorTool with a dedicated cursor,
 * finds the target edit part and registers as mouse and motion listener on its primary figure. A
 * left press stores the start corner in data coordinates, and each drag redraws a
 * ThreMultipletAnalysisFigure in the feedback layer. A left release stores the end corner, orders
 * the corners with sort and passes them, with the shared parameter set, to
 * MultipletAnalysisUtil1D.ThreMultipletAnalysis. dispose removes the listeners and the feedback
 * figure.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.ThreMultipletAnalysisFigure;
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
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.LayerConstants;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class RectMultipletAnalysisHandler implements MouseMotionListener,MouseListener{
	
	private static final Cursor ThreMultipletAnalysisCursor= new Cursor(Display.getCurrent(),ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.exponentialfitting","/resource/icons/threMultipletAnalysisTool25.png"),0,0);
	/**
	 * Drag corners in data space: x holds the truncated horizontal index and preciseY the
	 * intensity. After sort, startIndex holds the smaller value on each axis.
	 */
	private PrecisionPoint startIndex=null;
	private PrecisionPoint endIndex=null;
	private DiagCommonEditor editor=null;
	private DiagEditPart targetEditPart=null;
	private IFigure feedback=null;
	private ThreMultipletAnalysisFigure figure=null;
	private MultipletAnalysisParameterSet mParamSet=null;
	
	/**
	 * With a null editor nothing is set up: the corners, figure and listeners stay unset, so no
	 * mouse events arrive.
	 */
	public RectMultipletAnalysisHandler(DiagCommonEditor part,MultipletAnalysisParameterSet mParamSet) {
		this.editor=part;
		this.mParamSet=mParamSet;
		if (part!=null) {
			EditDomain editDomain = part.getEditDomain();
			// A new CursorTool replaces whatever tool was active, and its cursor is set before any
			// events are handled.
			editDomain.setActiveTool(new CursorTool());
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			tool.setDefaultCursor(ThreMultipletAnalysisCursor);
			startIndex=new PrecisionPoint();
			endIndex=new PrecisionPoint();
			targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
			figure = new ThreMultipletAnalysisFigure();
			if (getFeedback() != null) {
				// Sizing the figure to the whole feedback layer lets it draw anywhere on it;
				// addFeedbackFigure does the same each time the figure is re-added.
				figure.setBounds(getFeedback().getBounds());
			}
			addListeners();
		}
		
	}
	
	public void addListeners(){
		if(getTargetEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}
	
	public void removeListeners(){
		if(getTargetEditPart() == null) return;
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}
	
	public IFigure  getFeedback(){
		if(getTargetEditPart() == null) return null;
		if(feedback==null){
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
		}
		  return feedback;
	}
	private void addFeedbackFigure(IFigure f){
		if(f == null || getFeedback() == null) return;
		getFeedback().add(f);
		Rectangle bd = getFeedback().getBounds();
		f.setBounds(bd);
	}
	
	private void removeFeedbackFigure(IFigure f){
		if(f == null || getFeedback() == null) return;
		if(f.getParent() == getFeedback())
			getFeedback().remove(f);
	}
	/**
	 * Removing before adding keeps exactly one copy of the figure in the layer. The end intensity
	 * is computed the same way as in mousePressed, so the figure shows the value the release will
	 * use.
	 */
	private void UpdateFeedback(Point p){
		removeFeedbackFigure(figure);
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		figure.setEndPoint(p);
		figure.setEndIntensity(df.getMax()-df.getCoordinateTf().inverseTransformY(p.y));
		addFeedbackFigure(figure);

	}
	
	public DiagEditPart getTargetEditPart(){
		return targetEditPart;
	}
	/**
	 * Listeners move from the old part's figure to the new one, and the cached layer is refreshed.
	 * An equal part is left alone, so listeners are never registered twice.
	 */
	public void setTargetEditPart(DiagEditPart f){
		if(this.targetEditPart == null || !this.targetEditPart.equals(f)){
			removeListeners();
			this.targetEditPart=f;
			feedback = getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			addListeners();
		}
	}
	
	public void dispose(){
		removeListeners();
		if (getFeedback() == null) {
			return;
		}
		for (Object object : getFeedback().getChildren().toArray()) {
			if (object==figure) {
				getFeedback().remove((IFigure)object);
			}
		}
	}
	
	public void mouseDoubleClicked(MouseEvent me) {}

	/**
	 * Only the left button starts a selection; consume marks the event as handled.
	 */
	public void mousePressed(MouseEvent me) {
		 if (me.button!=1) {
			 return;
		}
		 DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		 Rectangle rect = new Rectangle(me.x,me.y,1,1);
		 getFeedback().translateToRelative(rect);
		 // The cast truncates the data x, so for example 12.8 becomes 12.
		 startIndex.x = (int)df.getCoordinateTf().inverseTransformX(rect.x);
		 // Intensity is taken relative to the figure maximum: with getMax() 1000 and an
		 // inverse-transformed y of 250, preciseY is 750.
		 startIndex.preciseY = df.getMax()-df.getCoordinateTf().inverseTransformY(rect.y);
		 figure.setStartPoint(rect.getTopLeft());
		 figure.setStartIntensity((float)startIndex.preciseY);
		 me.consume();
	}

	public void mouseReleased(MouseEvent me) {
		// The rubber-band figure is cleared on any button release, before the left-button check.
		removeFeedbackFigure(figure);
		if (me.button!=1) {
			return;
		}
		Rectangle rect = new Rectangle(me.x,me.y,1,1);
		getFeedback().translateToRelative(rect);
		
		DiagFigure df = (DiagFigure) getTargetEditPart().getPrimaryFigure();
		endIndex.x = (int)df.getCoordinateTf().inverseTransformX(rect.x);
		endIndex.preciseY = df.getMax()-df.getCoordinateTf().inverseTransformY(rect.y);
		
		DiagData dd = (DiagData)getTargetEditPart().getModel();
		
		// sort must run before the analysis, so the start corner holds the lower x and intensity
		// whatever the direction of the drag.
		sort();
		MultipletAnalysisUtil1D.ThreMultipletAnalysis(dd, startIndex.x, endIndex.x, (float)startIndex.preciseY, (float)endIndex.preciseY, mParamSet);	
	}
	
	/**
	 * Orders each axis on its own: a start of (40, 300) and an end of (10, 100) become start (10,
	 * 100) and end (40, 300).
	 */
	public void sort() {
		float startX,endX,startY,endY;
		if (startIndex.x>endIndex.x) {
			startX=(float) endIndex.x;
			endX=(float) startIndex.x;
		}else {
			startX=(float) startIndex.x;
			endX=(float) endIndex.x;
		}
		
		if (startIndex.preciseY>endIndex.preciseY) {
			startY=(float) endIndex.preciseY;
			endY=(float) startIndex.preciseY;
		}else {
			startY=(float) startIndex.preciseY;
			endY=(float) endIndex.preciseY;
		}
		startIndex.setLocation(new PrecisionPoint(startX, startY));
		endIndex.setLocation(new PrecisionPoint(endX, endY));
	}

	public void mouseDragged(MouseEvent me) {
		Rectangle rect = new Rectangle(me.x,me.y,1,1);
		getFeedback().translateToRelative(rect);
		UpdateFeedback(rect.getTopLeft());
	}

	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mouseHover(MouseEvent me) {}

	public void mouseMoved(MouseEvent me) {}

}
