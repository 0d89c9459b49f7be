/*
 * Gathers a destination folder, experiment name, title and optional file password for saving an
 * experiment. createControl lays out the rows in a three-column grid and then calls init, which
 * prefills the folder from the active dataset's workspace location. Both text fields use this
 * object as verify and modify listener: verification filters typed input against patterns, and
 * modification completes the page only when neither field is blank. Buttons are registered by
 * integer id, so widgetSelected can open either the folder browser or the password dialog. getId
 * combines folder and name into a path under the user's account, which the wizard reads at finish.
 */
package com.solrotra.nmr.common.ui.wizards;

import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.common.ui.dialogs.ContainerSelectionDialog;
import com.solrotra.nmr.common.ui.dialogs.SetPasswordDialog;
import com.solrotra.nmr.common.ui.util.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.common.util.RegExp;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class SaveExpWizardPage extends WizardPage implements VerifyListener,
		ModifyListener, SelectionListener {
	protected Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Keyed by ISaveExpConstants ids; a second button created with the same id replaces the first
	 * here.
	 */
	private HashMap<Integer, Button> buttons = new HashMap<Integer, Button>();
	protected Text dirText = null;
	protected Text filenameText = null;
	private Text titleText = null;
	/**
	 * An empty string means no password; it is prefilled from NmrUser only when dataEncryption is
	 * "1".
	 */
	private String password = "";

	public SaveExpWizardPage() {
		super("");
		if (NmrUser.dataEncryption.equals("1")) {
			password = NmrUser.nmrfilePasswd;
		}
	}

	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		// Each row fills three cells (label, field, extra); rows without a button end with a blank
		// label so the next row starts in the first column.
		GridLayout gl = new GridLayout(3, false);
		composite.setLayout(gl);
		createExpPathGroup(composite);
		createTitleGroup(composite);
		createAdvancedGroup(composite);

		// Runs after the groups are built because it writes into dirText and filenameText.
		init();

		setControl(composite);
		Dialog.applyDialogFont(composite);
	}

	protected void createExpPathGroup(Composite parent) {
		SWTUtil.createLabel(parent, Messages.SaveExpWizardPage_dirLabel, null);
		dirText = createText(parent, null);

		Button dirBrowseButton = createButton(parent, SWT.NONE, "...", null,
				ISaveExpConstants.DIR_ID);
		dirBrowseButton.setLayoutData(new GridData());

		SWTUtil.createLabel(parent, Messages.SaveExpWizardPage_expNameLabel,
				null);
		filenameText = createText(parent, null);
		SWTUtil.createLabel(parent, null, null);
	}

	protected void createTitleGroup(Composite parent) {
		Label label = SWTUtil.createLabel(parent,
				Messages.SaveExpWizardPage_titleLabel, new GridData(SWT.LEFT,
						SWT.TOP, false, false, 1, 1));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		Point labelSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Three label heights give room for about three lines of title text.
		gd.heightHint = 3 * labelSize.y;
		titleText = SWTUtil.createText(parent, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER, null, gd);
		SWTUtil.createLabel(parent, null, null);
	}

	protected void createAdvancedGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		composite.setLayout(gl);
		// Spans all three grid columns so the button sits on a row of its own.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				false, false, 3, 1));

		createButton(composite, SWT.PUSH,
				Messages.SaveExpWizardPage_encyptButton1, new GridData(),
				ISaveExpConstants.ENCRYPT_ID);
	}

	protected void init() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// With no active dataset the fields are left untouched.
		if (id == null || id.filePath.isEmpty()) {
			log.error("There is no active id, or the file path is empty.");
			return;
		}
		log.debug("Active id: " + id.toString());
		// Change id(path) to expDir and expName

		IFile ifile = ResourcesPlugin.getWorkspace().getRoot()
				.getFileForLocation(new Path(id.filePath));
		if (ifile != null) {
			// A file directly inside a project leaves the folder field empty; otherwise the field
			// gets the parent's string form without its first two characters.
			if (ifile.getParent() instanceof IProject) {
				dirText.setText("");
			} else {
				dirText.setText(ifile.getParent().toString().substring(2));
			}
		}

		// setText fires the modify listener, so with an empty name the page is marked incomplete
		// and shows the empty-name error until a name is typed.
		filenameText.setText("");
	}

	/**
	 * @param parent
	 * @param gridData
	 * @return Text object
	 */
	protected Text createText(Composite parent, GridData gridData) {
		Text text = SWTUtil.createText(parent, SWT.BORDER, null, gridData);
		text.addVerifyListener(this);
		text.addModifyListener(this);
		return text;
	}

	/**
	 * @param parent
	 * @param style
	 * @param text
	 * @param gridData
	 * @param id
	 * @return Button object
	 */
	protected Button createButton(Composite parent, int style, String text,
			GridData gridData, int id) {
		Button button = SWTUtil.createButton(parent, style, text, gridData);
		button.addSelectionListener(this);
		// The id is stored on the button itself so getButtonId can recover it in selection events.
		button.setData(new Integer(id));
		buttons.put(new Integer(id), button);
		return button;
	}

	protected Button getButton(int id) {
		return buttons.get(new Integer(id));
	}

	protected int getButtonId(Button button) {
		Object data = button.getData();
		if (data != null && data instanceof Integer) {
			return ((Integer) data).intValue();
		}
		// Buttons without an Integer id give -1, which matches no constant.
		return -1;
	}

	@Override
	public void verifyText(VerifyEvent e) {
		if (e.getSource() == null || !(e.getSource() instanceof Text)) {
			return;
		}
		Object source = e.getSource();
		if (source.equals(dirText)) {
			verifyText(e, RegExp.input_path,
					Messages.SaveExpWizardPage_dirPattern);
		} else if (source.equals(filenameText)) {
			verifyText(e, RegExp.windows_filename,
					Messages.SaveExpWizardPage_expNamePattern);
		}
	}

	/**
	 * Only e.text, the inserted fragment, is matched, not the whole resulting content. An empty
	 * fragment, such as a deletion, is always allowed. Rejected input keeps an informational hint
	 * on the page.
	 */
	private boolean verifyText(VerifyEvent e, String regex, String message) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(e.text);
		if (matcher.matches()) {
			e.doit = true;
			this.setMessage(null);
		} else if (e.text.length() > 0) {
			e.doit = false;
			this.setMessage(message, DialogPage.INFORMATION);
		} else {
			e.doit = true;
			this.setMessage(null);
		}
		return e.doit;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if ((e.getSource() != null && e.getSource().equals(filenameText))
				|| e.getSource().equals(dirText)) {
			// The name is checked first, so when both fields are blank the empty-name error is
			// shown.
			if (filenameText.getText().trim().isEmpty()) {
				setMessage(Messages.SaveExpWizardPage_emptyExpName,
						DialogPage.ERROR);
				setPageComplete(false);
			} else if (dirText.getText().trim().isEmpty()) {
				setMessage(Messages.SaveExpWizardPage_emptyDir, DialogPage.ERROR);
				setPageComplete(false);
			} else {
				setMessage(null);
				setPageComplete(true);
			}
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		if (source == null || !(source instanceof Button)) {
			return;
		}
		Button button = (Button) source;
		int id = getButtonId(button);
		if (id == ISaveExpConstants.DIR_ID) {
			handleBrowseDir(Util.getCanonicalPath(dirText.getText()));
		} else if (id == ISaveExpConstants.ENCRYPT_ID) {
			// If the dialog is cancelled the password is unchanged, but the button label is still
			// recomputed from it.
			SetPasswordDialog dialog = new SetPasswordDialog(getShell(), null,
					null, password, true);
			if (dialog.open() == Window.OK) {
				password = dialog.getNewPassword();
			}
			if (password.isEmpty()) {
				button.setText(Messages.SaveExpWizardPage_encyptButton1);
			} else {
				button.setText(Messages.SaveExpWizardPage_encyptButton2);
			}
			// The label switches between two texts of different length, so the parent is laid out
			// again to resize the button.
			button.getParent().layout();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	private void handleBrowseDir(String path) {
		IProject userP = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(NmrUser.username);
		// Starts true and is cleared once a folder member is found, so true means the project has
		// no folder, or could not be listed, or is null.
		boolean hasFolder = true;
		if (userP != null) {
			try {
				userP.refreshLocal(IResource.DEPTH_ONE, null);
			} catch (CoreException e) {
				log.warn("Refresh project " + NmrUser.username + " error.");
			}
			try {
				for (IResource member : userP.members()) {
					// The or-with-FOLDER equals FOLDER only for folder members (or a type of
					// zero), so files are skipped.
					if ((member.getType() | IResource.FOLDER) == IResource.FOLDER) {
						hasFolder = false;
						break;
					}
				}
			} catch (CoreException e) {
				log.error(e.getMessage());
			}
		}
		// The browser is not opened when the user's project has no folder; a warning is shown
		// instead.
		if (hasFolder) {
			setMessage(
					NLS.bind(Messages.SaveExpWizardPage_noFolders,
							NmrUser.username), DialogPage.WARNING);
			return;
		}
		ContainerSelectionDialog dialog = new ContainerSelectionDialog(
				getShell(), Messages.SaveExpWizardPage_selectDir_title,
				Messages.SaveExpWizardPage_selectDir_message,
				dirText.getText());
		dialog.setInput(userP.getParent());
		if (dialog.open() == Window.OK) {
			// Results outside the user's project give a warning and leave the field unchanged.
			if (!dialog.getResultPath().startsWith(NmrUser.username)) {
				setMessage("Selected Project is invalid!", DialogPage.WARNING);
				return;
			}
			dirText.setText(dialog.getResultPath());
		}
	}

	/**
	 * @return new NmrDataID object
	 */
	public NmrDataID getId() {
		// For example, name "a" and folder "exp" with username "u1" give "u1/exp/a.nmr". A folder
		// of "u1/exp" gives the same path, and a folder of "u1" gives "u1/a.nmr".
		String filename = filenameText.getText().trim();
		if (!filename.endsWith(".nmr")) {
			filename = filename + ".nmr";
		}
		String filePath = null;
		// A folder with no slash that is not the username itself is treated as relative to the
		// user's project, so the username is prepended.
		if (!dirText.getText().contains("/")
				&& !NmrUser.username.equals(dirText.getText())) {
			filePath = NmrUser.username + "/" + dirText.getText() + "/"
					+ filename;
		} else {
			filePath = dirText.getText() + "/" + filename;
		}
		filePath = Util.getCanonicalPath(filePath);
		return new NmrDataID(filePath, "/");
	}

	/**
	 * @return The user's comment of saving this experiment
	 */
	public String getExpTitle() {
		return titleText.getText().trim();
	}

	/**
	 * This value may be changed.
	 * 
	 * @return file password
	 */
	public String getPassword() {
		// The encrypt button can replace this at any time, so callers should read it when saving
		// rather than earlier.
		return password;
	}
}
