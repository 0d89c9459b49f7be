/*
 * Passes orient 0 and bound code 5 to ToBoundsHandler.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class ToTopHandler extends ToBoundsHandler {

	@Override
	protected int getOrient() {
		return 0;
	}

	@Override
	protected int getStartOrEnd() {
		return 5;
	}
}
