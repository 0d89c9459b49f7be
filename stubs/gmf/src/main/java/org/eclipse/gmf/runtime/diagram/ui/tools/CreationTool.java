/*
 * Stand-in for the GMF runtime's CreationTool, called members only, written from our callers: a
 * GEF creation tool whose request is a CreateViewAndElementRequest for an element type. The new
 * view is made by the target's canonical edit policy, so nothing is selected after creation.
 */
package org.eclipse.gmf.runtime.diagram.ui.tools;

import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class CreationTool extends org.eclipse.gef.tools.CreationTool {

	private final IElementType elementType;

	public CreationTool(IElementType elementType) {
		this.elementType = elementType;
	}

	public IElementType getElementType() {
		return elementType;
	}

	protected Request createTargetRequest() {
		return CreateViewRequestFactory.getCreateShapeRequest(elementType, PreferencesHint.USE_DEFAULTS);
	}

	protected void performCreation(int button) {
		executeCurrentCommand();
	}
}
