/*
 * A shim contract with two methods on a path and a workspace name. Each has a form with a trailing
 * repetition count and a form without it, and both may throw.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 由 @link SearchExperiment 方法提供的匀场接口
 */
public interface ISearchShimCommand {

	boolean simplexshim(String path, String wksName, int type) throws Exception;

	boolean simplexshim(String path, String wksName, int type, int repetition) throws Exception;

	/**
	 * The shim name and range are passed as strings, not numbers.
	 */
	boolean tuningshim(String path, String wksName, String shimName, String shimRange) throws Exception;

	boolean tuningshim(String path, String wksName, String shimName, String shimRange, int repetition) throws Exception;

}
