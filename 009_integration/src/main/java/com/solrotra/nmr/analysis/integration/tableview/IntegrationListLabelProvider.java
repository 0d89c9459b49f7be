/*
 * Supplies the text for each column of a 1D integral table. Columns 0 and 1 show the numbering,
 * columns 2 and 3 show the F1 bounds with ppmDigits decimals, column 4 shows the absolute value
 * with two decimals, and column 5 shows the reference value with the user's digit setting.
 * Elements that are not IntegralData, and columns beyond 5, get null text. No images are supplied,
 * and listeners are ignored.
 */
package com.solrotra.nmr.analysis.integration.tableview;

import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class IntegrationListLabelProvider implements ITableLabelProvider {
	private final int ppmDigits=4;
	
	private final int absValueDigits=2;
	
	/**
	 * The setting is read once, when the provider is built, so a changed preference appears only
	 * in providers created after the change.
	 */
	private final int relValueDigits=IntegralPrefHelper.getshowDigits();

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change never triggers a relabel; the viewer must
		// refresh the element instead.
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
		if (element instanceof IntegralData) {
			IntegralData integralData = (IntegralData) element;
			switch (columnIndex) {
			case 0:
				return String.valueOf(integralData.getSpecNo());
			case 1:
				return String.valueOf(integralData.getIntNo());
			case 2:
				return MathUtils.getStrForNDecimal(integralData.getFromF1(),ppmDigits);
			case 3:
				return MathUtils.getStrForNDecimal(integralData.getToF1(),ppmDigits);
			case 4:
				// The absolute value is cast to float, so it is formatted at float precision
				// before it is rounded to two decimals.
				return MathUtils.getStrForNDecimal((float)integralData.getAbsValue(),absValueDigits);
			case 5:
				return MathUtils.getStrForNDecimal(integralData.getRefValue(),relValueDigits);
			default:
				break;
			}
		}
		return null;
	}

}
