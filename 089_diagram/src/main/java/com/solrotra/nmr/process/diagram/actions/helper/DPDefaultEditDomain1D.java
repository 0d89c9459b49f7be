/*
 * Gives every mouse wheel event to a ZoomTool first. The ZoomTool is created on first use and is
 * made the active tool only while it handles the event. The previous tool is then restored and
 * also receives the event, unless there was none or it was the zoom tool.
 */
package com.solrotra.nmr.process.diagram.actions.helper;

import com.solrotra.nmr.process.diagram.tool.ZoomTool;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;

/**
 * 一维编辑域: the mouse wheel always zooms (ZoomTool) and then reaches the active tool as well.
 */
public class DPDefaultEditDomain1D extends DPDefaultEditDomain {

	private ZoomTool zoomTool;

	public DPDefaultEditDomain1D(IEditorPart editorPart) {
		super(editorPart);
	}

	@Override
	public void mouseWheelScrolled(Event event, EditPartViewer viewer) {
		if (zoomTool == null)
			zoomTool = new ZoomTool();
		Tool currentTool = getActiveTool();
		setActiveTool(zoomTool);
		zoomTool.mouseWheelScrolled(event, viewer);
		setActiveTool(currentTool);
		if (currentTool != null && currentTool != zoomTool) {
			currentTool.mouseWheelScrolled(event, viewer);
		}
	}
}
