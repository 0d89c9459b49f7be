/*
 * Supplies cell text for the deque table from ExpInfo rows, with column indices matching the
 * header order in ExpDequeView. No images are returned and listener registration is ignored.
 */
package com.solrotra.nmr.expmanage.view.tableview;

import com.solrotra.nmr.common.param.ExpInfo;
import com.solrotra.nmr.consolecomm.util.ExpUtil;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class QueuedTableViewerLabelProvider implements ITableLabelProvider{

	@Override
	public void addListener(ILabelProviderListener listener) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// With false here, viewer update calls that name properties never relabel a row, so the
		// view relies on refresh instead.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ExpInfo infoParam = (ExpInfo) element;
		if (columnIndex == 0) {
			return String.valueOf(infoParam.no);
		} else if (columnIndex == 1) {
			// Both file paths share one cell, joined by a vertical bar.
			return infoParam.nmrFilePath + "|" + infoParam.inFilePath;
		} else if (columnIndex == 2) {
			return infoParam.status;
		} else if (columnIndex == 3) {
			return ExpUtil.getExpType(infoParam.expType);
		} else if (columnIndex == 4) {
			return infoParam.sequenceName;
		} else if (columnIndex == 5) {
			// A value that splits into exactly two parts on a space, such as "day 10:15:30", shows
			// only "10:15:30". Any other shape is shown whole.
			String[] startTimeArray = infoParam.timeStart.trim().split(" ");
			if (startTimeArray.length == 2) {
				return startTimeArray[1];
			} else {
    			return infoParam.timeStart;
			}
		} else if (columnIndex == 6) {
			// The end time follows the same rule and fills the estimate column.
			String[] endTimeArray = infoParam.timeEnd.trim().split(" ");
			if (endTimeArray.length == 2) {
				return endTimeArray[1];
			} else {
    			return infoParam.timeEnd;
			}
		}
		// Indices past 6 get null text.
		return null;
	}

}
