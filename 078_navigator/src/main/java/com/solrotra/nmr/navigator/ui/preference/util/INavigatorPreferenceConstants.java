/*
 * Preference keys for the navigator's decoration style and root decoration switches.
 */
package com.solrotra.nmr.navigator.ui.preference.util;

/**
 * Constant definitions for plug-in preferences
 */
public interface INavigatorPreferenceConstants {
	
	public static final String DECORATORS_STYLE = "decorators_style";
	public static final String ROOT_STYLE = "root_style";
}
