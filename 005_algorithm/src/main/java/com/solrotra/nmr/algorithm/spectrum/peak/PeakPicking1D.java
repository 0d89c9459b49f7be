/*
 * Finds peaks in a 1D float spectrum. It estimates the noise level from its quietest stretch and
 * measures peak widths from the tallest isolated lines. It then fits a cubic in a sliding window
 * to get the slope, curvature and smoothed value at each point, and pairs curvature maxima with
 * minima to locate single and overlapping peaks. gsd2 runs the steps in order (noised, hwfmcal2,
 * sga, peakpick012, arpeak) and passes every value as an argument, since the class keeps no
 * fields.
 */
package com.solrotra.nmr.algorithm.spectrum.peak;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;

public class PeakPicking1D {
	//General second derivative peak picking algorithm.(A 1D implementation)
	public static List<Integer> gsd2(float[] x, float[] option) throws Exception{
		int siz = x.length;
		// The noise level scales every threshold used below, so a poor estimate shifts all later
		// accept and reject decisions.
		float nol = noised(x);
		// hwfmcal2 returns the median width first and the smallest width second.
		float[] hw_mihw = hwfmcal2(x, nol, siz);
		float hw = hw_mihw[0]; float mihw = hw_mihw[1];
		// sga's window has 2*round(mihw/2)+1 points, so a width of 4 gives 5 points, the fewest
		// that still over-determine the 4 coefficients of a cubic.
		if(mihw < 4) throw new Exception("please improve the digital resolution for better performance");
		double[][] ds = null;
		// When option[1] is 1, the derivative fit is skipped and ds stays null; any other value
		// runs sga.
		if(option[1] == 1) {
			float f = 0.1f;
		} else {
			ds = sga(x, mihw, nol);
		}
		// Both thresholds grow linearly with noise: for example, nol = 1 gives std1 = 0.25 and
		// std2 = 0.07.
		double std1 = 0.24 * nol + 0.01, std2 = 0.067 * nol + 0.0033;
		double[][] peak0 = new double[1][1], peak1 = new  double[1][1];
		// option[3] scales the intensity floor (as a multiple of nol) and option[4] scales the
		// curvature drop (as a multiple of std1).
		peakpick012(ds, x, nol, hw, mihw, siz, (float)std1, (float)std2, option[3], option[4]);//peakpick012
		arpeak(x, peak0, peak1, nol, mihw);
		return null;
	}
	
	//Calculate noise level
	private static float noised(float[] x) {
		int siz = x.length;
		// Integer division already truncates, so 1000 points give ut = 31 and the last 8 points
		// never enter a segment.
		int ut = (int)(Math.floor(siz/32));
		// Because reshape reads x[i + j*r], column j holds the contiguous block x[j*ut ..
		// j*ut+ut-1], which gives 32 consecutive segments.
		float[][] seg = reshape(x, ut, 32);
		float[] sum = sum(seg); // Column summation matrix
		// The segment whose signed sum is nearest zero is taken as the one most likely to hold
		// only baseline.
		int u = getAbsMinIndex(sum);//Index of the smallest absolute column sum
		float[] seg0 = new float[ut];
		System.arraycopy(x, u * ut, seg0, 0, ut);
		float nol = std(seg0);
		int i = 0;
		// A maximum above 10 standard deviations means a peak is still inside, so the segment is
		// halved at most 10 times.
		while (i < 10 && max(seg0) > 10 * nol) {
			//Dichotomy to calculate the noise level
			int md = Math.round(seg0.length/2);
			float[] seg1 = new float[md];
			System.arraycopy(seg0, 0, seg1, 0, md);
			float[] seg2 = new float[seg0.length - md];
			System.arraycopy(seg0, md, seg2, 0, seg2.length);
			// The first half is tried before the second; if neither is peak-free, the search
			// continues in the first half only.
			if(max(seg1) <= 10 * std(seg1)) {
				nol =std(seg1);
				break;
			} else if(max(seg2) <= 10 * std(seg2)) {
				nol =std(seg2);
				break;
			} else {
				seg0 = seg1;
				nol = std(seg1);
			}
			i = i + 1;
		}
		return nol;
	}
	
	/**
	 * r*c must not exceed x.length; with r = siz/32 and c = 32 this holds, and any remainder is
	 * ignored.
	 */
	private static float[][] reshape(float[] x,int r, int c) {
                     //Convert a vector into a matrix of r rows and c columns
		float[][] seg = new float[r][c];
		for(int i = 0; i < r; i++) {
			for(int j = 0; j < c; j++) {
				seg[i][j] = x[i + j * r];
			}
		}
		return seg;
	}

	private static float[] sum(float[][] x) {
          //summation matrix along the column
		int r = x.length; int c = 0;if(r>0) c = x[0].length;
		float[] sum = new float[c];
		for(int i = 0; i < c; i++) {
			for(int j = 0; j < r; j++) {
				sum[i] += x[j][i];
			}
		}
		return sum;
	}
	
	/**
	 * Ties keep the earliest index; an empty array gives -1.
	 */
	private static int getAbsMinIndex(float[] x) {
		if(x.length == 0)  return -1;
		int index = 0;
		float min = Math.abs(x[index]);
		for(int i = 0; i < x.length; i++) {
			if(min > Math.abs(x[i])) {
				min = Math.abs(x[i]); index = i;
			}
		}
		return index;
	}
	
	/**
	 * Uses the sample form with n-1, so a one-element array yields 0/0, which is NaN.
	 */
	private static float std(float[] x) {
		// calculate the standard deviation of the row vector
		float sum = 0;
		for(int i = 0; i < x.length; i++) {
			sum += x[i];
		}
		float avg = sum/x.length;
		float total = 0;
		for(int i = 0; i < x.length; i++) {
			total += ((x[i] - avg) * (x[i] - avg));
		}
		 return (float)Math.sqrt(total/(x.length-1));
	}
	
	/**
	 * An empty array gives NaN, and any comparison with NaN is false.
	 */
	private static float max(float[] x) {
		if(x.length < 1) return Float.NaN;
		float max = x[0];
		for(int i = 0; i < x.length; i++) {
			if(max < x[i]) max = x[i];
		}
		return max;
	}
	
	private static float min(float[] x) {
		if(x.length < 1) return Float.NaN;
		float min = x[0];
		for(int i = 0; i < x.length; i++) {
			if(min > x[i]) min = x[i];
		}
		return min;
	}
	
	/**
	 * Works on a copy because accepted and rejected peaks are zeroed out, so that each round's
	 * maximum is a new peak.
	 */
	private static float[] hwfmcal2(float[] x_in, float nol, float siz) {
		float[] x = new float[x_in.length];
		System.arraycopy(x_in, 0, x, 0, x_in.length);
		int acm = -1;
		int r2 = 0; int r3 =0; int nh = 10;
		float[] hw = new float[nh];
		float mihw = 0;
		for(int i = 0; i < nh; i++) {
			int a = getMaxIndex(x);
			// Stops early once the tallest remaining point is under 10 noise levels, so a quiet
			// spectrum may accept no widths at all.
			if(x[a] < 10 * nol) break;
			// r2 is the first point at or right of the apex between 30% and 50% of its height; if
			// there is none, r2 keeps its previous value.
			for(int j = a; j < siz; j++) {
				if(x[j] > 0.3 * x[a] && x[j] < 0.5 * x[a]) {
					r2= j; break;
				}
			}
			
			// r3 is the first valley after r2 with two falling points before it and two rising
			// points after it.
			for(int j = r2; j < siz; j++) {
				if(j - 2 > 0 && j + 2 < siz && x[j + 2] > x[j + 1] && x[j + 1] > x[j]
                                        && x[j] <= x[j-1] && x[j-1] < x[j-2]) {
					
					r3 = j; break;
				}
			}
			// The peak counts as isolated when the valley is below 30% of the apex and the
			// mirrored left-side points are also low.
			if(r2 - a < r3 - a && x[r3] < 0.3 * x[a] && x[a-2*(r2-a)] < 0.3 * x[a] 
                                && x[2 * a - r2-2] < 0.5*x[a]) {
				acm = acm + 1;
				// For example, an apex at 50 with r2 = 53 gives a width of 6, and points 32..68
				// are then zeroed.
				hw[acm] = 2 * (r2 - a);
				int th = Math.round(3*hw[acm]);
				for(int j = Math.max(0, a-th); j <= a+th; j++) {
					x[j] = 0;
				}
			} else {
				// A rejected peak is cleared from a-2(r3-a) to a+2(r3-a) so that it is not picked
				// again.
				for(int j = Math.max(0, 3 * a - 2 * r3); j <= 2 * r3- a; j++) {
					x[j] = 0;
				}
			}
		}
		int hwNum = acm + 1;
		// mihw is seeded from hw[0], which stays 0 when no width was accepted.
		mihw = hw[0];
		float[] hwValied = new float[hwNum];
		for(int i = 0; i <= acm; i++) {
			if(mihw > hw[i]) mihw = hw[i];
			hwValied[i] = hw[i];
		}
		Arrays.sort(hwValied);
		float medianhw = 0;
		if(hwNum > 0 && hwNum % 2 == 0) {
			// For the widths {4,6,8,10}, the median is (6+8)/2 = 7.
			medianhw = (hwValied[hwNum/2-1] + hwValied[hwNum/2])/2;
		} else if(hwNum > 0) {
			medianhw = hwValied[hwNum/2];
		}
		return new float[] {medianhw, mihw};
	}
	
	/**
	 * Ties return the first index; an empty array gives -1.
	 */
	private static int getMaxIndex(float[] x) {
		if(x.length < 1) return -1;
		int index = 0;
		float max = x[0];
		for(int i = 0; i < x.length; i++) {
			if(max < x[i]) {
				max = x[i]; index = i;
			}
		}
		return index;
	}
	

	/**
	 * Produces, for each point, a least-squares cubic fit over a window centred on it; ds[i] holds
	 * {slope, curvature, smoothed value}.
	 */
	private static double[][] sga(float[] x, float hw, float nol) {
		int siz = x.length;
		double[][] ds = new double[siz][3];
		int n = 3;
		// For example, hw = 6 gives m = 3 and window offsets -3..3.
		int m = Math.round(0.5f * hw);
		float[] x0 = new float[2 * m + 1];
		int index = 0;
		for(int i = -m; i <= m; i++) {
			x0[index] = i; index++;
		}
		
		size(x, 2);
		// The design matrix has columns x^3, x^2, x and 1, so the solved coefficients come in the
		// same order.
		double[][] xx = new double[x0.length][n+1];
		for(int i = 0; i < x0.length; i++) { 
			for(int j = 0; j < n+1; j++) {
				xx[i][j] = Math.pow(x0[i], n-j);
			}
		}
		// The window offsets never change, so one pseudo-inverse serves every position and only
		// the data vector b differs.
		double[][] pn = pinv(xx);	
		double[] p= new double[n+1];
		
		// Starting at hw-1 keeps i-m at zero or above, because m = round(hw/2) never exceeds hw-1
		// for hw >= 2.
		for(int i = (int)hw-1; i < siz-(int)hw; i++) {
			
			// Points within half a noise level are skipped, so their ds rows stay all zero.
			if(Math.abs(x[i]) > 0.5 * nol) {
				RealMatrix a = MatrixUtils.createRealMatrix(pn);
				RealMatrix b = MatrixUtils.createRealMatrix(2 * m + 1, 1);
				int index1 = 0;
				for(int j = -m; j <= m; j++) {
					b.setEntry(index1, 0, x[i + j]);
					index1++;
				}
				RealMatrix c = a.multiply(b);
				p = c.getColumn(0);
				// At offset 0, the cubic's slope is the linear coefficient, its second derivative
				// is twice the quadratic coefficient, and its value is the constant term.
				ds[i][0] = p[n-1]; ds[i][1] = 2 * p[n-2]; ds[i][2] = p[n];
			} 
		}
		return ds;
	}
	//stand-in for the dimension of the matrix X; always 1
	private static int size(float[] x, int dim) {
		return 1;
	}
	//the Moore-Penrose pseudo-inverse of the matrix
	private static double[][] pinv(double[][] x) {
		RealMatrix matrix = MatrixUtils.createRealMatrix(x);
		// For a non-square matrix, the SVD solver's getInverse returns the pseudo-inverse, which
		// equals (X^T X)^-1 X^T when the columns are independent.
		SingularValueDecomposition aDec = new SingularValueDecomposition(matrix);
		DecompositionSolver aSolver = aDec.getSolver();
		RealMatrix aInv = aSolver.getInverse();
		return aInv.getData();
	}
	
	private static void peakpick012(double[][] ds, float[] x , float nol, float hw, float mhw, int siz, float std1, float std2, float thd, float thd1) {
		// Row capacity for peaks: 4096 points with hw = 8 allow 256 rows.
		int sizp = (int) Math.round(0.5 * siz / hw);
		double[][] peak0 = new double[sizp][3];
		double[][] peak1 = new double[sizp][5];
		int acm0 = -1; int acm1 = -1; int jd = 0; int jx = 0; int zx =0; int zx2 = 0;
		double zzx = 0; double yzx = 0;
		int zuo = 0; int you = 0;
		// zuo is the first point, and you the last, whose fitted slope is under 0.5*std1; the peak
		// scan runs only between them.
		for(int i = (int)hw - 1; i < siz - (int)hw; i++) {
			// left bound of the search range
			if(ds[i][0] < 0.5 * std1) {
				zuo = i; break;
			}
		}
		for(int i = siz - (int)hw - 1; i > zuo - 2; i--) {
			// right bound of the search range
			if(ds[i][0] < 0.5 * std1) {
				you = i; break;
			}
		}
		for(int i = zuo; i < you; i++) {
			if(x[i] > thd * nol) {
				// peak0 records raw local maxima: either a strict peak, or a top followed by an
				// equal or lower point and then a further fall.
				if(x[i-1] < x[i] && x[i+1] < x[i]
						|| x[i-1] < x[i] && x[i] >= x[i+1] && x[i+1] > x[i+2]) {
					acm0 = acm0 + 1;
					peak0[acm0][0] = i;
					peak0[acm0][1] = x[i];
				}
				// jd marks a curvature maximum and jx the next curvature minimum; each pair is a
				// candidate peak.
				if(ds[i-1][1] < ds[i][1] && ds[i][1] > ds[i+1][1]
						|| ds[i-1][1] < ds[i][1] && ds[i][1] >= ds[i+1][1] && ds[i+1][1] > ds[i+2][1]) {
					jd = i;
				} else if(ds[i-1][1] > ds[i][1] && ds[i][1] < ds[i+1][1]
					   || ds[i-1][1] > ds[i][1] && ds[i][1] <= ds[i+1][1] && ds[i+1][1] < ds[i+2][1]) {
					jx = i; 
					// The pair opens a peak1 row only if the curvature drop exceeds thd1*std1 and
					// jd is still set.
					if(jd != 0 && ds[jd][1] - ds[jx][1] > thd1 * std1 && jd > 0) {
						acm1 = acm1 + 1;
						// zx is the row of the lowest smoothed value between jd and jx.
						zx = find(ds, jd, jx,2,2,false)[0];
						for(int k = zx; k >= zx - 2*hw; k--) {
							if(ds[k][2] < ds[i-1][1] && ds[i-1][1] < ds[i][1] && ds[i][1] >= ds[i+1][1] && ds[i+1][1] > ds[i+2][1]) {
								zzx = ds[k][2];
								break;
							}
						}
						for(int k = zx; k <= zx+2*hw; k++) {
							if(ds[k][2] < ds[i-1][1] && ds[i-1][1] < ds[i][1] && ds[i][1] >= ds[i+1][1] && ds[i+1][1] > ds[i+2][1]) {
								yzx = ds[k][2];
								break;
							}
						}
						zzx = Math.max(zzx, yzx);
						// A dip of at least 2*std2 below the higher neighbouring smoothed value
						// signals two overlapping peaks.
						if(zzx - ds[zx][2] >= 2 * std2) {
							// The dip counts as central when it is within 10% or 1.5 points of the
							// midpoint: jd=100, jx=110, zx=105 gives offset 0 and width 10/0.578,
							// about 17.3.
							if(Math.abs(2*(zx-jd)-(jx-jd))/(double)(jx-jd)<=0.1 || zx-0.5*(jd+jx)<=1.5) {
								if((jx-jd)/0.578 > 0.5*mhw) {
									peak1[acm1][1] = zx; peak1[acm1][2] = (jx-jd)/0.578;
									// Height is scaled from the curvature drop and width, capped
									// at the raw intensity, and the row is dropped when under 2
									// noise levels.
									peak1[acm1][3] = 0.5* (ds[jd][1]-ds[jx][1]) * peak1[acm1][2] / 1.291;
									if(peak1[acm1][3] > x[zx]) peak1[acm1][3] = x[zx];
									else if (peak1[acm1][3] < 2* nol) {

										acm1 = acm1 - 1; continue;
									}
									// Column 4 codes the case: 1 for a central dip, 2 for a dip
									// left of the midpoint, 3 for a dip right of it, and 4 for no
									// dip.
									peak1[acm1][4] = 1;
									// A raw maximum lying inside jd..jx is discarded because the
									// derivative entry now covers it.
									if(acm0 > 0 && peak0[acm0][0] > jd && peak0[acm0][0] < jx) {
										acm0 = acm0 - 1;
									}
									// Clearing jd makes the next pair wait for a fresh curvature
									// maximum.
									jd = 0;
								} else {
									acm1 = acm1 - 1;
								}

							} else {
								// An off-centre dip is split into two peaks; each half spans about
								// one half-width, hence the divisor 0.289.
								if(zx < 0.5 * (jd+jx)) {
									zx2 = find(ds, zx, jx, 2, 2, false)[0];
									if((zx-jd)/0.289 > 0.5*mhw) {

										peak1[acm1][1] = zx; peak1[acm1][2] = (zx-jd)/0.289;
										peak1[acm1][3] = (ds[jd][1]-ds[zx][1]) * peak1[acm1][2] / 1.291;
										if(peak1[acm1][3] > x[zx]) peak1[acm1][3] = x[zx];
										else if (peak1[acm1][3] < 2* nol) {
											acm1 = acm1 - 1; continue;
										}
										peak1[acm1][4] = 2; acm1 = acm1 + 1;
										if(acm0 > 0 && peak0[acm0][0] > jd && peak0[acm0][0] < jx) {
											acm0 = acm0 - 1;
										}
									} else {

										acm1 = acm1 - 1;
									}
									if((jx-zx2)/0.289 > 0.5 *mhw) {

										peak1[acm1][1] = zx2; peak1[acm1][2] = (jx-zx2)/0.289;
										peak1[acm1][3] = (ds[zx2][1]-ds[jx][1]) * peak1[acm1][2] / 1.291;
										if(peak1[acm1][3] > x[zx2]) peak1[acm1][3] = x[zx2];
										else if (peak1[acm1][3] < 2* nol) {

											acm1 = acm1 - 1; continue;
										}
										peak1[acm1][4] = 2;
										if(acm0 > 0 && peak0[acm0][0] > jd && peak0[acm0][0] < jx) {
											acm0 = acm0 - 1;
										}
										jd = 0;
									} else {
										acm1 = acm1 - 1;
									}

								} else {
									zx2 = find(ds, jd, zx, 2, 2, false)[0];
									if((zx2-jd)/0.289 > 0.5 *mhw) {
										peak1[acm1][1] = zx2; peak1[acm1][2] = (zx2-jd)/0.289;
										peak1[acm1][3] = (ds[jd][1]-ds[zx2][1]) * peak1[acm1][2] / 1.291;
										if(peak1[acm1][3] > x[zx2]) peak1[acm1][3] = x[zx2];
										else if (peak1[acm1][3] < 2* nol) {
											acm1 = acm1 - 1; continue;
										}
										peak1[acm1][4] = 3; acm1 = acm1 + 1;
										if(acm0 > 0 && peak0[acm0][0] > jd && peak0[acm0][0] < jx) {
											acm0 = acm0 - 1;
										}
									} else { 
										acm1 = acm1 - 1;
									}

									if((jx-zx)/0.289 > 0.5 *mhw) {
										peak1[acm1][1] = zx; peak1[acm1][2] = (jx-zx)/0.289;
										peak1[acm1][3] = (ds[zx][1]-ds[jx][1]) * peak1[acm1][2] / 1.291;
										if(peak1[acm1][3] > x[zx]) peak1[acm1][3] = x[zx];
										else if (peak1[acm1][3] < 2* nol) {
											acm1 = acm1 - 1;
											continue;
										}
										peak1[acm1][4] = 3;
										if(acm0 > 0 && peak0[acm0][0] > jd && peak0[acm0][0] < jx) {
											acm0 = acm0 - 1;
										}
										jd = 0;
									} else {
										acm1 = acm1 - 1;
									}
								}
							}
						} else {
							// Without a dip, one peak is placed at the rounded midpoint of jd and
							// jx.
							if((jx-jd)/0.578 >= 0.5*mhw) {
								peak1[acm1][1] = Math.round(0.5*(jd+jx));
								peak1[acm1][2] = (jx-jd)/0.578;
								peak1[acm1][3] = 0.5* (ds[jd][1]-ds[jx][1]) * peak1[acm1][2] / 1.291;
								if(peak1[acm1][3] > x[(int)peak1[acm1][1]]) peak1[acm1][3] = x[(int)peak1[acm1][1]];
								else if (peak1[acm1][3] < 2* nol) {

									acm1 = acm1 - 1; continue;
								}
								peak1[acm1][4] = 4;
								if(acm0 > 0 && peak0[acm0][0] > jd && peak0[acm0][0] < jx) {
									acm0 = acm0 - 1;
								}
								jd = 0;
							} else {

								acm1 = acm1 - 1; continue;
							}
						}
					} else {
						continue;
					}
				} else {
					continue;
				} 
			}
		}
		
		// Trims both tables to the rows actually filled.
		double[][] peak00 = new double[acm0 + 1][peak0[0].length];
		for(int i = 0; i <= acm0; i++) {
			for(int j = 0; j < peak0[0].length; j++) {
				peak00[i][j] = peak0[i][j];
			}
		}
		double[][] peak10= new double[acm1 + 1][peak1[0].length];
		for(int i = 0; i <= acm1; i++) {
			for(int j = 0; j < peak1[0].length; j++) {
				peak10[i][j] = peak1[i][j];
			}
		}
		if(acm0 == 0) {
			peak0 = new double[1][3];
		}
	}
	/**
	 * Returns the row and column of the smallest (or, when max is true, the largest) cell in the
	 * inclusive rectangle.
	 */
	private static int[]  find(double[][] x, int startR, int endR, int startC, int endC, boolean max) {
		int r = startR; int c = startC;
		// The search is seeded with the first cell of the range, so the first extreme cell found
		// is returned.
		double extrem = x[startR][startC];
		for(int i = startR; i <= endR; i++) {
			for(int j = startC; j <= endC; j++) {
				if(max) {
					if(extrem < x[i][j]) {
						extrem = x[i][j];
						r = i; c = j;
					}
				} else {
					if(extrem > x[i][j]) {
						extrem = x[i][j];
						r = i; c = j;
					}
				}
			}
		}
		if(r < startR || r > endR || c < startC || c > endC) return null;
		return new int[] {r, c};
		
	}

	//'Intensity adjustment in line shape and position'
	private static double[][] arpeak(float[] x,double[][] peak0, double[][] peak1, double nol, double mihw) {  
		//'Baseline Fluctuation Eliminator'
		if(peak0[0][0] > 1) {
			for(int k = 0; k < peak0[0].length; k++) {
				for(long l = -Math.round(mihw*0.5); l < Math.round(mihw*0.5); l++) {
					int j = (int) (peak0[k][0] + l);
					if(x[j] < x[j-1] && x[j] < x[j+1]&& x[(int)peak0[k][1]]-x[j]<5*nol) {	
						peak0[k][3] = 1;//'for fitting
						break;
					}
				}
			}
		}
		double[][] peak2 = new double[peak0.length][peak0[0].length];
		int acm = 0;
		// Unflagged rows are packed from index 1 upward and then copied back into peak0.
		for(int k = 0; k < peak0.length; k++) {
			if(peak0[k][3] == 0) {
				acm = acm +1;
				peak2[acm] = peak0[k];
			}
		}
		
		for(int i = 1; i <= acm; i++) {
			peak0[i] = peak2[i];
		}
		
		// A single survivor whose column 1 is zero counts as no peaks.
		if(acm == 1 && peak0[1][1] ==0) {
			acm = 0;
		}
		
		double[][] peak = new double[peak0.length + peak1.length][peak1[0].length];
		if(acm > 0) {
			int acm0 = 1; int acm1 = 1;
			int sp = peak.length;
			// Merges the two tables in ascending column 1: derivative rows are copied whole, and
			// raw rows are rebuilt with width 2*mihw.
			for(int i = 0; i < peak.length; i++) {
				if(peak1[acm1][1] < peak0[acm0][1] ) {
					peak[i] = peak1[acm1];
					acm1 = acm1 + 1;
					if(acm1 > peak1.length && i < sp) 
						return peak;
				}
				else {
					peak[i][0] = peak0[acm0][0];
					peak[i][1] = 2 * mihw;
					peak[i][2] = peak0[acm0][2];
					acm0 = acm0 + 1;
					if(acm0 > peak0.length && i < sp) 
						return peak;
				}
			}
			return peak;
		}  else {
			//'Shifting from 0 to 1'
			for(int i = 0; i < peak.length; i++) {
				for(int j = 0; j < peak[0].length; j++) {
					peak[i][j] = peak[i][j] + 1;
				}
			}
			return peak;
		}
	}
}
