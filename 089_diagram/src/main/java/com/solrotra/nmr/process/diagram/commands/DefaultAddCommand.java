/*
 * Undoable add of a child DPElement to a parent; undo removes the same child, so both setters must
 * be called before execute.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.common.editor.models.DPElement;

import org.eclipse.gef.commands.Command;

public class DefaultAddCommand extends Command {

	private DPElement child;
	
	private DPElement parent;
	
	public void setChild(DPElement child) {
		this.child = child;
	}
	
	public void setParent(DPElement parent) {
		this.parent = parent;
	}
	
	@Override
	public void execute() {
		parent.addChild(child);
	}
	
	@Override
	public void undo() {
		parent.removeChild(child);
	}
	
}
