/*
 * Provides the Python-facing reference commands behind the `IPyRefCmd` interface. Both methods
 * first throw `StopException` if a stop has been requested. They then call the inherited checks,
 * ignoring their return values, and run `AutoCalibrateProcess` on the current workspace and id
 * from `PythonDataCenter`. `aref` passes true to `execute`. `arefBySolvent` passes false and also
 * calls `support` for 1D acquisition data and `hasSpectrumData` first.
 */
package com.solrotra.nmr.analysis.reference.command.py;

import com.solrotra.nmr.analysis.reference.algorithm.AutoCalibrateProcess;
import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyRefCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;

public class PyRefCmd extends PyCommand implements IPyRefCmd{

	@Override
	public void aref() throws Exception {
		// The stop flag is checked only once, at the start, so a stop requested later does not
		// interrupt the calibration.
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("aref is stopped");
			throw new StopException("aref is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin");
		//verify file lock
		verifyFileLock();

		//verify calc permission
		verifyPermission("Reference");
		
		// The workspace and id come from `PythonDataCenter`, not from the active editor data used
		// by the UI commands.
		WorkSpace ws = 
				PythonDataCenter.getInstance().getCurrWorkSpace();

		NmrDataID id = 
			PythonDataCenter.getInstance().getCurrID();
		
		// process data
		if (ws != null) {
			NmrDPLog.proLogger().info("Start auto processing");
			AutoCalibrateProcess calibration = new AutoCalibrateProcess();
			// If the workspace is null, processing is skipped without an error.
			calibration.execute(ws, id, true);
			NmrDPLog.proLogger().info("Finish auto processing");
		}
		NmrDPLog.proLogger().debug("end");
	}

	@Override
	public void arefBySolvent() throws Exception {
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("aref is stopped");
			throw new StopException("aref is stopped.");
		}
		
		NmrDPLog.proLogger().debug("begin-arefBySolvent()");
		//verify file lock
		verifyFileLock();

		//verify calc permission
		verifyPermission("Reference");

		//如果不支持
		support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_1);
		
		//如果没有数据
		hasSpectrumData();
		
		// As in `aref`, a null workspace skips processing silently.
		WorkSpace ws = 
				PythonDataCenter.getInstance().getCurrWorkSpace();

		NmrDataID id = 
			PythonDataCenter.getInstance().getCurrID();
		
		// process data
		if (ws != null) {
			NmrDPLog.proLogger().info("Start auto processing");
			AutoCalibrateProcess calibration = new AutoCalibrateProcess();
			// The flag is false here, the only difference in how the process itself is invoked
			// compared with `aref`.
			calibration.execute(ws, id , false);
			NmrDPLog.proLogger().info("Finish auto processing");
		}
		NmrDPLog.proLogger().debug("end-arefBySolvent()");
		
	}

}
