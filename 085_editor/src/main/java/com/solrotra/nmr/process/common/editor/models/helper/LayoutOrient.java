package com.solrotra.nmr.process.common.editor.models.helper;

/**
 * <p>
 * Title:此枚举表示布局的方向
 * </p>
 */
public enum LayoutOrient {

	/**
	 * Four layout sides; reordering them changes their ordinal values.
	 */
	LEFT, RIGHT, TOP, BOTTOM;
}
