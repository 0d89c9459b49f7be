/*
 * Mouse handler that lets the user drag out an x range on the diagram and runs multiplet curve
 * fitting on it. The constructor swaps in a cursor tool, finds the target diagram edit part and
 * registers itself on that part's primary figure. A left-button press records the start, each drag
 * redraws a range figure on the feedback layer, and the release removes that figure and hands the
 * ordered index pair to the fitting algorithm. dispose must be called to detach the listeners and
 * the figure.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.analysis.multiplets.ui.MultipletAnalysisUI;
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
import org.eclipse.gef.LayerConstants;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class AddFittedCurveHandler implements MouseListener, MouseMotionListener
{
	private DiagCommonEditor part = null;
	private DiagEditPart targetEditPart = null;
	private IFigure feedback = null;
	/**
	 * Data indices: screen x is translated into the feedback layer's coordinates, then
	 * inverse-transformed by the diagram's coordinate transform.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	private FittngRangeFigure figure = null;
	/**
	 * Built once when the class loads, from the display of the thread doing the loading.
	 */
	private static final Cursor AddFittedCurveCursor = new Cursor(Display.getCurrent(), 
			ResourcesBuffer.getImageData("com.solrotra.nmr.analysis.multiplets", "/resource/icons/addFittedCurve25.png"), 0, 0);
	
	/**
	 * Constructor of Class AddFittedCurveHandler
	 */
	public AddFittedCurveHandler(DiagCommonEditor part)
	{
		this.part = part;
		
		if (part != null)
		{
			EditDomain editDomain = part.getEditDomain();
			
			// The tool is installed first and then read back from the domain, so the cast relies
			// on the active tool still being the one just set.
			editDomain.setActiveTool(new CursorTool());
			
			CursorTool tool = (CursorTool)editDomain.getActiveTool();
		
			tool.setShowType(UIStruct.Type.No);
			tool.setDefaultCursor(AddFittedCurveCursor);

			this.targetEditPart = EditPartUtils.getTargetDiagEditPart(part);

			this.figure = new FittngRangeFigure();
			this.figure.setBounds(this.getFeedback().getBounds());
			this.addListeners();
		}
	}
	
	public void mouseDragged(MouseEvent me)
	{
		Rectangle rect = new Rectangle(me.x,me.y,1,1);
		this.getFeedback().translateToRelative(rect);
		this.UpdateFeedback(rect.x);
	}

	public void mouseEntered(MouseEvent me)
	{
	}

	public void mouseExited(MouseEvent me)
	{
	}

	public void mouseHover(MouseEvent me)
	{
	}

	public void mouseMoved(MouseEvent me)
	{
	}

	public void mousePressed(MouseEvent me)
	{
		if (me.button == 1)
		{
			DiagFigure df = (DiagFigure)this.getTargetEditPart().getPrimaryFigure();
			Rectangle rect = new Rectangle(me.x,me.y,1,1);
			this.getFeedback().translateToRelative(rect);
			this.figure.setStartX(rect.x);
			// The start is kept twice: as a pixel for drawing the range figure and as a data index
			// for the fit.
			startIndex = (int)df.getCoordinateTf().inverseTransformX(rect.x);
			// Consuming the press keeps other listeners on the figure from acting on the same
			// click.
			me.consume();
		}
	}

	public void mouseReleased(MouseEvent me)
	{
		// The figure is removed before the button check, so any release clears the drawn range.
		this.removeFeedbackFigure(this.figure);
		if (me.button != 1)
			return;
		DiagFigure df = (DiagFigure)this.getTargetEditPart().getPrimaryFigure();
		Rectangle rect = new Rectangle(me.x,me.y,1,1);
		this.getFeedback().translateToRelative(rect);
		endIndex = (int)df.getCoordinateTf().inverseTransformX(rect.x);
		DiagData dd = (DiagData)this.getTargetEditPart().getModel();
		
		// Ordering lets the user drag in either direction. A press at index 300 released at 120
		// fits the range 120 to 300. Equal indices give an empty range, and the method returns
		// without fitting.
		if(startIndex > endIndex) 
		{
			int temp = endIndex;
			endIndex = startIndex;
			startIndex = temp;
		}
		else if (startIndex == endIndex)
			return;
		
		// The fitting parameters come from the editor's process UI, which must be a
		// MultipletAnalysisUI.
		MultipletAnalysisUI multipletAnalysisUI = (MultipletAnalysisUI)part.getProcessUI();
		MultipletFittingAlgorithm.MultipletCurveFitting(dd, startIndex, endIndex, multipletAnalysisUI.getmParaSet());
	}

	public void mouseDoubleClicked(MouseEvent me) {
		
	}
	
	public DiagEditPart getTargetEditPart()
	{
		return this.targetEditPart;
	}
	
	public void setTargetEditPart(DiagEditPart targetEditPart)
	{
		// Listeners are moved from the old part to the new one, and the feedback layer is reread
		// so the range figure is drawn on the new part.
		if (this.targetEditPart == null || !this.targetEditPart.equals(targetEditPart))
		{
			this.removeListeners();
			this.targetEditPart = targetEditPart;
			this.feedback = this.getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
			this.addListeners();
		}
	}
	
	private void removeListeners()
	{
		if (this.getTargetEditPart() == null)
			return;
		
		DiagFigure df = (DiagFigure)this.getTargetEditPart().getPrimaryFigure();
		df.removeMouseListener(this);
		df.removeMouseMotionListener(this);
	}
	
	private void addListeners()
	{
		if (this.getTargetEditPart() == null)
			return;
		
		DiagFigure df = (DiagFigure)this.getTargetEditPart().getPrimaryFigure();
		df.addMouseListener(this);
		df.addMouseMotionListener(this);
	}
	
	public IFigure getFeedback()
	{
		if (this.getTargetEditPart() == null)
			return null;
		
		// The layer is looked up lazily and cached until the target part changes.
		if (this.feedback == null)
			this.feedback = this.getTargetEditPart().getLayer(LayerConstants.FEEDBACK_LAYER);
		
		return this.feedback;
	}
	
	private void UpdateFeedback(int endX)
	{
		// Each drag removes and re-adds the figure, so it is never added twice.
		this.removeFeedbackFigure(this.figure);
		this.figure.setEndX(endX);
		this.addFeedbackFigure(this.figure);
	}

	private void addFeedbackFigure(IFigure figure)
	{
		if (figure == null || this.getFeedback() == null)
			return;
		
		this.getFeedback().add(figure);
		Rectangle bounds = this.getFeedback().getBounds();
		// The figure is stretched over the whole feedback layer; the drawn range comes from its
		// start and end x.
		figure.setBounds(bounds);
	}
	
	private void removeFeedbackFigure(IFigure figure)
	{
		if (figure == null || this.getFeedback() == null)
			return;
		
		// Removing is a no-op when the figure is not on the layer, for example before the first
		// drag or after a release.
		if (figure.getParent() == this.getFeedback())
			this.getFeedback().remove(figure);
	}


	public void dispose()
	{
		// remove the listeners from the last target edit part
		this.removeListeners();
		// remove the range figure from the feedback layer
		Object[] figureList = this.getFeedback().getChildren().toArray();
		for(Object figure : figureList)
		{
			if (figure == this.figure)
			{
				this.getFeedback().remove((IFigure)figure);
			}
		}
	}
}
