/*
 * Creates a new parameter definition or edits an existing one from a form of name, type, digits,
 * unit, range, array and read-only flags, default value, rules and trigger. Passing null to the
 * constructor gives an empty form, while passing a parameter prefills the form through initDialog
 * once the widgets exist. Changing the type enables or clears the fields that type uses. Every
 * field edit re-evaluates the OK button, which needs a non-empty name and value. OK builds a
 * Parameter through ParameterFactory and, only on success, stores it for getParameter and closes.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParaUnit;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * The dialog itself is registered as the ModifyListener of most fields; see modifyText.
 */
public class NewParaDialog extends Dialog implements ModifyListener {
	private Logger log = LoggerFactory.getLogger(NewParaDialog.class);

	private Text nameText = null;
	private Combo typeCombo = null;
	private Text digitsText = null;
	private Combo unitCombo = null;
	private Text minText = null;
	private Text maxText = null;
	private Combo allowArrayCombo = null;
	private Combo readOnlyCombo = null;
	private Text valueText = null;
	private Text ruleText = null;
	private Text triggerText = null;

	private String regValue = ".*";
	
	/**
	 * Null selects the new-parameter title in configureShell and skips initDialog; after a
	 * successful OK it is replaced by the newly built parameter.
	 */
	private Parameter currPara = null; // 编辑的时候有值

	public NewParaDialog(Shell parentShell, Parameter para) {
		super(parentShell);
		log.debug("Constructor");
		// resizable, maximizable, application modal
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL | getDefaultOrientation());
		currPara = para;
	}

	private void initDialog() {
		// Guard for create mode; createDialogArea also checks this before calling.
		if (currPara == null) return;
		String name = currPara.getName();
		nameText.setText(name);
		nameText.setEnabled(true);
		
		String type = currPara.getType().toString();
		// The type is set before the other fields because a type change runs typeChanged, which
		// can empty digits, unit, min, max and the value; filling them afterwards keeps the stored
		// values.
		typeCombo.setText(type);

		String digit = currPara.getAttribute(ParaAttributes.DIGITS.toString());
		if (digit != null) digitsText.setText(digit);

		String unit = currPara.getAttribute(ParaAttributes.UNIT.toString());
		if (unit != null) unitCombo.setText(unit);

		String min = currPara.getAttribute(ParaAttributes.MIN.toString());
		if (min != null) minText.setText(min);

		String max = currPara.getAttribute(ParaAttributes.MAX.toString());
		if (max != null) maxText.setText(max);

		String allArray = currPara.getAttribute(ParaAttributes.ALLOWARRAY.toString());
		if (allArray != null) allowArrayCombo.setText(allArray);

		String readonly = currPara.getAttribute(ParaAttributes.READONLY.toString());
		if (readonly != null) readOnlyCombo.setText(readonly);

		String value = currPara.getStringValue();
		if (value != null){
			valueText.setText(value);
			valueText.setEnabled(true);
		}

		List<String> rules = currPara.getRules();
		// A list whose only meaningful form is a single empty string is treated as having no
		// rules.
		if (rules != null && rules.size() > 0 && !rules.get(0).isEmpty()) {
			StringBuffer stringBuffer = new StringBuffer();
			for (String rule : rules) {
				// Each rule gets a trailing separator, so rules a and b are shown as "a;b;".
				stringBuffer.append(rule).append(";");
			}
			ruleText.setText(stringBuffer.toString());
		}

		String trigger = currPara.getTrigger();
		if (trigger != null) triggerText.setText(trigger);
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		log.debug("Create dialog area");
		initializeDialogUnits(parent);
		Font font = ResourcesBuffer.getFont("Arial", 12, SWT.NONE);
		// Uses the composite from Dialog.createDialogArea but gives it a two-column grid of label
		// and field.
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);
		
		final Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		// The asterisk marks the two fields, name and value, that checkOKValid requires.
		nameLabel.setText(Messages.NewParaDialog_nameLabel + "*");
		nameLabel.setFont(font);
		
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setFont(font);
		nameText.setSize(100,20);
		nameText.addVerifyListener(VerifyListenerUtils.getNameVerifyListener());
		// Name and value call checkOKValid directly, while the optional fields go through this
		// class's modifyText.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkOKValid();
			}

		});

		final Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		typeLabel.setText(Messages.NewParaDialog_typeLabel);
		typeLabel.setFont(font);
		
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String[] typeItems = ParaValueType.getEnumItems();
		typeCombo.setItems(typeItems);
		// Set before the modify listeners are added, so the initial "real" does not run
		// typeChanged and every field starts enabled.
		typeCombo.setText("real");
		typeCombo.setTouchEnabled(false);
		typeCombo.setFont(font);
		typeCombo.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				typeChanged(typeCombo.getText());
			}
		});
		typeCombo.addModifyListener(NewParaDialog.this);

		final Label digitsLabel = new Label(composite, SWT.NONE);
		digitsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		digitsLabel.setText(Messages.NewParaDialog_digitsLabel);
		digitsLabel.setFont(font);
		
		digitsText = new Text(composite, SWT.BORDER);
		digitsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		digitsText.setFont(font);
		digitsText.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		digitsText.addModifyListener(NewParaDialog.this);

		final Label unitLabel = new Label(composite, SWT.NONE);
		unitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		unitLabel.setText(Messages.NewParaDialog_unitLabel);
		unitLabel.setFont(font);
		
		unitCombo = new Combo(composite, SWT.READ_ONLY);
		unitCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String[] unitItems = ParaUnit.getEnumItems();
		unitCombo.setItems(unitItems);
		unitCombo.setText("std");
		unitCombo.setTouchEnabled(false);
		unitCombo.setFont(font);
		unitCombo.addModifyListener(NewParaDialog.this);

		final Label minLabel = new Label(composite, SWT.NONE);
		minLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		minLabel.setText(Messages.NewParaDialog_minLabel);
		minLabel.setFont(font);
		
		minText = new Text(composite, SWT.BORDER);
		minText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		minText.setFont(font);
		minText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		minText.addModifyListener(NewParaDialog.this);

		final Label maxLabel = new Label(composite, SWT.NONE);
		maxLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		maxLabel.setText(Messages.NewParaDialog_maxLabel);
		maxLabel.setFont(font);
		
		maxText = new Text(composite, SWT.BORDER);
		maxText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		maxText.setFont(font);
		maxText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		maxText.addModifyListener(NewParaDialog.this);

		final Label arrayLabel = new Label(composite, SWT.NONE);
		arrayLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		arrayLabel.setText(Messages.NewParaDialog_allowArrayLabel);
		arrayLabel.setFont(font);
		
		allowArrayCombo = new Combo(composite, SWT.READ_ONLY);
		allowArrayCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Only "false" and "true" can be chosen; the chosen text is stored unchanged as the
		// attribute value.
		String[] allowArrayItems = new String[]{"false", "true"};
		allowArrayCombo.setItems(allowArrayItems);
		allowArrayCombo.setText("true");
		allowArrayCombo.setTouchEnabled(false);
		allowArrayCombo.setFont(font);
		allowArrayCombo.addModifyListener(NewParaDialog.this);

		final Label readOnlyLabel = new Label(composite, SWT.NONE);
		readOnlyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		readOnlyLabel.setText(Messages.NewParaDialog_readonlyLabel);
		readOnlyLabel.setFont(font);
		
		readOnlyCombo = new Combo(composite, SWT.READ_ONLY);
		readOnlyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		String[] readOnlyItems = new String[]{"false", "true"};
		readOnlyCombo.setItems(readOnlyItems);
		readOnlyCombo.setText("false");
		readOnlyCombo.setTouchEnabled(false);
		readOnlyCombo.setFont(font);
		readOnlyCombo.addModifyListener(NewParaDialog.this);

		final Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		valueLabel.setText(Messages.NewParaDialog_valueLabel + "*");
		valueLabel.setFont(font);
		
		valueText = new Text(composite, SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		valueText.setFont(font);
		valueText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkOKValid();
			}
		});

		final Label ruleLabel = new Label(composite, SWT.NONE);
		ruleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ruleLabel.setText(Messages.NewParaDialog_ruleLabel);
		ruleLabel.setFont(font);
		
		ruleText = new Text(composite, SWT.BORDER);
		ruleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ruleText.setFont(font);
		ruleText.addModifyListener(NewParaDialog.this);

		final Label triggerLabel = new Label(composite, SWT.NONE);
		triggerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		triggerLabel.setText(Messages.NewParaDialog_triggerLabel);
		triggerLabel.setFont(font);
		
		triggerText = new Text(composite, SWT.BORDER);
		triggerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		triggerText.setFont(font);
		triggerText.addModifyListener(NewParaDialog.this);
		
		// 编辑已有参数
		if (currPara != null) initDialog();
		
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		log.debug("Create buttons for button bar");
		Button okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// OK starts disabled even when editing, because the prefilled text was set before this
		// button existed; the first later edit re-evaluates it.
		okButton.setEnabled(false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String name = nameText.getText();
			String type = typeCombo.getText();
			String digits = digitsText.getText();
			String unit = unitCombo.getText();
			String min = minText.getText();
			String max = maxText.getText();
			String allowArray = allowArrayCombo.getText();
			String readOnly = readOnlyCombo.getText();
			String defaultValue = valueText.getText();
			String rule = ruleText.getText();
			String trigger = triggerText.getText();
			// LinkedMap to keep order
			LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
			// Empty fields are left out of the map rather than stored as empty strings.
			if (!digits.isEmpty()) attributes.put(ParaAttributes.DIGITS.toString(), digits);
			if (!unit.isEmpty()) attributes.put(ParaAttributes.UNIT.toString(), unit);
			if (!min.isEmpty()) attributes.put(ParaAttributes.MIN.toString(), min);
			if (!max.isEmpty()) attributes.put(ParaAttributes.MAX.toString(), max);
			if (!allowArray.isEmpty()) attributes.put(ParaAttributes.ALLOWARRAY.toString(), allowArray);
			if (!readOnly.isEmpty()) attributes.put(ParaAttributes.READONLY.toString(), readOnly);

			// String.split drops trailing empty entries, so "a;b;" yields [a, b]; an empty field
			// yields a single empty string, the form initDialog treats as no rules.
			String rules[] = rule.trim().split(";");
			List<String> ruleList = Arrays.asList(rules);
			// The type text comes from the read-only combo's items; name, value, limits and
			// trigger are passed as typed.
			Parameter newPara = ParameterFactory.creatParameter(type, name, defaultValue, attributes, ruleList, trigger);
			// On failure the dialog stays open and currPara keeps its previous value, so a later
			// Cancel leaves getParameter returning the passed parameter.
			if (newPara == null) {
				MessageDialog.openError(getShell(), Messages.NewParaDialog_error, Messages.NewParaDialog_createFailed);
			} else {
				currPara = newPara;
				// Only this superclass call closes the dialog with OK, so it is reached only after
				// a parameter was built.
				super.buttonPressed(buttonId);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		// configureShell runs when the shell is created, before any button press, so the title
		// reflects whether a parameter was passed in.
		if(currPara == null)
			newShell.setText(Messages.NewParaDialog_title);
		else
			newShell.setText(Messages.EditParaDialog_title);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(300, 500);
	}

	private void typeChanged(String type) {
		// Strings take no digits, unit or range, so those fields are disabled and set to empty
		// text.
		if (type.equals(ParaValueType.STRING.toString())) {
			digitsText.setEnabled(false);
			digitsText.setText("");
			unitCombo.setEnabled(false);
			unitCombo.setText("");
			minText.setEnabled(false);
			minText.setText("");
			maxText.setEnabled(false);
			maxText.setText("");
			valueText.setText("");
			// Strips every verify listener from the value field so any text is accepted for a
			// string.
			removeListener(valueText, SWT.Verify);
		} else if(type.equals(ParaValueType.INTEGER.toString()) || type.equals(ParaValueType.LONG.toString())){
			digitsText.setEnabled(false);
			digitsText.setText("");
			unitCombo.setEnabled(true);
			minText.setEnabled(true);
			maxText.setEnabled(true);
			valueText.setText("");
		}else if (type.equals(ParaValueType.REAL.toString())) {
			// Re-enables everything a string type disabled; fields emptied earlier stay empty.
			digitsText.setEnabled(true);
			unitCombo.setEnabled(true);
			minText.setEnabled(true);
			maxText.setEnabled(true);
			valueText.setText("");
		}
	}

	/**
	 * Removes every listener registered for SWT.Verify on the given text.
	 */
	private void removeListener(Text text, int type) {
		Listener[] valueListerners = text.getListeners(SWT.Verify);
		for (Listener listener : valueListerners) {
			text.removeListener(SWT.Verify, listener);
		}
	}

	private void checkOKValid() {
		// Returns while the button bar is not yet built, which is the case during createDialogArea
		// and initDialog.
		if(super.getButton(IDialogConstants.OK_ID) == null){
			return;
		}
		// OK needs both a name and a default value; every other field may be empty.
		if (nameText.getText().isEmpty()) {
			super.getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else if (valueText.getText().isEmpty()) {
			super.getButton(IDialogConstants.OK_ID).setEnabled(false);
		} else 
			super.getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

	/**
	 * Returns the parameter built by a successful OK, otherwise the one passed to the constructor,
	 * which may be null.
	 */
	public Parameter getParameter() {
		return currPara;
	}

	/**
	 * Enabling first and then calling checkOKValid leaves the final state to checkOKValid, so
	 * edits to optional fields enable OK only when name and value are filled.
	 */
	@Override
	public void modifyText(ModifyEvent e) {
		if(super.getButton(IDialogConstants.OK_ID) != null)
			super.getButton(IDialogConstants.OK_ID).setEnabled(true);
		checkOKValid();
	}
}
