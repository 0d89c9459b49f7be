package com.solrotra.nmr.analysis.snr.algorithms;

import com.solrotra.nmr.analysis.snr.others.Messages;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import java.util.HashMap;
import java.util.Map;

/**
 * Optimized SNR algorithm: slides a window of the given noise width over the
 * noise range and uses the window with the lowest standard deviation as
 * "noise".
 */
public class SnrOptimizeProcess extends SnrProcess {
    /**
     * Noise width for searching
     */
    private float noiseWidth;
    /**
     * Move points at a step size
     */
    private int movePoints = 1;

    /**
     * Constructor functions
     * 
     * @param positions[]
     *            Signal range and noise range
     * @param procStatusParams
     *            Processing parameters
     * @param acquStatusParams
     *            Acquisition parameters
     * @param noiseWidth
     *            The spectrum width of noise
     */
    public SnrOptimizeProcess(float positions[], ParameterSet procStatusParams,
            ParameterSet acquStatusParams, float noiseWidth, int specNo) {
        // Positions are stored by reference; the optimized noise search later writes the chosen
        // window back into this same array.
        super(positions, procStatusParams, acquStatusParams, specNo);
        this.noiseWidth = noiseWidth;
    }

    /**
     * Set noise width
     * 
     * @param noiseWidth
     *            noise width
     */
    public void setNoiseWidth(float noiseWidth) {
        this.noiseWidth = noiseWidth;
    }

    /**
     * Set step size
     * 
     * @param movePoints
     *            step size to move the noise window
     */
    public void setMovePoints(int movePoints) {
        this.movePoints = movePoints;
    }

    /**
     * Returns null when the indexes cannot be computed. Otherwise the map holds "signal", "noise"
     * and "snr".
     */
    @Override
    public Map<String, Float> execute(Trace data) {
        int indexs[] = getIndexes(data, acquStatusParams, procStatusParams, positions);
        if (indexs == null) {
            return null;
        }

        // 1. get signal
        float signal = getMaxSignal(data, indexs[0] + 1, indexs[1] - 1);

        // 2. get noise
        float noise = getNoise(data, positions, indexs, noiseWidth, movePoints);

        Map<String, Float> results = new HashMap<String, Float>();
        results.put("signal", signal);
        results.put("noise", noise);
        // For example, signal 1000 and noise 5 give snr 100. A zero noise gives Infinity and a NaN
        // signal gives NaN; neither throws.
        results.put("snr", ((signal / noise) / 2));

        return results;
    }

    /**
     * Get the positions and calculate the indexes of signal and noise
     * 
     * @param data
     *            original data
     * @return indexes of signal and noise
     */
    private int[] getIndexes(Trace data, ParameterSet acquStatusParams, ParameterSet procStatusParams, float positions[]) {
        if (data == null) {
            NmrDPLog.doubleProError(Messages.SnrOptimizeProcess_noSpec);
            return null;
        }
        // Any exception here is logged and turned into a null result. That includes a cast
        // failure, a failed parameter lookup, or positions with fewer than four entries.
        try {
            Float reffrq = ParamSetUtils.getParamter(procStatusParams, "reffrq", specNo);

            WorkSpace ws = (WorkSpace) acquStatusParams.getParent();
            String swAppend = ParameterManager.getSpecialAcquName(ws.getCurrchannel(), CommonStruct.DimensionType.D1);
            Float sw = (float)acquStatusParams.getParameter("sw" + swAppend).getDoubleValue();
            // The index scale is the number of real points in this trace.
            int si = data.getRealData().length;
            int indexs[] = new int[4];
            for (int i = 0; i < indexs.length; i++) {
                indexs[i] = UnitConverter.ppmToIndex(sw, si, reffrq, positions[i]);
            }

            return indexs;
        } catch (Exception e) {
            NmrDPLog.proLogger().error(e.getMessage());
            return null;
        }
    }

    /**
     * Get the maximum absorptive value in the range specified
     * 
     * @param data
     *            original data
     * @param begin
     *            begin position
     * @param end
     *            end position
     * @return maximum absorptive value in the range specified
     */
    private float getMaxSignal(Trace data, int begin, int end) {
        if (begin >= end)
            return Float.NaN;

        // Starting at -Float.MAX_VALUE lets an all-negative range still report its largest value.
        float maxSignal = -Float.MAX_VALUE;

        // The end index is inclusive.
        for (int i = begin; i <= end; i++) {
            float temp = data.getRealData()[i];
            maxSignal = maxSignal > temp ? maxSignal : temp;
        }

        return maxSignal;

    }

    /**
     * Get noise from data by sliding a window over the noise range and taking
     * the lowest standard deviation
     * 
     * @param data
     *            Original data
     * @param positions
     *            Signal range and noise range
     * @param indexs
     *            The indexes of signal range and noise range
     * @param noiseWidth
     *            Noise width
     * @param movePoints
     *            Points the window moves per step
     * @return noise value
     */
    private float getNoise(Trace data, float positions[], int[] indexs,
            float noiseWidth, int movePoints) {
        // This is the inclusive point count of the noise range, independent of direction.
        int noiseTotalWidth = Math.abs(indexs[3] - indexs[2]) + 1;
        // Points per ppm times noiseWidth gives the window length. For example, 1000 points over 2
        // ppm with noiseWidth 0.5 gives 250 points.
        int winWidth = Math.round(noiseTotalWidth
                / Math.abs(positions[3] - positions[2]) * noiseWidth);
        // The window is capped at the noise range, which already lies within the spectrum.
        winWidth = Math.min(winWidth, noiseTotalWidth);
        // movePoints must be positive; zero throws ArithmeticException in this integer division.
        int module = (noiseTotalWidth - winWidth) / movePoints;
        int reminder = (noiseTotalWidth - winWidth) % movePoints;
        // One extra step when the range is not a multiple of the step size
        int count = (reminder == 0 ? module : module + 1);
        // Starting at MAX_VALUE means the first window always becomes the current minimum.
        float std = Float.MAX_VALUE;
        float[] noise = new float[winWidth];

        if (module != 0 || reminder != 0) {
            int index = 0;
            int srcPos = 0;
            for (int i = 0; i < count; i++) {
                // Windows advance from indexs[2]. The copy throws if a window runs past the end of
                // the data.
                srcPos = i * movePoints + indexs[2];
                if (i == module) {
                    srcPos = (i - 1) * movePoints + reminder + indexs[2];
                }
                System.arraycopy(data.getRealData(), srcPos, noise, 0,
                        winWidth);
                float temp = MathUtils.calculateSTD(noise);
                // The strict comparison keeps the earliest window on ties.
                if (std > temp) {
                    std = temp;
                    index = i;
                }
            }
            // The ppm-per-point step times the window offset moves the noise start. For example,
            // 0.002 ppm per point, index 10 and step 1 shift it by 0.02 ppm. This mutates the
            // shared positions array, so callers see the chosen window.
            positions[2] -= (Math.abs((positions[3] - positions[2])
                    / (indexs[3] - indexs[2])))
                    * index * movePoints;
            // The reported noise range becomes exactly noiseWidth ppm wide, below the new start.
            positions[3] = positions[2] - noiseWidth;
        } else {
            // The window exactly fills the noise range, so there is a single window and the
            // positions are left unchanged.
            System.arraycopy(data.getRealData(), indexs[2], noise, 0, winWidth);
            float temp = MathUtils.calculateSTD(noise);
            std = std > temp ? temp : std;
        }

        noise = null;

        return std;
    }

    /**
     * Get the standard deviation of noise in the range of
     * <tt>begin</tt>,<tt>end</tt>
     * 
     * @param data
     *            original data
     * @param begin
     *            begin position
     * @param end
     *            end position
     * @return the standard deviation of noise in the range of
     *         <tt>begin</tt>,<tt>end</tt>
     */
    private float getNoise(SpectrumData data, int begin, int end) {
        if (begin >= end)
            return Float.NaN;

        int noiseLength = end - begin + 1;
        if (noiseLength % 2 == 0) {
            begin++;
        }
        noiseLength = end - begin + 1;
        int middle = (noiseLength - 1) / 2;
        float y1 = 0; // Σ(xi^2)
        float y2 = 0; // Σxi
        for (int i = begin; i < end; i++) {
            float temp = data.getTrace(0).getRealData()[i];
            y1 += temp * temp;
            y2 += temp;
        }
        float y3 = 0;
        float temp = 0;
        float temp1 = 0;
        for (int i = 0; i < middle; i++) {
            temp = data.getTrace(0).getRealData()[end - i];
            temp1 = data.getTrace(0).getRealData()[begin + i];
            y3 += (middle - i) * (temp - temp1);
        }
        return (float) Math.sqrt((y1 - (y2 * y2 + 3 * y3 * y3 / (noiseLength
                * noiseLength - 1))
                / noiseLength)
                / (noiseLength - 1));
    }

}
