/*
 * Lets the user set or clear an experiment's scheduled time. The dialog area shows a date picker
 * and a time picker prefilled from the ExpData's existing schedule, plus a check box that clears
 * it. okPressed either clears the schedule or parses the picked values and stores them only when
 * they are not in the past. Only an OK button appears: createButton returns null, and
 * initializeBounds adds OK directly.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.expmanager.ExpData;
import com.solrotra.nmr.automation.language.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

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

public class SelectScheduledTimedDialog extends Dialog {
	
	private ExpData expData = null;
	private DateTime date = null;
	private DateTime time = null;
	private Button cancelBtn = null;

	public SelectScheduledTimedDialog(Shell parentShell,ExpData expData) {
		super(parentShell);
		this.expData = expData;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.AutomationViewTable_Scheduled_Time);
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		
		SWTUtil.createLabel(comp, Messages.AutomationViewTable_Scheduled_Time_2, new GridData(SWT.NONE, SWT.NONE,false, false, 1, 1));
		date = new DateTime(comp, SWT.BORDER);
		time = new DateTime(comp, SWT.TIME| SWT.LONG);
		// With no schedule set, both pickers keep their initial current date and time.
		if(expData.getScheduledTime()!=null){
			// Date.getYear() counts from 1900
			// Date.getMonth is zero-based like DateTime.setMonth, so unlike the year it needs no
			// offset.
			date.setDate(expData.getScheduledTime().getYear() + 1900, expData.getScheduledTime().getMonth(),
					expData.getScheduledTime().getDate());
			
			time.setHours(expData.getScheduledTime().getHours());
			time.setMinutes(expData.getScheduledTime().getMinutes());
			time.setSeconds(expData.getScheduledTime().getSeconds());
		}
		
		// When checked, okPressed clears the schedule instead of reading the pickers.
		cancelBtn = SWTUtil.createButton(comp, Messages.AutomationViewTable_Scheduled_Time_Cancel, new GridData(SWT.NONE, SWT.NONE,false, false, 3, 1),SWT.CHECK);
		return comp;
	}
	
	
	@Override
	protected void okPressed() {
			try {
			if(cancelBtn.getSelection()==false){
				// Month +1 because DateTime months are zero-based. Parts are unpadded, e.g. "-3-5
				// 9:7:0", and the default lenient SimpleDateFormat still parses them.
				String selectDate = date.getYear()+"-"+(date.getMonth()+1)+"-"+date.getDay()+" "+time.getHours()+":"+time.getMinutes()+":"+time.getSeconds();
				DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date sdfDate = sdf.parse(selectDate);
				
				long timeDiff = sdfDate.getTime() - new Date().getTime();
				
				// A time already past shows a warning and returns without super.okPressed, so the
				// dialog stays open for correction.
				if(timeDiff < 0L){
					MessageDialog.openWarning(null, "Warning", "The scheduled time cannot be earlier than the current time!");
					return;
				}else{
					expData.setScheduledTime(sdfDate);
				}
			}else{
				expData.setScheduledTime(null);
			}
			// The dialog closes with OK only after expData has been updated.
			super.okPressed();
			} catch (Exception e) {
				// A parse failure is only printed, and the dialog stays open.
				e.printStackTrace();
			}
	}
	
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null suppresses the default buttons; OK is built in initializeBounds.
		return null;
	}

	@Override
	protected void initializeBounds() {
		Composite comp = (Composite) getButtonBar();
		super.createButton(comp, IDialogConstants.OK_ID, "OK", true);
		super.initializeBounds();
	}
	
	
}
