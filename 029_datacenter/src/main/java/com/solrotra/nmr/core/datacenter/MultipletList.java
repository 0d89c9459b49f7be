/*
 * Keeps a flat list of multiplets so they can be filtered by spectrum number, sorted, and turned
 * into a string table and back. multipletListToStringArray finds the longest peak, coupling and
 * element lists across all multiplets and asks each MultipletData to fill one row of that common
 * width. stringArrayToMultipletList reverses this row by row. Listeners, attributes and the name,
 * which defaults to "multiplets", come from NmrData.
 */
package com.solrotra.nmr.core.datacenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**多重峰列表，采用一维列表的形式，方便按谱图编号查找多重峰*/
public class MultipletList extends NmrData implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String DEFAULT_NAME = "multiplets";

	
	private List<MultipletData> multiplets = new ArrayList<MultipletData>();
	

	public MultipletList() {
		super(DEFAULT_NAME);
	}

	/**
	 * @param name
	 */
	public MultipletList(String name) {
		super(name);
	}

	/**
	 * @return the multiplets
	 */
	public List<MultipletData> getMultiplets() {
		return multiplets;
	}

	/**
	 * @param multiplets the multiplets to set
	 */
	public void setMultiplets(List<MultipletData> multiplets) {
		this.multiplets = multiplets;
	}
	
	
	
	/**
	 * @return  String[][] 多重峰信息String[][]，每一行代表一个多重峰、储存储存多重峰的具体信息
	 * */
	public String[][] multipletListToStringArray() {
		// An empty or null list gives null, not an empty table, so callers must check for null.
		if(multiplets == null || multiplets.isEmpty() == true) {
			return null;
		}
		
		int maxPeakNum = 0;
		int maxCouplingConstantNum = 0;
		int maxElementNum = 0;
	
		// The three lists of every multiplet must be non-null here, because their sizes are read
		// without a check.
		for(MultipletData multipletData : multiplets) {
			
			if(maxPeakNum < multipletData.getPeakIndexList().size()) {
				maxPeakNum = multipletData.getPeakIndexList().size();
			}
			if(maxCouplingConstantNum < multipletData.getCouplingConstantList().size()) {
				maxCouplingConstantNum = multipletData.getCouplingConstantList().size();
			}
			if(maxElementNum < multipletData.getElementIdList().size()) {
				maxElementNum = multipletData.getElementIdList().size() ;
			}
		}
		// The extra slot means the longest peak and coupling sections still end in a "\0" filler.
		// For example, peak counts 2 and 3, coupling counts 1 and 0, and element counts 4 and 1
		// give 4 + 2 + 4 + 12 = 22 columns. In the row with 2 peaks, slots 14 and 15 are fillers
		// and the couplings start at slot 16.
		maxPeakNum = maxPeakNum + 1;
		maxCouplingConstantNum = maxCouplingConstantNum + 1;
		int arrayLength = maxPeakNum + maxCouplingConstantNum + maxElementNum + MultipletData.PROP_NUM;
		
		String[][] multipletArray = new String[multiplets.size()][arrayLength];
		for(int i = 0; i < multiplets.size(); ++i ) {
			// Each row array returned replaces the inner array that was allocated above.
			multipletArray[i] = multiplets.get(i).multipletDataToStringArray(arrayLength, maxPeakNum, maxCouplingConstantNum, maxElementNum);
		}
		return multipletArray;
	}
	
	/**
	 * @param multipletArray 储存多重峰具体信息,每一维存储一个多重峰信息String[]
	 * @return multipletList 返回List<MultipletData>多重峰数据集合
	 * */
	public List<MultipletData> stringArrayToMultipletList(String[][] multipletArray){
		List<MultipletData> multipletList = new ArrayList<MultipletData>();
		if(multipletArray == null || multipletArray.length <= 0) {
			return multipletList;
		}
		
		for(String[] multipletElement : multipletArray ) {
			// This instance only serves as the receiver. StringArrayToMultipletData builds and
			// returns a separate object, and a null row yields a default multiplet whose lists are
			// null.
			MultipletData multiplet = new MultipletData();
			multipletList.add(multiplet.StringArrayToMultipletData(multipletElement));
		}
		return multipletList;
	}
	
	
	/**
	 * 根据谱图编号，找到符合条件的多重表
	 * */
	public List<MultipletData> getMultipletsBySpecNo(int specNo) {
		// The returned list is new, but it holds the same MultipletData objects, so editing them
		// changes this list too.
		List<MultipletData> multiplets = new ArrayList<MultipletData>();
		if(this.multiplets == null || this.multiplets.size() <= 0) {
			return multiplets;
		}
		
		for(MultipletData multiplet : this.multiplets) {
			if(multiplet.getSpecNo() == specNo) {
				multiplets.add(multiplet);
			}
		}
		
		return multiplets;
	}
	
	public boolean addMultipletData(MultipletData multiplet) {
		return multiplets.add(multiplet);
	}
	
	/**
	 * MultipletData does not override equals, so only this exact object is removed.
	 */
	public boolean removeMultipletData(MultipletData multiplet) {
		return multiplets.remove(multiplet);
	}
	
	
	/**
	 * @param idx 0-based
	 */
	public void removeMultipletData(int idx) {
		// An index out of range makes the list throw.
		multiplets.remove(idx);
	}
	
	/**
	 *  clean Multiplets
	 *  */
	public void clean() {
		multiplets.clear();
	}
	
	
	public int getMultipletsNum() {
		if(multiplets == null)
			return 0;
		return multiplets.size();
	}
	
	public void sortMultiplets() {
		// The sort uses MultipletData.compareTo, which orders by specNo ascending. Because
		// Collections.sort is stable, multiplets with the same specNo keep their insertion order.
		Collections.sort(multiplets);
	}

}
