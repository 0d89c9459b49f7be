package com.solrotra.nmr.core.datacenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One multiplet record. Instances order by specNo alone (see compareTo), and the string-array form
 * keeps PROP_NUM fixed fields ahead of three variable-length lists.
 */
public class MultipletData implements Serializable, Comparable<MultipletData> {

	private static final long serialVersionUID = 1L;
	/**
	 * Fixed slots 0..11 come before the lists. Both multipletDataToStringArray and
	 * StringArrayToMultipletData depend on this count and on the slot order.
	 */
	public static final int PROP_NUM = 12;//list.toString的属性个数specNo，multipletNo，displacement等

	private int specNo = 0;
	private int multipletNo = 0;
	private float displacement = 0.0f;
	private float rangeLeft = 0.0f;
	private float rangeRight = 0.0f;
	private int   nuclide = 0;
	/**
	 * Starts as a one-character string holding '\0'. The same value fills unused slots in the
	 * string-array form.
	 */
	private String category = '\0' + ""; // special char
	private float integrationLabel = 0.0f;
	private float integrationValue = 0.0f;
	private String kind = '\0' + ""; // special char
	// three lists
	private List<Integer> peakIndexList = null;
	private List<Float> couplingConstantList = null;	
	private List<String> elementIdList = null;

	
	/**
	 * @return the specNo
	 */
	public int getSpecNo() {
		return specNo;
	}

	/**
	 * @param specNo the specNo to set
	 */
	public void setSpecNo(int specNo) {
		this.specNo = specNo;
	}

	/**
	 * @return the multipletNo
	 */
	public int getMultipletNo() {
		return multipletNo;
	}

	/**
	 * @param multipletNo the multipletNo to set
	 */
	public void setMultipletNo(int multipletNo) {
		this.multipletNo = multipletNo;
	}

	/**
	 * @return the displacement
	 */
	public float getDisplacement() {
		return displacement;
	}

	/**
	 * @param displacement the displacement to set
	 */
	public void setDisplacement(float displacement) {
		this.displacement = displacement;
	}

	/**
	 * @return the rangeLeft
	 */
	public float getRangeLeft() {
		return rangeLeft;
	}

	/**
	 * @param rangeLeft the rangeLeft to set
	 */
	public void setRangeLeft(float rangeLeft) {
		this.rangeLeft = rangeLeft;
	}

	/**
	 * @return the rangeRight
	 */
	public float getRangeRight() {
		return rangeRight;
	}

	/**
	 * @param rangeRight the rangeRight to set
	 */
	public void setRangeRight(float rangeRight) {
		this.rangeRight = rangeRight;
	}

	/**
	 * @return the nuclide
	 */
	public int getNuclide() {
		return nuclide;
	}

	/**
	 * @param nuclide the nuclide to set
	 */
	public void setNuclide(int nuclide) {
		this.nuclide = nuclide;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the integrationLabel
	 */
	public float getIntegrationLabel() {
		return integrationLabel;
	}

	/**
	 * @param integrationLabel the integrationLabel to set
	 */
	public void setIntegrationLabel(float integrationLabel) {
		this.integrationLabel = integrationLabel;
	}

	/**
	 * @return the integrationValue
	 */
	public float getIntegrationValue() {
		return integrationValue;
	}

	/**
	 * @param integrationValue the integrationValue to set
	 */
	public void setIntegrationValue(float integrationValue) {
		this.integrationValue = integrationValue;
	}

	/**
	 * @return the kind
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(String kind) {
		this.kind = kind;
	}

	/**
	 * @return the peakIndexList
	 */
	public List<Integer> getPeakIndexList() {
		return peakIndexList;
	}

	/**
	 * @param peakIndexList the peakIndexList to set
	 */
	public void setPeakIndexList(List<Integer> peakIndexList) {
		this.peakIndexList = peakIndexList;
	}

	/**
	 * @return the couplingConstantList
	 */
	public List<Float> getCouplingConstantList() {
		return couplingConstantList;
	}

	/**
	 * @param couplingConstantList the couplingConstantList to set
	 */
	public void setCouplingConstantList(List<Float> couplingConstantList) {
		this.couplingConstantList = couplingConstantList;
	}

	/**
	 * @return the elementIdList
	 */
	public List<String> getElementIdList() {
		return elementIdList;
	}

	/**
	 * @param elementIdList the elementIdList to set
	 */
	public void setElementIdList(List<String> elementIdList) {
		this.elementIdList = elementIdList;
	}

	/**
	 * Layout is the 12 fixed fields, then peakNum peak-index slots, then couplingConstantNum
	 * coupling slots, then elementNum element-id slots. Unused slots in each section are filled
	 * with "\0". arrayLength must equal PROP_NUM + peakNum + couplingConstantNum + elementNum, the
	 * three lists must be non-null, and no list may be longer than its slot count. Example: counts
	 * 4, 3, 1 give length 20, with peaks at 12..15, couplings at 16..18 and the element at 19.
	 */
	public String[] multipletDataToStringArray(int arrayLength, int peakNum, int couplingConstantNum, int elementNum) {
		
		String[] multipletData = new String[arrayLength];
		
		multipletData[0] = Integer.toString(this.getSpecNo());
		multipletData[1] = Integer.toString(this.getMultipletNo());
		multipletData[2] = Float.toString(this.getDisplacement());
		multipletData[3] = Float.toString(this.getRangeLeft());
		multipletData[4] = Float.toString(this.getRangeRight());
		multipletData[5] = Integer.toString(getNuclide());
		multipletData[6] = Float.toString(getIntegrationLabel());
		multipletData[7] = getKind();
		multipletData[8] = Float.toString(getIntegrationValue());
		multipletData[9] = getCategory();
		// Slots 10 and 11 store the slot counts, not the list sizes, so the reader can locate each
		// section boundary.
		multipletData[10] = Integer.toString(peakNum);
		multipletData[11] = Integer.toString(couplingConstantNum);
		
		
		// peakIndexList
		int i;
		for(i = 0; i < this.getPeakIndexList().size(); ++i) {
			multipletData[PROP_NUM + i] = Integer.toString(this.getPeakIndexList().get(i));
		}
		// This turns i into an absolute index just past the last written peak, so padding
		// continues from there.
		i = i + PROP_NUM;
		for(; i < arrayLength - couplingConstantNum - elementNum; ++i) {
			multipletData[i] = '\0' + "";
		}
		
		// couplingConstantList
		int j;
		// The couplings start where the peak padding stopped, at arrayLength - couplingConstantNum
		// - elementNum.
		for(j = 0; j < this.getCouplingConstantList().size(); ++j) {
			multipletData[i + j] = Float.toString(this.getCouplingConstantList().get(j));
		}
		j = j + i;
		for(; j < arrayLength - elementNum; ++j) {
			multipletData[j] = '\0' + "";
		}
		// elementIdList
		int k;
		for(k = 0; k < this.getElementIdList().size(); ++k) {
			multipletData[j + k] = this.getElementIdList().get(k);
		}
		k = k + j;
		for(; k < arrayLength; ++k) {
			multipletData[k] = '\0' + "";
		}
		return multipletData;
	}
	
	
	/**
	 * This is the reverse of multipletDataToStringArray and builds a new object without touching
	 * this one. A null array yields an object with default fields and null lists. Section offsets
	 * come from slots 10 and 11.
	 */
	public MultipletData StringArrayToMultipletData(String[] stringArray) {
		MultipletData multiplet = new MultipletData();
		if (stringArray != null)
		{
			multiplet.setSpecNo(Integer.parseInt(stringArray[0]));
			multiplet.setMultipletNo(Integer.parseInt(stringArray[1]));
			multiplet.setDisplacement(Float.parseFloat(stringArray[2]));
			multiplet.setRangeLeft(Float.parseFloat(stringArray[3]));
			multiplet.setRangeRight(Float.parseFloat(stringArray[4]));
			multiplet.setNuclide(Integer.parseInt(stringArray[5]));
			multiplet.setIntegrationLabel(Float.parseFloat(stringArray[6]));
			multiplet.setKind(stringArray[7]);
			multiplet.setIntegrationValue(Float.parseFloat(stringArray[8]));
			multiplet.setCategory(stringArray[9]);
				
			int peakNum = Integer.parseInt(stringArray[10]);//peakpeakIndexListNum
			int couplingNum = Integer.parseInt(stringArray[11]);//couplingConstantListNum
			
			//peakIndexList
			List<Integer> peakIndexList = new ArrayList<Integer>();
			int i = 0;
			// The peak and coupling sections end at their slot count or at the first "" or "\0"
			// entry, whichever comes first.
			for (i = 12; i<12+peakNum && stringArray[i].compareTo("")!=0 && stringArray[i].compareTo('\0' + "")!=0; i++ ){
				peakIndexList.add(Integer.parseInt(stringArray[i]));
			}
			multiplet.setPeakIndexList(peakIndexList);
			
			//couplingConstantList
			List<Float> couplingConstantList = new ArrayList<Float>();
			for (i = 12+peakNum; i<12+peakNum+couplingNum && stringArray[i].compareTo("")!=0 && stringArray[i].compareTo('\0' + "")!=0; i++){
				couplingConstantList.add(Float.parseFloat(stringArray[i]));
			}
			multiplet.setCouplingConstantList(couplingConstantList);
				
			List<String> elementIdList = new ArrayList<String>();	
			// The element ids have no stored count and run to the end of the array or to the first
			// "" or "\0" entry.
			for (i =  12+peakNum+couplingNum; i < stringArray.length && stringArray[i].compareTo("")!=0 && stringArray[i].compareTo('\0' + "")!=0; i++){
				elementIdList.add(stringArray[i]);	
			}
			multiplet.setElementIdList(elementIdList);
		}
		return multiplet;
	}
	
	@Override
	public int compareTo(MultipletData o) {
		// Comparison uses specNo only, so different multiplets of one spectrum compare equal.
		return this.getSpecNo() - o.getSpecNo();
	}

	
	
}
