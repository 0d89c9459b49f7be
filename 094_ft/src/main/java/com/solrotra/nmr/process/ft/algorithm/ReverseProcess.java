/*
 * Reverses data order when the "reverse" parameter (suffixed for higher dimensions) is anything
 * other than "false". For D1, the point order inside each trace is reversed. For D2 and D3, the
 * trace order is reversed instead through processF1: over the whole range in QF mode, otherwise
 * within each half separately. The active value is copied to the status set before it is checked,
 * so it is recorded even when nothing is reversed.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.others.Messages;

public class ReverseProcess extends AbstractNmrProcess {

	public ReverseProcess() {
		super();
	}

	public ReverseProcess(ParameterSet actPA, ParameterSet statPA) {
		super(actPA, statPA);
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
			if (dimensionType.equals(DimensionType.D1)) {
				String reverse = ParamSetUtils.getStrParamter(
						procActiveParams, "reverse");
				procStatusParams.getParameter("reverse").setValue(reverse);
				// A null value skips the reversal but still reaches the log statement.
				if (reverse == null)
					;
				else if (reverse.equals("false"))
					return data;
				else
					for (Trace trace : data.getTraces()) {
						ArrayUtils.reverse(trace.getRealData());
						ArrayUtils.reverse(trace.getImagData());
					}
				NmrDPLog.proLogger().debug(
						"Add fft reverse(reverse = " + reverse + ".");
			} else if (dimensionType.equals(DimensionType.D2)
					|| dimensionType.equals(DimensionType.D3)) {
				String append = WNMRParaName
						.getParaNameFlagByDim(dimensionType);
				String reverse1 = ParamSetUtils.getStrParamter(
						procActiveParams, "reverse" + append);
				procStatusParams.getParameter("reverse" + append).setValue(
						reverse1);
				if (reverse1 == null)
					;
				else if (reverse1.equals("false"))
					return data;
				else {
					AcquMode acquMode = CommonStruct.AcquMode
							.getEnumValue(acquStatusParams.getParameter(
									"acqmode" + append).getStringValue());
					// 和当前数据有关
					int traceNum = data.getTraceNum();
					if (acquMode == CommonStruct.AcquMode.QF) {
						processF1(data, 0, traceNum - 1);
					} else {
						// For example, 8 traces outside QF mode swap 0↔3 and 1↔2, then 4↔7 and
						// 5↔6, so the two halves stay in place. In QF mode 0↔7 through 3↔4 are
						// swapped.
						processF1(data, 0, traceNum / 2 - 1);
						processF1(data, traceNum / 2, traceNum - 1);
					}
					for (Trace trace : data.getTraces()) {
						// Values moved in place, so each trace's cached minimum and maximum are
						// recomputed.
						trace.computeMinMax();
					}
				}
				NmrDPLog.proLogger().debug(
						"Add fft reverse(reverse1 = " + reverse1 + ".");

			}
			else
				return data;
		} catch (Exception e) {
			throw new Exception(Messages.ReverseProcess_reverseFailed);
		}
		return data;
	}

	/**
	 * Reverses the traces in the inclusive range [beginIndex, endIndex] by swapping pairs from the
	 * outside in. It works on the arrays returned by toArray, swapping values element by element
	 * rather than swapping references. An inverted or out-of-range index pair is only logged.
	 */
	private void processF1(AbstractFidSpectrumData specData, int beginIndex,
			int endIndex) {
		int traceNum = specData.getTraceNum();
		int pointNum = specData.getPointNum();
		// 对数据进行反转
		if (beginIndex > endIndex || endIndex > traceNum - 1) {
			NmrDPLog.proLogger().error("Input index is invalid");
			return;
		}
		// For example, begin 0 and end 4 gives reverseNum 5, so i runs 0 to 1, swapping 0↔4 and
		// 1↔3 while trace 2 stays in place.
		int reverseNum = endIndex - beginIndex + 1;
		float[][][] data = specData.toArray();
		float temp = 0f;
		// 一行一行地反转
		for (int i = 0; i < reverseNum / 2; i++) {
			// 又一列列地反转
			for (int j = 0; j < pointNum; j++) {
				// Index 0 is the real part and index 1 is the imaginary part of each point, and
				// both are swapped.
				temp = data[beginIndex + i][0][j];
				data[beginIndex + i][0][j] = data[endIndex - i][0][j];
				data[endIndex - i][0][j] = temp;
				temp = data[beginIndex + i][1][j];
				data[beginIndex + i][1][j] = data[endIndex - i][1][j];
				data[endIndex - i][1][j] = temp;
			}
		}
		return;
	}

	/**
	 * Registers the dimension-suffixed "reverse" as a PROC parameter; a false result makes execute
	 * return the data unchanged.
	 */
	private boolean initialParas() {
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String[] paras = { "reverse" + nameEx };
		return ParameterManager.initialWsParas(procActiveParams,
				procStatusParams, CommonStruct.ParaType.PROC, paras);
	}
}
