package com.solrotra.nmr.process.prints.preference;

/**
 * @Description The PreferenceConstants class defines the keys of prints preference page.
 */
public class PreferenceConstants {

	/**
	 * Each value is a key in the preference store; renaming one loses settings already saved under
	 * the old key.
	 */
	public static final String DPI_NUM="dpiNum";
	public static final String EXPORT_DIR = "exportdir";
	public static final String LOGO_PATH = "pathPreference";
	public static final String PLACEMENT_UNIT = "placement_unit";

}
