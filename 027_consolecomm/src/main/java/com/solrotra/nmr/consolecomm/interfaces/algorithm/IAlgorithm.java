package com.solrotra.nmr.consolecomm.interfaces.algorithm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Processing routines, obtained through IAlgorithmFactory.getAlgorithm().
 */
public interface IAlgorithm {
	/**
	 * 获取半自动基线拟合对象
	 * @return ISemiAutoBaselineCorrect
	 */
	ISemiAutoBaselineCorrect getSemiAutoBaselineCorrect() ;
	/**
	 * 获取2D峰矩阵识别对象
	 * @param spec 频谱数组
	 * @return 2D峰识别对象
	 */
	IPeakPicking2D getPeakPicking2D(float[][] spec);
	
	/**
	 * 寻找参考峰
	 * @param spec		输入原数据
	 * @param freq
	 * @param useAvgVal
	 * @param notUseFreq
	 * @param freqWidth
	 * @param loopCan	寻峰循环次数
	 * @return	参考峰的位置
	 */
	float autoPickPeakRefrence(float[][] spec, double freq, String useAvgVal,double notUseFreq, double freqWidth,
			int loopCan);
	
	// 一维自动相位调整
	float[] autoPhaseCorrect1D( float[] inActReal,boolean autoGetp0p1,
			List<Integer[]> peakInclude, List<Integer[]> peakExclude);

	float autoPhaseCorrectFor1DPh0(float[] inActReal, boolean autoGetp0, float p0);

	float autoPhaseCorrectFor1DPh1(float[] inActReal, boolean autoGetp1, float p1);

	// 二维自动相位调整
	float[] autoPhaseCorrect2D(float[][] inAct);
	
	// lp
	/**
	 * lp预测函数
	 *
	 * @param  inActReal 		传入参数
	 * @param  lpPredictCan 	预测系数的个数
	 * @param  lpFWPoint		向前预测的点数
	 * @param  lpBWPoint		向后预测的点数
	 * @param  xLpPoint		X方向的点数
	 * @param  yLpPoint		Y方向的点数
	 * @param  zLpPoint		Z方向的点数
	 * @param  aLpPoint 		A方向的点数
	 * @param  lpCombinedStyle 	联合类型，向前、向后、向前和向后联合预测
	 * @return 					预测后的数据实数部分
	 * @throws Exception
	 */
	float[][][] lpProcess(float[][][] inActReal,
			int lpPredictCan, int lpFWPoint, int lpBWPoint,
			int xLpPoint, int yLpPoint, int zLpPoint, int aLpPoint, int lpCombinedStyle) throws Exception;

	void lpLoadDLL();
	
	/**
	 * 
	 * @param  outResultReal 	需要做加窗处理的信号实部
	 * @param  wdwParams	窗函数参数
	 * @param  lineBroaden		线宽
	 * @param  wdwStyle		指定的窗函数类型
	 */
	void windowFunctionProcess( float[] outResultReal,
			float[] wdwParams, float lineBroaden, CommonStruct.WDWStyle wdwStyle);

	/**
	 * 
	 * @param  dataFid 	需要做加窗处理的原始信号实部及虚部指针，实部及虚部等长2
	 * @param  wdwParams	窗函数参数
	 * @param  lineBroaden		线宽
	 * @param  wdwStyle		加窗函数类型
	 */
	void windowFunctionProcessDirect( 
			float[][][]  dataFid, float[] wdwParams,
			float lineBroaden, CommonStruct.WDWStyle wdwStyle);

	/**
	 * 
	 * @param  dataFid 	需要做加窗处理的原始信号实部及虚部指针，实部及虚部等长2
	 * @param  wdwParams	窗函数参数
	 * @param  lineBroaden		线宽
	 * @param  yPoint		点数
	 * @param  wdwStyle		加窗函数类型
	 */
	void windowFunctionProcessInDirect( 
			float[][][]  dataFid, float[] wdwParams,
			float lineBroaden, int yPoint, CommonStruct.WDWStyle wdwStyle);


	/**
	 * IllegalArgumentException is unchecked, so declaring it documents it but does not force
	 * callers to catch it.
	 */
	void processDriftCorrect(float[] resultReal, int pointNum) throws IllegalArgumentException;

	void processLeftShift(float[] inputReal, int shift);
		
	/**
	 * FileNotFoundException is checked, so every caller must catch or declare it.
	 */
	int getShiftPoint(float phase,File ctileFile,double freqWidth) throws FileNotFoundException, IllegalArgumentException;
	
	// dosy曲线拟合
	/**
	 * 
	 * @param xData 横坐标
	 * @param yData 纵坐标
	 * @param convergeRatio
	 * @return [k,b,D]
	 */
	double[] dosyFit(double[] xData, double[] yData, double convergeRatio);
	
	// t1拟合
	double[] t1Fit(double[] xData, double[] yData);

	// t2拟合
	double[] t2Fit(double[] xData, double[] yData);
	

	// 线形滤波基线矫正
	void autoBaseLineCorrByFilter(float[] data,boolean autoGetBW);

	// 二维多项式拟合基线校正
	float[][] autoBaselineCorrect2D(float[][] inAct, int polyOrder,
			float base_rate, float rate);

	// ArPLS算法二维基线校正
	/**
	 * ArPLS算法二维基线
	 *
	 * @param  inAct 			传入参数
	 * @param  baseLineHeight
	 * @param  lambd
	 * @return 					校正后的数据
	 * @throws InterruptedException
	 */
	float[][] autoBaseLineCo2DByArpls(float[][] inAct,
			float baseLineHeight, double lambd) throws InterruptedException;

	/**
	 * ArPLS算法一维基线校正
	 *
	 * @param  inAct 			传入参数
	 * @param  baseLineHeight
	 * @param  lambd
	 * @return 					校正后的数据
	 */
	float[] autoBaseLineCor1DByArpls(float[] inAct,float baseLineHeight, double lambd);

	float[] getBaseLine1DByArpls(float[] inAct,float baseLineHeight, double lambd);
	
	// 利用Arpls算法获取基线
	/**
	 * 利用Arpls算法获取一维基线
	 *
	 * @param  inActReal 		传入参数
	 * @param  lamada          lamada
	 * @param  maxRepe 	允许的最大重复次数
	 * @return 					预测后的基线
	 */
	float[] getBaseLine1DByIArpls(float[] inActReal, float lamada, Double maxRepe);

	/**
	 * 获取基线和Lamada(Arpls算法)
	 *
	 * @param 	inActReal 		传入参数
	 * @param  	lamada          lamada
	 * @param  	maxRepe 		允许的最大重复次数
	 * @return 					基线信息
	 */
	BaseLineInfo getBaseLineInfo1DByIArpls(float[] inActReal, float lamada, Double maxRepe);
	
	/**
	 *利用Arpls算法矫正一维基线
	 *
	 * @param  inAct 			传入参数
	 * @param  lamada          lamada
	 * @param  maxRepe 	允许的最大重复次数
	 */
	void autoBaseLineCor1DByIArpls(float[] inAct, Float lamada, Double maxRepe);

	
	// 一维多项式整体拟合基线校正
	float[] polyBaseLineCorrectCalPolyFactor(float[] inResultReal,
			int polyOrder, int lineBasePtr, float lineBaseValue[]);

	float[] polyBaseLineCorrectCalBaseLineX(int lineBasePtr);

	/**
	 * polyFactor has the float[] form returned by polyBaseLineCorrectCalPolyFactor.
	 */
	float[] polyBaseLineCorrectCalPolyLine(float polyFactor[], float[] inResultReal);
	
	float calDriftCorrectLine(float[] inResultReal);

	// wfa(weak fitting algorithm)峰寻找算法
	ArrayList<Integer> peakPickingGetPeaks(float[] point, int precise, float threshold,
			float area) throws IllegalArgumentException;

	// 根据两个阈值找峰
	ArrayList<Integer> peakPickingGetPeaksInRect(float[] point, float positiveThreshold,
			float negitiveThreshold, float area) throws IllegalArgumentException;
	
	// 峰面识别
	int[] peakPickingSearchPeakArea(float [] data,int centre,int range,float noise) throws IllegalArgumentException;
	
	// 寻找最近峰值
	int peakPickingPickNearestPeak(float[] data, int centren, float noise,
			int range, int precise) throws IllegalArgumentException;
	
	// 相位调整
	void processPhaseAdjust(float[] resultReal, float[] resultImag, float initPh0,
			float initPh1) throws IllegalArgumentException;


	void processPhaseAdjust(float[][][] inResultReal, float initPh0, float initPh1,
			int index) throws IllegalArgumentException;

	float getDeltaPH0forPivot(float initPh0, int index, int spectraNum);

	float getZph(float initPh0);

	float getFph(float initPh1);


	float[] phaseCorrectForMultiSpecs(float[] firstSpec, float[] secondSpec);

	float[] preProcessByCWT(float[] temp, float sigma);
	
	
	float calculateNoiseLevelWithStdDeviation(float[] inAct,int inAct2);
	float calculateNoiseLevelWithMaxMinDifferent(float[] inAct, int ptr);
	
	// 计算SNR值
	Map<String,Float> calculateSNR(float[] peaksArea,float[] nos) throws IllegalArgumentException;
	
	/**
	 * Forward and inverse take identical parameters, so swapping the two calls still compiles
	 * without complaint.
	 */
	void fFT2DTransform(float[][][] dataFid, int rank, int length);
	void fFT2DItransform(float[][][] dataFid, int rank, int length);
	
	// 傅里叶变换PIF
	void fPIF2DTransform(float[][][] dataFid, int rank, int length,float initPh0,float initPh1) ;
	
	float[][] hilbertTransform(float[] spInput);


	void firstPointCorrectReal(float[] dataFid, float value);

	List<int[]> FenleVelPicking_2D(float[][] specbak, int recrusiontime) throws IOException;

	List<float[][]> gsdAlgorithm(float[] inActReal, int[] widths, float zoomRatio);

	/**
	 * The one-argument overload takes no skipPointsNum; which count it uses is left to the
	 * implementation.
	 */
	float[][] eliminateT1NoiseProcess(float[][] inResultReal);
	float[][] eliminateT1NoiseProcess(float[][] inResultReal,int skipPointsNum);

	/**
	 * Declares plain Exception, so every caller must catch or rethrow Exception; the same holds
	 * for lpProcess and ADSpLRU.
	 */
	double calShapedPlvl(double using_power, double using_pp, Map<String, String> expPars) throws Exception;

	float[] IST_1D(float[] input, float[] mask, float[] baseline, int maxIter, float convThreshold, int nProt);

	/**
	 * InterruptedException is checked; a caller that swallows it should restore the thread's
	 * interrupt flag.
	 */
	List<float[][]> IST_2D(float[][] inRe, float[][] mask, float[] row, int maxIter, double convergeRatio, int nProt)
			throws InterruptedException;

	double[][] ADSpLRU(double[][] XP, double[][] y0, double pk, double lru, double par_pk) throws Exception;

	/**
	 * The icoshift2 overloads differ only in the last argument, int[] versus int[][]; a bare null
	 * there is ambiguous and will not compile without a cast.
	 */
	double [][]icoshift2(int [] reft,double[][]  X,int wshift,int [] shiftsarray);

	double[][] icoshift2(int[] reft, double[][] X, int wshift, int[][] fft_idx);

}
