/*
 * Stand-in for the GMF runtime's CreateElementRequest, called members only, written from our
 * callers: asks for a new element of a type in a container, and records the element made.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class CreateElementRequest extends AbstractEditCommandRequest {

	private final IElementType elementType;
	private EObject container;
	private EObject newElement;

	public CreateElementRequest(IElementType elementType) {
		this(null, null, elementType);
	}

	public CreateElementRequest(TransactionalEditingDomain domain, EObject container, IElementType elementType) {
		super(domain);
		this.container = container;
		this.elementType = elementType;
		setLabel(elementType == null ? null : elementType.getDisplayName());
	}

	public IElementType getElementType() {
		return elementType;
	}

	public EObject getContainer() {
		return container;
	}

	public void setContainer(EObject container) {
		this.container = container;
	}

	public EObject getNewElement() {
		return newElement;
	}

	public void setNewElement(EObject newElement) {
		this.newElement = newElement;
	}
}
