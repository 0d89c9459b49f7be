/*
 * Serves as the factory service and returns a new MapperAlgorithmImp on every getAlgorithm call.
 */
package com.solrotra.nmr.algorithm.mapper;

import com.solrotra.nmr.common.interfaces.IMapperAlgorithm;
import com.solrotra.nmr.common.interfaces.algorithm.IMapperAlgorithmFactory;

public class MapperAlgorithmFactoryImp implements IMapperAlgorithmFactory {

	
	
	public IMapperAlgorithm getAlgorithm() {
		return new MapperAlgorithmImp();
	}
	
	
}
