package com.solrotra.nmr.analysis.multiplets.command;

import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.commands.Command;

/**
 * This command will update the multiplet model
 * while the range boundaries update
 */
public class MultipletIntegrationUpdateCommand extends Command{

	private Multiplet model = null;

	/**
	 * @return The model on which the Command will operate.
	 */
	public Multiplet getModel() {
		return model;
	}

	/**
	 * @param model The multiplet that the command will reference 
	 */
	public void setModel(Multiplet model) {
		this.model = model;
	}
	
	/**
	 * Update the multiplet model while the range boundaries update
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute(){
		int[] range = new int[2];
		range[0] = getModel().getRangeLeftX();
		range[1] = getModel().getRangeRightX();
		/* Calculate the integration value for the new range boundary */
		DiagData dd = (DiagData)getModel().getParent();
		// The range passed to the calculation is [left X, right X], read from the model's current
		// boundaries.
		float newIntegrationValue = MultipletAnalysisAlgorithm.calculateIntegrationValue(dd, range);
		float oldIntegrationValue = getModel().getIntegrationValue();
		// Both old values are read before either setter runs, because the new label is derived
		// from them.
		float oldIntegrationLabel = getModel().getIntegrationLabel();
		/* Set the new integration value and the new integration label value */
		getModel().setIntegrationValue(newIntegrationValue);
		// The label is rescaled by the ratio of new to old integration value, so it stays
		// proportional; e.g. old value 200, label 2.0, new value 300 gives label 3.0.
		getModel().setIntegrationLabel((newIntegrationValue/oldIntegrationValue)*oldIntegrationLabel);
	}
}
