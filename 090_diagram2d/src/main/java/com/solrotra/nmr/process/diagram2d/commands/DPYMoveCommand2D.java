/*
 * Pans a 2D display along y, across traces, by a pixel offset. The offset is converted to an index
 * length, which is subtracted from both ends of the shown range. Undo restores the range recorded
 * by execute.
 */
package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.gef.commands.Command;

public class DPYMoveCommand2D extends Command {

	private DiagData2D model;
	private int appendOffsetY;
	private float oldStartY;
	private float oldEndY;

	public DiagData2D getModel() {
		return model;
	}

	public void setModel(DiagData2D model) {
		this.model = model;
	}

	public int getAppendOffsetY() {
		return appendOffsetY;
	}

	public void setAppendOffsetY(int appendOffsetY) {
		this.appendOffsetY = appendOffsetY;
	}

	public float getOldStartY() {
		return oldStartY;
	}

	/**
	 * Execute overwrites the stored old range with the model's current one.
	 */
	public void setOldStartY(float oldStartY) {
		this.oldStartY = oldStartY;
	}

	public float getOldEndY() {
		return oldEndY;
	}

	public void setOldEndY(float oldEndY) {
		this.oldEndY = oldEndY;
	}

	@Override
	public void execute() {
		float length = model.convertIndexLength(appendOffsetY, false);
		int traceNum = DiagDataUtils2D.getTraceNum(model.getDatas());
		// The shift is clamped to rows 0 to traceNum - 1. For example, with start 3, end 50,
		// traceNum 64 and length -20, the end would reach 70. So length becomes -13, the range
		// becomes 16 to 63, and the pixel offset is recomputed.
		if (length >= 0 && model.getStartY() <= 0) {
			length = 0f;
			appendOffsetY = 0;
		} else if (length <= 0 && model.getEndY() >= traceNum - 1) {
			length = 0f;
			appendOffsetY = 0;
		} else if (model.getStartY() < length) {
			length = model.getStartY();
			appendOffsetY = model.contvertPixelLength(length, false);
		} else if (length < 0 && model.getEndY() - length > traceNum - 1) {
			length = model.getEndY() - (traceNum - 1);
			appendOffsetY = model.contvertPixelLength(length, false);
		}
		oldStartY = model.getStartY();
		oldEndY = model.getEndY();
		model.setStartY(model.getStartY() - length);
		model.setEndY(model.getEndY() - length);
		model.setYAxis();
	}
	
	@Override
	public void undo() {
		model.setStartY(oldStartY);
		model.setEndY(oldEndY);
		model.setYAxis();
	}

}
