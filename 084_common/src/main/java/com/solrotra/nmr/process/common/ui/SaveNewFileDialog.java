/*
 * Dialog that copies an .nmr file to a new name in the same directory. The constructor derives a
 * default name from the source file and plane text, the modify listener validates each edit and
 * enables OK only for a non-empty, valid, not-yet-existing name, and okPressed performs the copy
 * before closing. getDestFile then gives the absolute path of the copy.
 */
package com.solrotra.nmr.process.common.ui;

import com.solrotra.nmr.common.util.FileOperator;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.process.common.others.Messages;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SaveNewFileDialog extends Dialog {
	private String sourceFile = "";
	private String titleName = Messages.SaveNewFileDialog_SaveAs;
	private String parentPath = "";
	private String fileName = "";
	private Text textName;
	private Label labelMessage;

	public SaveNewFileDialog(Shell parentShell, String sourceFile, String planeInfo) {
		super(parentShell);
		this.sourceFile = sourceFile;
		File file = new File(sourceFile);
		parentPath = file.getParent();
		// Replaces only a trailing ".nmr": "a.nmr" with planeInfo "F3-F2-3" becomes "a-F3-F2-3"; a
		// name without that suffix is kept unchanged and gets no plane text.
		fileName = file.getName().replaceFirst("\\.nmr$", "-" + planeInfo);
	}

	@Override
	protected Point getInitialSize(){
		// Widens the default size by 70 pixels and keeps the computed height.
		return new Point(super.getInitialSize().x + 70, super.getInitialSize().y);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(titleName);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = (Composite) super.createContents(parent);
		// Must run after super.createContents, which builds the dialog area and the OK button that
		// the listener uses.
		init();
		return composite;
	}

	private void init() {
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String text = textName.getText();
				Button okButton = getButton(IDialogConstants.OK_ID);
				if (text.isEmpty()) {
					labelMessage.setText(Messages.SaveNewFileDialog_NoEmpty);
					okButton.setEnabled(false);
				} else if (!text.trim().matches(RegExp.windows_filename)) {
					labelMessage.setText(Messages.SaveNewFileDialog_invalidInput);
					okButton.setEnabled(false);
				} else {
					// A typed ".nmr" suffix is dropped before the existence check because the
					// suffix is always added, so "b" and "b.nmr" test the same file.
					if (text.endsWith(".nmr")){
						text = text.replaceFirst("\\.nmr$", "");
					}
					
					if (new File(parentPath, text + ".nmr").exists()) {
						labelMessage.setText(Messages.SaveNewFileDialog_AlreadyExists);
						okButton.setEnabled(false);
					} else {
						labelMessage.setText("");
						okButton.setEnabled(true);
					}
				}
			}
		});
		// Setting the default name fires the listener, so the initial name is validated and OK
		// starts enabled or disabled accordingly.
		textName.setText(fileName);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the prompt label and the message span both, while the middle row pairs the
		// name field with a fixed ".nmr" suffix label.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		applyDialogFont(composite);

		Label label1 = new Label(composite, SWT.NONE);
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));
		label1.setText(Messages.SaveNewFileDialog_NewName);

		textName = new Text(composite, SWT.NONE);
		textName.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label2 = new Label(composite, SWT.NONE);
		label2.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		label2.setText(".nmr");
		
		labelMessage = new Label(composite, SWT.NONE);
		labelMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		labelMessage.setText("");
		return composite;
	}
	
	@Override
	protected void okPressed() {
		fileName = textName.getText();
		if (fileName.endsWith(".nmr")){
			fileName = fileName.replaceFirst("\\.nmr$", "");
		}
		File newFile = new File(parentPath, fileName + ".nmr");
		// Asks before overwriting if the target exists when OK is pressed; declining leaves the
		// dialog open and copies nothing.
		if (new File(parentPath, fileName+".nmr").exists()){
			boolean result = MessageDialog.openQuestion(getShell(), titleName, 
					fileName + Messages.SaveNewFileDialog_Override);
			if (!result){
				return;
			}
		}
		FileOperator.copyFile(new File(sourceFile), newFile, true);
		super.okPressed();
	}
	
	public String getDestFile() {
		// Before OK is pressed this is the constructor's default name; afterwards it is the name
		// the file was copied to.
		return new File(parentPath, fileName+".nmr").getAbsolutePath();
	}
}
