/*
 * An action that shows peaks for one spectrum only. It first turns all peaks off, then turns peaks
 * on for the model and figure that match the edit part's selected index. Enablement comes from
 * ShowPeakCommonAction.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.action;

import com.solrotra.nmr.analysis.multiplespecdisplay.others.Messages;
import com.solrotra.nmr.analysis.multiplespecdisplay.util.ShowPeakUtil;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.draw2d.Figure;

public class ShowSelectedPeakAction extends ShowPeakCommonAction {
	
	private static final String	ID	= "com.solrotra.nmr.analysis.multiplespecdisplay.popupaction.selectedpeak";
	
	public ShowSelectedPeakAction(){
		super();
		this.setId(ID);
		this.setActionDefinitionId(ID);

		this.setText(Messages.ShowSelectedPeakAction_title);
		this.setImageDescriptor(ResourcesBuffer.getImageDescriptor(
				"com.solrotra.nmr.analysis.multiplespecdisplay",
				"/resource/icons/showPeak.png"));
	}
	
	@Override
	public void run() {
		// Clearing every peak first leaves the selected spectrum as the only one shown.
		ShowPeakUtil.setShowAllPeaks(false);
		
		DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart();
		// An index of -1 stands for the primary model. An index of k from 0 upward picks
		// otherModels.get(k). Any other value is rejected with a warning.
		int selected = diagEditPart.getSelectedIndex();
		
		Figure primaryFigure = diagEditPart.getPrimaryFigure();
		
		if (selected == -1) {		
			DiagData diagData = (DiagData) diagEditPart.getModel();
			
			// Figures sit among the primary figure's siblings offset by one. For selected -1 this
			// reads child 0, and for selected 2 it reads child 3.
			Figure selectedFigure = (Figure) primaryFigure.getParent().getChildren().get(selected+1);
			ShowPeakUtil.setShowPeak(diagData, selectedFigure, true);
		} else if (selected > -1 && selected < diagEditPart.getOtherModels().size()) {
			DiagData diagData = (DiagData) diagEditPart.getOtherModels().get(selected);
			Figure selectedFigure = (Figure) primaryFigure.getParent().getChildren().get(selected+1);
			ShowPeakUtil.setShowPeak(diagData, selectedFigure, true);
		} else {
			NmrDPLog.doubleProWarn(Messages.MultiSpecDisplayUI_askSelect);
			return;
		}
		
		
	}
}
