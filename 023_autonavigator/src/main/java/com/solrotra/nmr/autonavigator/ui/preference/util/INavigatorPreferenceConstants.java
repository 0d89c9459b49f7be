/*
 * Preference-store keys for the two AutoNavigator display options, each a boolean.
 */
package com.solrotra.nmr.autonavigator.ui.preference.util;

public interface INavigatorPreferenceConstants {
	public static final String DECORATORS_STYLE_AUTO = "decorators_style_auto"; //$NON-NLS-1$
	public static final String ROOT_STYLE_AUTO = "root_style_auto"; //$NON-NLS-1$
}
