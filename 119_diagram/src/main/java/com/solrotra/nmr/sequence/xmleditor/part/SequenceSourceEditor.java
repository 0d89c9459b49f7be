package com.solrotra.nmr.sequence.xmleditor.part;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.sequence.diagram.actions.ValidateAction;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.StorageDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * The source (XML text) page of the pulse sequence editor. A sequence file (URIEditorInput, edit
 * mode) is read into the document and saving writes the document back to the file; the text of a
 * workspace (an IStorageEditorInput) stays in memory, where the multipage editor takes it from.
 * The text of a locked data file is read-only.
 */
public class SequenceSourceEditor extends TextEditor {

	private final boolean locked;

	/**
	 * editEnable is the multipage editor's mode, which the kind of input given to this page
	 * already tells; locked makes the page read-only.
	 */
	public SequenceSourceEditor(boolean editEnable, boolean locked) {
		this.locked = locked;
		setDocumentProvider(new SourceDocumentProvider());
	}

	/** The provider set in the constructor serves every input. */
	@Override
	protected void setDocumentProvider(IEditorInput input) {
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		addAction(menu, ValidateAction.ID);
	}

	/** The file a URIEditorInput names (its device path, URI escapes decoded), else null. */
	private static File getFile(Object element) {
		if (!(element instanceof URIEditorInput)) {
			return null;
		}
		return new File(URI.decode(((URIEditorInput) element).getURI().devicePath()));
	}

	private class SourceDocumentProvider extends StorageDocumentProvider {

		@Override
		protected boolean setDocumentContent(IDocument document, IEditorInput input, String encoding) throws CoreException {
			File file = getFile(input);
			if (file == null) {
				return super.setDocumentContent(document, input, encoding);
			}
			String text = FileOperator.readTextFile(file);
			document.set(text == null ? "" : text); //$NON-NLS-1$
			return true;
		}

		@Override
		protected void doSaveDocument(IProgressMonitor monitor, Object element, IDocument document, boolean overwrite)
				throws CoreException {
			File file = getFile(element);
			if (file == null) {
				return;
			}
			try {
				Files.writeString(file.toPath(), document.get(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.solrotra.nmr.sequence.diagram", e.getMessage(), e)); //$NON-NLS-1$
			}
		}

		@Override
		public boolean isReadOnly(Object element) {
			return locked || getFile(element) == null && super.isReadOnly(element);
		}

		@Override
		public boolean isModifiable(Object element) {
			return !isReadOnly(element);
		}
	}
}
