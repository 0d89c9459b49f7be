/*
 * Holds the localized UI strings for the gradient test plug-in as static fields. Eclipse NLS fills
 * them from the messages properties bundle in this package when the class loads.
 */
package com.solrotra.nmr.gradtest.language;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS matches each public static String field to the bundle key with the same name, so
	 * renaming a field also means renaming its key in every properties file.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.gradtest.language.messages"; //$NON-NLS-1$
	public static String TITLE_GRADTEST;
	public static String TITLE_WARING;
	public static String MESS_ONLYQ2SUPPORT;
	public static String MESS_OPERATIONERRORSYSSTATUS;
	
	
	public static String STATICCUEERNT;
	public static String MEASUREMENTTIME;
	public static String MEASUREANDCALBRATE;
	
	public static String AUTOMATEDMODE;
	public static String TIMEDMODE;
	public static String INTERVAL;
	public static String SECONDE;
	
	public static String EXPERIMENTGAPMODE;
	public static String REALTIME;
	public static String THRVALUE;
	public static String AUTOMODERUN;
	
	
	public static String ENABLECAL;
	public static String MESSAGE;
	public static String MANUALMODE;
	public static String MEASURE;
	public static String CALIBRATE;
	
	public static String SETTING;
	public static String START;
	public static String STOP;
	
	public static String MONITOR_OPENFILE;
	public static String MONITOR_HISTORY;
	public static String SAVE;
	public static String EXIT;
	
	public static String RUNSTATUS_ERROR;
	public static String RUNSTATUS_IDLE;
	public static String RUNSTATUS_TIMEDMODE;
	public static String RUNSTATUS_EXPGAPMODE;
	public static String RUNSTATUS_MEASUREMODE;
	public static String RUNSTATUS_CALBRATE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
