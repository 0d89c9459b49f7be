/*
 * Supplies the cell text and icons for a JFace table of ExpHistory records, choosing what to show
 * by column index alone. Columns 8 to 11 show only icons for the tune, shim, lock and gain flags,
 * and the other listed columns show only text; unlisted indices return null. The listener and
 * disposal callbacks do nothing. Because isLabelProperty returns false, property changes never
 * force a relabel.
 */
package com.solrotra.nmr.automation.view.tableview;

import com.solrotra.nmr.automation.util.AutomationUtil;
import com.solrotra.nmr.automation.util.IAutomationConstants;
import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class AutomationTableViewerLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		ExpHistory record = (ExpHistory)element;	
		// The exptype field must parse as an integer, since it is parsed for every column
		// requested, including text-only ones.
		int expType = Integer.parseInt(record.getExptype());
		
		//tune column checked
		if(columnIndex == 8) {
			// Each flag column follows the same rule. It shows checked when the flag string is
			// "true" in any case; Boolean.valueOf gives false for null or any other text. It shows
			// check_error when the flag is off and the experiment type is the one tied to that
			// column. Otherwise it shows unchecked. For example, tune "false" with expType 6 gives
			// check_error.jpg.
			boolean isTune = Boolean.valueOf(record.getTune());
			String picName = "checked.png";
			if(isTune){
				picName = "checked.png";
			}else if(expType == 6) {
				picName = "check_error.jpg";
			}
			else {
				picName = "unchecked.png";
			}
			return AutomationUtil.getIconInfo(picName);
		}
		
		//lock column checked.
		if(columnIndex == 10) {	
			// The lock column uses expType 4 as its error case.
			boolean isLock = Boolean.valueOf(record.getLock());
			String picName = "checked.png";
			if(isLock){
				picName = "checked.png";
			}else if (expType == 4) {
				picName = "check_error.jpg";
			}else {
				picName = "unchecked.png";
			}
			return AutomationUtil.getIconInfo(picName);
		}
		
		//shim column check.
		if(columnIndex == 9) {
			// Shim is the only column with several error types, 7 through 11; expType 9 with shim
			// "false" shows check_error.jpg.
			boolean isShim = Boolean.valueOf(record.getShim());
			String picName = "checked.png";
			if(isShim){				
				picName = "checked.png";
			}
			else if(expType == 7 || expType == 8 || expType == 9 || expType == 10 || expType == 11){				
					picName = "check_error.jpg";
			}
			else {
				picName = "unchecked.png";
			}
			return AutomationUtil.getIconInfo(picName);
			
		}
		
		//gain column check
		if (columnIndex == 11 ) {
			// The gain column uses expType 3 as its error case.
			boolean isGain = Boolean.valueOf(record.getGain());
			String picName = "checked.png";
			if(isGain){
				picName = "checked.png";
			}else if (expType == 3) {
				picName = "check_error.jpg";
			}
			else {
				picName = "unchecked.png";
			}
			return AutomationUtil.getIconInfo(picName);
		}
		
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ExpHistory record = (ExpHistory)element;	

		if(columnIndex == 0){
			// The stored start string goes through changeString2Date. A null result shows "----";
			// otherwise it is printed time first, then day-month-year.
			Date startTime= AutomationUtil.changeString2Date(record.getStartdate());
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
			String dateString = "----";
			if(startTime != null){
				dateString = formatter.format(startTime);
			}
			return dateString;
			
		}
		else if(columnIndex == 1){
			// End date follows the same conversion, format and "----" fallback as the start date.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
			Date endTime = AutomationUtil.changeString2Date(record.getEnddate());
			String dateString = "----";
			if(endTime != null){
				dateString = formatter.format(endTime);
			}
			return dateString;
		}
		else if(columnIndex == 2){
			return String.valueOf(record.getNumber());
		}
		else if(columnIndex == 3){
			// The stored status is a numeric string that IAutomationConstants maps to display
			// text, so it must parse as an integer.
			return IAutomationConstants.getStatusStringByStatus
					(Integer.parseInt(record.getStatus()));
		}
		else if(columnIndex == 4){
			return record.getDirectory();
		}
		else if(columnIndex == 5){
			return record.getName();
		}
		else if(columnIndex == 6){
			return record.getFile();
		}
		else if(columnIndex == 7){
			return record.getExperiment();
			
		}else if(columnIndex == 12){
			return record.getTitle();
		}else if(columnIndex == 13){
			
			return record.getRemark();
		}else if(columnIndex == 14) {
			return record.getUser();
		}
				
		// Columns 8 to 11 reach this line, so their cells carry only the icon.
		return null;
	}

}
