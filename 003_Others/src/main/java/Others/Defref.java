package Others;

import java.util.Arrays;

/**
 * DEFREF
 *
 * Selects a reference given an index.
 */
public class Defref {
    /**
     * Reference selection.
     * <p>
     * Options: 1 = column with the largest maximum, 2 or 4 = row mean, 3 = column with the median maximum.
     * <p>
     * tdata data matrix, [rows x columns]
     *
     * @return double[] Returns the selected reference
     */
    public double[] defref(int target, double[][] tdata) {
        return defrefKeep(target, tdata);
    }

    /**
     * Returns one value per row; a target outside 1 to 4 leaves it all zeros.
     */
    private double[] defrefKeep(int target, double[][] tdata) {
        double[] ref = new double[tdata.length];
        if (target == 1) {
            double[] medv = Functions.getColumnMax(tdata);
            int[] I1 = Functions.matlabFindFunction(Functions.numberCompareArray(medv, Functions.getArrayMax(medv)));
            for (int i = 0; i < tdata.length; i++) {
                // On ties the first matching column wins, since only I1[0] is read.
                ref[i] = tdata[i][I1[0]];
            }
        } else if (target == 2 || target == 4) {
            ref = Functions.getRowMean(tdata);
        } else if (target == 3) {
            double[] medv = Functions.getColumnMax(tdata);
            // Fetched again so sorting leaves medv in column order for the lookup.
            double[] medvSort = Functions.getColumnMax(tdata);
            Arrays.sort(medvSort);
            if (medv.length % 2 != 0) {
                // For an odd count, 5 columns give sorted index 2, the middle.
                int[] I1 = Functions.matlabFindFunction(Functions.numberCompareArray(medv, medvSort[(medv.length + 1) / 2 - 1]));
                for (int i = 0; i < tdata.length; i++) {
                    ref[i] = tdata[i][I1[0]];
                }
            } else {
                // For an even count, 4 columns give sorted index 1, the lower middle.
                int[] I1 = Functions.matlabFindFunction(Functions.numberCompareArray(medv, medvSort[medvSort.length / 2 - 1]));
                for (int i = 0; i < tdata.length; i++) {
                    ref[i] = tdata[i][I1[0]];
                }
            }
        }
        return ref;
    }
}
