/*
 * Stand-in for the GMF runtime's CreateViewRequestFactory, called members only, written from our
 * callers.
 */
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class CreateViewRequestFactory {

	public static CreateViewRequest getCreateShapeRequest(IElementType elementType, PreferencesHint preferencesHint) {
		return new CreateViewAndElementRequest(elementType, preferencesHint);
	}
}
