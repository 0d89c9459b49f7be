/*
 * Pans a DiagData view sideways by a pixel offset. The offset is converted to an index length and
 * clamped so the shifted range stays within the original x range.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

public class DPXMoveCommand extends DPMoveCommand {

	private int appendOffsetX;

	private float oldStartX;
	
	private float oldEndX;
	
	public void setAppendOffsetX(int appendOffsetX) {
		this.appendOffsetX = appendOffsetX;
	}

	/**
	 * 按像素偏移横向移动，并限制在原始x范围内
	 */
	public void execute() {
		// The range shifts by minus length, so a positive length moves it left and a negative one
		// moves it right. Movement stops once the matching edge reaches its original bound, and
		// overshoot is trimmed to the remaining gap, with appendOffsetX recomputed in pixels.
		float length = DiagDataUtils.convertPixelLengthToIndexLength(getModel(), appendOffsetX);
		DiagData model = getModel();
		if (length >= 0 && model.getStartX() <= model.getOriginalStartX()) { // 拖到最左边
			length = 0;
			appendOffsetX = 0;
		}
		else if (length <= 0 && model.getEndX() >= model.getOriginalEndX()) { // 拖到最右边
			length = 0;
			appendOffsetX = 0;
		}
		else if  (model.getStartX() - model.getOriginalStartX() < length) { // 0坐标超出
			length = model.getStartX() - model.getOriginalStartX();
			appendOffsetX = DiagDataUtils.convertIndexLengthToPixelLength(model, length);
		}
		else if (length < 0 && (model.getEndX() - length) > model.getOriginalEndX()) { // 拖到最右边超出
			length = model.getEndX() - model.getOriginalEndX();
			appendOffsetX = DiagDataUtils.convertIndexLengthToPixelLength(model, length);
		}
		
		// The pre-move range is taken at execute time, so undo restores whatever range existed
		// when the command last ran.
		oldStartX = getModel().getStartX();
		oldEndX = getModel().getEndX();
		getModel().setxRange(model.getStartX() - length, model.getEndX() - length);
	}

	@Override
	public void undo() {
		getModel().setxRange(oldStartX, oldEndX);
	}
	
}
