/*
 * Edits a cooling power percentage through a text field and a slider that are kept in step with
 * each other. It starts from the current value in the TempManager singleton. Listeners update
 * powerValue whenever either control changes. On OK the text is parsed again, and the dialog
 * closes only if the number lies within minPowerValue..maxPowerValue. Callers read the result
 * through getPowerValue.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.instrument.temperature.exp.TempManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * the dialog of setting cooling power
 */
public class SetCoolingPowerDialog extends Dialog {
	
	private Text coolingPowerText = null;	// the text of cooling power
	private Scale powerSlider = null; 		// cooling power's slider
	/**
	 * init overwrites this with the manager's value, so a value passed to setPowerValue before the
	 * dialog opens is not what the controls show.
	 */
	private int powerValue = 0; 			// current power
	private int minPowerValue = 0;			// min power
	private int maxPowerValue = 100; 		// max power

	/**
	 * create dialog object 
	 */
	protected SetCoolingPowerDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite comp = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginTop = 10;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);
		
		// The shell title is set here from the dialog area rather than in configureShell.
		comp.getShell().setText("Set Cooling Power"); 
		
		EdteUtil.createLabel(comp, "Cooling power(%):", EdteUtil.getGridData(true, 2), SWT.LEFT); 
		coolingPowerText = new Text(comp, SWT.BORDER);
		coolingPowerText.setLayoutData(EdteUtil.getGridData(true, 2));
		
		// cooling power's slider
		powerSlider = new Scale(comp, SWT.NONE); 
		powerSlider.setLayoutData(EdteUtil.getGridData(true, 4));
		// The slider range comes from the min and max fields, 0 to 100 as declared.
		powerSlider.setMinimum(minPowerValue);
		powerSlider.setMaximum(maxPowerValue);
		powerSlider.setIncrement(1);
		
		scrolledComposite.setContent(comp);
		// The minimum size is measured after every child is added, so scroll bars appear once the
		// dialog is smaller than the whole form.
		scrolledComposite.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		init();
		return comp;
	}

	/**
	 * set the initial information
	 */
	private void init() {
		powerValue = TempManager.getInstance().getCoolPower();
		// Both controls are set before any listener is attached, so this setup fires none of the
		// handlers below.
		powerSlider.setSelection(powerValue);
		coolingPowerText.setText(powerValue + "");
		
		coolingPowerText.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				Text text = (Text) e.getSource();
				String oldStr = text.getText();
				// Builds the text as it would read after the edit: with old text "50", replacing
				// both characters (start 0, end 2) with "7" gives "7".
				String newStr = oldStr.substring(0, e.start) + e.text + oldStr.substring(e.end);
                boolean isValid = true;
                try {
                    int n = Integer.parseInt(newStr);
                    // Only whole numbers from 0 to 100 pass; "150", "-5" or "a" are refused. An
                    // edit that would empty the field is also refused, because "" does not parse.
                    if( n<0 || n>100 ){
                        isValid = false;
                    }
                } catch (NumberFormatException ex) {
                    isValid = false;
                }
                if (!isValid) {
                        e.doit = false; //no change allowed
                }
			}
		});
		
		coolingPowerText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				String value = coolingPowerText.getText();
				// The verify listener lets through only text that parses, so parseInt is expected
				// to succeed here.
				powerValue = Integer.parseInt(value);
				powerSlider.setSelection(powerValue);
			}
		});
		
		powerSlider.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int value = powerSlider.getSelection();
				// setText fires the modify listener, which sets the slider to the value it already
				// holds.
				coolingPowerText.setText(value + "");
				powerValue = value;
			}
		});
		
	}

	@Override
	protected void okPressed() {
		try {
			// Reads the text again instead of relying on powerValue from the listeners.
			powerValue = Integer.parseInt(coolingPowerText.getText());
		} catch (Exception e) {
			MessageDialog.openWarning(null, "Warning", "The Number format was wrong,please refill the number");
			return;
		}
		// An out-of-range value shows a warning and returns early, so the dialog stays open.
		if(powerValue < minPowerValue || powerValue > maxPowerValue) {
			MessageDialog.openWarning(null, "Warning", minPowerValue + "°C<RoomTemp<" + maxPowerValue + "°C");
			return;
		}
		super.okPressed();
	}

	public int getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}


}
