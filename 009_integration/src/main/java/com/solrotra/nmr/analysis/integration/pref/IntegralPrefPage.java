/*
 * Preference page that edits the digits setting through one integer field, which loads from and
 * saves to the plugin's preference store.
 */
package com.solrotra.nmr.analysis.integration.pref;

import com.solrotra.nmr.analysis.integration.Activator;
import com.solrotra.nmr.analysis.integration.others.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class IntegralPrefPage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
		// The store is set here so the field editor loads and saves against the same store that
		// IntegralPrefHelper reads.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	@Override
	protected void createFieldEditors() {
		// The last argument is the text limit, so only one character can be typed, which allows
		// values from 0 to 9.
		IntegerFieldEditor integrator = new IntegerFieldEditor(
				IntegralPrefHelper.SHOW_DIGITS,
				Messages.IntegralPrefPage_IntegralDigits,
				getFieldEditorParent(),1);
		addField(integrator);
	}

}
