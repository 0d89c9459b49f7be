/*
 * Stand-in for the GMF runtime's MoveRequest: our callers only tell it apart from the other requests, so
 * it carries nothing of its own.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class MoveRequest extends AbstractEditCommandRequest {

	public MoveRequest(TransactionalEditingDomain domain) {
		super(domain);
	}
}
