/*
 * Stand-in for the GMF runtime's IDocument: what a document provider keeps for an editor input;
 * none of its own members is called.
 */
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.document;

public interface IDocument {
}
