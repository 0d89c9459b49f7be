/*
 * Computes discrete integrals as running sums over 1D and 2D float data. The range overloads sort
 * and clamp their bounds, copy the sub-range and pass it to the plain overloads. getIgtAbsValue
 * reads the final cumulative total.
 */
package com.solrotra.nmr.process.diagram.model.helper;

import com.solrotra.nmr.core.datacenter.Trace;

import org.eclipse.draw2d.geometry.Point;

/**
 * 
 * <p>
 * Title: IntegratAlgorithm
 * </p>
 * <p>
 * Description: 积分算法
 * </p>
 */
public class IntegratAlgorithm {

	/**
	 * 积分运算
	 * @param data 数据值 一维数组形式
	 * @return 返回积分值(一维的)
	 */
	public static float[] integrat(float[] data) {
		// Null or empty input throws here, whereas the 2D overload returns null.
		if (data == null || data.length == 0) {
			throw new IllegalArgumentException(
					"Input data cannot be null, cannot be integrated.");
		}

		float[] igtdata = new float[data.length];
		float temp = 0;
		// Each element is the sum of all values up to and including it. For example, [1, 2, 3]
		// gives [1, 3, 6], so the last element is the total.
		for (int i = 0; i < data.length; i++) {
			temp += data[i];
			igtdata[i] = temp;

		}

		return igtdata;
	}
	
	/**
	 * 积分运算
	 * @param data 数据值 二维数组形式
	 * @return 返回积分值(二维的)
	 */
	public static float[][] integrat(float[][] data) {
		if (data == null || data.length == 0) {
			return null;
		}

		// Every row is assumed to be as long as row 0. The sum is not reset between rows, so [[1,
		// 2], [3, 4]] gives [[1, 3], [6, 10]].
		float[][] igtdata = new float[data.length][data[0].length];
		float temp = 0;
		for (int i = 0; i < data.length; i++) {
			for(int j = 0; j < data[0].length; j++){
				temp += data[i][j];
				igtdata[i][j] = temp;
			}
		}

		return igtdata;
	}

	/**
	 * 根据Trace的索引范围，对Trace中的RealData进行积分运算
	 * @param trace 原始谱图trace
	 * @param startIndex 谱图Trace开始索引
	 * @param endIndex 谱图Trace尾部索引
	 * @return 返回积分值(一维的)
	 */
	public static float[] integrat(Trace trace, int startIndex, int endIndex) {
		
		int length =  trace.getRealData().length;
		
		// Swapping lets the bounds be given in either order.
		if(startIndex > endIndex){
			int temp = startIndex;
			startIndex = endIndex;
			endIndex = temp;
		}
		// A range lying wholly outside the data gives null; a partly overlapping one is clamped.
		// For example, length 100 with 90..120 becomes 90..99, which is 10 values.
		if(endIndex < 0 || startIndex > (length - 1) ){
			return null;
		}
		
		if(startIndex < 0){
			startIndex = 0;
		}
		if(endIndex > (length - 1)){
			endIndex = length - 1;
		}
		
		// Both bounds are inclusive.
		float[] data = new float[endIndex - startIndex + 1];
		System.arraycopy(trace.getRealData(), startIndex, data, 0, endIndex - startIndex + 1);
		
		return integrat(data);
	}

	/**
	 * 根据Trace的索引范围，对Trace中的RealData进行积分运算(二维形式trace)
	 * @param rawData 原始谱图traces
	 * @param startIndex 谱图Trace开始索引Point(x,y)
	 * @param endIndex 谱图Trace尾部索引Point(x,y)
	 * @return 返回积分值(二维的)
	 */
	public static float[][] integrat(float[][] rawData ,Point startIndex,
			Point endIndex) {
		int lengthX = rawData[0].length;
		int lengthY = rawData.length;
		
		// The swaps and clamps below change the caller's Point objects. x indexes points within a
		// row and y indexes rows.
		if (startIndex.x > endIndex.x) {
			int temp = startIndex.x;
			startIndex.x = endIndex.x;
			endIndex.x = temp;
		}
		if (startIndex.y > endIndex.y) {
			int temp = startIndex.y;
			startIndex.y = endIndex.y;
			endIndex.y = temp;
		}
		if (endIndex.x < 0 || startIndex.x > (lengthX - 1) || 
				endIndex.y < 0 || startIndex.y > (lengthY - 1)) {
			return null;
		}
		if (startIndex.x < 0) {
			startIndex.x = 0;
		}
		if (endIndex.x > (lengthX - 1)) {
			endIndex.x = lengthX - 1;
		}
		
		if (startIndex.y < 0) {
			startIndex.y = 0;
		}
		if (endIndex.y > (lengthY - 1)) {
			endIndex.y = lengthY - 1;
		}
		
		float[][] data = ArrayCopy2D(rawData, startIndex, endIndex);

		return integrat(data);
	}

	/**
	 * 2维数组拷贝
	 * @param rawData 原始数据
	 * @param startIndex 开始数据索引
	 * @param endIndex 尾部数据索引
	 * @return 返回拷贝数据（2维数组形式）
	 */
	public static float[][] ArrayCopy2D(float[][] rawData,Point startIndex,
			Point endIndex) {

		int traceNum = rawData.length;
		int pointNum = rawData[0].length;

		// Invalid ranges return null here instead of being clamped. Both ends are inclusive.
		if (startIndex.x > endIndex.x || startIndex.y > endIndex.y
				|| startIndex.x < 0 || startIndex.y < 0 || endIndex.x > (pointNum - 1)
				|| endIndex.y > (traceNum - 1)) return null;

		float[][] data = new float[endIndex.y - startIndex.y + 1][endIndex.x - startIndex.x + 1];

		for (int i = 0; i < (endIndex.y - startIndex.y + 1); i++) {
			for (int j = 0; j < (endIndex.x - startIndex.x + 1); j++) {
				data[i][j] = rawData[i + startIndex.y][j + startIndex.x];
			}
		}

		return data;
	}
	
	/**
	 * 获取当前的积分值
	 * @param igtValue 积分结果集
	 * @return 积分值
	 */
	public static float getIgtAbsValue(float[][] igtValue){
		int traceNum = igtValue.length;
		int pointNum = igtValue[0].length;
		
		// After a 2D cumulative sum, the last cell holds the total of the whole block. An empty
		// array throws ArrayIndexOutOfBoundsException.
		return igtValue[traceNum - 1][pointNum - 1];  
	}

}
