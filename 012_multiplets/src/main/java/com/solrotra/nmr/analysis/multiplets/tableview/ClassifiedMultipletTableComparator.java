/*
 * Orders MultipletData rows by the table's current sort column and direction. Only column 0
 * (multiplet number) and column 7 (category) sort; every other column compares equal.
 */
package com.solrotra.nmr.analysis.multiplets.tableview;

import com.solrotra.nmr.core.datacenter.MultipletData;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

public class ClassifiedMultipletTableComparator extends ViewerComparator {
	
	public int compare(Viewer viewer, Object e1, Object e2) {
		TableColumn sortColumn = ((TableViewer)viewer).getTable().getSortColumn();
		int direction = ((TableViewer)viewer).getTable().getSortDirection();
		if ( sortColumn ==  ((TableViewer)viewer).getTable().getColumn(0) ) {
			int index1= ((MultipletData)e1).getMultipletNo(), 
					index2= ((MultipletData)e2).getMultipletNo();
			// SWT.UP gives ascending order; any other direction gives descending.
			return direction == SWT.UP ? index1-index2 : index2-index1;
		}else if ( sortColumn ==  ((TableViewer)viewer).getTable().getColumn(7)) { 
			// category "0" (other) sorts after every molecule
			String str1=((MultipletData)e1).getCategory(); 
			// The category must be a numeric string, or Integer.valueOf throws
			// NumberFormatException.
			int value1 = Integer.valueOf(str1);
			if(value1 == 0) value1 = Integer.MAX_VALUE;
			
			String str2=((MultipletData)e2).getCategory();
		  int value2 = Integer.valueOf(str2);
		  if(value2 == 0) value2 = Integer.MAX_VALUE;
			
		  return direction == SWT.UP ? value1-value2 : value2-value1;
		}
		return 0;
	}
}
