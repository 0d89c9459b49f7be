/*
 * Carries the settings of an IST run: threshold fraction, maximum iterations, and res and
 * change_thr, which stay 0 when a constructor omits them. IST_Org rewrites max_iter, threshold and
 * res through the setters, so the caller's instance changes during a run.
 */
package com.solrotra.nmr.algorithm.IST.common;

/**
 * @program: NMR_DEMO
 * @description: 算法选项，包括阈值以及最大迭代次数
 */
public class options {
    public options(double res, double threshold, int max_iter ){
        this.res = res;
        this.threshold = threshold;
        this.max_iter = max_iter;
    }
    public options(double res , double threshold, int max_iter, int change_thr) {
        this.res = res;
        this.threshold = threshold;
        this.max_iter = max_iter;
        this.change_thr = change_thr;
    }
    public options(double threshold, int max_iter){
        this.threshold = threshold;
        this.max_iter = max_iter;
    }

    /**
     * Field initializers run before each constructor body, so the two constructors that take res
     * overwrite this 0.0.
     */
    private double res=0.0;
    private double threshold;
    private int max_iter;
    private int change_thr=0;
    public double getRes() {
        return this.res;
    }

    public void setRes(double res) {
        this.res = res;
    }


    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public int getMax_iter() {
        return max_iter;
    }

    public void setMax_iter(int max_iter) {
        this.max_iter = max_iter;
    }

    public int getChange_thr() {
        return this.change_thr;
    }

    public void setChange_thr(int change_thr) {
        this.change_thr = change_thr;
    }

}
