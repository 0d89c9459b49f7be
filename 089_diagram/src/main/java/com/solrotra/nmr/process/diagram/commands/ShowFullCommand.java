/*
 * Resets a diagram to its full view as an undoable command. execute resets the model and sets the
 * y range from the active spectrum's or FID's min and max, and undo puts back the y scale, y
 * offset and x range saved when the model was set.
 */
package com.solrotra.nmr.process.diagram.commands;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

public class ShowFullCommand extends Command {

	private DiagData model;
	private int oldOffsetY;
	private double oldVScale;
	private float oldStartX, oldEndX;

	/**
	 * The old view is captured here, not in execute, so undo returns to the view as it was when
	 * setModel was called.
	 */
	public void setModel(DiagData model) {
		this.model = model;
		this.oldOffsetY = model.getYOffset();
		this.oldVScale = model.getYScale();
		this.oldEndX = model.getEndX();
		this.oldStartX = model.getStartX();
	}

	@Override
	public boolean canExecute() {
		return true;
	}

	@Override
	public void execute() {
		if (model.getParent() instanceof DiagContainer) {
			DiagContainer parent = (DiagContainer) model.getParent();
			// A diagram inside a container that has an ID is left unchanged.
			if (parent.getID() != null) {
				return;
			}
		}
		model.setUpdateXAxis(true);
		model.setUpdateYAxis(true);
		model.reset();
		WorkSpace activeWorkSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (activeWorkSpace != null) {
			AbstractFidSpectrumData dataSets = model.isSpec() ? activeWorkSpace.getSpectrumData() : activeWorkSpace.getFidData();
			if (dataSets != null) {
				// The two values from getMinMax are stored in reverse order, element 1 first.
				float[] maxMin = { dataSets.getMinMax()[1], dataSets.getMinMax()[0] };
				model.setyMaxMin(maxMin);
			}
		}
	}

	@Override
	public void undo() {
		model.setYScale(oldVScale);
		model.setYOffsetS(oldOffsetY);
		model.setxRange(oldStartX, oldEndX);
	}

}
