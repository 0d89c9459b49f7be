/*
 * Names the six color preference keys and turns their stored values into SWT colors for the
 * diagram. Each getter reads the RGB for its key from the store captured once at class load and
 * converts it through a packed integer into a Color.
 */
package com.solrotra.nmr.sequence.preference.util;

import com.solrotra.nmr.sequence.preference.PreferencePlugin;

import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class PreferencesUtil {
	
	public static final String S_TIME = "sTime";
	
	public static final String MS_TIME = "msTime";
	
	public static final String US_TIME = "usTime";
	
	public static final String NS_TIME = "nsTime";
	
	public static final String PHASE = "phase";
	
	public static final String POWER = "power";
	/**
	 * Read when the class first loads, so the plugin must already be started; otherwise getDefault
	 * returns null and class initialization fails.
	 */
	private static IPreferenceStore store =PreferencePlugin.getDefault().getPreferenceStore();
	
	public static Color getTimeSColor() {
		// Reads the user's value or, if none, the default registered by initDefaults; e.g. (0,0,0)
		// for S_TIME.
		RGB rgb =PreferenceConverter.getColor(store,S_TIME);
		return FigureUtilities.integerToColor(FigureUtilities.RGBToInteger(rgb));
	}
	public static Color getTimeMSColor() {
		RGB rgb =PreferenceConverter.getColor(store, MS_TIME);
		return FigureUtilities.integerToColor(FigureUtilities.RGBToInteger(rgb));
	}
	public static Color getTimeUSColor() {
		RGB rgb =PreferenceConverter.getColor(store, US_TIME);
		return FigureUtilities.integerToColor(FigureUtilities.RGBToInteger(rgb));
	}
	public static Color getTimeNSColor() {
		RGB rgb =PreferenceConverter.getColor(store, NS_TIME);
		return FigureUtilities.integerToColor(FigureUtilities.RGBToInteger(rgb));
	}
	public static Color getPhaseColor() {
		RGB rgb =PreferenceConverter.getColor(store,PHASE);
		return FigureUtilities.integerToColor(FigureUtilities.RGBToInteger(rgb));
	}
	public static Color getPowerColor() {
		RGB rgb =PreferenceConverter.getColor(store, POWER);
		return FigureUtilities.integerToColor(FigureUtilities.RGBToInteger(rgb));
	}
}
