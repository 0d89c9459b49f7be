/*
 * Moves the display down: orient 13 gives a +20 pixel Y offset.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class MoveDownHandler extends MoveHandler {
	@Override
	protected int getOrient() {
		return 13;
	}
}
