/*
 * Zooms the X range of a print diagram around the model's current index, scaling each side by the
 * old X scale divided by the requested total scale and clamping to the original range. Undo
 * restores the saved range and the X scale captured when the model was set.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.commands.Command;

public class PrintXZoomCommand extends Command {
	private PrintDiagData model;
	private double totalScale;
	private double index;
	private float startX;
	private float endX;
	private double oldTotalScale;
	private float oldStartX;
	private float oldEndX;

	public void setModel(PrintDiagData model) {
		this.model = model;
		oldTotalScale = this.model.getXScale();
	}

	public void setTotalScale(double totalScale) {
		this.totalScale = totalScale;
	}

	public void setIndex(double index) {
		this.index = index;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setEndX(float endX) {
		this.endX = endX;
	}

	public void execute() {
		float index = model.getIndex();
		float start = model.getOriginalStartX();
		float end = model.getOriginalEndX();
		float currStart = model.getStartX();
		float currEnd = model.getEndX();
		double oldXScale =model.getXScale();
		oldStartX = currStart;
		oldEndX = currEnd;
		if (index < model.getStartX() || index > model.getEndX()) {
			return;
		} else {
			if (index == 0) {
				// An index of 0 falls back to the midpoint of the original range, truncated to a
				// whole number.
				index = (int) (start / 2 + end / 2);
			}
			// Example: range 100 to 300, index 200, old scale 1 and total scale 2 give 150 to 250,
			// which halves each side's distance from the index.
			float startX = (float) (index - (index - currStart)
					/ totalScale*oldXScale);
			if (startX < start) {
				startX = start;
			}
			float endX = (float) (index + (currEnd - index)
					/ totalScale*oldXScale);
			if (endX > end) {
				endX = end;
			}
			model.setxRange(startX, endX);
		}
	}

	public void undo() {
		model.setxRange(oldStartX, oldEndX);
		model.setXScale(oldTotalScale);		
	}

}
