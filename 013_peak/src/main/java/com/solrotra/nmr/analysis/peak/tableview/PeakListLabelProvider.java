/*
 * Turns each PeakData row of the peak table into column text: spectrum number, peak number,
 * position, absolute value and ratio. The position is shown in ppm, or in Hz when showHz is set,
 * by multiplying each ppm by the matching entry of frqb. For a two-dimensional workspace, both
 * axes are joined with " , ".
 */
package com.solrotra.nmr.analysis.peak.tableview;

import com.solrotra.nmr.analysis.peak.pref.PeakPrefHelper;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.PeakData;
import com.solrotra.nmr.process.common.utils.MathUtils;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * 峰显示区<br>
 * 代表Peak的模型为PeakData
 * 
 *
 */
public class PeakListLabelProvider implements ITableLabelProvider {
	/**
	 * Read once from the peak preferences when the provider is built, so later preference changes
	 * only reach new providers. Hz text uses two fewer decimals than this.
	 */
	private final int ppmDigits = PeakPrefHelper.getshowDigits();
	private final int absValueDigits = 2;
	private boolean showHz = false;
	/**
	 * Only read when showHz is true. Index 0 scales the first axis, and index 1 is needed only for
	 * the second axis in 2D.
	 */
	private double frqb[] = null;

	/**
	 * The ratio is a fraction shown as a percentage, e.g. 0.1234 gives "12.34%".
	 */
	DecimalFormat df = new DecimalFormat("0.00%");

	public PeakListLabelProvider(boolean showHz, double[] frqb) {
		this.showHz = showHz;
		this.frqb = frqb;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// The dimension is looked up on the active workspace on every call rather than stored, so
		// the position column follows whichever workspace is active.
		boolean isDim2 = NmrDataCenter.getInstance().getActiveWorkSpace()
				.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2;

		if (element instanceof PeakData) {
			PeakData peakData = (PeakData) element;
			switch (columnIndex) {
			case 0:
				return String.valueOf(peakData.getSpecNo());
			case 1:
				return String.valueOf(peakData.getPeakNo());
			case 2:
				if (this.showHz) {
					if (isDim2) {
						// Example: ppm 7.26 with frqb[0] = 400 and ppmDigits = 4 gives 2904 Hz,
						// printed with 2 decimals.
						return MathUtils.getStrForNDecimal((float) (peakData
								.getPpmValue() * frqb[0]), this.ppmDigits - 2)
								+ " , "
								+ MathUtils.getStrForNDecimal(
										(float) (peakData.getPpmValue1() * frqb[1]),
										this.ppmDigits - 2);
					} else {
						return MathUtils.getStrForNDecimal((float) (peakData
								.getPpmValue() * frqb[0]), this.ppmDigits - 2);
					}
				} else {
					if (isDim2) {
						return MathUtils.getStrForNDecimal(peakData
								.getPpmValue(), this.ppmDigits)
								+ " , "
								+ MathUtils.getStrForNDecimal(peakData
										.getPpmValue1(), this.ppmDigits);
					} else {
						return MathUtils.getStrForNDecimal(peakData
								.getPpmValue(), this.ppmDigits);
					}
				}
			case 3:
				return MathUtils.getStrForNDecimal((float) peakData
						.getAbsValue(), absValueDigits);
			case 4:
				return df.format(peakData.getRatio());
			default:
				return null;
			}
		}
		// Elements that are not PeakData, and unknown column indexes, yield null text.
		return null;
	}

}
