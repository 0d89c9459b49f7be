/*
 * Tracks a left-button drag over the 1D spectrum and shows it as a TwoLineFig that spans the
 * feedback layer's full height between the press x and the current drag x. Start and end points
 * are kept in feedback-layer coordinates and exposed through getters. The marker is taken down on
 * release, on a plain mouse move and on dispose.
 */
package com.solrotra.nmr.analysis.integration.handler;

import com.solrotra.nmr.analysis.integration.figure.TwoLineFig;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class IntegrateFigHandler extends AbstractFigHandler {
		
	private Point startPoint = new Point();
	private Point endPoint = new Point();
	private TwoLineFig twoLineFig;
	public IntegrateFigHandler(DiagEditorPage part) {
		super( part );
	}
	
	public Point getStartPoint() {
		return startPoint;
	}
	
	public Point getEndPoint() {
		return endPoint;
	}

	@Override
	public void mousePressed(MouseEvent me) {
		// Only button 1 starts a range; a press reports its button in the button field.
		if (  me.button == 1) {
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			// Converts the event position from absolute to feedback-layer coordinates.
			getFeedback().translateToRelative(rect);
			startPoint = rect.getTopLeft();
			Rectangle feedbackBounds  = getFeedback().getBounds();
			// The marker starts one pixel wide at the press position.
			getTwoLineFig().setBounds(new Rectangle(startPoint.x, feedbackBounds.y, 1, feedbackBounds.height));
			addFeedbackFigure(getTwoLineFig());
		} 
	}
	
	@Override
	public void mouseDragged(MouseEvent me) {
		// Drag events report held buttons through the state mask rather than the button field.
		if ((me.getState() & MouseEvent.BUTTON1) != 0) {
			Rectangle rect = new Rectangle(me.x, me.y, 1, 1);
			getFeedback().translateToRelative(rect);
			endPoint = rect.getTopLeft();
			updateFeedback();
		}
	}

	private void updateFeedback() {
		Rectangle feedbackBounds  = getFeedback().getBounds();
		// Using min and abs lets the drag go either way: start x 200 dragged to 150 gives x 150
		// and width 50.
		getTwoLineFig().setBounds(new Rectangle(Math.min(startPoint.x, endPoint.x), feedbackBounds.y, Math.abs(endPoint.x - startPoint.x), feedbackBounds.height));
	}

	@Override
	public void mouseMoved(MouseEvent me) {
		super.mouseMoved(me);
		// A move without a pressed button means no drag is in progress, so any marker is taken
		// down.
		removeFeedbackFigure(getTwoLineFig());
	}
	
	@Override
	public void mouseReleased(MouseEvent me) {
		super.mouseReleased(me);
		removeFeedbackFigure(getTwoLineFig());
	}
	
	private TwoLineFig getTwoLineFig() {
		// Created once and reused, so add and remove always act on the same figure.
		if (twoLineFig == null) {
			twoLineFig = new TwoLineFig();
		}
		return twoLineFig ;
	}
	
	@Override
	public void dispose() {
		super.dispose();
		removeFeedbackFigure(getTwoLineFig());
	}
}
