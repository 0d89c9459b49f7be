package com.solrotra.nmr.core.python.ui.common;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * The script of the Python editor and the file it belongs to. Any edit marks it dirty and
 * refreshes the editor's file name line; open and save clear the mark.
 */
public class PersistentDocument extends Document {

	private PythonEditor editor = null;
	/**
	 * Absolute path of the script file, "" while the script has none.
	 */
	private String filePath = "";
	private boolean dirty = false;

	public PersistentDocument(PythonEditor editor) {
		this.editor = editor;
		addDocumentListener(new IDocumentListener() {
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
			}

			@Override
			public void documentChanged(DocumentEvent event) {
				setDirty(true);
			}
		});
	}

	public void setFileName(String filePath) {
		this.filePath = filePath == null ? "" : filePath;
	}

	/**
	 * Name of the script file without its folder, e.g. "a.py"; "" while the script has no file.
	 */
	public String getFileName() {
		return filePath.isEmpty() ? "" : new File(filePath).getName();
	}

	public String getFilePath() {
		return filePath;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		editor.updateFileText();
	}

	/**
	 * Replaces the content with the file's text (UTF-8) and takes the file as the script's own.
	 * A file that cannot be read leaves both as they were.
	 */
	public void open(String filePath) throws IOException {
		String text = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
		setFileName(filePath);
		set(text);
		setDirty(false);
	}

	/**
	 * Writes the content to the file (UTF-8).
	 */
	public void save() throws IOException {
		Files.write(new File(filePath).toPath(), get().getBytes(StandardCharsets.UTF_8));
		setDirty(false);
	}
}
