/*
 * Runs automatic calibration on a workspace and saves the resulting processing parameters into the
 * data file. The steps run in a fixed order: initialise the reference-frequency parameters, record
 * the old reference frequencies, read the acquisition solvent, run solvent-based calibration, then
 * peak-pick calibration. After that it updates the data's reference from the old frequencies and
 * writes the PROC parameter sets. Each failing step is logged, mostly through doubleProError with
 * a message key, and stops the run.
 */
package com.solrotra.nmr.analysis.reference.algorithm;

import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.util.List;

public class AutoCalibrateProcess {

	/**
	 * Returns false at the first failing step. It returns true only once the parameter write
	 * succeeds.
	 */
	public boolean execute(WorkSpace ws, NmrDataID id, boolean useDefaultChemicalShift) {
		NmrDPLog.proLogger().debug("Automatic calibration processing start.");

		// A null workspace fails before any calibration step runs.
		if(ws==null){
			NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed);
			return false;
		}

		//初始化alg_reffrq
		if(!CalibrationAlgorithm.initialParas(ws)){
			NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed1);
			NmrDPLog.proLogger().error("Auto calibration failed due to failure to initial paras!");
			return false;
		}

		// Read after initialParas but before the calibration calls, so UpdateRefer receives the
		// frequencies as they stood before those calls.
		List<Double> reffrq_old = CalibrationAlgorithm.getReffrq(ws);
		
		// The solvent comes from the STATUS-level ACQU parameters; if it is missing, no
		// calibration call is made.
		Parameter solventPara = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "solvent");
		if(solventPara==null){
			NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed2);
			return false;
		}
		String solvent = solventPara.getStringValue();
		if (!CalibrationAlgorithm.autoCalibration(ws, solvent)) {
			NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed1);
			return false;
		}
		
		// useDefaultChemicalShift is passed only to this peak-pick step.
		if (!CalibrationAlgorithm.pickpeakCalibration(ws, solvent, useDefaultChemicalShift)) {
			NmrDPLog.proLogger().error("Failed for pick peak calibration!");
			return false;
		}
		
		// Update frequency before writing the parameters
		//TODO NO rollback mechnism on failure.
		NmrDataUpdater.UpdateRefer(id,reffrq_old);

		WnmrOut out = new WnmrOut();
		try {
			// Example: with treePath "/exp", the ACTIVE PROC set goes to "/exp/procpara" and the
			// STATUS PROC set to "/exp/procparas" in the same file.
			out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath + "/procpara", ws.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC), false);
			// If the first write throws, this second write is skipped.
			out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath + "/procparas", ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC), false);
		} catch (HDFException e) {
			// A write failure is printed and the method reports failure.
			e.printStackTrace();
			NmrDPLog.proLogger().error("Auto calibration failed due to failure to write processing parameters!");
			return false;
		}
		NmrDPLog.proLogger().debug("Automatic calibration processing end.");
		return true;
	}

}
