/*
 * Stand-in for the GMF runtime's CreateViewRequest, written from our callers: a GEF create
 * request that also names the preference hint for the new view.
 */
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;

public class CreateViewRequest extends CreateRequest {

	private final PreferencesHint preferencesHint;

	public CreateViewRequest(PreferencesHint preferencesHint) {
		super(RequestConstants.REQ_CREATE);
		this.preferencesHint = preferencesHint;
	}

	public PreferencesHint getPreferencesHint() {
		return preferencesHint;
	}
}
