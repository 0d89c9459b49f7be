package com.solrotra.nmr.navigator.ui.preference;

import com.solrotra.nmr.navigator.Activator;
import com.solrotra.nmr.navigator.ui.decorators.RootDecorator;
import com.solrotra.nmr.navigator.ui.decorators.WorkSpaceLabelDecorator;
import com.solrotra.nmr.navigator.ui.preference.util.INavigatorPreferenceConstants;
import com.solrotra.nmr.navigator.util.Messages;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class NavigatorPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	/**
	 * The preference store is attached in init, not here.
	 */
	public NavigatorPreferencePage() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		setDescription(Messages.NavigatorPreferencePage_description);
		// This is the plug-in's own store, which NavigatorPreferencePageUtil also reads. Saved
		// values are therefore visible there at once.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {
		// Each checkbox is bound to its key. The unsaved default of true comes from
		// NavigatorPreferencePageInitializer.
		addField(new BooleanFieldEditor(INavigatorPreferenceConstants.DECORATORS_STYLE,Messages.NavigatorPreferencePage_decoratorCheckbox,getFieldEditorParent()));
		addField(new BooleanFieldEditor(INavigatorPreferenceConstants.ROOT_STYLE,Messages.NavigatorPreferencePage_rootCheckbox,getFieldEditorParent()));
	}
	
	@Override
	public boolean performOk() {
		// These values must be read before super.performOk, because that call writes the editors'
		// values into the store.
		boolean old_style = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.DECORATORS_STYLE);
		boolean old_style_root =getPreferenceStore().getBoolean(INavigatorPreferenceConstants.ROOT_STYLE);
		
		 super.performOk();
		 
		boolean new_style = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.DECORATORS_STYLE);
		boolean new_style_root = getPreferenceStore().getBoolean(INavigatorPreferenceConstants.ROOT_STYLE);
		
		// XOR is true only when the value changed, so decorators are refreshed only on an actual
		// change.
		if(old_style^ new_style){
			//如果组合装饰风格发生变化则刷新装饰
			WorkSpaceLabelDecorator.getWorkSpaceLabelDecorator().refresh();
	 	}
		
		if(old_style_root^ new_style_root){
			//如果根节点装饰风格发生变化则刷新装饰
			RootDecorator.getRootDecorator().refresh();
	 	}
		// Returns true whatever super.performOk returned, so the dialog always accepts OK.
		return true;
	}
	
	
}
