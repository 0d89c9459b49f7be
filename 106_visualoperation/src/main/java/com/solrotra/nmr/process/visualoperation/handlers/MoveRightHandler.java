/*
 * Moves the display right: orient 11 gives a +20 pixel X offset.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class MoveRightHandler extends MoveHandler {
	@Override
	protected int getOrient() {
		return 11;
	}	
}
