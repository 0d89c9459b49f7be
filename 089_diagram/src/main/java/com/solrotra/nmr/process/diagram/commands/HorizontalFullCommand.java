/*
 * Undoable reset of a DiagData model's x range to given bounds. setModel snapshots the current
 * range for undo. canExecute defers to checkNeedResetX, so the command is refused when the model
 * reports that no reset is needed.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

/**
 * 横向扩充
 */
public class HorizontalFullCommand extends Command {
	
	private DiagData model;
	
	private float startX; // 放大的起始x坐标值
	
	private float endX; // 放大的终止x坐标值
	
	private float oldStartX; // 选区放大前的起始x坐标值
	
	private float oldEndX; // 选区放大前的终止x坐标值
	
	public void setModel(DiagData model) {
		this.model = model;
		this.oldStartX = model.getStartX();
		this.oldEndX = model.getEndX();
	}
	
	/**
	 * 
	 * @param startX 放大的起始x坐标值
	 */
	public void setStartX(float startX) {
		this.startX = startX;
	}
	
	/**
	 * 
	 * @param endX 放大的终止x坐标值
	 */
	public void setEndX(float endX) {
		this.endX = endX;
	}
	
	@Override
	public boolean canExecute() {
		return model.checkNeedResetX();
	}
	
	@Override
	public void execute() {
		model.setxRange(startX, endX);
	}
	
	@Override
	public void undo() {
		model.setxRange(oldStartX, oldEndX);
	}

}
