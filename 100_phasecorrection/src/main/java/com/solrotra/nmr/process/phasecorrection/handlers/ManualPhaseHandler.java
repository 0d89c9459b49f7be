/*
 * Opens the manual phase-correction panel for the active workspace. performExecute first runs a
 * chain of guards and then ManualPhaseProcess.canPhaseCorr on the spectrum and the procparas and
 * acquparas parameter sets; it returns quietly on the first failure. It then posts UI work to the
 * display thread. That work picks the 2D peak-picking tool and PhaseCorrectionUI2D for 2D data, or
 * the default tool and PhaseCorrectionUI1D otherwise, and installs the panel on the active
 * graphical editor. execute lets guided processing use the same path with no event.
 */
package com.solrotra.nmr.process.phasecorrection.handlers;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.phasecorrection.algorithm.ManualPhaseProcess;
import com.solrotra.nmr.process.phasecorrection.tool.PickPeaksTool2D;
import com.solrotra.nmr.process.phasecorrection.ui.PhaseCorrectionUI1D;
import com.solrotra.nmr.process.phasecorrection.ui.PhaseCorrectionUI2D;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class ManualPhaseHandler extends DPAbstractHandler implements INMRGuideProcess {

    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("ManualPhaseHandler.performExecute() begin");
        // The || chain short-circuits, so each check runs only if every earlier one passed, and
        // their order matters.
        if (!verifyFileLock() || !support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2})
                || !isValidState() || !verifyPermission("Phase Correction") || !switchFidSpecPage() || !supportFidOrSpec(true)) {
            return;
        }
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (!ManualPhaseProcess.canPhaseCorr(workSpace.getSpectrumData(), workSpace.getParameterSet("procparas"),
                workSpace.getParameterSet("acquparas"), true)) {
            return;
        }

        // 将UI动作异步到主线程执行
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                AbstractProcessUI processUI = null;
                DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
                // Only DIM_2 gets the 2D tool and panel; any other processing dimension, including
                // DIM_1, falls to the 1D branch.
                if (CommonStruct.Dimension.DIM_2 == NmrDataCenter.getInstance().getActiveWorkSpace().getDimension(CommonStruct.ParaType.PROC)) {
                    //set edit tool
                    editor.getEditDomain().setActiveTool(new PickPeaksTool2D());
                    // show processUI
                    processUI = new PhaseCorrectionUI2D();
                } else {
                    // The default tool is restored here so that a peak-picking tool left active
                    // from a 2D session is replaced.
                    editor.getEditDomain().setActiveTool(editor.getEditDomain().getDefaultTool());
                    // show processUI
                    processUI = new PhaseCorrectionUI1D();
                }
                // The panel's controls are created before it is handed to the editor.
                processUI.createPartControl();
                editor.setProcessUI(processUI);

            }
        });
        NmrDPLog.proLogger().debug("ManualPhaseHandler.performExecute() end");
    }

    @Override
    public void execute() {
        // The event is passed as null, so performExecute must not depend on it.
        performExecute(null);
    }
}
