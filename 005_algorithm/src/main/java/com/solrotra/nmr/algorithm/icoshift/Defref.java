/*
 * Builds a reference spectrum, one value per row, from a matrix whose rows are points and whose
 * columns are spectra. Targets 1 and 3 copy one column, chosen by its entry in the per-column
 * values from Functions.getColumnMax. Targets 2 and 4 return the row mean, and any other target
 * returns an all-zero array of row length.
 */
package com.solrotra.nmr.algorithm.icoshift;

import java.util.Arrays;

/**
 * 类似Matlab的defref函数部分功能
 */
public class Defref {
    public double[] defref(int target, double[][] tdata){
        return defrefKeep(target, tdata);
    }

    /**
     * 主要思路是选最大值作为基准谱
     */
    private double[] defrefKeep(int target, double[][] tdata){
        double[] ref = new double[tdata.length];
        if (target == 1){//取最大值所在的列
            double[] medv = Functions.getColumnMax(tdata);
            // Only maxIdx[0] is used, so a single column is taken even when several columns reach
            // the largest value.
            int[] maxIdx = Functions.matlabFindFunction(Functions.numberCompareArray(medv, Functions.getArrayMax(medv)));
            for(int i = 0; i < tdata.length; i++){
                ref[i] = tdata[i][maxIdx[0]];
            }
            return ref;
        }else if (target == 3){//MEDIAN
            double[] medv = Functions.getColumnMax(tdata);
            double[] medvSort = Functions.getColumnMax(tdata);
            Arrays.sort(medvSort);
            int[] maxIdx;
            // For an odd count such as 5, (5+1)/2-1 = 2 selects the middle sorted value. For an
            // even count such as 4, 4/2-1 = 1 selects the lower of the two middle values, so the
            // value searched for is one that medv holds.
            if(medv.length % 2 != 0){   //奇数
                maxIdx = Functions.matlabFindFunction(Functions.numberCompareArray(medv, medvSort[(medv.length+1)/2-1]));
                for(int i = 0; i < tdata.length; i++){
                    ref[i] = tdata[i][maxIdx[0]];
                }
                return ref;
            }else{          //偶数
                maxIdx = Functions.matlabFindFunction(Functions.numberCompareArray(medv, medvSort[medvSort.length/2-1]));
                for(int i = 0; i < tdata.length; i++){
                    ref[i] = tdata[i][maxIdx[0]];
                }
                return ref;
            }
        }else if (target == 2 || target == 4){  //MEAN 和 MEDIANall
            ref = Functions.getRowMean(tdata);
            return ref;
        }
        return ref;
    }
}
