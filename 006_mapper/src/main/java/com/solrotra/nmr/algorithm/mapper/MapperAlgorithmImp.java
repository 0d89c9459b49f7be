/*
 * IMapperAlgorithm implementation with no members of its own, created by the factory.
 */
package com.solrotra.nmr.algorithm.mapper;

import com.solrotra.nmr.common.interfaces.IMapperAlgorithm;

public class MapperAlgorithmImp implements IMapperAlgorithm {

}
