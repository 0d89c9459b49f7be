/*
 * Declares one accessor that hands callers an IMapperAlgorithm instance.
 */
package com.solrotra.nmr.common.interfaces.algorithm;

import com.solrotra.nmr.common.interfaces.IMapperAlgorithm;

public interface IMapperAlgorithmFactory {

	public IMapperAlgorithm getAlgorithm();

}
