/*
 * Stand-in for the GMF runtime's DestroyElementRequest, called members only, written from our
 * callers. Without an element, the semantic edit policy fills in its host's element.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class DestroyElementRequest extends DestroyRequest {

	private EObject elementToDestroy;

	public DestroyElementRequest(TransactionalEditingDomain domain, boolean confirmationRequired) {
		this(domain, null, confirmationRequired);
	}

	public DestroyElementRequest(TransactionalEditingDomain domain, EObject elementToDestroy, boolean confirmationRequired) {
		super(domain, confirmationRequired);
		this.elementToDestroy = elementToDestroy;
	}

	public EObject getElementToDestroy() {
		return elementToDestroy;
	}

	public void setElementToDestroy(EObject elementToDestroy) {
		this.elementToDestroy = elementToDestroy;
	}
}
