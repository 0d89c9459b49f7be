/*
 * Stand-in for the GMF runtime's IEditCommandRequest, called members only, written from our
 * callers: an edit request with an editing domain, a label and named parameters.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

public interface IEditCommandRequest {

	TransactionalEditingDomain getEditingDomain();

	void setEditingDomain(TransactionalEditingDomain domain);

	String getLabel();

	Object getParameter(String name);

	void setParameter(String name, Object value);

	Map<String, Object> getParameters();

	void addParameters(Map<?, ?> parameters);
}
