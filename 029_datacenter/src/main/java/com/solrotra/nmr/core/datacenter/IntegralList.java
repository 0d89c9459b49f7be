/*
 * Keeps one experiment's integrals in an ordered list. It offers filtering by spectrum number,
 * sorting, conversion to and from double[][] rows, and a combined range string. Most methods act
 * on the live list that getIntegrals returns and setIntegrals replaces.
 */
package com.solrotra.nmr.core.datacenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 某一个实验的积分列表
 */
public class IntegralList extends NmrData{
	private static final long serialVersionUID = 1L;

	/**默认名字*/
	public static final String DEFAULT_NAME = "integrals";

	private List<IntegralData> integrals = new ArrayList<IntegralData>();

	public IntegralList() {
		super(DEFAULT_NAME);
	}

	public IntegralList(String name) {
		super(name);
	}

	public List<IntegralData> getIntegrals() {
		return integrals;
	}

	/**
	 * 获取指定索引的图谱的积分
	 * @param specNo 相当于traceNo
	 * @return
	 */
	public List<IntegralData> getIntegralsBySpecNo(int specNo) {
		// Returns a new list holding the matching elements themselves; it is empty when none match
		// or the list is empty.
		List<IntegralData> integrals = new ArrayList<IntegralData>();

		if (this.integrals == null || this.integrals.size() <= 0) {
			return integrals;
		}

		for (IntegralData integral : this.integrals) {
			if (integral.getSpecNo() == specNo) {
				integrals.add(integral);
			}
		}

		return integrals;
	}

	public void setIntegrals(List<IntegralData> integrals) {
		this.integrals = integrals;
	}

	public boolean addIntegral(IntegralData integral) {
		return this.integrals.add(integral);
	}

	public boolean removeIntegral(IntegralData integral) {
		return this.integrals.remove(integral);
	}

	public void removeIntegral(int index) {
		this.integrals.remove(index);
	}

	public void clean() {
		this.integrals.clear();
	}

	/**
	 * 将整个积分列表转换为double[][]
	 * @return
	 */
	public double[][] integralListToDoubleArray() {
		// Returns null rather than an empty array when there are no integrals; each row uses
		// IntegralData's eight-slot layout.
		if (integrals == null || integrals.isEmpty()) {
			return null;
		}

		double[][] integralArray = new double[integrals.size()][];
		for (int i = 0; i < integrals.size(); i++) {
			integralArray[i] = integrals.get(i).integralDataToDoubleArray();
		}

		return integralArray;
	}

	/**
	 * 把整个数组转换为积分列表
	 * @param integralArray 每一行为一条积分，格式同IntegralData.doubleArrayToIntegralData；长度大于8时按QnmrIntegralData处理
	 * @return
	 */
	public List<IntegralData> doubleArrayToIntegralList(double[][] integralArray) {
		List<IntegralData> list = new ArrayList<IntegralData>();

		if (integralArray == null || integralArray.length <= 0) {
			return list;
		}

		for(double[] element : integralArray) {
			IntegralData integral = new IntegralData();
			// Rows longer than eight slots are parsed by a QnmrIntegralData instance, whose
			// doubleArrayToIntegralData builds the returned element; other rows use the plain
			// layout.
			if (element.length > 8) {
				integral = new QnmrIntegralData();
			}

			list.add(integral.doubleArrayToIntegralData(element));
		}

		return list;
	}

	public int getIntegralsNum() {
		if (integrals == null) {
			return 0;
		}

		return integrals.size();
	}

	/**
	 * Sets the same flags on every element first, since compareTo reads them from each receiver,
	 * then sorts the live list in place.
	 */
	public void sortIntegral(int sortFlag, boolean asc) {
		for (IntegralData integral : integrals) {
			integral.setCompareFlag(sortFlag, asc);
		}

		Collections.sort(integrals);
	}

	/**
	 * 得到所有积分的起止ppm信息，以" ; "分隔
	 * @return 没有积分时返回"no"
	 */
	public String getRangeInfo() {
		if (integrals == null || integrals.size() == 0) {
			return "no";
		}

		// Every range is followed by " ; ", including the last, so two 1D integrals give "[a,b] ;
		// [c,d] ; ".
		StringBuffer sb = new StringBuffer();
		for (IntegralData integralData : integrals) {
			sb.append(integralData.getRangeInfo());
			sb.append(" ; ");
		}

		return sb.toString();
	}
}
