/*
 * Adds a diagram container to a parent and to a list of illustrations, and takes it out of both on
 * undo.
 */
package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 用来处理添加二维的撤销和重做
 */
public class IllustrationCommand2D extends Command {

	private DiagContainer child;
	
	private Container parent;
	
	private List<Container> illustrations;
	
	public DiagContainer getChild() {
		return child;
	}

	public void setChild(DiagContainer child) {
		this.child = child;
	}

	public void setParent(Container parent) {
		this.parent = parent;
	}
	
	public void setIllustrations(List<Container> illustrations) {
		this.illustrations = illustrations;
	}
	
	@Override
	public void execute() {
		parent.addChild(child);
		illustrations.add(child);
	}
	
	@Override
	public boolean canExecute() {
		// Only the child and the parent are checked here, so the illustrations list has to be set
		// before execute or undo.
		if (child == null || parent == null)
			return false;
		
		return true;
	}
	
	@Override
	public boolean canUndo() {
		// Undo needs the same child and parent references as execute.
		return canExecute();
	}
	
	@Override
	public void undo() {
		parent.removeChild(child);
		illustrations.remove(child);
	}
	
}
