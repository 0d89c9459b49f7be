package com.solrotra.nmr.algorithm.spectrum;

import java.util.HashMap;
import java.util.Map;

/**
 * 信噪比的处理
 */
public class SNR {
    /**
     * 计算信噪比
     * @param signal 一行有效信号数据
     * @param noise 一行噪声数据
     * @return 包含信号、噪声以及信噪比的Map集合, key值分别是signal, noise, snr
     * @throws java.lang.IllegalArgumentException 无效信号或噪声数据
     */
    public static Map<String,Float> calculate(float[] signal, float[] noise) throws IllegalArgumentException{
        return calculate2(signal, noise);
    }

    /**
     * 计算信噪比
     * @param signal 一行有效信号数据
     * @param noise 一行噪声数据
     * @return 包含信号、噪声以及信噪比的Map集合, key值分别是signal, noise, snr
     * @throws java.lang.IllegalArgumentException 无效信号或噪声数据
     */
    private static Map<String,Float> calculate2(float[] signal, float[] noise) throws IllegalArgumentException{
        if(signal.length == 0){
            throw new IllegalArgumentException("Signal data can't be empty.");
        }
        if(noise.length == 0){
            throw new IllegalArgumentException("Noise data can't be empty.");
        }
        // Signal is the largest value, not the largest magnitude, so an all-negative row yields a
        // negative signal.
        float maxSignal = signal[0];
        for(float one : signal){
            if(one > maxSignal){
                maxSignal = one;
            }
        }
        float noiseResult,all=0;
        for(float one : noise){
            all+=(one*one);
        }
        // Noise is the root mean square with no mean removed, so an offset raises it. An all-zero
        // row gives 0, which makes the ratio infinite or NaN.
        noiseResult = (float)(Math.sqrt(all/noise.length));
        Map<String ,Float> result = new HashMap<>();
        result.put("signal",maxSignal);
        result.put("noise",noiseResult);
        // The ratio is halved: signal 100 with noise 5 gives 10.
        result.put("snr",maxSignal/noiseResult/2);
        return result;

    }
}
