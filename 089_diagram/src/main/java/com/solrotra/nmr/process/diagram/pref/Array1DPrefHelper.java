/*
 * Reads the 1D-array trace coloring preferences from the plugin's preference store and turns them
 * into a color for each trace. The string getters fall back to the store default when the stored
 * value is empty, and the mode getter falls back further to gradient. getColorForTrace uses the
 * palette in palette mode when a non-empty palette is found for the stored name. Otherwise it
 * takes one entry of a gradient built between the start and end colors.
 */
package com.solrotra.nmr.process.diagram.pref;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.diagram.Activator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class Array1DPrefHelper {

	public static final String SPECTRUM_GRADIENT_START_COLOR = "Spectrum_Gradient_Start_Color"; //$NON-NLS-1$
	public static final String SPECTRUM_GRADIENT_END_COLOR = "Spectrum_Gradient_End_Color"; //$NON-NLS-1$
	public static final String SPECTRUM_COLOR_MODE = "Spectrum_Color_Mode"; //$NON-NLS-1$
	public static final String SPECTRUM_COLOR_PALETTE = "Spectrum_Color_Palette"; //$NON-NLS-1$
	/**
	 * These two values are the same strings that ColorModeFieldEditor stores, so the preference
	 * page and this helper read the same mode.
	 */
	public static final String MODE_GRADIENT = "GRADIENT"; //$NON-NLS-1$
	public static final String MODE_PALETTE = "PALETTE"; //$NON-NLS-1$

	public static RGB getGradientStartColorFor1DArray(){
		return PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), SPECTRUM_GRADIENT_START_COLOR);
	}

	public static RGB getGradientEndColorFor1DArray(){
		return PreferenceConverter.getColor(Activator.getDefault().getPreferenceStore(), SPECTRUM_GRADIENT_END_COLOR);
	}

	/**
	 * An empty stored name is replaced by the default name, so the registry lookup receives the
	 * initializer's default rather than an empty string.
	 */
	public static String getColorPaletteName() {
		String name = Activator.getDefault().getPreferenceStore().getString(SPECTRUM_COLOR_PALETTE);
		if (name == null || name.isEmpty()) {
			name = Activator.getDefault().getPreferenceStore().getDefaultString(SPECTRUM_COLOR_PALETTE);
		}
		return name;
	}

	public static ColorPalette getColorPalette() {
		return ColorPaletteRegistry.getPaletteByName(getColorPaletteName());
	}

	/**
	 * Falls back in order: stored value, then store default, then gradient, so callers always get
	 * a non-empty mode.
	 */
	public static String getColorMode() {
		String mode = Activator.getDefault().getPreferenceStore().getString(SPECTRUM_COLOR_MODE);
		if (mode == null || mode.isEmpty()) {
			mode = Activator.getDefault().getPreferenceStore().getDefaultString(SPECTRUM_COLOR_MODE);
		}
		if (mode == null || mode.isEmpty()) {
			mode = MODE_GRADIENT;
		}
		return mode;
	}

	public static boolean isGradientMode() {
		return MODE_GRADIENT.equals(getColorMode());
	}

	public static boolean isPaletteMode() {
		return MODE_PALETTE.equals(getColorMode());
	}

	/**
	 * A negative index gives black. In palette mode with a 10-color palette, index 13 maps to
	 * color 3. Otherwise the index is used directly on the list of totalCount gradient colors
	 * built on each call.
	 */
	public static Color getColorForTrace(int index, int totalCount) {
		if (index < 0) {
			return ColorConstants.black;
		}
		if (isPaletteMode()) {
			ColorPalette palette = getColorPalette();
			if (palette != null && palette.getColorCount() > 0) {
				RGB[] swtColors = palette.getColors();
				// palette colors repeat when there are more traces than colors
				int colorIndex = index % swtColors.length;
				return ResourcesBuffer.getColor(swtColors[colorIndex]);
			}
		}
		return ResourcesBuffer.getGradientColors(
				getGradientStartColorFor1DArray(),
				getGradientEndColorFor1DArray(),
				totalCount).get(index);
	}
}
