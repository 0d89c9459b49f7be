/*
 * Collects the settings for one automation script and saves them as a ScriptInfo. The settings are
 * an enable flag, the step after which the script runs and a .py file. When the chosen path ends
 * with autoprint.py, the dialog also asks for a save directory and a print file name format. The
 * date and number checkboxes and the custom text box all edit one '-' separated format string,
 * shown in a read-only text, and oldString remembers which custom part is already in it. okPressed
 * validates the input and merges any custom text still pending before it saves; the dialog closes
 * only when the save reports success.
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
import java.util.regex.Matcher;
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

/**
 * Use to add script of automation.
 */
public class AddScriptDialog extends Dialog {
	
	/** Logger */
	private Logger logger = LoggerFactory.getLogger(AccountConfigTablem.class);
	private Logger autoLog = LoggerFactory.getLogger("automation");

	
	/**
	 * Static, so every dialog instance shares one list, and the getter returns that list itself
	 * rather than a copy.
	 */
	private static List<String> configTreePath = new ArrayList<String>(
			Arrays.asList(Messages.AutomationPrefDialogMenu_automation, "Script"));

	public static List<String> getConfigTreePath() {
		return configTreePath;
	}

	private Button enableScriptBtn;
	private Combo executeComb;
	private Text scriptFileText;

	//#region 保存打印文件功能
	/** 目标路径标签、文本框、按钮 */
	private Label saveLab;
	private Text targetDirectory;
	private Button saveBroBtn;
	/** 打印文件名格式标签 */
	private Label printNameLabel;
	/**实验名按钮*/
	private Button expNameBtn;
	private Label label1;
	/** 自定义文件名格式按钮、输入框和默认格式、日期格式和自定义格式separator */
	private Button customBtn;
	private Text fileNameFormatText;
	private Label label2;
	private Button dateBtn;
	private Text stringText;
	/**编号按钮*/
	private Button noButton;
	/**
	 * The custom text last merged into fileNameFormatText, or empty when none is in it; the
	 * focus-out handler uses it to find that part again to replace or remove it.
	 */
	private String oldString;
	//#endregion
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	protected AddScriptDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Add Script");
		Composite comp = new Composite(parent, SWT.NONE);
		
		// Four equal-width columns; each row below spans exactly four cells, e.g. label 1 + text 2
		// + browse button 1, or label 1 + date 1 + text 1 + number 1.
		GridLayout gropLayout = new GridLayout(4, true);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 5;
		gropLayout.verticalSpacing = 5;
		comp.setLayout(gropLayout);
		
		enableScriptBtn = new Button(comp, SWT.CHECK);
		enableScriptBtn.setText("");
		enableScriptBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		SWTUtil.createLabel(comp, "Enable", new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		Label textExeScriptAfter = new Label(comp, SWT.NONE);
		textExeScriptAfter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		textExeScriptAfter.setText("Execute Script After");
		executeComb = new Combo(comp, SWT.READ_ONLY);
		executeComb.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 3, 1));
		executeComb.setItems(new String[] { "Tune", "Shim", "Lock", "Gain", "Acquire", "Data Process" });
		// The combo is read-only, so this default and any later value is one of the six items.
		executeComb.setText("Data Process");
		
		SWTUtil.createLabel(comp, "Script File", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		scriptFileText = SWTUtil.createText(comp, SWT.BORDER, "", new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		scriptFileText.setToolTipText(scriptFileText.getText());
		// The path can only be set through the browse dialog, so okPressed checks a path that was
		// actually chosen.
		scriptFileText.setEditable(false);
		
		Button browerBtn = new Button(comp, SWT.PUSH);
		browerBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		browerBtn.setText("...");
		browerBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell());
				fileDialog.setFilterPath(AutomationUtil.getAutomationPyDir());
				fileDialog.setFilterExtensions(new String[] { "*.py" });
				fileDialog.setFilterNames(new String[] { "Text Files(*.py)" });
				String filePath = fileDialog.open();
				if(filePath == null) {
					return;
				}
				
				// Backslashes become '/' so that the stored path uses one separator style and the
				// autoprint.py suffix test here matches the one in okPressed.
				filePath = filePath.replace("\\", "/");
				scriptFileText.setText(filePath);
				
				// The print widgets referenced here are created further down, but this handler
				// runs only after createDialogArea has finished, so they exist. A path such as
				// "/scripts/autoprint.py" shows them, and any other .py file hides them again.
				if(filePath.endsWith("autoprint.py")) {
					saveLab.setVisible(true);
					targetDirectory.setVisible(true);
					saveBroBtn.setVisible(true);
					printNameLabel.setVisible(true);
					expNameBtn.setVisible(true);
					label1.setVisible(true);
					customBtn.setVisible(true);
					fileNameFormatText.setVisible(true);
					label2.setVisible(true);
					dateBtn.setVisible(true);
					stringText.setVisible(true);
					noButton.setVisible(true);
				}else {
					saveLab.setVisible(false);
					targetDirectory.setVisible(false);
					saveBroBtn.setVisible(false);
					printNameLabel.setVisible(false);
					expNameBtn.setVisible(false);
					label1.setVisible(false);
					customBtn.setVisible(false);
					fileNameFormatText.setVisible(false);
					label2.setVisible(false);
					dateBtn.setVisible(false);
					stringText.setVisible(false);
					noButton.setVisible(false);
				}
			}
		});
		
		// The print-output widgets start hidden and are shown only by the browse handler.
		saveLab = SWTUtil.createLabel(comp, "Save to file:", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		saveLab.setVisible(false);
		targetDirectory = SWTUtil.createText(comp, SWT.BORDER, "", new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		targetDirectory.setToolTipText(targetDirectory.getText());
		targetDirectory.setEditable(false);
		targetDirectory.setVisible(false);
		
		saveBroBtn = new Button(comp, SWT.PUSH);
		saveBroBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		saveBroBtn.setText("...");
		saveBroBtn.setVisible(false);
		saveBroBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
				String saveDir = dialog.open();
				if (saveDir != null) {
					saveDir = saveDir.replace("\\", "/");
					targetDirectory.setText(saveDir);
				}
			}
		});
		
		printNameLabel = SWTUtil.createLabel(comp, "Print File Name:", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		printNameLabel.setVisible(false);
		expNameBtn = SWTUtil.createButton(comp, SWT.RADIO, "Use experiment name", new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		expNameBtn.setVisible(false);
		// Choosing the experiment name clears and disables every custom-format control, so
		// okPressed reads no stale date, number or text values.
		expNameBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(dateBtn.getSelection()) {
					dateBtn.setSelection(false);
				}
				dateBtn.setEnabled(false);
				if(!stringText.getText().isEmpty()) {
					stringText.setText("");
				}
				stringText.setEnabled(false);
				if(noButton.getSelection()) {
					noButton.setSelection(false);
				}
				noButton.setEnabled(false);
				// oldString and the format are reset together, so later focus-out handling never
				// looks for a part that is no longer in the format.
				oldString = "";
				fileNameFormatText.setText("");
				fileNameFormatText.setEnabled(false);
			}
		});
		label1 = SWTUtil.createLabel(comp, "", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label1.setVisible(false);
		customBtn = SWTUtil.createButton(comp, SWT.RADIO, "Custom", new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		customBtn.setVisible(false);
		// Only re-enables the controls; the format text left by earlier edits, or cleared by the
		// experiment-name choice, stays as it is.
		customBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dateBtn.setEnabled(true);
				stringText.setEnabled(true);
				noButton.setEnabled(true);
				fileNameFormatText.setEnabled(true);				
			}
		});
		fileNameFormatText = SWTUtil.createText(comp, SWT.BORDER | SWT.READ_ONLY, "", new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		fileNameFormatText.setVisible(false);
		
		label2 = SWTUtil.createLabel(comp, "", new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label2.setVisible(false);
		label2.setEnabled(false);
		dateBtn = SWTUtil.createButton(comp, SWT.CHECK, "Date(YYYYMMDD)", new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		dateBtn.setVisible(false);
		dateBtn.setEnabled(false);
		// Checking appends "$Date" with a '-' separator, e.g. "abc" becomes "abc-$Date", and an
		// empty format becomes just "$Date".
		dateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String nameFormat = fileNameFormatText.getText();
				String dateFromat = "$Date";
				if(dateBtn.getSelection()) {
					if(nameFormat.isEmpty()) {
						fileNameFormatText.setText(dateFromat);
					}else {
						fileNameFormatText.setText(nameFormat + "-" + dateFromat);
					}
				}else {
					// 在display框中去掉$Date
					if(nameFormat.contains(dateFromat + "-")) {
						nameFormat = nameFormat.replace(dateFromat + "-", "");
						fileNameFormatText.setText(nameFormat);
						return;
					}else if(nameFormat.contains("-" + dateFromat)) {
						nameFormat = nameFormat.replace("-" + dateFromat, "");
						fileNameFormatText.setText(nameFormat);
						return;
					}else if(nameFormat.equals(dateFromat)) {
						fileNameFormatText.setText("");
						return;
					}
				}
				
			}
		});
		stringText = SWTUtil.createText(comp, SWT.BORDER, "", new GridData(SWT.FILL, SWT.NONE, true, false, 1, 1));
		stringText.setVisible(false);
		stringText.setEnabled(false);
		oldString = stringText.getText();
		// The custom text is merged on focus loss rather than on every keystroke, so the format
		// holds only complete values.
		stringText.addFocusListener( new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {}
			@Override
			public void focusLost(FocusEvent e) {
				String nameFormat = fileNameFormatText.getText();
				String string = stringText.getText();
				// 判空，如果字符串框为空，
				// 首先在display框中去掉旧的不匹配的字符string
				if(string.isEmpty()) {
					if(nameFormat.isEmpty()) {						
						return;
					}
					// Example: format "$Date-abc" with oldString "abc" becomes "$Date". Only the
					// '-' separated part equal to oldString is removed, with one separator.
					if(!oldString.isEmpty() && nameFormat.contains(oldString)) {
						nameFormat = nameFormat.replaceFirst("^" + Pattern.quote(oldString) + "(-|$)|-" + Pattern.quote(oldString) + "(?=-|$)", "");
						fileNameFormatText.setText(nameFormat);
						oldString = "";
					}
				}else {
					// 非空，是否为非法字符，
					if(string.contains("$Date") || string.contains("$No")){
						MessageDialog.openWarning(null, "Error", "The custom print name is invalid!");
						return;
					}
					// On either rejection the format and oldString stay unchanged; okPressed
					// relies on that to detect a failed merge.
					IStatus status = AutomationUtil.validateName(string);
					if(!status.isOK()){
						MessageDialog.openWarning(null, "Warn", status.getMessage());
						return;
					}
					// 将输入的新正确字符string显示在display框中，替换原先的不匹配的字符oldString，否则在原格式后加上-字符string
					if(!nameFormat.isEmpty() && !oldString.isEmpty() && ("-" + nameFormat + "-").contains("-" + oldString + "-")) {
						// The '-' wrapping in the test and the lookahead match whole parts only.
						// For example, "$Date-abc-$No" with oldString "abc" and new text "xyz"
						// becomes "$Date-xyz-$No": $1 keeps the leading separator, and
						// quoteReplacement keeps any '$' or '\' in the new text literal.
						nameFormat = nameFormat.replaceFirst("(^|-)" + Pattern.quote(oldString) + "(?=-|$)", "$1" + Matcher.quoteReplacement(string));
					}else if(nameFormat.isEmpty()) {
						nameFormat = string;
					}else {
						// When no old part is present, the new text is appended, e.g. "$Date" plus
						// "abc" gives "$Date-abc".
						nameFormat = nameFormat + "-" + string;
					}
					// oldString advances only after a successful merge, so the next edit replaces
					// this part.
					oldString = string;
					fileNameFormatText.setText(nameFormat);
				}
				
			}
		} );
		noButton = SWTUtil.createButton(comp, SWT.CHECK, "No.", new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1));
		noButton.setVisible(false);
		noButton.setEnabled(false);
		// Mirrors the date checkbox with the "$No" token, using the same order of removal cases.
		noButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String nameFormat = fileNameFormatText.getText();
				String noFromat = "$No";
				if(noButton.getSelection()) {
					if(nameFormat.isEmpty()) {
						fileNameFormatText.setText(noFromat);
					}else {
						fileNameFormatText.setText(nameFormat + "-" + noFromat);
					}
				}else {
					// 在display框中去掉$No
					if(nameFormat.contains(noFromat + "-")) {
						nameFormat = nameFormat.replace(noFromat + "-", "");
						fileNameFormatText.setText(nameFormat);
						return;
					}else if(nameFormat.contains("-" + noFromat)) {
						nameFormat = nameFormat.replace("-" + noFromat, "");
						fileNameFormatText.setText(nameFormat);
						return;
					}else if(nameFormat.equals(noFromat)) {
						fileNameFormatText.setText("");
						return;
					}
				}				
			}
		});
		
		// 若无鼠标事件，则未操作时间递增
		addMouseListenerToAllChildren(parent, new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				NmrGlobal.getInstance().setLastSoftwareOperatorTime(System.currentTimeMillis());
				
			}
		});
		
		return comp;
	}
	
	/**
	 * Walks the tree depth first and gives the same listener instance to each non-disposed
	 * control, composites included, before descending into them.
	 */
	private void addMouseListenerToAllChildren(Composite comp, MouseMoveListener mouseMoveListener) {
		for (Control child : comp.getChildren()) {
			if (!child.isDisposed()) {
				child.addMouseMoveListener(mouseMoveListener);
				if (child instanceof Composite) {
					addMouseListenerToAllChildren((Composite) child, mouseMoveListener);
				}
			}
		}
	}
	
	@Override
	protected void okPressed() {
		// For scripts other than autoprint.py, the format and custom string stay empty and the
		// date and number flags stay false.
		boolean enable = enableScriptBtn.getSelection();
		String executeAfter = executeComb.getText();
		String scriptFile = scriptFileText.getText();
		String pringNameFormat = "";
		String customStr = "";
		boolean useExpName4PrintName = scriptFile.endsWith("autoprint.py") && expNameBtn.getSelection();
		boolean useDate = false;
		boolean useNum = false;
		
		// Only the suffix is checked; an empty path also fails here, since "" does not end with
		// ".py".
		if (!scriptFile.endsWith(".py")) {
			MessageDialog.openWarning(null, "Warning", "The script file is invalid!");
			return;
		}
		
		// The save directory and the print-name rules apply only to the autoprint script.
		if (scriptFile.endsWith("autoprint.py")) {
			if (targetDirectory.getText().isEmpty()){
				MessageDialog.openWarning(null, "Warning", "The input of 'Save to file' can not be empty!");
				return;
			}
			if(customBtn.getSelection()) {
				useExpName4PrintName = false;
			}
			// A string still being typed is merged the same way as on focus loss.
			if (!stringText.getText().equals(oldString)) {
				// Firing focus-out runs the same merge as leaving the field, e.g. typed "abc" with
				// oldString "" is appended and becomes oldString. If the text is still non-empty
				// and differs from oldString afterwards, the merge was rejected and its warning
				// already shown, so the dialog stays open. Empty text means the old part was
				// removed, and saving continues.
				stringText.notifyListeners(SWT.FocusOut, new Event());
				if (!stringText.getText().isEmpty() && !stringText.getText().equals(oldString)) {
					return;
				}
			}
			pringNameFormat = fileNameFormatText.getText();
			customStr = stringText.getText();
			useDate = dateBtn.getSelection();
			useNum = noButton.getSelection();
			// 如果未选中使用实验名选项，输入打印名称不能为空
			if (!useExpName4PrintName && pringNameFormat.isEmpty()) {
				MessageDialog.openWarning(null, "Warning", "Please set the custom format of print file.");
				return;
			}
		}
		
		ScriptInfo scriptInfo = new ScriptInfo();
		scriptInfo.setEnable(enable);
		scriptInfo.setExecuteAfter(executeAfter);
		scriptInfo.setScriptFile(scriptFile);
		scriptInfo.setSaveDir(targetDirectory.getText());
		scriptInfo.setUseExpName4PrintFileName(useExpName4PrintName);
		scriptInfo.setCustomFormat4PrintName(pringNameFormat);
		scriptInfo.setUseDate(useDate);
		scriptInfo.setCustomString(customStr);
		scriptInfo.setUseNum(useNum);
		
		// When the save returns false, the dialog stays open with its input intact;
		// super.okPressed, which closes it, is reached only after a successful save.
		if (!AutomationDBUtil.saveScriptInfo(scriptInfo)) {
			logger.error("Failed to save script.");
			MessageDialog.openWarning(null, "Warning", "Failed to save script information.");
			return;
		}
		
		super.okPressed();
	}
}
