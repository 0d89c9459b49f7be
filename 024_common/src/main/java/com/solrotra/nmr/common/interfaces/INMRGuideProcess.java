/*
 * A contract with one execute method that takes no arguments and returns nothing.
 */
package com.solrotra.nmr.common.interfaces;

public interface INMRGuideProcess {

	void execute();
	
}
