/*
 * Supplies the cell text for a JFace table of ExpHistory rows that includes billing columns.
 * getColumnText casts each row element to ExpHistory and maps column indexes 0 to 16 to one field
 * or a joined path. Images, listeners and disposal are no-ops.
 */
package com.solrotra.nmr.automation.tableview;

import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class AccountingTableViewLabelProvider implements ITableLabelProvider{

	  @Override
	  public void addListener(ILabelProviderListener listener) {
	    // ignore
	  }

	  @Override
	  public void dispose() {
	    // nothing
	  }

	  @Override
	  public boolean isLabelProperty(Object element, String property) {
	    // False tells the viewer that no property change affects a label, so rows must be
	    // refreshed explicitly.
	    return false;
	  }

	  @Override
	  public void removeListener(ILabelProviderListener listener) {
	    // ignore

	  }

	  @Override
	  public Image getColumnImage(Object element, int columnIndex) {
	    // ignore
	    return null;
	  }

	  @Override
	  public String getColumnText(Object obj, int index) {
		  // Each element must be an ExpHistory, or this cast throws ClassCastException.
		  ExpHistory m = (ExpHistory) obj;
	    if (index == 0) {
	      return String.valueOf(m.getId());
	    }else if(index == 1){
	        return m.getUser();
		}else if(index == 2){
	        return m.getRealName();
		}else if(index == 3){
		   	return m.getGroupName();
		}else if(index == 4){
			return m.getSolvent();
		}else if(index == 5){
			return m.getNumber();
		}else if(index == 6){
			// Joins directory, name and file with "/", so "data", "run1" and "fid" give
			// "data/run1/fid".
			return (m.getDirectory()+"/"+m.getName()+"/"+m.getFile());
		}else if(index == 7){
			return m.getExperiment();
		}else if(index == 8){
			return m.getStartdate();
		}else if(index == 9){
			return m.getEnddate();
		}else if(index == 10){
			return m.getExpTimes();
		}else if(index == 11){
			return m.getCharge();
		}else if(index == 12){
			return m.getDayPrice();
		}else if(index == 13){
			return m.getNightPrice();
		}else if(index == 14){
			return m.getCreatedate();
		}else if(index == 15){

			// Shows a check mark only when the flag equals "1". Any other value, such as "0",
			// gives an empty cell.
			return m.getIsPayment().equals("1")?"√":"";
		}else if(index == 16){

			return m.getPayTime();
		}
	    // Indexes with no mapped column, such as 17 or -1, yield null.
	    return null;
	  }

}
