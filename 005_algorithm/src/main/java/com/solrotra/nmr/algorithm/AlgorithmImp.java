/*
 * Implements the algorithm interface as a stateless facade: nearly every method passes its
 * arguments straight to one static routine or to a newly created helper object and returns what
 * that gives back. The class has no fields, so calls share no state here and can be made in any
 * order. Its only logic of its own is the window-function factory, which turns a style enum into a
 * new window object that the three window methods apply to 1D, direct-dimension or
 * indirect-dimension data. Methods that return void hand back results only through the arrays
 * passed in.
 */
package com.solrotra.nmr.algorithm;

import com.solrotra.nmr.algorithm.IST.ISTCalculation;
import com.solrotra.nmr.algorithm.fid.DriftCorrect;
import com.solrotra.nmr.algorithm.fid.FirstPointCorrect;
import com.solrotra.nmr.algorithm.fid.LeftShift;
import com.solrotra.nmr.algorithm.fid.ShiftPoint;
import com.solrotra.nmr.algorithm.fid.linearprediction.LPAlgorithm;
import com.solrotra.nmr.algorithm.fid.linearprediction.LPInterface;
import com.solrotra.nmr.algorithm.fid.windowfunctions.Cos;
import com.solrotra.nmr.algorithm.fid.windowfunctions.Exponential;
import com.solrotra.nmr.algorithm.fid.windowfunctions.Gaussian;
import com.solrotra.nmr.algorithm.fid.windowfunctions.Sine;
import com.solrotra.nmr.algorithm.fid.windowfunctions.SquaredCos;
import com.solrotra.nmr.algorithm.fid.windowfunctions.SquaredSine;
import com.solrotra.nmr.algorithm.fid.windowfunctions.WdwFunction;
import com.solrotra.nmr.algorithm.fitting.DosyNew;
import com.solrotra.nmr.algorithm.fitting.NativeADSpLRU;
import com.solrotra.nmr.algorithm.fitting.T1;
import com.solrotra.nmr.algorithm.fitting.T1New;
import com.solrotra.nmr.algorithm.fitting.T1Version2;
import com.solrotra.nmr.algorithm.fitting.T2;
import com.solrotra.nmr.algorithm.icoshift.icoshift_2;
import com.solrotra.nmr.algorithm.shapekit.CalShapedPulse;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.SNR;
import com.solrotra.nmr.algorithm.spectrum.baseline.AutoBaseLineCorrByFilter;
import com.solrotra.nmr.algorithm.spectrum.baseline.AutoBaselineCorrByArpls;
import com.solrotra.nmr.algorithm.spectrum.baseline.AutoBaselineCorrByIarpls;
import com.solrotra.nmr.algorithm.spectrum.baseline.AutoBaselineCorrect2D;
import com.solrotra.nmr.algorithm.spectrum.baseline.DriftCorrectForSpec;
import com.solrotra.nmr.algorithm.spectrum.baseline.PolyBaseLineCorrect;
import com.solrotra.nmr.algorithm.spectrum.baseline.SemiAutoBaselineCorrect;
import com.solrotra.nmr.algorithm.spectrum.peak.AutoPickPeakReference;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking2D;
import com.solrotra.nmr.algorithm.spectrum.peak.WavPeakPicking;
import com.solrotra.nmr.algorithm.spectrum.phase.AutoPhaseCorrect;
import com.solrotra.nmr.algorithm.spectrum.phase.AutoPhaseCorrect2D;
import com.solrotra.nmr.algorithm.spectrum.phase.PhaseAdjust;
import com.solrotra.nmr.algorithm.spectrum.phase.PhaseCorrectForMultiSpecs;
import com.solrotra.nmr.algorithm.transforms.FFT2D;
import com.solrotra.nmr.algorithm.transforms.FPIF2D;
import com.solrotra.nmr.algorithm.transforms.Hilbert;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.BaseLineInfo;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.ISemiAutoBaselineCorrect;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so one instance can serve every caller without setup or an order of calls.
 */
public class AlgorithmImp implements IAlgorithm {
	@Override
	public IPeakPicking2D getPeakPicking2D(float[][] inDatas) {
		// Each call wraps inDatas in a new picker object, so separate calls never share picking
		// state.
		return new PeakPicking2D(inDatas);
	}

	@Override
	public ISemiAutoBaselineCorrect getSemiAutoBaselineCorrect() {
		// Returns a new corrector on every call rather than a shared one, so state from one
		// session cannot carry over to the next.
		return new SemiAutoBaselineCorrect();
	}

	@Override
	public float autoPickPeakRefrence(float[][] spec, double chemicalShift, String nuclear, double offset, double sw,
			int dimension) {
		return AutoPickPeakReference.autoPickPeakRef(spec, chemicalShift, nuclear, offset, sw, dimension);
	}

	/**
	 * Forwards the data, the sign flag and the two lists of index ranges unchanged.
	 */
	@Override
	public float[] autoPhaseCorrect1D(float[] data,boolean isAllPositive,List<Integer[]> subIndexs,List<Integer[]> blankIndexs) {
		return AutoPhaseCorrect.autoPhase(data,isAllPositive,subIndexs,blankIndexs);
	}
	/**
	 * The Ph0 and Ph1 variants each take the other phase value as an argument and return one
	 * float.
	 */
	@Override
	public float autoPhaseCorrectFor1DPh0(float[] data,boolean isAllPositive,float ph1) {
		return AutoPhaseCorrect.autoPhaseForPh0(data,isAllPositive,ph1);
	}
	@Override
	public float autoPhaseCorrectFor1DPh1(float[] data,boolean isAllPositive,float ph0) {
		return AutoPhaseCorrect.autoPhaseForPh1(data,isAllPositive,ph0);
	}

	@Override
	public float[] autoPhaseCorrect2D(float[][] data) {
		return AutoPhaseCorrect2D.autoPhase2D(data);
	}

	/**
	 * Passes all nine arguments through in the same order, and exceptions from the routine reach
	 * the caller unchanged.
	 */
	@Override
	public float[][][] lpProcess(float[][][] inData, int lpmode, int dim, int cofficientnum, int effstart, int effend,
			int lpstart, int lpend, int sfidp) throws Exception {
		return LPAlgorithm.lpProcess(inData, lpmode, dim, cofficientnum, effstart, effend, lpstart, lpend, sfidp);
	}

	/**
	 * Only triggers the native library load; this method keeps no record of whether the load has
	 * already happened.
	 */
	@Override
	public void lpLoadDLL() {
		LPInterface.loadDLL();
	}

	/**
	 * Unlike the other void methods, this one can do nothing at all: if the factory returns null,
	 * data is left untouched and no error is raised.
	 */
	@Override
	public void windowFunctionProcess(float[] data, float[] wdwParams, float at, CommonStruct.WDWStyle wdwStyle) {
		WdwFunction wdwFun = creatWDWFunction(wdwStyle);
		if (wdwFun != null) {
			wdwFun.process(data, wdwParams, at);
		}
	}

	/**
	 * Same null guard as the 1D form, but it applies the window along the direct dimension of the
	 * 3D array.
	 */
	@Override
	public void windowFunctionProcessDirect(float[][][] data, float[] wdwParams, float at, CommonStruct.WDWStyle wdwStyle) {
		WdwFunction wdwFun = creatWDWFunction(wdwStyle);
		if (wdwFun != null) {
			wdwFun.processDirect(data, wdwParams, at);
		}
	}

	/**
	 * The indirect-dimension form also passes acqMode2D, which the direct and 1D forms never take.
	 */
	@Override
	public void windowFunctionProcessInDirect(float[][][] data, float[] wdwParams, float at, int acqMode2D,
			CommonStruct.WDWStyle wdwStyle) {
		WdwFunction wdwFun = creatWDWFunction(wdwStyle);
		if (wdwFun != null) {
			wdwFun.processInDirect(data, wdwParams, at, acqMode2D);
		}
	}

	/**
	 * Builds a new window object on each call, so no window keeps state between calls.
	 */
	private WdwFunction creatWDWFunction(CommonStruct.WDWStyle wdwStyle) {
		// A null style is checked first because a switch on a null enum throws
		// NullPointerException.
		if (wdwStyle == null) {
			return null;
		}

		// Six styles map to six window classes; for example GAUSS yields a new Gaussian.
		switch (wdwStyle) {
		case EXP:
			return new Exponential();
		case GAUSS:
			return new Gaussian();
		case SINE:
			return new Sine();
		case COS:
			return new Cos();
		case SQU_COS:
			return new SquaredCos();
		case SQU_SIN:
			return new SquaredSine();
		// Any enum value not listed here returns null, which the three callers treat as "skip
		// processing".
		default:
			return null;
		}
	}

	/**
	 * Declares IllegalArgumentException so callers see that the drift routine may reject data or
	 * lastCount.
	 */
	@Override
	public void processDriftCorrect(float[] data, int lastCount) throws IllegalArgumentException {
		DriftCorrect.process(data, lastCount);
	}

	/**
	 * Shifts data in place by the given number of points; nothing is returned.
	 */
	@Override
	public void processLeftShift(float[] data, int points) {
		LeftShift.process(data, points);
	}

	/**
	 * Reads from swFile, so a missing file reaches the caller as FileNotFoundException.
	 */
	@Override
	public int getShiftPoint(float specWidth, File swFile, double deadTime)
			throws FileNotFoundException, IllegalArgumentException {
		return ShiftPoint.get(specWidth, swFile, deadTime);
	}

	/**
	 * Uses the DosyNew fitter and passes correlativeConst as its third argument.
	 */
	@Override
	public double[] dosyFit(double[] x, double[] y, double correlativeConst) {
		return DosyNew.fit(x, y, correlativeConst);
	}

	/**
	 * Uses the T1 class, not the T1New or T1Version2 classes used by the T1 noise methods further
	 * down.
	 */
	@Override
	public double[] t1Fit(double[] x, double[] y) {
		return T1.fit(x, y);
	}

	@Override
	public double[] t2Fit(double[] x, double[] y) {
		return T2.fit(x, y);
	}

	/**
	 * Corrects data in place and returns nothing.
	 */
	@Override
	public void autoBaseLineCorrByFilter(float[] data, boolean isAllPositeve) {
		AutoBaseLineCorrByFilter.process(data,isAllPositeve);		
	}
	@Override
	public float[][] autoBaselineCorrect2D(float[][] spec,int noiseFactor,float cwtFactor_row,float cwtFactor_col) {
		return AutoBaselineCorrect2D.baseline2D(spec,noiseFactor,cwtFactor_row,cwtFactor_col);
	}
	/**
	 * Both 2D correctors live in the same class; this one takes a single cwt factor and a lambda
	 * instead of a noise factor and separate row and column factors.
	 */
	@Override
	public float[][] autoBaseLineCo2DByArpls(float[][] realSpec,float cwtfactor, double lamda) throws InterruptedException {
		return AutoBaselineCorrect2D.baseLine2DByArpls(realSpec,cwtfactor,lamda);
	}
	/**
	 * Adds two fixed trailing arguments that the caller cannot set.
	 */
	@Override
	public float[] autoBaseLineCor1DByArpls(float[] realSpec, float cwtFactor, double lamada) {
		return AutoBaselineCorrByArpls.baseLine1DByArpls(realSpec,cwtFactor,lamada,0.01,50);
	}
	/**
	 * Uses the same two fixed trailing values as the correcting method above; changing one without
	 * the other would make the returned baseline and the applied correction run with different
	 * settings.
	 */
	@Override
	public float[] getBaseLine1DByArpls(float[] realSpec, float cwtFactor, double lamada) {
		return AutoBaselineCorrByArpls.getBaseLine1DByArpls(realSpec,cwtFactor,lamada,0.01,50);
	}
	
	/**
	 * Unlike the ARPLS methods, the IARPLS ones take lambda as a boxed Double and add no fixed
	 * arguments.
	 */
	@Override
	public float[] getBaseLine1DByIArpls(float[] initData, float cwtFactor, Double lamada) {
		return AutoBaselineCorrByIarpls.getBaseLine1DByIarpls(initData,cwtFactor,lamada);
	}

	/**
	 * Same inputs as the previous method, but it returns a BaseLineInfo object instead of a bare
	 * float array.
	 */
	@Override
	public BaseLineInfo getBaseLineInfo1DByIArpls(float[] initData, float cwtFactor, Double lamada) {
		return AutoBaselineCorrByIarpls.getBaseLineInfo1DByIarpls(initData,cwtFactor,lamada);
	}

	/**
	 * Takes both factors as boxed values and passes them on unchanged; the corrected data comes
	 * back through realData.
	 */
	@Override
	public void autoBaseLineCor1DByIArpls(float[] realData, Float cwtFactor, Double lamda) {
		AutoBaselineCorrByIarpls.baseLine1DByIarpls(realData,cwtFactor,lamda);
	}

	/**
	 * The polynomial baseline is built in three calls: first the x positions, then the
	 * coefficients fitted at them, then the line evaluated from those coefficients.
	 */
	@Override
	public float[] polyBaseLineCorrectCalPolyFactor(float[] data, int realOrImag, int polyOrder, float[] baseLineX) {
		return PolyBaseLineCorrect.calPolyFactor(data,realOrImag,polyOrder,baseLineX);
	}

	/**
	 * Depends only on dataNum, so one result can serve every spectrum of that length.
	 */
	@Override
	public float[] polyBaseLineCorrectCalBaseLineX(int dataNum) {
		return PolyBaseLineCorrect.calBaseLineX(dataNum);
	}

	/**
	 * Needs the same baseLineX used for the coefficient fit, or the line is evaluated at the wrong
	 * positions.
	 */
	@Override
	public float[] polyBaseLineCorrectCalPolyLine(float[] baseLineX, float[] polyCofficient) {
		return PolyBaseLineCorrect.calPolyLine(baseLineX,polyCofficient);
	}

	/**
	 * Returns a single float computed from data and leaves the array unchanged here.
	 */
	@Override
	public float calDriftCorrectLine(float[] data) {
		return DriftCorrectForSpec.getDCLine(data);
	}

	/**
	 * Four peak-search methods share the PeakPicking routines and each may throw
	 * IllegalArgumentException for bad input.
	 */
	@Override
	public ArrayList<Integer> peakPickingGetPeaks(float[] data,int flag, float threshold, float noiseFactor)
			throws IllegalArgumentException {
		return PeakPicking.getPeaks(data,flag,threshold,noiseFactor);
	}

	@Override
	public ArrayList<Integer> peakPickingGetPeaksInRect(float[] data, float thres_min, float thres_max, float noise_thres)
			throws IllegalArgumentException {
		return PeakPicking.getPeaksInRect(data,thres_min,thres_max,noise_thres);
	}

	@Override
	public int[] peakPickingSearchPeakArea(float[] data, int winWidthIn, int iFactor, float noiseLevel)
			throws IllegalArgumentException {
		return PeakPicking.searchPeakArea(data,winWidthIn,iFactor,noiseLevel);
	}

	/**
	 * Returns one index found near currIndex within startIndex to endIndex.
	 */
	@Override
	public int peakPickingPickNearestPeak(float[] data, int currIndex, float threshold, int startIndex, int endIndex)
			throws IllegalArgumentException {
		return PeakPicking.pickNearestPeak(data,currIndex,threshold,startIndex,endIndex);
	}

	/**
	 * Works on separate real and imaginary arrays, changing them in place.
	 */
	@Override
	public void processPhaseAdjust(float[] real, float[] imag, float deltaPH0, float deltaPH1)
			throws IllegalArgumentException {
		PhaseAdjust.process(real,imag,deltaPH0,deltaPH1);
	}

	/**
	 * This overload works on the 3D array and picks the dimension with dimType.
	 */
	@Override
	public void processPhaseAdjust(float[][][] data, float deltaPH0, float deltaPH1, int dimType)
			throws IllegalArgumentException {
		PhaseAdjust.process(data,deltaPH0,deltaPH1,dimType);
	}

	/**
	 * Returns only a ph0 change computed from deltaPH1, count and pivotIndex; it changes no data.
	 */
	@Override
	public float getDeltaPH0forPivot(float deltaPH1, int count, int pivotIndex) {
		return PhaseAdjust.getDeltaPH0forPivot(deltaPH1, count, pivotIndex);
	}

	/**
	 * getZph and getFph each map one float to another float.
	 */
	@Override
	public float getZph(float zph) {
		return PhaseAdjust.getZph(zph);
	}

	@Override
	public float getFph(float fph) {
		return PhaseAdjust.getFph(fph);
	}

	/**
	 * Takes two phase arrays and returns one new array.
	 */
	@Override
	public float[] phaseCorrectForMultiSpecs(float[] phaseData01, float[] phaseData02) {
		return PhaseCorrectForMultiSpecs.phaseCorrectForMultiSpecs(phaseData01,phaseData02);
	}

	@Override
	public float[] preProcessByCWT(float[] data, float scale) {
		return HarrProcess.preProcessByCWT(data,scale);
	}

	/**
	 * Both noise estimators split data by segment and differ only in the statistic they use.
	 */
	@Override
	public float calculateNoiseLevelWithStdDeviation(float[] data, int segment) {
		return NoiseLevel.byStdDeviation(data,segment);
	}

	@Override
	public float calculateNoiseLevelWithMaxMinDifferent(float[] data, int segment) {
		return NoiseLevel.byMaxMinDifferent(data,segment);
	}

	/**
	 * Returns measures keyed by name, and bad signal or noise input is reported as
	 * IllegalArgumentException.
	 */
	@Override
	public Map<String, Float> calculateSNR(float[] signal, float[] noise) throws IllegalArgumentException {
		return SNR.calculate(signal,noise);
	}

	/**
	 * The transform methods return nothing, so the result is written back into data.
	 */
	@Override
	public void fFT2DTransform(float[][][] data, int mode, int dim) {
		FFT2D.transform(data,mode,dim);
	}

	@Override
	public void fFT2DItransform(float[][][] data, int mode, int dim) {
		FFT2D.itransform(data,mode,dim);
	}

	/**
	 * Like the FFT methods, but it also applies ph0 and ph1.
	 */
	@Override
	public void fPIF2DTransform(float[][][] data, int mode, int dim, float ph0, float ph1) {
		FPIF2D.transform(data,mode,dim,ph0,ph1);
	}

	/**
	 * Returns a new 2D array and does not change data.
	 */
	@Override
	public float[][] hilbertTransform(float[] data) {
		return Hilbert.transform(data);
	}

	@Override
	public void firstPointCorrectReal(float[] data, float factor) {
		FirstPointCorrect.real(data,factor);
	}

	/**
	 * Both wavelet-based pickers delegate to WavPeakPicking; this 2D one may throw IOException.
	 */
	@Override
	public List<int[]> FenleVelPicking_2D(float[][] spec, int num) throws IOException {
		return WavPeakPicking.peakSearching_2D(spec, num);
	}

	@Override
	public List<float[][]> gsdAlgorithm(float[] spec, int[] options, float threshold) {
		return WavPeakPicking.peakSearchingByGSD(spec,options,threshold);
	}

	/**
	 * The one-argument overload uses T1New.
	 */
	@Override
	public float[][] eliminateT1NoiseProcess(float[][] spec) {
		return T1New.executeFit(spec);
	}
	/**
	 * The overload with sgept uses a different class, T1Version2, so the two overloads may give
	 * different results.
	 */
	@Override
	public float[][] eliminateT1NoiseProcess(float[][] spec,int sgept ) {
		return T1Version2.executeFitET1(spec,sgept);
	}
	
	@Override
	public double calShapedPlvl(double pw90, double plvl90, Map<String, String> shapeParams) throws Exception  {
		return CalShapedPulse.calShapedPlvl(pw90,plvl90,shapeParams);
	}

	/**
	 * Makes a new ISTCalculation on every call, so no state carries over between the 1D and 2D
	 * runs.
	 */
	@Override
	public float[] IST_1D(float[] ReInput, float[] ImInput, float[] Indexs, int N, float threshold, int max_iter) {
		return new ISTCalculation().IST_1D(ReInput,ImInput,Indexs,N,threshold,max_iter);
	}

	@Override
	public List<float[][]> IST_2D(float[][] ReInput, float[][] ImInput, float[] index, int N, double threshold, int max_iter)
			throws InterruptedException {
		return new ISTCalculation().IST_2D(ReInput,ImInput,index,N,threshold,max_iter);
	}

	/**
	 * Wraps a native solver in a new object per call; any exception it raises reaches the caller.
	 */
	@Override
	public double[][] ADSpLRU(double[][] normalizedData, double[][] kernelMatrix,double lambda1, double lambda2, double mu) throws Exception {
		return new NativeADSpLRU().ADSpLRU( normalizedData,  kernelMatrix, lambda1,  lambda2,  mu);
	}

	/**
	 * The two icoshift2 overloads differ only in inter, int[] here and int[][] below; the compiler
	 * chooses between them from the declared type of the argument.
	 */
	@Override
	public double[][] icoshift2(int[] option, double[][] data, int target, int[] inter) {
		return new icoshift_2().icoshift2(option, data, target, inter);
	}
    @Override
	public double[][] icoshift2(int[] option, double[][] data, int target, int[][] inter) {
		return new icoshift_2().icoshift2(option, data, target, inter);
	}
}
