/*
 * A GEF edit domain for print editors that swallows double-clicks and key presses with empty
 * overrides, and exposes lastTool through a getter.
 */
package com.solrotra.nmr.process.prints.action.helper;

import com.solrotra.nmr.process.prints.tool.PrintMoveTool;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.IEditorPart;

public class PrintDefaultEditDomain extends DefaultEditDomain {

	private Tool lastTool;
	protected PrintMoveTool dpMoveTool;
	private boolean inMoveState = false;

	public PrintDefaultEditDomain(IEditorPart editorPart) {
		super(editorPart);
	}

	/**
	 * The empty bodies keep DefaultEditDomain from forwarding these events to the active tool.
	 */
	public void mouseDoubleClick(MouseEvent mouseEvent,
			EditPartViewer viewer) {
	}

	public void keyDown(KeyEvent e,
			EditPartViewer viewer) {
	}

	public void keyUp(KeyEvent e,
			EditPartViewer viewer) {
	}

	public Tool getLastTool() {
		return lastTool;
	}
}
