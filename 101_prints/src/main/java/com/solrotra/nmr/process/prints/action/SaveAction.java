package com.solrotra.nmr.process.prints.action;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.paramedit.PrintTemplateUtils;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Saves the current print layout as a template into the active NMR data set file.
 */
public class SaveAction extends Action {
	public static final String ID = "com.solrotra.nmr.process.prints.actions.savetemplate";

	public SaveAction() {
		super();
		setText("Save");

	}

	@Override
	public void run() {
		IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editorPart = workbenchPage.getActiveEditor();
		if (editorPart == null || !(editorPart instanceof PrintGraphicalEditor)) {
			return;
		}
		PrintGraphicalEditor editor = (PrintGraphicalEditor) editorPart;
		PrintContainer printContainer = editor.getPrintContainer();
		// The XML is built from every layout model before the completeness check, but it is
		// written only if that check passes.
		List<PrintLayoutModel> layoutModellist = PrintTemplateUtils.getAllLayoutModel(printContainer);
		String tempPath = "/template";
		String xmlInfo =  PrintTemplateUtils.getXmlStr(layoutModellist, printContainer);
		/** 保存模板 */
		NmrDataID id = editor.getWsContainer() != null ? editor.getWsContainer().getNmrDataID() : null;
		try {
			boolean titleBoolean = false;
			boolean paramsBoolean = false;
			boolean workspaceBoolean = false;
			boolean logoBoolean = false;
			for(PrintLayoutModel pl : layoutModellist) {
				// "title" and "esign" both satisfy the title slot. Unknown names are ignored.
				if("title".equals(pl.getName()) || "esign".equals(pl.getName())) {
					titleBoolean = true;
				} else if("params".equals(pl.getName())) {
					paramsBoolean = true;;
				} else if("workspace".equals(pl.getName())) {
					workspaceBoolean = true;
				} else if("logo".equals(pl.getName())) {
					logoBoolean = true;
				}
			}
			
			// The template is written only when title, params, workspace and logo layouts are all
			// present. Otherwise nothing is saved and nothing is reported.
			if(id != null && titleBoolean && paramsBoolean && workspaceBoolean && logoBoolean) {
				WnmrOut out = new WnmrOut();
				out.writePrintTemp(new File(id.filePath), tempPath, xmlInfo,"", false);
			}
		} catch (HDFException e) {
			e.printStackTrace();
			MessageDialog.openError(workbenchPage.getWorkbenchWindow().getShell(), "Save",
					"Failed to save the template: " + e.getMessage());
		}
	}
	
	@Override
	public boolean isEnabled() {
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart == null || !(editorPart instanceof PrintGraphicalEditor)) {
			return false;
		}
		return true;
	}
}
