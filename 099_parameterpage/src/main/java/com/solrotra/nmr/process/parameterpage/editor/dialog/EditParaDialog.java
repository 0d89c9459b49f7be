/*
 * A modal JFace dialog for editing one Parameter: it shows the name and type read-only, then one
 * text field per attribute, a field of rules joined by semicolons and, for most parameters, a
 * trigger field. createDialogArea fills the fields from the parameter and records each attribute
 * field in attributeTexts. On OK, buttonPressed reads those fields back, rejects a maximum that is
 * not greater than the minimum, and only then writes attributes, rules and trigger into the same
 * Parameter object that getParameter returns.
 */
package com.solrotra.nmr.process.parameterpage.editor.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.Activator;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.parameterpage.others.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class EditParaDialog extends Dialog {
	private Logger log = LoggerFactory.getLogger(EditParaDialog.class);
	private Parameter currPara;

	private Text nameText = null;
	private Text typeText = null;
	/**
	 * Maps each attribute key to its input field, in the order the parameter's attributes were
	 * read, so that buttonPressed can rebuild the attribute map from the fields.
	 */
	private Map<String, Text> attributeTexts = new LinkedHashMap<String, Text>();
	private Text ruleText = null;
	/**
	 * Stays null when createDialogArea returns before building the trigger row; buttonPressed
	 * checks for null and then keeps the parameter's current trigger.
	 */
	private Text triggerText = null;

	/**
	 * Loaded on the first attribute that needs a localized label and reused for the rest of the
	 * loop.
	 */
	private ResourceBundle resourceBundle = null;

	/**
	 * The given parameter is not copied; buttonPressed changes this object directly when OK is
	 * pressed.
	 */
	public EditParaDialog(final Shell parentShell, final Parameter para) {
		super(parentShell);
		log.debug("Constructor");
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.MAX
				| SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());

		currPara = para;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		log.debug("Create dialog area");

		initializeDialogUnits(parent);
		final Font font = ResourcesBuffer.getFont("Arial", 12, SWT.NORMAL);

		final Composite composite = (Composite) super.createDialogArea(parent);
		final GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite
				.setLayout(gridLayout);

		final Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		nameLabel.setText(Messages.NewParaDialog_nameLabel);
		nameLabel.setFont(font);

		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		nameText.setFont(font);
		nameText.setSize(100, 20);
		// Name and type are shown but disabled, and buttonPressed never reads them back.
		nameText.setEnabled(false);
		nameText.setText(currPara.getName());

		final Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		typeLabel.setText(Messages.NewParaDialog_typeLabel);
		typeLabel.setFont(font);

		typeText = new Text(composite, SWT.BORDER);
		typeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		typeText.setFont(font);
		typeText.setEnabled(false);
		typeText.setText(currPara.getType().toString());

		final Map<String, String> attributes = currPara.getAttributes();
		for (final Entry<String, String> attribute : attributes.entrySet()) {
			final String key = attribute.getKey();
			// An attribute with an empty key gets no field, so it is also absent from the map that
			// buttonPressed builds on OK.
			if (key.isEmpty()) {
				continue;
			}

			final Label attLabel = new Label(composite, SWT.NONE);
			attLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			attLabel.setFont(font);
			// Capitalizes the first letter of the key, so the key "max" gives the label "Max: ".
			attLabel.setText(key.substring(0, 1).toUpperCase()
					+ key.substring(1, key.length()) + ": ");
			// Only when the default locale string equals the one for simplified Chinese is the
			// label replaced from the ParaAttributes resource bundle.
			if (Locale.getDefault().toString()
					.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
				if (resourceBundle == null) {
					resourceBundle = ResourceBundle.getBundle("resource/"
							+ ParaAttributes.class.getSimpleName(),
							Locale.getDefault(), Activator.class.getClassLoader()); 
				}

				// If the bundle has no entry for this key, getString throws, the exception is
				// ignored, and the capitalized label set above stays.
				try {
					final String text = resourceBundle.getString(key).trim();
					attLabel.setText(text + ": "); 
				} catch (final Exception ex) {
				}
			}

			final Text attText = new Text(composite, SWT.BORDER);
			attText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			attText.setFont(font);
			if (null != attribute.getValue()) {
				attText.setText(attribute.getValue());
			}

			attributeTexts.put(attribute.getKey(), attText);
		}

		final Label ruleLabel = new Label(composite, SWT.NONE);
		ruleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ruleLabel.setText(Messages.NewParaDialog_ruleLabel);
		ruleLabel.setFont(font);

		ruleText = new Text(composite, SWT.BORDER);
		ruleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		ruleText.setFont(font);
		final List<String> rules = currPara.getRules();
		// Joins the non-empty rules with a semicolon after each one, so the rules "a", "" and "b"
		// show as "a;b;".
		if ((rules != null) && (rules.size() > 0)) {
			final StringBuffer stringBuffer = new StringBuffer();
			for (final String rule : rules) {
				if ((rule != null) && (!rule.isEmpty())) {
					stringBuffer.append(rule).append(";");
				}
			}
			ruleText.setText(stringBuffer.toString());
		}

		// Pulse shape parameters that already carry a trigger attribute get no trigger field
		final List<String> pulsename = new ArrayList<String>();
		pulsename.add("pulseshape");
		for (int i = 1; i < 10; i++) {
			pulsename.add("puleseshape" + i);
		}
		// Returning here skips the trigger row and leaves triggerText null.
		if (pulsename.contains(currPara.getName())) {
			if (attributes.containsKey("trigger")) {
				return composite;
			}
		}
		final Label triggerLabel = new Label(composite, SWT.NONE);
		triggerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		triggerLabel.setText(Messages.NewParaDialog_triggerLabel);
		triggerLabel.setFont(font);

		triggerText = new Text(composite, SWT.BORDER);
		triggerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		triggerText.setFont(font);
		final String trigger = currPara.getTrigger();
		if (trigger != null) {
			triggerText.setText(trigger);
		}


		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		log.debug("Create buttons for button bar");

		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) { 
			final String rule = ruleText.getText();
			final String trigger = (triggerText != null) ? triggerText.getText()
					: currPara.getTrigger();
			// A field left empty is omitted, so clearing a field removes that attribute when the
			// map replaces the parameter's attributes.
			final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
			for (final Entry<String, Text> attText : attributeTexts.entrySet()) {
				if (attText.getValue().getText().isEmpty()) {
					continue;
				}

				attributes.put(attText.getKey(), attText.getValue().getText());
			}
			// If either MAX or MIN is missing or is not a number, Double.valueOf throws and the
			// check is skipped; with max "5" and min "10", the warning is shown instead.
			try {
				final double max = Double.valueOf(attributes.get(ParaAttributes.MAX
						.toString()));
				final double min = Double.valueOf(attributes.get((ParaAttributes.MIN
						.toString())));
				if (max <= min) {
					final MessageBox messageBox = new MessageBox(this.getShell(),
							SWT.ICON_WARNING);
					messageBox.setText(Messages.EditParaDialog_warning);
					messageBox.setMessage(Messages.EditParaDialog_maxMinInvalid);
					messageBox.open();
					// Returning before super.buttonPressed keeps the dialog open and leaves the
					// parameter unchanged.
					return;
				}
			} catch (final Exception ex) {
			}

			// split drops trailing empty strings, so "a;b;" becomes ["a", "b"], while an empty
			// field gives a list that holds one empty string.
			final String[] rules = rule.trim().split(";");
			final List<String> ruleList = Arrays.asList(rules);

			currPara.setAttributes(attributes);
			currPara.setRules(ruleList);
			currPara.setTrigger(trigger);
		}

		// The superclass sets the return code and closes the dialog for both OK and Cancel.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.EditParaDialog_title); 
	}

	@Override
	protected Point getInitialSize() {
		// Keeps the preferred height of the contents plus 50 pixels but fixes the width at 300.
		final Point point = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		point.x = 300;
		point.y += 50;
		return point;
	}

	public Parameter getParameter() {
		return currPara;
	}
}
