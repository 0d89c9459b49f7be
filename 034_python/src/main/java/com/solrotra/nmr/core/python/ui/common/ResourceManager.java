/*
 * Supplies syntax colors for four text categories (Comment, Keyword, String, Text) from one shared
 * ColorRegistry that is built on first use. The registry is filled from a PreferenceStore that
 * starts with RGB defaults and then loads overrides from an ini file inside the plugin bundle.
 * Both the registry and the store are static, so callers only need getColor or getColorRegistry.
 */
package com.solrotra.nmr.core.python.ui.common;

import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.Color;
import org.osgi.framework.Bundle;

public class ResourceManager {
	
	/**
	 * Created by getColorRegistry; initColor writes into it, so it must be assigned before
	 * initColor runs.
	 */
	private static ColorRegistry colorRegistry;
	private static PreferenceStore preference;

	private ResourceManager() {
	}

	public static ColorRegistry getColorRegistry() {
		if (colorRegistry == null) {
			colorRegistry = new ColorRegistry();
			// Runs after the assignment above, because initColor writes through the static field.
			initColor();
		}

		return colorRegistry;
	}

	public static Color getColor(String key) {
		return getColorRegistry().get(key);
	}
	
	public static void initColor() {	
		// Each value is an "r, g, b" string; for example, the default "127, 0, 85" becomes RGB
		// 127/0/85. Keys missing from the ini file fall back to the defaults set in
		// getPreferenceStore.
		colorRegistry.put("Comment", StringConverter.asRGB(getPreferenceStore().getString("Comment")));
		colorRegistry.put("Keyword", StringConverter.asRGB(getPreferenceStore().getString("Keyword")));
		colorRegistry.put("String", StringConverter.asRGB(getPreferenceStore().getString("String")));
		colorRegistry.put("Text", StringConverter.asRGB(getPreferenceStore().getString("Text")));
	}
	
	public static PreferenceStore getPreferenceStore() {
		if(preference == null) {
			PreferenceStore store = new PreferenceStore();
			store.setDefault("Comment", "6, 125, 23");
			store.setDefault("Keyword", "127, 0, 85");
			store.setDefault("String", "42,161,152");
			store.setDefault("Text", "0,0,0");
			try {
				Bundle bundle = Platform.getBundle("com.solrotra.nmr.core.python.ui");
				// toFileURL turns the bundle resource into a local file URL, so PreferenceStore
				// can read it by filename.
				String path = FileLocator.toFileURL(bundle.getResource("/configure/pyEditor.ini")).getPath();
				
				store.setFilename(path);
				store.load();
				preference = store;
			} catch (IOException e) {
				e.printStackTrace();
				// Left null so that the next call tries to load again; this call returns the
				// defaults only.
				return store;
			}
		}
		return preference;
	}
}
