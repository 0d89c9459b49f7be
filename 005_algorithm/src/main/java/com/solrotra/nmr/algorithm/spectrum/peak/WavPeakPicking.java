package com.solrotra.nmr.algorithm.spectrum.peak;

import GSD.GSD_2;

import FenleVel.FenleVel_2D;

import java.io.IOException;
import java.util.List;

public class WavPeakPicking {

    /**
     * 二维谱的峰搜索。
     *
     * @param spec 待检测峰的谱
     * @param num 待检测峰的数量
     * @return 返回峰位置索引
     */
    public static List<int[]> peakSearching_2D(float[][] spec, int num) throws IOException {

        if(spec == null){
            throw new IllegalArgumentException("The spectrum data is null.");
        }
        // Rejected here so that FenleVel_2D is never asked for zero or a negative number of peaks.
        if(num < 1){
            throw new IllegalArgumentException("The number of peak searching should be greater than 0.");
        }
        return FenleVel_2D.calculate(spec, num);
    }

    /**
     * GSD 峰搜索。
     *
     * @param spec 待检测峰的谱
     * @param options 待检测线形参数
     * @param threshold 阈值
     * @return GSD 搜索结果
     */
    public static List<float[][]> peakSearchingByGSD(float[] spec, int[] options, float threshold) {

        if(spec == null){
            throw new IllegalArgumentException("The spectrum data is null.");
        }
        // The length is checked first so that checkOptionsValid can index options[0..4] without
        // going out of bounds.
        if(options == null || options.length != 5 || !checkOptionsValid(options)){
            throw new IllegalArgumentException("The options of GSD input is invalid.");
        }
        return GSD_2.GSDAlg(spec, options, threshold);
    }

    /**
     * Accepted ranges are: options[0] 0 to 2, options[1] and options[2] 0 or 1, and options[3] and
     * options[4] non-negative.
     */
    private static boolean checkOptionsValid(int[] options){

        if(options[0] < 0 || options[0] > 2){
            return false;
        }
        if(options[1] < 0 || options[1] > 1){
            return false;
        }
        if(options[2] < 0 || options[2] > 1){
            return false;
        }
        if(options[3] < 0 || options[4] < 0){
            return false;
        }
        return true;
    }
}
