/*
 * Holds localized text for the linear-prediction processing code as public static strings, which
 * Eclipse NLS fills from a properties bundle when the class is first loaded, so callers read the
 * fields directly.
 */
package com.solrotra.nmr.process.linearprediction.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle in this package, used by the static initializer to locate
	 * the file.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.linearprediction.others.messages"; //$NON-NLS-1$
	/**
	 * NLS assigns each field the value whose key matches the field name exactly, so renaming a
	 * field requires renaming its key.
	 */
	public static String LPProcess_0;
	public static String LPProcess_10;
	public static String LPProcess_11;
	public static String LPProcess_7;
	public static String LPProcess_8;
	public static String LPProcess_9;
	public static String LPProcess_back_invalid;
	public static String LPProcess_effectiveFew;
	public static String LPProcess_lpFailed;
	public static String LPProcess_lpCANNOT;
	public static String LPProcess_12;
	public static String LPProcess_13;
	public static String LPProcess_14;
	public static String LPProcess_15;
	public static String LPProcess_0Fn;
	public static String LPProcess_10Fn;
	public static String LPProcess_11Fn;
	public static String LPProcess_7Fn;
	public static String LPProcess_8Fn;
	public static String LPProcess_9Fn;
	public static String LPProcess_effectiveFewFn;
	public static String LPProcess_lpFailedFn;
	public static String LPProcess_lpCANNOTFn;
	public static String LPProcess_12Fn;
	public static String LPProcess_13Fn;
	public static String LPProcess_14Fn;
	public static String LPProcess_15Fn;
	static {
		// initialize resource bundle 初始化资源束
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation, because all text lives in static fields.
	 */
	private Messages() {
	}
}
