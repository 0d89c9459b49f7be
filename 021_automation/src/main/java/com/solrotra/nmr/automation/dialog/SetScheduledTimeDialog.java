/*
 * Lets the user choose how a batch of experiments gets its scheduled time: one date and time
 * entered here for all of them, or each experiment keeps the time it already has. OK validates the
 * chosen option and closes the dialog only when it passes. Afterwards the caller reads
 * isUseCurrSettingTime and, for the first option, getScheduledTime.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

public class SetScheduledTimeDialog extends Dialog {

	private DateTime date = null;
	private DateTime time = null;
	/**
	 * Set only when OK succeeds with the first option; it stays null after the keep-existing
	 * option.
	 */
	private Date scheduledTime = null;
	private Button curBtn = null;
	private Button existBtn = null;
	/**
	 * Starts true, so it reads true unless an OK with the keep-existing option has succeeded.
	 */
	private boolean useCurrSettingTime = true;
	
	/**所有的实验数据集合**/
	private List<ExpData> expList = new ArrayList<ExpData>();

	
	public SetScheduledTimeDialog(Shell parentShell, List<ExpData> expList) {
		super(parentShell);
		this.expList = expList;
		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Setting Scheduled Time");
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		
		SWTUtil.createLabel(comp, "Scheduled Time:", new GridData(SWT.NONE, SWT.NONE, false, false, 1, 1));
		date = new DateTime(comp, SWT.BORDER);
		time = new DateTime(comp, SWT.TIME | SWT.LONG );
		
		curBtn = SWTUtil.createButton(comp, "All use the current setting time", new GridData(SWT.NONE, SWT.NONE, false, false, 3, 1), SWT.RADIO);
		curBtn.setSelection(true);
		existBtn = SWTUtil.createButton(comp, "Keep existing scheduled time", new GridData(SWT.NONE, SWT.NONE, false, false, 3, 1), SWT.RADIO);
		
		return comp;
	}

	@Override
	protected void okPressed() {
		
		try {
			
			// Keep-existing option: every experiment must already have a time that is not in the
			// past. The first one that fails shows a warning and returns, so the dialog stays
			// open. An empty list passes.
			if(!curBtn.getSelection()) {
				for(ExpData expData : expList) {				
					if(expData.getScheduledTime() == null) {
						MessageDialog.openWarning(null, "Warning", "The scheduled time of experiment('" + expData.getNmrFilePath() + "') can't be empty!");
						return;
					} else {
						Date curDate = new Date();
						// This long hides the DateTime field of the same name. It holds the
						// milliseconds from now until the experiment's time and is negative once
						// that time has passed.
						long time = expData.getScheduledTime().getTime() - curDate.getTime();
						if(time < 0) {//本地时间早系统当前时间
							MessageDialog.openWarning(null, "Warning", "The scheduled time of experiment('" + expData.getNmrFilePath() + "') cannot be earlier than the current time!");
							return;
						}
					}
				}
				useCurrSettingTime = false;
				
			} else {
				// SWT months count from 0, hence the +1. The fields are not zero-padded, so month
				// index 2 and minute 7 come out as "3" and "7".
				String selectDate = date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDay() + " " + time.getHours() +":" + time.getMinutes() + ":" +time.getSeconds();				
			    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			    Date sdfDate = sdf.parse(selectDate);
			    long timeDiff = sdfDate.getTime() - new Date().getTime();
			    if(timeDiff < 0) {//判断设置的本地时间是否比系统时间早
			    	MessageDialog.openWarning(null, "Warning", "The scheduled time cannot be earlier than the current time!");
					return;
			    }
			    useCurrSettingTime = true;
			    this.scheduledTime = sdfDate;
			}
			
			// Reached only after validation. A parse or other exception skips to the catch, which
			// leaves the dialog open with nothing stored.
			super.okPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null makes the inherited button-bar setup add nothing; initializeBounds then
		// adds the single OK button.
		return null;
	}
	
	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.OK_ID, "OK", true);
		super.initializeBounds();
	}

	public Date getScheduledTime() {
		return scheduledTime;
	}

	public boolean isUseCurrSettingTime() {
		return useCurrSettingTime;
	}
		
}
