/*
 * Collects a print file name in a modal dialog and keeps the OK button disabled until a non-blank
 * name has been entered. createDialogArea builds a label and a text field, and the dialog
 * registers itself as both verify and modify listener on that field. verifyText rejects any
 * inserted text that holds a forbidden character, and modifyText stores the trimmed text in
 * saveFileName and refreshes the OK button. createContents disables OK once the button bar exists,
 * so the first accepted edit decides its state. Callers read getSaveFileName after the dialog
 * closes.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.prints.language.Messages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DestFileDialog extends Dialog implements VerifyListener, ModifyListener {

	private String title;
	private Text saveDirText = null;
	private Label saveFileLabel = null;// 打印文件名
	private Text saveFileText = null;// 打印文件名

	private String saveDirPath = "";// 打印文件夹
	/**
	 * Starts empty rather than null, because updateOkButtonStatus calls isEmpty on it.
	 */
	private String saveFileName = "";// 打印文件名


	public DestFileDialog(Shell parentShell, String title) {
		super(parentShell);
		// Gives an application-modal shell that can be resized and maximized, with the dialog's
		// default orientation.
		setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.title = title;
	}

	@Override
	protected Control createContents(Composite parent) {
		// The superclass builds both the dialog area and the button bar here, so init must run
		// after this call; before it, getButton(OK_ID) would return null.
		Composite composite = (Composite) super.createContents(parent);
		this.init();
		return composite;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null) {
			shell.setText(title);
		}
	}

	protected void init() {
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// inner panel
		composite.setFont(parent.getFont());
		// Three columns: the label takes one and the text field spans the other two.
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 10;
		gl.marginHeight = 20;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		saveFileLabel = SWTUtil.createLabel(composite, Messages.FileName, new GridData(
				SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		saveFileText = SWTUtil.createText(composite,SWT.BORDER, "", new GridData(SWT.FILL,
				SWT.FILL, true, false, 2, 1));
		// The verify listener screens each insertion before it lands, and the modify listener then
		// sees only accepted text.
		saveFileText.addVerifyListener(this);
		saveFileText.addModifyListener(this);

		return composite;
	}

	/**
	 * 创建目标文件夹按钮
	 *
	 * @param parent
	 */
	@SuppressWarnings("unused")
	private void createSaveDir(Composite parent) {
		SWTUtil.createLabel(parent, Messages.Save_Directory, null);

		this.saveDirText = SWTUtil.createText(parent,
				SWT.BORDER, null, null);
		this.saveDirText.addModifyListener(this);

		Button dirButton = SWTUtil.createButton(parent, SWT.PUSH,
				Messages.Print_Browse, null);
		dirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(
						Display.getDefault().getActiveShell());
				directoryDialog.setText(Messages.Select_Dir);
				directoryDialog.setMessage(Messages.Select_Dir);
				if (!getSaveDirPath().isEmpty()) {
					directoryDialog.setFilterPath(getSaveDirPath());
				}else {
					directoryDialog.setFilterPath(SystemPathManager.getDataPrintTempPath().getAbsolutePath());
				}
				String dir = directoryDialog.open();
				if (dir != null) {
					saveDirText.setText(dir);
				}
			}
		});
	}

	@Override
	public void modifyText(ModifyEvent e) {
		Object source = e.getSource();
		if (source.equals(saveFileText)) {
			// Trimming means a name of only spaces, such as "   ", is stored as "" and leaves OK
			// disabled.
			setSaveFileName(saveFileText.getText().trim());
		}
		updateOkButtonStatus();
	}

	@Override
	public void verifyText(VerifyEvent e) {
		// characters not allowed in a file name
		Pattern pattern = Pattern.compile("[^\\\\/:*?.\"<>|&']*");
		Matcher matcher = pattern.matcher(e.text);
		Object source = e.getSource();
		if (source.equals(saveFileText)) {
			// e.text is only the inserted fragment, so pasting "a.b" is refused as a whole while
			// typing "a" passes; deletions carry empty text, which matches, so they pass.
			if (matcher.matches()) {
				e.doit = true;
			} else {
				if (e.text.length() > 0) {
					e.doit = false;
				} else {
					e.doit = true;
				}
			}
		}
	}

	private void updateOkButtonStatus() {
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		// OK is enabled exactly when the stored, trimmed name is non-empty.
		okButton.setEnabled(!getSaveFileName().isEmpty());
	}

	public String getSaveDirPath() {
		return saveDirPath;
	}

	public void setSaveDirPath(String saveDirPath) {
		this.saveDirPath = saveDirPath;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}
}
