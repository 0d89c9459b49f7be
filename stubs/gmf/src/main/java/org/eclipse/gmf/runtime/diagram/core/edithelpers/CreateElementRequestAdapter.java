/*
 * Stand-in for the GMF runtime's CreateElementRequestAdapter, called members only, written from
 * our callers: adapts to the CreateElementRequest it wraps, to its element type and, once made,
 * to the new element.
 */
package org.eclipse.gmf.runtime.diagram.core.edithelpers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

public class CreateElementRequestAdapter implements IAdaptable {

	private final CreateElementRequest request;

	public CreateElementRequestAdapter(CreateElementRequest request) {
		this.request = request;
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(request)) {
			return adapter.cast(request);
		}
		if (adapter == IElementType.class) {
			return adapter.cast(request.getElementType());
		}
		return adapter.isInstance(request.getNewElement()) ? adapter.cast(request.getNewElement()) : null;
	}
}
