/*
 * Reports a spectrum's drift level as the mean raw value of its quietest segment, using noise
 * factor 4.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

public class DriftCorrectForSpec
{
    
    public static float getDCLine(float[] data)
    {
        int noiseFactor = 4;
        return getDCLine(data, noiseFactor);
    }
    
    private static float getDCLine(float[] data, int noisefactor)
    {
        // 以噪音区段的平均值作为漂移线
        return BaselineUtil.getNoiseLevel(data, noisefactor);
    }
    
}
