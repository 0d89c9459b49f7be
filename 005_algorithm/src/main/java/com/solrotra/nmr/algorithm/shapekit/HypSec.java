/*
 * Builds a hyperbolic-secant shaped pulse whose modulus is sech(2b(t/tp − 0.5)) and whose phase is
 * −u·ln(sech), with b derived from the truncation level. Each entry point copies its parameters
 * into fields, and epg_HypSec then reads them to sample, normalize and store the amplitude, phase
 * and integral factor. process and calcIntegration also derive a sweep width and, through
 * calc_GamaB1max, the B1 values, then call the Shapes base class. multipleProcess and
 * singleProcess instead pass a locally computed sweep width to the base adiabatic routines.
 */
package com.solrotra.nmr.algorithm.shapekit;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.complex.ComplexUtils;

/**
 * 这是双曲正割曲线脉冲
 */
public class HypSec extends Shapes {

	//设定相关变量
	private double bFactor;  //指在计算value值时的b系数
	private double uFactor;  //指在计算正弦波函数时的u系数
	/**
	 * Holds sweepwidth_1spulse in process, or getSweepWidth's result in calcIntegration, and is
	 * divided by pulseLength to give sweepWidth.
	 */
	private double rFactor; //扫描宽度系数
	private double sweepwidth_1spulse; //扫描宽度系数
	private double truncationLevel;  //截断比

	/**
	 * 激活处理函数
	 * @param size
	 * @param pulseLength
	 * @param rotationAngle
	 * @param truncationLevel
	 * @param lowToHignFiled
	 * @param uFactor
	 * @param sweepwidth_1spulse
	 * @param isSpecReverse
	 */
	public void process(int size, double pulseLength, double rotationAngle, double truncationLevel, boolean lowToHignFiled, double uFactor, double sweepwidth_1spulse, boolean isSpecReverse){
		this.size = size;
		this.pulseLength = pulseLength;
		this.rotationAngle = rotationAngle;
		this.lowToHignFiled = lowToHignFiled;
		this.uFactor = uFactor;

	    // With x = 100/truncationLevel, ln(x + sqrt(x+1)·sqrt(x−1)) is arccosh(x), so sech(b)
	    // equals truncationLevel/100. For truncationLevel 1, x = 100 and b ≈ 5.298. A real result
	    // needs 0 < truncationLevel ≤ 100.
	    bFactor=Math.log((1/(truncationLevel/100))+Math.sqrt(1/(truncationLevel/100)+1)*Math.sqrt(1/(truncationLevel/100)-1));
	    this.sweepwidth_1spulse = sweepwidth_1spulse;
	    rFactor = sweepwidth_1spulse;
	    this.truncationLevel = truncationLevel;
        sweepWidth = rFactor / pulseLength * IE6;

		// epg_HypSec reads size, truncationLevel, uFactor and lowToHignFiled from the fields, so
		// they must be assigned before this call.
		epg_HypSec();
		calc_GamaB1max();
		super.process(pulseLength, sweepWidth, isSpecReverse);
	}

	private void calc_GamaB1max() {
		//Rb1 
		double rb1MaxQ=Math.sqrt(rFactor /2/Math.PI * IE6);
		
		//C值
		double constC = 5;
        //GammaB1max
        double gammaB1max = Math.sqrt(sweepWidth /2/Math.PI /pulseLength * Math.pow(10,6))*Math.sqrt(constC)*2.3039;
        
        setRb1(rb1MaxQ);
        setGammaB1(gammaB1max);
        // 2.5e5/γB1 is 1/(4·γB1) seconds written in microseconds, the length of a square pulse
        // that turns 90° at that field strength in Hz.
        setCorresp_90_square_pulse(2.5 * Math.pow(10, 5) / getGammaB1());
	}

	/**
	 * 多源激活处理
	 * @param size  采样点数
	 * @param pulseLength 脉冲长度，单位us
	 * @param rotationAngle
	 * @param truncationLevel
	 * @param lowToHignFiled
	 * @param uFactor
	 * @param frequencies
	 * @param phases
	 * @param scaling
	 * @param alignment
	 * @param isSpecReverse
	 */
	public void multipleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, boolean lowToHignFiled, double uFactor, double[] frequencies, double[] phases, double[] scaling, int alignment, boolean isSpecReverse){
		this.lowToHignFiled = lowToHignFiled;
		this.pulseLength = pulseLength;
		this.size = size;  //采样点数
		this.rotationAngle = rotationAngle;
		this.uFactor = uFactor;
		this.truncationLevel = truncationLevel;
	    double bFactor=Math.log((1/(truncationLevel/100))+Math.sqrt(1/(truncationLevel/100)+1)*Math.sqrt(1/(truncationLevel/100)-1));
		// This is the getSweepWidth formula. With truncationLevel 1 (b ≈ 5.298, tanh b ≈ 1) and
		// uFactor 10, sweepwidth ≈ 10·5.298/π·2 ≈ 33.7, and the sweepwidth_1spulse field is left
		// unchanged.
		double sweepwidth = uFactor * bFactor/Math.PI * Math.tanh(bFactor)*2;
		epg_HypSec();
		double[] initialphase = calcMultiplePhaseModulationInitialphase(pulseLength, frequencies, scaling, alignment, isSpecReverse);
		super.adiabaticMultipleProcess("hypsec", pulseLength, rotationAngle, sweepwidth, frequencies, phases, scaling, initialphase, isSpecReverse);
	}
	
	/**
	 * 单源激活处理
	 * @param size  采样点数
	 * @param pulseLength  脉冲长度，单位us
	 * @param rotationAngle
	 * @param truncationLevel
	 * @param lowToHignFiled
	 * @param uFactor  
	 * @param offsetHz
	 * @param offset_phase_alignment
	 * @param initialOffsetPhase
	 * @param isSpecReverse
	 */
	public void singleProcess(int size, double pulseLength, double rotationAngle, double truncationLevel, boolean lowToHignFiled, double uFactor, double offsetHz, double offset_phase_alignment, double initialOffsetPhase, boolean isSpecReverse){
		this.lowToHignFiled = lowToHignFiled;
		this.pulseLength = pulseLength;
		this.size = size;  //采样点数
		this.uFactor = uFactor;
		this.rotationAngle = rotationAngle;
		this.truncationLevel = truncationLevel;
	    double bFactor=Math.log((1/(truncationLevel/100))+Math.sqrt(1/(truncationLevel/100)+1)*Math.sqrt(1/(truncationLevel/100)-1));
		double sweepwidth = uFactor * bFactor/Math.PI * Math.tanh(bFactor)*2;
		epg_HypSec();
		super.adiabaticSingleProcess("hypsec", pulseLength, rotationAngle, sweepwidth, offsetHz, offset_phase_alignment, initialOffsetPhase, isSpecReverse);
	}

	private void epg_HypSec(){
		double tp = pulseLength * Math.pow(10,-6);
		// The grid starts one step after zero, at tp/size, and steps by tp/size up to tp.
		double[] time = CommonAlgorithm.getDoubleArr(tp/(size), tp, tp/(size));
		Complex[] timeCom=ComplexUtils.convertToComplex(time);
		
		// Because a = b/π, the cosh argument 2πa(t/tp − 0.5) is 2b(t/tp − 0.5), running from −b to
		// b over the pulse.
		double a=Math.log((1/(truncationLevel/100))+Math.sqrt(1/(truncationLevel/100)+1)*Math.sqrt(1/(truncationLevel/100)-1))/Math.PI;
		
		Complex[] b1tu = new Complex[time.length];
		for(int i=0; i<b1tu.length; i++){
			Complex one = new Complex(1.0d);
			// new Complex(-1).sqrt() is i, so a positive base s raised to 1 − iu gives
			// s·exp(−iu·ln s). The value is 1 at t = tp/2 and has modulus truncationLevel/100 at t
			// = tp, e.g. 0.01 for truncationLevel 1.
			b1tu[i] = one.divide(timeCom[i].divide(tp).subtract(0.5).multiply(a*2.0*Math.PI).cosh()).pow(one.subtract(new Complex(-1.0d).sqrt().multiply(uFactor)));
		}
		
		//求同一时刻里矢量的模值的相位，得到相位模值
		double[] absb1t = getComplexAbs(b1tu);
		double[] pht = getAngle(b1tu);
		
		//根据扫描方向决定相位的符号
		for(int i=0; i<b1tu.length; i++){
			// Rebuilding each point from modulus and phase leaves it unchanged when lowToHignFiled
			// is true; when false, the negated phase conjugates it and reverses the sweep
			// direction.
			if(lowToHignFiled){
				b1tu[i] = Complex.I.multiply(pht[i]).exp().multiply(absb1t[i]);
			}else{
				b1tu[i] = Complex.I.multiply(-pht[i]).exp().multiply(absb1t[i]);
			}
		}
		
		//最大值归一化处理
		Complex[] b1t = CommonAlgorithm.getNormalizedResults(b1tu);

		// b1t holds the normalized points and b1tu the sign-adjusted points before normalization.
		setB1t(b1t);
		setB1tu(b1tu);
		setPht(getAngle(b1t));
		
		//求积分因子
		double integralFactor = CommonAlgorithm.getSum(b1t)/(CommonAlgorithm.getAbsMaxValue(b1t)*b1t.length);
		this.integralFactor =  integralFactor;
	}

	/**
	 * Inverts getSweepWidth and overwrites the bFactor and uFactor fields. For example,
	 * truncationLevel 1 and sweepwidth 33.7 give 33.7/2·π/5.298 ≈ 10.
	 */
	public double getuFactor(double truncationLevel, double sweepwidth) {
		 bFactor  = Math.log((1/(truncationLevel/100))+ Math.sqrt(1/(truncationLevel/100)+1.0d)*Math.sqrt(1/(truncationLevel/100)-1.0d));
		 uFactor = sweepwidth/2 / Math.tanh(bFactor) * Math.PI/bFactor;
		 return uFactor;
	}

	public double getSweepWidth(double truncationLevel, double uFactor){
		double bFactor =Math.log(1/(truncationLevel/100)+Math.sqrt(1/(truncationLevel/100)+1)*Math.sqrt(1/(truncationLevel/100)-1));
		this.sweepwidth_1spulse = uFactor * bFactor/Math.PI * Math.tanh(bFactor)*2;
		return sweepwidth_1spulse;
	}

	/**
	 * 200/(e^b + e^−b) equals 100/cosh(b), which undoes the arccosh mapping, so b ≈ 5.298 gives
	 * back about 1.
	 */
	public double getTruncationLevel(double bFactor){
		return 200/(Math.pow(Math.E, bFactor)+Math.pow(Math.E,-bFactor));
	}
	
	/**
	 * 比较标准波形调用的积分，在比较标准波形时调用
	 * @param size
	 * @param pulseLength  微秒
	 * @param rotationAngle
	 * @param truncationLevel
	 * @param uFactor
	 * @param hardPulseLength_90  微秒
	 */
	public void calcIntegration(int size, double pulseLength, double rotationAngle,
			double truncationLevel, double uFactor, double hardPulseLength_90) {
		// epg_HypSec and calc_GamaB1max take size, truncationLevel, uFactor, rFactor and
		// sweepWidth from the fields, so the parameters given here are stored first; rFactor
		// follows from truncationLevel and uFactor as in getSweepWidth.
		this.size = size;
		this.pulseLength = pulseLength;
		this.rotationAngle = rotationAngle;
		this.truncationLevel = truncationLevel;
		this.uFactor = uFactor;
		rFactor = getSweepWidth(truncationLevel, uFactor);
		sweepWidth = rFactor / pulseLength * IE6;
		epg_HypSec();
		calc_GamaB1max();
		super.calcIntegration(pulseLength, hardPulseLength_90, rotationAngle);
	}
}
