package GSD;

import Common.lsqcurvefit;
import Common.lsqcurvefit_multilorzd;

import java.util.Arrays;

public class SegFitFunc {

    /**
     * Fit peak sections with the Lorentz method from lsqcurvefit.
     *
     * @param peak Peak information of all single peaks; each row holds the location in column 0, the width in
     *             column 1, and the height factors in columns 2 and 4.
     * @param x    A datapoint set [d1,d2,...,dm] to be fitted.
     * @param nol  Noise level.
     * @param mihw Minimal half width of a peak.
     * @return Return fitted results [[A1 W1 C1],[A2 W2 C2],...,[An Wn Cn]].
     */
    public static double[][] segfit(double[][] peak, double[] x, double nol, int mihw) {
        int siz2 = peak.length;
        double[][] seed = new double[siz2][3];
        double[][] result = new double[siz2][3];
        //Transpose from Info arrangement to seed arrangement
        for (int i = 0; i < siz2; i++) {
            // The initial amplitude is the product of the two height factors. For example, factors
            // 2 and 3 give 6.
            seed[i][0] = peak[i][2] * peak[i][4];
            seed[i][1] = peak[i][1];
            seed[i][2] = peak[i][0];
        }
        // The clone copies only the outer array, so each result row is the same array as its seed
        // row; every fitted value written to result also replaces the seed that later segments
        // read.
        result = seed.clone();
        double[][] lb = new double[siz2][3];
        double[][] ub = new double[siz2][3];
        //lb and ub are constrains when fitting vector seeds to the data set x.
        for (int i = 0; i < siz2; i++) {
            // The bound window reads x from location-mihw to location+mihw, so every peak location
            // must be at least mihw from both ends of x. The location is truncated to an int.
            double minX = x[(int) (peak[i][0] - mihw)];
            for (int j = (int) (peak[i][0] - mihw); j <= peak[i][0] + mihw; j++) {
                if (minX > x[j]) {
                    minX = x[j];
                }
            }
            // Amplitude may range from 1.1 times the local minimum to 1.05 times the local
            // maximum.
            lb[i][0] = 1.1 * minX;
            // For example, mihw=4 allows widths 2..40, and a peak at 100 may move within 96..104.
            lb[i][1] = 0.5 * mihw;
            lb[i][2] = seed[i][2] - mihw;
            double maxX = x[(int) (peak[i][0] - mihw)];
            for (int j = (int) (peak[i][0] - mihw); j <= peak[i][0] + mihw; j++) {
                if (maxX < x[j]) {
                    maxX = x[j];
                }
            }
            ub[i][0] = 1.05 * maxX;
            ub[i][1] = 10 * mihw;
            ub[i][2] = seed[i][2] + mihw;
        }


        //Start judgment with segments.
        int kd = Math.round(3 * mihw);//kd is the distance prolonged at each side of a detected peak section.

        //Simple judgment to seperate a peak section that shares adjacent area
        //Start judgment of the Peak section
        int z = kd + 1;//z is the starting point.
        int y = 0;//y is the ending point.
        int i = 0;
        while (i <= siz2 - 1) {//Main loop: start with the 1st single peak in the peak list.
            int j = (int) (peak[i][0] - 1);
            // Scanning left from the peak finds where the signal rises above 5*nol. If no crossing
            // exists, z keeps its value from the previous section, or kd+1 at the start.
            while (j >= 1) {
                if (x[j] > 5 * nol && x[j - 1] < 5 * nol) {
                    z = j;
                    if (z - kd <= 0) {
                        z = kd + 1;
                    }
                    break;
                }
                j--;
            }
            int jy = (int) peak[i][0] + 1;
            // The right edge is where the signal drops below 5*nol. If none is found, y keeps its
            // previous value, which starts at 0.
            while (jy < x.length - 1) {
                if (x[jy] > 5 * nol && x[jy + 1] < 5 * nol) {
                    y = jy;
                    if (y + kd >= x.length) {
                        y = x.length - kd - 1;
                    }
                    break;
                }
                jy++;
            }
            // The window takes x from z-kd through y+kd, so both ends must lie inside x. For
            // example, z=20, y=40 and kd=12 give 45 points, indexes 8..52.
            double[] InX = new double[y + 2 * kd - z + 1];
            double[] InY = new double[y + 2 * kd - z + 1];
            for (int n = 0; n < InX.length; n++) {
                InX[n] = z - kd + n;
                InY[n] = x[z - kd + n];
            }
            //tem is the index of the last peak of the fitted peak section.
            int tem = 0;
            for (int nextPeak = Math.min(i + 1, siz2 - 1); nextPeak < siz2; nextPeak++) {
                //If the next peak is beyond the range of fitcurve, end the current fit of peak section:i to next_i.
                if (peak[nextPeak][0] > y) {
                    // Sections holding more than 90 peaks are split into fits of about 30 peaks
                    // each. Segment bounds come from seed locations, which earlier segment fits
                    // may already have overwritten.
                    if (nextPeak - i > 90) {
                        //When the number of single-peaks within the peak-section is over 90, roughly divide the peak section every 30 peaks;
                        int pktimes = Math.round((nextPeak - i) / 30);
                        int segz = 0;
                        int segy = 0;
                        for (int k = 0; k < pktimes; k++) {
                            if (k == 0) {
                                segz = (int) InX[0];
                                segy = (int) seed[i + 30 * (k + 1) + 1][2];
                            } else if (k != 0 && k != pktimes - 1) {
                                segz = (int) seed[i + 30 * k][2];
                                segy = (int) seed[i + 30 * (k + 1) + 1][2];
                                if (segy < segz) {
                                    segy = (int) seed[i + 30 * (k + 2)][2];
                                }
                            } else if (k == pktimes - 1) {
                                segz = (int) seed[i + 30 * k][2];
                                segy = (int) InX[InX.length - 1];
                            }

                            if (segz > segy) {//terminate the for-loop
                                break;
                            }
                            double[] SegInX = new double[segy - segz + 1];
                            double[] SegInY = new double[segy - segz + 1];
                            for (int n = 0; n < InX.length; n++) {
                                if (InX[n] == segz) {
                                    for (int c = 0; c <= segy - segz; c++) {
                                        SegInX[c] = InX[n + c];
                                        SegInY[c] = InY[n + c];
                                    }
                                }
                            }
                            if (k != pktimes - 1) {
                                double[] InPara = new double[3 * (i + 30 * (k + 1) - (i + 30 * k) + 1)];
                                double[] LBIn = new double[3 * (i + 30 * (k + 1) - (i + 30 * k) + 1)];
                                double[] UBIn = new double[3 * (i + 30 * (k + 1) - (i + 30 * k) + 1)];
                                for (int p = i + 30 * k; p <= i + 30 * (k + 1); p++) {
                                    for (int c = 0; c < seed[0].length; c++) {
                                        // Each peak takes three consecutive slots in the order
                                        // amplitude, width, location. lb and ub use the same
                                        // packing.
                                        InPara[(p - (i + 30 * k)) * 3 + c] = seed[p][c];
                                        LBIn[(p - (i + 30 * k)) * 3 + c] = lb[p][c];
                                        UBIn[(p - (i + 30 * k)) * 3 + c] = ub[p][c];
                                    }
                                }
                                double[] fitPara = lsqcurvefit.fit(SegInX, SegInY, InPara, LBIn, UBIn);
                                for (int p = i + 30 * k; p <= i + 30 * (k + 1); p++) {
                                    for (int c = 0; c < seed[0].length; c++) {
                                        result[p][c] = fitPara[(p - (i + 30 * k)) * 3 + c];
                                    }
                                }
                            } else {
                                double[] InPara = new double[3 * (nextPeak - (i + 30 * k))];
                                double[] LBIn = new double[3 * (nextPeak - (i + 30 * k))];
                                double[] UBIn = new double[3 * (nextPeak - (i + 30 * k))];
                                for (int p = i + 30 * k; p <= nextPeak - 1; p++) {
                                    for (int c = 0; c < seed[0].length; c++) {
                                        InPara[(p - (i + 30 * k)) * 3 + c] = seed[p][c];
                                        LBIn[(p - (i + 30 * k)) * 3 + c] = lb[p][c];
                                        UBIn[(p - (i + 30 * k)) * 3 + c] = ub[p][c];
                                    }
                                }
                                double[] fitPara = lsqcurvefit.fit(SegInX, SegInY, InPara, LBIn, UBIn);
                                for (int p = i + 30 * k; p <= nextPeak - 1; p++) {
                                    for (int c = 0; c < seed[0].length; c++) {
                                        result[p][c] = fitPara[(p - (i + 30 * k)) * 3 + c];
                                    }
                                }
                            }
                        }
                    } else {
                        //The number of single-peaks within the peak-section is no more than 90.
                        //Perform fit
                        double[] InPara = new double[(nextPeak - i) * 3];
                        double[] LBIn = new double[(nextPeak - i) * 3];
                        double[] UBIn = new double[(nextPeak - i) * 3];
                        for (int k = i; k <= nextPeak - 1; k++) {
                            for (int c = 0; c < seed[0].length; c++) {
                                InPara[(k - i) * 3 + c] = seed[k][c];
                                LBIn[(k - i) * 3 + c] = lb[k][c];
                                UBIn[(k - i) * 3 + c] = ub[k][c];
                            }
                        }
                        // With 90 peaks or fewer, the whole window is fitted in one call covering
                        // peaks i through nextPeak-1.
                        double[] fitPara = lsqcurvefit.fit(InX, InY, InPara, LBIn, UBIn);
                        for (int p = 0; p < nextPeak - i; p++) {
                            for (int c = 0; c < seed[0].length; c++) {
                                result[p + i][c] = fitPara[c + p * 3];
                            }
                        }
                    }
                    //Judging if the peaks have been all checked.
                    i = nextPeak;//renew the start point i.
                    tem = nextPeak - 1;
                    break;//terminate the for-loop
                }
                // Reaching the last peak without passing y fits the remaining peaks i..siz2-1
                // together. tem then ends the outer loop.
                if (nextPeak == siz2 - 1) {
                    double[] InPara = new double[(nextPeak - i + 1) * 3];
                    double[] LBIn = new double[(nextPeak - i + 1) * 3];
                    double[] UBIn = new double[(nextPeak - i + 1) * 3];
                    for (int k = i; k <= nextPeak; k++) {
                        for (int c = 0; c < seed[0].length; c++) {
                            InPara[(k - i) * 3 + c] = seed[k][c];
                            LBIn[(k - i) * 3 + c] = lb[k][c];
                            UBIn[(k - i) * 3 + c] = ub[k][c];
                        }
                    }
                    double[] fitPara = lsqcurvefit.fit(InX, InY, InPara, LBIn, UBIn);
                    for (int p = 0; p < nextPeak - i + 1; p++) {
                        for (int c = 0; c < seed[0].length; c++) {
                            result[p + i][c] = fitPara[c + p * 3];
                        }
                    }
                    tem = nextPeak;//Since this is the last peak in the peak list
                }//perform the last peak-section's fit, then all have been checked.
            }//repeat until the last peak of the list has been reached.
            // The outer loop ends only when the last fitted peak is the final peak in the list.
            if (tem == siz2 - 1) {
                break;
            }
        }
        return result;
    }

    /**
     * Fits groups of adjacent peaks with lsqcurvefit_multilorzd, sampling from ds, while the
     * amplitude bounds come from the global minimum and maximum of x. Parameters per peak are
     * [amplitude, width, location] taken from columns 2, 1 and 0 of peak.
     */
    public static double[][] segdfit(double[][] peak, double[] x, double[] ds, double nol, int mihw) {
        int siz2 = peak.length;
        double[][] seed = new double[siz2][3];
        double[][] result = new double[siz2][3];
        //Transpose from Info arrangement to seed arrangement
        for (int i = 0; i < siz2; i++) {
            seed[i][0] = peak[i][2];
            seed[i][1] = peak[i][1];
            seed[i][2] = peak[i][0];
        }
        result = seed.clone();
        double[][] lb = new double[siz2][3];
        double[][] ub = new double[siz2][3];
        //lb and ub are constrains when fitting vector seeds to the data set x.
        double minX = x[0], maxX = x[0];
        for (int i = 0; i < x.length; i++) {
            if (x[i] < minX) {
                minX = x[i];
            }
            if (x[i] > maxX) {
                maxX = x[i];
            }
        }
        for (int i = 0; i < siz2; i++) {
            lb[i][0] = minX;
            lb[i][1] = 0.5 * mihw;
            lb[i][2] = seed[i][2] - mihw;
            ub[i][0] = maxX;
            ub[i][1] = 10 * mihw;
            ub[i][2] = seed[i][2] + mihw;
        }
        //Start judgment with single peak segments.
        //Judgment of the fit range.
        int z = 0;//z is the fit margin of the current peak.
        int y = 0;//y is the fit margin of the next peak.
        // dw trims two samples from each end of every fit window.
        int dw = 2;
        int i = 0;
        // The current group spans peaks i-acm through i, so acm must return to 0 after every group
        // fit.
        int acm = 0;//Accumulated number of peaks that do not satisfy the ending condition.
        while (i <= siz2 - 1) {
            z = (int) Math.round(peak[i][1] * 1.7);// If several peaks are adjacent, they can be fitted together to avoid touching.
            if (i < siz2 - 1) {
                //For the current peak-section, check if fitting has been completed before the end of the list:
                y = (int) Math.round(peak[i + 1][1] * 1.7);
                // Peaks stay in one group while the gap between their locations is at most the sum
                // of their rounded 1.7-width margins. For example, widths 10 and 6 give margins 17
                // and 10, so locations 30 apart end the group (30 > 27).
                if (peak[i + 1][0] - peak[i][0] > y + z) {//Meets ending condition, fit [i-acm,i]
                    //fit
                    double[] initParm = new double[(acm + 1) * 3];
                    double[] LBIn = new double[(acm + 1) * 3];
                    double[] UBIn = new double[(acm + 1) * 3];
                    // The window runs from the first grouped peak's location minus
                    // round(1.5*width) plus dw to the last peak's location plus z minus dw. For
                    // example, first peak at 100 with width 10 and last at 140 with width 6 give
                    // 87..148, 62 points.
                    double[] InX = new double[(int) (seed[i][2] + z - dw) - (int) ((seed[i - acm][2] - Math.round(peak[i - acm][1] * 1.5)) + (dw)) + 1];
                    double[] InY = new double[InX.length];
                    for (int j = 0; j < InX.length; j++) {
                        InX[j] = (seed[i - acm][2] - Math.round(peak[i - acm][1] * 1.5)) + dw + j;
                        InY[j] = ds[(int) InX[j]];
                    }
                    //initial setting
                    for (int p = i - acm; p <= i; p++) {
                        for (int j = 0; j < 3; j++) {
                            initParm[(p - i + acm) * 3 + j] = seed[p][j];
                            LBIn[(p - i + acm) * 3 + j] = lb[p][j];
                            UBIn[(p - i + acm) * 3 + j] = ub[p][j];
                        }
                    }
                    //multilorzd
                    double[] fitResult = lsqcurvefit_multilorzd.fit(InX, InY, initParm, LBIn, UBIn);
                    //Output matrix
                    for (int j = 0; j < fitResult.length; j++) {
                        // Entry j belongs to peak i-acm+j/3, parameter j%3, the same packing used
                        // for initParm.
                        result[i - acm + j / 3][j - (j / 3) * 3] = fitResult[j];
                    }
                    acm = 0;
                } else {
                    acm++;
                }
                i++;
            } else {
                //Dealing with the last peak-section to end this check.
                double[] initParm = new double[(acm + 1) * 3];
                double[] LBIn = new double[(acm + 1) * 3];
                double[] UBIn = new double[(acm + 1) * 3];
                double[] InX = new double[(int) (seed[i][2] + z - dw) - (int) ((seed[i - acm][2] - Math.round(peak[i - acm][1] * 1.5)) + (dw)) + 1];
                double[] InY = new double[InX.length];
                for (int j = 0; j < InX.length; j++) {
                    InX[j] = (seed[i - acm][2] - Math.round(peak[i - acm][1] * 1.5)) + dw + j;
                    InY[j] = ds[(int) InX[j]];
                }
                //initial setting
                for (int p = i - acm; p <= i; p++) {
                    for (int j = 0; j < 3; j++) {
                        initParm[(p - i + acm) * 3 + j] = seed[p][j];
                        LBIn[(p - i + acm) * 3 + j] = lb[p][j];
                        UBIn[(p - i + acm) * 3 + j] = ub[p][j];
                    }
                }
                //multilorzd
                double[] fitResult = lsqcurvefit_multilorzd.fit(InX, InY, initParm, LBIn, UBIn);
                //Output matrix
                for (int j = 0; j < fitResult.length; j++) {
                    result[i - acm + j / 3][j - (j / 3) * 3] = fitResult[j];
                }
                break;
            }
        }
        return result;
    }

    public static void main(String[] args) {
        double[] a = new double[]{1, 2, 2, 3, 4, 5, 5, 6, 67, 54, 2, 234, 234, 2, 234, 555};
        // Drops the first and last elements: indexes 1 through 14 are copied, and index 15 is
        // excluded.
        double[] aa = Arrays.copyOfRange(a,1,a.length - 1);
        System.out.println(Arrays.toString(aa));
    }
}
