/*
 * Static helpers for float and generic arrays: in-place half swap and reversal, copying,
 * concatenation, list and array conversion, and max/min search. Others convert between separate
 * real and imaginary arrays, interleaved re,im float arrays and Complex matrices. No state is
 * shared between methods. swapArrayInMid and reverse work in place and return the array they were
 * given, while the copy, append and conversion methods allocate new arrays. write2DArryToFile
 * writes a matrix out as comma-separated text.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.core.datacenter.AbstractFidSpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.math3.complex.Complex;

public class ArrayUtils {

	/**
	 * 交换float数组中间前后两部分数据
	 * 
	 * @param sour
	 * @return
	 */
	public static float[] swapArrayInMid(float[] sour) {
		// Swaps the two halves in place, so [1,2,3,4] becomes [3,4,1,2]. Odd lengths are rejected
		// because the halves would differ in size.
		if (sour.length % 2 != 0) {
			throw new IllegalArgumentException("Float array's length is not even number.");
		}
		
		float[] dest = new float[sour.length / 2];
		System.arraycopy(sour, sour.length / 2, dest, 0, sour.length / 2);
		// This step overwrites the back half, so it must run after that half has been saved into
		// dest.
		System.arraycopy(sour, 0, sour, sour.length / 2, sour.length / 2);
		System.arraycopy(dest, 0, sour, 0, sour.length / 2);
		return sour;
	}

	/**
	 * float数组转arraylist
	 * 
	 * @param sour
	 * @return
	 */
	public static ArrayList<Float> floatArrayToList(float[] sour) {
		ArrayList<Float> res = new ArrayList<Float>();
		for (float f : sour) {
			res.add(f);
		}
		return res;
	}

	/**
	 * ArrayList 转 float array
	 * 
	 * @param sour
	 * @return
	 */
	public static float[] listToFloatArray(ArrayList<Float> sour) {
		float[] res = new float[sour.size()];
		for (int i = 0; i < sour.size(); i++) {
			res[i] = sour.get(i);
		}
		return res;
	}

	/**
	 * float[] {实，虚}-> float[] {实，虚，实，虚.....}
	 * 
	 * @param re
	 * @param im
	 * @return
	 */
	public static float[] reImToStagger(float[] re, float[] im) {
		if (re == null || im == null || re.length == 0 || im.length == 0 || re.length != im.length) {
			throw new IllegalArgumentException("Complex array is error.");
		}

		float[] complex = new float[re.length * 2];
		for (int i = 0; i < re.length; i++) {
			// Real parts go to even slots and imaginary parts to odd slots: re {1,2} and im {5,6}
			// give {1,5,2,6}.
			complex[2 * i] = re[i];
			complex[2 * i + 1] = im[i];
		}
		return complex;
	}

	/**
	 * float[] {实，虚}-> float[] {实，虚，实，虚.....}---直接将结果值赋值给result
	 * @param re
	 * @param im
	 * @param result
	 * @return
	 */
	public static float[] reImToStagger(float[] re, float[] im,float[] result) {
		if (re == null || im == null || re.length == 0 || im.length == 0 || re.length != im.length) {
			throw new IllegalArgumentException("Complex array is error.");
		}
		// The pair count comes from result, not from re. result must be no longer than 2*re.length
		// or indexing re throws; a shorter result receives only the first pairs.
		for (int i = 0; i < result.length/2; i++) {
			result[2 * i] = re[i];
			result[2 * i + 1] = im[i];
		}
		return result;
	}
	/**
	 * 反转数组。直接拿原数组进行交换，使得两端的数据进行交换
	 * 
	 * @param sour
	 * @return
	 */
	public static float[] reverse(float[] sour) {
		if (sour == null) {
			throw new IllegalArgumentException("Source float array cannot be null.");
		}

		float temp = 0;
		// Swaps mirrored pairs up to the midpoint; for odd lengths the middle element stays in
		// place.
		for (int i = 0, j = sour.length - 1; i < sour.length / 2; i++, j--) {
			temp = sour[i];
			sour[i] = sour[j];
			sour[j] = temp;
		}
		return sour;
	}

	/**
	 * 将某个集合里面的数据转换成以','分割的字符串
	 * 
	 * @param input
	 *            传递进来一个List集合
	 * @return 返回一个以','分割的字符串的集合
	 */
	@SuppressWarnings("rawtypes")
	public static String convertArrayToString(ArrayList input) {
		if (input != null && input.size() > 0) {
			// Relies on the list's toString format "[a, b]", so removing the brackets leaves
			// elements separated by a comma and a space. Null or empty input returns null rather
			// than an empty string.
			String vs = input.toString();
			vs = vs.substring(1, vs.length() - 1);
			return vs;
		}
		return null;
	}


	/**
	 * 数组的拷贝。原则上不能直接new出一个新的列表赋值。直接拿clone的对象进行赋值会出问题。
	 * <p>
	 * 如：obj1=obj，后续对obj1进行改动，会影响到obj里面的值。
	 * </p>
	 * 因此只能新建一个同类型的数组，再将原数组的内容赋值给新数组，才不会影响原数组的值。用此种方式拷贝，
	 * 才能保证新数组和原数组的所引不是同一个。
	 * 
	 * @param sourArray
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] copy(T[] sourArray) {
		// The new array has the source's runtime component type, so a copy of a String[] is still
		// a String[]. The copy is shallow and shares the element objects.
		Object[] res = (Object[]) Array.newInstance(sourArray.getClass().getComponentType(), sourArray.length);
		System.arraycopy(sourArray, 0, res, 0, sourArray.length);
		return (T[]) res;
	}

	/**
	 * 将数组sourArray拷贝出一份
	 * 
	 * @param sourArray
	 * @return
	 */
	public static float[] copy(float[] sourArray) {
		float[] res = new float[sourArray.length];
		System.arraycopy(sourArray, 0, res, 0, sourArray.length);
		return res;
	}

	/**
	 * 查找元素是否包含在某个数组中
	 * 
	 * @param ts
	 *            待查找的数组
	 * @param element
	 *            待查找的元素
	 * @return 返回布尔值
	 */
	public static <T> boolean contains(T[] ts, T element) {
		for (T t : ts) {
			// Calls equals on each array entry, so a null entry throws NullPointerException.
			if (t.equals(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在int数组末尾追加一个元素，返回新数组；数组为null时按空数组处理
	 */
	public static int[] append(int[] ts, int element) {
		if (ts == null) {
			ts = new int[0];
		}
		int[] res = new int[ts.length + 1];
		System.arraycopy(ts, 0, res, 0, ts.length);
		res[ts.length] = element;
		return res;
	}

	/**
	 * 合并两个float数组
	 * <p>
	 * 返回合并后新的float数组。
	 * </p>
	 * 
	 * @param aArray
	 *            待合并的第一个数组
	 * @param bArray
	 *            待合并的第二个数组
	 * @return
	 */
	public static float[] append(float[] aArray, float[] bArray) {
		int aSize = aArray.length;
		int bSize = bArray.length;

		float[] outAarray = new float[aSize + bSize];
		System.arraycopy(aArray, 0, outAarray, 0, aSize);
		System.arraycopy(bArray, 0, outAarray, aSize, bSize);
		return outAarray;
	}

	/**
	 * 将array数组转成list
	 * 
	 * @param data
	 * @return
	 */
	public static <T> List<T> arrayToList(T[] data) {
		// The list keeps its own copy of the array, so later writes to data are not seen through
		// it.
		return new CopyOnWriteArrayList<T>(data);
	}

	/**
	 * 将list转成array
	 * 
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] listToArray(List<T> data) {
		Class<?> type = null;
		// Finds the most specific common superclass of the non-null elements. It starts from the
		// first element's class and climbs until each element is an instance, so Integer and
		// Double give Number[]. Only superclasses are climbed, never interfaces.
		for (T t : data) {
			if (t == null) {
				continue;
			}
			if (type == null) {
				type = t.getClass();
			}
			while (!type.isInstance(t)) {
				type = type.getSuperclass();
			}
		}
		// An empty or all-null list yields Object[]; the array is sized to the list, so toArray
		// fills and returns that same array.
		T[] res = (T[]) Array.newInstance(type == null ? Object.class : type, data.size());
		return data.toArray(res);
	}

	/**
	 * 找出一个float数组中最大值和最小值
	 * 
	 * @param datas
	 * @return
	 */
	public static float[] getMaxMin(float[] datas) {

		if (datas == null || datas.length == 0) {
			throw new IllegalArgumentException("Input data is null.");
		}

		// Starting at the extremes of the float range lets any finite element replace them. NaN
		// entries fail both comparisons and are skipped. The result is {max, min}.
		float max = -Float.MAX_VALUE, min = Float.MAX_VALUE;

		for (float data : datas) {
			max = (data > max) ? data : max;
			min = (data < min) ? data : min;
		}

		return new float[] { max, min };

	}
	
	
	/**
	 * 找出一个float数组中最大值的下标值
	 * 
	 * @param datas
	 * @return
	 */
	public static int getMaxIndex(float[] datas) {

		if (datas == null || datas.length == 0) {
			throw new IllegalArgumentException("Input data is null.");
		}

		float max = -Float.MAX_VALUE;
		int maxIndex = 0;
		for (int i = 0; i < datas.length; i++) {
			// The strict comparison keeps the first index when the maximum occurs more than once.
			if (datas[i] > max) {
				max = datas[i];
				maxIndex = i;
			}
		}
		return maxIndex;

	}
	
	
	/**
	 * 将二维数据转成复数类型
	 * @param data
	 * @return
	 */
	public static Complex[][] arrayToComplexData(float[][] data){
		if(data == null || data.length == 0 || data[0].length == 0){
			return null;
		}
		
		int size1 = data.length;
		// Every row is read as re,im pairs using the width of row 0, and a trailing odd value is
		// dropped: a 6-float row gives 3 Complex values.
		int size2 = data[0].length/2;
		Complex[][] complexData = new Complex[size1][size2];
		for(int i = 0; i < size1; i++){
			for(int j = 0; j < size2; j++){
				double real = data[i][j*2];
				double imag = data[i][j*2+1];
				complexData[i][j] = new Complex(real, imag);
			}
		}
		
		return complexData;
	}
	
	
	/**
	 * 将某一维的谱数据数据转成复数二维数组
	 * @param data
	 * @return
	 */
	public static float[][] specDataToArray(AbstractFidSpectrumData data){
		
		Trace[] traces = data.getTraces();
		int size1 = traces.length;
		// The width is twice the imaginary length of trace 0, and every trace needs at least that
		// many real and imaginary points. An empty traces array throws.
		int size2 = traces[0].getImagData().length*2;
		float[][] arraryData = new float[size1][size2];
		
		for(int i =  0; i < size1; i++){
			Trace tra = traces[i];
			float[] real = tra.getRealData();
			float[] imag = tra.getImagData();
			for(int j = 0; j < (size2/2); j++){
				arraryData[i][j*2] = real[j];
				arraryData[i][j*2+1] = imag[j];
			}
		}
		
		return arraryData;
	}
	
	
	public static void write2DArryToFile(float[][] data){
		FileWriter writeFile = null;
		try{
			// Writes Array.txt relative to the working directory and replaces any earlier content.
			// Each row becomes its values joined by commas, with the column count taken from row
			// 0.
			File file = new File("Array.txt");
			if(!file.exists()){
				file.createNewFile();
			}
			
			writeFile = new FileWriter(file);
			for(int i = 0; i < data.length; i++){
				for(int j = 0; j < data[0].length - 1; j++){
					writeFile.write(data[i][j]+",");
				}
				writeFile.write(""+data[i][data[0].length-1]);
				writeFile.write("\n");
			}
			writeFile.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try {
				if(writeFile != null)
					writeFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
