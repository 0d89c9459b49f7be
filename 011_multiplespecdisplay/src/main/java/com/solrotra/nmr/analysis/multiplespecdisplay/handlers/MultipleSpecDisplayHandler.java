/*
 * Opens the multiple-spectrum display in the current diagram editor. performExecute checks three
 * things in order: the data must pass the dimension and array check, the spectrum display update
 * and state check must succeed, and the user must have permission. Only then does it build a
 * MultiSpecDisplayUI and install it as the editor's process UI. If the target diagram holds no
 * data IDs yet, it adds a "Standard" label figure, opens the active data set in the display and
 * switches off showing all peaks. verifyNuclei compares the current-channel nucleus parameter of
 * two workspaces.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.handlers;

import com.solrotra.nmr.analysis.multiplespecdisplay.ui.MultiSpecDisplayUI;
import com.solrotra.nmr.analysis.multiplespecdisplay.util.ShowPeakUtil;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.figures.TextCheckFigure;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;

import org.eclipse.core.commands.ExecutionEvent;

public class MultipleSpecDisplayHandler extends DPAbstractHandler implements
		INMRGuideProcess {

	public MultipleSpecDisplayHandler() {
		super();
	}

	@Override
	public void performExecute(ExecutionEvent event){
		NmrDPLog.proLogger().debug(
				"MultipleSpecDisplayHandler.performExecute() begin");
		// Each guard that fails returns silently, so no UI is created and the "end" debug line is
		// not logged.
		if (this.supporDim1NoArray()) {
			// Because && short-circuits, isValidState runs only after updateFidSpecShow has
			// returned true.
			if (this.updateFidSpecShow(true, new boolean[0]) && isValidState()) {
				if (!verifyPermission("Multiple Spectrum Display")) {//no permission
					return;
				}
				// The UI's controls are created before it is handed to the editor.
				AbstractProcessUI processUI = new MultiSpecDisplayUI();
				processUI.createPartControl();
				DiagCommonEditor editor = getDiagEditor();
				editor.setProcessUI(processUI);
				
				
				DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
				// With no target edit part the new UI stays installed, but no standard spectrum is
				// added.
				if (targetEditPart != null) {
					//Add the default standard spectrum only for a diagram that has no data yet.
					//The active spectrum is used to start the multi-operation
					if (targetEditPart.getNmrDataIds().size() == 0) {
						DiagFigRender render = (DiagFigRender)((DiagData)targetEditPart.getModel()).getFigureRender();
						TextCheckFigure textCheckFigure = targetEditPart.addTextCheckFigure(targetEditPart.getPrimaryFigure(), render, -1, "Standard");//$NON-NLS-1$
						// The figure is inserted at index 0, so the standard label comes before
						// any existing text check figures.
						targetEditPart.getTextCheckFigures().add(0, textCheckFigure);
						
						NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
						// The active data set ID is opened at position 0, which matches the
						// standard slot added just above.
						new OpenEditorHandler().openSomeSpecInMultiDisp(id, 0, true);
						ShowPeakUtil.setShowAllPeaks(false);
					}
				}
				NmrDPLog.proLogger().debug(
						"MultipleSpecDisplayHandler.performExecute() end");
			}
		}
	}
	
	/**
	 * Check if the two workspaces have the same nuclei on the working channel.
	 * @param firstWS The first workspace
	 * @param secondWS The second workspace
	 * @param path The file path, used in the warning message.
	 * @return true if both nuclei are equal
	 */
	private boolean verifyNuclei(WorkSpace firstWS, WorkSpace secondWS, String path) {
		// Each workspace's nucleus is read the same way: a dimension type is found from its
		// dimension and shown plane, then a suffix is built from its current channel, and the
		// acquisition status parameter "nuc" plus that suffix is read as a string.
		CommonStruct.DimensionType dimType = DPCommUtils.getDimType_First(firstWS.getDimension(),
				firstWS.getShowPlaneInfo(true));
		int lineNo = firstWS.getCurrchannel();
		String sIndex = ParameterManager.getNucAppendName(lineNo, dimType,
				firstWS.getDimFns(CommonStruct.ParaStatus.STATUS));
		final String firstNuc = firstWS.getParameter(
				CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "nuc" + sIndex)//$NON-NLS-1$
		.getStringValue();
		
		dimType = DPCommUtils.getDimType_First(secondWS.getDimension(),
				secondWS.getShowPlaneInfo(true));
		lineNo = secondWS.getCurrchannel();
		sIndex = ParameterManager.getNucAppendName(lineNo, dimType,
				secondWS.getDimFns(CommonStruct.ParaStatus.STATUS));
		final String secondNuc = secondWS.getParameter(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU, "nuc" + sIndex) //$NON-NLS-1$
		.getStringValue();
		// The names must match exactly, with case counted; on a mismatch both names and the path
		// are logged as a warning.
		if (!firstNuc.equals(secondNuc)) {
			NmrDPLog.proLogger().warn("The nuclei can not match correctly:"+firstNuc+"#"+secondNuc+". "+path);
			return false;
		}
		return true;
	}
	
	@Override
	public void execute() {
		// No event is passed; performExecute never reads its event argument.
		this.performExecute(null);

	}
	
}
