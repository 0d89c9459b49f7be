/*
 * Command handler that opens the t1-noise elimination panel. performExecute runs a chain of
 * checks, and only when all of them pass does it queue the creation of an EliminateT1NoiseV2UI and
 * attach it to the active graphical editor.
 */
package com.solrotra.nmr.process.eliminatet1noise.handler;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.eliminatet1noise.ui.EliminateT1NoiseV2UI;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

public class EliminateT1NoiseHandler extends DPAbstractHandler {

  @Override
  public void performExecute(ExecutionEvent event) {
    NmrDPLog.proLogger().debug(EliminateT1NoiseHandler.class.getSimpleName() + ".performExecute() begin");
    // The checks run left to right and stop at the first false one; support() limits the command
    // to 2D data with processed parameters.
    if (!verifyFileLock() || !support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_2) || !updateFidSpecShow(true) || !isValidState() || !verifyPermission("Eliminate t1 Noise")) return;
    // asyncExec defers building the panel until the display's event loop runs it, so the end
    // message is logged then rather than when this method returns.
    Display.getCurrent().asyncExec(new Runnable() {
      public void run() {
        AbstractProcessUI processui = new EliminateT1NoiseV2UI();
        processui.createPartControl();
        DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
        editor.setProcessUI(processui);
        NmrDPLog.proLogger().debug(EliminateT1NoiseHandler.class.getSimpleName() + ".performExecute() end");
      }
    });
  }
}
