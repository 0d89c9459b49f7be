/*
 * Switches the active editor into manual integration mode. A chain of checks must pass first. The
 * UI step is then queued on the display thread: it reads the dimension of the processed data and
 * installs the 1D or 2D integration UI, plus the matching edit policy on each container edit part.
 * execute lets the guide process trigger the same path without an event.
 */
package com.solrotra.nmr.analysis.integration.handler;

import com.solrotra.nmr.analysis.integration.editpolicy.Integration2DPolicy;
import com.solrotra.nmr.analysis.integration.editpolicy.IntegrationPolicy;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.analysis.integration.ui.IntegrationUI;
import com.solrotra.nmr.analysis.integration.ui.IntegrationUI2D;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DPAbstractEditPart;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class ManualIntegrationHandler extends DPAbstractHandler implements INMRGuideProcess
{

	@Override
	public void performExecute(final ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualIntegrationHandler.performExecute() begin");
		// The checks short-circuit from left to right, so later ones such as switchFidSpecPage run
		// only when all earlier ones pass, and any failure ends the command silently here.
		if (verifyFileLock() && support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] {CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2}) && isValidState() 
				&& verifyPermission("Integration") && switchFidSpecPage() && supportFidOrSpec(true)) {

			// asyncExec runs the switch after performExecute returns, so the prompt below is
			// logged before the new UI is in place.
			Display.getCurrent().asyncExec(new Runnable()
			{

				@Override
				public void run() {
					final DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
					CommonStruct.Dimension dimemsion = editor.getWorkSpace().getDimension(CommonStruct.ParaType.PROC);
					// The UI's controls are created before it is handed to the editor.
					if (dimemsion == CommonStruct.Dimension.DIM_1) {
						AbstractProcessUI processUI = new IntegrationUI();
						processUI.createPartControl();
						editor.setProcessUI(processUI);
						for (DiagContainerEditPart dep : ((DiagEditorPage) editor).getDgConEditParts()) {
							// Every container edit part gets the policy under the same role name,
							// so a later install with that role replaces the earlier one.
							dep.installEditPolicy("IntegrationPolicy", new IntegrationPolicy());
						}
						return;
					}
					// Dimensions other than 1D and 2D change nothing.
					if (dimemsion == CommonStruct.Dimension.DIM_2) {
						AbstractProcessUI processUI = new IntegrationUI2D();
						processUI.createPartControl();
						editor.setProcessUI(processUI);
						for (DPAbstractEditPart dep : ((DiagEditorPage2D) editor).getDiagContainerEditParts()) {
							dep.installEditPolicy("Integration2DPolicy", new Integration2DPolicy());
						}
						return;
					}
				}
			});
			NmrDPLog.doubleProInfo(Messages.Prompt_Switching_Mode);
			NmrDPLog.proLogger().debug("ManualIntegrationHandler.performExecute() end");
			return;
		}
	}

	@Override
	public void execute() {
		// The event is passed as null; performExecute does not read it.
		this.performExecute(null);
		
	}

}
