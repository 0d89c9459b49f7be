/*
 * Threshold peak-pick variant that passes the positive peak sign, with its own ID and label;
 * enabling and running are inherited from PickPeakAction.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;

public class PickPositivePeakAction extends PickPeakAction {

	public static final String ID = "com.solrotra.nmr.analysis.peak.popupactions.PickPositivePeak";

	public PickPositivePeakAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.PickPositivePeakAction_name);
		setPeakSign(PPStruct.PeakSign.positive);
	}

}
