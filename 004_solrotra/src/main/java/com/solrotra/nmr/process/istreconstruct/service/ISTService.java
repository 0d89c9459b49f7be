/*
 * Runs IST reconstruction on a 2D workspace, taken either from the active data set or from an NMR
 * file read from disk. The iteration limit, threshold level and F2 phase flag default to 300, 0.96
 * and true, or are set once through the constructor. They are passed unchanged to Reconstruct.
 * startToReconstruct returns false when the file is missing, reading fails, no workspace results
 * or the data is not 2D; otherwise it returns the result of Reconstruct.process.
 */
package com.solrotra.nmr.process.istreconstruct.service;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IISTService;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.istreconstruct.util.Reconstruct;

import java.io.File;

public class ISTService implements IISTService {

	private int maxIterations = 300;
	private double thresholdLevel = 0.96;
	private boolean reCalPhaseForF2 = true;

	public ISTService() {
	}

	public ISTService(int maxIterations, double thresholdLevel, boolean reCalPhaseForF2) {
		this.maxIterations = maxIterations;
		this.thresholdLevel = thresholdLevel;
		this.reCalPhaseForF2 = reCalPhaseForF2;
	}

	@Override
	public boolean startToReconstruct(String filePath) {
		WorkSpace workSpace = null;
		NmrDataID id = null;
		if (filePath == null || filePath.isEmpty()) {
			workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
			id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		} else {
			WnmrIn in = new WnmrIn();
			File nmrFile = new File(filePath);
			if (!nmrFile.exists()) {
				NmrDPLog.proLogger().error("the nmrfile is not exists");
				return false;
			}
			try {
				workSpace = in.readWorkSpaceInNmrFile(nmrFile, "", "", false, false);
				// The data set read from the file is identified by its file path plus the root
				// path "/".
				id = new NmrDataID(filePath, "/");
			} catch (HDFException e) {
				e.printStackTrace();
				NmrDPLog.proLogger().error("read readWorkSpaceInNmrFile error");
				return false;
			}
		}
		if (workSpace == null) {
			NmrDPLog.proLogger().error("the workSpace is null with " + filePath);
			return false;
		}
		if (workSpace.getDimension() == CommonStruct.Dimension.DIM_2) {
			Reconstruct ist = new Reconstruct(maxIterations, thresholdLevel, reCalPhaseForF2);
			return ist.process(workSpace, id);
		}
		return false;
	}

}
