/*
 * Static helpers for float and int arrays: means, sample standard deviation, percentiles, minima
 * and maxima, threshold and equality searches, copies and slices, interleaved complex packing and
 * unpacking, evenly spaced sequences, appending and reversal. Range variants treat endIndex as
 * inclusive, and most reject an out-of-array range with IllegalArgumentException; ArrSplit instead
 * swaps and clamps its bounds. Searches that find nothing return null or an empty result rather
 * than throwing. Most results are new arrays, while reImToComplex and both reverse methods write
 * into the array they are given.
 */
package com.solrotra.nmr.algorithm.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 算法常用函数库。
 */
public class AlgorithmUtils {
    /**
     * 计算一个一维数据的平均值。
     *
     * @param data 输入的数据。
     * @return 平均值。
     */
    public static float average(float[] data) {
        return AlgorithmUtils.average2(data);
    }

    /**
     * 计算一个一维数据的平均值。
     *
     * @param data 输入的数据。
     * @return 平均值。
     */
    private static float average2(float[] data) {
        // An empty array yields Float.MAX_VALUE rather than an exception or NaN, unlike the range
        // overload, which throws.
        if (data.length == 0) {
            return Float.MAX_VALUE;
        }
        // Summing in double limits the rounding error of many float additions before the final
        // cast back to float; e.g. {1, 2, 3} sums to 6.0 and returns 2.0.
        double sum = 0.0;
        for (float d : data) {
            sum += d;
        }
        return (float) (sum / (data.length));
    }

    /**
     * 计算一个一维数据的平均值。
     *
     * @param data 输入的数据。
     * @return 平均值。
     */
    public static float average(float[] data, int startIndex, int endIndex) {
        return AlgorithmUtils.average3(data, startIndex, endIndex);
    }

    /**
     * 计算一个一维数组的平均值。
     *
     * @param data 输入的数据。
     * @return 平均值。
     */
    private static float average3(float[] data, int startIndex, int endIndex) {
        if (data.length == 0) {
            throw new IllegalArgumentException("The length of input data is zero.");
        }
        // endIndex is inclusive and must be a valid index; e.g. on five elements, startIndex 1 and
        // endIndex 3 average three values, dividing by 3 - 1 + 1.
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }
        double sum = 0.0;
        for (int i = startIndex; i <= endIndex; i++) {
            sum += data[i];
        }
        return (float) (sum / (endIndex - startIndex + 1));
    }

    /**
     * 计算一个一维数组的标准方差，使用无偏方差。
     *
     * @param data 输入的数据。
     * @return 标准方差。
     */
    public static float calculateSTD(float[] data) {
        return AlgorithmUtils.calculateSTD2(data);
    }

    /**
     * 计算一个一维数组的标准方差，使用无偏方差。
     *
     * @param data 输入的数据。
     * @return 标准方差。
     */
    private static float calculateSTD2(float[] data) {
        if (data.length == 0) {
            return Float.MAX_VALUE;
        }
        double sum = 0;
        // Delegates to average, which cannot see an empty array here because that case returned
        // above.
        float avg = AlgorithmUtils.average(data);
        for (float d : data) {
            sum += (d - avg) * (d - avg);
        }
        // Divides by n - 1 (sample variance); e.g. {1, 2, 3} has mean 2, squared deviations
        // summing to 2, variance 1 and result 1. A single element gives 0 / 0 in double, so the
        // result is NaN.
        return (float) Math.sqrt(sum / (data.length - 1));
    }

    /**
     * 将实部数据和虚部数据输出到复数形式数组中。
     *
     * @param real        实部数据
     * @param imag        虚部数据
     * @param complexData 输出的复数数组
     * @return 输出的复数数组
     */
    public static float[] reImToComplex(float[] real, float[] imag, float[] complexData) {
        // The caller supplies complexData with length 2 * real.length; it is filled in place and
        // the same array is returned.
        if (real.length == 0 || imag.length == 0) {
            throw new IllegalArgumentException("The length of input data is zero.");
        }
        if (real.length != imag.length) {
            throw new IllegalArgumentException(
                    "The length of real data and imag data is not equal.");
        }
        if (real.length * 2 != complexData.length) {
            throw new IllegalArgumentException(
                    "The length of complex data is not twice of input real data.");
        }
        int pointNum = real.length;
        // Interleaves pairs: real {1, 2} and imag {5, 6} give {1, 5, 2, 6}.
        for (int i = 0; i < pointNum; i++) {
            complexData[i * 2] = real[i];
            complexData[i * 2 + 1] = imag[i];
        }
        return complexData;
    }

    /**
     * 将复数形式的数据拆分为实部和虚部。
     *
     * @param data    输入的数据
     * @return 二维数组，[0] 为实部，[1] 为虚部
     */
    public static float[][] complexToReIm(float[] data) {
        // Expects the interleaved layout written by reImToComplex; an empty array passes the check
        // and yields two empty rows.
        if (data == null || data.length % 2 != 0) {
            throw new IllegalArgumentException("Input data is invalid.");
        }
        int pointNum = data.length / 2;
        float[][] outData = new float[2][pointNum];
        for (int i = 0; i < pointNum; i++) {
            outData[0][i] = data[i * 2];
            outData[1][i] = data[i * 2 + 1];
        }
        return outData;
    }

    /**
     * 求出一个的最大值。
     *
     * @param data 输入的数据
     * @return 数据的最大值。
     */
    public static float max(float[] data) {
        if (data == null || data.length == 0) {
            return 0f;
        }
        // Starts from the most negative finite float so any finite element replaces it; null or
        // empty input returns 0f, which looks the same as a true maximum of 0.
        float max = -Float.MAX_VALUE;
        for (float d : data) {
            max = max < d ? d : max;
        }
        return max;
    }

    /**
     * 求出一个的最小值。
     *
     * @param data 输入的数据
     * @return 数据的最小值。
     */
    public static float min(float[] data) {
        if (data == null || data.length == 0) {
            return 0f;
        }
        // Mirror of max: starts at the largest float, and null or empty input returns 0f.
        float min = Float.MAX_VALUE;
        for (float d : data) {
            min = min > d ? d : min;
        }
        return min;
    }

    /**
     * 求出一个的最小值。
     *
     * @param data 输入的数据
     * @return 数据的最小值。
     */
    public static float min(float[] data, int startIndex, int endIndex) {
        if (data.length == 0) {
            throw new IllegalArgumentException("The length of input data is zero.");
        }
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }
        // Both ends are inclusive; the index check above keeps every access in bounds.
        float min = Float.MAX_VALUE;
        for (int i = startIndex; i <= endIndex; i++) {
            min = min > data[i] ? data[i] : min;
        }
        return min;
    }

    /**
     * 对输入的数据求绝对值。
     *
     * @param data 输入的数据
     * @return 结果数组
     */
    public static float[] abs(float[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        // Returns a new array and leaves the input unchanged.
        float[] out = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = Math.abs(data[i]);
        }
        return out;
    }

    /**
     * 检查数据中大于指定阈值的所有下标。
     *
     * @param data      数据
     * @param threshold 阈值
     * @return 数据中大于指定阈值的所有下标
     */
    public static Integer[] findLargerIndex(float[] data, float threshold) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        List<Integer> largerIndex = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            // Strictly greater, so elements equal to threshold are not reported; if no element
            // qualifies, an empty Integer array is returned.
            if (data[i] > threshold) {
                largerIndex.add(i);
            }
        }
        Integer[] out = new Integer[largerIndex.size()];
        return largerIndex.toArray(out);
    }

    /**
     * 检查数据中大于指定阈值的所有下标。
     *
     * @param data       数据
     * @param startIndex 数据检查开始的位置
     * @param endIndex   数据检查结束的位置
     * @param threshold  阈值
     * @param type       输出的类型，有 first、last
     * @return 数据中大于指定阈值的所有下标
     */
    public static Integer findLargerIndex(
            float[] data, int startIndex, int endIndex, float threshold, String type) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }
        // type selects the scan direction: "first" walks up from startIndex and "last" walks down
        // from endIndex, each returning the first hit in its direction. No hit, or any other type
        // string, gives null, so callers must check before unboxing.
        if (type.equals("first")) {
            for (int i = startIndex; i <= endIndex; i++) {
                if (data[i] > threshold) {
                    return i;
                }
            }
            return null;
        } else if (type.equals("last")) {
            for (int i = endIndex; i >= startIndex; i--) {
                if (data[i] > threshold) {
                    return i;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 找到一个或范围内所有小于 threshold 的下标。
     *
     * @param data       数据
     * @param startIndex 数据检查开始的位置
     * @param endIndex   数据检查结束的位置
     * @param threshold  阈值
     * @param type       寻找的类型。first、last。
     * @return 找到一个的下标。如果没找到，则返回null
     */
    public static Integer findSmallerIndex(
            float[] data, int startIndex, int endIndex, float threshold, String type) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }

        if (type.equals("first")) {
            for (int i = startIndex; i <= endIndex; i++) {
                // Strictly less than threshold; otherwise this mirrors findLargerIndex, including
                // null for no hit or an unknown type.
                if (data[i] < threshold) {
                    return i;
                }
            }
            return null;
        } else if (type.equals("last")) {
            for (int i = endIndex; i >= startIndex; i--) {
                if (data[i] < threshold) {
                    return i;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 找到一个或范围内所有值为 true 的下标。
     *
     * @param data       数据
     * @param startIndex 数据检查开始的位置
     * @param endIndex   数据检查结束的位置
     * @return 找到所有值为 true 的下标。如果没找到，则返回一个空的数组。
     */
    public static Integer[] findTrueIndex(boolean[] data, int startIndex, int endIndex) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }
        // Both ends are inclusive; returned indices are positions in the whole array, not offsets
        // from startIndex.
        List<Integer> indexList = new ArrayList<>();
        for (int i = startIndex; i <= endIndex; i++) {
            if (data[i]) {
                indexList.add(i);
            }
        }
        Integer[] out = new Integer[indexList.size()];
        return indexList.toArray(out);
    }

    /**
     * 找出数据中等于指定值的所有下标。
     *
     * @param data      数据
     * @param threshold 阈值
     * @return 找到指定阈值的所有下标。
     */
    public static Integer[] findEqualIndex(float[] data, float threshold) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        List<Integer> largerIndex = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            // Float.compare is used rather than ==, so NaN matches a NaN threshold and 0.0f and
            // -0.0f count as different.
            if (Float.compare(data[i], threshold) == 0) {
                largerIndex.add(i);
            }
        }
        Integer[] out = new Integer[largerIndex.size()];
        return largerIndex.toArray(out);
    }

    /**
     * 拷贝数组
     *
     * @param data 数组参数
     * @return 拷贝后的结果
     */
    public static float[] arrayCopy(float[] data) {
        // Unlike Arrays.copyOf, an empty array is rejected here.
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        float[] outData = new float[data.length];
        System.arraycopy(data, 0, outData, 0, data.length);
        return outData;
    }

    /**
     * 拷贝数组
     *
     * @param data 数组参数
     * @return 拷贝后的结果
     */
    public static float[] arrayCopy(float[] data, int startIndex, int endIndex) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }
        // The range is inclusive, so length is endIndex - startIndex + 1; e.g. indices 2 to 4 copy
        // three elements.
        int length = endIndex - startIndex + 1;
        float[] outData = new float[length];
        System.arraycopy(data, startIndex, outData, 0, length);
        return outData;
    }

    /**
     * 拷贝数组
     *
     * @param data 数组参数
     * @return 拷贝后的结果
     */
    public static Integer[] arrayCopy(Integer[] data, int startIndex, int endIndex) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
            throw new IllegalArgumentException(
                    "Input index is invalid: " + startIndex + "," + endIndex);
        }
        int length = endIndex - startIndex + 1;
        Integer[] outData = new Integer[length];
        // Copies the Integer references into a new array; the elements are the same objects as in
        // the input.
        System.arraycopy(data, startIndex, outData, 0, length);
        return outData;
    }

    /**
     * 拷贝数组
     *
     * @param data 数组参数
     * @return 拷贝后的二维结果
     */
    public static float[][] arrayCopy(float[][] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        float[][] outData = new float[data.length][];
        for (int i = 0; i < data.length; i++) {
            // Deep copy: each row is copied by the 1D overload, so a null or empty row also throws
            // IllegalArgumentException.
            outData[i] = AlgorithmUtils.arrayCopy(data[i]);
        }
        return outData;
    }

    /**
     * 拷贝数组
     *
     * @param data 数组参数
     * @return 拷贝后的三维结果
     */
    public static float[][][] arrayCopy(float[][][] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("Input data is null");
        }
        float[][][] outData = new float[data.length][][];
        for (int i = 0; i < data.length; i++) {
            // Copies each 2D slice through the overload above, so the result shares no arrays with
            // the input.
            outData[i] = AlgorithmUtils.arrayCopy(data[i]);
        }
        return outData;
    }

    /**
     * int[]转换为ArrayList<Integer>
     *
     * @param sour int 原数组
     * @return 转换后的 ArrayList
     */
    public static ArrayList<Integer> intArrayToList(int[] sour) {
        ArrayList<Integer> res = new ArrayList<>();
        // 将int[]中的数据逐个添加进ArrayList
        for (Integer f : sour) {
            res.add(f);
        }
        return res;
    }

    /**
     * ArrayList<Integer>转换为int[]
     *
     * @param sour 原ArrayList<Integer> 数组
     * @return 转换输出的int[]
     */
    public static int[] listToIntArray(ArrayList<Integer> sour) {
        int res[] = new int[sour.size()];
        for (int i = 0; i < sour.size(); i++) {
            // Unboxing a null element throws NullPointerException.
            res[i] = sour.get(i);
        }
        return res;
    }

    /**
     * 截取数组的start到end的位置的元素
     *
     * @param x     原始数组
     * @param start 开始截取的位置
     * @param end   结束截取的位置
     * @return 截取后的新数组
     */
    public static float[] ArrSplit(float[] x, int start, int end) {
        // 处理输入的start>end的情况
        if (start > end) {
            // E.g. start 3 and end 1 are swapped, so the call copies indices 1 to 3.
            int temp = end;
            end = start;
            start = temp;
        }
        // 处理start和end的值是否越界
        start = start < 0 ? 0 : start;
        // Clamping covers only a start below zero and an end past the last index. With length 5,
        // start 6 and end 9 become 6 and 4, and the length 4 - 6 + 1 = -1 makes the allocation
        // throw NegativeArraySizeException.
        end = end > x.length - 1 ? x.length - 1 : end;
        float[] newArr = new float[end - start + 1];
        for (int i = start; i <= end; i++) {
            newArr[i - start] = x[i];
        }
        return newArr;
    }

    /**
     * 计算数组的和
     *
     * @param arr 原始数组
     * @return 数组全部元素的和
     */
    public static int ArrSum(int[] arr) {
        // Uses int addition, so a total beyond Integer.MAX_VALUE wraps around silently; an empty
        // array sums to 0.
        int SumVal = 0;
        for(int i = 0; i < arr.length; i++)
        {
            SumVal += arr[i];
        }
        return SumVal;
    }

    /**
     * 计算数组指定区间内元素的和
     *
     * @param arr 原始数组
     * @return 区间内元素的和
     */
    public static int ArrSum(int[] arr,int startIndex,int endIndex) {
        int SumVal = 0;
        // Both ends are inclusive, as in the other range helpers.
        if (startIndex < 0 || startIndex > endIndex || endIndex > arr.length - 1)
        {
            throw new IllegalArgumentException("Input index is invalid: " + startIndex + "," + endIndex);
        }
        for(int i = startIndex; i <= endIndex; i++)
        {
            SumVal += arr[i];
        }
        return SumVal;
    }

    /**
     * 计算相邻两个元素的差值
     *
     * @param arr 一个数组
     * @return 求差后的数组
     */
    public static int[] ArrDiff(int[] arr){
        // The result has one element fewer than the input, e.g. {1, 4, 9} gives {3, 5}; an empty
        // input asks for length -1 and throws NegativeArraySizeException.
        int[] diffArr = new int[arr.length - 1];
        for (int i = 0; i< arr.length-1; i++){
            diffArr[i] = arr[i+1] - arr[i];
        }
        return diffArr;
    }

    /**
     * 根据给定的value在给定的数组x中找到对应的下标
     *
     * @param x 参数数组
     * @param value 用于定位下标的参数值，根据其值定位在X数组中的位置
     * @return 参数value在数组中对应的下标
     */
    public static List<Integer> findIndex(int[] x, int value){
        // Returns every position holding value, in ascending order, or an empty list when there is
        // none.
        List<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            if (x[i] == value) {
                indexList.add(i);
            }
        }
        return indexList;
    }

    /**
     * 输出在原始区间内切分成指定数量的元素
     *
     * @param start 开始数字
     * @param end 结束数字
     * @param length 要切分的数量
     * @return 切分后的新数组
     *
     * example:
     *        start: 0
     *        end: 4
     *        length: 5
     *        result: {0.0, 1.0, 2.0, 3.0, 4.0}
     */
    public static float[] linspace(float start, float end, int length) {
        return AlgorithmUtils.linspace2(start, end, length);
    }

    /**
     * 输出在原始区间内切分成指定数量的元素
     *
     * @param start 开始数字
     * @param end 结束数字
     * @param length 要切分的数量
     * @return 切分后的新数组
     *
     * example:
     *        start: 0
     *        end: 4
     *        length: 5
     *        result: {0.0f, 1.0f, 2.0f, 3.0f, 4.0f}
     */
    private static float[] linspace2(float start, float end, int length) {
        if (length < 1) {
            throw new IllegalArgumentException("The length is invalid: " + length);
        }
        float[] result = new float[length];
        // A single point is just start, which also avoids dividing by length - 1 = 0 below; end is
        // then ignored.
        if (length == 1) {
            result[0] = start;
        } else {
            // k is the step, so element i is start + i * k; e.g. 0 to 1 in 3 points gives k = 0.5
            // and {0, 0.5, 1}. Each value is computed from i rather than accumulated, so rounding
            // does not build up along the array.
            float k = (end - start) / (length - 1);
            float b = start;
            for (int i = 0; i < result.length; i++) {
                result[i] = b + i * k;
            }
        }
        return result;
    }

    /**
     * 找出数组绝对值的最大值和其对应的索引
     *
     * @param x 输入的数组
     * @return 数组绝对值最大值对应的索引和值，例如：{index, value}
     *
     * example：
     *        x: {1, -1, 4, -5, 6}
     *        result: {4, 6}
     */
    public static float[] findMaxIndexAndValue(float[] x){
        float[] res = new float[2];
        float MaxAndAbsVal = 0;
        int index = 0;
        for(int i = 0; i < x.length; i++)
        {
            // The strict comparison keeps the first of equal magnitudes, e.g. {-7, 7} gives {0,
            // 7}. The stored value is the absolute value, not the signed element, and an empty or
            // all-zero array gives {0, 0}.
            if(Math.abs(x[i]) > MaxAndAbsVal)
            {
                MaxAndAbsVal = Math.abs(x[i]);
                index = i;
            }
        }
        // The index is returned as a float alongside the value in one array.
        res[0] = index;
        res[1] = MaxAndAbsVal;
        return res;
    }

    /**
     * 根据给定的索引的起始位置对原始数组进行截取，返回对应区间的数组
     * @param arr  输入的数组
     * @param start 从哪个索引位置开始截取
     * @param end 到哪个索引位置结束截取
     * @return 截取后的新数组
     */
    public static float[] AssigIndex_Float(float[] arr, int start, int end){
        // Same inclusive-range copy as arrayCopy(float[], int, int); an empty array fails this
        // bound check because end cannot be at most -1 while start is at least 0.
        if (start < 0 || start > end || end > arr.length - 1)
        {
            throw new IllegalArgumentException("Input index is invalid: " + start + "," + end);
        }
        float[] copyIndexArr = new float[end - start + 1];
        for(int i = 0;i < copyIndexArr.length; i++)
        {
            copyIndexArr[i] = arr[start + i];
        }
        return copyIndexArr;
    }


    /**
     * 计算一个一维数据的分位数。
     *
     * @param data 输入的数据。
     * @param p   分位数
     * @return 分位数。
     */
    public static float percentile(float[] data, int p) {
        return AlgorithmUtils.percentile2(data, p);
    }

    /**
     * 计算一个一维数据的分位数。
     *
     * @param data 输入的数据。
     * @param p   分位数
     * @return 分位数。
     */
    private static float percentile2(float[] data, int p) {
        // Sorting a copy leaves the caller's array in its original order.
        float[] temp = new float[data.length];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = data[i];
        }
        //将data的元素值按照从小到大的顺序进行排序
        Arrays.sort(temp);
        // Treats sorted element i as sitting at fraction (i + 0.5) / n and picks the element just
        // below p percent; p * n is int arithmetic before the division. E.g. {10, 20, 30, 40} with
        // p 50 gives 50 * 4 / 100.0 - 0.5 = 1.5, so i = 1, and interpolating from 20 at 0.375 to
        // 30 at 0.625 toward 0.5 gives 25. At or past the last element's position it returns the
        // maximum.
        int i = (int) (p * temp.length / 100.0 - 0.5);
        // A p below the first element's position returns the minimum. An empty array makes 0.5 / 0
        // infinite, so this test passes and temp[0] throws ArrayIndexOutOfBoundsException.
        if (p / 100.0 < 0.5 / temp.length) return temp[0];
        //判断是否为最大值索引
        if (i == temp.length - 1) return temp[i];
        else{
            //计算分位数
            return (float) (temp[i] + (temp[i + 1] - temp[i]) * (p / 100.0 - (i + 0.5) / temp.length)
                    / ((i + 1.5) / temp.length - (i + 0.5) / temp.length));
        }

    }

    /**
     * 给一个一维数组追加指定的元素
     *
     * @param a 输入的数组。
     * @param b 要追加的元素
     * @return 追加元素后的一维数组
     */
    public static float[] arraySplicing(float[] a, float b){
        // Always allocates a new array one element longer, leaving the input unchanged.
        float[] result = Arrays.copyOf(a, a.length + 1);
        result[a.length] = b;
        return result;
    }

    /**
     * 将一个一维数组追加到另外一个数组的尾部
     *
     * @param a 输入的数组。
     * @param b 被追加的数组
     * @return 追加后的一维数组
     */
    public static float[] arraySplicing(float[] a, float[] b){
        // a's elements come first, then b's; neither input is modified.
        float[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * 对任意一维数组进行反转，比如输入数组为{3.0f, 2.0f, 1.0f, 0.0f},则反转后的数组为{0.0f, 1.0f, 2.0f, 3.0f}
     *
     * @param sour 输入需要反转的数组
     * @return 反转后的结果数组
     */
    public static float[] reverse(float[] sour){
        // 参数异常处理
        if (sour == null){
            throw new IllegalArgumentException("Source float array cannot be null.");
        }
        float temp;
        // 需要反转的次数
        int length = sour.length / 2;
        // i 用来表示数组的开始索引位置
        // j 用来标识数组的结束索引位置
        for (int i = 0, j = sour.length - 1; i < length; i++, j--) {
            // Swaps from both ends toward the middle in place, so the returned array is the input
            // itself; the middle element of an odd-length array stays put.
            temp = sour[i];
            sour[i] = sour[j];
            sour[j] = temp;
        }
        return sour;
    }


    /**
     * 对维度为[trace][2][size]的NMR数据按行号进行批量反转
     *
     * @param sour 输入需要反转的数组
     */
    public static void reverse(float[][][] sour) {
        // 参数异常处理
        if (sour == null) {
            throw new IllegalArgumentException("Source float array cannot be null.");
        }
        float temp;

        // 数据格式：[trace的行号][实虚部0/1][维度0的点数]
        // 行数
        int traceNum = sour.length;
        // 每行的点数
        int poingNum = sour[0][0].length;

        // i 用来表示数组的开始索引位置
        // j 用来标识数组的结束索引位置
        // 需要反转的次数
        int length = traceNum / 2;
        // Every trace is assumed to have at least as many real and imaginary points as the first
        // trace's real part, which sets poingNum; an empty outer array throws when poingNum is
        // read. Only parts [0] and [1] of each trace are swapped, and the middle trace of an odd
        // count stays in place.
        for (int i = 0, j = sour.length - 1; i < length; i++, j--) {
            //按照实部、虚部为一片，进行反转。
            for (int k = 0; k < poingNum; k++) {
                temp = sour[i][0][k];
                sour[i][0][k] = sour[j][0][k];
                sour[j][0][k] = temp;
                temp = sour[i][1][k];
                sour[i][1][k] = sour[j][1][k];
                sour[j][1][k] = temp;
            }
        }

    }

}
