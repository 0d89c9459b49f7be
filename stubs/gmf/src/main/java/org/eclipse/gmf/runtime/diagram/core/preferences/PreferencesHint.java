/*
 * Stand-in for the GMF runtime's PreferencesHint, called members only, written from our callers:
 * names the preference store a new view takes its defaults from. This stand-in keeps no
 * preference stores, so the hint is only carried along.
 */
package org.eclipse.gmf.runtime.diagram.core.preferences;

public class PreferencesHint {

	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint(""); //$NON-NLS-1$

	private final String id;

	public PreferencesHint(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
