/*
 * Serves Python scripts as the IPyTiltCmd service. tilt() refuses to run when Py4jUtil reports a
 * stop, then runs the usual checks and auto-tilts the current Python workspace's spectrum. It
 * saves the result under the current ID and logs the step. Unlike the JavaScript command, it runs
 * on the calling thread and does not refresh the display.
 */
package com.solrotra.nmr.process.tilt.pycommands;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyTiltCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.tilt.algorithm.TiltProcess;
import com.solrotra.nmr.process.tilt.others.Messages;

public class PyTiltCmd extends PyCommand implements IPyTiltCmd {


    @Override
    public void tilt() throws Exception {
        // The stop check comes first, so a stopped script gets a StopException before any check or
        // data access.
        if (Py4jUtil.isStopped()) {
            NmrLog4j.log().info("tilt is stopped");
            throw new StopException("tilt is stopped.");
        }
        NmrDPLog.proLogger().debug("begin");

        verifyFileLock();
        verifyPermission("Tilt");
        hasSpectrumData();
        isValidState();
        support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[]{CommonStruct.Dimension.DIM_2});
        try {
            NmrDPLog.proLogger().info("Start processing");
            WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
            TiltProcess tiltProcess = new TiltProcess(workSpace.getParameterSet("acquparas"), 0, 0);
            tiltProcess.execute(workSpace.getSpectrumData());
            NmrDataID id = PythonDataCenter.getInstance().getCurrID();
            WorkSpaceUtils.save(workSpace.getSpectrumData(), id);
            DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "automatic tilt", "");
            NmrDPLog.proLogger().info("Finish processing");
        } catch (Exception e) {
            // Any processing failure is rethrown as a plain Exception carrying only the translated
            // failure text, so the original type and message do not reach the script.
            throw new Exception(Messages.processFailed);
        }

        NmrDPLog.proLogger().debug("end");
    }

}
