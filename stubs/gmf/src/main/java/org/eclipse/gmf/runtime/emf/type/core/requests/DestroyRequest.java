/*
 * Stand-in for the GMF runtime's DestroyRequest, written from our callers.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * The confirmation flag is fixed at construction in this stub, while GMF's DestroyRequest can also
 * change it through a setter.
 */
public abstract class DestroyRequest extends AbstractEditCommandRequest {

	private final boolean confirmationRequired;

	protected DestroyRequest(TransactionalEditingDomain domain, boolean confirmationRequired) {
		super(domain);
		this.confirmationRequired = confirmationRequired;
	}

	public boolean isConfirmationRequired() {
		return confirmationRequired;
	}
}
