/*
 * Supplies layout style 3 to LayoutHandler, which applies it to the workspace.
 */
package com.solrotra.nmr.process.diagram.handlers;

/**
 * 正常布局。
 * 
 *
 */
public class OLayoutHandler extends LayoutHandler {

	/**
	 * 正常布局。
	 */
	@Override
	protected int getLayoutStyle() {
		return 3;
	}

}
