/*
 * Recombines echo/anti-echo acquisitions before the FT so that each pair of traces holds two
 * usable complex FIDs. 1-D data and other acquisition modes pass through unchanged. The mode is
 * read from the acquisition status parameters under a name with a suffix for the current channel
 * and dimension. dimensionType and acquStatusParams must be set before execute is called, as
 * FTCompositeProcess does with setParams and setDimensionType.
 */
package com.solrotra.nmr.process.common.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

public class DataRestructProcess extends AbstractNmrProcess {

	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data)
			throws Exception {
		if (data == null) {
			NmrDPLog.proLogger().error("Input data is null.");
			return data;
		}

		if (dimensionType.equals(CommonStruct.DimensionType.D1)) {
			return data;
		}

		// The status parameter set's parent must be the WorkSpace, since the current channel is
		// read from it.
		WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
		int currChannel = ws.getCurrchannel();
		String acquAppend = ParameterManager.getSpecialAcquName(currChannel,
				dimensionType);
		CommonStruct.AcquMode mode = CommonStruct.AcquMode.getEnumValue(this.acquStatusParams
				.getParameter("acqmode" + acquAppend).getStringValue());
		if (mode == CommonStruct.AcquMode.ECHOANTIECHO || mode == CommonStruct.AcquMode.EchoAntiechoTPPI) {
			// Recombine each echo/anti-echo FID pair in place
			float[][][] dataArray = data.toArray();
			int columns = data.getPointNum();
			// With an odd trace count the last trace is left untouched; for example, 5 traces give
			// halfRow 2, so pairs (0,1) and (2,3) are recombined and trace 4 stays as it is.
			int halfRow = data.getTraceNum() / 2;
			for (int i = 0; i < halfRow; i++) {
				int fid0 = i * 2;
				int fid1 = fid0 + 1;
				for (int j = 0; j < columns; j++) {
					// All four results are computed from the old values before any write. For
					// example, with fid0 = (1, 2) and fid1 = (3, 4) as (component 0, component 1),
					// fid0 becomes (-6, 4) and fid1 becomes (2, 2).
					float re0 = -dataArray[fid1][1][j] - dataArray[fid0][1][j];
					float im0 = dataArray[fid1][0][j] + dataArray[fid0][0][j];
					float re1 = dataArray[fid1][0][j] - dataArray[fid0][0][j];
					float im1 = dataArray[fid1][1][j] - dataArray[fid0][1][j];
					dataArray[fid0][0][j] = re0;
					dataArray[fid0][1][j] = im0;
					dataArray[fid1][0][j] = re1;
					dataArray[fid1][1][j] = im1;
				}
			}
			return data;
		} else {
			return data;
		}
	}
}
