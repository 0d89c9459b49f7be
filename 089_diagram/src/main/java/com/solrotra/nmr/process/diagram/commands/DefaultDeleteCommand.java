/*
 * Undoable removal of a child DPElement from its parent, mirroring DefaultAddCommand; undo re-adds
 * the child, and the protected pair is visible to subclasses.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.common.editor.models.DPElement;

import org.eclipse.gef.commands.Command;

public class DefaultDeleteCommand extends Command {

	protected DPElement child;
	
	protected DPElement parent;
	
	public void setChild(DPElement child) {
		this.child = child;
	}
	
	public void setParent(DPElement parent) {
		this.parent = parent;
	}
	
	@Override
	public void execute() {
		parent.removeChild(child);
	}
	
	@Override
	public void undo() {
		parent.addChild(child);
	}
	
}
