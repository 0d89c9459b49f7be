/*
 * Stateless numeric helpers for spectrum data. They cover number formatting, complex division and
 * multiplication through one-element output arrays, angle conversion to 0–360 degrees,
 * power-of-two sizing, and an exponential window built by calWinFunValue and applied by addWindow.
 * The rest rotate, reverse and interleave arrays and measure peaks. addWindow, LeftShift, reverse
 * and the three-argument reImToStagger write into the arrays they are given. calPeakWidth needs an
 * accurate peak index, such as the one getMaxPeakIndex returns.
 */
package com.solrotra.nmr.consolecomm.util;

import java.text.DecimalFormat;

public class MathUtil {
	
	/**
	 * This constant has fewer digits than Math.PI, and calWinFunValue uses Math.PI, not this
	 * value.
	 */
	public static final double PI = 3.1415926;
    
    public static String Double2String(double data, int ratio) {
        // A negative ratio gives Java's full default text, for example "1.0E-5" for 0.00001.
        if (ratio < 0)
            return String.valueOf(data);
        
        String strRatio = "";
        for (int i=0;i<ratio;i++)
            strRatio += "#";
        
        // Each '#' allows one decimal digit but drops trailing zeros, using DecimalFormat's
        // default half-even rounding. For example 3.14159 with ratio 2 gives "3.14", 2.5 with
        // ratio 3 gives "2.5", and 2.5 with ratio 0 gives "2".
        DecimalFormat df = new DecimalFormat(ratio > 0 ? "##############0."+strRatio : "##############0");
        String strData = df.format(data);
        
        return strData;
    }
    
    /**
     * 计算(a+bi)/(c+di)
     * r = (a+bi)/(c+di) = [(ac+bd)/(c^2+d^2)]+[(bc-ad)/(c^2+d^2)]i
     */
    public static void ComplexDiv(Float r1, Float i1, Float r2, Float i2, Float[] r3, Float[] i3)
    {
        // Example: (1+2i)/(3+4i) gives r3[0] = 11/25 = 0.44 and i3[0] = 2/25 = 0.08. A zero
        // divisor gives NaN or infinity, not an exception, and a null argument throws when
        // unboxed.
        r3[0] = (r1*r2+i1*i2)/(r2*r2+i2*i2);
        i3[0] = (i1*r2-r1*i2)/(r2*r2+i2*i2);
    }
    
    /**
     * 计算(a+bi)*(c+di)
     * r = (a+bi)*(c+di)
     */
    public static void ComplexMult(Float r1, Float i1, Float r2, Float i2, Float[] r3, Float[] i3)
    {
        // Example: (1+2i)*(3+4i) gives r3[0] = 3 - 8 = -5 and i3[0] = 6 + 4 = 10.
        r3[0] = r1*r2 - i1*i2;
        i3[0] = i1*r2 + r1*i2;
    }
    
    /**
     * y为正数的三角函数为0-180，y为负数的三角函数为180-360
     * @param y
     * @param x
     * @return the angle of point in a circle
     */
    public static double convertTo360(double y, double x) {
        // atan2 gives degrees in -180..180, and negative results are shifted by 360. For example y
        // = -1, x = 0 gives -90, which becomes 270, so the result lies in 0 up to but not
        // including 360.
        double tempD =  Math.toDegrees(Math.atan2(y, x));
        if (tempD < 0)
            return 360 + tempD;
        else 
            return tempD;
    }
    
    /**
     * Get effective DC calibrate values by number of collected data points.
     * ---- return 2^n, n = 17-20
     */
    public static int getValidSi(int np) {
        // The result is the smallest of 2^17..2^20 strictly greater than np. For example 200000
        // gives 262144 and 131072 gives 131072.
        int si = 131072;

        if (np > si) {
            for (int i = 17; i <= 20; i++) {
                double curVal = Math.pow(2, i);
                if (curVal > np) {
                    si = (int) Math.pow(2, i);
                    return si;
                }
            }
        } else
            return si;

        // When np is 2^20 (1048576) or more, no power in range is larger, so the result falls back
        // to 131072.
        return si;
    }
	
    /**
     * 计算FID各个点的时间对应的Window function值数组
     * @param wdwParams 窗口函数中的指数, 必须是1个窗口参数
     * @param at FID的Acquisition Time
     * @param pointNum FID的采样点数
     */
	public static float[] calWinFunValue(float[] wdwParams, float at, int pointNum) {
		if (wdwParams.length != 1) {
			throw new IllegalArgumentException("Input wdw params is invalid!.");
		}

		float lb = wdwParams[0];
		// Sample i sits at time i * at / pointNum, so the first value is always 1.
		float tUnit = at / pointNum;// 采样间隔
		float currentT = 0;
		float factor = lb * (float) (Math.PI);
		float[] value = new float[pointNum];
		for (int i = 0; i < pointNum; i++) {
			// Computes exp(-lb * pi * t). For example lb = 1, at = 1, pointNum = 4 gives about 1,
			// 0.456, 0.208 and 0.095.
			value[i] = (float) (Math.exp(-1 * currentT * factor));
			currentT = currentT + tUnit;
		}

		return value;
	}
	
	/**
	 * 将窗口函数相乘到数据上
	 * @param data
	 * @param wdwParams
	 * @param at "at" should be keep for further working!
	 */
	public static void addWindow(float[][][] data, float[] wdwParams, float at) {
		int rows = data.length;
		// The point count comes from the first row's first sub-array. wdwParams is read as one
		// factor per point, such as the array from calWinFunValue, and must hold at least that
		// many values.
		int columns = data[0][0].length;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// Both the first and second sub-arrays of every row are scaled by the same factor
				// at each point.
				data[i][0][j] *= wdwParams[j];
				data[i][1][j] *= wdwParams[j];
			}
		}
	}
	
	/**
	 * 对单数据数组进行平移<br>
	 * eg: 1, 2, 3, 4, 5 在左移2点时变为<br>
	 * 3, 4, 5, 1, 2<br>
	 * <br>
	 * @param data
	 * @param points 移动的点数 (左移为正，右移为负)
	 * 
	 */
	public static void LeftShift(float[] data, int points) {
		int l = data.length;
		if (l == 0)
			return;

		// A shift of the full length is not reduced, but it leaves the data unchanged. For example
		// length 5 with points 7 becomes a shift of 2.
		int p = Math.abs(points);

		if (p > l)
			p = p % l;

		if (p == 0) {
			return;
		}

		// For a right shift, such as -2 on 1, 2, 3, 4, 5, the else branch gives 4, 5, 1, 2, 3.
		float[] temp = new float[p];
		if (points > 0) {
			// 1. 将前t个保存到新数组中
			System.arraycopy(data, 0, temp, 0, p);
			// 2.将后’l-p‘个拷贝到前’l-p‘个位置中
			System.arraycopy(data, p, data, 0, l - p);
			// 3.将保存的’p‘个数据拷贝到后’p‘个数据中
			System.arraycopy(temp, 0, data, l - p, p);

		} else {
			// 需要右移T个单位，左移为包括最后的：l-T
			// 1. 将后t个保存到新数组中
			System.arraycopy(data, l - p, temp, 0, p);
			// 2.将前’l-p‘个拷贝到后’l-p‘个位置中
			System.arraycopy(data, 0, data, p, l - p);
			// 3.将保存的’p‘个数据拷贝到前p个数据中
			System.arraycopy(temp, 0, data, 0, p);
		}
	}
	
	/**
	 * 将复数的两个一维数组组成实部虚部分开的一维数组<br>
	 * eg: re<br> 
	 * 1 2 3 4<br>
	 * im<br> 
	 * 5 6 7 8<br>
	 * -->result<br>
	 * 1, 5, 2, 6, 3, 7, 4, 8<br>
	 * @param re
	 * @param im
	 * @return
	 */
	public static float[] reImToStagger(float[] re, float[] im) {
		if (re == null || im == null || re.length == 0 || im.length == 0
				|| (re.length != im.length)) {
			throw new IllegalArgumentException("Complex array is error.");
		}

		// The output holds two entries per complex point: real at even index, imaginary at the
		// next odd index.
		float[] complex = new float[re.length * 2];
		for (int i = 0; i < re.length; i++) {
			complex[2 * i] = re[i];
			complex[2 * i + 1] = im[i];
		}

		return complex;
	}
	
	/**
	 * 将复数的两个一维数组组成实部虚部分开的一维数组<br>
	 * eg: re<br> 
	 * 1 2 3 4<br>
	 * im<br> 
	 * 5 6 7 8<br>
	 * -->result<br>
	 * 1, 5, 2, 6, 3, 7, 4, 8<br>
	 * @param re
	 * @param im
	 * @return
	 */
	public static float[] reImToStagger(float[] re, float[] im, float[] result) {
		if (re == null || im == null || re.length == 0 || im.length == 0
				|| (re.length != im.length)) {
			throw new IllegalArgumentException("Complex array is error.");
		}

		// Fills only result.length / 2 pairs. result may be shorter than 2 * re.length, but a
		// longer one indexes past re and im.
		for (int i = 0; i < result.length / 2; i++) {
			result[2 * i] = re[i];
			result[2 * i + 1] = im[i];
		}

		return result;
	}
	
	/**
	 * 反转该浮点数组，源地址中的array将被反转
	 * @param sour
	 * @return
	 */
	public static float[] reverse(float[] sour) {
		if (sour == null) {
			throw new IllegalArgumentException("Source float array cannot be null.");
		}
		
		// Swaps pairs from both ends toward the middle. With an odd length the middle element
		// stays where it is.
		int length = sour.length / 2;
		
		float temp = 0;
		for (int i = 0, j = sour.length - 1; i < length; i++, j--) {
			temp = sour[i];
			sour[i] = sour[j];
			sour[j] = temp;
		}
		
		return sour;
	}
	
	/**
	 * 计算指定高度、指定峰位下的半峰宽
	 * @param height
	 * @param datas 必须为一维的存在峰位的数据, 在
	 * @param maxIndex 峰位准确位置 -- 如果该值取得不准，整个计算可能会产生错误!!!
	 * @param specResolution spectrum resolution
	 * @return
	 */
	public static double calPeakWidth(float[] datas, double height, int maxIndex, double specResolution) {
		// Each side walks outward from maxIndex to the first point at or below height. It then
		// interpolates linearly between that point and its inner neighbour, so the width can be a
		// fraction of a point.
		double leftIndex = maxIndex, rightIndex = maxIndex;
		boolean isFind = false;

		// 先向左搜索峰位最邻近的半高度
		int currIndex = maxIndex;
		while (currIndex >= 0) {
			if (Math.abs(datas[currIndex] - height) < 0.000001) {
				leftIndex = currIndex;
				isFind = true;
				break;
			}
			if (datas[currIndex] < height) {
				// 找到指定高度
				int index1 = currIndex;
				int index2 = currIndex + 1;
				float value1 = datas[index1];
				float value2 = datas[index2];
				// This equals index1 + (height - value1) / (value2 - value1). For example datas 0,
				// 2, 6, 2, 0 with maxIndex 2 and height 3 gives 1 + 1/4 = 1.25.
				leftIndex = (index2 * (height - value1) - index1 * (height - value2))
						/ (value2 - value1);

				isFind = true;
				break;
			}
			currIndex--;
		}

		if (!isFind) {
			// -1 means the data never drops to height on the left before index 0.
			return -1;
		}

		isFind = false;
		// 再向右查找峰位最邻近的半高度
		currIndex = maxIndex;
		while (currIndex < datas.length) {
			if (Math.abs(datas[currIndex] - height) < 0.000001) {
				rightIndex = currIndex;
				isFind = true;
				break;
			}
			if (datas[currIndex] < height) {
				// 找到指定高度
				int index1 = currIndex;
				int index2 = currIndex - 1;
				float value1 = datas[index1];
				float value2 = datas[index2];
				// With index2 on the inner side, the same example gives (2*1 - 3*(-3)) / 4 = 2.75.
				rightIndex = (index2 * (height - value1) - index1 * (height - value2))
						/ (value2 - value1);

				isFind = true;
				break;
			}
			currIndex++;
		}

		if (!isFind) {
			return -1;
		}

		// The example's width is 2.75 - 1.25 = 1.5 points, multiplied by specResolution to convert
		// points into spectrum units.
		return (rightIndex - leftIndex) * specResolution;
	}
	
	/**
	 * 获取该数组中最大数的index
	 * @param validDatas
	 * @return
	 */
	public static int getMaxPeakIndex(float[] validDatas) {
		int size = validDatas.length;
		// An empty array returns 0, the same as an array whose maximum is at index 0.
		if (size <= 0)
			return 0;

		int index = 0;
		float maxValue = validDatas[0];
		for (int i = 1; i < size; i++) {
			// The strict comparison keeps the first index when the maximum value repeats.
			if (validDatas[i] > maxValue) {
				index = i;
				maxValue = validDatas[i];
			}
		}

		return index;
	}

	public static Float max(float[] data) {
		// Returns a boxed Float so that null can stand for a null or empty array.
		if (data == null || data.length == 0)
			return null;

		float max = data[0];
		for (int i = 0; i < data.length; i++) {
			if (data[i] > max)
				max = data[i];
		}

		return max;
	}
	
	public static Float min(float[] data) {
		if (data == null || data.length == 0)
			return null;

		// Starting from Float.MAX_VALUE means an array holding only positive infinities or NaN
		// returns Float.MAX_VALUE.
		float min = Float.MAX_VALUE;
		for (int i = 0; i < data.length; i++) {
			if (data[i] < min)
				min = data[i];
		}

		return min;
	}
}
