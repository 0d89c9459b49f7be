/*
 * Adds a top-level page that shows only a localized description: createFieldEditors sets the
 * plugin's store but adds no editors, so there are no values to edit or save.
 */
package com.solrotra.nmr.sequence.preference.page;

import com.solrotra.nmr.sequence.preference.PreferencePlugin;
import com.solrotra.nmr.sequence.preference.language.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This is the general preference page
 */
public class DiagramGeneralPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {

	public DiagramGeneralPreferencePage() {
		super(GRID);
	}

	public void init(IWorkbench workbench) {
		setDescription(Messages.DiagramGeneralPreferencePage_description);
	}

	protected void createFieldEditors() {
		setPreferenceStore(PreferencePlugin.getDefault().getPreferenceStore());
	}
}
