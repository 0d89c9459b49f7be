/*
 * Stand-in for the GMF tooling runtime's CellEditorLocatorAccess, called members only, written
 * from our callers: places an in-place text editor over the edit part's figure.
 */
package org.eclipse.gmf.tooling.runtime.directedit.locator;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;

public class CellEditorLocatorAccess {

	public static final CellEditorLocatorAccess INSTANCE = new CellEditorLocatorAccess();

	public CellEditorLocator getTextCellEditorLocator(ITextAwareEditPart source) {
		return cellEditor -> {
			IFigure figure = source.getFigure();
			Rectangle bounds = figure.getBounds().getCopy();
			figure.translateToAbsolute(bounds);
			cellEditor.getControl().setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		};
	}
}
