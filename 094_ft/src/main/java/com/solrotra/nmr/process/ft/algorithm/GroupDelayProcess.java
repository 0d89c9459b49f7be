/*
 * Shifts each FID trace left by "sfidp" points through the platform algorithm, applied to the real
 * and imaginary arrays of every trace in place. Only the D1 dimension is processed. Other
 * dimensions, a missing parameter, or a missing algorithm return the data unchanged. Any exception
 * is rethrown as one generic failure message.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.Activator;
import com.solrotra.nmr.process.ft.others.Messages;

public class GroupDelayProcess extends AbstractNmrProcess {

	public GroupDelayProcess() {
		super();
	}

	public GroupDelayProcess(ParameterSet actPA, ParameterSet statPA) {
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
			if (!initialParas()) {
				NmrDPLog.proLogger().error("Intial parametders failed.");
				return data;
			}

			// Higher dimensions are passed through without a shift.
			if (!dimensionType.equals(DimensionType.D1))
				return data;

			Integer points = ParamSetUtils.getIntParamter(procActiveParams,
					"sfidp");
			// An absent shift count is logged and the data are returned unshifted.
			if (points == null) {
				NmrDPLog.proLogger().error(
						"No required parameters, cannot add group delay.");
				return data;
			}
			IAlgorithm algorithm = Activator.getAlgorithm();
			// Without a registered algorithm, nothing is shifted and the status parameter is left
			// as it was.
			if (algorithm != null) {
				for (Trace trace : data.getTraces()) {
					algorithm.processLeftShift(trace.getRealData(), points);
					algorithm.processLeftShift(trace.getImagData(), points);
				}
				// The status value is updated only after every trace has been shifted.
				procStatusParams.getParameter("sfidp").setValue(points);
				NmrDPLog.proLogger().debug(
						"Add group delay(Shift = " + points + ").");
			} else {
				return data;
			}
		} catch (Exception e) {
			// The caught exception is discarded in favor of the fixed message.
			throw new Exception(Messages.GroupDelayProcess_processFailed);
		}
		return data;
	}

	private boolean initialParas() {
		String[] paras = { "sfidp" };
		return ParameterManager.initialWsParas(procActiveParams,
				procStatusParams, CommonStruct.ParaType.PROC, paras);
	}
}
