/*
 * Gives callers an IAlgorithm instance without tying them to its implementation.
 */
package com.solrotra.nmr.consolecomm.interfaces.algorithm;

public interface IAlgorithmFactory {
	public IAlgorithm getAlgorithm();
}
