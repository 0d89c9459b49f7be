/*
 * Undoable command that calls resetShowRange on a 2D spectrum and can put its earlier X and Y
 * index range back.
 */
package com.solrotra.nmr.process.visualoperation.commands;

import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.gef.commands.Command;

/**
 * 自适应显示数据
 * 2D谱显示窗口
 * 
 */
public class ShowFullCommand2D extends Command {
	
	private DiagData2D model;
	private float oldStartX;
	private float oldEndX;
	private float oldStartY;
	private float oldEndY;
	
	/**
	 * The old range is captured here, not in execute, so undo restores the range as it stood when
	 * setModel was called.
	 */
	public void setModel(DiagData2D model) {
		this.model = model;
		this.oldStartY = model.getStartY();
		this.oldEndY = model.getEndY();
		this.oldEndX = model.getEndX();
		this.oldStartX = model.getStartX();
	}

	@Override
	public boolean canExecute() {
		return true;
	}
	
	@Override
	public void execute() {
		
		model.resetShowRange();
		
	}

	@Override
	public void undo() {
		
		model.setShowIndexRange(oldStartX, oldEndX, oldStartY, oldEndY);
	}

}
