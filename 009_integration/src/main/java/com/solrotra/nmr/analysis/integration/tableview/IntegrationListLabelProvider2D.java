/*
 * Supplies the column text for the 2D integral table, which places the F2 bounds after the F1
 * bounds. Columns 0 and 1 show the numbering, columns 2 to 5 show the F1 and then F2 from/to
 * bounds with four decimals, column 6 shows the absolute value with two decimals, and column 7
 * shows the reference value with the user's digit count. Any other column, or an element that is
 * not IntegralData, leaves the text null.
 */
package com.solrotra.nmr.analysis.integration.tableview;

import com.solrotra.nmr.analysis.integration.pref.IntegralPrefHelper;
import com.solrotra.nmr.core.datacenter.IntegralData;
import com.solrotra.nmr.process.common.utils.MathUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 二维谱的积分字段
 * 
 * 
 */
public class IntegrationListLabelProvider2D implements ITableLabelProvider {
	private final int ppmDigits = 4;

	private final int absValueDigits = 2;

	/**
	 * The setting is captured at construction, so a new provider is needed before a changed
	 * preference takes effect.
	 */
	private final int relValueDigits = IntegralPrefHelper.getshowDigits();

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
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
		// info starts as null, so an unmatched column falls through to a null label even though
		// the switch has no default case.
		String info = null;
		if (element instanceof IntegralData) {
			IntegralData integralData = (IntegralData) element;
			switch (columnIndex) {
			case 0:
				info = String.valueOf((integralData.getSpecNo()));
				break;
			case 1:
				info = String.valueOf(integralData.getIntNo());
				break;
			case 2:
					info = MathUtils
							.getStrForNDecimal(integralData.getFromF1(), ppmDigits);
				break;
			case 3:
					info = MathUtils
							.getStrForNDecimal(integralData.getToF1(), ppmDigits);
				break;
			case 4:
					info = MathUtils
							.getStrForNDecimal(integralData.getFromF2(), ppmDigits);
				break;
			case 5:
					info = MathUtils
							.getStrForNDecimal(integralData.getToF2(), ppmDigits);
				break;
			case 6:
					info = MathUtils
							.getStrForNDecimal((float) integralData.getAbsValue(),
									absValueDigits);
				break;
			case 7:
				info = MathUtils.getStrForNDecimal(integralData.getRefValue(),
						relValueDigits);
				break;
			}
		}
		return info;
	}

}
