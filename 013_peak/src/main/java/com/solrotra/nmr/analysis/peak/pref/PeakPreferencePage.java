/*
 * Preference page that edits ShowDigits through a single integer field; the workbench calls init
 * first to bind the page to the plugin store, and the field editor then loads from and saves to
 * that store.
 */
package com.solrotra.nmr.analysis.peak.pref;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.others.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PeakPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		// The last argument limits the text to one character, so with the editor's default
		// non-negative range only values 0 to 9 can be entered.
		addField(new IntegerFieldEditor(PeakPrefHelper.SHOW_DIGITS,
				Messages.PeakPreferencePage_PeakLabelDigits, getFieldEditorParent(), 1));
	}
	
}
