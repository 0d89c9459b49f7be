/*
 * A reconstruction contract: one method on an experiment path that returns boolean.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 缺勤分辨的服务类
 */
public interface IISTService {

	boolean startToReconstruct(String expPath);
	
}
