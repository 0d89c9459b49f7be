/*
 * Wraps the algorithm service as a processing step for 2D spectra. execute checks the input and
 * reads the dimension from acquStatusParams. For 2D data it hands the real part of the spectrum to
 * the algorithm together with the sliding window size. The window defaults to 8 and can be changed
 * with setSlidingWin before execute.
 */
package com.solrotra.nmr.process.eliminatet1noise.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.eliminatet1noise.Activator;
import com.solrotra.nmr.process.eliminatet1noise.others.Messages;

public class EliminateT1NoiseProcess extends AbstractNmrProcess{

	private int slidingWin = 8;

	/**
	 * Runs the algorithm service on a 2D spectrum. Returns null for empty data or when no
	 * algorithm is available or an exception is caught below. Other dimensions return the data as
	 * passed in.
	 */
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) {
		NmrDPLog.proLogger().debug("EliminateT1NoiseProcess.execute begin!");

		if (data == null || data.getTraces().length < 1) {
			NmrDPLog.proLogger().warn("Invalid fid/spec data.");
			return null;
		}

		// A missing parameter is only logged; execution still reaches the parameter lookup below
		// inside the try block.
		if (!acquStatusParams.contains("dimension")) {
			NmrDPLog.proLogger().error("No dimension parameter in AcquStatusParaSet.");
		}
		try {
			int dim = acquStatusParams.getParameter("dimension").getIntValue();
			if (CommonStruct.Dimension.toDimension(dim).equals(CommonStruct.Dimension.DIM_2)){
				float[][] realspec = data.getDatas(true);
				IAlgorithm algorithm = Activator.getAlgorithm();
				if (algorithm == null) {
					return null;
				} else {
					algorithm.eliminateT1NoiseProcess(realspec, slidingWin);
					NmrDPLog.doubleProInfo(Messages.EliminateT1Noise_Finish);
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			NmrDPLog.proLogger().error(e.getMessage());
			return null;
		}

		NmrDPLog.proLogger().debug("EliminateT1NoiseProcess.execute end!");
		// The same object passed in is returned, so callers such as JsT1Command only test the
		// result for null.
		return data;
	}

	public void setSlidingWin(int val) {
		slidingWin = val;
	}

}
