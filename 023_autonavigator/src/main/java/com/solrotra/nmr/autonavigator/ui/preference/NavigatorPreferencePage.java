package com.solrotra.nmr.autonavigator.ui.preference;

import com.solrotra.nmr.autonavigator.Activator;
import com.solrotra.nmr.autonavigator.language.Messages;
import com.solrotra.nmr.autonavigator.ui.decorators.AutoWorkSpaceLabelDecorator;
import com.solrotra.nmr.autonavigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.autonavigator.ui.preference.util.INavigatorPreferenceConstants;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page with two check boxes that control how the Auto Navigator labels exp nodes and
 * its root.
 */
public class NavigatorPreferencePage extends FieldEditorPreferencePage
		implements IWorkbenchPreferencePage {
	/*
	 %config_autonavigator_pref = Configuration of AutoNavigator preference
	 %show_puseqname_on_expNode = Show the parameter ( name value ) of puseqname on the node of exp on AutoNavigator.
	 %show_filepath_on_username = Show user Name default (USERNAME) instead of the path of the runing file on the root of the Auto Navigator.
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPropertyPage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench aWorkbench) {
		setDescription(Messages.NavigatorPreferencePage_config_autonavigator_pref);		
		// Set here, before createFieldEditors runs, so the editors load from and save to the
		// plug-in's own store.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	@Override
	protected void createFieldEditors() {
		addField(
				new BooleanFieldEditor(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO,
						Messages.NavigatorPreferencePage_show_puseqname_on_expNode, getFieldEditorParent()));
		
		addField(
				new BooleanFieldEditor(INavigatorPreferenceConstants.ROOT_STYLE_AUTO,
						Messages.NavigatorPreferencePage_show_filepath_on_username, getFieldEditorParent()));
	}
	
	@Override
	public boolean performOk() {
		// Read before super.performOk() writes the editors to the store, so the comparison below
		// can see a change.
		boolean oldOfS = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO);
		boolean oldRT = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.ROOT_STYLE_AUTO);
		
		super.performOk();
		
		boolean currentOfS = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.DECORATORS_STYLE_AUTO);
		boolean currentRT = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.ROOT_STYLE_AUTO);
		
		// XOR is true only when the value flipped, so a decorator is redrawn only for the option
		// that actually changed. A decorator that has decorated nothing yet has no instance.
		if ( oldOfS ^ currentOfS && AutoWorkSpaceLabelDecorator.getAutoWorkSpaceLabelDecorator() != null ){
			AutoWorkSpaceLabelDecorator.getAutoWorkSpaceLabelDecorator().refresh();
		}
		
		if (oldRT ^ currentRT && RootDecorator.getRootDecorator() != null){
			RootDecorator.getRootDecorator().refresh();
		}
		
		// The result of super.performOk() is ignored; the page always accepts OK.
		return true;
	}

}
