/*
 * Dialog state file names and string keys; SaveAsHandler resolves SAVEAS_STATE_FILENAME under the
 * plugin's state location.
 */
package com.solrotra.nmr.exportdata.ui;

public interface IExportConstants {
	public static final String EXPORT_STATE_FILENAME = "export_dialog_state.xml";
	public static final String SAVEDIR = "savedir";
	public static final String NMRFILE = "nmrfile";
	public static final String WORKSPACE = "workspace";
	public static final String DATAVENDOR = "datavendor";
	public static final String SECURITY = "security";
	public static final String SAVEAS_STATE_FILENAME = "saveas_dialog_state.xml";
}
