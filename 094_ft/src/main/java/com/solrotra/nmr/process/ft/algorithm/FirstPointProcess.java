/*
 * Applies the correction factor "fcor" (suffixed for higher dimensions) to FID data in place and
 * records the factor in the status set. For D1, the platform algorithm's firstPointCorrectReal is
 * run on the real and imaginary array of every trace. For D2 and above, every point of traces 0
 * and 1, both real and imaginary, is multiplied by the factor. Other dimension types, null input,
 * or failed parameter setup return the data unchanged.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.Activator;

public class FirstPointProcess extends AbstractNmrProcess {

	public FirstPointProcess() {
	}

	@Override
	public AbstractFidSpectrumData execute(AbstractFidSpectrumData data)
			throws Exception {
		if (data == null) {
			NmrDPLog.proLogger().debug("Input data is null.");
			return data;
		}
		// Parameter setup failure is logged and the data are returned uncorrected.
		if (!initialParas()) {
			NmrDPLog.proLogger().error("Intial parametders failed.");
			return data;
		}
		if (dimensionType.equals(DimensionType.D1)) {
			// The factor is read from the active set and later written to the status set, so the
			// status set reflects what was applied.
			Float factor = ParamSetUtils.getParamter(procActiveParams, "fcor");
			IAlgorithm algorithm = Activator.getAlgorithm();
			for (Trace trace : data.getTraces()) {
				algorithm.firstPointCorrectReal(trace.getRealData(), factor);
				algorithm.firstPointCorrectReal(trace.getImagData(), factor);
			}
			procStatusParams.getParameter("fcor").setValue(factor);
			NmrDPLog.proLogger().debug("Add first point wight(fcor = " + factor + ").");
			return data;
		} else if (dimensionType.ordinal() >= DimensionType.D2.ordinal()) {
			String append = WNMRParaName.getParaNameFlagByDim(dimensionType);
			String fcorName = "fcor" + append;
			Float factor = ParamSetUtils
					.getParamter(procActiveParams, fcorName);
			int pointNum = data.getPointNum();
			// Only the first two traces are scaled across their full length; for example, a factor
			// of 0.5 halves every value in traces 0 and 1 and leaves the rest untouched.
			for (int i = 0; i < pointNum; i++) {
				data.setValue(true, 0, i, data.getValue(true, 0, i) * factor);
				data.setValue(false, 0, i, data.getValue(false, 0, i) * factor);
				data.setValue(true, 1, i, data.getValue(true, 1, i) * factor);
				data.setValue(false, 1, i, data.getValue(false, 1, i) * factor);
			}
			procStatusParams.getParameter("fcor" + append).setValue(factor);
			NmrDPLog.proLogger().debug("Add first point wight(fcor" + append + "= " + factor + ").");
			return data;
		}
		return data;
	}

	private boolean initialParas() {
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String[] paras = { "fcor" + nameEx };
		return ParameterManager.initialWsParas(procActiveParams,
				procStatusParams, CommonStruct.ParaType.PROC, paras);
	}
}
