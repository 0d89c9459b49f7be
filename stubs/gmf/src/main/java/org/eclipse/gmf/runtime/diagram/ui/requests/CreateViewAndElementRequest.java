/*
 * Stand-in for the GMF runtime's CreateViewAndElementRequest, called members only, written from
 * our callers: a create request for a new model element of an element type (and its view).
 */
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gmf.runtime.diagram.core.edithelpers.CreateElementRequestAdapter;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

public class CreateViewAndElementRequest extends CreateViewRequest {

	public static class ViewAndElementDescriptor {

		private final CreateElementRequestAdapter adapter;

		public ViewAndElementDescriptor(CreateElementRequestAdapter adapter) {
			this.adapter = adapter;
		}

		public CreateElementRequestAdapter getCreateElementRequestAdapter() {
			return adapter;
		}
	}

	private final ViewAndElementDescriptor descriptor;

	public CreateViewAndElementRequest(IElementType elementType, PreferencesHint preferencesHint) {
		super(preferencesHint);
		descriptor = new ViewAndElementDescriptor(new CreateElementRequestAdapter(new CreateElementRequest(elementType)));
	}

	public ViewAndElementDescriptor getViewAndElementDescriptor() {
		return descriptor;
	}
}
