/*
 * Supplies the text for each column of a JFace table whose rows are DigitalLockModel objects.
 * Column 0 shows the solvent name, and columns 1 to 9 each show the string value of one named
 * entry in the model's parameter map. No images are given, and listener registration calls do
 * nothing.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.models.DigitalLockModel;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SolventsLockTableViewerLabelProvider implements ITableLabelProvider {

	public void addListener(ILabelProviderListener listener) {

	}

	public void dispose() {

	}

	/**
	 * Returning false means no property change makes the viewer relabel an element.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {

	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Every element is cast to DigitalLockModel, so the viewer input must hold only such objects.
	 * A map lacking the key for a column makes get(...).getStringValue() throw a
	 * NullPointerException, and an index above 9 yields null.
	 */
	public String getColumnText(Object element, int columnIndex) {
		DigitalLockModel dLM = (DigitalLockModel) element;
		if (columnIndex == 0) {
			return dLM.getSolventName();
		}else {
			Map<String, Parameter> params = dLM.getParams();
			if (columnIndex == 1) {
				return params.get("LockPhase").getStringValue();
			}else if (columnIndex == 2) {
				return params.get("LockGain").getStringValue();
			}else if (columnIndex == 3) {
				return params.get("LockPower").getStringValue();
			}else if (columnIndex == 4) {
				return params.get("MaxLockPower").getStringValue();
			}else if (columnIndex == 5) {
				return params.get("LoopFilter").getStringValue();
			}else if (columnIndex == 6) {
				return params.get("LoopChan").getStringValue();
			}else if (columnIndex == 7) {
				return params.get("P").getStringValue();
			}else if (columnIndex == 8) {
				return params.get("I").getStringValue();
			}else if (columnIndex == 9) {
				return params.get("D").getStringValue();
			}
		}
		return null;
	}

}
