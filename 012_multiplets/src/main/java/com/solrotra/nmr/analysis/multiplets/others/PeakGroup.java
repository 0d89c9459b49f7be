/*
 * Holds a group of peaks, their intensities and a kind string, all null until set.
 */
package com.solrotra.nmr.analysis.multiplets.others;

import com.solrotra.nmr.analysis.peak.model.Peak;

import java.util.ArrayList;

public class PeakGroup {

	private ArrayList<Peak> peakList = null;
	private ArrayList<Float> peakIntensityList = null;
	private String kind = null;
	
	public ArrayList<Peak> getPeakList() {
		return peakList;
	}
	public void setPeakList(ArrayList<Peak> peakList) {
		this.peakList = peakList;
	}
	public ArrayList<Float> getPeakIntensityList() {
		return peakIntensityList;
	}
	public void setPeakIntensityList(ArrayList<Float> peakIntensityList) {
		this.peakIntensityList = peakIntensityList;
	}
	public String getKind() {
		return kind;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	/**
	 * Empty if either list is null or has no entries, so a group with peaks but no intensities
	 * also counts as empty; the two lists' lengths are not compared.
	 */
	public boolean isEmpty(){
		if( peakList == null || peakList.isEmpty() ){
			return true;
		}
		
		if( peakIntensityList == null || peakIntensityList.isEmpty() ){
			return true;
		}
		
		return false;
	}
	
	
}
