/*
 * Pans a 1D diagram along x by a pixel offset, converted to an index length. The shifted range is
 * kept inside the model's original range. Undo restores the start and end from just before the
 * shift and recomputes the x axis.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.utils.PrintDiagDataUtils;

public class PrintXMoveCommand extends PrintMoveCommand {

	private int appendOffsetX;
	private float oldStartX;
	private float oldEndX;

	public void setAppendOffsetX(int appendOffsetX) {
		this.appendOffsetX = appendOffsetX;
	}

	@Override
	public void execute() {

		// Both start and end are decreased by this length, so a positive value moves the visible
		// range toward lower indices.
		float appendIndexLengthX = PrintDiagDataUtils.convertPixelLengthToIndexLength(getModel(), appendOffsetX);
		PrintDiagData model = getModel();

		// Keep the shifted range within the original data range
		if (appendIndexLengthX >= 0 && model.getStartX() <= model.getOriginalStartX()) {
			// There is no room left on the lower side, so the move is cancelled; the pixel offset
			// is zeroed to match.
			appendIndexLengthX = 0f;
			appendOffsetX = 0;
		} else if (appendIndexLengthX <= 0 && model.getEndX() >= model.getOriginalEndX()) {
			// There is no room left on the upper side, so the move is cancelled.
			appendIndexLengthX = 0f;
			appendOffsetX = 0;
		} else if (model.getStartX() - model.getOriginalStartX() < appendIndexLengthX) {
			// The move is clamped so the start lands exactly on the original start. For example,
			// start 100, original start 80 and length 30 give length 20: the new start is 80 and
			// the end drops by 20.
			appendIndexLengthX = model.getStartX() - model.getOriginalStartX();
			appendOffsetX = PrintDiagDataUtils.convertIndexLengthToPixelLength(model, appendIndexLengthX);
		} else if (appendIndexLengthX < 0 && model.getEndX() - appendIndexLengthX > model.getOriginalEndX()) {
			// The move is clamped so the end lands on the original end. For example, end 900,
			// original end 1000 and length -150 give length -100, and the new end is 1000.
			appendIndexLengthX = model.getEndX() - model.getOriginalEndX();
			appendOffsetX = PrintDiagDataUtils.convertIndexLengthToPixelLength(model, appendIndexLengthX);
		}

		// Saved after clamping and just before the change, so undo returns to the exact pre-move
		// range.
		oldStartX = model.getStartX();
		oldEndX = model.getEndX();

		model.setStartX(model.getStartX() - appendIndexLengthX);
		model.setEndX(model.getEndX() - appendIndexLengthX);
		// The axis is recomputed after both ends have moved; undo does the same after restoring
		// them.
		model.calXAxis();

	}

	@Override
	public void undo() {

		getModel().setStartX(oldStartX);
		getModel().setEndX(oldEndX);
		getModel().calXAxis();

	}

}
