package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others;

import java.util.Arrays;

public class Defref {
    /*
    % Main function to select the REFERENCE spectrum. This is simply a wrapper around
    % defrefKeep to decide which action will be performed.
    % INPUTS:       target: type of reference selection
    %                      - 1: column holding the largest column maximum
    %                      - 2, 4: set equal to mean spectrum
    %                      - 3: column holding the median column maximum
    %               tdata: data matrix [objs x vars]
    %
    % OUTPUT:       reference spectrum

    */
    public double[] defref(int  target, double[][] tdata) {
        return defrefKeep(target, tdata);
    }

    /**
     * Returns one column of tdata, with one entry per row. A target outside 1 to 4 leaves it all
     * zeros.
     */
    private double[] defrefKeep(int  target, double[][] tdata) {
        double[] ref = new double[tdata.length];
        if (target == 1) {
            double[] medv = Functions.getColumnMax(tdata);
            int[] I1 = Functions.matlabFindFunction(Functions.numberCompareArray(medv, Functions.getArrayMax(medv)));
            for (int i = 0; i < tdata.length; i++) {
                // Only the first matching index is used, so tied columns resolve to the earliest
                // one.
                ref[i] = tdata[i][I1[0]];
            }
            return ref;
        } else if ((target == 2) || (target == 4)) {
            ref = Functions.getRowMean(tdata);

        } else if (target == 3) {
            double[] medv = Functions.getColumnMax(tdata);
            // This copy is sorted on its own so medv keeps column order and the median value can
            // be mapped back to its column.
            double[] medvSort = Functions.getColumnMax(tdata);
            Arrays.sort(medvSort);

            if (medv.length % 2 != 0) {
                int[] I1 = Functions.matlabFindFunction(Functions.numberCompareArray(medv, medvSort[((medv.length + 1) / 2) - 1]));
                for (int i = 0; i < tdata.length; i++) {
                    ref[i] = tdata[i][I1[0]];
                }
                return ref;
            } else {
                // An even count takes the lower middle value, e.g. 4 maxima give index 1, so an
                // existing column is returned rather than an average.
                int[] I1 = Functions.matlabFindFunction(Functions.numberCompareArray(medv, medvSort[(medvSort.length / 2) - 1]));
                for (int i = 0; i < tdata.length; i++) {
                    ref[i] = tdata[i][I1[0]];
                }
                return ref;
            }
        }
        return ref;
    }
}
