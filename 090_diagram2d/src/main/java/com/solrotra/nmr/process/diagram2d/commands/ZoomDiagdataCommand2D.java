/*
 * Sets the level the 2D data is drawn with, chosen by its figure type, and restores the earlier
 * value on undo.
 */
package com.solrotra.nmr.process.diagram2d.commands;

import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.gef.commands.Command;

public class ZoomDiagdataCommand2D extends Command {
	private DiagData2D data;
	private float oldLevel;
	private float level;

	public void setData(DiagData2D data) {
		this.data = data;
	}

	public void execute() {
		// Contour and bitmap levels are whole numbers, so a level of 2.5 is stored as 3. The
		// stacked display keeps the float scale. Any other figure type changes nothing.
		if (data.getDiagFigure2DType().equals(DiagFigure2DType.CONTOUR)) {
			oldLevel = data.getLevelDisplay();
			data.setLevelDisplay(Math.round(level));
		} else if (data.getDiagFigure2DType().equals(DiagFigure2DType.BITMAP)) {
			oldLevel = data.getBitmapLevel();
			data.setBitmapLevel(Math.round(level));
		} else if (data.getDiagFigure2DType().equals(DiagFigure2DType.STACKED)) {
			oldLevel = data.getVerticalScale();
			data.setVerticalScale(level);
		}
	}

	public void setLevel(float level) {
		this.level = level;
	}
	
	public void undo() {
		// The field to restore is chosen by the figure type at undo time.
		if (data.getDiagFigure2DType().equals(DiagFigure2DType.CONTOUR)) {
			data.setLevelDisplay(Math.round(oldLevel));
		} else if (data.getDiagFigure2DType().equals(DiagFigure2DType.BITMAP)) {
			data.setBitmapLevel(Math.round(oldLevel));
		} else if (data.getDiagFigure2DType().equals(DiagFigure2DType.STACKED)) {
			data.setVerticalScale(oldLevel);
		}
	}

}
