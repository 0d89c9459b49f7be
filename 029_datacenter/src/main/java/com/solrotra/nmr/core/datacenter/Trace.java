/*
 * Holds one trace as two float arrays, real and imaginary, of equal length, and caches the minimum
 * and maximum of each. setTraceData checks the two arrays and then calls computeMinMax, so the
 * cached extremes match the data right after it is set. The getters hand out the stored arrays
 * themselves, not copies, while clone and clonePart give the copy its own arrays.
 */
package com.solrotra.nmr.core.datacenter;

import com.solrotra.nmr.common.system.NmrLog4j;

import java.io.Serializable;

public class Trace implements Serializable , Cloneable{

	private static final long serialVersionUID = 20160201L;

	/**
	 * Real and imaginary samples. setTraceData keeps both arrays the same length, which
	 * computeMinMax relies on when it reads imagData up to the real length.
	 */
	private float[] realData;
	private float[] imagData;

	/**
	 * Cached extremes set by computeMinMax. The setters below can overwrite them until the next
	 * computeMinMax or setTraceData call. All four stay 0 for an empty trace.
	 */
	private float minReal = 0;
	private float maxReal = 0;
	private float minImag = 0;
	private float maxImag = 0;

	public Trace() {
	}

	public Trace(float[] real, float[] imag) {
		setTraceData(real, imag);
	}

	/**
	 * Seeds each extreme with element 0 and scans from index 1. For example, real {3, -1, 5} gives
	 * minReal -1 and maxReal 5.
	 */
	public void computeMinMax() {
		int size = realData.length;

		if (size == 0) {
			minReal = 0;
			maxReal = 0;
			minImag = 0;
			maxImag = 0;

			return;
		}

		minReal = realData[0];
		maxReal = realData[0];
		minImag = imagData[0];
		maxImag = imagData[0];

		for (int i = 1; i < size; i++) {
			if (realData[i] > maxReal) {
				maxReal = realData[i];
			}
			if (realData[i] < minReal) {
				minReal = realData[i];
			}
			if (imagData[i] > maxImag) {
				maxImag = imagData[i];
			}
			if (imagData[i] < minImag) {
				minImag = imagData[i];
			}
		}
	}

	public float[] getImagData() {
		return imagData;
	}

	public float getMaxImag() {
		return maxImag;
	}

	public float getMaxReal() {
		return maxReal;
	}

	public float getMinImag() {
		return minImag;
	}

	/**
	 * Order is min real, max real, min imaginary, max imaginary.
	 */
	public float[] getMinMax() {
		return new float[] { minReal, maxReal, minImag, maxImag };
	}

	public float getMinReal() {
		return minReal;
	}

	public float[] getRealData() {
		return realData;
	}

	/**
	 * The row arrays allocated here are replaced at once by the stored arrays, so the result
	 * shares its data with this trace.
	 */
	public float[][] getTraceData() {
		float[][] data = new float[2][realData.length];

		data[0] = realData;
		data[1] = imagData;

		return data;
	}

	public Trace setMaxImag(float maxImag) {
		this.maxImag = maxImag;

		return this;
	}

	public Trace setMaxReal(float maxReal) {
		this.maxReal = maxReal;

		return this;
	}

	public Trace setMinImag(float minImag) {
		this.minImag = minImag;

		return this;
	}

	public Trace setMinReal(float minReal) {
		this.minReal = minReal;

		return this;
	}

	/**
	 * Rejects null or unequal-length input, logs it and leaves the old data in place. Otherwise it
	 * stores the given arrays by reference and recomputes the extremes.
	 */
	public boolean setTraceData(float[] real, float[] imag) {

		if ((real == null) || (imag == null) || (real.length != imag.length)) {

			NmrLog4j.log().error("The length of real and imag is different!");
			return false;
		}

		realData = real;
		imagData = imag;

		computeMinMax();

		return true;
	}
	
	/**
	 * Outer holder reused by toArray across calls.
	 */
	private float[][] traceData = null;

	/**
	 * Returns the same outer array on each call, with its rows pointed at the current data arrays.
	 */
	public float[][] toArray() {
		if(traceData == null || traceData.length != 2) {
			traceData = new float[2][];
		}
		
		traceData[0] = realData;
		traceData[1] = imagData;

		return traceData;
	}

	@Override
	public Trace clone() throws CloneNotSupportedException {
		Trace cloned = (Trace) super.clone();
		//在默认的clone()方法中，如果对象中的字段是基本数据类型，则直接复制给cloneobj中的对应字段；
		//            如果是对象中的字段是引用数据类型（内存变量）， 则复制它的内存地址，也就是说两个对象中的字段引用数据类型的地址相同。
		//因此，这里要手动赋新的数组到cloned中
		cloned.realData = cloneArray(realData);
		cloned.imagData = cloneArray(imagData);
		return cloned;
	}

	private float[] cloneArray(float[] realData2) {
		float[] clonedDatas = new float[realData2.length];
		for (int i = 0; i < realData2.length; i++) {
			clonedDatas[i] = realData2[i];
		}
		return clonedDatas;
	}
	
	/**
	 * Copies the inclusive index range start..end. The range needs end at most length-1 and start
	 * < end, so it holds at least two points. The min/max fields are copied from the whole trace
	 * by super.clone and are not recomputed for the slice.
	 */
	public Trace clonePart(int start, int end) throws CloneNotSupportedException {
		
		if(start < 0 || end > realData.length -1 || start >=end ) {
			throw new IllegalArgumentException("Input index is invalid.");
		}
		
		Trace cloned = (Trace) super.clone();
		//在默认的clone()方法中，如果对象中的字段是基本数据类型，则直接复制给cloneobj中的对应字段；
		//            如果是对象中的字段是引用数据类型（内存变量）， 则复制它的内存地址，也就是说两个对象中的字段引用数据类型的地址相同。
		//因此，这里要手动赋新的数组到cloned中
		cloned.realData = clonePartArray(realData,start,end);
		cloned.imagData = clonePartArray(imagData,start,end);
		return cloned;
	}

	private float[] clonePartArray(float[] realData2, int start, int end) {
		if(realData2 == null || realData2.length <= 0) {
			throw new IllegalArgumentException("Input data is invalid.");
		}
		
		if(start < 0 || end > realData2.length -1 || start >=end ) {
			throw new IllegalArgumentException("Input index is invalid.");
		}
		// The count is inclusive: start 2 and end 5 give 4 points, taken from indices 2 to 5.
		int outPointNum = end - start + 1;
		float[] clonedDatas = new float[outPointNum];
		for (int i = 0; i < outPointNum; i++) {
			clonedDatas[i] = realData2[start+i];
		}
		return clonedDatas;
	}
}
