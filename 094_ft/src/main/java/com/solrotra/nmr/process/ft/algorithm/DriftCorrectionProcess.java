/*
 * Corrects baseline drift in 1D FID data using a percentage stored in the driftcorr parameter.
 * execute turns that percentage into a point count and calls the algorithm's drift routine on the
 * real and imaginary parts of every trace. It then records the used value in the status
 * parameters. Other dimensions pass through unchanged, and any exception is logged and replaced by
 * a generic one. initDrift creates the parameter with default 0 when it is absent, and processF1
 * subtracts row averages from interleaved trace pairs in one column.
 */
package com.solrotra.nmr.process.ft.algorithm;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;
import com.solrotra.nmr.process.ft.Activator;

import java.util.LinkedHashMap;

/**
 * 漂移校正操作，仅处理1D数据
 */
public class DriftCorrectionProcess extends AbstractNmrProcess {

    @Override
    public AbstractFidSpectrumData execute(AbstractFidSpectrumData data)
            throws Exception {

        // Every exception raised inside, including one from the algorithm, is logged and rethrown
        // as a new Exception without the original attached as its cause.
        try {
            if (!dimensionType.equals(CommonStruct.DimensionType.D1)) {
                return data;
            }
            Integer drift = ParamSetUtils.getIntParamter(procActiveParams, "driftcorr"); //$NON-NLS-1$
            if (drift == null) {
                // When the parameter is absent, initDrift registers it and returns 0, so the first
                // run only records 0 in the status.
                drift = initDrift(procActiveParams, procStatusParams, "driftcorr"); //$NON-NLS-1$
            }
            // Converts the percentage to a fraction, for example 5 becomes 0.05.
            float percent = (float) drift / 100;

            NmrDPLog.proLogger().debug("Add drift correction(factor = " + drift + "%)."); //$NON-NLS-1$ //$NON-NLS-2$

            // A zero percentage means no correction, but the status is still updated to the value
            // used.
            if (percent == 0) {
                procStatusParams.getParameter("driftcorr").setValue(drift); //$NON-NLS-1$
                return data;
            }
            // Point count passed to the routine, for example 1000 points at 0.05 gives 50.
            int count = Math.round((float) data.getPointNum() * percent);

            IAlgorithm algorithm = Activator.getAlgorithm();
            // Without an algorithm the data is returned untouched and the status parameter is not
            // updated.
            if(algorithm != null) {
                for(int i = 0;i<data.getTraceNum();i++){
                    algorithm.processDriftCorrect(data.getTrace(i).getRealData(), count);
                    algorithm.processDriftCorrect(data.getTrace(i).getImagData(), count);
                }
                procStatusParams.getParameter("driftcorr").setValue(drift); //$NON-NLS-1$
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            NmrDPLog.proLogger().error(e.getLocalizedMessage());
            throw new Exception("Drift correction failed!"); //$NON-NLS-1$
        }
    }

    /**
     * Treats traces as interleaved pairs, where row i*2 holds one part and row i*2+1 the other, so
     * the pair count is half the trace count. It averages the last lastCount pairs at column col
     * and subtracts those averages from every pair. For example, 8 traces make 4 pairs; with
     * lastCount 2, rows 4 and 6 are averaged for the even rows and rows 5 and 7 for the odd rows.
     */
    private void  processF1(final FidData fidData, final boolean real, final int col, int lastCount) throws IllegalArgumentException{

        final int traceNum = fidData.getTraceNum()/2;

        // Rejects a count larger than the number of pairs, which would start the summing loop at a
        // negative row.
        if (lastCount > traceNum) {
            throw new IllegalArgumentException("Last count is too large."); //$NON-NLS-1$
        }

        float sumRowReal = 0;
        float sumRowImag = 0;

        for (int i = traceNum - lastCount ; i < traceNum ; i++) {
            sumRowReal += fidData.getValue(real, i*2, col);
            sumRowImag += fidData.getValue(real, i*2+1, col);
        }

        float avgRowReal = sumRowReal / lastCount;
        float avgRowImag = sumRowImag / lastCount;

        for (int i = 0; i < traceNum; ++i) {
            fidData.setValue(real, i*2, col, fidData.getValue(real, i*2, col) - avgRowReal);
            fidData.setValue(real, i*2+1, col, fidData.getValue(real, i*2+1, col) - avgRowImag);
        }


    }

    /**
     * Builds an integer parameter named paramName with value 0 and attributes MAX 100 and MIN 0,
     * and registers it in both sets. It always returns 0, the same default it stores.
     */
    public static int initDrift(ParameterSet activeParamSet, ParameterSet statusParamSet, String paramName) {
        LinkedHashMap<String, String> attibutes = new LinkedHashMap<String, String>();
        attibutes.put(ParaAttributes.MAX.toString(), "100"); //$NON-NLS-1$
        attibutes.put(ParaAttributes.MIN.toString(), "0"); //$NON-NLS-1$
        ParameterInt driftParam = new ParameterInt(paramName, 0, attibutes, null, null);
        ParamSetUtils.initParameter(activeParamSet, statusParamSet, driftParam);
        return 0;
    }
}
