/*
 * Moves the display up: orient 12 gives a -20 pixel Y offset.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

public class MoveUpHandler extends MoveHandler {
	@Override
	protected int getOrient() {
		return 12;
	}	
}
