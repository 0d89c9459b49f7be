/*
 * A modal dialog that creates a Parameter, or edits an existing one. createDialogArea builds a
 * two-column grid of label and field rows, then initDialog fills it from the given parameter and
 * locks the name field. The type combo drives typeChanged, which turns fields on or off and sets
 * regValue; the value field's verify listener reads regValue on every keystroke. On OK,
 * buttonPressed collects the non-empty fields and builds a new Parameter through ParameterFactory,
 * and getParameter returns it. The OK button stays disabled while the name is empty.
 */
package com.solrotra.nmr.sequence.diagram.diagrameditor.paramDialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParaUnit;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterFactory;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * Parameter Create Dialog
 */
public class NewParaDialog extends Dialog {
	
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
	private Text discriptionText = null;
	private Text probeText = null;
	/**
	 * Regex that each piece of text inserted into the value field must fully match. typeChanged
	 * swaps it, and createDialogArea sets it to the real pattern before any typing can happen.
	 */
	private String regValue = ".*"; //$NON-NLS-1$

	/**
	 * The parameter passed in for editing, or null for a new one. Pressing OK replaces it with the
	 * newly built parameter.
	 */
	private Parameter currPara;
	
	public NewParaDialog(Shell parentShell, Parameter para) {
		super(parentShell);
		log.debug("Constructor"); //$NON-NLS-1$
		int defaultOrientation = getDefaultOrientation();
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL | defaultOrientation);
		this.currPara = para;
	}
	
	/**
	 * Must run after createDialogArea has created every widget, because it writes straight into
	 * them.
	 */
	private void initDialog(){
		if(currPara == null){
			return;
		}
		String name = currPara.getName();
		nameText.setText(name);
		nameText.setEnabled(false);
		
		// The type listener is already attached at this point, so setting the type runs
		// typeChanged. That call sets regValue and the enabled state, and for string it clears
		// digits, unit, min and max before the attribute values below are written.
		String type = currPara.getType().toString();
		typeCombo.setText(type);
		
		String digit = currPara.getAttribute(ParaAttributes.DIGITS.toString());
		if(digit != null){
			digitsText.setText(digit);
		}
		
		String unit = currPara.getAttribute(ParaAttributes.UNIT.toString());
		if(unit != null){
			unitCombo.setText(unit);
		}
		
		String min = currPara.getAttribute(ParaAttributes.MIN.toString());
		if(min != null){
			minText.setText(min);
		}
		
		String max = currPara.getAttribute(ParaAttributes.MAX.toString());
		if(max != null){
			maxText.setText(max);
		}
		
		String allArray = currPara.getAttribute(ParaAttributes.ALLOWARRAY.toString());
		if(allArray != null){
			allowArrayCombo.setText(allArray);
		}
		
		String readonly = currPara.getAttribute(ParaAttributes.READONLY.toString());
		if(readonly != null){
			readOnlyCombo.setText(readonly);
		}
		
		String value = currPara.getStringValue();
		if(value != null){
			valueText.setText(value);
			// The value field is locked whenever the parameter already has a value.
			valueText.setEnabled(false);
		}
		
		List<String> rules = currPara.getRules();
		if(rules != null && rules.size() > 0){
			StringBuffer stringBuffer = new StringBuffer();

			// Every rule gets a trailing ";". For example, ["a>0","b<5"] becomes "a>0;b<5;", and
			// the split in buttonPressed turns it back into two rules because String.split drops
			// trailing empty strings.
			for(String rule : rules){
				stringBuffer.append(rule).append(";"); //$NON-NLS-1$
			}

			ruleText.setText(stringBuffer.toString());
		}
		
		String trigger = currPara.getTrigger();
		if(trigger != null){
			triggerText.setText(trigger);
		}
		
		// These literal keys match the ones buttonPressed writes.
		String discription = currPara.getAttribute("discription"); //$NON-NLS-1$
		if(discription != null){
			discriptionText.setText(discription);
		}
		
		String probeparam = currPara.getAttribute("probeparam"); //$NON-NLS-1$
		if(probeparam != null){
			probeText.setText(probeparam);
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		log.debug("Create dialog area"); //$NON-NLS-1$
		initializeDialogUnits(parent);
		Font font = ResourcesBuffer.getFont("Arial", 12, SWT.NORMAL); //$NON-NLS-1$
		Composite composite = (Composite) super.createDialogArea(parent);
		
		// Two columns, so each label and the field after it form one row.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		composite.setLayout(gridLayout);

		//Name
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		nameLabel.setText("Name:"); //$NON-NLS-1$
		nameLabel.setFont(font);
		
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		nameText.setFont(font);
		nameText.setSize(100, 20);
		// Every name edit re-evaluates whether OK is allowed.
		nameText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				checkOKValid();
			}
		});
		//Type
		Label typeLabel = new Label(composite, SWT.NONE);
		typeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		typeLabel.setText("Type:"); //$NON-NLS-1$
		typeLabel.setFont(font);
		
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		String[] typeItems = ParaValueType.getEnumItems();
		typeCombo.setItems(typeItems);
		// The listener is added after this default, so typeChanged does not run for "real". The
		// value pattern for real is set here directly.
		typeCombo.setText("real"); //$NON-NLS-1$
		regValue = "[-.\\d]*"; //$NON-NLS-1$
		typeCombo.setTouchEnabled(false);
		typeCombo.setFont(font);
		typeCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				typeChanged(typeCombo.getText());
			}
		});
		
		//Digits
		Label digitsLabel = new Label(composite, SWT.NONE);
		digitsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		digitsLabel.setText("Digits:"); //$NON-NLS-1$
		digitsLabel.setFont(font);
		
		digitsText = new Text(composite, SWT.BORDER);
		digitsText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		digitsText.setFont(font);
		// e.text is only the text being inserted. Typing "3" matches, pasting "1.5" is rejected,
		// and an empty insert, such as a deletion, is always allowed.
		digitsText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile("[0-9]\\d*"); //$NON-NLS-1$
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					if(e.text.length() > 0){
						e.doit = false;
					}else{
						e.doit = true;
					}
				}
			}
		});
		
		//Unit
		Label unitLabel = new Label(composite, SWT.NONE);
		unitLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		unitLabel.setText("Unit:"); //$NON-NLS-1$
		unitLabel.setFont(font);
		
		unitCombo = new Combo(composite, SWT.READ_ONLY);
		unitCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		String[] unitItems = ParaUnit.getEnumItems();
		unitCombo.setItems(unitItems);
		// Defaults for a new parameter are unit "std", allow array "true" and read only "false";
		// initDialog overwrites them when editing.
		unitCombo.setText("std"); //$NON-NLS-1$
		unitCombo.setTouchEnabled(false);
		unitCombo.setFont(font);
		
		//Min
		Label minLabel = new Label(composite, SWT.NONE);
		minLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		minLabel.setText("Min:"); //$NON-NLS-1$
		minLabel.setFont(font);
		
		minText = new Text(composite, SWT.BORDER);
		minText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		minText.setFont(font);
		
		//Max
		Label maxLabel = new Label(composite, SWT.NONE);
		maxLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		maxLabel.setText("Max:"); //$NON-NLS-1$
		maxLabel.setFont(font);
		
		maxText = new Text(composite, SWT.BORDER);
		maxText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		maxText.setFont(font);
		
		//AllowArray
		Label arrayLabel = new Label(composite, SWT.NONE);
		arrayLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		arrayLabel.setText("Allow Array:"); //$NON-NLS-1$
		arrayLabel.setFont(font);
		
		allowArrayCombo = new Combo(composite, SWT.READ_ONLY);
		allowArrayCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		String[] allowArrayItems = {"false", "true"}; //$NON-NLS-1$ //$NON-NLS-2$
		allowArrayCombo.setItems(allowArrayItems);
		allowArrayCombo.setText("true"); //$NON-NLS-1$
		allowArrayCombo.setTouchEnabled(false);
		allowArrayCombo.setFont(font);
		
		//ReadOnly
		Label readOnlyLabel = new Label(composite, SWT.NONE);
		readOnlyLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		readOnlyLabel.setText("Read Only:"); //$NON-NLS-1$
		readOnlyLabel.setFont(font);
		
		readOnlyCombo = new Combo(composite, SWT.READ_ONLY);
		readOnlyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		String[] readOnlyItems = {"false", "true"}; //$NON-NLS-1$ //$NON-NLS-2$
		readOnlyCombo.setItems(readOnlyItems);
		readOnlyCombo.setText("false"); //$NON-NLS-1$
		readOnlyCombo.setTouchEnabled(false);
		readOnlyCombo.setFont(font);
		
		//Value
		Label valueLabel = new Label(composite, SWT.NONE);
		valueLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		valueLabel.setText("Value:"); //$NON-NLS-1$
		valueLabel.setFont(font);
		
		valueText = new Text(composite, SWT.BORDER);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		valueText.setFont(font);
		// regValue is read each time the listener runs, so a type change takes effect at once.
		// Only the inserted chunk is matched, not the whole resulting text.
		valueText.addVerifyListener(new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				Pattern pattern = Pattern.compile(regValue);
				Matcher matcher = pattern.matcher(e.text);
				if (matcher.matches()) {
					e.doit = true;
				} else {
					if(e.text.length() > 0){
						e.doit = false;
					}else{
						e.doit = true;
					}
				}
			}
		});
		
		//Rule
		Label ruleLabel = new Label(composite, SWT.NONE);
		ruleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		ruleLabel.setText("Rule:"); //$NON-NLS-1$
		ruleLabel.setFont(font);
		
		ruleText = new Text(composite, SWT.BORDER);
		ruleText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		ruleText.setFont(font);
		
		//Trigger
		Label triggerLabel = new Label(composite, SWT.NONE);
		triggerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		triggerLabel.setText("Trigger:"); //$NON-NLS-1$
		triggerLabel.setFont(font);
		
		triggerText = new Text(composite, SWT.BORDER);
		triggerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		triggerText.setFont(font);
		
		//Discription
		Label discriptionLabel = new Label(composite, SWT.NONE);
		discriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		discriptionLabel.setText("Discription"); //$NON-NLS-1$
		discriptionLabel.setFont(font);
		
		discriptionText = new Text(composite, SWT.BORDER);
		discriptionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		discriptionText.setFont(font);
		
		
		//Probeparam
		Label probeLabel = new Label(composite, SWT.NONE);
		probeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		probeLabel.setText("probeparam"); //$NON-NLS-1$
		probeLabel.setFont(font);
		
		probeText = new Text(composite, SWT.BORDER);
		probeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		probeText.setFont(font);
		
		// Only when editing; a new parameter keeps the defaults set above.
		if(currPara != null){
			initDialog();
		}
		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		log.debug("Create buttons for button bar"); //$NON-NLS-1$
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Before this point getButton returns null, so name changes made by initDialog are ignored
		// by checkOKValid; this call sets the first OK state.
		checkOKValid();
	}

	/**
	 * Empty fields are left out of the attributes. The LinkedHashMap keeps this insertion order.
	 * "discription" and "probeparam" are saved and read back by initDialog.
	 */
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
			String discription = discriptionText.getText();
			String probeparam = probeText.getText();
			LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
			if(!digits.isEmpty()){
				attributes.put(ParaAttributes.DIGITS.toString(), digits);
			}
			if(!unit.isEmpty()){
				attributes.put(ParaAttributes.UNIT.toString(), unit);
			}
			if(!min.isEmpty()){
				attributes.put(ParaAttributes.MIN.toString(), min);
			}
			if(!max.isEmpty()){
				attributes.put(ParaAttributes.MAX.toString(), max);
			}
			if(!allowArray.isEmpty()){
				attributes.put(ParaAttributes.ALLOWARRAY.toString(), allowArray);
			}
			if(!readOnly.isEmpty()){
				attributes.put(ParaAttributes.READONLY.toString(), readOnly);
			}
			if(!discription.isEmpty()){
				attributes.put("discription", discription); //$NON-NLS-1$
			}
			if(!probeparam.isEmpty()){
				attributes.put("probeparam", probeparam); //$NON-NLS-1$
			}
			// trim only removes outer whitespace. For example, "a>0; b<5" gives "a>0" and " b<5",
			// and an empty rule field gives a one-element list holding "".
			String[] rules = rule.trim().split(";"); //$NON-NLS-1$
			List<String> ruleList = Arrays.asList(rules);
			
			// Only OK replaces currPara; after Cancel, getParameter returns whatever was passed to
			// the constructor.
			currPara = ParameterFactory.creatParameter(type, name, defaultValue, attributes, ruleList, trigger);
		}
		// The base Dialog sets the return code and closes the dialog for OK and Cancel.
		super.buttonPressed(buttonId);
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit"); //$NON-NLS-1$
	}
	
	protected Point getInitialSize() {
		return new Point(300, 480);		// x,y
	}

	/**
	 * String disables and clears digits, unit, min and max, and lets the value take any text.
	 * Integer and long disable and clear digits and allow only minus signs and digits. Real
	 * enables all four fields and also allows dots. Any other type leaves the fields and regValue
	 * as they were.
	 */
	private void typeChanged(String type) {
		if(type.equals(ParaValueType.STRING.toString())){
			digitsText.setEnabled(false);
			digitsText.setText(""); //$NON-NLS-1$
			unitCombo.setEnabled(false);
			unitCombo.setText(""); //$NON-NLS-1$
			minText.setEnabled(false);
			minText.setText(""); //$NON-NLS-1$
			maxText.setEnabled(false);
			maxText.setText(""); //$NON-NLS-1$
			
			regValue = ".*"; //$NON-NLS-1$
		}else if(type.equals(ParaValueType.INTEGER.toString()) || type.equals(ParaValueType.LONG.toString())){
			digitsText.setEnabled(false);
			digitsText.setText(""); //$NON-NLS-1$
			unitCombo.setEnabled(true);
			minText.setEnabled(true);
			maxText.setEnabled(true);
			
			regValue = "[-\\d]*"; //$NON-NLS-1$
		}else if(type.equals(ParaValueType.REAL.toString())){
			digitsText.setEnabled(true);
			unitCombo.setEnabled(true);
			minText.setEnabled(true);
			maxText.setEnabled(true);
			
			regValue = "[-.\\d]*"; //$NON-NLS-1$
		}
	}

	/**
	 * The OK button is enabled exactly when the name is non-empty. It is checked when the buttons
	 * are created and on every name change.
	 */
	private void checkOKValid() {
		// The name listener can run before createButtonsForButtonBar has made the button, for
		// example during initDialog.
		if(super.getButton(IDialogConstants.OK_ID) == null){
			return;
		}
		if(nameText.getText().isEmpty()){
			super.getButton(IDialogConstants.OK_ID).setEnabled(false);
		}else{
			super.getButton(IDialogConstants.OK_ID).setEnabled(true);
		}
	}
	
	public Parameter getParameter(){
		return currPara;
	}


}
