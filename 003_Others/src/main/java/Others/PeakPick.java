/*
 * Scans a spectrum for local maxima and minima above a noise threshold and returns one row per
 * hit: 1-based position, value and type (2 for a maximum; 1 for a minimum or a rise from noise,
 * and the last branch also tags a drop toward noise 1). Hits fill an oversized buffer that is then
 * trimmed.
 */
package Others;

/**
 * PEAKPICK
 * <p>
 * Detects peaks in a spectrum.
 */
public class PeakPick {
    public double[][] peakPick(double[] x, double nol) {
        return peakPickKeep(x, nol);
    }

    private double[][] peakPickKeep(double[] x, double nol) {
        // peak picking using the noise level of original data
        int siz = x.length; // Length of spectrum
        int acm = 0; //Accumulator
        int lv = 1; // Level threshold
        double[][] pl_old = new double[siz][3];
        // Skips the first 49 and last 50 samples, which keeps i-1 and i+1 in bounds; a spectrum of
        // 99 or fewer samples yields an empty array.
        for (int i = 49; i < siz - 50; i++) {
            if (x[i] > lv * nol) {
                if (x[i] > x[i - 1] && x[i] >= x[i + 1]) {
                    // Index 49 is stored as position 50.
                    pl_old[acm][0] = i + 1;
                    pl_old[acm][1] = x[i];
                    pl_old[acm][2] = 2;
                    acm = acm + 1;
                } else if (x[i] >= x[i - 1] && x[i] > x[i + 1]) {
                    pl_old[acm][0] = i + 1;
                    pl_old[acm][1] = x[i];
                    pl_old[acm][2] = 2;
                    acm = acm + 1;
                } else if (x[i] < x[i - 1] && x[i] <= x[i + 1]) {
                    pl_old[acm][0] = i + 1;
                    pl_old[acm][1] = x[i];
                    pl_old[acm][2] = 1;
                    acm = acm + 1;
                } else if (x[i] <= x[i - 1] && x[i] < x[i + 1]) {
                    pl_old[acm][0] = i + 1;
                    pl_old[acm][1] = x[i];
                    pl_old[acm][2] = 1;
                    acm = acm + 1;
                } else if (x[i] < x[i + 1] && x[i - 1] <= lv * nol) {
                    pl_old[acm][0] = i + 1;
                    pl_old[acm][1] = x[i];
                    pl_old[acm][2] = 1;
                    acm = acm + 1;
                } else if (x[i] <= x[i - 1] && x[i + 1] < lv * nol) {
                    pl_old[acm][0] = i + 1;
                    pl_old[acm][1] = x[i];
                    pl_old[acm][2] = 1;
                    acm = acm + 1;
                }
            }
        }
        // Rows are copied by reference into an array sized to the hit count.
        double[][] pl = new double[acm][3];
        for (int i = 0; i < acm; i++) {
            pl[i] = pl_old[i];
        }

        return pl; // Peak location, peak value, type
    }
}
