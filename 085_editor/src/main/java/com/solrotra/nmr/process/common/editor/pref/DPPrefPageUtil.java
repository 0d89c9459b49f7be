/*
 * Gives static, typed read and write access to single diagram settings, so callers need neither
 * the key strings nor the RGB conversion. Each getter and setter pair maps to one key registered
 * in DPPrefInitializer, and a read falls back to that default when no value has been stored. The
 * 3D line width and 2D title position have getters only, and the antialias, title, cursor-info,
 * positive and negative color settings have no accessor here.
 */
package com.solrotra.nmr.process.common.editor.pref;

import com.solrotra.nmr.process.common.editor.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

public class DPPrefPageUtil
{
	/**
	 * The store is fetched once when the class loads, so the plugin Activator must already be
	 * started before any method here is first used; every method shares this one store.
	 */
	private static IPreferenceStore store = Activator.getDefault().getPreferenceStore();
	
	public static boolean getValueOfShowGrid()
	{
		return store.getBoolean("show_grid");
	}
	
	public static void setValueOfShowGrid(boolean showGrid)
	{
		store.setValue("show_grid", showGrid);
	}
	
	public static RGB getValueOfGridColor()
	{
		return PreferenceConverter.getColor(store, "grid_color");
	}
	
	public static void setValueOfGridColor(RGB gridColor)
	{
		PreferenceConverter.setValue(store, "grid_color", gridColor);
	}
	
	public static boolean getValueOfShowBorder()
	{
		return store.getBoolean("show_border");
	}
	
	public static void setValueOfShowBorder(boolean borderChecked)
	{
		store.setValue("show_border", borderChecked);
	}
	
	public static RGB getValueOfBorderColor()
	{
		return PreferenceConverter.getColor(store, "border_color");
	}
	
	public static void setValueOfBorderColor(RGB borderColor)
	{
		PreferenceConverter.setValue(store, "border_color", borderColor);
	}
	
	public static int getValueOfBorderLineWidth()
	{
		return store.getInt("border_line_width");
	}
	
	public static void setValueOfBorderLineWidth(int borderLineWidth)
	{
		store.setValue("border_line_width", borderLineWidth);
	}
	
	public static RGB getValueOfForegroundColor()
	{
		return PreferenceConverter.getColor(store, "foreground_color");
	}
	
	public static void setValueOfForegroundColor(RGB fidForeColor)
	{
		PreferenceConverter.setValue(store, "foreground_color", fidForeColor);
	}
	
	public static RGB getValueOfBackgroundColor()
	{
		return PreferenceConverter.getColor(store, "background_color");
	}
	
	public static void setValueOfBackgroundColor(RGB backgroundColor)
	{
		PreferenceConverter.setValue(store, "background_color", backgroundColor);
	}
	
	/**
	 * Stored as a float, so fractional widths such as 2.5 round-trip unchanged.
	 */
	public static float getValueOfLineWidth()
	{
		return store.getFloat("line_width");
	}
	
	public static void setValueOfLineWidth(float lineWidth)
	{
		store.setValue("line_width", lineWidth);
	}
	
	/**
	 * Returns the stored toString of a FidXUnit constant; callers map the string back to the unit
	 * themselves.
	 */
	public static String getValueOfFidXUnit()
	{
		return store.getString("fid_x_unit");
	}
	
	public static void setValueOfFidXUnit(String unit)
	{
		store.setValue("fid_x_unit", unit);
	}
	
	public static String getValueOfSpecXUnit()
	{
		return store.getString("spec_x_unit");
	}
	
	public static void setValueOfSpecXUnit(String unit)
	{
		store.setValue("spec_x_unit", unit);
	}
	
	public static int getValueOfFidColorListIndex()
	{
		return store.getInt("DIAG_PREF_COLORLIST_SELECT");
	}
	
	/**
	 * DiagPrefPage.performOk writes this so the page reopens on the same color row; SWT reports -1
	 * when no row is selected, and that value is stored as is.
	 */
	public static void setValueOfFidColorListIndex(int colorListIndex)
	{
		store.setValue("DIAG_PREF_COLORLIST_SELECT", colorListIndex);
	}
	
	public static int getValueOf3DLineWidth()
	{
		return store.getInt("line_width_3d_position");
	}
	
	public static String getValueOfTitlePosIn2D()
	{
		return store.getString("title_position_2D");
	}
}
