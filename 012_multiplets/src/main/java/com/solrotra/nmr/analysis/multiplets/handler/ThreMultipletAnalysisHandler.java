/*
 * Lets the user drag a rectangle over a 1D spectrum to run threshold multiplet analysis inside it.
 * The constructor installs a CursorTool with its own cursor, finds the target edit part, creates
 * the rectangle figure and registers mouse listeners on the spectrum figure. Press records the
 * start corner, drag redraws the rectangle in the feedback layer, and release records the end
 * corner, sorts the corners and runs the analysis with the panel's parameter set. Afterwards the
 * table columns are resized when needed. dispose detaches the listeners and removes the rectangle.
 */
package com.solrotra.nmr.analysis.multiplets.handler;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.ui.figures.ThreMultipletAnalysisFigure;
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
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditDomain;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * this class draw rectangle figure which display current thre_multiplet peak
 */
public class ThreMultipletAnalysisHandler implements MouseListener,MouseMotionListener {
	
	/**
	 * For both corners, x is the data point index truncated to int, and preciseY is an intensity:
	 * the figure maximum minus the inverse-transformed pixel y.
	 */
	private PrecisionPoint startIndex = null;
	private PrecisionPoint endIndex = null;

	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	private IFigure feedback = null;
	private ThreMultipletAnalysisFigure figure = null;
	
	/**
	 * Created once, when the class is first loaded, and shared by every instance; the hotspot is
	 * the image's top-left corner.
	 */
	private final static Cursor ThreMultipletAnalysisCursor = 
		new Cursor(Display.getCurrent(), ResourcesBuffer.getImageData(
				"com.solrotra.nmr.analysis.multiplets", 
				"/resource/icons/threMultipletAnalysisTool25.png"),
				0, 0);
	
	public ThreMultipletAnalysisHandler(DiagCommonEditor part) {
		this.part = part;
		// With a null part, no tool, points, target or figure are set up and no listener is
		// registered.
		if (part != null) {	
			EditDomain domain = part.getEditDomain();
			domain.setActiveTool(new CursorTool());
			CursorTool tool = (CursorTool) domain.getActiveTool();
			tool.setShowType(UIStruct.Type.No);
			tool.setDefaultCursor(ThreMultipletAnalysisCursor);
			startIndex = new PrecisionPoint();
			endIndex = new PrecisionPoint();
			
			targetEditPart = EditPartUtils.getTargetDiagEditPart(part);
			figure = new ThreMultipletAnalysisFigure();
			// The target must be found first because getFeedback relies on it; matching the layer
			// bounds lets the rectangle draw anywhere over the plot.
			figure.setBounds(getFeedback().getBounds());
			addListeners();
		}
	}
	
	/**
	 * Listeners go first so no further mouse event redraws the figure. The children are copied to
	 * an array so removal does not change the list being iterated, and only this handler's figure
	 * is removed.
	 */
	public void dispose() {
		// remove Listeners
		removeListeners();
		// remove the region figure from feedback layer

		for (Object figure : getFeedback().getChildren().toArray()) {
			if (figure == this.figure) {
				getFeedback().remove((IFigure) figure);
			}
		}
	}

	public void addListeners() {
		if (getTargetEditPart() == null)
			return;
		
		DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
		
	}
	
	public void removeListeners() {
		if (getTargetEditPart() == null)
			return;
		
		DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}
	
	/**
	 * The layer is looked up once per target and cached; with no target this returns null.
	 */
	public IFigure getFeedback() {
		if (getTargetEditPart() == null)
			return null;
		if (feedback == null) {
			feedback = getTargetEditPart().getLayer("Feedback Layer");
		}
		return feedback;
	}
	
	public DiagEditPart getTargetEditPart() {
		return targetEditPart;
	}
	
	public void setTargetEditPart(DiagEditPart target) {
		// A call with the current target does nothing. Otherwise the listeners move from the old
		// figure to the new one and the cached layer is replaced.
		if (targetEditPart == null || !targetEditPart.equals(target)) {
			removeListeners();
			targetEditPart = target;
			feedback = getTargetEditPart().getLayer("Feedback Layer");
			addListeners();
		}
	}
	
	/**
	 * add figure in feedback layer
	 * @param figure
	 */
	private void addFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null) {
			getFeedback().add(figure);
			// The bounds are reset on each add so the figure follows the layer's current size.
			Rectangle bounds = getFeedback().getBounds();
			figure.setBounds(bounds);
		}
	}
	
	
	/**
	 * remove figure from feedback layer
	 * @param figure
	 */
	private void removeFeedbackFigure(IFigure figure) {
		if (figure != null && getFeedback() != null) {
			if (figure.getParent() == getFeedback()) {
				getFeedback().remove(figure);
			}
		}
	}
	
	/**
	 * display the region rectangle and draw it in feedback layer
	 * 
	 * @param point
	 */
	private void UpdateFeedback( Point point) {
		// Removing and adding again places the figure last among the layer's children, so it is
		// painted on top with its new end corner.
		removeFeedbackFigure(figure);
		DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
		figure.setEndPoint(point);
		// This uses the same pixel-to-intensity conversion as mousePressed, so both corners are
		// labelled on one scale.
		figure.setEndIntensity(df.getMax() - df.getCoordinateTf().inverseTransformY(point.y));
				
		addFeedbackFigure(figure);
	}
	
	public void mouseDragged(MouseEvent me) {
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		// Converts the absolute mouse position into the feedback layer's coordinates before it is
		// used as the corner.
		getFeedback().translateToRelative(rect);
		UpdateFeedback(rect.getTopLeft());
	}
	
	public void mouseEntered(MouseEvent me) {}

	public void mouseExited(MouseEvent me) {}

	public void mouseHover(MouseEvent me) {}

	public void mouseMoved(MouseEvent me) {}

	public void mouseDoubleClicked(MouseEvent me) {}

	public void mousePressed(MouseEvent me) {
		// Only the left button starts a rectangle. Consuming the event marks it handled for later
		// listeners.
		if (me.button == 1) {			
			DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			// The cast truncates: an inverse transform of 1023.7 stores index 1023.
			startIndex.x = (int) df.getCoordinateTf().inverseTransformX(rect.x);
			startIndex.preciseY = df.getMax() - df.getCoordinateTf().inverseTransformY(rect.y);
			figure.setStartPoint(rect.getTopLeft());
			figure.setStartIntensity((float)startIndex.preciseY);
			me.consume();
		}
	}
	
	public void mouseReleased(MouseEvent me) {
		// The rectangle is cleared on every release, but the analysis runs only for the left
		// button.
		removeFeedbackFigure(figure);
		if (me.button != 1)
			return;
		DiagFigure df = (DiagFigure) targetEditPart.getPrimaryFigure();
		Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
		getFeedback().translateToRelative(rect);
		endIndex.x = (int) df.getCoordinateTf().inverseTransformX(rect.x);
		endIndex.preciseY = df.getMax() - df.getCoordinateTf().inverseTransformY(rect.y);
		
		DiagData dd = (DiagData)getTargetEditPart().getModel();
		// Corners are sorted before the analysis so it always gets low-to-high bounds.
		sort();//make start < end
		MultipletAnalysisUtil1D.setElementUnselected(dd);
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)this.part.getProcessUI();
		boolean haveTableDataBefore = false;
		// The multiplets are counted before the analysis to detect a change in the table's shape
		// afterwards.
		List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
		haveTableDataBefore = MultipletAnalysisUtil1D.haveNormalMultiplet(multipletList);
		//get the max num of coupling constant
		int maxSizeBefore = 0;
		if(haveTableDataBefore)
			maxSizeBefore = MultipletAnalysisUtil1D.getMaxCouplingConstantNum(multipletList);
		
		// Runs with the sorted index range and intensity range, using the panel's current
		// parameter set.
		MultipletAnalysisUtil1D.ThreMultipletAnalysis(dd, startIndex.x, endIndex.x, (float)startIndex.preciseY, (float)endIndex.preciseY, multipletAnalysisUI.getmParaSet());
		
		// Columns are resized when the table goes from no normal multiplet to some, or when the
		// largest coupling-constant count grows, for example from 2 to 3 constants.
		boolean haveTableDataAfter = false;
		multipletList = dd.getChildren(Multiplet.class);
		haveTableDataAfter = MultipletAnalysisUtil1D.haveNormalMultiplet(multipletList);
		int maxSizeAfter = 0;
		if(haveTableDataAfter)
			maxSizeAfter = MultipletAnalysisUtil1D.getMaxCouplingConstantNum(multipletList);
		
		// judge if need to refresh the column-width in table
		if(!haveTableDataBefore && haveTableDataAfter){
			//at first add data to table, should refresh column-width
			multipletAnalysisUI.autoResizeTableColumnWidth();
		}else if(haveTableDataBefore && haveTableDataAfter && maxSizeAfter > maxSizeBefore){
			//the max num of coupling constant grew, should refresh column-width
			multipletAnalysisUI.autoResizeTableColumnWidth();
		}
		
	}	
	//the drag may from right to left, from up to down, so we sort it. 
	public void sort() {
		// Each axis is ordered on its own. Example: start (500, 8.0) and end (200, 2.5) become
		// start (200, 2.5) and end (500, 8.0).
		float startX, endX, startY, endY;
		if (startIndex.x > endIndex.x) {
			startX = endIndex.x;
			endX = startIndex.x;
		} else {
			startX = startIndex.x;
			endX = endIndex.x;
		}
		if (startIndex.preciseY > endIndex.preciseY) {
			startY = (float)endIndex.preciseY;
			endY = (float)startIndex.preciseY;
		} else {
			startY = (float)startIndex.preciseY;
			endY = (float) endIndex.preciseY;
		}
		// New points are built so the ordered values replace both corners only after both are
		// computed.
		startIndex.setLocation(new PrecisionPoint(startX, startY));
		endIndex.setLocation(new PrecisionPoint(endX, endY));

	}

}
