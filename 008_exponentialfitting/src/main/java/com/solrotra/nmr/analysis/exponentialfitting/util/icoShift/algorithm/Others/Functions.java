/*
 * Static helpers over double arrays, indexed data[row][column] and sharing no state: column and
 * row statistics, a sample standard deviation, an equality mask with MATLAB-style find, and CSV
 * export. Column work copies one column out with getColumn and passes it to getArrayMax.
 * numberCompareArray feeds matlabFindFunction the way find(x == v) does.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * MATLAB-like helpers of the icoshift algorithm; matrices are [rows x columns].
 */
public class Functions {

    // 每列的最大值
    public static double[] getColumnMax(double[][] data) {
        // The column count comes from the first row, so an empty matrix throws here, and a row
        // shorter than the first makes getColumn throw.
        double[] max = new double[data[0].length];
        for (int j = 0; j < max.length; j++) {
            max[j] = getArrayMax(getColumn(data, j));
        }
        return max;
    }

    // 向量的最大值
    public static double getColumnMax(double[] data) {
        return getArrayMax(data);
    }

    public static double getArrayMax(double[] data) {
        // Starting from negative infinity, an empty array yields -Infinity, and any NaN element
        // makes the result NaN.
        double max = Double.NEGATIVE_INFINITY;
        for (double v : data) {
            max = Math.max(max, v);
        }
        return max;
    }

    // 每行的均值
    public static double[] getRowMean(double[][] data) {
        double[] mean = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            double sum = 0;
            for (double v : data[i]) {
                sum += v;
            }
            // An empty row divides 0 by 0 and gives NaN.
            mean[i] = sum / data[i].length;
        }
        return mean;
    }

    public static double[] getColumn(double[][] data, int column) {
        double[] col = new double[data.length];
        for (int i = 0; i < data.length; i++) {
            col[i] = data[i][column];
        }
        return col;
    }

    // 样本标准差（MATLAB std，除以 n-1）
    public static double getVectorStd(double[] data) {
        double mean = 0;
        for (double v : data) {
            mean += v;
        }
        mean /= data.length;
        double sum = 0;
        for (double v : data) {
            sum += (v - mean) * (v - mean);
        }
        // This divides by n-1. For {1, 2, 3} the mean is 2, the squared deviations sum to 2, and
        // 2/2 gives 1. A single element gives NaN.
        return Math.sqrt(sum / (data.length - 1));
    }

    // data == number
    public static boolean[] numberCompareArray(double[] data, double number) {
        boolean[] equal = new boolean[data.length];
        for (int i = 0; i < data.length; i++) {
            // The test is exact equality, so NaN never matches, and neither does a value that
            // differs only by rounding.
            equal[i] = data[i] == number;
        }
        return equal;
    }

    // MATLAB find：为真元素的下标（从0开始）
    public static int[] matlabFindFunction(boolean[] data) {
        int count = 0;
        int[] index = new int[data.length];
        for (int i = 0; i < data.length; i++) {
            if (data[i]) {
                // count is both the number of hits and the next free slot. For {false, true, true}
                // the buffer starts 1, 2 and the copy trims it to {1, 2}.
                index[count++] = i;
            }
        }
        int[] result = new int[count];
        System.arraycopy(index, 0, result, 0, count);
        return result;
    }

    // 将数组按行保存为逗号分隔的文本文件
    public static void saveArray(double[][] data, String pathName) {
        // FileWriter replaces any existing file and uses the platform default charset.
        // try-with-resources closes it even when a write fails.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(pathName))) {
            for (double[] row : data) {
                StringBuilder line = new StringBuilder();
                for (int j = 0; j < row.length; j++) {
                    if (j > 0) {
                        line.append(",");
                    }
                    line.append(row[j]);
                }
                writer.write(line.toString());
                writer.newLine();
            }
        } catch (IOException e) {
            // The cause stays attached, and callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
