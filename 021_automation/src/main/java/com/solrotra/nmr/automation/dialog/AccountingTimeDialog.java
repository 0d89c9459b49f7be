/*
 * Shows a summary of experiment history with the total run time, the number of experiments and the
 * average run time. The constructor stores the record list. createDialogArea builds a two-column
 * grid of labels and then calls initData. initData parses each record's start and end timestamps,
 * sums the differences in milliseconds and writes the formatted results into the empty labels.
 */
package com.solrotra.nmr.automation.dialog;

import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AccountingTimeDialog extends Dialog {

	private Label totalTimeLabel;
	private Label totalExpsLabel;
	private Label averageLabel;
	
	private List<ExpHistory> records = new ArrayList<ExpHistory>();
	
	public AccountingTimeDialog(Shell parentShell, List<ExpHistory> accountingRecords) {
		super(parentShell);
		this.records = accountingRecords;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText("Total Time");
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
	    layout.marginTop = 5;
	    layout.marginLeft = 5;
	    layout.marginRight = 5;
	    layout.horizontalSpacing = 5;
	    layout.verticalSpacing = 5;
	    comp.setLayout(layout);
	    
	    SWTUtil.createLabel(comp, "Total Time:", new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1));
	    totalTimeLabel = SWTUtil.createLabel(comp, "", new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
	    
	    SWTUtil.createLabel(comp, "Total Experiments:", new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1));
	    totalExpsLabel = SWTUtil.createLabel(comp, String.valueOf(records.size()), new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
	    
	    SWTUtil.createLabel(comp, "Average:", new GridData(SWT.RIGHT, SWT.FILL, true, true, 1, 1));
	    averageLabel = SWTUtil.createLabel(comp, "", new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
	    
	    initData();
		return comp;
	}

	private void initData() {
		try {
			long totalTimes = 0;
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (ExpHistory record : this.records) {
				// Both dates must match yyyy-MM-dd HH:mm:ss. A parse failure leaves the loop and
				// leaves both result labels blank.
				Date endDate = sdf.parse(record.getEnddate());
				Date startDate = sdf.parse(record.getStartdate());
				totalTimes += endDate.getTime() - startDate.getTime();
			}
			
			// The total is cut down to whole seconds before formatting, e.g. 90500 ms becomes 90
			// seconds.
			String totalTimesStr = AutomationUtil.changeSecond2String((totalTimes/1000));
			this.totalTimeLabel.setText(totalTimesStr);
			
			// With an empty list, totalTimes is 0 and the long division throws
			// ArithmeticException, which the catch below takes. The total label has already been
			// set at that point, and the average label stays blank.
			long average = totalTimes / records.size();
			String averageTimesStr = AutomationUtil.changeSecond2String((average/1000));
			this.averageLabel.setText(averageTimesStr);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
