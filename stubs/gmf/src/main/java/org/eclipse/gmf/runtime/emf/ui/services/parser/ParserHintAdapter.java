/*
 * Stand-in for the GMF runtime's ParserHintAdapter, called members only, written from our callers:
 * adapts to the element it was made for and to its parser hint (a String).
 */
package org.eclipse.gmf.runtime.emf.ui.services.parser;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

public class ParserHintAdapter implements IAdaptable {

	private final EObject element;
	private final String hint;

	public ParserHintAdapter(EObject element, String hint) {
		this.element = element;
		this.hint = hint;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == String.class) {
			return (T) hint;
		}
		return adapter.isInstance(element) ? (T) element : null;
	}
}
