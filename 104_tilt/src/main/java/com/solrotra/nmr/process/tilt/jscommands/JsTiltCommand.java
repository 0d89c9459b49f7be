/*
 * Exposes an automatic tilt to EASE scripts through tilt(). The work is queued onto the UI thread,
 * so tilt() returns before any processing starts. On that thread the checks run, and the active
 * workspace's spectrum is tilted in auto mode. It is then saved under the active data set ID,
 * recorded in the processing log and redrawn.
 */
package com.solrotra.nmr.process.tilt.jscommands;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.tilt.algorithm.TiltProcess;
import com.solrotra.nmr.process.tilt.others.Messages;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

public class JsTiltCommand extends AbstractHandler {

    @WrapToScript
    public void tilt() {

        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                NmrDPLog.proLogger().debug("JsTiltCommand.tilt() begin");

                // The checks run in this order, and the first one that fails ends the run without
                // processing.
                if (!verifyFileLock() || !verifyPermission("Tilt") || !hasSpectrumData() || !isValidState() || !support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2})) {
                    return;
                }

                try {
                    NmrDPLog.proLogger().info("Start processing");

                    WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
                    // Type 0 with factor 0 selects auto tilt, which computes its own factor from
                    // the sw parameters in acquparas.
                    TiltProcess tiltProcess = new TiltProcess(workSpace.getParameterSet("acquparas"), 0, 0);
                    tiltProcess.execute(workSpace.getSpectrumData());

                    NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
                    WorkSpaceUtils.save(workSpace.getSpectrumData(), id);

                    DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "automatic tilt", "");

                    updateFidSpecShow(true, true);

                    NmrDPLog.proLogger().info("Finish processing");
                } catch (Exception e) {
                    NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
                    NmrDPLog.doubleProError(Messages.processFailed);
                }

                NmrDPLog.proLogger().debug("JsTiltCommand.tilt() end");
            }
        });
    }
}
