package com.solrotra.nmr.core.python.ui.common;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.language.Messages;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Carries out the file commands of the Python editor (new, open, save, save as) on its
 * PersistentDocument, and its font change.
 */
public class EventManager {

	private static final String FUNCTION_TEMPLATE = "def main():\n    pass\n\n\nif __name__ == '__main__':\n    main()\n";

	private PythonEditor editor = null;

	public EventManager(PythonEditor editor) {
		this.editor = editor;
	}

	public void newFile() {
		newDocument("");
	}

	/**
	 * A new script holding an empty main function that runs when the script runs.
	 */
	public void newFileWithFunction() {
		newDocument(FUNCTION_TEMPLATE);
	}

	private void newDocument(String content) {
		PersistentDocument document = editor.getDocument();
		document.setFileName("");
		document.set(content);
		document.setDirty(false);
		editor.getUndoManager().reset();
	}

	public void openFile() {
		FileDialog dialog = createFileDialog(SWT.OPEN);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		PersistentDocument document = editor.getDocument();
		try {
			document.open(path);
		} catch (IOException e) {
			e.printStackTrace();
			editor.print(e.getMessage());
		}
		editor.updateFileText();
		editor.getUndoManager().reset();
	}

	/**
	 * A script without a file is saved through saveAsFile.
	 */
	public void saveFile() {
		PersistentDocument document = editor.getDocument();
		if (document.getFilePath().isEmpty()) {
			saveAsFile();
			return;
		}
		try {
			document.save();
			editor.print(Messages.EventManager_SaveFinished + document.getFilePath());
			// A module imported by an earlier run is read again on the next import.
			String name = document.getFileName();
			Py4jUtil.reloadModuleAfterSave(name.endsWith(".py") ? name.substring(0, name.length() - 3) : name);
		} catch (IOException e) {
			e.printStackTrace();
			editor.print(Messages.EventManager_SaveFailed + e.getMessage());
		}
	}

	public void saveAsFile() {
		FileDialog dialog = createFileDialog(SWT.SAVE);
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		if (!path.endsWith(".py")) {
			path = path + ".py";
		}
		editor.getDocument().setFileName(path);
		saveFile();
	}

	private FileDialog createFileDialog(int style) {
		FileDialog dialog = new FileDialog(editor.getShell(), style);
		dialog.setFilterExtensions(new String[] { "*.py" });
		dialog.setFilterNames(new String[] { Messages.OpenFileAction_PyFile });
		PersistentDocument document = editor.getDocument();
		File examplePath = SystemPathManager.getPyExamplePath();
		if (!document.getFilePath().isEmpty()) {
			dialog.setFilterPath(new File(document.getFilePath()).getParent());
			dialog.setFileName(document.getFileName());
		} else if (examplePath != null) {
			dialog.setFilterPath(examplePath.getAbsolutePath());
		}
		return dialog;
	}

	/**
	 * The editor owns the code font: the new one replaces it and the old one is disposed.
	 */
	public void setCodeFont(FontData[] fontData) {
		Font old = editor.getViewer().getTextWidget().getFont();
		editor.getViewer().getTextWidget().setFont(new Font(editor.getShell().getDisplay(), fontData));
		if (old != null) {
			old.dispose();
		}
	}
}
