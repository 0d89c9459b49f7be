/*
 * Moves the display left: orient 10 gives a -20 pixel X offset.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class MoveLeftHandler extends MoveHandler {
	@Override
	protected int getOrient() {
		return 10;
	}
}
