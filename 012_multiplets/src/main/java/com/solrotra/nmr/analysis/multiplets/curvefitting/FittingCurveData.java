/*
 * Serializable record of a fitted curve, with conversion to and from a flat string array. Slots 0
 * to 5 hold the left and right range, the subtracted value, the spectrum number, the peak or
 * multiplet index and the type. The fitted values follow from slot 6, and the rest of the array is
 * padding. The reader stops at the first empty or padding entry, so both directions share this
 * layout.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import java.io.Serializable;

public class FittingCurveData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	//Warning: If modifing the attributes of the FittingCurveData class, 
	//please don't forget to modify the following integer and the fittingCurveDataToStringArray() and StringArrayToFittingCurveData() function!
	public static final int PROP_NUM = 6;
	
	/**
	 * PROP_NUM matches the six fixed slots written ahead of the fitted values.
	 */
	public String peakOrMultipletType = null;
	private int peakOrMultipletIndex = 0;
	private int rangeLeftX = 0;
	private int rangeRightX = 0;
	private float dataSubtractedValue = 0;
	private int specNumber = 0;
	private float [] fittedData = null;
	
	public FittingCurveData (){}
	
	public String getPeakOrMultipletType() {
		return peakOrMultipletType;
	}

	public void setPeakOrMultipletType(String peakOrMultipletType) {
		this.peakOrMultipletType = peakOrMultipletType;
	}

	public int getPeakOrMultipletIndex() {
		return peakOrMultipletIndex;
	}

	public void setPeakOrMultipletIndex(int peakOrMultipletIndex) {
		this.peakOrMultipletIndex = peakOrMultipletIndex;
	}

	public int getRangeLeftX() {
		return rangeLeftX;
	}

	public void setRangeLeftX(int rangeLeftX) {
		this.rangeLeftX = rangeLeftX;
	}

	public int getRangeRightX() {
		return rangeRightX;
	}

	public void setRangeRightX(int rangeRightX) {
		this.rangeRightX = rangeRightX;
	}

	public float[] getFittedData() {
		return fittedData;
	}

	public void setFittedData(float[] fittedData) {
		this.fittedData = fittedData;
	}

	public float getDataSubtractedValue() {
		return dataSubtractedValue;
	}

	public void setDataSubtractedValue(float dataSubtractedValue) {
		this.dataSubtractedValue = dataSubtractedValue;
	}
	
	
	public int getSpecNumber() {
		return specNumber;
	}

	public void setSpecNumber(int specNumber) {
		this.specNumber = specNumber;
	}

	/**
	 * arrayLength must be at least 6 plus the number of fitted values; otherwise the fill loop
	 * writes past the end and throws ArrayIndexOutOfBoundsException.
	 */
	public String[] fittingCurveDataToStringArray(int arrayLength)
	{
		String[] fittingCurveData = new String[arrayLength];
		
		fittingCurveData[0] = Integer.toString(this.getRangeLeftX());
		fittingCurveData[1] = Integer.toString(this.getRangeRightX());
		fittingCurveData[2] = Float.toString(this.getDataSubtractedValue());
		fittingCurveData[3] = Integer.toString(this.getSpecNumber());
		fittingCurveData[4] = Integer.toString(this.getPeakOrMultipletIndex());
		fittingCurveData[5] = this.getPeakOrMultipletType();
		
		int i = 0;
		
		for(i = 0;i < fittedData.length;i++)
		{
			fittingCurveData[i+6] = Float.toString(this.fittedData[i]);
		}
		
		// After the loop, i equals the fitted count, so i + 6 is the first free slot. With
		// arrayLength 10 and two fitted values, slots 6 and 7 hold the values and slots 8 and 9
		// get "\0".
		i += 6;
		for(;i < arrayLength;i++)
		{
			fittingCurveData[i] = "\0";
		}
		
		return fittingCurveData;		
	}
	
	/**
	 * This builds and returns a new object and does not change this one. A null array gives
	 * default values with no fitted data. Malformed numbers raise NumberFormatException from the
	 * parse calls.
	 */
	public FittingCurveData StringArrayToFittingCurveData(String[] stringArray)
	{
		FittingCurveData fittingCurveData = new FittingCurveData();
		
		if(stringArray != null)
		{
			fittingCurveData.setRangeLeftX(Integer.parseInt(stringArray[0]));
			fittingCurveData.setRangeRightX(Integer.parseInt(stringArray[1]));
			fittingCurveData.setDataSubtractedValue(Float.parseFloat(stringArray[2]));
			fittingCurveData.setSpecNumber(Integer.parseInt(stringArray[3]));
			fittingCurveData.setPeakOrMultipletIndex(Integer.parseInt(stringArray[4]));
			fittingCurveData.setPeakOrMultipletType(stringArray[5]);
			
			int i;
			int fittedDataNum = 0;
			// Fitted values run from slot 6 to the first empty or padding string or the end of the array.
			for(i = 6;i < stringArray.length && stringArray[i].compareTo("") != 0 && stringArray[i].compareTo("\0") != 0;i++)
			{
				fittedDataNum++;
			}
			// The counting pass runs first so the float array can be sized exactly. A padded array
			// of length 10 with two values gives a float array of length 2.
			float [] fittedDataArray = new float[fittedDataNum]; 
			for(i = 0;i < fittedDataArray.length;i++)
			{
				fittedDataArray[i] = Float.parseFloat(stringArray[i+6]);
			}
			fittingCurveData.setFittedData(fittedDataArray);
						
			return fittingCurveData;
		}
		else
		{
			return fittingCurveData;
		}
	}
}
