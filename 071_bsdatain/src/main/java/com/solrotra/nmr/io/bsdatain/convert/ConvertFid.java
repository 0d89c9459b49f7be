/*
 * Rearranges imported FID traces in place. When processD1 is set, convert first swaps the real and
 * imaginary arrays of every trace through convertTrace. Then, for 2D or 3D data with processD2
 * set, it swaps each adjacent pair of traces for STATES and STATES-TPPI, or negates the
 * even-indexed traces for TPPI. A null input is only logged.
 */
package com.solrotra.nmr.io.bsdatain.convert;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.Trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 负责将后采样放到前面
 */
public class ConvertFid {
	public void convert(FidData inFidData, CommonStruct.Dimension dim, CommonStruct.AcquMode acquMode, boolean processD1, boolean processD2) {
		if (inFidData == null) {
			NmrLog4j.log("DataIO").info("Input fid is null.");
			return;
		}
		
		Trace[] traces = inFidData.getTraces();

		if (processD1) {
			for (Trace trace : traces) {
				convertTrace(trace);
			}
		}
		
		if (dim == CommonStruct.Dimension.DIM_2
				|| dim == CommonStruct.Dimension.DIM_3) {
			if (processD2) {
				if (acquMode == CommonStruct.AcquMode.STATES
						|| acquMode == CommonStruct.AcquMode.STATESTPPI) {

					List<Trace> newTraces = new CopyOnWriteArrayList<Trace>();

					// Steps two at a time, so traces 0,1,2,3 become 1,0,3,2; the new list then
					// replaces the old traces through setTraces.
					for (int i = 0; i < traces.length; i += 2) {
						newTraces.add(traces[i + 1]);
						newTraces.add(traces[i]);
					}

					inFidData.setTraces(newTraces);
				} else if (acquMode == CommonStruct.AcquMode.TPPI) {

					// Negates the real and imaginary values of traces 0, 2, 4 and so on in place;
					// odd-indexed traces are left untouched.
					for (int i = 0; i < traces.length; i += 2) {
						Trace trace = traces[i];
						float[] realData = trace.getRealData();
						float[] imagData = trace.getImagData();

						for (int j = 0; j < realData.length; j++) {
							realData[j] = -realData[j];
							imagData[j] = -imagData[j];
						}
						trace.setTraceData(realData, imagData);
					}
				}
			}

			// 只有在STATES时才交换traces顺序；在TPPI时不用交换，但原点值取相反数。
			// 否则保持原样
		}
	}

	private void convertTrace(Trace trace) {
		if (trace == null) {
			return;
		}
		float[] realData = trace.getRealData();
		float[] imagData = trace.getImagData();

		trace.setTraceData(imagData, realData);
	}
}
