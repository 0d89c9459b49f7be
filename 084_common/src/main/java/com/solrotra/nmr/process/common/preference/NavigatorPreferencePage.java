/*
 * Registers a workbench preference page that has no field editors and an empty init, so the page
 * shows no settings of its own.
 */
package com.solrotra.nmr.process.common.preference;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class NavigatorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
		
	}

	@Override
	protected void createFieldEditors() {
	}
}
