/*
 * An action that passes true to ShowPeakUtil.setShowAllPeaks when run, turning peak display on. It
 * takes its enabled state from ShowPeakCommonAction.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.action;

import com.solrotra.nmr.analysis.multiplespecdisplay.others.Messages;
import com.solrotra.nmr.analysis.multiplespecdisplay.util.ShowPeakUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

public class ShowAllPeakAction extends ShowPeakCommonAction {
	
	private static final String	ID	= "com.solrotra.nmr.analysis.multiplespecdisplay.ShowAllPeaks";
	
	public ShowAllPeakAction(){
		super();
		// The same ID is used as both the action id and the command definition id, so a key
		// binding for that command reaches this action.
		this.setId(ID);
		this.setActionDefinitionId(ID);

		this.setText(Messages.ShowAllPeakAction_title);
		this.setImageDescriptor(ResourcesBuffer.getImageDescriptor(
				"com.solrotra.nmr.analysis.multiplespecdisplay",
				"/resource/icons/showPeakAll.png"));
	}
	
	@Override
	public void run() {
		ShowPeakUtil.setShowAllPeaks(true);
	}
}
