/*
 * Passes orient 0 and bound code 6 to ToBoundsHandler.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class ToBottomHandler extends ToBoundsHandler {

	@Override
	protected int getOrient() {
		return 0;
	}

	@Override
	protected int getStartOrEnd() {
		return 6;
	}

}
