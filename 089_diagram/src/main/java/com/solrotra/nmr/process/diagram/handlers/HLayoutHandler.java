/*
 * Supplies layout style 1 to LayoutHandler, which applies it to the workspace.
 */
package com.solrotra.nmr.process.diagram.handlers;

/**
 * 水平布局
 *
 */
public class HLayoutHandler extends LayoutHandler {

	/**
	 * 水平布局。
	 */
	@Override
	protected int getLayoutStyle() {
		return 1;
	}
}
