package com.solrotra.nmr.qnmr.quantify.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ReportParam.
 */
public class ReportParam {
	
	/** The sample name. */
	private String sampleName = "sample";
	
	/** The mole weight. */
	private float moleWeight = 0;
	
	/** The comp weight. */
	private float compWeight = 0;
	
	/** The purity of sample unknown. */
	private float purity = 0;
	
	/** The h num of every area. */
	private List<Integer> hNumOfEveryArea = new ArrayList<Integer>();

	/** The integration value. */
	private float integrationValue = 0.0f;
	
	/** The numberof h. */
	private int numberofH = 0;
	
	/** The mass value. */
	private float massValue = 0.0f;
	
	/** The mole value. */
	private float moleValue = 0.0f;
	
	/** The assay value. */
	private float assayValue = 0.0f;
	
	/** The sd. */
	private String sd = "--";
	
	/** The rsd. */
	private String rsd = "--";
	
	/** The calculate temp value. */
	private List<Float>  calculateTempValue  = new ArrayList<Float>();
	
	/**
	 * Instantiates a new report param.
	 */
	public ReportParam() {
	
	}
	
	/**
	 * Instantiates a new report param.
	 *
	 * @param sampleName the sample name
	 * @param moleWeight the mole weight
	 * @param integrationValue the integration value
	 * @param numberofH the numberof h
	 */
	public ReportParam(String sampleName, float moleWeight,
			float integrationValue, int numberofH) {
		super();
		this.sampleName = sampleName;
		this.moleWeight = moleWeight;
		this.integrationValue = integrationValue;
		this.numberofH = numberofH;
	}
	
	public ReportParam(String sampleName, float moleWeight, float compWeight, float integrationValue, int numberofH) {
		super();
		this.sampleName = sampleName;
		this.moleWeight = moleWeight;
		this.compWeight = compWeight;
		this.integrationValue = integrationValue;
		this.numberofH = numberofH;
	}


	/**
	 * Calculate sd and rsd.
	 */
	public void calculateSDAndRSD(List<Float> inputData) {
		// With fewer than two values, sd and rsd are left as they are ("--" by default), since the
		// n-1 divisor below needs n >= 2.
		if(null == inputData || inputData.size() < 2){
			return ;
		}
		float sum = 0;
		for(Float data : inputData){
			sum = sum + data;
		}
		float mean = sum / inputData.size();
		sum = 0;
		for(Float data : inputData){
			sum = sum + (data - mean) * (data - mean);
		}
		// Sample standard deviation with n-1. Example: 1, 2, 3 gives mean 2 and squared sum 2, so
		// sd = sqrt(2/2) = 1.00 and rsd = 1/2*100 = 50.00.
		double sd = Math.sqrt(sum / (inputData.size()-1));
		this.sd = String.format("%.2f",sd);
		// RSD is a percentage of the mean. A zero mean gives a non-finite quotient, which is
		// formatted as text rather than thrown.
		this.rsd = String.format("%.2f",sd / mean * 100);
	}

	/**
	 * Gets the sample name.
	 *
	 * @return the sample name
	 */
	public String getSampleName() {
		return sampleName;
	}

	/**
	 * Sets the sample name.
	 *
	 * @param sampleName the new sample name
	 */
	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * Gets the mass value.
	 *
	 * @return the mass value
	 */
	public float getMassValue() {
		return massValue;
	}

	/**
	 * Sets the mass value.
	 *
	 * @param massValue the new mass value
	 */
	public void setMassValue(float massValue) {
		this.massValue = massValue;
	}

	/**
	 * Gets the mole value.
	 *
	 * @return the mole value
	 */
	public float getMoleValue() {
		return moleValue;
	}

	/**
	 * Sets the mole value.
	 *
	 * @param moleValue the new mole value
	 */
	public void setMoleValue(float moleValue) {
		this.moleValue = moleValue;
	}

	/**
	 * Gets the integration value.
	 *
	 * @return the integration value
	 */
	public float getIntegrationValue() {
		return integrationValue;
	}

	/**
	 * Sets the integration value.
	 *
	 * @param integrationValue the new integration value
	 */
	public void setIntegrationValue(float integrationValue) {
		this.integrationValue = integrationValue;
	}

	/**
	 * Gets the numberof h.
	 *
	 * @return the numberof h
	 */
	public int getNumberofH() {
		return numberofH;
	}

	/**
	 * Sets the numberof h.
	 *
	 * @param numberofH the new numberof h
	 */
	public void setNumberofH(int numberofH) {
		this.numberofH = numberofH;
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

	public float getAssayValue() {
		return assayValue;
	}

	public void setAssayValue(float assayValue) {
		this.assayValue = assayValue;
	}

	public List<Float> getCalculateTempValue() {
		return calculateTempValue;
	}

	public void setCalculateTempValue(List<Float> calculateTempValue) {
		this.calculateTempValue = calculateTempValue;
	}

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getRsd() {
		return rsd;
	}

	public void setRsd(String rsd) {
		this.rsd = rsd;
	}

	/**
	 * purity of sample
	 * @return float
	 */
	public float getPurity() {
		return purity;
	}

	/**
	 * purity of sample
	 * @param purity
	 */
	public void setPurity(float purity) {
		this.purity = purity;
	}

	public List<Integer> gethNumOfEveryArea() {
		return hNumOfEveryArea;
	}

	public void sethNumOfEveryArea(List<Integer> hNumOfEveryArea) {
		this.hNumOfEveryArea = hNumOfEveryArea;
	}

	private static final String SEPARATOR = "-";//分割符

	/**
	 * Writes exactly 12 fields. Indices and order must match StringArrayToReportParam, which
	 * rejects any other length.
	 */
	public String[] reportParamToStringArray() {
		String[] array = new String[12];
		array[0] = sampleName.trim();
		array[1] = String.valueOf(massValue).trim();
		array[2] = String.valueOf(moleValue).trim();
		array[3] = String.valueOf(assayValue).trim();
		array[4] = String.valueOf(integrationValue).trim();
		array[5] = String.valueOf(numberofH).trim();
		array[6] = String.valueOf(moleWeight).trim();
		array[7] = String.valueOf(compWeight).trim();
		array[8] = String.valueOf(purity).trim();
		array[9] = sd.trim();
		array[10] = rsd.trim();
		// The list is stored hyphen-joined, e.g. [3, 2, 1] becomes "3-2-1", and an empty or null
		// list becomes "".
		array[11] = String.valueOf(listToString(hNumOfEveryArea)).trim();
		return array;
	}

	/**
	 * Builds and returns a new object and leaves this one unchanged. A null array or a length
	 * other than 12 yields all defaults. A non-numeric field throws NumberFormatException.
	 */
	public ReportParam StringArrayToReportParam(String[] stringArray){
		ReportParam reparam = new ReportParam();
		if (stringArray==null || stringArray.length!=12){
			return reparam;
		}
		// The sample name is not trimmed on read. reportParamToStringArray already trims it on
		// write.
		reparam.setSampleName(stringArray[0]);
		reparam.setMassValue(Float.valueOf(stringArray[1].trim()));
		reparam.setMoleValue(Float.valueOf(stringArray[2].trim()));
		reparam.setAssayValue(Float.valueOf(stringArray[3].trim()));
		reparam.setIntegrationValue(Float.valueOf(stringArray[4].trim()));
		reparam.setNumberofH(Integer.valueOf(stringArray[5].trim()));
		reparam.setMoleWeight(Float.valueOf(stringArray[6].trim()));
		reparam.setCompWeight(Float.valueOf(stringArray[7].trim()));
		reparam.setPurity(Float.valueOf(stringArray[8].trim()));
		reparam.setSd(stringArray[9].trim());
		reparam.setRsd(stringArray[10].trim());
		reparam.sethNumOfEveryArea(stringToList(stringArray[11].trim()));
		return reparam;
	}

	/**
	 *将List转成String以供存储
	 * @param list
	 * @return
	 */
	private String listToString(List<Integer> list) {
		StringBuilder sb = new StringBuilder();
		if (list!=null && ! list.isEmpty()) {
			for (int i = 0; i<list.size(); i++) {
				sb.append(list.get(i));
				// The separator goes only between elements, so there is no trailing hyphen.
				if (i < list.size()-1) {
					sb.append(SEPARATOR);
				}
			}
    	}
		return sb.toString();
	}

	/**
	 *将String恢复成List
	 * @param stringData
	 * @return
	 */
	private List<Integer> stringToList(String stringData) {
		List<Integer> list = new ArrayList<Integer>();
		if (stringData!=null) {
			// split takes a regex, and a single "-" matches literally.
			String[] datas = stringData.split(SEPARATOR);
			for (String num : datas) {
				// an empty list is stored as an empty string
				if (num.isEmpty()) {
					continue;
				}
				// A non-numeric piece throws NumberFormatException.
				list.add(Integer.valueOf(num));
			}
			return list;
		}
		else {
			return list;
		}
	}

	@Override
	public String toString() {
		// The list uses the same hyphen-joined form as storage.
		return "ReportParam [sampleName=" + sampleName + ", massValue=" + massValue + ", moleValue=" + moleValue + ", assayValue=" + assayValue + ", integrationValue="
				+ integrationValue + ", numberofH=" + numberofH + ", moleWeight=" + moleWeight + ", compWeight=" + compWeight + ", purity=" + purity + ", sd=" + sd + ", rsd="
				+ rsd + ", hNumOfEveryArea=" + listToString(hNumOfEveryArea) + "]";
	}
}
