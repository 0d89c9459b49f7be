/*
 * Runs two Python-callable symmetrization commands on the current workspace's 2D processed
 * spectrum: sym for COSY-like data and symj for J-resolved data. Each checks the stop flag, then
 * runs the same guards in order (file lock, permission, 2D processed support, state, spectrum
 * data) and calls the matching SymmetryAlgorithm routine. Only when that routine returns true is
 * the spectrum saved under the current data ID and a processing log entry written. Both take the
 * workspace and ID from the shared PythonDataCenter singleton.
 */
package com.solrotra.nmr.process.symmetry.pycommands;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPySymmetryCmd;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.symmetry.algorithm.SymmetryAlgorithm;

/**
 * Symmetry Python command
 */
public class PySymmetryCmd extends PyCommand implements IPySymmetryCmd{
	
	/**
	 * @see IPySymmetryCmd - sym
	 */
	@Override
	public void sym() throws Exception {
		// The stop check comes before logging and every guard, so a halted script aborts with
		// StopException before any data is touched.
		if(Py4jUtil.isStopped()) {
			NmrLog4j.log().info("sym is stopped");
			throw new StopException("sym is stopped.");
		}
		NmrDPLog.proLogger().debug("begin");
		verifyFileLock();
		verifyPermission("Symmetry");
		support(ParaType.PROC, Dimension.DIM_2);
		isValidState();
		hasSpectrumData();
		
		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		String acquModeStr = workSpace.getParameter(ParaStatus.STATUS, ParaType.ACQU, "acqmode1").getStringValue();
		AcquMode acquMode = AcquMode.UNDEFINED;
		// A null or empty acqmode1 value leaves the mode UNDEFINED instead of passing it to
		// getEnumValue.
		if(acquModeStr != null && !acquModeStr.isEmpty()) {
			acquMode = AcquMode.getEnumValue(acquModeStr);
		}
		boolean success = SymmetryAlgorithm.SymmetryCosy(acquMode, workSpace);
		// On a false result nothing is saved or logged, and the method returns normally without an
		// exception.
		if(success) {
			NmrDataID id = PythonDataCenter.getInstance().getCurrID();
			WorkSpaceUtils.save(workSpace.getSpectrumData(), id);
			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "symmetry COSY-like", "");
		}
		NmrDPLog.proLogger().debug("end");
	}

	/**
	 * @see IPySymmetryCmd - symj
	 */
	@Override
	public void symj() throws Exception {
		if(Py4jUtil.isStopped()) {
			NmrLog4j.log().info("symj is stopped");
			throw new StopException("symj is stopped.");
		}
		NmrDPLog.proLogger().debug("begin");
		verifyFileLock();
		verifyPermission("Symmetry");
		support(ParaType.PROC, Dimension.DIM_2);
		isValidState();
		hasSpectrumData();

		WorkSpace workSpace = PythonDataCenter.getInstance().getCurrWorkSpace();
		// Unlike sym, no acquisition mode is read here, so the algorithm receives only the
		// workspace.
		boolean success = SymmetryAlgorithm.SysmmetryJSpec(workSpace);
		if(success) {
			NmrDataID id = PythonDataCenter.getInstance().getCurrID();
			WorkSpaceUtils.save(workSpace.getSpectrumData(), id);
			DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "symmetry J-Resolved", "");
		}
		NmrDPLog.proLogger().debug("end");
		
	}

}
