/*
 * Starts the signal-to-noise tool. The command runs only if the data are 1D processing data, the
 * fid/spectrum display updates, the state is valid and the user holds the Signal/Noise Ratio
 * permission, and each failed check ends it silently. On success it queues creation of the SNR
 * panel and its installation in the active graphical editor.
 */
package com.solrotra.nmr.analysis.snr.handlers;

import com.solrotra.nmr.analysis.snr.ui.SNRUI;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Handles the processing work that needed to be done when the Activation button
 * of Signal/Noise Ratio Tools is pushed. After that, Associates corresponding
 * UI with this Handler.
 */
public class SNRHandler extends DPAbstractHandler {
    public void performExecute(ExecutionEvent event) {
        NmrDPLog.proLogger().debug("SNRHandler.performExecute() begin");

        if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] { CommonStruct.Dimension.DIM_1 }))
            return;

        if (!updateFidSpecShow(true))
            return;

        if (!isValidState())
            return;

        if (!verifyPermission("Signal/Noise Ratio")) {
            return;
        }

        // asyncExec defers the UI work, so the end log line is written before the panel exists.
        // Display.getCurrent() is null off the SWT UI thread, so this method must run on that
        // thread.
        Display.getCurrent().asyncExec(new Runnable() {
            @Override
            public void run() {
                AbstractProcessUI processUI = new SNRUI();
                processUI.createPartControl();
                // set UI
                DiagCommonEditor editor = DPUtils
                        .getActiveGraphicalEditor();
                editor.setProcessUI(processUI);
            }
        });
        NmrDPLog.proLogger().debug("SNRHandler.performExecute() end");
    }
}
