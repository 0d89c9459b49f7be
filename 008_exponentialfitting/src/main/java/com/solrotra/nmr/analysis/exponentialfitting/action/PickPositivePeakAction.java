/*
 * Pick-peak action with its own id and label that sets the peak sign to positive, so the inherited
 * threshold pick keeps only positive peaks.
 */
package com.solrotra.nmr.analysis.exponentialfitting.action;

import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;

public class PickPositivePeakAction extends PickPeakAction {

	public static final String ID = "com.solrotra.nmr.analysis.exponentialfitting.popupaction.PickPositivePeak"; //$NON-NLS-1$

	public PickPositivePeakAction() {
		setId(ID);
		setActionDefinitionId(ID);
		setText(Messages.ContextMenu_PickPositivePeak);
		setPeakSign(PPStruct.PeakSign.positive);
	}

}
