/*
 * Calibrates the reference of one stored dataset on request. The dataset is taken from the data
 * center or read from its file, then the method decides whether calibration should run. It can run
 * automatic calibration, peak-picking calibration or both, using the acquisition solvent. Finally
 * the processing parameter sets are written back to the same file and tree path. Each call keeps
 * its state in locals. initialParas runs before the "referred" check, which reads the parameter it
 * names.
 */
package com.solrotra.nmr.analysis.reference.handlers;

import com.solrotra.nmr.analysis.reference.algorithm.CalibrationAlgorithm;
import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.ICalibrate;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;

import java.io.File;
import java.util.List;

public class CalibrateListener implements ICalibrate {

	public void autoCalibrate(List<String> nmrdataID, boolean forced, boolean calculate,boolean peakPicked) {
		// The two entries build the id whose filePath and treePath are used for both reading and
		// writing; a list of any other size returns without logging.
		if(nmrdataID.size() != 2){
			return;
		}

		NmrDataID id = new NmrDataID(nmrdataID.get(0), nmrdataID.get(1));
		NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
		
		// When the data center does not hold the dataset, it is read from its file. For a
		// workspace whose processing dimension is 2D, the spectrum data is then cleaned using the
		// status PROC value si1.
		if (dataset == null) {

			try {
				dataset = new WnmrIn().readWorkSpaceInNmrFile(new File(id.filePath), id.treePath, NmrUser.nmrfilePasswd,
						false, false);

				WorkSpace ws = (WorkSpace) dataset;
				if (ws.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2) {
					int si1 = (Integer) ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC,
							"si1").getValue();
					SpectrumData spec = ws.getSpectrumData();
					if (spec != null) {
						WorkSpaceUtils.cleanSpecData(spec, si1);
					}
				}

			} catch (HDFException e) {
				// After a read failure dataset stays null, so the check below logs it and returns.
				NmrDPLog.proLogger().error("Read workspace from the local system error.");
			}
		}
		if (dataset == null || !(dataset instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Failed to find dataset " + nmrdataID.get(0) + "|" + nmrdataID.get(1));
			return;
		}
		WorkSpace ws = (WorkSpace) dataset;
		initialParas(ws);

		WnmrOut out = new WnmrOut();
		boolean doit = false;
		// A forced call always calibrates. Otherwise calibration runs only when the trimmed status
		// value of "referred" equals "false". A missing parameter is logged, calibration is
		// skipped and the parameters are still written below.
		if (forced) {
			doit = true;
		} else {
			Parameter param = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "referred");
			if (param != null) {
				if (param.getStringValue().trim().equals("false")) {
					doit = true;
				}
			} else {
				NmrDPLog.proLogger().error("Failed to find parameter referred");
			}
		}
		if (doit) {
			Parameter solventPara = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU,
					"solvent");
			if (solventPara == null) {
				NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed2);
				return;
			}
			String solvent = solventPara.getStringValue();
			// The two flags are independent: both true runs automatic calibration and then
			// peak-picking calibration, and both false changes nothing before the write.
			if(calculate){
				CalibrationAlgorithm.autoCalibration(ws, solvent);			
			}
			if(peakPicked){
				CalibrationAlgorithm.pickpeakCalibration(ws, solvent, true);	
			}
		}

		// Both the active and the status processing sets are written, even when no calibration
		// ran. Write failures are logged.
		try {
			// The active PROC set goes to "procpara" and the status PROC set to "procparas", both
			// under the dataset's tree path.
			out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath + "/procpara",
					ws.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC), false);
			out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath + "/procparas",
					ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC), false);
		} catch (HDFException e) {
			NmrDPLog.proLogger().error("Failed to write processing parameters to " + id.filePath + "|" + id.treePath
					+ ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Passes the single name "referred" to ParameterManager for the PROC type and returns true in
	 * every case.
	 */
	private boolean initialParas(WorkSpace ws) {
		String[] paras = { "referred" };
		ParameterManager.initialWsParas(ws, CommonStruct.ParaType.PROC, paras);
		return true;
	}

}
