/*
 * Command handler that opens page 6 of the active NMREditor by adding that page and making it the
 * active one. When no NMR editor is active it reports an error through NmrDPLog and changes
 * nothing. It returns null in both cases.
 */
package com.solrotra.nmr.analysis.moleculestructure.handler;

import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class OpenStructureEditorHandler extends AbstractHandler implements IHandler {

	public OpenStructureEditorHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		NMREditor nmrEditor = DPUtils.getActiveNmrEditor();
		if (nmrEditor == null) {
			NmrDPLog.doubleProError(Messages.noActiveWks);
			return null;
		}

		// 添加结构编辑器页面并激活
		nmrEditor.addPage(6);
		// The same index goes to both calls, so the page that becomes active is the one just
		// added.
		nmrEditor.setActiveEditorPage(6);

		return null;
	}
}
