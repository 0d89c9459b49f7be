/*
 * Describes a stateful baseline corrector whose setters feed in data, peaks, baseline areas, noise
 * and CWT factors, and whose getters return the resulting baseline and weights.
 */
package com.solrotra.nmr.consolecomm.interfaces.algorithm;

public interface ISemiAutoBaselineCorrect {
	void setInitialData(float[] data,boolean haveArrayMod,int n, int phase);
	void resetNoiseFactor();
	void autoCalCwtFactor();
	void updataWeightAndBaseLine();
	
	void setNoiseFactor(int noiseLevel);
	void setCwtFactor(float cwtFactor);
	void addPeaks(int[] peakArray);
	void addBaseLineArea(int[] baseLineAreaArray);
	
	float[] getBaseLine();
	int[] getWeight();
	int getNoiseFactor();
	float getCwtFactor();	
}
