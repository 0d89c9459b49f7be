/*
 * Supplies the cell text for a JFace table of ExpHistory rows without billing columns.
 * getColumnText casts each element and maps indexes 0 to 10 to fields. Solvent follows experiment
 * here, unlike in the accounting table. Images and listeners are ignored.
 */
package com.solrotra.nmr.automation.tableview;

import com.solrotra.nmr.database.H2.bean.automation.ExpHistory;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class HistoryTableViewLabelProvider implements ITableLabelProvider {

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
    // False means property updates never mark a label stale, so the viewer needs an explicit
    // refresh.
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
	  // Rows must be ExpHistory instances; anything else throws ClassCastException here.
	  ExpHistory m = (ExpHistory) obj;
    if (index == 0) {
      return String.valueOf(m.getId());
    }else if(index == 1){
        return m.getUser();
	}else if(index == 2){
	   	return m.getGroupName();
	}else if(index == 3){
		return m.getNumber();
	}else if(index == 4){
		// Same joined path as the accounting view, such as "data/run1/fid".
		return m.getDirectory()+"/"+m.getName()+"/"+m.getFile();
	}else if(index == 5){
		return m.getExperiment();
	}else if(index == 6){
		return m.getSolvent();
	}else if(index == 7){
		return m.getStartdate();
	}else if(index == 8){
		return m.getEnddate();
	}else if(index == 9){
		return m.getExpTimes();
	}else if(index == 10){
		return m.getCreatedate();
	}
    // Index 11 or higher, or any negative index, returns null.
    return null;
  }
}
