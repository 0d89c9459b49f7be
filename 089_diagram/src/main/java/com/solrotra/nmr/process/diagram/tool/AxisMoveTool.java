/*
 * Drag tool for the diagram's axis lines: the cursor is a hand only while the pointer is over an
 * AxisEditPart and a no-entry sign elsewhere. When the pointer enters a viewer, the tool gives
 * keyboard focus to that viewer's control.
 */
package com.solrotra.nmr.process.diagram.tool;

import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.diagram.editparts.AxisEditPart;

import java.util.Iterator;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Cursor;

/**
 * 坐标轴线移动的工具(累垂直线拖动)
 */
public class AxisMoveTool extends DPMoveTool {
	public AxisMoveTool() {
		setDefaultCursor(Cursors.HAND);
		setDisabledCursor(Cursors.NO);
	}

	@Override
	protected Dimension getDiagSize() {
		if (getTargetEditPart() == null)
			return null;

		// Scans the target's siblings and returns the size of the first DiagCommonEditPart's
		// primary figure, or null when no sibling matches.
		Iterator iterator = getTargetEditPart().getParent().getChildren().iterator();
		while (iterator.hasNext()) {
			Object ep = iterator.next();
			if (ep instanceof DiagCommonEditPart) {
				DiagCommonEditPart dep = (DiagCommonEditPart) ep;
				return dep.getPrimaryFigure().getSize();
			}
		}
		return null;
	}

	@Override
	protected Cursor calculateCursor() {
		updateTargetUnderMouse(); // 一定要调用了这句后面的getTargetEditPart才起作用
		EditPart tarEditPart = getTargetEditPart();
		if (tarEditPart instanceof AxisEditPart)
			return getDefaultCursor();
		return getDisabledCursor();
	}

	@Override
	protected boolean handleViewerEntered() {
		// forceFocus gives the viewer's control keyboard focus, and the event counts as handled
		// whenever a viewer exists.
		boolean handled = super.handleViewerEntered();
		if (getCurrentViewer() != null) {
			getCurrentViewer().getControl().forceFocus();
			handled = true;
		}
		return handled;
	}
}
