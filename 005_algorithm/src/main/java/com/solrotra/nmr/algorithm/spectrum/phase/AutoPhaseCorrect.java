/*
 * Estimates the zero-order (ph0) and first-order (ph1) phase corrections of a spectrum stored as
 * interleaved pairs, with the real part at even indices, by running two Nelder-Mead simplex
 * searches one after the other. The first search minimizes a baseline-continuity cost
 * (MinBLContinuity) over peak regions found on a wavelet-preprocessed copy. The data then goes
 * through PhaseAdjust.process with that result, and a second search minimizes a negative-intensity
 * penalty (NegativePenalty). Its answer is added to the first. The single-phase variants hold one
 * phase fixed by giving its simplex step zero, and helper filters narrow the peak start/end pairs
 * to keep-regions and away from blank regions.
 */
package com.solrotra.nmr.algorithm.spectrum.phase;

import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.simplex.AbstractSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.MinBLContinuity;
import com.solrotra.nmr.algorithm.simplex.NegativePenalty;
import com.solrotra.nmr.algorithm.simplex.NelderMeadSimplexForPhase;
import com.solrotra.nmr.algorithm.simplex.SimplexOptimizerForPhase;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.baseline.AutoBaseLineCorrByFilter;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.MaxIter;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;

/**
 * 自动相位校正
 */
public class AutoPhaseCorrect {

	/**
	 * 综合两种方法的相位校正（先做最小基线连续性校正，再在其结果上做负值惩罚校正，两者结果相加）
	 * @param data 待处理数据
	 * @param isAllPositive 是否为正向的
	 * @param subIndexs 保留区域的index
	 * @param blankIndexs 空白区域的index
	 * @return {ph0, ph1}
	 */
	public static float[] autoPhase(float[] data, boolean isAllPositive, List<Integer[]> subIndexs, List<Integer[]> blankIndexs) {
		
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction begin***");
		
		//参数
			int noiseFactor = 6;
			// dwtScale sets both the preprocessing scale and the peak window width, which is
			// dwtScale times the processed length with a floor of 20; for a 16384-long array,
			// 0.0008*16384 = 13.1 truncates to 13, which is then raised to 20.
			float dwtScale = 0.0008f;
		
		long currTime = System.currentTimeMillis();
		// The zero defaults mean that a failing continuity search is only logged, and the run
		// carries on as if the first correction were (0, 0).
		float [] phaseResult1={0.0f,0.0f};
		try {
			phaseResult1 = minContinuityPhaCorr(data, noiseFactor, dwtScale, subIndexs, blankIndexs);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error("MinContinuityPhaCorr failed.");
		}
		long costTime = System.currentTimeMillis() - currTime;
		NmrAlgorithmLog.getLogger4j().info("MinContinuityPhaCorr cost time " + costTime + " ms");

		currTime = System.currentTimeMillis();
		// The second search runs on data after this call, so its ph0 and ph1 are offsets on top of
		// phaseResult1 rather than absolute values; that is why the two are summed below.
		PhaseAdjust.process(data, phaseResult1[0], phaseResult1[1]);
		float [] phaseResult2 = {0.0f,0.0f};
		try {
			phaseResult2 = negPenaltyPhaCorr(data, isAllPositive, subIndexs, blankIndexs);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error("NegPenaltyPhaCorr PhaCorr failed.");
		}
		costTime = System.currentTimeMillis() - currTime;
		NmrAlgorithmLog.getLogger4j().info("NegPenaltyPhaCorr cost time " + costTime + " ms");

		// For example, a first result of (30, -90) and a second of (2.5, 4) give a final
		// correction of (32.5, -86).
		float [] phaseFinal = {phaseResult1[0]+phaseResult2[0],phaseResult1[1]+phaseResult2[1]};
		//输出
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction result:***");
		NmrAlgorithmLog.getLogger4j().info("MinContinuityPhaCorr: ph0:"+phaseResult1[0]+", ph1"+phaseResult1[1]);
		NmrAlgorithmLog.getLogger4j().info("NegPenaltyPhaCorr: ph0:"+phaseResult2[0]+", ph1:"+phaseResult2[1]);
		NmrAlgorithmLog.getLogger4j().info("FinalPhaCorr: ph0:"+phaseFinal[0]+",ph1:"+phaseFinal[1]);
		
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction end***");
		
		return phaseFinal;
	}
	
	/**
	 * 求解ph0 相位位移
	 */
	public static float autoPhaseForPh0(float[] data,
			boolean isAllPositive,
			float ph1) {
		// Uses the same two-stage scheme as autoPhase, but ph1 is held at the caller's value and
		// only the two ph0 estimates are found and summed.
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction for ph0 begin***");

		int noiseFactor = 6;
		float dwtScale = 0.0008f;
		float ph0Result1 = 0.0f;
		try {
			ph0Result1 = minContinuityPhaCorr4Ph0(data, noiseFactor, dwtScale,ph1);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error("MinContinuityPhaCorr failed.");
		}
		// ph1 is passed unchanged, so only the first-stage ph0 is applied before the penalty
		// search refines ph0 alone.
		PhaseAdjust.process(data, ph0Result1,ph1);
		float ph0Result2 = 0.0f;
		try {
			ph0Result2 = negPenaltyPhaCorr4Ph0(data, isAllPositive);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error("NegPenaltyPhaCorr PhaCorr failed.");
		}
		//输出
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction  for ph0 result:***");
		NmrAlgorithmLog.getLogger4j().info("MinContinuityPhaCorr: ph0:"+ph0Result1);
		NmrAlgorithmLog.getLogger4j().info("NegPenaltyPhaCorr: ph0:"+ph0Result2);
		NmrAlgorithmLog.getLogger4j().info("FinalPhaCorr: ph0:"+(ph0Result1+ph0Result2));
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction  for ph0 end***");

		return ph0Result1+ph0Result2;
	}
	
	/**
	 * 求解ph1 相位位移
	 */
	public static float autoPhaseForPh1(float[] data,
			boolean isAllPositive,float ph0) {
		// Mirrors autoPhaseForPh0 with the roles swapped: ph0 stays at the caller's value and the
		// two ph1 estimates are summed.
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction for ph1 begin***");

		int noiseFactor = 6;
		float dwtScale = 0.0008f;
		float ph1Result1 = 0.0f;
		try {
		ph1Result1 = minContinuityPhaCorr4Ph1(data, noiseFactor, dwtScale,ph0);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error("MinContinuityPhaCorr failed.");
		}
		PhaseAdjust.process(data,ph0,ph1Result1);
		float ph1Result2 = 0.0f;
		try {
		ph1Result2 = negPenaltyPhaCorr4Ph1(data, isAllPositive);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error("MinContinuityPhaCorr failed.");
			}
		//输出
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction  for ph1 result:***");
		NmrAlgorithmLog.getLogger4j().info("MinContinuityPhaCorr: ph1:"+ph1Result1);
		NmrAlgorithmLog.getLogger4j().info("NegPenaltyPhaCorr: ph1:"+ph1Result2);
		NmrAlgorithmLog.getLogger4j().info("FinalPhaCorr: ph1:"+(ph1Result1+ph1Result2));
		NmrAlgorithmLog.getLogger4j().info("***Auto phase correction  for ph1 end***");
	
		return ph1Result1+ph1Result2;
	}
	
	/**
	 * Finds peak regions, baseline-corrects a real-part copy to decide each peak's sign, and then
	 * searches ph0 and ph1 together to minimize NegativePenalty on the full interleaved data.
	 * Returns {ph0, ph1}, or {0, 0} if no run produced a value below Float.MAX_VALUE.
	 */
	private static float [] negPenaltyPhaCorr(float [] data, boolean boolIsAllPositive, List<Integer[]> subIndexs, List<Integer[]> blankIndexs){
		
		int pointNum = data.length / 2;

		//参数
		int noiseFactor = 6;
		// Unlike the continuity path, the window width derived from this factor gets no lower
		// bound; 0.0011 times an 8192-long array gives 9.
		float dCwtFactor = 0.0011f;
		
		//数据预先处理
		float [] processed = HarrProcess.preProcessByCWT(data, dCwtFactor);
		float noiseLevel = NoiseLevel.byStdDeviation(processed, 16);
		
		//寻找峰区域
		int winWidth = (int)(dCwtFactor * processed.length);
		int [] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);
		
		// Baseline correction and sign detection work on this separate copy of the even-indexed
		// samples, so data itself reaches NegativePenalty without that correction.
		float [] realPart = new float[pointNum];
		for (int i = 0; i < realPart.length; i++) {
			realPart[i] = data[i*2];
		}
		
		//基线矫正
		AutoBaseLineCorrByFilter.correctWithPeaks(realPart, peaks, 1600, boolIsAllPositive, false);
		
		//峰甄别
		if(subIndexs!=null || blankIndexs!=null)
			peaks = distinguishEffectivePeaks(peaks, subIndexs, blankIndexs);

		//求取峰正负
		int [] peakSign = PeakPicking.identifyPeaks(realPart, peaks);
		
		//优化
		NegativePenalty calc = new NegativePenalty(data, peaks, peakSign, boolIsAllPositive);
		// Before this point the peaks are filtered by the keep and blank regions only when at
		// least one list is non-null, and this happens before signs are found, so NegativePenalty
		// sees only the surviving regions. This optimizer is built with -1 and 0.1, whereas the
		// continuity searches use -1 and 0.001.
		double threshold = -1;
		SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(threshold, 1e-1);
		double minimize = Float.MAX_VALUE;
		float [] phase = new float [] {0,0};
		
		// i takes only the values 1 and 4, giving start points (2, 4) and (8, 16) with steps of
		// one fifth, (0.4, 0.8) and (1.6, 3.2).
		for (int i = 1; i <= 4; i+=3) {
			
			double ph0StartX = 2*i;
			double ph1StartX = 4*i;
			
			double [] steps =  new double[] {ph0StartX/5, ph1StartX/5};
			AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(steps, 1.0, 1.0, 0.5, 0.5);
			PointValuePair result = null;
			
			try {
				result= optimizer.optimize(
						new MaxEval(1000), 
						new MaxIter(60), 
						new ObjectiveFunction(calc),
						GoalType.MINIMIZE,
						new InitialGuess(new double[]{
								ph0StartX,
								ph1StartX
								}),mySimplex);
			} catch (Exception e) {
				NmrAlgorithmLog.getLogger4j().warn("interation "+i+" : " + e.getMessage());
				// If the optimizer throws, for instance on reaching the 1000-evaluation or
				// 60-iteration limit, vertex 0 of the simplex as it stood is taken as the run's
				// result.
				result = mySimplex.getPoint(0);
			}
			NmrAlgorithmLog.getLogger4j().info("interation "+i+" result : " + result.getFirst()[0]+","+result.getFirst()[1]);
			
			// Keeps the run with the lowest objective value; when both runs tie, the first one
			// stays.
			if(result!=null && result.getValue() < minimize){
				minimize = result.getValue();
				phase[0] = (float)result.getFirst()[0];
				phase[1] = (float)result.getFirst()[1];
			}
			
		}
		
		return phase;
	}
	
	/**
	 * Runs a grid of 2 x 4 = 8 simplex searches on the continuity cost and returns the {ph0, ph1}
	 * pair with the lowest cost among results whose ph1 is below 300.
	 */
	private static float [] minContinuityPhaCorr(float [] data,
			int noiseFactor,
			float dwtScale, List<Integer[]> subIndexs, List<Integer[]> blankIndexs){
		
		//数据预先处理
		float [] processed = HarrProcess.preProcessByCWT(data, dwtScale);
		float noiseLevel = NoiseLevel.byStdDeviation(processed, 16);
		
		//寻找峰区域
		int winWidth = (int)(dwtScale * processed.length);
		// The floor keeps the peak window at least 20 points wide on short spectra.
		if(winWidth<20)
			winWidth = 20;
		int [] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);

		//优化
		MinBLContinuity calc = new MinBLContinuity(data, peaks);
		double threshold = 0.001;
		SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(-1, threshold);
		double minimize = Float.MAX_VALUE;
		float [] phase = new float[2];
		// The ph0 start points are 1 (shifted from 0) and 90.
		for (int j = 0; j <= 1; j=j+1) {
			
			
			double ph0StartX = (j*90);
			//起点为0时初始步长也为0，故偏移1
			if(Double.compare(ph0StartX, 0.0d)==0)
				ph0StartX+=1.0;
			
			for (int k = 0; k <=3; k=k+1) {
				
				// With k = 0..3, the ph1 starts are -180, -90, 1 (shifted from 0) and 90; for (90,
				// -180) the steps are (18, -36).
				double ph1StartX = -(180)+k*90;
				if(Double.compare(ph1StartX, 0.0d)==0)
					ph1StartX+=1.0;
				
				double [] steps =  new double[] {ph0StartX/5, ph1StartX/5};
				AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(steps, 1.0, 1.0, 0.5, 0.5);
				PointValuePair result = null;
				
				try {
					result= optimizer.optimize(
							new MaxEval(5000), 
							new MaxIter(2000), 
							new ObjectiveFunction(calc),
							GoalType.MINIMIZE,
							new InitialGuess( new double[] {
									ph0StartX,
									ph1StartX
							}),
							mySimplex);
				} catch (Exception e) {
					NmrAlgorithmLog.getLogger4j().warn(j+":"+e.getMessage());
					// If the search fails, vertex 0 of the current simplex is used as the run's
					// result so that the grid can continue.
					result = mySimplex.getPoint(0);
				}
				
				// Results whose ph1 drifted to 300 or above are rejected. If every run is
				// rejected, phase stays {0, 0} from its fresh allocation.
				if(result!=null && result.getValue() < minimize && result.getFirst()[1]<300){
					minimize = result.getValue();
					phase[0] = (float)result.getFirst()[0];
					phase[1] = (float)result.getFirst()[1];
				}
				
			}
			
		}
		
		return phase;
	}
	
	/**
	 * Runs two continuity searches that start ph0 at 1 and 90, with ph1 fixed at the given value,
	 * and returns only the best ph0.
	 */
	private static float minContinuityPhaCorr4Ph0(float [] data,
			int noiseFactor,
			float dwtScale,float ph1){
		
		//数据预先处理
		float [] processed = HarrProcess.preProcessByCWT(data, dwtScale);
		float noiseLevel = NoiseLevel.byStdDeviation(processed, 16);
		
		//寻找峰区域
		int winWidth = (int)(dwtScale * processed.length);
		if(winWidth<20)
			winWidth = 20;
		int [] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);

		//优化
		MinBLContinuity calc = new MinBLContinuity(data, peaks);
		double threshold = 0.001;
		SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(-1, threshold);
		double minimize = Float.MAX_VALUE;
		float [] phase = new float[2];
		for (int j = 0; j < 2; j=j+1) {
			
			
			double ph0StartX = (j*90);
			if(Double.compare(ph0StartX, 0.0d)==0)
				ph0StartX+=1.0;
			
				// Together with the zero ph1 step below, this leaves the simplex no spread along
				// ph1, so the caller's ph1 is the value the search works at.
				double ph1StartX = ph1;
				
				//ph1方向步长为0
				double [] steps =  new double[] {ph0StartX/5, 0};
				AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(steps, 1.0, 1.0, 0.5, 0.5);
				PointValuePair result = null;
				
				try {
					result= optimizer.optimize(
							new MaxEval(5000), 
							new MaxIter(2000), 
							new ObjectiveFunction(calc),
							GoalType.MINIMIZE,
							new InitialGuess( new double[] {
									ph0StartX,
									ph1StartX
							}),
							mySimplex);
				} catch (Exception e) {
					NmrAlgorithmLog.getLogger4j().warn(j+":"+e.getMessage());
					result = mySimplex.getPoint(0);
				}
				
				// No ph1 bound is checked here, because ph1 is not being searched.
				if(result!=null && result.getValue() < minimize ){
					minimize = result.getValue();
					phase[0] = (float)result.getFirst()[0];
					phase[1] = (float)result.getFirst()[1];
				}
			
		}
		
		return phase[0];
	}
	
/**
 * Runs four continuity searches with ph0 fixed at the given value and ph1 starting at -180, -90, 1
 * and 90, and returns only the best ph1 below 300.
 */
private static float minContinuityPhaCorr4Ph1(float [] data,
			int noiseFactor,
			float dwtScale,float ph0){
		
		//数据预先处理
		float [] processed = HarrProcess.preProcessByCWT(data, dwtScale);
		float noiseLevel = NoiseLevel.byStdDeviation(processed, 16);
		
		//寻找峰区域
		int winWidth = (int)(dwtScale * processed.length);
		if(winWidth<20)
			winWidth = 20;
		int [] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);

		//优化
		MinBLContinuity calc = new MinBLContinuity(data, peaks);
		double threshold = 0.001;
		SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(-1, threshold);
		double minimize = Float.MAX_VALUE;
		float [] phase = new float[2];
			
			for (int k = 0; k <=3; k=k+1) {
				
				double ph1StartX = -(180)+k*90;
				if(Double.compare(ph1StartX, 0.0d)==0)
					ph1StartX+=1.0;
				
				//ph0方向步长为0
				double [] steps =  new double[] {0, ph1StartX/5};
				AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(steps, 1.0, 1.0, 0.5, 0.5);
				PointValuePair result = null;
				
				try {
					result= optimizer.optimize(
							new MaxEval(5000), 
							new MaxIter(2000), 
							new ObjectiveFunction(calc),
							GoalType.MINIMIZE,
							new InitialGuess( new double[] {
									ph0,
									ph1StartX
							}),
							mySimplex);
				} catch (Exception e) {
					NmrAlgorithmLog.getLogger4j().warn(k+":"+e.getMessage());
					result = mySimplex.getPoint(0);
				}
				
				// As in the two-phase search, ph1 values of 300 or more are rejected; if all are
				// rejected, 0 is returned.
				if(result!=null && result.getValue() < minimize && result.getFirst()[1]<300){
					minimize = result.getValue();
					phase[0] = (float)result.getFirst()[0];
					phase[1] = (float)result.getFirst()[1];
				}
				
			}
		
		return phase[1];
	}
	
	/**
	 * Same as negPenaltyPhaCorr with the region filtering left out, and with ph1 held at 0: ph0
	 * starts at 2 and 8 with steps 0.4 and 1.6, and only ph0 is returned.
	 */
	private static float negPenaltyPhaCorr4Ph0(float [] data, boolean boolIsAllPositive){
		
		int pointNum = data.length / 2;

		//参数
		int noiseFactor = 6;
		float dCwtFactor = 0.0011f;
		
		//数据预先处理
		float [] processed = HarrProcess.preProcessByCWT(data, dCwtFactor);
		float noiseLevel = NoiseLevel.byStdDeviation(processed, 16);
		
		//寻找峰区域
		int winWidth = (int)(dCwtFactor * processed.length);
		int [] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);
		
		float [] realPart = new float[pointNum];
		for (int i = 0; i < realPart.length; i++) {
			realPart[i] = data[i*2];
		}
		
		//基线矫正
		AutoBaseLineCorrByFilter.correctWithPeaks(realPart, peaks, 1600, boolIsAllPositive, false);

		//求取峰正负
		int [] peakSign = PeakPicking.identifyPeaks(realPart, peaks);
		
		//优化
		NegativePenalty calc = new NegativePenalty(data, peaks, peakSign, boolIsAllPositive);
		double threshold = -1;
		SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(threshold, 1e-1);
		double minimize = Float.MAX_VALUE;
		float [] phase = new float [] {0,0};
		
		for (int i = 1; i <= 4; i+=3) {
			
			double ph0StartX = 2*i;
			
			double [] steps =  new double[] {ph0StartX/5, 0};
			AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(steps, 1.0, 1.0, 0.5, 0.5);
			PointValuePair result = null;
			
			try {
				result= optimizer.optimize(
						new MaxEval(1000), 
						new MaxIter(60), 
						new ObjectiveFunction(calc),
						GoalType.MINIMIZE,
						new InitialGuess(new double[]{
								ph0StartX,
								0	}),mySimplex);
			} catch (Exception e) {
				NmrAlgorithmLog.getLogger4j().warn("interation "+i+" : " + e.getMessage());
				result = mySimplex.getPoint(0);
			}
			// If both runs fail to give a value below Float.MAX_VALUE, phase[0] stays 0.
			NmrAlgorithmLog.getLogger4j().info("interation "+i+" result : " + result.getFirst()[0]+","+result.getFirst()[1]);
			
			if(result!=null && result.getValue() < minimize){
				minimize = result.getValue();
				phase[0] = (float)result.getFirst()[0];
				phase[1] = (float)result.getFirst()[1];
			}
			
		}
		
		return phase[0];
	}

/**
 * Same as negPenaltyPhaCorr4Ph0 with the axes swapped: ph0 is held at 0 and ph1 starts at 4 and 16
 * with steps 0.8 and 3.2; only ph1 is returned.
 */
private static float negPenaltyPhaCorr4Ph1(float [] data,  boolean boolIsAllPositive){
	
	int pointNum = data.length / 2;

	//参数
	int noiseFactor = 6;
	float dCwtFactor = 0.0011f;
	
	//数据预先处理
	float [] processed = HarrProcess.preProcessByCWT(data, dCwtFactor);
	float noiseLevel = NoiseLevel.byStdDeviation(processed, 16);
	
	//寻找峰区域
	int winWidth = (int)(dCwtFactor * processed.length);
	int [] peaks = PeakPicking.searchPeakArea(processed, winWidth, noiseFactor, noiseLevel);
	
	float [] realPart = new float[pointNum];
	for (int i = 0; i < realPart.length; i++) {
		realPart[i] = data[i*2];
	}
	
	//基线矫正
	AutoBaseLineCorrByFilter.correctWithPeaks(realPart, peaks, 1600, boolIsAllPositive, false);

	//求取峰正负
	int [] peakSign = PeakPicking.identifyPeaks(realPart, peaks);
	
	//优化
	NegativePenalty calc = new NegativePenalty(data, peaks, peakSign, boolIsAllPositive);
	double threshold = -1;
	SimplexOptimizerForPhase optimizer = new SimplexOptimizerForPhase(threshold, 1e-1);
	double minimize = Float.MAX_VALUE;
	float [] phase = new float [] {0,0};
	
	for (int i = 1; i <= 4; i+=3) {
		
		double ph1StartX = 4*i;
		
		// The zero ph0 step keeps ph0 at the starting value of 0 given in the initial guess.
		double [] steps =  new double[] {0, ph1StartX/5};
		AbstractSimplexForPhase mySimplex = new NelderMeadSimplexForPhase(steps, 1.0, 1.0, 0.5, 0.5);
		PointValuePair result = null;
		
		try {
			result= optimizer.optimize(
					new MaxEval(1000), 
					new MaxIter(60), 
					new ObjectiveFunction(calc),
					GoalType.MINIMIZE,
					new InitialGuess(new double[]{
							0,	
							ph1StartX}),mySimplex);
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().warn("interation "+i+" : " + e.getMessage());
			result = mySimplex.getPoint(0);
		}
		NmrAlgorithmLog.getLogger4j().info("interation "+i+" result : " + result.getFirst()[0]+","+result.getFirst()[1]);
		
		if(result!=null && result.getValue() < minimize){
			minimize = result.getValue();
			phase[0] = (float)result.getFirst()[0];
			phase[1] = (float)result.getFirst()[1];
		}
		
	}
	
	return phase[1];
}

	/**
	 * 甄别peaks中的有效峰：保留完全落在subIndexs某一区域内、且不与blankIndexs任一区域重叠的峰
	 * @param peaks
	 * @param subIndexs 保留区域的index
	 * @return
	 */
	private static int[] distinguishEffectivePeaks(int[] peaks, List<Integer[]> subIndexs,
			List<Integer[]> blankIndexs) {
		// peaks holds start/end pairs, and a trailing odd element is ignored. A null or empty
		// subIndexs places no keep-region limit. Containment is strict: with a keep region [100,
		// 500], the pair (100, 200) fails because 100 is not greater than 100, while (101, 499)
		// passes.
		List<Integer> newPeaks = new ArrayList<>();
		boolean result = false;
		for(int i=0; i<peaks.length/2; i++){
			result = true;
			//须在保留区域内
			if(subIndexs!=null && subIndexs.size()>0){
				result = false;
				for(Integer[] indexs : subIndexs){
					if(indexs[0] < peaks[i*2] && indexs[1]>peaks[i*2+1]){
						result = true;
						break;
					}
				}
			}
			//不在空白区域
			if(result && blankIndexs!=null){
				for(Integer[] indexs : blankIndexs){
					// A pair survives a blank region only if it ends before the region starts or
					// starts after it ends, so touching an endpoint counts as overlap; with a
					// blank region [300, 400], (250, 300) is dropped and (250, 299) is kept.
					if(peaks[i*2+1]<indexs[0] || peaks[i*2]>indexs[1]){
						
					} else {
						result = false;
						break;
					}
				}
			}
			
			if(result){
				newPeaks.add(peaks[i*2]);
				newPeaks.add(peaks[i*2+1]);
			}
		}
		// The result keeps the surviving pairs in their input order; if none survive it is empty.
		int[] retainPeaks = new int[newPeaks.size()];
		for(int i=0; i<retainPeaks.length; i++){
			retainPeaks[i] = newPeaks.get(i);
		}
		return retainPeaks;
	}
	
	/**
	 * 甄别peaks中的有效峰：保留完全落在subIndexs某一区域内、且不与blankIndexs任一区域重叠的峰
	 * @param peaks
	 * @param subIndexs 保留区域的index
	 * @return peak数组中，有效峰的下标
	 */
	@SuppressWarnings("unused")
	private static List<Integer> distinguishEffectivePeaksIndex(int[] peaks, List<Integer[]> subIndexs,
			List<Integer[]> blankIndexs) {
		// Applies the same tests as distinguishEffectivePeaks but returns pair numbers rather than
		// positions; pair number 2 stands for peaks[4] and peaks[5].
		List<Integer> indexList = new ArrayList<>();
		boolean result = false;
		for(int i=0; i<peaks.length/2; i++){
			result = true;
			//须在保留区域内
			if(subIndexs!=null && subIndexs.size()>0){
				result = false;
				for(Integer[] indexs : subIndexs){
					if(indexs[0] < peaks[i*2] && indexs[1]>peaks[i*2+1]){
						result = true;
						break;
					}
				}
			}
			//不在空白区域
			if(result && blankIndexs!=null){
				for(Integer[] indexs : blankIndexs){
					if(peaks[i*2+1]<indexs[0] || peaks[i*2]>indexs[1]){
						
					} else {
						result = false;
						break;
					}
				}
			}
			
			if(result){
				indexList.add(i);
			}
		}

		return indexList;
	}
	
	/**
	 * 剔除peaks中与blankIndexs区域重叠的peak
	 * @param peaks
	 * @return
	 */
	private static int[] eliminateBlankAreas(int[] peaks, List<Integer[]> blankIndexs) {
		// Drops every start/end pair that overlaps a blank region, with endpoints counted as
		// overlap. blankIndexs is iterated directly, so it must not be null, and an empty list
		// keeps all pairs.
		List<Integer> newPeaks = new ArrayList<>();
		boolean result = false;
		for(int i=0; i<peaks.length/2; i++){
			result = false;
			for(Integer[] indexs : blankIndexs){
				if(peaks[i*2+1]<indexs[0] || peaks[i*2]>indexs[1]){
					
				} else {
					result = true;
					break;
				}
			}

			if(!result){
				newPeaks.add(peaks[i*2]);
				newPeaks.add(peaks[i*2+1]);
			}
		}
		int[] retainPeaks = new int[newPeaks.size()];
		for(int i=0; i<retainPeaks.length; i++){
			retainPeaks[i] = newPeaks.get(i);
		}
		return retainPeaks;
	}
	
	/**
	 * 保留peaks中在subIndexs中的peak
	 * @param peaks
	 * @return
	 */
	private static int[] retainSubAreas(int[] peaks, List<Integer[]> subIndexs) {
		// Keeps only the pairs lying strictly inside some keep region. An empty subIndexs
		// therefore keeps nothing, whereas in distinguishEffectivePeaks an empty list places no
		// limit; a null subIndexs throws NullPointerException.
		List<Integer> newPeaks = new ArrayList<>();
		boolean result = false;
		for(int i=0; i<peaks.length/2; i++){
			result = false;
			for(Integer[] indexs : subIndexs){
				if(indexs[0] < peaks[i*2] && indexs[1]>peaks[i*2+1]){
					result = true;
					break;
				}
			}

			if(result){
				newPeaks.add(peaks[i*2]);
				newPeaks.add(peaks[i*2+1]);
			}
		}
		int[] retainPeaks = new int[newPeaks.size()];
		for(int i=0; i<retainPeaks.length; i++){
			retainPeaks[i] = newPeaks.get(i);
		}
		return retainPeaks;
	}
	
}
