/*
 * Pairs a shimming delta with a map of named results, both text.
 */
package com.solrotra.nmr.mapper.base;

import java.util.LinkedHashMap;
import java.util.Map;

public class DecomposeData {
    private double deltaShimming = 0.0;

    /**
     * The default LinkedHashMap keeps entries in insertion order. The constructor and setter store
     * the caller's map itself, so later changes the caller makes show here.
     */
    private Map<String, String> resultsMap = new LinkedHashMap<String, String>();

    public DecomposeData() {
        super();
    }

    public DecomposeData(double deltaShimming, Map<String, String> resultsMap) {
        super();
        this.deltaShimming = deltaShimming;
        this.resultsMap = resultsMap;
    }

    /**
     * @return the deltaShimming
     */
    public double getDeltaShimming() {
        return deltaShimming;
    }

    /**
     * @param deltaShimming the deltaShimming to set
     */
    public void setDeltaShimming(double deltaShimming) {
        this.deltaShimming = deltaShimming;
    }

    /**
     * @return the resultsMap
     */
    public Map<String, String> getResultsMap() {
        return resultsMap;
    }

    /**
     * @param resultsMap the resultsMap to set
     */
    public void setResultsMap(Map<String, String> resultsMap) {
        this.resultsMap = resultsMap;
    }

}
