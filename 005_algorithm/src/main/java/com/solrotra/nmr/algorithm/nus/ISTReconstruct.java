/*
 * Reconstructs a non-uniformly sampled FID by iterative soft thresholding and returns a two-row
 * spectrum, real row first and imaginary row second. The FID is padded to si points, and the
 * padded tail counts as unsampled. Each round turns the FID into a centred spectrum and moves
 * everything above a fraction of the tallest real magnitude into an accumulated real spectrum. It
 * then rebuilds the imaginary part of the clipped residual with a Hilbert transform, transforms
 * back and zeroes the unsampled points.
 */
package com.solrotra.nmr.algorithm.nus;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.transforms.FFT1D;
import com.solrotra.nmr.algorithm.transforms.Hilbert;

public class ISTReconstruct {
    public ISTReconstruct() {
    }

    public float[][] process(float[][] fidIn, int[] unsampledPt, int si, float threshold, int maxtimes) {
        return this.process2(fidIn, unsampledPt, si, threshold, maxtimes);
    }

    /**
     * Throws IllegalArgumentException for a null FID, an empty first row, a null or empty
     * unsampled list, or an si shorter than the FID. fidIn[1] is copied as if it has the same
     * length as fidIn[0].
     */
    private float[][] process2(float[][] fidIn, int[] unsampledPt, int si, float threshold, int maxtimes) {
        if (fidIn != null && fidIn[0].length > 0 && unsampledPt != null && unsampledPt.length > 0 && si >= fidIn[0].length) {
            int fidPointNum = fidIn[0].length;
            float[][] fidNew = new float[2][si];
            System.arraycopy(fidIn[0], 0, fidNew[0], 0, fidPointNum);
            System.arraycopy(fidIn[1], 0, fidNew[1], 0, fidPointNum);
            int unsampledNum = unsampledPt.length;
            // The unsampled list grows by the zero-filled tail: with 3 measured points and si = 5,
            // indexes 3 and 4 are appended.
            int[] unSampledPtNew = new int[unsampledNum + si - fidPointNum];
            System.arraycopy(unsampledPt, 0, unSampledPtNew, 0, unsampledNum);
            for(int k = 0; k < si - fidPointNum; ++k) {
                unSampledPtNew[unsampledNum + k] = fidPointNum + k;
            }
            // Only the real row of this accumulator is ever added to; it grows across rounds and
            // becomes the output real part.
            float[][] newSpec = new float[2][si];

            // Iterative soft thresholding: move the peaks above the threshold into newSpec,
            // transform the residual back and zero the unsampled points again.
            for(int times = 0; times < maxtimes; ++times) {
                FFT1D.transform(fidNew, true);
                FFT1D.fftshift(fidNew);
                float[][] tempSpec = fidNew;
                float[] tempSpec_Real_Abs = AlgorithmUtils.abs(tempSpec[0]);
                float tempSpec_Real_Abs_Max = AlgorithmUtils.max(tempSpec_Real_Abs);
                Integer[] biggerIndexes_real = AlgorithmUtils.findLargerIndex(tempSpec_Real_Abs, tempSpec_Real_Abs_Max * threshold);
                Integer maxIndexes_real = AlgorithmUtils.findEqualIndex(tempSpec_Real_Abs, tempSpec_Real_Abs_Max)[0];
                // Stops once nearly every point clears the level: for si = 1024 the bound is
                // 1023.8, so this only breaks when all 1024 points are above it.
                if (biggerIndexes_real.length > 0.9998 * si) {
                    break;
                }

                float[] resSpec = AlgorithmUtils.arrayCopy(tempSpec[0]);
                System.arraycopy(tempSpec[0], 0, resSpec, 0, tempSpec[0].length);
                Integer[] integers;
                int length;
                int i;
                Integer index;
                // The clip level takes the sign of the tallest peak and is applied to every point
                // above the level. Example: tallest magnitude 10 and threshold 0.5 give a level of
                // 5, so a point at 8 is left at 5 in the residual and 3 is added to newSpec.
                if (resSpec[maxIndexes_real] > 0.0F) {
                    integers = biggerIndexes_real;
                    length = biggerIndexes_real.length;

                    for(i = 0; i < length; ++i) {
                        index = integers[i];
                        resSpec[index] = threshold * tempSpec_Real_Abs_Max;
                        newSpec[0][index] += tempSpec[0][index] - resSpec[index];
                    }
                } else {
                    integers = biggerIndexes_real;
                    length = biggerIndexes_real.length;

                    for(i = 0; i < length; ++i) {
                        index = integers[i];
                        resSpec[index] = -threshold * tempSpec_Real_Abs_Max;
                        newSpec[0][index] += tempSpec[0][index] - resSpec[index];
                    }
                }

                float[] tempImag = AlgorithmUtils.arrayCopy(resSpec);
                FFT1D.fftshift(tempImag, true);
                // The second row of the Hilbert output, negated below and wrapped in the same
                // shifts, supplies an imaginary part for the real residual, so the inverse
                // transform gets a full complex spectrum.
                tempImag = Hilbert.transform(tempImag)[1];
                FFT1D.fftshift(tempImag, true);

                for(i = 0; i < tempImag.length; ++i) {
                    tempImag[i] *= -1.0F;
                }

                float[][] newResSpec = new float[2][];
                newResSpec[0] = resSpec;
                newResSpec[1] = tempImag;
                FFT1D.fftshift(newResSpec, false);
                FFT1D.transform(newResSpec, false);
                fidNew = newResSpec;
                int[] points = unSampledPtNew;
                int pointCount = unSampledPtNew.length;

                // Zeroing the unsampled and padded points each round means only measured positions
                // carry residual signal into the next transform.
                for(int p = 0; p < pointCount; ++p) {
                    int point = points[p];
                    fidNew[0][point] = 0.0F;
                    fidNew[1][point] = 0.0F;
                }
            }

            // The accumulated real spectrum gets its imaginary row through the same shift, Hilbert
            // and negation steps used on the residual.
            float[] tempReal = AlgorithmUtils.arrayCopy(newSpec[0]);
            FFT1D.fftshift(tempReal, true);
            float[][] tempHilbert = Hilbert.transform(tempReal);
            float[] tempImag = tempHilbert[1];
            FFT1D.fftshift(tempImag, true);

            for(int i = 0; i < tempImag.length; ++i) {
                tempImag[i] *= -1.0F;
            }

            float[][] outSpec = new float[2][];
            outSpec[0] = newSpec[0];
            outSpec[1] = tempImag;
            return outSpec;
        } else {
            throw new IllegalArgumentException("Invalid input!");
        }
    }
}
