/*
 * Pick-peak action with its own id and label that sets the peak sign to negative, so the inherited
 * threshold pick keeps only negative peaks.
 */
package com.solrotra.nmr.analysis.exponentialfitting.action;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;

public class PickNegativePeakAction extends PickPeakAction {

	public static final String ID = "com.solrotra.nmr.analysis.exponentialfitting.popupaction.PickNegativePeak"; //$NON-NLS-1$

	public PickNegativePeakAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ContextMenu_PickNegativePeak);
		setPeakSign(PPStruct.PeakSign.negative);
	}

}
