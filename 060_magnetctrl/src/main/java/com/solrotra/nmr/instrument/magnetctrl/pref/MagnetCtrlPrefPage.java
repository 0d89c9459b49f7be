/*
 * Preference page laid out as a grid of field editors; init sets the page description from the
 * message bundle, and field editor creation binds the page to the plug-in's preference store.
 */
package com.solrotra.nmr.instrument.magnetctrl.pref;

import com.solrotra.nmr.instrument.magnetctrl.Activator;
import com.solrotra.nmr.instrument.magnetctrl.language.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * 磁体控制偏好设置页面
 *
 */

public class MagnetCtrlPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	public MagnetCtrlPrefPage() {
		super(GRID);
	}


	public void init(IWorkbench workbench) {
		setDescription(Messages.MagnetCtrlPrefPage_pref_title);
	}
	

	protected void createFieldEditors() {
		// The store is set here so field editors created on this page read and save values in the
		// plug-in's store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());

	}

}
