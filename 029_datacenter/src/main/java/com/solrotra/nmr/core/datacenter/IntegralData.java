/*
 * Describes one integral region: its spectrum and integral numbers, an F1 range plus an optional
 * F2 range, the integrated value and a reference value. Instances convert to and from a fixed
 * eight-slot double array. They format themselves as tab-separated text or bracketed ranges. They
 * compare by number or by value according to flags each object carries, which IntegralList sets on
 * all elements before sorting.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.util.MathUtil;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 积分面积
 */
public class IntegralData implements Serializable, Comparable<IntegralData>{
	private static final long serialVersionUID = 1L;
	/**
	 * Decimal places for every ppm value printed by toString and getRangeInfo; shared by all
	 * instances.
	 */
	private static int ppmDigits = 4;

	/**所属谱序号*/
	private int specNo;
	/**积分序号*/
	private int intNo;
	/**积分起始值*/
	private float fromF1;
	/**积分终止值*/
	private float toF1;

	/**积分起始值*/
	private float fromF2 = 0;
	/**积分终止值*/
	private float toF2 = 0;

	/**积分值*/
	private double absValue;
	/**积分参考值*/
	private float refValue;

	/**
	 * Sort settings read by compareTo from the receiver only, so every element in one sort needs
	 * the same values; setCompareFlag sets both together.
	 */
	private int sortFlag = 0;		//0：面积；1：序号
	private boolean asc = false;

	public IntegralData() {

	}

	public IntegralData(int specNo, int intNo, float fromF1, float toF1, double absValue, float refValue) {
		this.specNo = specNo;
		this.intNo = intNo;
		this.fromF1 = fromF1;
		this.toF1 = toF1;
		this.absValue = absValue;
		this.refValue = refValue;
	}

	public IntegralData(int specNo, int intNo, float fromF1, float toF1, float fromF2, float toF2, double absValue, float refValue) {
		this(specNo, intNo, fromF1, toF1, absValue, refValue);
		this.fromF2 = fromF2;
		this.toF2 = toF2;
	}

	public int getSpecNo() {
		return specNo;
	}

	public void setSpecNo(int specNo) {
		this.specNo = specNo;
	}

	public int getIntNo() {
		return intNo;
	}

	public void setIntNo(int intNo) {
		this.intNo = intNo;
	}

	public float getFromF1() {
		return fromF1;
	}

	public void setFromF1(float fromF1) {
		this.fromF1 = fromF1;
	}

	public float getToF1() {
		return toF1;
	}

	public void setToF1(float toF1) {
		this.toF1 = toF1;
	}

	public float getFromF2() {
		return fromF2;
	}

	public void setFromF2(float fromF2) {
		this.fromF2 = fromF2;
	}

	public float getToF2() {
		return toF2;
	}

	public void setToF2(float toF2) {
		this.toF2 = toF2;
	}

	public double getAbsValue() {
		return absValue;
	}

	public void setAbsValue(double absValue) {
		this.absValue = absValue;
	}

	public float getRefValue() {
		return refValue;
	}

	public void setRefValue(float refValue) {
		this.refValue = refValue;
	}

	/**
	 * 将积分数据转换为double[]
	 */
	public double[] integralDataToDoubleArray() {
		// Slot layout: 0 specNo, 1 intNo, 2 fromF1, 3 toF1, 4 fromF2, 5 toF2, 6 absValue, 7
		// refValue; doubleArrayToIntegralData reads the same layout.
		double[] integral = new double[8];

		integral[0] = this.getSpecNo();
		integral[1] = this.getIntNo();
		integral[2] = this.getFromF1();
		integral[3] = this.getToF1();
		integral[4] = this.getFromF2();
		integral[5] = this.getToF2();
		integral[6] = this.getAbsValue();
		integral[7] = this.getRefValue();

		return integral;
	}

	/**
	 * 将double[]转换为积分数据
	 * @param doubleArray 依次为SpecNo,IntNo,fromF1,toF1,fromF2,toF2,AbsValue,RefValue
	 * @return
	 */
	public IntegralData doubleArrayToIntegralData(double[] doubleArray) {
		// Ignores this object's fields and builds a new one; a null array yields default fields,
		// and the int casts truncate, so 2.9 becomes 2.
		IntegralData integral = new IntegralData();

		if (doubleArray != null) {
			integral.setSpecNo((int)doubleArray[0]);
			integral.setIntNo((int)doubleArray[1]);
			integral.setFromF1((float)doubleArray[2]);
			integral.setToF1((float)doubleArray[3]);

			integral.setFromF2((float)doubleArray[4]);
			integral.setToF2((float)doubleArray[5]);

			integral.setAbsValue(doubleArray[6]);
			integral.setRefValue((float)doubleArray[7]);
		}

		return integral;
	}

	public void setCompareFlag(int flag, boolean asc) {
		this.sortFlag = flag;
		this.asc = asc;
	}

	@Override
	public int compareTo(IntegralData o) {
		// Any sortFlag other than 1 sorts by absValue. By number, specNo decides first and intNo
		// breaks ties, so (1,3) precedes (2,1) in ascending order.
		if (sortFlag == 1) {		// 按序号
			if (asc) {		// 升序
				if ((this.specNo - o.specNo) == 0) {
					return this.intNo - o.intNo;
				} else {
					return this.specNo - o.specNo;
				}

			} else {
				// Descending reverses specNo, and intNo within one spectrum.
				if ((this.specNo - o.specNo) == 0) {
					return o.intNo - this.intNo;
				} else {
					return o.specNo - this.specNo;
				}
			}
		} else {		//按面积
			if (asc) {		//升序
				// Compares by sign rather than returning the difference, since a double difference
				// cannot be returned as an int; equal values give 0.
				if (this.absValue - o.absValue > 0) {
					return 1;
				} else if (this.absValue - o.absValue < 0) {
					return -1;
				} else {
					return 0;
				}

			} else {
				if (this.absValue - o.absValue > 0) {
					return -1;
				} else if (this.absValue - o.absValue < 0) {
					return 1;
				} else {
					return 0;
				}
			}

		}

	}

	@Override
	public String toString() {
		DecimalFormat format4_per = new DecimalFormat("0.0000");
		DecimalFormat format4_per1 = new DecimalFormat("0.00");

		StringBuffer sb = new StringBuffer();
		sb.append(this.getSpecNo() + "\t\t");
		sb.append(this.getIntNo() + "\t\t");
		sb.append(MathUtil.getStrForNDecimal(this.getFromF1(), ppmDigits) + "\t\t");
		sb.append(MathUtil.getStrForNDecimal(this.getToF1(), ppmDigits) + "\t\t");

		// F2 columns are printed only when both F2 bounds are non-zero, so a 1D integral yields
		// six columns and a 2D one yields eight.
		if (!(this.getFromF2() == 0 || this.getToF2() == 0)) {
			sb.append(MathUtil.getStrForNDecimal(this.getFromF2(), ppmDigits) + "\t\t");
			sb.append(MathUtil.getStrForNDecimal(this.getToF2(), ppmDigits) + "\t\t");
		}
		// absValue is printed with two decimals and refValue with four, and the line ends with
		// CRLF.
		sb.append(format4_per1.format(this.getAbsValue()) + "\t\t");
		sb.append(format4_per.format(this.getRefValue()) + "\r\n");

		return sb.toString();
	}

	public String getRangeInfo() {
		StringBuffer sb = new StringBuffer();
		// Produces one bracketed pair per axis: [fromF1,toF1], followed by [fromF2,toF2] when both
		// F2 bounds are non-zero.
		sb.append("[" + MathUtil.getStrForNDecimal(this.getFromF1(), ppmDigits) + ",");
		sb.append(MathUtil.getStrForNDecimal(this.getToF1(), ppmDigits) + "]");

		if (!(this.getFromF2() == 0 || this.getToF2() == 0)) {
			sb.append("[" + MathUtil.getStrForNDecimal(this.getFromF2(), ppmDigits) + ",");
			sb.append(MathUtil.getStrForNDecimal(this.getToF2(), ppmDigits) + "]");
		}
		return sb.toString();
	}

}
