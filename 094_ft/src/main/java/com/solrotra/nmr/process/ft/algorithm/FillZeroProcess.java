/*
 * Zero-fills or truncates data to the processing size "si" (with a suffix for the higher
 * dimensions), working in place on the input object. For D1, each trace's arrays are replaced by
 * new arrays of length si that hold the copied overlap, so any added points are zero. For D2 and
 * above, the trace count is changed instead, either by appending zero traces or by dropping traces
 * from the end. There the target count is doubled unless the acquisition mode is QF. Every path
 * returns the same input object, and any exception becomes one generic failure message.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.others.Messages;

public class FillZeroProcess extends AbstractNmrProcess {

	public FillZeroProcess() {
		super();
	}

	public FillZeroProcess(ParameterSet actParaSet, ParameterSet statParaSet) {
		super(actParaSet, statParaSet);
	}

	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data)
			throws Exception {
		try {
			if (data == null) {
				NmrDPLog.proLogger().debug("Input data is null.");
				return data;
			}

			if (!initialParas())
				return data;

			if (dimensionType.equals(DimensionType.D1)) { //1维处理
				Parameter si_para = procActiveParams.getParameter("si");
				if (si_para == null) {
					NmrDPLog.proLogger().debug(
							"No required parameters,cannot add fill zero in Dim1.");
					return data;
				}
				int si = si_para.getIntValue();
				// The parameter is set to 1024 and then given the original value through
				// setValueWithJS. The size used is whatever the parameter holds afterwards, read
				// back on the next line.
				si_para.setValue(1024);
				si_para.setValueWithJS(si);
				si = si_para.getIntValue();

				int fidPointNum = data.getPointNum();
				// When the point count already equals si, nothing is copied.
				if (fidPointNum != si) {
					for (Trace trace : data.getTraces()) {
						float[] oldRealData = trace.getRealData();
						float[] oldImagData = trace.getImagData();
						float[] newRealData = new float[si];
						float[] newImagData = new float[si];

						// For example, 800 FID points with si 1024 copies 800 values and leaves
						// the last 224 as zero; 2048 points with si 1024 keeps only the first
						// 1024.
						int validNum = ((fidPointNum < si) ? fidPointNum : si);
						System.arraycopy(oldRealData, 0, newRealData, 0,
								validNum);
						System
								.arraycopy(oldImagData, 0, newImagData, 0,
										validNum);
						trace.setTraceData(newRealData, newImagData);
					}
					NmrDPLog.proLogger()
							.debug("Add fill zero(si = " + si + ").");
					return data;
				} else
					return data;

			} else if (dimensionType.ordinal() >= DimensionType.D2.ordinal()) {
				// 参数可能不存在
				String append = WNMRParaName
						.getParaNameFlagByDim(dimensionType);
				Parameter si1_para = procActiveParams.getParameter("si"
						+ append);
				if (si1_para != null) {
					int si1 = si1_para.getIntValue();
					si1_para.setValue(1024);
					// This uses the same set-then-setValueWithJS sequence as D1, and the adjusted
					// value is read back.
					si1_para.setValueWithJS(si1);
					si1 = si1_para.getIntValue();

					CommonStruct.AcquMode acquMode = CommonStruct.AcquMode
							.getEnumValue(acquStatusParams.getParameter(
									"acqmode" + append).getStringValue());
					// Outside QF mode the target trace count is twice si1; for example, si1 256
					// needs 512 traces.
					if (acquMode != CommonStruct.AcquMode.QF)
						si1 *= 2;

					AbstractFidSpectrumData intermediateSpecData = data;
					int traceNum = intermediateSpecData.getTraceNum();
					int pointNum = intermediateSpecData.getPointNum();
					if (si1 > traceNum) {
						for (int i = 0; i < si1 - traceNum; i++) {
							// Each added trace has zero real and imaginary arrays of the current
							// point length.
							intermediateSpecData.addTrace(
									new float[pointNum], new float[pointNum]);
						}
					} else if (si1 < traceNum) {
						for (int i = 0; i < traceNum - si1; i++)
							intermediateSpecData.removeTrace(intermediateSpecData.getTraceNum() - 1);
					}
					NmrDPLog.proLogger().debug(
							"Add fill zero(si" + append + " = " + si1 / 2
									+ ").");
					return data;
				} else {
					NmrDPLog.proLogger().debug(
							"No required parameters,cannot add fill zero in Dim2.");
					return data;
				}

			} else {
				return data;
			}

		} catch (Exception e) {
			// The caught exception is discarded, and only the fixed message reaches the caller.
			throw new Exception(Messages.FillZeroProcess_fill0Failed);
		}
	}

	private boolean initialParas() {
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String[] paras = { "si" + nameEx };
		return ParameterManager.initialWsParas(procActiveParams,
				procStatusParams, CommonStruct.ParaType.PROC, paras);
	}
}
