/*
 * Gives the navigator a description of the selected element when exactly one element is selected.
 * For INmrData it shows the file path and tree path of the first selected element, joined by "/".
 * Any other element is cast to IFile and shown with toString; with no selection or several, the
 * result is null.
 */
package com.solrotra.nmr.navigator.ui;

import com.solrotra.nmr.common.ui.misc.StandardNMRDataLabelProvider;
import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.navigator.IDescriptionProvider;

public class NMRDataLabelProvider extends StandardNMRDataLabelProvider
		implements IDescriptionProvider {
	@Override
	public String getDescription(Object anElement) {
		Object[] objs = SelectionUtil.getElementsInSelection();
		// only show the description if there is only one selected
		if (objs.length == 1) {
			if (anElement instanceof INmrData) {
				// The ID comes from the selection, not from anElement. For example, filePath
				// "/d/x" and treePath "a/b" give "/d/x/a/b".
				NmrDataID id = SelectionUtil.getIdOfFirstElementInSelection();
				return id.filePath + "/" + id.treePath;
			} else {
				return ((IFile) anElement).toString();
			}
		}
		return null;
	}

}
