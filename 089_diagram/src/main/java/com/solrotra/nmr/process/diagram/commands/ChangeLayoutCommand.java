/*
 * Undoable move or resize of a DPElement. setModel records the element and its current layout,
 * setConstraint gives the new bounds, and execute and undo switch between them.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.common.editor.models.DPElement;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * 用来处理移动、改变大小后的撤销和重做
 */
public class ChangeLayoutCommand extends DPAbstractLayoutCommand {
	
	private DPElement child;
	
	private Rectangle layout;
	private Rectangle oldLayout;
	
	@Override
	public void execute() {
		child.setLayout(layout);
	}
	
	@Override
	public void setConstraint(Rectangle rect) {
		layout = rect;
	}
	
	@Override
	public void setModel(Object model) {
		child = (DPElement) model;
		// The old layout is captured here, so setModel must be called before the element changes.
		oldLayout = child.getLayout();
	}
	
	@Override
	public void undo() {
		child.setLayout(oldLayout);
	}

}
