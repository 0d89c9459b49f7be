/*
 * Orders integral rows in a viewer by spectrum number or by absolute value, either ascending or
 * descending, through four shared instances. The sign of sortType selects the direction and its
 * magnitude selects the key. When spectrum numbers are equal, rows are ordered by integral number
 * ascending in both directions, while absolute-value sorting has no tie-break. Pairs that are not
 * both IntegralData compare as equal.
 */
package com.solrotra.nmr.analysis.integration.tableview;

import com.solrotra.nmr.core.datacenter.IntegralData;

import java.util.Objects;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * 一维积分排序
 * 
 * 
 */
public class IntegrationListSorter extends ViewerSorter {

	private static final int specNo = 1;
	private static final int absValue = 2;
	
	/**
	 * A positive value sorts ascending and a negative value sorts descending; a value that matches
	 * no case makes every pair compare as equal.
	 */
	private int sortType;

	public static final IntegrationListSorter SPECNO_ASC = new IntegrationListSorter(
			specNo);

	public static final IntegrationListSorter SPECNO_DESC = new IntegrationListSorter(
			-specNo);

	public static final IntegrationListSorter ABSVALUE_ASC = new IntegrationListSorter(
			absValue);

	public static final IntegrationListSorter ABSVALUE_DESC = new IntegrationListSorter(
			-absValue);

	public IntegrationListSorter(int sortType) {
		super();
		this.sortType = sortType;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {

		IntegralData integralOne=null;
		IntegralData integralTwo=null;
		
		Integer intNo1;
		Integer intNo2;
		Integer specNo1;
		Integer specNo2;
		Double absValue1;
		Double absValue2;
		
		if (e1 instanceof IntegralData && e2 instanceof IntegralData) {
			integralOne = (IntegralData) e1;
			integralTwo = (IntegralData) e2;
			
			intNo1 = integralOne.getIntNo();
			intNo2 = integralTwo.getIntNo();
			specNo1 = integralOne.getSpecNo();
			specNo2 = integralTwo.getSpecNo();
			absValue1 = integralOne.getAbsValue();
			absValue2 = integralTwo.getAbsValue();
			
		} else {
			return 0;
		}

		switch (sortType) {
		case specNo:
			if(Objects.equals(specNo1, specNo2)){
				return intNo1.compareTo(intNo2);
			}else {
				return specNo1.compareTo(specNo2);
			}
		// For example, spectra 2 and 5 are ordered with 5 before 2, but the rows within spectrum 5
		// still run intNo 1, 2, 3.
		case -specNo:// SPECNO_DESC
			if(Objects.equals(specNo1, specNo2)){
				return intNo1.compareTo(intNo2);
			}else {
				return specNo2.compareTo(specNo1);
			}
		case absValue:// ABSVALUE_ASC
			// Double.compareTo places NaN after every number and -0.0 before 0.0.
			return absValue1.compareTo(absValue2);
		case -absValue:// ABSVALUE_DESC
			return absValue2.compareTo(absValue1);
		}
		return 0;
	}
}
