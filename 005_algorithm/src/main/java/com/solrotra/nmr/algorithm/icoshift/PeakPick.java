/*
 * Scans a signal for points above a noise threshold and lists them in increasing position order.
 * Type 2 entries are local maxima. Type 1 entries are local minima, points rising from a left
 * neighbor at or below the threshold, or points falling toward a right neighbor below it. Each
 * entry holds the 1-based position, the value and the type.
 */
package com.solrotra.nmr.algorithm.icoshift;

/**
 * 找峰
 */
public class PeakPick {

    public double[][] peakPick(double[] x, double nol){
        return peakPickKeep(x, nol);
    }

    /**
     * 返回值为二维数组，是峰的位置列表，每一个位置有三个数值在数组{}中
     */
    private double[][] peakPickKeep(double[] x, double nol){
        int siz = x.length;
        int acm = 0;
        int lv = 1;
        double[][] plOld = new double[siz][3];
        // The first 49 and last 50 points are never examined, so a signal of fewer than 100 points
        // gives no entries.
        for(int i = 49; i < siz - 50; i++){
            if(x[i] > lv * nol){
                if((x[i] > x[i - 1] && x[i] >= x[i + 1]) || (x[i] >= x[i - 1] && x[i] > x[i + 1])){
                    plOld[acm][0] = i + 1;
                    plOld[acm][1] = x[i];
                    plOld[acm][2] = 2.0;
                    acm++;
                }else if((x[i] < x[i - 1] && x[i] <= x[i + 1]) || (x[i] <= x[i - 1] && x[i] < x[i + 1])
                        ||(x[i] < x[i + 1] && x[i - 1] <= lv * nol) || (x[i] <= x[i - 1] && x[i + 1] < lv * nol)){
                    plOld[acm][0] = i + 1;
                    plOld[acm][1] = x[i];
                    plOld[acm][2] = 1.0;
                    acm++;
                }
            }
        }
        double[][] pl = new double[acm][3];
        for(int i = 0; i < acm; i++){
            pl[i] = plOld[i];
        }
        return pl;
    }
}
