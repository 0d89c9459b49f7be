/*
 * Drag tool for a spectrum's axis that shows a hand cursor over an axis edit part and a "no"
 * cursor everywhere else.
 */
package com.solrotra.nmr.process.prints.tool;

import com.solrotra.nmr.process.prints.editparts.PrintAxisEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagCommonEditPart;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Cursor;

/**
 * 轴部分的拖动，显示手型的工具
 */
public class PrintAxisMoveTool extends PrintMoveTool {
	/**
	 * Constructs a new PrintAxisMoveTool
	 */
	public PrintAxisMoveTool() {
		// If the default cursor is left as null, SharedCursors will set the cursor to null when it shouldn't
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.NO);
	}
	
	@Override
	protected Dimension getDiagSize() {
		// With no target under the pointer there is no diagram whose size could be reported.
		if(getTargetEditPart() == null) {
			return null;
		}
		// The size comes from the first sibling of the target that is a PrintDiagCommonEditPart;
		// null is returned if none exists.
		for (Object ep : getTargetEditPart().getParent().getChildren()) {
			if (ep instanceof PrintDiagCommonEditPart) {
				return ((PrintDiagCommonEditPart)ep).getPrimaryFigure().getSize();
			}
		}
		return null;
	}
	
	protected Cursor calculateCursor() {
		// The target is refreshed first so that the cursor matches the part under the pointer
		// right now.
		updateTargetUnderMouse();
		EditPart tarEditPart = getTargetEditPart();
		if(tarEditPart instanceof PrintAxisEditPart) {
			return getDefaultCursor();
		} else{
			return getDisabledCursor();
		}
	}
	
	@Override
	protected boolean handleViewerEntered() {
		boolean handled = super.handleViewerEntered();
		if (getCurrentViewer() != null) {
			// Taking focus on entry lets key events reach the viewer without a click, and the
			// entry then counts as handled.
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}

}
