/*
 * A sample changer contract: aij takes one int, and aej and initasc take none.
 */
package com.solrotra.nmr.common.interfaces;

public interface IAutoSampleChangerInterface {

	public void aij(int n);
	public void aej();
	public void initasc();
}
