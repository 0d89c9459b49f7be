/*
 * Zooms a 2D print diagram in or out by a fixed tenth of the visible span on each side. It refuses
 * to zoom out from the full spectrum, or to zoom in once both spans are below 20 indices, and undo
 * restores the ranges captured in setModel.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import org.eclipse.gef.commands.Command;

public class PrintZoomEreaCommand2D extends Command {
	private PrintDiagData2D model;
	private float oldStartX;
	private float oldEndX;
	private float oldStartY;
	private float oldEndY;
	private boolean zoomIn;
	private float scale = 0.1f;

	private float lengthX;
	private float lengthY;

	public void setModel(PrintDiagData2D model) {
		this.model = model;
		// setModel must be called before canExecute and execute, because the spans used by both
		// come from this snapshot.
		oldStartY = model.getStartY();
		oldEndY = model.getEndY();
		oldEndX = model.getEndX();
		oldStartX = model.getStartX();
		lengthX = oldEndX - oldStartX;
		lengthY = oldEndY - oldStartY;
	}

	public boolean isZoomIn() {
		return zoomIn;
	}

	public void setZoomIn(boolean zoomIn) {
		this.zoomIn = zoomIn;
	}

	public boolean canExecute() {
		if (!zoomIn
				&& (Math.abs(model.getTraceLength() - 1 - lengthX) < 0.0000001 && Math
						.abs(model.getTraceNum() - 1 - lengthY) < 0.0000001)) {
			NmrDPLog.doubleProInfo(Messages.ZoomEreaCommand2D_isFullSpec);
			return false;
		}
		if (zoomIn && lengthX < 20f && lengthY< 20f) {
			NmrDPLog.doubleProInfo(Messages.ZoomEreaCommand2D_isBiggest);
			return false;
		}
		return true;
	}

	@Override
	public void execute() {
		// positive step shrinks the visible range, negative step widens it
		float step = zoomIn ? scale : -scale;
			// Example: an X range of 0 to 100 becomes 10 to 90 when zooming in and -10 to 110 when
			// zooming out.
			float startX = model.getStartX() + lengthX * step;
			float endX = model.getEndX() - lengthX * step;
			float startY = model.getStartY() + lengthY * step;
			float endY = model.getEndY() - lengthY * step;
			model.setShowIndexRange(startX, endX, startY, endY);
	}

	public void undo() {
		model.setShowIndexRange(oldStartX, oldEndX, oldStartY, oldEndY);
	}
}
