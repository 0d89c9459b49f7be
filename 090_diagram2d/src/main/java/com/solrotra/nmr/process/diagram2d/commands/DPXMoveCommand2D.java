/*
 * Pans a 2D display along x by a pixel offset. The offset is converted to an index length, which
 * is subtracted from both ends of the shown range. Undo puts back the range held before the last
 * execute.
 */
package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.gef.commands.Command;

public class DPXMoveCommand2D extends Command {
	private DiagData2D model;
	private int appendOffsetX;
	private float oldStartX;
	private float oldEndX;

	public DiagData2D getModel() {
		return model;
	}

	public void setModel(DiagData2D model) {
		this.model = model;
	}

	public void setAppendOffsetX(int appendOffsetX) {
		this.appendOffsetX = appendOffsetX;
	}

	public void execute() {
		float length = model.convertIndexLength(appendOffsetX, true);
		int traceLength = DiagDataUtils2D.getTraceLength(model.getDatas());
		// The shift is clamped to the trace, so the range never moves past index 0 or traceLength
		// - 1. For example, start 10, end 100 and length 15 give length 10, so the range becomes 0
		// to 90. The pixel offset is then recomputed to match.
		if (length >= 0 && model.getStartX() <= 0) {
			length = 0f;
			appendOffsetX = 0;
		} else if (length <= 0 && model.getEndX() >= traceLength - 1) {
			length = 0f;
			appendOffsetX = 0;
		} else if (model.getStartX() < length) {
			length = model.getStartX();
			appendOffsetX = model.contvertPixelLength(length, true);
		} else if (length < 0 && model.getEndX() - length > traceLength - 1) {
			length = model.getEndX() - (traceLength - 1);
			appendOffsetX = model.contvertPixelLength(length, true);
		}
		oldStartX = model.getStartX();
		oldEndX = model.getEndX();
		model.setStartX(model.getStartX() - length);
		model.setEndX(model.getEndX() - length);
		model.setXAxis();
	}

	public void undo() {
		model.setStartX(oldStartX);
		model.setEndX(oldEndX);
		model.setXAxis();
	}

}
