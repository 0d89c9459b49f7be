/*
 * Superimposes frequency-offset copies of one real amplitude shape and exposes the combined
 * modulus, phase, B1 strength and equivalent 90° square-pulse length through the getters.
 * multiplePhaseModulation only forwards to multiplePhaseModulation2.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;

/**
 * 这里是一些形状波形文件的相位调制分析处理
 */
public class PhaseModulation {
	double[] b2t;  //叠加后的形状波形的模值
	double[] pht;  //叠加后的形状波形的相位值 
	double gammaB1;
	double integralFactor;
    double corresp90SquarePulse;
	public void multiplePhaseModulation(double[] b1t, double pulseLength,
			double rotationAngle, double[] frequencies, double[] scaling) {
		multiplePhaseModulation2(b1t, pulseLength, rotationAngle, frequencies, scaling);
	}
	/**
	 * 多源相位调制处理
	 * 对各源的调制结果进行叠加，得到模值和相位
	 * @param b1t
	 * @param pulseLength
	 * @param rotationAngle
	 * @param frequencies
	 * @param scaling
	 */
	private void multiplePhaseModulation2(double b1t[], double pulseLength, double rotationAngle, double[] frequencies, double[] scaling){
		double tp = pulseLength * Math.pow(10,-6);
		double[] time = CommonAlgorithm.getDoubleArr(0, tp, tp/(b1t.length-1));
		
		//按源的数量等分幅度
		double[] b1t0 = new double[b1t.length];
		for(int i=0; i<b1t0.length;i++){
			// The amplitude is split evenly among the sources, so an empty frequencies array makes
			// every value infinite or NaN. scaling is read by source index and needs at least as
			// many entries as frequencies.
			b1t0[i] = b1t[i]/frequencies.length;
		}
		
		Complex[] b1tu = new Complex[b1t.length];
		for(int i=0; i<b1tu.length; i++){
			b1tu[i] = new Complex(0.0d);
		}
		
		double[] pht0 = new double[time.length];
		Complex[] bt = new Complex[pht0.length];
		for(int i=0; i<frequencies.length; i++){
			for(int j=0; j<pht0.length; j++){
				pht0[j] = -2 * Math.PI * frequencies[i] * time[j];
				// Each source adds b1t0·scaling/100·exp(−i·2π·f·t), a linear phase ramp that
				// shifts that copy by f Hz.
				bt[j] = new Complex(b1t0[j]).multiply(new Complex(scaling[i])).divide(new Complex(100)).multiply((new Complex(-1).sqrt()).multiply(new Complex(pht0[j])).exp());
				b1tu[j] = b1tu[j].add(bt[j]);
			}
		}
		
		double[] b2t=new double[b1tu.length];
		double[] pht = new Shapes().getAngle(b1tu);
		double[] b1tt=new double[b1t0.length];
		double sum=0;
		for(int k=0;k<b1tu.length;k++){
			b2t[k]=b1tu[k].abs();
			if(pht[k]<0){
				// Adding 2π turns negative angles positive, so the stored phases lie between 0 and
				// 2π.
				pht[k]=pht[k]+6.283185307179586;
			}
			b1tt[k]=b1t0[k]*CommonAlgorithm.getMaxValue(scaling)/100;
			sum=sum+b1tt[k];
		}
		double integralFactor = sum/(1*b1tt.length);
		// gammaB1 = (rotationAngle/360)/tp/integralFactor. For 90°, tp = 1e-3 s and integralFactor
		// 0.5 it is 500 Hz, and corresp90SquarePulse is 1000 µs·0.5 = 500 µs.
		double gammaB1=1/(tp*(360/rotationAngle))/integralFactor;
		double corresp90SquarePulse=pulseLength*integralFactor;
		
		setB2t(b2t);
		setPht(pht);
		setGammaB1(gammaB1);
		setCorresp90SquarePulse(corresp90SquarePulse);
	}
	
	public double[] getB2t() {
		return b2t;
	}
	public void setB2t(double[] b2t) {
		this.b2t = b2t;
	}
	public double[] getPht() {
		return pht;
	}
	public void setPht(double[] pht) {
		this.pht = pht;
	}
	public double getGammaB1() {
		return gammaB1;
	}
	public void setGammaB1(double gammaB1) {
		this.gammaB1 = gammaB1;
	}
	public double getCorresp90SquarePulse() {
		return corresp90SquarePulse;
	}
	public void setCorresp90SquarePulse(double corresp90SquarePulse) {
		this.corresp90SquarePulse = corresp90SquarePulse;
	}

}
