/*
 * Groups the peaks of one spectrum, numbered by specNumber, in insertion order, and marks whether
 * it is the reference list.
 */
package com.solrotra.nmr.analysis.exponentialfitting.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 为Multiplet的分析而做的peak列表
 */
public class PeakListForMultiplet {
	
	// peak列表
	private List<PeakForMultiplet> peakList = new ArrayList<PeakForMultiplet>();
	
	//该列表属于第几张图
	private int specNumber = 0;
	
	//该列表属于是否是参考峰列表
	private boolean isRef = false;
	
	/**
	 * Returns the live list, so callers can change it directly.
	 */
	public List<PeakForMultiplet> getPeakList() {
		return peakList;
	}
	
	public void addPeak(PeakForMultiplet peak) {
		this.peakList.add(peak);
	}
	
	/**
	 * Removes the first element equal to peak, if any.
	 */
	public void removePeak(PeakForMultiplet peak) {
		this.peakList.remove(peak);
	}

	public int getSpecNumber() {
		return specNumber;
	}

	public void setSpecNumber(int specNumber) {
		this.specNumber = specNumber;
	}

	public boolean isRef() {
		return isRef;
	}

	public void setRef(boolean isRef) {
		this.isRef = isRef;
	}

}
