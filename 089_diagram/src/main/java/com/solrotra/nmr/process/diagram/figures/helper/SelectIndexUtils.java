/*
 * Thins a float array down to the indices worth drawing. Consecutive indices in a range are
 * grouped while they map to the same coordinate, and addBucket keeps from each group only the
 * indices of its smallest and largest value. The X variants group by transformX or
 * transformXForPrint of the index, and the Y variants by transformY or transformYForPrint of the
 * index. The print variants treat coordinates within resStyle of a group's first point as the
 * same. Indices come back in ascending order, and a null or empty array gives an empty list.
 */
package com.solrotra.nmr.process.diagram.figures.helper;

import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 筛选出数据组中重要的数据索引的工具类。
 * 
 *
 */
public class SelectIndexUtils {

	/**
	 * 筛选出数据组中重要的数据索引。
	 * 
	 * @param data      数据组
	 * @param maxMin    数据的最大值和最小值数组
	 * @param contf
	 * @param start    索引开始位置
	 * @param end      索引结束位置
	 * @return
	 */
	public static List<Integer> selectPoints(final float[] data, float[] maxMin, CoordinateTf contf, int start, int end) {
		if ((data == null) || (data.length == 0)){
		    return new ArrayList<Integer>();
		}
		List<Integer> selectedIndexs = new ArrayList<Integer>();
        List<Integer> sameXIndex = new ArrayList<Integer>();
        // Orders indices by their data value, so Collections.max and min in addBucket pick the
        // indices of the largest and smallest samples; each method builds the same comparator.
        Comparator<Integer> c = new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                float v1 = data[o1.intValue()];
                float v2 = data[o2.intValue()];
                if (v1 > v2)
                    return 1;
                else if (v1 < v2)
                    return -1;
                else
                    return 0;
            }
        };
        int tempX = 0; 
        // start and end may come in either order and are clamped to the array, so a reversed or
        // too long range still walks valid indices.
        int startX = Math.max(0, Math.min(start, end));
        int endX = Math.min(data.length-1, Math.max(start, end));
        // A bucket collects consecutive indices while transformX matches the value of its first
        // index. A new value, or reaching endX, flushes the bucket before the current index starts
        // the next one, so endX never lands in a flushed bucket.
        for (int i = startX; i <= endX; i++) {
            if (sameXIndex.size() == 0) {
                tempX = contf.transformX(i);
			} else if (Math.abs(tempX - contf.transformX(i))> 0
            		|| i == endX) {
                addBucket(selectedIndexs, sameXIndex, c);

				sameXIndex.clear();
                tempX = contf.transformX(i);
			}
			sameXIndex.add(i);
		}
		// 最后一个索引总是保留
		selectedIndexs.add(endX);
		return selectedIndexs;
	}
	/**
	 * @param data
	 * @param maxMin
	 * @param contf
	 * @param startX
	 * @param endX
	 * @param resStyle
	 * @return
	 */
	public static List<Integer> selectPointsForPrint(final float[] data, float[] maxMin, CoordinateTf contf, int startX, int endX, double resStyle) {
        if ((data == null) || (data.length == 0))
            return new ArrayList<Integer>();
        List<Integer> selectedIndexs = new ArrayList<Integer>();
        List<Integer> sameXIndex = new ArrayList<Integer>();
        Comparator<Integer> c = new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                float v1 = data[o1.intValue()];
                float v2 = data[o2.intValue()];
                if (v1 > v2)
                    return 1;
                else if (v1 < v2)
                    return -1;
                else
                    return 0;
            }
        };
		
		double tempX = 0;
		// Unlike selectPoints, the range is neither swapped nor clamped; indices outside
		// startX..endX are skipped, so a reversed range returns an empty list.
		for (int i = 0; i < data.length; i++) {
			if (i < startX || i > endX) {
				continue;
			}

            // Distance is measured from the bucket's first coordinate, not the previous point, so
            // slow drift still ends a bucket once it exceeds resStyle.
            if (sameXIndex.size() == 0) {
                tempX = contf.transformXForPrint(i);
            } else if (Math.abs(tempX - contf.transformXForPrint(i)) > resStyle
                    || i == endX) {
                addBucket(selectedIndexs, sameXIndex, c);

                sameXIndex.clear();
                tempX = contf.transformXForPrint(i);
            }
			
			sameXIndex.add(i);
		}
		

		
		// When the loop reached endX, this last bucket holds endX alone, so it is flushed here
		// rather than appended directly as selectPoints does.
		if (!sameXIndex.isEmpty()) {
			addBucket(selectedIndexs, sameXIndex, c);
		}
		return selectedIndexs;
	}

	/**
	 * 用以筛选帮助线上一定范围内的数据点
	 * @param data – 数据组
	 * @param maxMin – 最大值和最小值数组
	 * @param contf – tf对象，本次筛选需要使用其transformY功能
	 * @param startY – 帮助线位置对应的第一个数据点
	 * @param endY – 帮助线位置对应的最后一个数据点
	 * @return 返回筛选出来的数据点索引对应的List
	 */
    public static List<Integer> selectYPoints(final float[] data, float[] maxMin, CoordinateTf contf, int startY, int endY) {
        if ((data == null) || (data.length == 0))
            return new ArrayList<Integer>();
        List<Integer> selectedIndexs = new ArrayList<Integer>();
        List<Integer> sameYIndex = new ArrayList<Integer>();
        Comparator<Integer> c = new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                float v1 = data[o1.intValue()];
                float v2 = data[o2.intValue()];
                if (v1 > v2)
                    return 1;
                else if (v1 < v2)
                    return -1;
                else
                    return 0;
            }
        };
        int tempY = 0;
        for (int i = 0; i < data.length; i++) {
            if (i < startY || i > endY)
                continue;
            if (sameYIndex.size() == 0) {
            	tempY = contf.transformY(i);
            } else {
            	// There is no forced break at endY here, so the final bucket may hold several
            	// indices; it is flushed after the loop.
            	if (Math.abs(tempY - contf.transformY(i)) > 0){
                	addBucket(selectedIndexs, sameYIndex, c);
                
                	sameYIndex.clear();
                	tempY = contf.transformY(i);
                }
            }
            
            sameYIndex.add(i);
        }

        if (!sameYIndex.isEmpty()) {
            addBucket(selectedIndexs, sameYIndex, c);
        }
        return selectedIndexs;
    }
    
	/**
	 * 用以筛选帮助线上一定范围内的数据点
	 * @param data – 数据组
	 * @param maxMin – 最大值和最小值数组
	 * @param contf – tf对象，本次筛选需要使用其transformYForPrint功能
	 * @param startY – 帮助线位置对应的第一个数据点
	 * @param endY – 帮助线位置对应的最后一个数据点
	 * @return 返回筛选出来的数据点索引对应的List
	 */
    public static List<Integer> selectYPointsForPrint(final float[] data, float[] maxMin, CoordinateTf contf, int startY, int endY , double resStyle) {
        if ((data == null) || (data.length == 0))
            return new ArrayList<Integer>();
        List<Integer> selectedIndexs = new ArrayList<Integer>();
        List<Integer> sameYIndex = new ArrayList<Integer>();
        Comparator<Integer> c = new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                float v1 = data[o1.intValue()];
                float v2 = data[o2.intValue()];
                if (v1 > v2)
                    return 1;
                else if (v1 < v2)
                    return -1;
                else
                    return 0;
            }
        };
        double tempY = 0;
        for (int i = 0; i < data.length; i++) {
            if (i < startY || i > endY)
                continue;
            if (sameYIndex.size() == 0) {
            	tempY = contf.transformYForPrint(i);
            } else {
            	// As in selectPointsForPrint, reaching endY forces a break, so endY ends up alone
            	// in the bucket flushed after the loop.
            	if (Math.abs(tempY - contf.transformYForPrint(i)) > resStyle || 
            			i == endY){
                	addBucket(selectedIndexs, sameYIndex, c);
                
                	sameYIndex.clear();
                	tempY = contf.transformYForPrint(i);
                }
            }
            
            sameYIndex.add(i);
        }

        if (!sameYIndex.isEmpty()) {
            addBucket(selectedIndexs, sameYIndex, c);
        }
        return selectedIndexs;
    }

	/**
	 * Each bucket keeps only its lowest and highest value, so a column of points collapses to at
	 * most two without losing peaks. They are added in index order; a single point or a flat
	 * bucket adds one index.
	 */
	private static void addBucket(List<Integer> selectedIndexs, List<Integer> bucket, Comparator<Integer> c) {
		// Collections.max and min return the first of equal extremes, so ties keep the lowest
		// index. The bucket must not be empty, and every caller ensures that.
		int maxValueIndex = Collections.max(bucket, c).intValue();
		int minValueIndex = Collections.min(bucket, c).intValue();
		selectedIndexs.add(Math.min(minValueIndex, maxValueIndex));
		if (maxValueIndex != minValueIndex)
			selectedIndexs.add(Math.max(minValueIndex, maxValueIndex));
	}
}
