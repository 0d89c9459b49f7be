/*
 * Stand-in for the GMF runtime's AbstractEditCommandRequest, written from our callers: holds the
 * editing domain and the parameters of an edit request.
 */
package org.eclipse.gmf.runtime.emf.type.core.requests;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.transaction.TransactionalEditingDomain;

/**
 * Holds only an editing domain, a label and named parameters, unlike GMF, whose request also keeps
 * a client context and answers getEditHelperContext.
 */
public abstract class AbstractEditCommandRequest implements IEditCommandRequest {

	private final Map<String, Object> parameters = new HashMap<>();
	private TransactionalEditingDomain editingDomain;
	private String label;

	protected AbstractEditCommandRequest(TransactionalEditingDomain editingDomain) {
		this.editingDomain = editingDomain;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	public void setEditingDomain(TransactionalEditingDomain domain) {
		this.editingDomain = domain;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}

	public void setParameter(String name, Object value) {
		parameters.put(name, value);
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void addParameters(Map<?, ?> newParameters) {
		newParameters.forEach((key, value) -> parameters.put(String.valueOf(key), value));
	}
}
