package com.solrotra.nmr.core.python.ui.common;

import com.solrotra.nmr.common.util.Py4jUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Checks the whole script with the Python side (Py4jUtil.checkPythonSyntax) and marks the first
 * syntax error as a "SyntaxError" annotation, from the reported column to the end of its line;
 * the editor paints it with squiggles and shows the message on hover.
 */
public class PythonReconcilingStrategy implements IReconcilingStrategy {

	public static final String SYNTAX_ERROR = "SyntaxError";

	private ISourceViewer sourceViewer = null;
	private IDocument document = null;

	public PythonReconcilingStrategy(ISourceViewer sourceViewer) {
		this.sourceViewer = sourceViewer;
	}

	@Override
	public void setDocument(IDocument document) {
		this.document = document;
	}

	@Override
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		reconcile();
	}

	@Override
	public void reconcile(IRegion partition) {
		reconcile();
	}

	private void reconcile() {
		IAnnotationModel model = sourceViewer.getAnnotationModel();
		if (model == null || document == null) {
			return;
		}

		List<Annotation> old = new ArrayList<Annotation>();
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation annotation = it.next();
			if (SYNTAX_ERROR.equals(annotation.getType())) {
				old.add(annotation);
			}
		}
		for (Annotation annotation : old) {
			model.removeAnnotation(annotation);
		}

		// null without the Python service or for an empty script, empty when the script compiles
		Map<String, Object> error = Py4jUtil.checkPythonSyntax(document.get());
		if (error == null || !(error.get("lineno") instanceof Number)) {
			return;
		}
		try {
			// Python counts lines and columns from 1; an error past the end (unexpected EOF) is
			// put on the last line.
			int line = Math.min(((Number) error.get("lineno")).intValue(), document.getNumberOfLines()) - 1;
			int lineOffset = document.getLineOffset(Math.max(line, 0));
			int lineLength = document.getLineInformation(Math.max(line, 0)).getLength();
			int column = error.get("offset") instanceof Number ? ((Number) error.get("offset")).intValue() - 1 : 0;
			column = Math.max(0, Math.min(column, lineLength - 1));
			int length = Math.max(1, lineLength - column);
			model.addAnnotation(new Annotation(SYNTAX_ERROR, false, String.valueOf(error.get("msg"))),
					new Position(lineOffset + column, Math.min(length, document.getLength() - lineOffset - column)));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
}
