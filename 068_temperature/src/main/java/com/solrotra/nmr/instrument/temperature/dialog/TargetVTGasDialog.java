/*
 * Lets the user pick a target VT gas flow in LPM with a spinner that keeps tenths as integers,
 * then records the chosen value when OK is accepted. createDialogArea builds the spinner, takes
 * its lower bound from the default parameters and its starting value from TempManager, and two
 * listeners keep typed and wheel-scrolled values in range. okPressed reads the spinner text back
 * as a double and asks for confirmation before accepting zero. getTargetVTGas hands that value to
 * the caller after the dialog closes.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.slf4j.Logger;

public class TargetVTGasDialog extends Dialog
{
	private static Logger log = LoggerFactory.getLogger(TargetVTGasDialog.class);

	private Spinner spinner = null;
	
	/**
	 * Set each time okPressed runs, even when the zero confirmation is then declined; 0 until
	 * then.
	 */
	private double targetVTGas = 0;
	
	/**
	 * constructor
	 * 
	 * @param parentShell
	 */
	public TargetVTGasDialog(Shell parentShell)
	{
		super(parentShell);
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
		parent.getShell().setText(Messages.TempCtrlDialog_SetVTGas);

		Composite comp = new Composite(parent, SWT.NONE);

		GridLayout gridLayout = new GridLayout(4, true);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		comp.setLayout(gridLayout);

		// label
		EdteUtil.createLabel(comp, Messages.TempCtrlDialog_TargetVTGas, EdteUtil.getGridData(true, 2), SWT.LEFT);
		// spinner
		spinner = new Spinner(comp, SWT.BORDER);
		spinner.setLayoutData(EdteUtil.getGridData(true, 1));
		// Four characters fit the widest value the range allows, such as "18.0".
		spinner.setTextLimit(4);
		spinner.setDigits(1);//设置一位小数点
		
		// Bounds are in tenths because of the one-digit setting: a VTgasMin of 5 gives a minimum
		// of 50, shown as 5.0, and the maximum 180 shows as 18.0 LPM.
		int min = (int)(TempManager.getInstance().getDefaultParams().getVTgasMin()*10);
		spinner.setMinimum(min);
		spinner.setMaximum(180);
		spinner.setSelection(0);
		spinner.setIncrement(1);
		
		spinner.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Empty text resets to 0, which SWT raises to the spinner minimum because
				// selections are kept inside the range.
				if(!spinner.getText().equals(""))
				{
					try
					{
						//Entered number is scaled by ten to the spinner selection
						int targetValue =  (int)(EdteUtil.parseSpinnerText(spinner)*10);
						//Values will not exceed Range
						if(targetValue>spinner.getMaximum())
						{
							// An entry above the maximum is set to the maximum.
							spinner.setSelection(spinner.getMaximum());
						}
					}
					catch(Exception e2)
					{
						// Unparsable text falls back the same way, to 0 and so to the minimum.
						spinner.setSelection(0);
					}
				}
				else
				{
					spinner.setSelection(0);
				}
			}
		});
		
		spinner.addMouseWheelListener(new MouseWheelListener()
		{
			@Override
			public void mouseScrolled(MouseEvent e)
			{
				// Example: text "12.5" scrolled up gives 126, shown as 12.6; at "18.0" it gives
				// 181, which is capped to 180.
				if(e.count>0)
				{
					//Scrolling up adds one step
					int value = (int)(EdteUtil.parseSpinnerText(spinner)*10+1);
					if(value > spinner.getMaximum())
					{
						spinner.setSelection(spinner.getMaximum());
					}
					else
					{
						spinner.setSelection(value);
					}
				}
				else
				{
					//Scrolling down removes one step
					int value = (int)(EdteUtil.parseSpinnerText(spinner)*10-1);
					// Scrolling down from "5.0" gives 49, which the spinner minimum still lifts
					// back; results at or below 0 become 0.
					if(value > 0)
					{
						spinner.setSelection(value);
					}
					else
					{
						spinner.setSelection(0);
					}
				}
			}
		});
		EdteUtil.createLabel(comp, "LPM", EdteUtil.getGridData(true, 1), SWT.LEFT);
		//initial target vtgas value
		spinner.setSelection( (int)(TempManager.getInstance().getTargetVTGas()*10));
		return comp;
	}
	
	/**
	 * process result
	 * 
	 */
	@Override
    protected void okPressed()
    {
		// Read from the displayed text rather than getSelection, so the value is in LPM, not
		// tenths.
		targetVTGas = EdteUtil.parseSpinnerText(spinner);
		//if targetVTGas is equal to 0, a confirmation dialog pops up
		if(targetVTGas == 0)
		{
			// Declining returns without calling super.okPressed, which leaves the dialog open for
			// another entry.
			boolean result = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), "Confirm", "Please confirm if this parameter is set to 0 ?");
			if(!result)
			{
				return;
			}
		}
		super.okPressed();
    }
	
	/**
	 * get target VT gas value
	 * 
	 * @return
	 */
	public double getTargetVTGas()
	{
		// Returns the value okPressed last read, in LPM.
		return targetVTGas;
	}
}
