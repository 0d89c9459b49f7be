/*
 * Holds this plugin's localized strings. NLS fills each public static String field from the
 * "messages" bundle in this package by matching field names to keys once the class loads.
 */
package com.solrotra.nmr.process.diagramswitch.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.diagramswitch.others.messages"; //$NON-NLS-1$
	public static String fid;
	public static String spec;
	public static String real;
	public static String image;
	public static String JsDiagSwitchCommand_InputError;
	public static String JsDiagSwitchCommand_Read3DFailed;
	public static String ShowAllFIDUI_Exit;
	public static String ShowFidAllAction_AllFID;
	public static String ShowPropertiesAction_name;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Instances are never needed because every message is a static field.
	 */
	private Messages() {
	}
}
