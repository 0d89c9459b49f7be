/*
 * Holds the property sheet's localized labels as static strings. Eclipse NLS fills them from the
 * messages bundle when the class first loads, and property sources use them as descriptor display
 * names.
 */
package com.solrotra.nmr.process.propertysheet.others;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS matches each key in this bundle to the public static field of the same name, so a
	 * renamed field needs a renamed key.
	 */
	private static final String BUNDLE_NAME = "com.solrotra.nmr.process.propertysheet.others.messages"; //$NON-NLS-1$
	public static String Property_backColor;
	public static String Property_borderColor;
	public static String Property_borderLineWidth;
	public static String Property_bottomAxis;
	public static String Property_foreColor;
	public static String Property_gridColor;
	public static String Property_hasBorder;
	public static String Property_hasGrid;
	public static String Property_integralLabels;
	public static String Property_integralLines;
	public static String Property_leftAxis;
	public static String Property_leftProjection;
	public static String Property_lineWidth;
	public static String Property_moleculeStructure;
	public static String Property_multiplets;
	public static String Property_negColor;
	public static String Property_peaks;
	public static String Property_posColor;
	public static String Property_rightAxis;
	public static String Property_showCursorInfo;
	public static String Property_title;
	public static String Property_topAxis;
	public static String Property_topProjection;
	public static String Property_useAntialias;
	public static String Property_visible;
	public static String Property_xUnit;
	public static String Property_yUnit;
	static {
		// Runs once at class load, so the fields are set before any caller can read them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, since only the static fields are meant to be used.
	 */
	private Messages() {
	}
}
