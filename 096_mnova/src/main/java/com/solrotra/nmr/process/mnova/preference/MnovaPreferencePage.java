/*
 * Preference page for choosing the external program's executable. The path is stored under
 * MNOVA_PATH in Activator's preference store. init attaches that store. createContents builds a
 * text field seeded from the store and a Browse button that fills the field from a file dialog.
 * Only performOk writes the field back, and it refuses a directory. Restore Defaults changes only
 * the field.
 */
package com.solrotra.nmr.process.mnova.preference;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.mnova.Activator;
import com.solrotra.nmr.process.mnova.others.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MnovaPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Stays null until createContents runs, which is why performOk checks it.
	 */
	protected Text dirText = null;
	
	protected Button button = null;
	
	public MnovaPreferencePage() {
	}

	public MnovaPreferencePage(String title) {
		super(title);
	}

	public MnovaPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	public void init(IWorkbench workbench) {
		setDescription(Messages.MnovaPreferencePage_Description);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
	}

	protected Control createContents(Composite parent) {
		
		Composite com1 = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Two columns put the text field and the Browse button on one row, and the zero margins
		// align the row with the page edge.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		com1.setLayout(layout);
		
		IPreferenceStore preferenceStore = getPreferenceStore();
		dirText = createText(com1, null);
		dirText.setText( preferenceStore.getString(MnovaPreferenceConstants.MNOVA_PATH));
		
		
		button = createButton(com1, Messages.Mnova_Browse);
		
		return com1;
	}
	
	private Text createText(Composite parent, GridData gridData) {
		return SWTUtil.createText(parent, SWT.BORDER, null, gridData);
	}
	
	private Button createButton(Composite parent, String label) {
		Button button = SWTUtil.createButton(parent, SWT.PUSH, label, null);
		// Gives the button the page's standard button width and height.
		setButtonLayoutData(button);
		button.setEnabled( true);
		button.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDirectoryDialog();
			}
		});
		return button;
	}
	
	private void openDirectoryDialog() {
		FileDialog dialog = new FileDialog(getShell());
		// open returns null when the dialog is cancelled, which leaves the field as it was.
		String dialogFile = dialog.open();
		if (dialogFile != null) {
			updataText(dialogFile);
		}
	}
	
	private void updataText(String selectedDir) {
		// An empty selection keeps the previous text.
		if (!selectedDir.isEmpty()) {
			dirText.setText(selectedDir);
		}
	}
	
	protected void performDefaults() {
		// Populate the path text field with the default value
		IPreferenceStore preferenceStore = getPreferenceStore();
		// Only the field is reset. The store keeps its old value until OK or Apply runs performOk.
		dirText.setText( preferenceStore.getDefaultString(MnovaPreferenceConstants.MNOVA_PATH));
	}
	
	public boolean performOk() {
		// store the value of the path text field
		IPreferenceStore preferenceStore = getPreferenceStore();
		if( dirText != null)
		{
			File nmrRoot = new File(dirText.getText());
				// Only an existing directory is rejected, with a warning, and the page stays open.
				// An empty or nonexistent path passes because isDirectory is false for it.
				if (nmrRoot.isDirectory()) {
					MessageDialog.openWarning(getShell(), "Error",Messages.Folder_Cannot_Be_Executed);
					return false;
			}
			// The text is stored exactly as typed, without trimming, and OpenMnovaHandler later
			// reads it back to launch the program.
			preferenceStore.setValue(MnovaPreferenceConstants.MNOVA_PATH, dirText.getText());
		}
		// If the page was never shown, dirText is null, so nothing is written and OK still
		// succeeds.
		return true;
	}

	
}
