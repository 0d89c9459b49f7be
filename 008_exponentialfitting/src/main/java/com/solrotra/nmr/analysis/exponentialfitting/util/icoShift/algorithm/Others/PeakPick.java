package com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.algorithm.Others;

public class PeakPick {
    /*
    % Simple peak picker based on the first derivative sign change
    % detection.
    %
    % INPUTS:       x: individual spectrum of the matrix
    %               nol: noise level
    % OUTPUT:       pl: peaks matrix [peak location (1-based), peak intensity, type (2 = maximum, 1 = minimum or edge)]

    */
    public double[][] peakPick(double[] x, double nol) {
        return peakPickKeep(x, nol);
    }

    private double[][] peakPickKeep(double[] x, double nol) {
        int siz = x.length;
        int acm = 0;
        int lv = 1;
        double[][] plOld = new double[siz][3];
        // This skips 49 points at the start and 50 at the end, which also keeps i-1 and i+1 in
        // range. Fewer than 100 points give no peaks.
        for (int i = 49; i < (siz - 50); i++) {
            if (x[i] > (lv * nol)) {
                // The mixed > and >= tests match both edges of a flat top, so a two-point plateau
                // yields two maxima.
                if ((x[i] > x[i - 1] && x[i] >= x[i + 1]) ||
                        (x[i] >= x[i - 1] && x[i] > x[i + 1])) {
                    // Stored 1-based.
                    plOld[acm][0] = i + 1;
                    plOld[acm][1] = x[i];
                    plOld[acm][2] = 2;
                    acm = acm + 1;
                } else if ((x[i] < x[i - 1] && x[i] <= x[i + 1]) ||
                        (x[i] <= x[i - 1] && x[i] < x[i + 1]) ||
                        (x[i] < x[i + 1] && x[i - 1] <=(lv * nol)) ||
                        (x[i] <= x[i - 1] && x[i + 1] <(lv * nol))) {
                    plOld[acm][0] = i + 1;
                    plOld[acm][1] = x[i];
                    plOld[acm][2] = 1;
                    acm = acm + 1;
                }
            }
        }
        double[][] pl = new double[acm][3];
        for (int i = 0; i < acm; i++) {
            pl[i] = plOld[i];
        }
        return pl;
    }
}
