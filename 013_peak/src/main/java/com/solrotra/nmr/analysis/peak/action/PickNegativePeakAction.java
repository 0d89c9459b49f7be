/*
 * Threshold peak-pick variant that passes the negative peak sign, with its own ID and label;
 * enabling and running are inherited from PickPeakAction.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;

public class PickNegativePeakAction extends PickPeakAction {

	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.PickNegativePeak";

	public PickNegativePeakAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.PickNegativePeakAction_name);
		setPeakSign(PPStruct.PeakSign.negative);
	}

}
