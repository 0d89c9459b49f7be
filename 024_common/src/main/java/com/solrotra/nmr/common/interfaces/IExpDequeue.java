/*
 * A queue query contract: membership by experiment name and solvent, and emptiness.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 实验提交队列的接口
 */
public interface IExpDequeue {
	
	boolean isWksInDequeue(String expName, String solvent);
	
	boolean isEmptyDequeue();
}
