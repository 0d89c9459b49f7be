/*
 * A JFace dialog edits one ScriptInfo record: whether the script is enabled, which step it runs
 * after and which Python file it runs, plus, for a path ending in "autoprint.py", an output
 * directory and a print file name rule. createDialogArea builds a four-column grid, wires the
 * listeners and then calls init, so init runs only after every widget exists. The date, number and
 * custom-string controls all rewrite one shared format text, joining '-' separated parts with the
 * tokens "$Date" and "$No", while oldString remembers the custom part last merged in. okPressed
 * checks the input, writes a new ScriptInfo with the same id through AutomationDBUtil, and closes
 * only if that write succeeds.
 */
package com.solrotra.nmr.automation.configview;

import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.automation.util.AutomationDBUtil;
import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.database.H2.bean.automation.ScriptInfo;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class EditScriptDialog extends Dialog {
	
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");
	
	/**
	 * A static, mutable list shared by every instance; getConfigTreePath returns this same list
	 * object, so a caller that changes it changes it for all callers.
	 */
	private static List<String> configTreePath = 
			new ArrayList<>(Arrays.asList(Messages.AutomationPrefDialogMenu_automation, "Script"));
	
	private Button enableScriptBtn; //Enable Script
	private Combo executeComb; //where to execute script
	private Text scriptFileText; //script file
	private ScriptInfo scriptInfo;
	private Text targetDirectory; //save print info dir
	private Label saveLab;
	private Button saveBroBtn;
	private Label printNameLabel;
	private Button expNameBtn;
	private Label label1;
	private Button customBtn;
	private Text fileNameFormatText;
	private Label label2;
	private Button dateBtn;
	private Text stringText;
	private Button noButton;
	/**
	 * The custom string last merged into the format text, or "" when none is merged; focusLost
	 * uses it to find the part to replace or remove.
	 */
	private String oldString = "";

	public static List<String> getConfigTreePath() {
		return configTreePath;
	}
	
	/**
	 * The stored record is read by init and by okPressed for its id; init calls endsWith on
	 * getScriptFile, so that value must not be null.
	 */
	protected EditScriptDialog(Shell parentShell, ScriptInfo info) {
		super(parentShell);
		scriptInfo = info;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		
		parent.getShell().setText("Edit Script");
		
		
		Composite comp = new Composite(parent, SWT.NONE);
		// Four columns: each row is a label or check box in column one, with the remaining three
		// columns split among combos, texts and "..." buttons.
		GridLayout gropLayout = new GridLayout(4, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
        gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		
		//Enable Script
		enableScriptBtn = new Button(comp, SWT.CHECK);
		enableScriptBtn.setText("");
		enableScriptBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		
		SWTUtil.createLabel(comp, "Enable Script", new GridData(SWT.FILL, SWT.TOP, false, false, 3, 1));
		
		//Script will execute
		Label textExeScriptAfter = new Label(comp, SWT.NONE);
		textExeScriptAfter.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));
		textExeScriptAfter.setText("Execute Script After");
		
		executeComb = new Combo(comp, SWT.READ_ONLY);
		executeComb.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 3, 1));
		String[] items = {"Tune", "Shim", "Lock", "Gain", "Acquire", "Data Process"};
		executeComb.setItems(items);
		
		//script file
		SWTUtil.createLabel(comp, "Script File:", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		
		scriptFileText = SWTUtil.createText(comp, SWT.BORDER, "", new GridData(SWT.NONE, SWT.TOP, false, false, 2, 1));
		scriptFileText.setToolTipText(scriptFileText.getText());
		scriptFileText.setEditable(false);
		
		Button browerBtn = new Button(comp, SWT.PUSH);
		browerBtn.setLayoutData(new GridData(SWT.NONE, SWT.TOP, true, false, 1, 1));
		browerBtn.setText("...");
		
		browerBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell());
				fileDialog.setFilterExtensions(new String[] {"*.py"});
				fileDialog.setFilterNames(new String[] {"Text Files(*.py)"}); 
				String filePath = fileDialog.open();
				// A cancelled file dialog returns null, which leaves the current path and the
				// visibility of the print rows unchanged.
				if (filePath == null) {
					return;
				}
				// Backslashes become '/', so a Windows path is stored with forward slashes; the
				// endsWith checks here and in okPressed work on either form.
				filePath = filePath.replace("\\", "/");
				scriptFileText.setText(filePath);
				
				// Only a script ending in "autoprint.py" uses a save directory. The browse button
				// toggles the save row and the print-name rows together.
				boolean showName = filePath.endsWith("autoprint.py");
				saveLab.setVisible(showName);
				targetDirectory.setVisible(showName);
				saveBroBtn.setVisible(showName);
				printNameLabel.setVisible(showName);
				expNameBtn.setVisible(showName);
				label1.setVisible(showName);
				customBtn.setVisible(showName);
				fileNameFormatText.setVisible(showName);
				label2.setVisible(showName);
				dateBtn.setVisible(showName);
				stringText.setVisible(showName);
				noButton.setVisible(showName);
			}
		});
		
		//auto print
		saveLab = SWTUtil.createLabel(comp, "Save to file:", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		// The print rows start hidden; only init or the script browse button shows them.
		saveLab.setVisible(false);
		
		targetDirectory = SWTUtil.createText(comp, SWT.BORDER, "", new GridData(SWT.NONE, SWT.TOP, false, false, 2, 1));
		targetDirectory.setVisible(false);
		targetDirectory.setToolTipText(targetDirectory.getText());
		targetDirectory.setEditable(false);
		
		saveBroBtn = new Button(comp, SWT.PUSH);
		saveBroBtn.setLayoutData(new GridData(SWT.NONE, SWT.TOP, true, false, 1, 1));
		saveBroBtn.setText("...");
		saveBroBtn.setVisible(false);
		
		saveBroBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
				String saveDir = dialog.open();
				// Cancelling keeps the previous directory.
				if (saveDir != null) {
					saveDir = saveDir.replace("\\", "/");
					targetDirectory.setText(saveDir);
				}
				
			}
		});
		
		//customer print expName
		printNameLabel = SWTUtil.createLabel(comp, "Print File Name:", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		printNameLabel.setVisible(false);
		
		expNameBtn = SWTUtil.createButton(comp, SWT.RADIO, "Use experiment name", new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		expNameBtn.setVisible(false);
		
		expNameBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing the experiment name clears the custom parts. Each control is disabled
				// only if it held a value: with the date box clear and the number box checked, the
				// number box is cleared and disabled while the date box stays enabled.
				if (dateBtn.getSelection()) {
					dateBtn.setSelection(false);
					dateBtn.setEnabled(false);
				}
				if (!stringText.getText().isEmpty()) {
					stringText.setText("");
					stringText.setEnabled(false);
				}
				if (noButton.getSelection()) {
					noButton.setSelection(false);
					noButton.setEnabled(false);
				}
				// Resetting oldString makes the next custom string get appended as a new part
				// instead of replacing an old one.
				oldString = "";
				fileNameFormatText.setText("");
				fileNameFormatText.setEnabled(false);
			}
		});
		
		//custom print file name
		label1 = SWTUtil.createLabel(comp, "", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label1.setVisible(false);
		
		customBtn = SWTUtil.createButton(comp, SWT.RADIO, "Custom", new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		customBtn.setVisible(false);
		
		customBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switching back to Custom re-enables the parts but does not restore any text or
				// boxes that the experiment-name choice cleared.
				dateBtn.setEnabled(true);
				stringText.setEnabled(true);
				noButton.setEnabled(true);
				fileNameFormatText.setEnabled(true);
			}
		});
		
		//custom format text
		fileNameFormatText = SWTUtil.createText(comp, SWT.BORDER | SWT.READ_ONLY, "", new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		fileNameFormatText.setVisible(false);
		
		//date button
		label2 = SWTUtil.createLabel(comp, "", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label2.setVisible(false);
		label2.setEnabled(false);
		
		dateBtn = SWTUtil.createButton(comp, SWT.CHECK, "Date(YYYYMMDD)", new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		dateBtn.setVisible(false);
		dateBtn.setEnabled(false);
		dateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box appends "-$Date", or sets "$Date" alone when the format is
				// empty. Unchecking tries "$Date-" first, then "-$Date", then an exact match; for
				// example "abc-$Date-$No" becomes "abc-$No", and "abc-$Date" becomes "abc".
				String nameFormat = fileNameFormatText.getText();
				String dateFromat = "$Date";
				if (dateBtn.getSelection()) {
					if (nameFormat.isEmpty()) {
						fileNameFormatText.setText(dateFromat);
					} else {
						fileNameFormatText.setText(nameFormat + "-" + dateFromat);
					}
				} else {
					if (nameFormat.contains(dateFromat + "-")) {
						nameFormat = nameFormat.replace(dateFromat + "-", "");
						fileNameFormatText.setText(nameFormat);
					} else if (nameFormat.contains("-" + dateFromat)) {
						nameFormat = nameFormat.replace("-" + dateFromat, "");
						fileNameFormatText.setText(nameFormat);
					} else if (nameFormat.equals(dateFromat)) {
						fileNameFormatText.setText("");
					}
				}
			}
		});
		
		//string text
		stringText = SWTUtil.createText(comp, SWT.BORDER, "", new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		stringText.setVisible(false);
		stringText.setEnabled(false);
		
		stringText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String nameFormat = fileNameFormatText.getText();
				String string = stringText.getText();
				if (string.isEmpty()) {//remove old string
					if (!nameFormat.isEmpty() && !oldString.isEmpty() && nameFormat.contains(oldString)) {
						// Pattern.quote makes the old text match literally. The first branch
						// removes it at the start together with its trailing '-' (or when it is
						// the whole text); the second removes a '-' plus the text where a
						// lookahead sees '-' or the end, leaving the next separator. For example
						// "$Date-abc-$No" with old "abc" gives "$Date-$No". replaceFirst removes
						// only the first match.
						nameFormat = nameFormat.replaceFirst("^" + Pattern.quote(oldString) + "(-|$)|-" + Pattern.quote(oldString) + "(?=-|$)", "");
						fileNameFormatText.setText(nameFormat);
						oldString = "";
					}
				} else {//add new string
					// Text containing a token is refused, so a custom part can never be mistaken
					// for "$Date" or "$No"; returning leaves both the format and oldString
					// unchanged.
					if(string.contains("$Date") || string.contains("$No")) {
						MessageDialog.openWarning(null, "Error", "The custom print name is invalid!");
						return ;
					}
					
					// A non-OK status from AutomationUtil.validateName is shown as a warning, and
					// nothing is merged.
					IStatus status = AutomationUtil.validateName(string);
					if (!status.isOK()) {
						MessageDialog.openWarning(null, "Warn", status.getMessage());
						return ;
					}
					
					
					// With no earlier string in the format, the new one is appended after '-'.
					// Otherwise the '-' separated part equal to the old text is replaced, e.g.
					// "$Date-abc" with "xyz" typed becomes "$Date-xyz".
					String padded = "-" + nameFormat + "-";
					if (nameFormat.isEmpty()) {
						nameFormat = string;
					} else if (oldString.isEmpty() || !padded.contains("-" + oldString + "-")) {
						nameFormat = nameFormat+ "-" + string;
					} else {
						padded = padded.replace("-" + oldString + "-", "-" + string + "-");
						nameFormat = padded.substring(1, padded.length() - 1);
					}
					// Recording the merged text lets the next edit replace this part instead of
					// adding another.
					oldString = string;
					fileNameFormatText.setText(nameFormat);
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
				// do nothing.
			}
		});
		
		//auto-incrementing digit last button
		noButton = SWTUtil.createButton(comp, SWT.CHECK, "No.", new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		noButton.setVisible(false);
		noButton.setEnabled(false);
		// The same add and remove logic as the date box, applied to the "$No" token.
		noButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String nameFormat = fileNameFormatText.getText();
				String noFromat = "$No";
				if (noButton.getSelection()) {
					if (nameFormat.isEmpty()) {
						fileNameFormatText.setText(noFromat);
					} else {
						fileNameFormatText.setText(nameFormat + "-" + noFromat);
					}
				} else {
					if (nameFormat.contains(noFromat + "-")) {
						nameFormat = nameFormat.replace(noFromat + "-", "");
						fileNameFormatText.setText(nameFormat);
					} else if (nameFormat.contains("-" + noFromat)) {
						nameFormat = nameFormat.replace("-" + noFromat, "");
						fileNameFormatText.setText(nameFormat);
					} else if (nameFormat.equals(noFromat)) {
						fileNameFormatText.setText("");
					}
				}
			}
		});
		
		//init data
		init();
		
		// Every mouse move over a control records the current time in NmrGlobal as the last
		// operator time. The walk covers only controls that exist under parent at this point.
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
			}
		});
		
		return comp;
	}
	
	private void init() {
		// Loads the stored record; the print fields are filled and shown only for an autoprint
		// script, so for any other script they stay hidden and empty.
		enableScriptBtn.setSelection((scriptInfo.isEnable()));
		executeComb.setText(scriptInfo.getExecuteAfter());
		scriptFileText.setText(scriptInfo.getScriptFile());
		
		if (scriptInfo.getScriptFile().endsWith("autoprint.py")) {
			saveLab.setVisible(true);
			targetDirectory.setVisible(true);
			saveBroBtn.setVisible(true);
			targetDirectory.setText(scriptInfo.getSaveDir());
			
			printNameLabel.setVisible(true);
			expNameBtn.setVisible(true);
			expNameBtn.setSelection(scriptInfo.isUseExpName4PrintFileName());
			
			label1.setVisible(true);
			customBtn.setVisible(true);
			customBtn.setSelection(!scriptInfo.isUseExpName4PrintFileName());
			
			fileNameFormatText.setVisible(true);
			// A null stored format or custom string is shown as "", so the empty checks in the
			// listeners work on it.
			fileNameFormatText.setText(scriptInfo.getCustomFormat4PrintName()==null?"":scriptInfo.getCustomFormat4PrintName());
			
			label2.setVisible(true);
			dateBtn.setVisible(true);
			dateBtn.setEnabled(true);
			dateBtn.setSelection(scriptInfo.isUseDate());
			
			stringText.setVisible(true);
			String cusStr = scriptInfo.getCustomString();
			stringText.setText(cusStr==null?"":cusStr);
			// Seeding oldString with the stored custom string means that editing it replaces that
			// part of the format instead of appending a second one.
			oldString = cusStr==null?"":cusStr;
			stringText.setEnabled(true);
			noButton.setVisible(true);
			noButton.setSelection(scriptInfo.isUseNum());
			noButton.setEnabled(true);
		}
	}
	
	/**
	 * Registers the listener on every non-disposed descendant control.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		// Recurses depth first through nested composites, so controls at any depth get the same
		// listener instance.
		for (Control child : comp.getChildren()) {
			if(child.isDisposed()) {
				continue;
			}
			child.addMouseMoveListener(mouseMoveListener);
			if (child instanceof Composite) {
				addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
			}
		}
	}
	
	@Override
	protected void okPressed() {
		boolean enable = enableScriptBtn.getSelection();
		String executeAfter = executeComb.getText();
		String scriptFile = scriptFileText.getText();
		String pringNameFormat = "";
		String customStr = "";
		// Starts from the experiment-name radio, but only for an autoprint script; for any other
		// script the flag is saved as false.
		boolean useExpName4PrintName = scriptFile.endsWith("autoprint.py") && expNameBtn.getSelection();
		
		boolean useDate = false;
		boolean useNum = false;
		
		// Any path not ending in ".py", including an empty one, is refused; returning before
		// super.okPressed keeps the dialog open.
		if(!scriptFile.endsWith(".py")) {
			MessageDialog.openWarning(null, "Warning", "The script file is invalid!");
			return ;
		}
		
		if(scriptFile.endsWith("autoprint.py")) {
			if (targetDirectory.getText().isEmpty()) {
				MessageDialog.openWarning(null, "Warning","The input of 'Save to file' can not be empty!");
				return;
			}
			
			// The Custom radio takes precedence when deciding whether the experiment name is used.
			if (customBtn.getSelection()) {
				useExpName4PrintName = false;
			}
			
			// A string still being typed is merged the same way as on focus loss.
			if (!stringText.getText().equals(oldString)) {
				stringText.notifyListeners(SWT.FocusOut, new Event());
				// After the forced focus-out, text that is still non-empty and still differs from
				// oldString means the merge was refused with a warning, so the dialog stays open.
				// For example, with oldString "abc" and typed "a$No", oldString stays "abc".
				if (!stringText.getText().isEmpty() && !stringText.getText().equals(oldString)) {
					return;
				}
			}
			pringNameFormat = fileNameFormatText.getText();
			customStr = stringText.getText();
			useDate = dateBtn.getSelection();
			useNum = noButton.getSelection();
			// A custom name needs at least one part in the format; for example, a format left as
			// "" by unchecking every part is refused.
			if (!useExpName4PrintName) {
				if (pringNameFormat.isEmpty()) {
					MessageDialog.openWarning(null, "Warning", "Please set the custom format of print file.");
					return;
				}
			}
		}
		
		// A new object carries the original id, so the update targets the same stored record. For
		// a script that is not autoprint, the format and custom string are saved as "" and the
		// date and number flags as false.
		ScriptInfo script = new ScriptInfo();
		script.setId(scriptInfo.getId());
		script.setEnable(enable);
		script.setExecuteAfter(executeAfter);
		script.setScriptFile(scriptFile);
		// The directory text is saved for every script, including one that is not autoprint, where
		// it holds whatever the hidden field contains.
		script.setSaveDir(targetDirectory.getText());
		script.setUseExpName4PrintFileName(useExpName4PrintName);
		script.setCustomFormat4PrintName(pringNameFormat);
		script.setUseDate(useDate);
		script.setCustomString(customStr);
		script.setUseNum(useNum);
		
		// On a failed write the error is logged and the dialog stays open with its input intact;
		// super.okPressed, which closes the dialog, runs only after a successful update.
		if (!AutomationDBUtil.updateScriptInfo(script)) {
			logger.error("Failed to save script.");
			MessageDialog.openWarning(null, "Warning", "Failed to update script information.");
			return;
		}
		super.okPressed();
	}
	
}
