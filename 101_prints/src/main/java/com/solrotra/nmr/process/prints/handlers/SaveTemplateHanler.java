/*
 * Saves the active print editor's layout as a template XML in the print template directory. It
 * collects layout models from the editor's PrintContainer, asks for a file name, confirms
 * overwriting an existing file and writes with PrintTemplateUtils.createXml. Nothing happens when
 * the active editor is not a PrintGraphicalEditor.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.dialog.DestFileDialog;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.models.PrintContainer;
import com.solrotra.nmr.process.prints.paramedit.PrintTemplateUtils;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class SaveTemplateHanler extends AbstractHandler {
	public static final String ID = "com.solrotra.nmr.process.prints.actions.savetemplate";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart editorPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			PrintGraphicalEditor editor = (PrintGraphicalEditor) editorPart;
			PrintContainer printContainer = editor.getPrintContainer();
			// The layout is collected before the file dialog, so cancelling the dialog discards it
			// without writing.
			java.util.List<PrintLayoutModel> layoutModel = PrintTemplateUtils.getAllLayoutModel(printContainer);
			File destFile = openDestFileDialog();
			if (destFile == null) {
				return null;
			}
			// The loop ends either on Yes to overwrite or when the newly chosen file does not
			// exist yet.
			while (destFile.exists()) {
				MessageDialog d = new MessageDialog(Display.getDefault().getActiveShell(), Messages.Warning, null,
						Messages.Override, MessageDialog.QUESTION,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
				// Anything but Yes, closing the dialog included, asks for another file, and an
				// existing second choice is asked about again.
				if (d.open() != 0) {
					// 选择后合适需要再次选择另存到哪个文件下面。
					destFile = openDestFileDialog();
					if (destFile == null) {
						return null;
					}
				} else {
					break;
				}
			}
			PrintTemplateUtils.createXml(destFile, layoutModel, printContainer);
		}
		return null;
	}

	/**
	 * Appends ".xml" when missing, e.g. "mine" becomes "mine.xml", and returns null on cancel. The
	 * names 1D_H.xml, 1D_X.xml and 2D.xml, compared exactly, show a warning and reopen the dialog
	 * recursively, so a returned file never has one of those names.
	 */
	private File openDestFileDialog() {
		DestFileDialog dialog = new DestFileDialog(Display.getDefault().getActiveShell(), Messages.PrintAction_print);
		if (dialog.open() == Window.OK) {
			String fileName = dialog.getSaveFileName();
			if (!fileName.endsWith(".xml")) {
				fileName = fileName += ".xml";
			}
			String path = SystemPathManager.getDataPrintTempPath().getAbsolutePath() + File.separator + fileName;
			File file = new File(path);
			if ("1D_H.xml".equals(file.getName()) || "1D_X.xml".equals(file.getName())
					|| "2D.xml".equals(file.getName())) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.Warning,
						Messages.Can_Not_Modify);
				file = openDestFileDialog();
			}
			return file;
		}
		return null;
	}

}
