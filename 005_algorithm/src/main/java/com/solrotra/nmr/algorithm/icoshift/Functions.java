package com.solrotra.nmr.algorithm.icoshift;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Matrix helpers in the manner of MATLAB for the icoshift alignment. Matrices are
 * [points x spectra]; indices are 0-based.
 */
public class Functions {

    /**
     * Maximum of each column, like MATLAB max(a).
     */
    public static double[] getColumnMax(double[][] a) {
        double[] max = a[0].clone();
        for (int i = 1; i < a.length; i++) {
            for (int j = 0; j < max.length; j++) {
                if (a[i][j] > max[j]) {
                    max[j] = a[i][j];
                }
            }
        }
        return max;
    }

    /**
     * Maximum of a vector, like MATLAB max(v) of a column.
     */
    public static double getColumnMax(double[] a) {
        return getArrayMax(a);
    }

    public static double getArrayMax(double[] a) {
        double max = a[0];
        for (int i = 1; i < a.length; i++) {
            if (a[i] > max) {
                max = a[i];
            }
        }
        return max;
    }

    /**
     * Column j of the matrix, like MATLAB a(:, j).
     */
    public static double[] getColumn(double[][] a, int j) {
        double[] col = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            col[i] = a[i][j];
        }
        return col;
    }

    /**
     * Mean of each row, like MATLAB mean(a, 2).
     */
    public static double[] getRowMean(double[][] a) {
        double[] mean = new double[a.length];
        for (int i = 0; i < a.length; i++) {
            double sum = 0;
            for (double v : a[i]) {
                sum += v;
            }
            mean[i] = sum / a[i].length;
        }
        return mean;
    }

    /**
     * Sample standard deviation (n - 1), like MATLAB std(v); fewer than 2 values give 0.
     */
    public static double getVectorStd(double[] a) {
        if (a.length < 2) {
            return 0;
        }
        double sum = 0;
        for (double v : a) {
            sum += v;
        }
        double mean = sum / a.length;
        double sq = 0;
        for (double v : a) {
            sq += (v - mean) * (v - mean);
        }
        return Math.sqrt(sq / (a.length - 1));
    }

    /**
     * Element-wise a == value, like MATLAB (a == value).
     */
    public static boolean[] numberCompareArray(double[] a, double value) {
        boolean[] eq = new boolean[a.length];
        for (int i = 0; i < a.length; i++) {
            eq[i] = a[i] == value;
        }
        return eq;
    }

    /**
     * Indices of the true entries in order, like MATLAB find (0-based).
     */
    public static int[] matlabFindFunction(boolean[] b) {
        int n = 0;
        for (boolean v : b) {
            if (v) {
                n++;
            }
        }
        int[] idx = new int[n];
        n = 0;
        for (int i = 0; i < b.length; i++) {
            if (b[i]) {
                idx[n++] = i;
            }
        }
        return idx;
    }

    /**
     * Writes the matrix as text, one row per line, values separated by tabs.
     */
    public static void saveArray(double[][] a, String pathName) {
        try (BufferedWriter w = new BufferedWriter(new FileWriter(pathName))) {
            for (double[] row : a) {
                for (int j = 0; j < row.length; j++) {
                    if (j > 0) {
                        w.write('\t');
                    }
                    w.write(Double.toString(row[j]));
                }
                w.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
