package com.solrotra.nmr.analysis.snr.algorithms;

import com.solrotra.nmr.analysis.snr.Activator;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.Map;

/**
 * This class implements classic SNR algorithm
 */
public class SnrProcess {

    /**
     * Signal range[x0, x1] and noise range[x2, x3]
     */
    protected float[] positions;

    /**
     * The current parameter set initialized from Processing Status Parameter Set
     * file
     */
    protected ParameterSet procStatusParams;

    /**
     * The current parameter set initialized from Acquisition Status Parameter
     * Set file
     */
    protected ParameterSet acquStatusParams;

    /**
     * Records which spectrum will be calculated,the first one is d(0)
     */
    protected int specNo = 0;

    /**
     * Constructor functions
     * <p>
     * 
     * @param positions
     *            Signal range and noise range
     * @param procStatusParams
     *            Processing parameters
     * @param acquStatusParams
     *            Acquisition parameters
     */
    public SnrProcess(float[] positions, ParameterSet procStatusParams,
            ParameterSet acquStatusParams, int specNo) {
        // All four values are kept by reference; nothing is copied or validated until execute.
        super();
        this.positions = positions;
        this.procStatusParams = procStatusParams;
        this.acquStatusParams = acquStatusParams;
        this.specNo = specNo;
    }

    /**
     * positions stays null here, so execute returns null until setPositions supplies four values.
     */
    public SnrProcess() {
        super();
    }

    /**
     * Set parameters used by SNR algorithm
     * 
     * @param procStatusParams
     *            processing parameter
     */
    public void setProcStatusParams(ParameterSet procStatusParams) {
        this.procStatusParams = procStatusParams;
    }

    /**
     * Set parameters used by SNR algorithm
     * 
     * @param acquStatusParams
     *            acquisition parameter
     */
    public void setAcquStatusParams(ParameterSet acquStatusParams) {
        this.acquStatusParams = acquStatusParams;
    }

    /**
     * Set position used by SNR algorithm
     * 
     * @param positions
     *            position
     */
    public void setPositions(float[] positions) {
        // This is the same array SnrOptimizeProcess.getNoise writes its adjusted noise range into.
        this.positions = positions;
    }

    /**
     * Return the current positions
     * 
     * @return current positions
     */
    public float[] getPositions() {
        // After an optimized run, entries 2 and 3 hold the adjusted noise range.
        return positions;
    }

    /**
     * Execute the SNR algorithm
     * 
     * @param data
     *            original data
     * @return SNR results, or null on failure
     */
    public Map<String, Float> execute(Trace data) {
        if (!canExecute()) {
            NmrDPLog.proLogger().warn("calculate snr failed.");
            return null;
        }
        // Only one-dimensional data is handled; a missing dimension also yields null.
        Integer dim = ParamSetUtils.getIntParamter(procStatusParams, "dimension");
        if (dim == null || !CommonStruct.Dimension.DIM_1.equals(CommonStruct.Dimension.toDimension(dim))) {
            return null;
        }

        // reffrq is read for the spectrum chosen by specNo.
        Float refFrq = ParamSetUtils.getParamter(procStatusParams, "reffrq", specNo); // reffrq
        WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
        // The sw parameter name carries a channel-specific suffix for the D1 dimension.
        String swAppend = ParameterManager.getSpecialAcquName(ws.getCurrchannel(), CommonStruct.DimensionType.D1);
        Float sw = ParamSetUtils.getParamter(acquStatusParams, "sw" + swAppend);

        if (refFrq == null || sw == null) {
            NmrDPLog.proLogger().error("No parameters(reffrq or sw)");
            return null;
        }

        int si = data.getRealData().length;
        int indexs[] = new int[4];
        for (int i = 0; i < indexs.length; i++) {
            indexs[i] = UnitConverter.ppmToIndex(sw, si, refFrq, positions[i]);
        }

        // build a new float array with the indexes
        int siLength = Math.abs(indexs[1] - indexs[0]) + 1;
        float[] signal = new float[siLength];
        System.arraycopy(data.getRealData(), Math.min(indexs[0], indexs[1]), signal, 0, siLength);

        // The noise range is taken the same way, with its bounds in either order.
        int noLength = Math.abs(indexs[3] - indexs[2]) + 1;
        float[] noise = new float[noLength];
        System.arraycopy(data.getRealData(), Math.min(indexs[2], indexs[3]), noise, 0, noLength);
        NmrDPLog.proLogger().debug("calculate snr successfully.");

        // The SNR itself is computed by the algorithm registered with Activator. Without one, the
        // result is null.
        IAlgorithm algorithmImp = Activator.getAlgorithm();
        if (algorithmImp == null) {
            return null;
        }

        return algorithmImp.calculateSNR(signal, noise);
    }

    /**
     * Judgment whether the SNR algorithm can be executed according to the
     * current positions
     * 
     * @return true or false
     */
    protected boolean canExecute() {
        if (positions == null || positions.length != 4) {
            return false;
        }

        // A zero-width signal or noise range cannot be evaluated.
        if (positions[0] == positions[1] || positions[2] == positions[3]) {
            return false;
        }

        return true;
    }

}
