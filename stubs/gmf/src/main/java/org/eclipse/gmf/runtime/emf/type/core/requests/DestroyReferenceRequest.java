/*
 * Stand-in for the GMF runtime's DestroyReferenceRequest: our callers only tell it apart from the other requests, so
 * it carries nothing of its own.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class DestroyReferenceRequest extends AbstractEditCommandRequest {

	public DestroyReferenceRequest(TransactionalEditingDomain domain) {
		super(domain);
	}
}
