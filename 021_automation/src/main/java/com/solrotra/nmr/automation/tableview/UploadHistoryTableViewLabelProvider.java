/*
 * Supplies the cell text for a JFace table of ExpUploadHistory rows. getColumnText casts each
 * element and maps indexes 0 to 9. The last column turns the numeric upload status into a word.
 * Images and listeners are ignored.
 */
package com.solrotra.nmr.automation.tableview;

import com.solrotra.nmr.database.H2.bean.automation.ExpUploadHistory;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class UploadHistoryTableViewLabelProvider implements ITableLabelProvider {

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
	  ExpUploadHistory m = (ExpUploadHistory) obj;
    if (index == 0) {
      // The first column shows the hid value, converted with String.valueOf.
      return String.valueOf(m.getHid());
    }else if(index == 1){
        return m.getUser();
	}else if(index == 2){
	   	// Concatenating with "" turns the slot value into text, so slot 3 shows "3".
	   	return m.getSlot()+"";
	}else if(index == 3){
		// Directory, name and file joined with "/".
		return m.getDirectory()+"/"+m.getName()+"/"+m.getFile();
	}else if(index == 4){
		return m.getExperiment();
	}else if(index == 5){
		return m.getSolvent();
	}else if(index == 6){
		return m.getStartdate();
	}else if(index == 7){
		return m.getEnddate();
	}else if(index == 8){
		return m.getCreatedate();
	}else if(index == 9){
		// Status 0 shows "unknown", 1 shows "successed", and any other value, such as 2 or -1,
		// shows "failed".
		if(m.getUploadstatus() == 0){
			return "unknown";
		}else{
			return (m.getUploadstatus() == 1?"successed":"failed");
		}
	}
    // Unmapped indexes return null.
    return null;
  }
}
