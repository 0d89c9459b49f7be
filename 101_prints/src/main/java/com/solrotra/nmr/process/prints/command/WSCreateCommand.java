/*
 * Adds a print workspace container to a parent element as an undoable command. Both objects are
 * supplied through setters that ignore objects of the wrong type.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/**
 * Print发出的创建WorkSpace的请求
 *
 */
public class WSCreateCommand extends Command{

	/** 存放ws的容器 */
	private DPElement element;
	
	/** ws */
	private PWorkspaceContainer ws = null;
	
	/**
	 * 设置创建的WS
	 */
	public void setLogo(Object o) {
		if(o instanceof PWorkspaceContainer){
			ws = (PWorkspaceContainer) o;
		}
	}
	
	/**
	 * 设置WS存放容器
	 */
	public void setElement(Object o) {
		if(o instanceof DPElement){
			this.element = (DPElement) o;
		}
	}
	
	public WSCreateCommand() {
		super();
		element = null;
	}
	
	public void setLayout(Rectangle r){
		// setLogo has to run before setLayout, otherwise the layout is dropped.
		if(ws == null){
			return;
		}
		ws.setLayout(r);
	}

	@Override
	public boolean canExecute() {
		// Both must be set, since execute and undo use them without null checks.
		if(ws == null || element == null) {
			return false;
		}
		return true;
	}

	@Override
	public void execute() {
		this.element.addChild(ws);
	}
	
	@Override
	public boolean canUndo() {
		if(ws == null || element == null) {
			return false;
		}
		// Undo is offered only while the container still holds the workspace.
		return this.element.contains(ws);
	}

	@Override
	public void undo() {
		this.element.removeChild(ws);
	}
	
	
}
