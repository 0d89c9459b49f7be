/*
 * Shows a target-temperature field with Start, Stop and a third button, and turns each press into
 * a TempManager command. The field starts at TempManager's target temperature, and a verify
 * listener rejects keystrokes that could not lead to a number. Start checks permission, parses the
 * text, checks it against the temperature control unit's range, and needs the cooling accessory
 * for targets below the intermediate temperature before it starts heating. Stop resets the field
 * to 25 and stops control. The default button bar is suppressed and the three buttons are made in
 * initializeBounds; the third one either just closes or opens a follow-up dialog, depending on the
 * console version.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.Console;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.instrument.temperature.status.TempStatusConst;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * the temperature control dialog
 * 
 */
public class TempDialog extends Dialog
{
	private static Logger log = LoggerFactory.getLogger(TempDialog.class);

	/**
	 * temperature value text, degree
	 */
	private Text valuetext = null;
	
	/**
	 * Target in degrees: set at construction, from the text on a valid Start, and to 25 on Stop;
	 * getValue returns it.
	 */
	private double tempValue = 0;
	/**
	 * constructor
	 */
	public TempDialog(Shell parentShell,double tempValue)
	{
		super(parentShell);

		// Seeds the field with TempManager's current target temperature.
		this.tempValue = TempManager.getInstance().getTargetTemp();
	}
	
	/**
	 * create dialog area
	 * 
	 * @param parent
	 * @return
	 */
	@Override
    protected Control createDialogArea(Composite parent)
    {
		parent.getShell().setText(Messages.TempDialog_title_temp_control);

		Composite comp = new Composite(parent, SWT.BORDER_DOT);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		// Three equal columns hold the label, the text field and the unit label in one row.
		gridLayout.numColumns= 3;
		gridLayout.makeColumnsEqualWidth = true;
		comp.setLayout(gridLayout);

		// spin label
		Label spinLabel = new Label(comp, SWT.NONE);
		spinLabel.setAlignment(SWT.RIGHT);
		spinLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));		
		spinLabel.setText(Messages.TempDialog_target_temp);

		// target value text
		valuetext = new Text(comp, SWT.BORDER);		
		valuetext.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		// label
		Label unitLabel = new Label(comp, SWT.NONE);
		unitLabel.setAlignment(SWT.LEFT);
		unitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		unitLabel.setText(Messages.TempDialog_temp_unit);
		
		// Initialization
		init();
		return parent;
    }

	/**
	 * initialize the user interface
	 */
	private void init()
	{
		// The text is set before the listener is added, so the listener does not check the initial
		// value.
		valuetext.setText(String.valueOf(tempValue));
		valuetext.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					// Builds the text as it would read after the edit and appends '0' so that
					// partial entries still parse: "-" becomes "-0", "25." becomes "25.0", and
					// clearing the field gives "0". Input like "2a" becomes "2a0", fails
					// Float.valueOf and cancels the edit.
					StringBuffer buffer = new StringBuffer(valuetext.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text).append('0');
					Float.valueOf(buffer.toString());
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		});
	}
	
	/**
	 * add the button
	 * 
	 * @param parent
	 * @param id
	 * @param label
	 * @param defaultButton
	 * @return
	 */
	@Override
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton)
    {
	    // Returning null stops the base dialog from adding its default OK and Cancel buttons; the
	    // real buttons are made in initializeBounds through super.createButton.
	    return null;
    }
	
	/**
	 * button pressed
	 * 
	 * @param buttonId
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		// Every early return below skips the close at the end, so the dialog stays open after a
		// warning.
		if (buttonId == OK)
		{
			if(!UserPermissionsUtil.hasPermissions("Temperature Control"))
			{
				log.error("Do not have the permission to control temp!");
				MessageDialog.openWarning(null, "Warning", 
						UserPermissionsUtil.getPermisLog());
				return;
			}

			try
			{
				// Text with no number, including an empty field, shows a warning instead of
				// starting.
				tempValue = Double.parseDouble(valuetext.getText().trim());
			}
			catch (NumberFormatException e)
			{
				MessageDialog.openWarning(null, "Warning", "Please enter a target temperature");
				return;
			}
			
			double minTempValue = CompManager.getInstance().getTempCtrlUnit().minTemp;
			double maxTempValue = CompManager.getInstance().getTempCtrlUnit().maxTemp;
			// Both bounds are accepted: with a range of 0 to 100, a target of 100 passes and 100.5
			// is refused.
			if(tempValue < minTempValue || tempValue > maxTempValue)
			{
				MessageDialog.openWarning(null, "Warning",minTempValue+"\u00b0C<target<"+maxTempValue+"\u00b0C");
				return;
			}
			
			double jugeTemp = TempManager.getInstance().getDefaultParams().getIntermediateTempValue();
			boolean isCoolerConnected = TempManager.getInstance().isCoolingConnective();
			
			// A target strictly below the intermediate temperature (25 unless the ini file sets
			// another) is refused while no cooler is connected; a target equal to it is allowed.
			if(tempValue < jugeTemp && !isCoolerConnected)
			{
				MessageDialog.openError(null, "Error","Please connect the cooling accessory");
				return;
			}
			else
			{
				// A failed start is only logged; the dialog still closes below.
				if(!TempManager.getInstance().startHeating(tempValue))
				{
					NMRLog.error(Messages.TempDialog_error_startTemp);

					log.error("failed to start temperature");
				}
			}
		}
		else if(buttonId == TempStatusConst.STOP_ID)
		{
			if(!UserPermissionsUtil.hasPermissions("Temperature Control"))
			{
				log.warn(UserPermissionsUtil.getPermisLog());
				MessageDialog.openWarning(null, "Warn",UserPermissionsUtil.getPermisLog());
				return;
			}
			//Set target temp to '25' when stop temp control
			tempValue = 25;
			// After Stop the field shows "25.0".
			valuetext.setText(String.valueOf(tempValue));
			
			if(!TempManager.getInstance().stopTemp())
			{
				NMRLog.error(Messages.TempDialog_error_stopTemp);

				log.error("failed to stop temperature");
			}
		}
		else if(buttonId == 12)
		{
			// Closed first, so this dialog is gone before the follow-up dialog is shown.
			this.close();
			Console console = CompManager.getInstance().getConsole();
			if(!"Quantum-I".equals(console.version))
			{
				// The initialization dialog opens when isAskTempParams is false, otherwise the
				// control dialog.
				if (!TempManager.getInstance().isAskTempParams())
				{
					// temperature initialization dialog
					InitializationDialog dialog=new InitializationDialog(null);
					dialog.open();
				} 
				else
				{
					// temperature control dialog
					TempControlDialog dialog=new TempControlDialog(null);
					dialog.open();
				}
			}
		}
		this.close();
		// For OK the base class goes on to okPressed; JFace handles only OK and Cancel there, so
		// ids 12 and STOP_ID get no further action.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * create the buttons
	 * 
	 */
	@Override
    protected void initializeBounds()
    {
		// Runs before the base class sizes the window, so the buttons exist when the bar is laid
		// out; super.createButton is needed because the override returns null.
		Composite comp = (Composite) getButtonBar();
		
		// create start button
		super.createButton(comp, OK, Messages.TempDialog_button_start, true);
		
		super.createButton(comp, TempStatusConst.STOP_ID, Messages.TempDialog_button_stop, false);	
		
		//cancel when Quantum-I, else advanced
		Console console = CompManager.getInstance().getConsole();
	
		// For this console version id 12 is labelled Cancel and only closes; otherwise it is
		// labelled Advanced and opens a follow-up dialog.
		if("Quantum-I".equals(console.version))
		{
			super.createButton(comp, 12, Messages.TempDialog_button_cancel, false);	
		}
		else
		{
			super.createButton(comp,12,Messages.TempDialog_button_advanced,false);
		}
		super.initializeBounds();
    }
	
	/**
	 * @return tempValue
	 */
	public double getValue()
	{
		return tempValue;
	}
}
