/*
 * Holder for a probe position list, per-unit step arrays for tune, match and two switch channels,
 * and a step-to-frequency calibration array. Each setter stores the caller's reference as is, so
 * later changes to the passed list or array show through the getters. Each field stays null until
 * it is set.
 */
package com.solrotra.nmr.consolecomm.params;

import java.util.List;

/**
 * 探头调谐初始参数值 用于无PLC版本的探头匹配
 *
 */
public class WithoutPLCSTMInitParam {

    /** 有效调多核位置 */
    private List<Integer> initPositions = null;

    /** 单位探针对应调谐电容步进值 */
    private Integer[] tuneStep = null;

    /** 单位探针对应匹配电容步进值 */
    private Integer[] matchStep = null;

    public List<Integer> getInitPositions() {
        return initPositions;
    }

    public void setInitPositions(List<Integer> initPositions) {
        this.initPositions = initPositions;
    }

    public Integer[] getTuneStep() {
        return tuneStep;
    }

    public void setTuneStep(Integer[] tuneStep) {
        this.tuneStep = tuneStep;
    }

    public Integer[] getMatchStep() {
        return matchStep;
    }

    public void setMatchStep(Integer[] matchStep) {
        this.matchStep = matchStep;
    }

    public Integer[] getSw1Step() {
        return sw1Step;
    }

    public void setSw1Step(Integer[] sw1Step) {
        this.sw1Step = sw1Step;
    }

    public Integer[] getSw2Step() {
        return sw2Step;
    }

    public void setSw2Step(Integer[] sw2Step) {
        this.sw2Step = sw2Step;
    }

    private Integer[] sw1Step = null;

    private Integer[] sw2Step = null;

    /**
     * 获取探头数量
     */
    public int getValidPositionNum() {
        // Counts the positions, giving 0 rather than throwing while initPositions is null.
        int num = 0;
        if (initPositions != null) {
            num += initPositions.size();
        }
        return num;
    }

    private Double[] tuneMHzForSteps = null;

    /**
     * 设置探头步进值对应实际频率
     */
    public void setStepCalibartion(Double[] tuneMHzForSteps) {
        // Stored as given, with no length check against the step arrays.
        this.tuneMHzForSteps = tuneMHzForSteps;
    }

    /**
     * 获取探头步进值对应实际频率
     */
    public Double[] getTuneMHzForSteps() {
        return tuneMHzForSteps;
    }
}
