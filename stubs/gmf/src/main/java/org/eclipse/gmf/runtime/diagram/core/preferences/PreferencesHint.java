/*
 * Stand-in for the GMF runtime's PreferencesHint, called members only, written from our callers:
 * names the preference store a new view takes its defaults from. Stores are registered under
 * their hint; this stand-in makes no views from them, so the hint is only carried along.
 */
package org.eclipse.gmf.runtime.diagram.core.preferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferencesHint {

	private static final Map<String, IPreferenceStore> STORES = new ConcurrentHashMap<>();

	public static void registerPreferenceStore(PreferencesHint hint, IPreferenceStore store) {
		STORES.put(hint.getId(), store);
	}

	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint(""); //$NON-NLS-1$

	private final String id;

	public PreferencesHint(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
