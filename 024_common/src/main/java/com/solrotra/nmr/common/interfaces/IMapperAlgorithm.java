package com.solrotra.nmr.common.interfaces;

/**
 * 图谱库算法的接口类
 */
public interface IMapperAlgorithm {
}
