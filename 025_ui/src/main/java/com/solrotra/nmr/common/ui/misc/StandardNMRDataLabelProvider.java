package com.solrotra.nmr.common.ui.misc;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.IntegralList;
import com.solrotra.nmr.core.datacenter.NmrData;
import com.solrotra.nmr.core.datacenter.PeakList;
import com.solrotra.nmr.core.datacenter.PsData;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the nodes of NMR data (the tree that StandardNMRDataContentProvider gives) with their
 * names and with the icon of their type, taken from this bundle's /resource/icons. Checks run in
 * order, so any other NmrData (a data set or file) gets the NMR file icon. Other elements get no
 * text and no icon.
 */
public class StandardNMRDataLabelProvider extends LabelProvider {

	private static final String BUNDLE_ID = "com.solrotra.nmr.common.ui";

	private static final String ICON_PATH = "/resource/icons/";

	@Override
	public Image getImage(Object element) {
		String icon = null;
		if (element instanceof ParameterSet) {
			icon = "ParameterSet16.png";
		} else if (element instanceof FidData) {
			icon = "FidData16.png";
		} else if (element instanceof SpectrumData) {
			icon = "SpectrumData16.png";
		} else if (element instanceof IntegralList) {
			icon = "IntegralList16.png";
		} else if (element instanceof PeakList) {
			icon = "PeakList16.png";
		} else if (element instanceof PsData) {
			icon = "PsData16.png";
		} else if (element instanceof NmrData) {
			icon = "NmrFile16.png";
		}
		return icon == null ? null : ResourcesBuffer.getImage(BUNDLE_ID, ICON_PATH + icon);
	}

	@Override
	public String getText(Object element) {
		if (element instanceof NmrData) {
			return ((NmrData) element).getName();
		}
		return null;
	}

}
