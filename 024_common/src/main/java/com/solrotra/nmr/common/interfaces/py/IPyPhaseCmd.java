package com.solrotra.nmr.common.interfaces.py;

import java.util.List;

/**
 * The malgo overload takes ranges as lists of Integer arrays, so the type does not fix the length
 * of each array.
 */
public interface IPyPhaseCmd {

	// will call nowait
	public void aph() throws Exception;

	// with @ws
	// will call nowait
	public void aph(Object ws) throws Exception; // ph0+ph1

	// will call nowait
	public void aph(Integer malgo, List<Integer[]> ph0_range, List<Integer[]> ph1_range) throws Exception;

	// will call nowait
	public void aph0() throws Exception;

	// with @ws
	// will call nowait
	public void aph0(Object ws) throws Exception;

	// will call nowait
	public void aph1() throws Exception;

	// with @ws
	// will call nowait
	public void aph1(Object ws) throws Exception;
}
