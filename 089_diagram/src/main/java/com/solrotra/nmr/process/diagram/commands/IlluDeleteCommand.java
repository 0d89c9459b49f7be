/*
 * Undoable removal of one container from both its parent and a caller-supplied illustrations list,
 * keeping the two in step. Undo appends the child to the end of the list, so its earlier list
 * position is not restored.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.common.editor.models.Container;

import java.util.List;

import org.eclipse.gef.commands.Command;

/**
 * 用来处理删除一维的撤销和重做
 */
public class IlluDeleteCommand extends Command {

	private Container child;
	
	private Container parent;
	
	private List<Container> illustrations;
	
	public void setChild(Container child) {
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
		parent.removeChild(child);
		illustrations.remove(child);
	}
	
	@Override
	public void undo() {
		parent.addChild(child);
		illustrations.add(child);
	}
	
}
