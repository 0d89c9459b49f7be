/*
 * Zooms the x range around a point as an undoable command, keeping that point fixed and limiting
 * the result to the original range. Undo restores the range seen just before execute changed it.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

public class XZoomCommand extends Command {

	private DiagData model;
	private double totalScale;
	private float oldStartX, oldEndX;

	public void setModel(DiagData model) {
		this.model = model;
	}

	public void setTotalScale(double totalScale) {
		this.totalScale = totalScale;
	}

	@Override
	public void execute() {
		float index = model.getIndex();
		float start = model.getOriginalStartX();
		float end = model.getOriginalEndX();
		float currStart = model.getStartX();
		float currEnd = model.getEndX();
		double oldXScale = model.getXScale();
		// When the index is 0, the midpoint of the original range is used instead, truncated to a
		// whole number.
		if (index == 0) {
			index = (int) (start / 2 + end / 2);
		}
		if (index < model.getStartX() || index > model.getEndX()) {
			return;
		}

		// Each side's distance from index is scaled by oldXScale / totalScale. Example: range 0 to
		// 100, index 50, oldXScale 1 and totalScale 2 give 25 to 75.
		float startX = (float) (index - (index - currStart) / totalScale * oldXScale);
		if (startX < start)
			startX = start;

		float endX = (float) (index + (currEnd - index) / totalScale * oldXScale);
		if (endX > end)
			endX = end;

		oldStartX = model.getStartX();
		oldEndX = model.getEndX();
		model.setxRange(startX, endX);
	}

	@Override
	public void undo() {
		model.setxRange(oldStartX, oldEndX);
	}

}
