package com.solrotra.nmr.process.workspace.multipageeditor;

/**
 * 用于区分是 图/参数 的显示方式
 *
 */
public interface IEditorConstants {

	/**图的显示格式*/
	public static final String DiagShowStyle = "DiagShowStyle";

	/**参数的显示格式*/
	public static final String ParamShowStyle = "ParamShowStyle";

}
