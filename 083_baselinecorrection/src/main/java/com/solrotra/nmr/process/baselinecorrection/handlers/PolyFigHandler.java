/*
 * Draws a PolyFigure curve from fitted data onto the target edit part's "Feedback Layer". The UI
 * passes data in through setData. showPolyFigure(true) removes every PolyFigure child of the layer
 * and adds a refreshed one sized to the layer, while showPolyFigure(false) and dispose only remove
 * them. The edit part is taken once when the handler is created, and the layer is cached on first
 * use.
 */
package com.solrotra.nmr.process.baselinecorrection.handlers;

import com.solrotra.nmr.process.baselinecorrection.figures.PolyFigure;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;

import java.util.Arrays;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class PolyFigHandler 
{

	/**
	 * If this is null, every layer operation logs a warning and draws nothing.
	 */
	private final DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart();
	private PolyFigure polyFigure;
	private IFigure feedback;
	private float[] data;

	/**
	 * ui 给过来拟合数据
	 * @param data
	 */
	public void setData(float[] data,boolean targetChanded){
		float [] old = this.data;
		this.data = data;
		// The redraw is skipped only when the target is unchanged and the new array equals the
		// previous one element by element. For example, {1,2} followed by {1,2} with false does
		// not redraw, but the same arrays with true do.
		if(!targetChanded && Arrays.equals(old, data))
			return;
		showPolyFigure(true);
	}
	
	public void showPolyFigure(boolean flag)
	{
		if(flag){
			removeFeedbackFigure();
			addFeedbackFigure(refreshPolyFigureDatas());
		}else{
			removeFeedbackFigure();
		}
	}
			
	private PolyFigure refreshPolyFigureDatas() 
	{
		// A single PolyFigure is reused across refreshes. Null data keeps the points it already
		// holds.
		if(polyFigure == null)
			polyFigure = new PolyFigure();
		if(data != null)
			polyFigure.setDatas(data);
		IFigure fb = getFeedback();
		if(fb != null)
			polyFigure.setBounds(fb.getBounds());
		return polyFigure;
	}

	private IFigure getFeedback() {
		if (targetEditPart == null) {
			NmrDPLog.proLogger().warn("getTargetEditPart is null.");
			return null;
		}
		if (feedback == null){
			feedback = targetEditPart.getLayer("Feedback Layer");
			// The XYLayout is installed once, when the layer is first fetched, so that the
			// constraint set in addFeedbackFigure positions the figure.
			feedback.setLayoutManager(new XYLayout());
		}
		return feedback;
	}
	
	private void addFeedbackFigure(IFigure figure) 
	{
		if(figure != null && getFeedback() != null){
			getFeedback().add(figure);
			Rectangle bounds = getFeedback().getBounds();
			// The constraint starts at (0,0) and spans the layer's full width and height, so the
			// curve covers the whole plot area.
			getFeedback().setConstraint(figure,
					new Rectangle(0, 0, bounds.width, bounds.height));
		}
	}

	private void removeFeedbackFigure()
	{
		if (getFeedback() == null)
			return;
		// toArray takes a snapshot, so removing children does not disturb the loop. Only
		// PolyFigure children are removed, and other feedback figures stay.
		for(Object figure : getFeedback().getChildren().toArray())
		{
			if (figure instanceof PolyFigure)
			{	
				getFeedback().remove((IFigure)figure);
			}
		}
	}
	
	public void dispose()
	{
		showPolyFigure(false);
		if (getFeedback() == null) 
		{
			NmrDPLog.proLogger().warn("getFeedback is null.");
			return;
		}
		for(Object figure : getFeedback().getChildren().toArray())
		{
			if (figure instanceof PolyFigure)
			{	
				getFeedback().remove((IFigure)figure);
			}
		}
	}
}
