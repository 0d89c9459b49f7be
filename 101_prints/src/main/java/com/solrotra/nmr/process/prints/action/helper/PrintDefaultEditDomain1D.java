/*
 * An edit domain that sends every mouse-wheel event to a lazily created PrintZoomTool while
 * keeping the current active tool.
 */
package com.solrotra.nmr.process.prints.action.helper;

import com.solrotra.nmr.process.prints.tool.PrintZoomTool;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

public class PrintDefaultEditDomain1D extends PrintDefaultEditDomain {

	private PrintZoomTool zoomTool;

	public PrintDefaultEditDomain1D(IEditorPart editorPart) {
		super(editorPart);
	}

	/**
	 * The zoom tool is active only for the length of this call. Afterwards the previous tool is
	 * restored and also receives the same wheel event, and getZoomTool returns this same instance.
	 */
	public void mouseWheelScrolled(Event e, EditPartViewer viewer) {
		if (zoomTool == null) {
			zoomTool = new PrintZoomTool();
		}
		Tool curTool = getActiveTool();
		setActiveTool(zoomTool);
		zoomTool.mouseWheelScrolled(e, viewer);
		setActiveTool(curTool);
		if (curTool != null)
			curTool.mouseWheelScrolled(e, viewer);
	}

	public PrintZoomTool getZoomTool() {
		if (zoomTool == null) {
			zoomTool = new PrintZoomTool();
		}
		return zoomTool;
	}
}
