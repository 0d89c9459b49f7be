/*
 * Undoable zoom to a chosen x range on a DiagData model. setModel snapshots the current range, so
 * it has to run before the range changes. execute applies startX to endX, and undo restores the
 * snapshot.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

/**
 * 用来处理选区放大后的撤销和重做
 */
public class DPPartZoomInCommand extends Command {
	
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
	public void execute() {
		model.setxRange(startX, endX);
	}
	
	@Override
	public void undo() {
		model.setxRange(oldStartX, oldEndX);
	}

}
