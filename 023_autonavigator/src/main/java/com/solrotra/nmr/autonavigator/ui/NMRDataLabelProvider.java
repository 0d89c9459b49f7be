/*
 * Gives the status description from the auto explorer selection, not from the element alone. With
 * exactly one element selected, an INmrData yields its file path and tree path joined by "/", for
 * example "/d/a.nmr" and "fid" give "/d/a.nmr/fid". Other elements are shown as an IFile string.
 * With no selection or several selected elements, the description is null.
 */
package com.solrotra.nmr.autonavigator.ui;

import com.solrotra.nmr.common.ui.misc.StandardNMRDataLabelProvider;
import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.navigator.common.util.SelectionUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.navigator.IDescriptionProvider;

/**
 * Label provider that also describes the selected element.
 */
public class NMRDataLabelProvider extends StandardNMRDataLabelProvider implements IDescriptionProvider {

	@Override
	public String getDescription(Object anElement) {
		Object[] objects = SelectionUtil.getElementsInSelectionOfAutoExplorer();
		if (objects.length == 1) {
			if (anElement instanceof INmrData) {
				NmrDataID id = SelectionUtil.getIdOfFirstElementInSelectionOfAutoExplorer();
				return id.filePath + "/" + id.treePath;
			}
			
			return ((IFile)anElement).toString();
		}
		
		return null;
	}
}
