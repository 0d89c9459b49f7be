/*
 * Resets a 1D diagram to show all its data. execute switches on x- and y-axis updates and resets
 * the model. It then sets the y extent from the active workspace's spectrum or FID data, chosen by
 * the model's isSpec flag. Undo restores only the y scale, y offset and x range that setModel
 * saved.
 */
package com.solrotra.nmr.process.prints.command;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.commands.Command;

public class PrintShowFullCommand extends Command {

	private PrintDiagData model;
	private int oldOffsetY;
	private double oldVScale;
	private float oldStartX;
	private float oldEndX;

	public PrintShowFullCommand() {
		super();
	}

	public void setModel(PrintDiagData model) {
		this.model = model;
		this.oldOffsetY = model.getYOffset();
		this.oldVScale = model.getYScale();
		this.oldEndX = model.getEndX();
		this.oldStartX = model.getStartX();
	}

	public boolean canExecute() {
		return true;
	}

	@Override
	public void execute() {
		model.setUpdateXAxis(true);
		model.setUpdateYAxis(true);
		// If there is no active workspace or no data, execute stops here, after the reset has
		// already been applied.
		model.reset();
		WorkSpace workspace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workspace == null) {
			return;
		}
		// The data object is cast to AbstractFidSpectrumData below, so both getters must return
		// that type.
		Object data = model.isSpec() ? workspace.getSpectrumData() : workspace.getFidData();
		if (data == null) {
			return;
		}
		// getMinMax() yields {min, max}; the model expects {max, min}
		float[] data_minMax = new float[] { ((AbstractFidSpectrumData) data).getMinMax()[1],
				((AbstractFidSpectrumData) data).getMinMax()[0] };
		model.setyMaxMin(data_minMax);
	}

	@Override
	public void undo() {
		// The y max/min and the axis-update flags set by execute are not reverted.
		model.setYScale(oldVScale);
		model.setYOffsetS(oldOffsetY);
		model.setxRange(oldStartX, oldEndX);
	}
}
