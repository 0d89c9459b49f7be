/*
 * Orders PeakData rows either by spectrum number or by absolute value. The sign of sortType gives
 * the direction and its magnitude selects the key. The four shared constants cover each
 * combination, so a viewer changes order by swapping sorter instances.
 */
package com.solrotra.nmr.analysis.peak.tableview;

import com.solrotra.nmr.core.datacenter.PeakData;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * <p>
 * 用于对峰列表中的内容进行排序<br>
 * 实现了根据specNo及absValue进行升降序<br>
 * 参与排序的模型为PeakData
 * 
 *
 */
public class PeakListSorter extends ViewerSorter {
	private static final int specNo = 1;
	private static final int absValue = 2;

	private int sortType;

	public static final PeakListSorter SPECNO_ASC = new PeakListSorter(specNo);
	public static final PeakListSorter SPECNO_DESC = new PeakListSorter(
			-specNo);
	public static final PeakListSorter ABSVALUE_ASC = new PeakListSorter(
			absValue);
	public static final PeakListSorter ABSVALUE_DESC = new PeakListSorter(
			-absValue);

	public PeakListSorter(int sortType) {
		this.sortType = sortType;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		PeakData peakOne = null;
		PeakData peakTwo = null;

		if (e1 instanceof PeakData && e2 instanceof PeakData) {
			peakOne = (PeakData) e1;
			peakTwo = (PeakData) e2;
			Integer peakNo1 = peakOne.getPeakNo();
			Integer peakNo2 = peakTwo.getPeakNo();
			Integer specNo1 = peakOne.getSpecNo();
			Integer specNo2 = peakTwo.getSpecNo();
			Double absValue1 = peakOne.getAbsValue();
			Double absValue2 = peakTwo.getAbsValue();
			// Within one spectrum, peaks stay in ascending peak-number order for both directions;
			// only the spectrum order flips. Absolute-value sorts have no tie-breaker.
			switch (this.sortType) {
			case specNo:
				if(specNo1.equals(specNo2)) {
					return peakNo1.compareTo(peakNo2);
				} else {
					return specNo1.compareTo(specNo2);
				}
			case -specNo:
				if(specNo1.equals(specNo2)) {
					return peakNo1.compareTo(peakNo2);
				} else {
					return specNo2.compareTo(specNo1);
				}
			case absValue:
				return absValue1.compareTo(absValue2);
			case -absValue:
				return absValue2.compareTo(absValue1);
			}
		}
		// Pairs that are not both PeakData, and any sortType other than ±1 or ±2, compare as
		// equal.
		return 0;
	}

}
