/*
 * Removes a fitted polynomial baseline from the real part of each trace when the current
 * workspace's acquisition is one-dimensional. For each trace it builds an x-axis from the point
 * count, fits factors to the staggered real and imag data, evaluates the fitted line and subtracts
 * it point by point from the real array in place. It then refreshes the trace's min and max.
 * Imaginary data stay unchanged, other dimensions are left alone, and the method always returns
 * null, so callers see the result only through the changed traces.
 */
package com.solrotra.nmr.process.common.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.Activator;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

public class PyDriftCorrectProcess extends AbstractNmrProcess {
    public static final int POLYORDER = 0;

    @Override
    public AbstractFidSpectrumData execute(AbstractFidSpectrumData data) {
        NmrDPLog.proLogger().debug("AutoBaselineProcess.execute begin!");
        if (data == null || data.getTraces().length < 1) {
            NmrDPLog.proLogger().warn("Invalid fid/spec data.");
            return null;
        }

        try {
            IAlgorithm algorithm = Activator.getAlgorithm();
            if (algorithm == null) {
                return null;
            }
            WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
            ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
            // The workspace comes from the global PythonDataCenter, not from data; a missing
            // workspace or "dimension" parameter throws into the catch.
            int dim = acquStatusParaSet.getParameter("dimension").getIntValue();
            if (CommonStruct.Dimension.toDimension(dim).equals(
                    CommonStruct.Dimension.DIM_1)) {
                for (Trace trace : data.getTraces()) {
                    float[] currSpecData = ArrayUtils.reImToStagger(trace.getRealData(), trace.getImagData());
                    float[] baseLineX = algorithm.polyBaseLineCorrectCalBaseLineX(trace.getRealData().length);
                    float[] factorsValue_real = algorithm.polyBaseLineCorrectCalPolyFactor(currSpecData, 2, POLYORDER, baseLineX);
                    float[] baseLineY_real = algorithm.polyBaseLineCorrectCalPolyLine(baseLineX, factorsValue_real);
                    float[] real = trace.getRealData();
                    // The baseline is indexed by real's length, which also sized the x-axis.
                    for (int i = 0; i < real.length; i++) {
                        real[i] = real[i] - baseLineY_real[i];
                    }
                    trace.computeMinMax();
                }
            }
        } catch (Exception e) {
            // Only the message is logged; traces handled before the failure keep their changes.
            NmrDPLog.proLogger().error(e.getMessage());
        }

        NmrDPLog.proLogger().debug("AutoBaselineProcess.execute end!");
        return null;
    }
}
