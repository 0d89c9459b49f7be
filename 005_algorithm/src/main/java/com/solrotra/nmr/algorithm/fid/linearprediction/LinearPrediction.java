/*
 * Extends a complex signal by linear prediction. calDataAfterLP joins the real and imaginary rows
 * of a float[2][n] array into complex samples and takes a window of effPoints samples starting at
 * effStartIndex. It fits coeffNum prediction coefficients to that window, then fills positions
 * lpStartIndex through lpStartIndex+lpPoints-1, feeding each new value back in as input for the
 * next one. The fit reverses the window, zero-pads it by coeffNum entries, and raises the model
 * order one step at a time by updating a normalized vector q and a coefficient vector rho
 * together. The buffers allocated in the constructor are sized from the constructor arguments and
 * overwritten on every fit.
 */
package com.solrotra.nmr.algorithm.fid.linearprediction;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.linear.ArrayFieldVector;
import org.apache.commons.math3.linear.FieldVector;
import org.apache.commons.math3.linear.MatrixUtils;

public class LinearPrediction {
	private int effStartIndex;
	private int effPoints;
	private int lpStartIndex;
	private int lpPoints;
	private int coeffNum;
	/**
	 * Holds the reversed window followed by coeffNum zeros; it is refilled on every fit.
	 */
	private Complex[] tt2_Complex;
	/**
	 * Used to shift q down by one position: entry 0 is set to zero and the rest takes q's first
	 * effPoints+coeffNum-1 entries, so q's last entry drops off.
	 */
	private ArrayFieldVector<Complex> vector_m2n3_1;
	/**
	 * Used for the same one-position shift of rho, whose length is coeffNum+1.
	 */
	private ArrayFieldVector<Complex> vector_n1_1;
	
	public LinearPrediction(int effStartIndex, int effPoints, int lpStartIndex, int lpPoints, int coeffNum) {
		this.effStartIndex = effStartIndex;
		this.effPoints = effPoints;
		this.lpStartIndex = lpStartIndex;
		this.lpPoints = lpPoints;
		this.coeffNum = coeffNum;
		
		tt2_Complex = new Complex[effPoints + coeffNum];
		vector_m2n3_1 = new ArrayFieldVector<Complex>(Complex.ZERO.getField(), effPoints + coeffNum);
		vector_n1_1  = new ArrayFieldVector<Complex>(Complex.ZERO.getField(), coeffNum + 1);
	}
	/**
	 * Calculates the linear prediction coefficients.
	 * @param tt effective data points
	 * @return the coefficients
	 */
	FieldVector<Complex> calCoefficient (FieldVector<Complex> tt) {
		return calCoefficient2(tt);
	}
	
	/**
	 * Needs coeffNum of at least 1, because rho entry 1 is written before the order loop. Needs
	 * effPoints above coeffNum so that the sums are not empty. Every sum below has
	 * effPoints-coeffNum terms.
	 */
	private FieldVector<Complex> calCoefficient2(FieldVector<Complex> tt) {
		long startTime = System.currentTimeMillis();
		double costTimeS = 0;
		int size1 = effPoints;
		int p = coeffNum;
		int n = p + 1;
		int m = size1 - p;
		int mn = size1 + 1;
		int mn1 = size1;
		int mn2 = size1 - 1;
		int	n1 = p;
		int m2n2 = size1 + p;
		int m2n3 = size1 + p - 1;
		
		// Puts the newest sample first; for example, effPoints 4 and coeffNum 2 give [x3, x2, x1,
		// x0, 0, 0].
		for (int i = 0; i < size1; i++) {
			tt2_Complex[i] = tt.getEntry(size1 - 1 - i);
		}
		for ( int i = size1; i < size1 + n1; i++) {
			tt2_Complex[i] = Complex.ZERO;
		}
		
		FieldVector<Complex> tt2_Vector = MatrixUtils.createFieldVector(tt2_Complex);
		
		Complex sum = Complex.ZERO;
		
		// r0 is the norm of the reversed window over indices coeffNum..effPoints-1; the sum is
		// real and non-negative, so its square root has zero imaginary part.
		for (int i = 0; i < mn1 - n + 1; i++) {
			Complex cdata = tt2_Vector.getEntry(n - 1 + i);
			Complex cdata_conj = cdata.conjugate();
			Complex cdata_result = cdata.multiply(cdata_conj);
			sum = sum.add(cdata_result);
		}		
		Complex r0 = sum.sqrt();
		
		// rho starts as 1/r0 to match q = window/r0. From here on, q and rho receive the same
		// shifts, multipliers and scalings, as do qf and rf.
		FieldVector<Complex> rho = new ArrayFieldVector<Complex>(r0.getField(), n);
		Complex r0_1 = Complex.ONE.divide(r0);
		rho.setEntry(0, r0_1); 
		
		FieldVector<Complex> q = tt2_Vector.copy();
		q.mapMultiplyToSelf(rho.getEntry(0));
		
		FieldVector<Complex> q0 = q.copy();
		FieldVector<Complex> qf = q.copy();
		FieldVector<Complex> rf = rho.copy();
		
		FieldVector<Complex> b = new ArrayFieldVector<Complex>(r0.getField(), m2n2);
		FieldVector<Complex> f = b.copy();
		FieldVector<Complex> fr = new ArrayFieldVector<Complex>(r0.getField(), n);
		FieldVector<Complex> br = fr.copy();
		
		Complex det = Complex.ZERO;
		Complex tempComplex1;
		Complex tempComplex2;
		
		// det is minus the correlation of q0 at index coeffNum+i with q at index coeffNum-1+i,
		// i.e. q shifted by one position.
		for (int i = 0; i < mn1 - n + 1; i++) {
			Complex cdata = q0.getEntry(n - 1 + i).conjugate();
			Complex cdata2 = q.getEntry(n1 - 1 + i);
			Complex cdata_result = cdata.multiply(cdata2);					
			det = det.add(cdata_result);
		}
		
		det = det.multiply(-1);
		vector_m2n3_1.setEntry(0, Complex.ZERO);
		// q becomes q shifted down one place plus det times qf; rho gets the same combination
		// through its explicit entries below.
		vector_m2n3_1.setSubVector(1, q.getSubVector(0, m2n3));
		q = vector_m2n3_1.add(qf.mapMultiply(det));
		
		Complex r = Complex.ZERO;
		for (int i = 0; i < mn1 - n + 1; i++) {
			Complex tempComplex = q.getEntry(n - 1 + i);
			tempComplex2 = tempComplex.multiply(tempComplex.conjugate());
			r = r.add(tempComplex2);			
		}
		r = r.sqrt();	
		
		tempComplex1 = Complex.ONE.divide(r);
		q.mapMultiplyToSelf(tempComplex1);
		
		// Matches shift(rho)+det*rf scaled by 1/r: with rho=[1/r0] and rf=[1/r0], this gives
		// [det/(r0*r), 1/(r0*r)].
		tempComplex1 = r0.multiply(r);
		rho.setEntry(0, det.divide(tempComplex1));
		rho.setEntry(1, Complex.ONE.divide(tempComplex1));
		
		Complex sum1 = Complex.ZERO;
		Complex sum2 = Complex.ZERO;
		for (int i = 0; i < mn2 - n1 +1; i++) {
			tempComplex1 = tt2_Vector.getEntry(n1 - 1 + i).conjugate();
			sum1 = sum1.add(tempComplex1.multiply(qf.getEntry(n - 1 + i)));;
			sum2 = sum2.add(tempComplex1.multiply(q.getEntry(n - 1 + i)));			
		}
		
		// gam makes sum1+gam*sum2 zero, so the updated qf has no correlation with the window taken
		// one index back.
		Complex gam = sum1.divide(sum2).multiply(-1);
		
		qf = qf.add(q.mapMultiply(gam));
		rf = rf.add(rho.mapMultiply(gam));
		
		costTimeS = System.currentTimeMillis() - startTime;
		
		long forstartTime = System.currentTimeMillis();
		
		int nk1 = 1;
		int nkm = 1;
		// Each pass raises the order by one, so there are coeffNum-1 passes in total; after the
		// pass for k, rho uses entries 0..k-1.
		for (int k = 3; k < n + 1; k++) {
			nk1 = n - k + 1;
			nkm = n -k + m;
			// f and b accumulate q, while fr and br accumulate rho. The weights are conj(q at
			// index effPoints) and conj(q at coeffNum minus rho[0] times window entry coeffNum),
			// so each pair stays in step.
			f = q.mapMultiply(q.getEntry(mn - 1).conjugate()).add(f);
			tempComplex1 = q.getEntry(n - 1).subtract(rho.getEntry(0).multiply(tt2_Vector.getEntry(n - 1))).conjugate();
			b = q.mapMultiply(tempComplex1).add(b);
			fr = rho.mapMultiply(q.getEntry(mn - 1).conjugate()).add(fr);
			tempComplex1 = q.getEntry(n - 1).subtract(rho.getEntry(0).multiply(tt2_Vector.getEntry(n - 1))).conjugate();
			br = rho.mapMultiply(tempComplex1).add(br);
			
			startTime = System.currentTimeMillis();
			sum1 = new Complex(0);
			sum2 = new Complex(0);
			for (int i = 0; i < mn1 - n + 1; i++) {
				sum1 = q0.getEntry(n - 1 + i).conjugate().multiply(q.getEntry(n - 2 + i)).add(sum1);
				sum2 = q0.getEntry(n - 1 + i).conjugate().multiply(qf.getEntry(n - 1 + i)).add(sum2);
			}
			det = sum1.divide(sum2).multiply(-1);
			costTimeS = System.currentTimeMillis() - startTime;
			
			startTime = System.currentTimeMillis();
			vector_n1_1.setEntry(0, Complex.ZERO);
			vector_n1_1.setSubVector(1, rho.getSubVector(0, n1));
			// rho is updated before q because both right-hand sides read q entries effPoints-1 and
			// coeffNum-1 from the previous stage; reversing the order would feed rho the new q.
			rho = vector_n1_1.add(rf.mapMultiply(det)).add(fr.mapMultiply(q.getEntry(mn1 - 1))).subtract(br.mapMultiply(q.getEntry(n1 - 1)));
			
			vector_m2n3_1.setEntry(0, Complex.ZERO);
			vector_m2n3_1.setSubVector(1, q.getSubVector(0, m2n3));
			q = vector_m2n3_1.add(qf.mapMultiply(det)).add(f.mapMultiply(q.getEntry(mn1 - 1))).subtract(b.mapMultiply(q.getEntry(n1 - 1)));
			
			startTime = System.currentTimeMillis();
			sum1 = Complex.ZERO;
			for (int i = 0; i < mn1 - n + 1; i++) {
				tempComplex1 = q.getEntry(n - 1 + i);
				sum1 = tempComplex1.conjugate().multiply(tempComplex1).add(sum1);
			}
			// Unlike before the loop, r here is the reciprocal of the norm and is applied by
			// multiplication.
			r = Complex.ONE.divide(sum1.sqrt());
			costTimeS = System.currentTimeMillis() - startTime;
			
			startTime = System.currentTimeMillis();
			q.mapMultiplyToSelf(r);
			rho.mapMultiplyToSelf(r);
			
			sum1 = Complex.ZERO;
			sum2 = Complex.ZERO;
			// The window offset moves back one per pass while q's offset stays at coeffNum; for
			// example, coeffNum 4 and k 3 pair window index 2+i with q index 4+i.
			for (int i = 0; i < nkm - nk1 + 1; i++) {
				sum1 = tt2_Vector.getEntry(nk1 - 1 + i).conjugate().multiply(qf.getEntry(n - 1 + i)).add(sum1);
				sum2 = tt2_Vector.getEntry(nk1 - 1 + i).conjugate().multiply(q.getEntry(n - 1 + i)).add(sum2);
			}
			gam = sum1.divide(sum2).multiply(-1);
			qf = q.mapMultiply(gam).add(qf);
			rf = rho.mapMultiply(gam).add(rf);
		}
		costTimeS = System.currentTimeMillis() - forstartTime;
		
		startTime = System.currentTimeMillis();
		// Divides by the last entry: fxs[j] = -rho[j]/rho[coeffNum]. For example, rho [a, b, c]
		// with coeffNum 2 gives [-a/c, -b/c].
		FieldVector<Complex> rho_temp = rho.getSubVector(0, p);
		tempComplex1 = Complex.ONE.divide(rho.getEntry(n - 1).multiply(-1));
		FieldVector<Complex> fxs = rho_temp.mapMultiply(tempComplex1);//fxs = -rho(1:p)/rho(n,1);
		costTimeS = System.currentTimeMillis() - startTime;
		
		return fxs;
	}
	
	/**
	 * Expects data[0] to hold real parts and data[1] imaginary parts. The output length is
	 * lpStartIndex+lpPoints regardless of input length. lpStartIndex must be at least coeffNum, or
	 * the first prediction reads a negative index.
	 */
	float[][] calDataAfterLP (float[][] data) {
		long startTime = System.currentTimeMillis();
		
		double costTimeS = 0;
		
		///data to data_complex
		Complex[] dataC = toComplexArray(data);

		///get Data For LP
		FieldVector<Complex> dataV = MatrixUtils.createFieldVector(dataC);
		FieldVector<Complex> dataEff = dataV.getSubVector(effStartIndex, effPoints);
		
		//cal Coefficient (complex)
		FieldVector<Complex> coeff = calCoefficient(dataEff);
		costTimeS = System.currentTimeMillis() - startTime;
		startTime = System.currentTimeMillis();
		
		//linear prediction to get dataNeedForPrediction
		int dataAfterLPNum = lpStartIndex + lpPoints;
		FieldVector<Complex> dataAfterLP = new ArrayFieldVector<Complex>(coeff.getField(), dataAfterLPNum);
		// Only samples before lpStartIndex are kept from the input; everything from lpStartIndex
		// on is replaced by predictions.
		dataAfterLP.setSubVector(0, dataV.getSubVector(0, lpStartIndex));
		
		// Each value is the sum of coeff[j] times entry i-coeffNum+j, so coeff[coeffNum-1] weights
		// the newest preceding value. For example, coeffNum 3 and i 10 use entries 7, 8 and 9,
		// which may themselves be earlier predictions.
		for (int i = lpStartIndex; i < dataAfterLPNum; i++) {
			Complex sum = Complex.ZERO;
			for (int j = 0; j < coeffNum; j++) {
				sum = dataAfterLP.getEntry(i - coeffNum + j).multiply(coeff.getEntry(j)).add(sum);
			}
			dataAfterLP.setEntry(i, sum);
		}
		
		costTimeS = System.currentTimeMillis() - startTime;
		
		return toFloatArray(dataAfterLP.toArray());
	}
	
	/**
	 * Length comes from the real row; the imaginary row must be at least as long.
	 */
	private Complex[] toComplexArray(float[][] data) {
		int length = data[0].length;
		Complex[] out_Complex = new Complex[length];
		for (int i = 0; i < length; i++) {
			double real = (double) data[0][i];
			double imag = (double) data[1][i];
			out_Complex[i] = new Complex(real, imag);
		}
		return out_Complex;
	}
	
	/**
	 * Each part is narrowed from double to float.
	 */
	private float[][] toFloatArray(Complex[] data) {
		int length = data.length;
		float[][] out = new float[2][length];
		for (int i = 0; i < length; i++) {
			out[0][i] = (float)data[i].getReal();
			out[1][i] = (float)data[i].getImaginary();
		}
		return out;
	}
}
