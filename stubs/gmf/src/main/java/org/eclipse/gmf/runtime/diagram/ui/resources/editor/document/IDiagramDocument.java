/*
 * Stand-in for the GMF runtime's IDiagramDocument, called members only, written from our callers:
 * a document whose content is a notation diagram in a transactional editing domain.
 */
package org.eclipse.gmf.runtime.diagram.ui.resources.editor.document;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.Diagram;

public interface IDiagramDocument extends IDocument {

	Diagram getDiagram();

	TransactionalEditingDomain getEditingDomain();
}
