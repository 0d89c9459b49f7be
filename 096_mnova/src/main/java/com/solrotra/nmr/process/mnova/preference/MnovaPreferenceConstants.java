package com.solrotra.nmr.process.mnova.preference;

/**
 * Constant definitions for plug-in preferences
 */
public class MnovaPreferenceConstants {
	/**
	 * This is the preference-store key for the Mnova executable path, read by OpenMnovaHandler
	 * when launching.
	 */
	public static final String MNOVA_PATH = "pathPreference"; //$NON-NLS-1$
}
