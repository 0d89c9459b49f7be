/*
 * Configures the Python source viewer: syntax colouring with PythonCodeScanner, content assist
 * from the shared ObjectContentAssistant, a delayed whole-document reconcile with
 * PythonReconcilingStrategy, and annotation hovers. PythonEditor passes an instance to
 * viewer.configure, which then calls these factory methods.
 */
package com.solrotra.nmr.core.python.ui.common;

import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class PythonEditorConfiguration extends SourceViewerConfiguration {

    private PythonEditor editor = null;

    public PythonEditorConfiguration(PythonEditor editor) {
        this.editor = editor;
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        PresentationReconciler reconciler = new PresentationReconciler();

        // One damager-repairer serves as both damager and repairer, so changed regions are
        // re-scanned with the same rules that colour the rest.
        DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(new PythonCodeScanner());
        reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);

        return reconciler;
    }

    @Override
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

        ContentAssistant contentAssistant = new ContentAssistant();
        contentAssistant.setContentAssistProcessor(ObjectContentAssistant.getInstance(),
                IDocument.DEFAULT_CONTENT_TYPE);
        contentAssistant.enableAutoActivation(true);
        // Proposals pop up 50 ms after an auto-activation character is typed.
        contentAssistant.setAutoActivationDelay(50);

        return contentAssistant;
    }

    @Override
    public IReconciler getReconciler(ISourceViewer sourceViewer) {
        // False makes the reconciler non-incremental, so the strategy sees the whole document each
        // time; it runs 500 ms after typing stops.
        MonoReconciler reconciler = new MonoReconciler(new PythonReconcilingStrategy(sourceViewer), false);
        reconciler.setDelay(500);
        return reconciler;
    }

    @Override
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {

        // Shows the hover text of annotations, such as the SyntaxError squiggles, under the mouse.
        return new DefaultTextHover(sourceViewer);
    }

}
