/*
 * Turns on parameter editing for an editor that arrives as a plain Object. It casts the editor to
 * NMREditor and delegates to the page held at index 1.
 */
package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.common.interfaces.IParaPageEdit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.parameterpage.editor.ParamsEditorPage;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

/**
 * 参数页编辑控制类
 */
public class ParaPageEditManager implements IParaPageEdit {
	/**
	 * 使能参数页编辑
	 */
	@Override
	public void enableParaPageEdit(Object editor) {
		NmrDPLog.proLogger().debug("ParaPageEditManager.EnableParaPageEdit() begin");
		
		// 检查参数
		if (editor == null || !(editor instanceof NMREditor)) {
			// A null or non-NMREditor argument is only logged as an error and ignored; no
			// exception is thrown.
			NmrDPLog.proLogger().error("Illegal argument: nmrEditor");
			return;
		}
		
		// 使能参数页编辑
		NMREditor nmrEditor = (NMREditor)editor;
		// Assumes page 1 is a ParamsEditorPage; any other page type there makes this cast throw
		// ClassCastException.
		ParamsEditorPage paramsEditorPage = (ParamsEditorPage)nmrEditor.getPage(1);
		paramsEditorPage.enableParaEdit();
	}
}
