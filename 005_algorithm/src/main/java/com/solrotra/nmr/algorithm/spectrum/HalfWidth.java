/*
 * Estimates a peak width as the widest half-height span among the given peak indices. For each
 * peak, the code walks outward while the signal stays beyond half the peak height: above it for
 * positive peaks, below it otherwise. A walk also stops early at a neighbouring listed peak, or
 * once the curve turns back, after taking one extra step. The largest right-minus-left span is
 * returned, and an empty list gives 0.
 */
package com.solrotra.nmr.algorithm.spectrum;

import java.util.ArrayList;

/**
 * 求出各个峰的半峰宽度, 取各个峰的半峰宽度中的最大值作为峰宽的估计
 */
public class HalfWidth {
    /**
     * 求出各个峰的半峰宽度, 取各个峰的半峰宽度中的最大值作为峰宽的估计
     * @param data 一栏谱数据
     * @param peaks 所有的峰一栏坐标
     * @return 峰宽的估计
     */
    public static int getMax(float[] data, ArrayList<Integer> peaks) {
        return getMax2(data, peaks);
    }

    /**
     * 求出各个峰的半峰宽度, 取各个峰的半峰宽度中的最大值作为峰宽的估计
     * @param data 一栏谱数据
     * @param peaks 所有的峰一栏坐标
     * @return 峰宽的估计
     */
    private static int getMax2(float[] data, ArrayList<Integer> peaks) {
        int maxWidth = 0, i, j, left, right, width;
        int count = peaks.size();
        float halfWidth;
        for (i = 0; i < count; ++i) {
            left = right = j = peaks.get(i).intValue();
            // Half the signed height at the peak. Its sign decides which of the two walking
            // branches runs.
            halfWidth = data[j] / 2;//峰高的一半

            if (halfWidth > 0) {
                while (left > 0 && data[left] > halfWidth) {
                    left--;
                    // For peaks listed in ascending order, this stops the walk on the previous
                    // peak so two peaks never share a span.
                    if (i != 0 && left == (int) peaks.get(i - 1)) {
                        break;
                    }

                    // A higher sample further left means the valley has been passed. The walk
                    // takes that one step and stops, so the valley point is included.
                    if (left != 0 && data[left - 1] > data[left]) {
                        left--;
                        break;
                    }
                }
                while (right < data.length - 1 && data[right] > halfWidth) {
                    right++;
                    if (i != count - 1 && right == (int) peaks.get(i + 1)) {
                        break;
                    }

                    if (right < data.length - 2 && data[right + 1] > data[right]) {
                        right++;
                        break;
                    }
                }
            } else {
                // Mirror of the positive case for peaks at or below zero: it walks while samples
                // stay below half height and stops where the curve rises again.
                while (left > 0 && data[left] < halfWidth) {
                    left--;
                    if (i != 0 && left == (int) peaks.get(i - 1)) {
                        break;
                    }

                    if (left != 0 && data[left - 1] < data[left]) {
                        left--;
                        break;
                    }
                }
                while (right < data.length - 1 && data[right] < halfWidth) {
                    right++;
                    if (i != count - 1 && right == (int) peaks.get(i + 1)) {
                        break;
                    }

                    if (right < data.length - 2 && data[right + 1] < data[right]) {
                        right++;
                        break;
                    }
                }
            }
            // Example: data {0,2,8,3,1} with a peak at 2 gives a half height of 4. left moves to 1
            // and right to 3, both of which are below 4, so width = 2.
            width = right - left;
            if (maxWidth < width) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }
}
