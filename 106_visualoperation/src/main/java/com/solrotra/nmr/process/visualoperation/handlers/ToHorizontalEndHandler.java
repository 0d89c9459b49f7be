/*
 * Passes orient 1 and bound code 6 to ToBoundsHandler.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class ToHorizontalEndHandler extends ToBoundsHandler {

	@Override
	protected int getOrient() {
		return 1;
	}

	@Override
	protected int getStartOrEnd() {
		return 6;
	}
}
