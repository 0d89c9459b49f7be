package com.solrotra.nmr.sequence;

/**
 * 阶段
 *
 */
public interface Stage extends AbstractSlice {
	
}
