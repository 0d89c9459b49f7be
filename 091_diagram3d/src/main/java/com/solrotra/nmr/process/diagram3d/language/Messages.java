/*
 * Binds each public static string field below to the same-named key of the message bundle, through
 * the NLS loader. The dialog reads its window title, group title, button captions and check-box
 * text from these fields.
 */
package com.solrotra.nmr.process.diagram3d.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.diagram3d.language.messages"; //$NON-NLS-1$
	public static String PlaneSetExactDialog_Apply;
	public static String PlaneSetExactDialog_Exit;
	public static String PlaneSetExactDialog_GroupTitle;
	public static String PlaneSetExactDialog_OK;
	public static String PlaneSetExactDialog_Title;
	public static String PlaneSetExactDialog_UsePPM;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
