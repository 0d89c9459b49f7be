/*
 * Holds the localized UI strings for the handler and the trace view; NLS fills them from the
 * messages bundle when the class loads.
 */
package com.solrotra.nmr.process.tracemanager.others;

import org.eclipse.osgi.util.NLS;

/**
 * 国际化信息
 *
 */
public class Messages extends NLS {
/**
 * Base name of the properties bundle; each public static String field below is filled from the key
 * with the same name.
 */
private static final String BUNDLE_NAME = "com.solrotra.nmr.process.tracemanager.others.messages"; //$NON-NLS-1$
	
	// TraceManagerHandler类的国际化信息
	public static String TraceManagerHandler_only1D;
	public static String TraceManagerHandler_noActiveWks;
	public static String TraceManagerHandler_notFidSpecPage;
	public static String TraceManagerHandler_only1DArray;
	public static String TraceManagerHandler_Warning;

	// TraceView类的国际化信息
	public static String TraceView_all;
	public static String TraceView_reverse;
	public static String TraceView_odd;
	public static String TraceView_even;
	public static String TraceView_brush;
	public static String TraceView_fromLabel;
	public static String TraceView_horizontal;
	public static String TraceView_messageDialog_message;
	public static String TraceView_messageDialog_title_warn;
	public static String TraceView_noCol;
	public static String TraceView_selectRange;
	public static String TraceView_toLabel;
	public static String TraceView_vertical;	
	public static String TraceView_visible;
	public static String TraceView_maxDisplayNum;
	
	
	static {
		// Runs once at class load, so the fields are assigned before any other class reads them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is never instantiated.
	 */
	private Messages() {
	}
}
