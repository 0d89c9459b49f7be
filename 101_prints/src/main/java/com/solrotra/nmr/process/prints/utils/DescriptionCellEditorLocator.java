package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.prints.figures.DescriptionFigure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Text;

public class DescriptionCellEditorLocator implements CellEditorLocator {

	private DescriptionFigure descriptionFigure;

	public DescriptionCellEditorLocator(DescriptionFigure descriptionModel) {
		super();
		this.descriptionFigure = descriptionModel;
	}

	/**
	 * Relocates the CellEditor to match the DescriptionFigure's bounds.
	 * 
	 * @see org.eclipse.gef.tools.DirectEditManager
	 */
	public void relocate(CellEditor celleditor) {
		Text text = (Text) celleditor.getControl();
		// need to work with precise figure bounds
		Rectangle rect = descriptionFigure.getBounds();
		//need to adjust location for autoexpanded canvases
		Viewport vp = getViewport(descriptionFigure);
		//widen by the width of one character 'm' so the last characters stay editable
		Point viewLocation = new Point(0,0);
		// Without an enclosing viewport no offset is applied.
		if(vp != null) viewLocation = vp.getViewLocation();
		org.eclipse.swt.graphics.Point size = PrintLayoutUtils.getStringSize("m", text.getFont());
		// Figure bounds are in canvas coordinates, and subtracting the scroll offset gives control
		// coordinates. For example, a figure at (100, 50) with the view scrolled to (20, 10) puts
		// the text at (80, 40).
		text.setBounds(rect.x - viewLocation.x, rect.y - viewLocation.y, rect.width + size.x, rect.height);
	}

	/**
	 * Returns the viewport containing the figure, null if no viewport is found.
	 * 
	 * @param childFigure
	 *            the figure 
	 * @return the viewport containing the figure
	 */
	Viewport getViewport(Figure childFigure) {
		if (childFigure == null)
			return null;
		// The search starts at the parent, so a figure that is itself a Viewport is never
		// returned.
		IFigure figure = childFigure.getParent();
		while (figure != null) {
			if (figure instanceof Viewport) {
				return (Viewport) figure;
			}
			figure = figure.getParent();
		}
		return null;
	}
}
