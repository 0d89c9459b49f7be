/*
 * Lets the user drag across a spectrum to merge every multiplet inside that horizontal span. The
 * constructor installs a cursor tool with the merge cursor on the editor's edit domain, finds the
 * target diagram edit part, and registers this handler as mouse and motion listener on that part's
 * primary figure. A button-1 press records the start x twice: in feedback-layer coordinates for
 * the rubber-band figure, and as a data index through the figure's coordinate transform. Drags
 * redraw the rubber band, and the release computes the end index, orders the pair, and passes the
 * multiplets in range to the analysis utility. startIndex carries state from press to release, and
 * dispose detaches the listeners and the rubber-band figure.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.multiplets.figures.CoupleMultipletFigure;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.util.UIStruct;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.figures.DiagFigure;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.tool.CursorTool;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class MergeMultipletHandler implements MouseMotionListener,MouseListener {
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;	
	/**
	 * Feedback layer of the target edit part. getFeedback fetches it lazily, and setTargetEditPart
	 * re-reads it so the layer of a previous part is not reused.
	 */
	private IFigure feedback = null;	
	/**
	 * Data index taken from the last button-1 press. It starts at -1 and mouseReleased reads it as
	 * the span start.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	
	/**
	 * A single rubber-band figure that is reused and repeatedly added to and removed from the
	 * feedback layer during a drag.
	 */
	private CoupleMultipletFigure figure = null;
	
	/**
	 * Passed unchanged to coupleMultiplet when a merge is performed.
	 */
	private MultipletAnalysisParameterSet mParamSet = null;
		
	//merge multiplet cursor
    private static final Cursor CoupleMultipletCursor = new Cursor(Display.getCurrent(),
            ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.exponentialfitting",
                    "/resource/icons/mergeMultipletTool25.png"), 0, 0);
	
	public MergeMultipletHandler(final DiagCommonEditor part,final MultipletAnalysisParameterSet mParamSet){
		this.part = part;
		this.mParamSet = mParamSet;
		
		// With a null editor nothing is set up: there is no tool, no target, no figure and no
		// listener registration.
		if (part != null) {
			EditDomain editDomain = part.getEditDomain();
			editDomain.setActiveTool(new CursorTool());
			// The tool is read back from the edit domain after being set, then configured to show
			// type Both with the merge cursor as default.
			CursorTool tool = (CursorTool) editDomain.getActiveTool();
			tool.setShowType(UIStruct.Type.Both);
			tool.setDefaultCursor(CoupleMultipletCursor);
			
			this.targetEditPart = EditPartUtils.getTargetDiagEditPart(part);

			figure = new CoupleMultipletFigure();
			// Initial bounds cover the whole feedback layer; addFeedbackFigure sets the same
			// full-layer bounds again on every drag.
			if (getFeedback() != null)
				figure.setBounds(getFeedback().getBounds());
			addListeners();
		}
	}
	
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}

	public void setTargetEditPart(DiagEditPart targetEditPart) {
		// Selecting the part already targeted does nothing. Otherwise the listeners move from the
		// old part's primary figure to the new one's.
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
		// Returns null while there is no target, so the add and remove helpers become no-ops.
		if (getTargetEditPart()== null) return null;
		if (feedback == null)
			feedback = getTargetEditPart().getLayer("Feedback Layer");					
		return feedback;
	}
	
	private void UpdateFeedback(int endX){
		// The figure is taken off the layer, given the new end x, and added back, so it is redrawn
		// with bounds covering the whole layer. The start x set on press is kept.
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
		// The figure is removed only if it is currently a child of this layer, so a release with
		// no drag before it is harmless.
		if (figure.getParent() == getFeedback()) 
			getFeedback().remove(figure);
	}

	public void dispose() {
		removeListeners();
		if (getFeedback() == null)
			return;
		// Iterates over an array snapshot of the children so removing from the layer does not
		// disturb the loop. Only this handler's own figure is removed.
		for (Object figure : getFeedback().getChildren().toArray())
			if (figure == this.figure) 
				getFeedback().remove((IFigure) figure);
	}

	
	/*************************************************************************
	 * Mouse Dragging Listeners
	 ************************************************************************/	

	@Override
	public void mousePressed(MouseEvent me) {
		// Only the left button starts a span, and consuming the event keeps other listeners on the
		// figure from handling the same press.
		if (me.button == 1) {
			DiagFigure df = (DiagFigure)targetEditPart.getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			// A 1x1 rectangle at the mouse point is converted from absolute to feedback-layer
			// coordinates, and only its x is used.
			getFeedback().translateToRelative(rect);
			figure.setStartX(rect.x);
			// The relative x is mapped through the figure's coordinate transform to a data index.
			// The cast truncates, so 123.8 becomes 123.
			startIndex  = (int) df.getCoordinateTf().inverseTransformX(rect.x) ;
			me.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// 00.----remove------------------------
		removeFeedbackFigure(figure);
		// The rubber band was already cleared above for every button, so a drag ended with another
		// button still leaves no figure on the layer.
		if (me.button != 1)
			return;
	
		// 01.----get current selected diag figure--------------------------------
		DiagFigure df = (DiagFigure)targetEditPart.getPrimaryFigure();
		
		// 02.---add new model--------------------------------
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		endIndex = (int) df.getCoordinateTf().inverseTransformX(rect.x);
		
		//修正startIndex和endIndex的值
		if(startIndex>endIndex){
			int temp = endIndex;
			endIndex = startIndex;
			startIndex = temp;
		}else if(startIndex == endIndex){
			return;
		}
		
		DiagData dd = (DiagData)targetEditPart.getModel();
		List<Multiplet> multipletListInRange = MultipletAnalysisUtil1D.getMultipletListInRange(dd, startIndex, endIndex);
		// A single multiplet has nothing to merge with, so only two or more go on.
		if(multipletListInRange==null || multipletListInRange.size()==1)
			return;
		
		// The multiplets found are deleted from the data first, then the same list is passed to
		// coupleMultiplet with the parameter set.
		MultipletAnalysisUtil1D.deleteMultiplets(dd, multipletListInRange);
		MultipletAnalysisUtil1D.coupleMultiplet(dd, multipletListInRange,mParamSet);
	}

	@Override
	public void mouseDoubleClicked(MouseEvent me) {
		
	}

	@Override
	public void mouseDragged(MouseEvent me) {
		// Any drag, whatever the button, moves the rubber band's end to the current relative x.
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		UpdateFeedback(rect.x);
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
}
