/*
 * Subclass of LayoutHandler whose only override returns layout style 0.
 */
package com.solrotra.nmr.process.diagram.handlers;

public class VLayoutHandler extends LayoutHandler {

	@Override
	protected int getLayoutStyle() {
		return 0;
	}
}
