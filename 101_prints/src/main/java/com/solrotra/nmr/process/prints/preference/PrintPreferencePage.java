/*
 * Lets the user set print options in the workbench preferences: a resolution from three fixed
 * values, a placement unit of percent or millimetres, and a JPG or PNG logo file. init points the
 * page at the plugin's preference store, where each editor loads and saves its value under the
 * matching key.
 */
package com.solrotra.nmr.process.prints.preference;

import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * @Description The preference page for print settings.
 */
public class PrintPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {
    
	public void init(IWorkbench workbench) {
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

    protected void createFieldEditors() {
        // Each entry pairs a label with the stored value, and here they are equal, so the store
        // holds the dpi as text such as "360".
        addField(new ComboFieldEditor(PreferenceConstants.DPI_NUM, Messages.PDFExport_dpiWindow_property,
                new String[][]{{"120", "120"}, {"360", "360"}, {"600", "600"}}, getFieldEditorParent()));
        addField(new ComboFieldEditor(PreferenceConstants.PLACEMENT_UNIT,
                Messages.PrintPreferencePage_placeUnit,
                new String[][]{{"%", "%"}, {"mm", "mm"}}, getFieldEditorParent()));
        FileFieldEditor logoPath = new FileFieldEditor(PreferenceConstants.LOGO_PATH, Messages.PrintPreferencePage_logoPath, getFieldEditorParent());
        // Both patterns sit in one filter entry, so the file dialog lists JPG and PNG files
        // together.
        logoPath.setFileExtensions(new String[]{"*.jpg;*.png"});
        addField(logoPath);
    }
}
