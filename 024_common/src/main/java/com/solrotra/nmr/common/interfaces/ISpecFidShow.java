/*
 * A display contract with a single no-argument method.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * SpecExperiment中的方法相对应 
 */
public interface ISpecFidShow {

	void showFull();//展示变换后的全谱、fid、充零、加窗等情况
	
}
