/*
 * Modal dialog that collects where and how to export an image: a file name, one of three image
 * formats, a save directory, a dpi value and RGB or gray output. createDialogArea builds the
 * widgets and fills the directory and dpi from the plugin preference store. While the dialog is
 * open, listeners keep dpi and isGray current. okPressed builds the final name from the text field
 * plus the format's extension, checks the directory with isDestInvalid, and stays open on a bad
 * name, a bad directory or an existing file. Callers read the result through the getters after the
 * dialog closes with OK; the directory is written back to the preferences once it passes its
 * check.
 */
package com.solrotra.nmr.process.prints.dialog;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.language.Messages;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportFileDialog extends Dialog implements VerifyListener {
	private String title;
	private Text saveDirText = null;
	private Text saveFileText = null;
	private Combo filterNamesCombo = null;
	private String saveDirPath = "";// save absolute path of dir
	private String saveFileName = "";// save temporary variable of file

	/**
	 * Initial content of the file-name field; the constructor also seeds saveFileName with it plus
	 * ".png".
	 */
	private String fileName;
	/**
	 * Only read and written through setExtension and getExtension; okPressed uses a local of the
	 * same name, so this field does not affect the built file name.
	 */
	private String extension = "";
	/**
	 * Index into the format list (0 PNG, 1 JPEG, 2 BMP), taken from the combo on OK or set by
	 * extensionIndex; the combo itself always opens on PNG.
	 */
	private int filterIndex = 0;
	/**
	 * Dots per inch, filled from the dpi combo as soon as it is built and updated on every change.
	 */
	private int dpi = 0;
	/**
	 * True for gray output; stays false until the user clicks a radio button or setGray is called.
	 */
	private boolean isGray = false;

	public ExportFileDialog(Shell parentShell, String title, String fileName) {
		super(parentShell);
		this.setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL
				| Window.getDefaultOrientation());
		this.title = title;
		this.fileName = fileName;
		// Gives getSaveFileName a value even if okPressed never runs.
		this.saveFileName = fileName + ".png";
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (this.title != null){
			shell.setText(title);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setFont(parent.getFont());
		// Three columns: most rows hold a label, an input and a third control (format combo,
		// browse button or filler label).
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 10;
		gl.marginHeight = 20;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		SWTUtil.createLabel(composite, Messages.FileName, null);
		saveFileText = SWTUtil.createText(composite, SWT.BORDER, fileName, null);
		saveFileText.addVerifyListener(this);

		// okPressed derives the extension from these strings, so each must keep the form
		// NAME(*.ext).
		filterNamesCombo = new Combo(composite, SWT.READ_ONLY);
		filterNamesCombo.add("PNG(*.png)");
		filterNamesCombo.add("JPEG(*.jpeg)");
		filterNamesCombo.add("BMP(*.bmp)");
		filterNamesCombo.select(0);

		createSaveDir(composite);
		
		createDpi(composite);
		
		createType(composite);
		
		return parent;
	}
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE | SWT.MAX;
	}

	private void createSaveDir(Composite parent) {
		SWTUtil.createLabel(parent, Messages.Save_Directory, null);

		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The last directory accepted by okPressed; when nothing is stored, the browse dialog
		// starts at the print temp path instead.
		this.saveDirPath = store.getString("exportdir");

		saveDirText = SWTUtil.createText(parent, SWT.BORDER, this.saveDirPath, null);
		Button dirButton = SWTUtil.createButton(parent, SWT.PUSH, Messages.Print_Browse, null);
		dirButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog directoryDialog = new DirectoryDialog(Display.getDefault()
						.getActiveShell());
				directoryDialog.setText(Messages.Select_Dir);
				directoryDialog.setMessage(Messages.Select_Dir);
				// getSaveDirPath holds the stored or last accepted path, not what is currently
				// typed in the field.
				if (!getSaveDirPath().isEmpty()) {
					directoryDialog.setFilterPath(getSaveDirPath());
				} else {
					directoryDialog.setFilterPath(SystemPathManager.getDataPrintTempPath()
							.getAbsolutePath());
				}
				String dir = directoryDialog.open();
				// open returns null on cancel, and the field then keeps its text.
				if (dir != null) {
					saveDirText.setText(dir);
				}
			}
		});
	}

	/**
	 * 以dpi(dots per inch),即一英寸为单位 dpi越大图片质量越高,文件越大
	 * 
	 * @param composite
	 */
	private void createDpi(Composite composite) {
		new Label(composite, SWT.NONE).setText(Messages.PDFExport_dpiWindow_property);
		final Combo dpiCombo = new Combo(composite, SWT.READ_ONLY);
		dpiCombo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true,1,1));
		dpiCombo.add("120");
		dpiCombo.add("360");
		dpiCombo.add("600");
		dpiCombo.add("1200");
		
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Only "360", "600" and "1200" select a non-default item; any other stored string falls
		// back to 120.
		String dpiStr = store.getString("dpiNum");
		if (dpiStr != null) {
			switch (dpiStr) {
			case "360":
				dpiCombo.select(1);
				break;
			case "600":
				dpiCombo.select(2);
				break;
			case "1200":
				dpiCombo.select(3);
				break;
			default:
				dpiCombo.select(0);
				break;
			}
		} else {
			dpiCombo.select(0);// default value
		}
		// Reads back the selected item, so dpi holds one of the four listed values even if the
		// user never touches the combo.
		this.dpi = Integer.valueOf(dpiCombo.getText());

		dpiCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String ratiotext = dpiCombo.getText();
				// The empty check keeps Integer.valueOf from throwing on a blank combo text.
				if (!ratiotext.isEmpty()) {
					dpi = Integer.valueOf(ratiotext);
				}
			}
		});
		// Filler cell that completes the three-column row.
		SWTUtil.createLabel(composite, "", new GridData());
	}
	
	/**
	 * Radio buttons choosing RGB or gray output.
	 * @param composite
	 */
	private void createType(Composite composite) {
		new Label(composite, SWT.NONE).setText("Type");
		Group childCom = new Group(composite, SWT.NONE);
		childCom.setLayout(new GridLayout(2, false));
		childCom.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		
		Button btn1 = SWTUtil.createButton(childCom, SWT.RADIO, "RGB", new GridData());
		// SWT sends a selection event to both the newly selected and the deselected radio, so each
		// listener sets isGray from its own state and the two agree.
		btn1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				isGray = !button.getSelection();
			}
		});
        Button btn2 = SWTUtil.createButton(childCom, SWT.RADIO, "Gray", new GridData());
        btn2.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		Button button = (Button) e.getSource();
        		isGray = button.getSelection();
        	}
        });
        // Setting the selection in code fires no selection event, so isGray keeps its current
        // field value here.
        btn1.setSelection(true);
	}

	@Override
	protected void okPressed() {
		// The directory is read from the text field only now, so browsing and typing both end up
		// here.
		this.saveDirPath = this.saveDirText.getText().trim();

		String text = filterNamesCombo.getText();
		filterIndex = filterNamesCombo.getSelectionIndex();
		int index1 = 0;
		int index2 = 0;
		// The extension is the combo text from the first '.' up to ')': "PNG(*.png)" gives indexes
		// 5 and 9 and the substring ".png".
		index1 = text.indexOf(".");
		index2 = text.indexOf(")");
		String extension = text.substring(index1, index2);
		// An empty name field yields just the extension, e.g. ".png", which the check below
		// catches because the dot is then at index 0.
		this.saveFileName = this.saveFileText.getText().trim() + extension;

		File destDir = new File(this.saveDirPath);
		File destFile = new File(destDir, this.saveFileName);
		if (this.saveFileName.indexOf(".") == 0 || this.saveFileName.isEmpty()) {
			MessageDialog.openError(this.getShell(), Messages.ExportDialog_messageDialog_title,
					Messages.ExportDialog_messageDialog_invalidFileName);
			return;
		}
		if (isDestInvalid(destDir)) {
			MessageDialog.openError(this.getShell(), Messages.ExportDialog_messageDialog_title,
					Messages.ExportDialog_messageDialog_invalidSaveDir);
			return;
		} else {
			// Stored before the existing-file checks, so the directory is remembered even if OK is
			// then refused.
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			store.putValue("exportdir", destDir.getAbsolutePath());
		}

		// An existing plain file is never overwritten: the user is warned and the dialog stays
		// open.
		if (destFile.exists()) {
			if (!destFile.isDirectory()) {
				MessageDialog.openWarning(this.getShell(), Messages.ExportDialog_messageDialog_title,
						NLS.bind(Messages.ExportHandler_expExist, destFile.getAbsolutePath()));
				return;
			} else {
				// With saveFileName "a.png", the target becomes destDir/a.png/a.png.
				// That target is also checked for existence.
				this.saveFileName = this.saveFileName + "/" + this.saveFileName;
				destFile = new File(destDir, this.saveFileName);// Update file path
				if (destFile.exists()) {
					MessageDialog.openWarning(this.getShell(), Messages.ExportDialog_messageDialog_title,
							NLS.bind(Messages.ExportHandler_expExist, destFile.getAbsolutePath()));
					return;
				}
			}
		}
		super.okPressed();
	}

	/**
	 * Returns false when destDir, or its nearest existing ancestor, is a directory, so
	 * not-yet-created folders under an existing one pass: for C:\out\new with C:\out present, the
	 * loop steps up once and returns false. Each name visited must match RegExp.windows_filename;
	 * a name that does not match ends the loop and counts as invalid, and an existing
	 * non-directory on the way is invalid too.
	 */
	private boolean isDestInvalid(File destDir) {
		File parent = destDir;
		File child = null;
		while (parent.getName().matches(RegExp.windows_filename)) {
			if (parent.exists()) {
				if (parent.isDirectory()) {
					return false;
				}
				return true;
			}
			child = parent;
			parent = child.getParentFile();
			if (parent == null) {
				break;
			}
		}
		// The walk passed the top of the path without finding anything that exists; the path is
		// accepted only if the last element reached is one of the file-system roots.
		if (parent == null && child != null) {
			// roots
			File[] roots = File.listRoots();
			if (roots != null) {
				for (File root : roots) {
					if (child.equals(root)) {
						return false;
					}
				}
				return true;
			}
		}
		// Also reached when listRoots returns null.
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is created, so the dialog is left by OK or by the window's close
		// control.
		super.createButton(parent, IDialogConstants.OK_ID, Messages.PDFExportConfirmAction_name, true);
	}

	protected Point getInitialSize() {
		// Preferred size of the whole shell, widened by 20 pixels.
		Point size = this.getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		size.x = size.x + 20;
		return size;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getExtension() {
		return extension;
	}
	
	/**
	 * Only limited input: the file name allows Chinese characters, English
	 * letters, digits, "_", "-" and space
	 */
	@Override
	public void verifyText(VerifyEvent e) {
		String regExpression = "[\u4e00-\u9fa5A-Za-z0-9_ -]+";
		Pattern pattern = Pattern.compile(regExpression);
		// e.text holds only the inserted fragment, not the whole field, and the pattern must match
		// all of it, so a paste with one disallowed character, such as a dot, is rejected as a
		// whole.
		Matcher matcher = pattern.matcher(e.text);
		Object source = e.getSource();
		// The listener is registered only on saveFileText; events from any other source are left
		// untouched.
		if (source.equals(saveFileText)) {
			if (matcher.matches()) {
				e.doit = true;
			} else if (e.text.length() > 0) {
				e.doit = false;
			} else {
				e.doit = true;
			}
		}
	}

	/**
	 * Maps a lowercase extension to a filter index and returns true; any other string, including
	 * ".PNG", leaves filterIndex unchanged and returns false.
	 */
	public boolean extensionIndex(String string) {
		switch (string) {
		case ".bmp":
			setFilterIndex(2);
			return true;
		case ".png":
			setFilterIndex(0);
			return true;
		case ".jpeg":
			setFilterIndex(1);
			return true;
		case ".tiff":
			setFilterIndex(3);
			return true;
		}
		return false;
	}

	public int getFilterIndex() {
		return filterIndex;
	}

	public void setFilterIndex(int filterIndex) {
		this.filterIndex = filterIndex;
	}

	public String getSaveDirPath() {
		return saveDirPath;
	}

	/**
	 * After OK this is the name with extension, or "a.png/a.png" when a directory named "a.png"
	 * exists; it is relative to getSaveDirPath.
	 */
	public String getSaveFileName() {
		return saveFileName;
	}

	public int getDpi() {
		return dpi;
	}

	public boolean isGray() {
		return isGray;
	}

	public void setGray(boolean isGray) {
		this.isGray = isGray;
	}

}
