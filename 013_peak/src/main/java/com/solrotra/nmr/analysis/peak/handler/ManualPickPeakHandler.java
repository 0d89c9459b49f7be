/*
 * Command handler that opens the manual peak-picking panel for the active workspace.
 * performExecute runs the file-lock, 1D/2D processed-data, state, "Peak Picking" permission,
 * page-switch and FID-or-spectrum checks in that order, stopping at the first that fails. When all
 * pass it builds PickPeakUI2D for 2D data or PickPeakUI otherwise on the UI thread and installs it
 * on the active graphical editor. execute runs the same path with a null event.
 */
package com.solrotra.nmr.analysis.peak.handler;

import com.solrotra.nmr.analysis.peak.ui.PickPeakUI;
import com.solrotra.nmr.analysis.peak.ui.PickPeakUI2D;
import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class ManualPickPeakHandler extends DPAbstractHandler implements INMRGuideProcess {
	
	@Override
	public void performExecute(ExecutionEvent event) {
		NmrDPLog.proLogger().debug("ManualPickPeakHandler.performExecute() begin");
		if (verifyFileLock() 
				&& support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2}) 
				&& isValidState() 
				&& verifyPermission("Peak Picking") 
				&& switchFidSpecPage() 
				&& supportFidOrSpec(true)) {
			// The panel is built later through asyncExec, so the end log line is written before
			// the panel exists; Display.getCurrent returns null off the UI thread, so this must be
			// called from it.
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					AbstractProcessUI processUI = null;
					if (CommonStruct.Dimension.DIM_2 == NmrDataCenter.getInstance().getActiveWorkSpace().getDimension(CommonStruct.ParaType.PROC)) {
						processUI = new PickPeakUI2D();
					} else {
						processUI = new PickPeakUI();
					}
					processUI.createPartControl();
					DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
					editor.setProcessUI(processUI);
				}
			});
		} else {
			return;
		}
		NmrDPLog.proLogger().debug("ManualPickPeakHandler.performExecute() end");
	}

	@Override
	public void execute() {
		performExecute(null);
	}

}
