/*
 * Holds one sample's name, per-area H counts, mole weight, comp weight and purity, the same values
 * ReportParam keeps under matching names. A new instance starts with the name "sample", an empty
 * list and zero for each number. The setters do no checks, so null or negative values are stored
 * as given.
 */
package com.solrotra.nmr.qnmr.quantify.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * summary for different sub-mixture
 * The Class SingleSampleParam.
 */
public class SingleSampleParam {

	/** sample name. */
	private String sampleName = "sample"; 

	/** hNumOfEveryArea. */
	private List<Integer> hNumOfEveryArea = new ArrayList<Integer>();

	/**  mole weight. */
	private float moleWeight = 0;

	/**  comp weight. */
	private float compWeight = 0;

	/** purity of unknown. */
	private float purity = 0;

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * object.
	 */
	public List<Integer> gethNumOfEveryArea() {
		return hNumOfEveryArea;
	}

	/**
	 * Keeps the reference passed in, so this object and the caller share that list from then on.
	 */
	public void sethNumOfEveryArea(List<Integer> hNumOfEveryArea) {
		this.hNumOfEveryArea = hNumOfEveryArea;
	}

	public float getMoleWeight() {
		return moleWeight;
	}

	public void setMoleWeight(float moleWeight) {
		this.moleWeight = moleWeight;
	}

	public float getCompWeight() {
		return compWeight;
	}

	public void setCompWeight(float compWeight) {
		this.compWeight = compWeight;
	}

	public float getPurity() {
		return purity;
	}

	public void setPurity(float purity) {
		this.purity = purity;
	}
}
