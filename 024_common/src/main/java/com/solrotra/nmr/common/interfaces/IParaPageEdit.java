/*
 * This takes the editor page as a plain Object, so an implementation must cast it before using it.
 */
package com.solrotra.nmr.common.interfaces;

/**
 * 快速参数界面中的三个版本的实现者
 */
public interface IParaPageEdit {

	void enableParaPageEdit(Object parameterEditorPage);
}
