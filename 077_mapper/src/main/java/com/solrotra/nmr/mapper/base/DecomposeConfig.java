package com.solrotra.nmr.mapper.base;

import com.solrotra.nmr.mapper.utils.DecomposeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分解公式参数配置
 * DecomposeConfig.java
 */
public class DecomposeConfig {

    /* 最大n阶 */
    private Integer maxN = 4;

    /* 最大m阶 */
    private Integer maxM = 4;

    /** 分解数组 */
    private String[] deccomponent = null;

    /* 线圈显示与开启关闭绑定的Map:Map<纲名，Map<谐波描述，List<线圈>>> */
    private Map<String, Map<String, List<String>>> coilDefaultSelectMap = new HashMap<String, Map<String, List<String>>>();

    /**
     * Keeps the defaults of 4 and 4, but deccomponent stays null until loadDecomposeComponent() is
     * called.
     */
    public DecomposeConfig() {
        super();
    }

    /**
     * The map is stored as given, not copied, and the component array is built from maxN and maxM
     * right away.
     */
    public DecomposeConfig(Integer maxN, Integer maxM, Map<String, Map<String, List<String>>> coilDefaultSelectMap) {
        super();
        this.maxN = maxN;
        this.maxM = maxM;
        this.coilDefaultSelectMap = coilDefaultSelectMap;
        this.deccomponent = DecomposeUtils.loadCoilNameByPolynomialComponent(maxN, maxM).toArray(new String[0]);
    }

    /** 分解数组 */
    public void loadDecomposeComponent() {
        // Call this again after setMaxN or setMaxM, because the setters do not rebuild the
        // component array.
        this.deccomponent = DecomposeUtils.loadCoilNameByPolynomialComponent(maxN, maxM).toArray(new String[0]);
    }

    /**
     * @return the maxN
     */
    public Integer getMaxN() {
        return maxN;
    }

    /**
     * @param maxN the maxN to set
     */
    public void setMaxN(Integer maxN) {
        this.maxN = maxN;
    }

    /**
     * @return the maxM
     */
    public Integer getMaxM() {
        return maxM;
    }

    /**
     * @param maxM the maxM to set
     */
    public void setMaxM(Integer maxM) {
        this.maxM = maxM;
    }

    /**
     * @return the deccomponent
     */
    public String[] getDeccomponent() {
        // Returns the internal array, so changes to its elements show up in this config.
        return deccomponent;
    }

    /**
     * @param deccomponent the deccomponent to set
     */
    public void setDeccomponent(String[] deccomponent) {
        this.deccomponent = deccomponent;
    }

    /**
     * @return the coilDefaultSelectMap
     */
    public Map<String, Map<String, List<String>>> getCoilDefaultSelectMap() {
        return coilDefaultSelectMap;
    }

    /**
     * @param coilDefaultSelectMap the coilDefaultSelectMap to set
     */
    public void setCoilDefaultSelectMap(Map<String, Map<String, List<String>>> coilDefaultSelectMap) {
        this.coilDefaultSelectMap = coilDefaultSelectMap;
    }

}
