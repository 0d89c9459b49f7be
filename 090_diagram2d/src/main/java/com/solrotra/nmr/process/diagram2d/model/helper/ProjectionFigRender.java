/*
 * Draws a projection in blue on white with a line width of 1 by default. setLineWidth fires
 * "Pro_Figure_Render" only when the width really changes, and it passes null as the old value.
 * Incoming preference events are ignored.
 */
package com.solrotra.nmr.process.diagram2d.model.helper;

import com.solrotra.nmr.process.common.editor.models.helper.FigureRender;

import java.beans.PropertyChangeSupport;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ProjectionFigRender extends FigureRender {

	private int lineWidth = 1;
	
	public ProjectionFigRender(PropertyChangeSupport listeners) {
		super(listeners);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
	}
	
	
	protected void initRenderConfig() {
		
		setForegroundColor(ColorConstants.blue);
		setBackgroundColor(ColorConstants.white);
		setVisible(true);
		lineWidth = 1;
		
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int lineWidth) {
		if(this.lineWidth != lineWidth) {
			this.lineWidth = lineWidth;
			firePropertyChange("Pro_Figure_Render", null, lineWidth);
		}
	}
	
}
