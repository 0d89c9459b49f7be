/*
 * Lets the user pick six diagram colors and supplies their defaults. The page shows one color
 * editor per key in PreferencesUtil, all bound to the plugin's preference store set in init, so
 * values saved here are what PreferencesUtil reads back. initDefaults, called from
 * DiagramPreferenceInitializer, registers the default RGB for each key, which Restore Defaults
 * falls back to.
 */
package com.solrotra.nmr.sequence.preference.page;

import com.solrotra.nmr.sequence.preference.PreferencePlugin;
import com.solrotra.nmr.sequence.preference.language.Messages;
import com.solrotra.nmr.sequence.preference.util.PreferencesUtil;

import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class DiagramAppearancePreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	
	public DiagramAppearancePreferencePage() {
		// GRID places each label and its color button in aligned columns.
		super(GRID);
	}

	public void init(IWorkbench workbench) {
		// Must be set before the editors load their values, since they read from and write to this
		// store.
		setPreferenceStore(PreferencePlugin.getDefault().getPreferenceStore());
	}

	protected void createFieldEditors() {
		
		addField(new ColorFieldEditor(
				PreferencesUtil.S_TIME,
				Messages.DiagramAppearancePreferencePage_s_color,				
				getFieldEditorParent()));
		addField(new ColorFieldEditor(
				PreferencesUtil.MS_TIME,
				Messages.DiagramAppearancePreferencePage_ms_color,				
				getFieldEditorParent()));
		addField(new ColorFieldEditor(
				PreferencesUtil.US_TIME,
				Messages.DiagramAppearancePreferencePage_us_color,				
				getFieldEditorParent()));
		addField(new ColorFieldEditor(
				PreferencesUtil.NS_TIME,
				Messages.DiagramAppearancePreferencePage_ns_color,				
				getFieldEditorParent()));
		addField(new ColorFieldEditor(
				PreferencesUtil.PHASE,
				Messages.DiagramAppearancePreferencePage_phase,				
				getFieldEditorParent()));
		addField(new ColorFieldEditor(
				PreferencesUtil.POWER,
				Messages.DiagramAppearancePreferencePage_power,				
				getFieldEditorParent()));

	}

	/**
	 * Defaults are stored as text, e.g. MS_TIME gets RGB(210,150,95), which PreferenceConverter
	 * keeps as "210,150,95"; a key left out here would read back as black.
	 */
	public static void initDefaults(IPreferenceStore store) {
		
		PreferenceConverter.setDefault(
				store, 
				PreferencesUtil.S_TIME,
				new RGB(  0,  0,  0));
		
		PreferenceConverter.setDefault(
				store, 
				PreferencesUtil.MS_TIME,
				new RGB(  210,  150,  95));
		
		PreferenceConverter.setDefault(
				store, 
				PreferencesUtil.US_TIME,
				new RGB(  95, 120,  210));
		
		PreferenceConverter.setDefault(
				store, 
				PreferencesUtil.NS_TIME,
				new RGB(  191,  113,  113));
		
		PreferenceConverter.setDefault(
				store, 
				PreferencesUtil.PHASE,
				new RGB(  113,  191,  133));
		
		PreferenceConverter.setDefault(
				store, 
				PreferencesUtil.POWER,
				new RGB(  175,  143,  175));
	}
}
