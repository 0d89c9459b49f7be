/*
 * GEF edit domain for the diagram editor that drops every key press and release. Keyboard events
 * therefore never reach the active tool; all other behaviour is inherited from DefaultEditDomain.
 */
package com.solrotra.nmr.process.diagram.actions.helper;

import com.solrotra.nmr.process.diagram.tool.DPMoveTool;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Tool;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IEditorPart;

/**
 * 编辑域
 */
public class DPDefaultEditDomain extends DefaultEditDomain {
	
	private Tool lastTool;
	
	protected DPMoveTool dpMoveTool;
	
	private boolean inMoveState = false;
	
	public DPDefaultEditDomain(IEditorPart editorPart) {
		super(editorPart);
	}
	
	// 不处理键盘事件
	@Override
	public void keyDown(KeyEvent keyEvent, EditPartViewer viewer) {
		
	}
	
	/**
	 * Key releases are discarded just like key presses, so tools receive no keyboard input at all.
	 */
	@Override
	public void keyUp(KeyEvent keyEvent, EditPartViewer viewer) {
		
	}
	
	public Tool getLastTool() {
		return lastTool;
	}
	
}
