/*
 * Computes a smoothed baseline for a one-dimensional real spectrum and can subtract it from the
 * spectrum. Peaks are located from the windowed height of CWT-preprocessed data, which marks which
 * points count as baseline. The main routine then picks a left and a right cut index and fits the
 * middle segment with iarpls, stepping lambda down when no lambda is given. It checks each outer
 * tenth for mismatch and refits mismatched ends with asPLS. Finally it splices the three pieces
 * and Whittaker-smooths the two joins. All methods are static and share only the mutable statics
 * maxIter and ratio.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.fid.linearprediction.LPInterface;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo2;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.BaseLineInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *@ClassName AutoBaselineCorrByIarpls
 *@Description 自动基线校正by Iarpls
 */
public class AutoBaselineCorrByIarpls {

	/**
	 * Shared by every iarplsBaseLineCorrect and asplsBaseLineCorrect call below. Because it is a
	 * mutable static, changing it changes the fit for all callers at once.
	 */
	private static int maxIter = 50;
	/**
	 * Passed as the ratio argument to the same iarpls and asPLS calls as maxIter, so it is also
	 * shared process-wide.
	 */
	private static float ratio = 0.01f;

	/**
	 *@Description 自动基线校正by Iarpls
	 *             The baseline correction by using iarpls algorithm
	 *@param realSpec 原始数据
	 *@param cwtFactor CWT原始数据系数
	 *@param lamada 平滑系数，为null时自适应调整
	 *@return 减去基线后的谱图，如果没有得到基线，返回原始数据
	 */
	public static float[] baseLine1DByIarpls(final float[] realSpec, float cwtFactor,Double lamada){
		// A null baseline or one whose length differs from the input leaves the spectrum
		// untouched. The caller then gets the same array back with no way to tell that correction
		// was skipped.
		float[] z=getBaseLine1DByIarpls(realSpec, cwtFactor, lamada);
		if(z==null||z.length!=realSpec.length){
			return realSpec;
		}

		// The subtraction writes into the caller's array in place. The returned reference is the
		// input array, not a copy.
		for(int i =0;i<realSpec.length;i++){
			realSpec[i]-=z[i];
		}
		return realSpec;
	}


	/**
	 *@Description 计算基线by iarpls
	 *@param realSpec 原始数据
	 *@param cwtFactor CWT原始数据系数
	 *@param lamada 平滑系数，为null时自适应调整
	 *@return 基线，如果返回为null，表示没有基线
	*/

	public static float[] getBaseLine1DByIarpls(float[] realSpec, float cwtFactor, Double lamada){
		// Any exception from the pipeline is logged and swallowed, so callers see only a null
		// result. The start and end log lines are written on both success and failure.
		NmrAlgorithmLog.getLogger4j().info("Start to calculate baseline by Iarpls");
		float[] bc = null;
		BaseLineInfo bcInfo = null;
		try {
			bcInfo=getBaseLine1DByIarpls2(realSpec, cwtFactor, lamada);
			if(bcInfo!=null){
				bc=bcInfo.baseLine;
			}
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error(e.getMessage());
			e.printStackTrace();
		}
		NmrAlgorithmLog.getLogger4j().info("End to calculate baseline by Iarpls");
		return bc;
	}

	/**
	 *@Description 计算基线，不减掉基线，返回计算的框架
	 *@param realSpec 原始数据
	 *@param cwtFactor CWT原始数据系数
	 *@param lamada 平滑系数，为null时自适应调整
	 *@return 基线框架
	 */
	public static BaseLineInfo getBaseLineInfo1DByIarpls(float[] realSpec, float cwtFactor,Double lamada){
		// Same error handling as getBaseLine1DByIarpls, but it returns the whole BaseLineInfo. The
		// baseLine field holds the spliced full-length baseline, while lamada and BaselineMismatch
		// describe the middle segment's fit.
		NmrAlgorithmLog.getLogger4j().info("Start to calculate baseline by Iarpls");
		BaseLineInfo bc = null;
		try {
			
			bc=getBaseLine1DByIarpls2(realSpec, cwtFactor, lamada);
			
		} catch (Exception e) {
			NmrAlgorithmLog.getLogger4j().error(e.getMessage());
			e.printStackTrace();
		}
		NmrAlgorithmLog.getLogger4j().info("End to calculate baseline by Iarpls");
		return bc;
	}

	/**
	*@Description 计算基线 by iarpls，先计算中间区域的基线，再判断左右两边的基线是否匹配，最后拼接并平滑衔接处
	*@param realSpec 一维实部
	*@param cwtFactor CWT原始数据系数
	*@param lamada 平滑系数，为null时自适应调整
	*@return  基线信息
	 */
	private static BaseLineInfo getBaseLine1DByIarpls2(float[] realSpec, float cwtFactor, Double lamada) throws Exception{
		// Only the elapsed-time log uses the timestamps. They do not affect the result.
		long startTime = System.currentTimeMillis();  //获取开始时间
		long currTime=startTime;
		// 获取谱图真实点数
		int dataSize = realSpec.length;
		float factor = 1.5E-3F;
		// stdNoise is measured on CWT data built with the fixed factor 1.5E-3, not with cwtFactor.
		// It sets the mismatch tolerances later on: stdNoise/2 for the middle fit and stdNoise/10
		// for the boundary fits.
		float[] DiffData = HarrProcess.preProcessByRealCWT(realSpec, factor);
		float stdNoise = NoiseLevel.byStdDeviation(DiffData, 16);
		int noiseFactor = 7;
		//--------------------------检测波峰-------------------------------
		List<PeakInfo2> AllPeaks = getAllPeaks(realSpec, noiseFactor, cwtFactor);
		if(AllPeaks==null||AllPeaks.isEmpty()){
			NmrAlgorithmLog.getLogger4j().error("Failed to get peaks");
			throw new Exception("Failed to get peaks");
		}
		//-------------------寻找基线区域，波峰区域标记为false-----------------------
		boolean[] BaselineIdx = new boolean[dataSize];
		boolean[] CleanBaseIdx = new boolean[dataSize];//严格的用于取阈值的基线
		for (int i = 0; i < dataSize; i++) {
			BaselineIdx[i] = true;
			CleanBaseIdx[i]=true;
		}
		// BaselineIdx keeps peak points out of the windowed averages used for the cut search.
		// CleanBaseIdx additionally drops the two ends below, so the thresholds come from the
		// interior only.
		for (int i = 0; i < AllPeaks.size(); i++) {
			int peakStart = AllPeaks.get(i).startIndex;
			int peakEnd = AllPeaks.get(i).endIndex;
			for (int j = peakStart; j <= peakEnd; j++) {
				BaselineIdx[j] = false;
				CleanBaseIdx[j]=false;
			}
		}
		//计算基线阈值时，舍弃左右两端各约1/15的区域
		int tempSize=(int)Math.round(dataSize/15.0);
		for(int i=0;i<tempSize;i++){
			CleanBaseIdx[i]=false;
		}
		for(int i=dataSize-tempSize-1;i<dataSize;i++){
			CleanBaseIdx[i]=false;
		}
		//取平均值
		float sum = 0f;
		int num=0;
		for (int i =0;i< dataSize;i++) {
			if(CleanBaseIdx[i]){
				sum+=realSpec[i];
				num++;
			}
		}
		// averageValue is the mean of clean baseline points. It is the fallback for both edge
		// thresholds and the reference level for negative-peak and peak-extension tests.
		float averageValue = sum / num;

		// 计算左边1/12部分的阈值
		float sumLeft = 0f;
		int numLeft=0;
		// Example: dataSize 1500 gives round(125), so indices 0..124 are scanned. Most of these
		// are already excluded by the 1/15 trim, so only clean points 100..124 can contribute.
		for (int i = 0; i < Math.round(dataSize / 12.0); i++) {
			if(CleanBaseIdx[i]){
				sumLeft+=realSpec[i];
				numLeft++;
			}
		}
		// If no clean point survives in the edge twelfth, the edge threshold falls back to the
		// global baseline mean.
		float LeftThreshold = averageValue;
		if (numLeft > 0)
			LeftThreshold = sumLeft / numLeft;


		// 计算右边1/12部分的阈值
		float sumRight = 0f;
		int numRight=0;
		// The right twelfth mirrors the left one, starting one point earlier: for dataSize 1500 it
		// runs over 1374..1499.
		for (int i = dataSize - (int)Math.round(dataSize / 12.0)-1; i < dataSize; i++) {
			if(CleanBaseIdx[i]){
				sumRight+=realSpec[i];
				numRight++;
			}
		}
		float RightThreshold = averageValue;
		if (numRight > 0)
			RightThreshold = sumRight / numRight;
		//---------------设定两边谱图切割位置-----------------------
		//结合最小噪声和阈值，从两边往中间进行扫描，
		//判断扫描区域的平均值与阈值的关系，如果越过阈值，且为基线，则记录索引位置
		float noiseLevel = stdNoise * noiseFactor;
		// Stays 1 if no window mean ever crosses the threshold, so the middle segment then starts
		// at index 1.
		int LeftIndex = 1;
		int Window =2;// 利用前后各Window个点的平均值来反应当前点
		// The search band for the left cut. For dataSize 1500, minLeftIdx is 14 and maxLeftIdx is
		// 149; the band test below is strict, so only 15..148 accept a crossing directly.
		int minLeftIdx = (int) Math.round(dataSize / 100.0) - 1;
		int maxLeftIdx = (int) Math.round(dataSize / 10.0) - 1;

		// The scan direction depends on which side of the threshold the first point lies. The cut
		// is placed at the first index where the 5-point mean over baseline points crosses to the
		// other side.
		if (realSpec[0] >= LeftThreshold) {
			for (int n = Window; n < dataSize - Window; n++) {

				// 如果前后Window个点的平均值小于阈值
				float LeftValue = average(realSpec, n - Window, n + Window, BaselineIdx);
				if (LeftValue < LeftThreshold) {

					// When the crossing lies inside the band, the point itself is used if it is
					// baseline. Otherwise the nearest baseline point is searched leftward down to
					// minLeftIdx, then rightward.
					if (n > minLeftIdx && n < maxLeftIdx) {

						// 非连续谱的谱图处理
						// 缩短谱图的大小，找到平均值小于阈值的点的位置是基线的第一个点
						if (BaselineIdx[n]) {
							LeftIndex = n;
							break;
						}

						// findValidIndex returns -1 when nothing is found, which lets the next
						// search run; a non-negative index ends the outer scan.
						LeftIndex = findValidIndex(n, minLeftIdx, BaselineIdx, -1, dataSize);
						if (LeftIndex > -1) {
							break;
						}
						LeftIndex = findValidIndex(n, minLeftIdx, BaselineIdx, 1, dataSize);
						if (LeftIndex > -1) {
							break;
						}
					} else {

						// A crossing outside the band is clamped to maxLeftIdx, with the same
						// baseline-point fallback searches around it.
						if (BaselineIdx[maxLeftIdx]) {
							LeftIndex = maxLeftIdx;
							break;
						}

						// 找左边
						LeftIndex = findValidIndex(maxLeftIdx, minLeftIdx, BaselineIdx, -1, dataSize);
						if (LeftIndex > -1) {
							break;
						}

						// 找右边
						LeftIndex = findValidIndex(maxLeftIdx, minLeftIdx, BaselineIdx, 1, dataSize);
						if (LeftIndex > -1) {
							break;
						}
					}

				}
			}
		} else if (realSpec[0] < LeftThreshold) {
			// Mirror of the branch above for a first point below the threshold: it waits for the
			// windowed mean to rise to or above LeftThreshold.
			for (int n = Window; n < dataSize - Window; n++) {

				// 如果前后Window个点的平均值大于等于阈值
				float LeftValue = average(realSpec, n - Window, n + Window, BaselineIdx);
				if (LeftValue >= LeftThreshold) {

					if (n > minLeftIdx && n < maxLeftIdx) {

						// 非连续谱的谱图处理
						// 缩短谱图的大小，找到平均值越过阈值的点的位置是基线的第一个点
						if (BaselineIdx[n]) {
							LeftIndex = n;
							break;
						}

						// 找左边
						LeftIndex = findValidIndex(n, minLeftIdx, BaselineIdx, -1, dataSize);
						if (LeftIndex > -1) {
							break;
						}

						// 找右边
						LeftIndex = findValidIndex(n, minLeftIdx, BaselineIdx, 1, dataSize);
						if (LeftIndex > -1) {
							break;
						}
					} else {

						if (BaselineIdx[maxLeftIdx]) {
							LeftIndex = maxLeftIdx;
							break;
						}

						// 找左边
						LeftIndex = findValidIndex(maxLeftIdx, minLeftIdx, BaselineIdx, -1, dataSize);
						if (LeftIndex > -1) {
							break;
						}

						// 找右边
						LeftIndex = findValidIndex(maxLeftIdx, minLeftIdx, BaselineIdx, 1, dataSize);
						if (LeftIndex > -1) {
							break;
						}
					}

				}
			}

		}

		int minRightIdx = 0;
		int maxRightIdx = 0;
		int RightIndex = dataSize - 1;
		// For dataSize 1500: minRightIdx is 1350 and maxRightIdx is 1485. The strict band test
		// accepts crossings at 1351..1484, and RightIndex defaults to the last point.
		minRightIdx = (int) (dataSize - Math.round(dataSize / 10.0));
		maxRightIdx = (int) (dataSize - Math.round(dataSize / 100.0));

		// The right cut scans from the end toward the start with the same rules as the left. Its
		// fallback searches go rightward first, then leftward down to index 1.
		if (realSpec[dataSize - 1] >= RightThreshold) {

			for (int m = dataSize - Window - 1; m >= Window; m--) {

				// 如果前后Window个点的平均值小于阈值
				float RightValue = average(realSpec, m - Window, m + Window, BaselineIdx);
				if (RightValue < RightThreshold) {

					if (m > minRightIdx && m < maxRightIdx) {

						// 非连续谱的谱图处理
						// 缩短谱图的大小，找到平均值小于阈值的点的位置是基线的最后一个点
						if (BaselineIdx[m]) {
							RightIndex = m;
							break;
						}

						// 找右边
						RightIndex = findValidIndex(m, maxRightIdx, BaselineIdx, 1, dataSize);
						if (RightIndex > -1) {
							break;
						}

						// 找左边
						RightIndex = findValidIndex(m, 1, BaselineIdx, -1, dataSize);
						if (RightIndex > -1) {
							break;
						}
					} else {

						if (BaselineIdx[minRightIdx]) {
							RightIndex = minRightIdx;
							break;
						}

						// 找右边
						RightIndex = findValidIndex(minRightIdx, maxRightIdx, BaselineIdx, 1, dataSize);
						if (RightIndex > -1) {
							break;
						}

						// 找左边
						RightIndex = findValidIndex(minRightIdx, 1, BaselineIdx, -1, dataSize);
						if (RightIndex > -1) {
							break;
						}

					}
				}
			}

		} else if (realSpec[dataSize - 1] < RightThreshold) {

			for (int m = dataSize - Window - 1; m >= Window; m--) {

				// 如果前后Window个点的平均值大于等于阈值
				float RightValue = average(realSpec, m - Window, m + Window, BaselineIdx);
				if (RightValue >= RightThreshold) {

					if (m > minRightIdx && m < maxRightIdx) {

						// 非连续谱的谱图处理
						// 缩短谱图的大小，找到平均值越过阈值的点的位置是基线的最后一个点
						if (BaselineIdx[m]) {
							RightIndex = m;
							break;
						}

						// 找右边
						RightIndex = findValidIndex(m, maxRightIdx, BaselineIdx, 1, dataSize);
						if (RightIndex > -1) {
							break;
						}

						// 找左边
						RightIndex = findValidIndex(m, 1, BaselineIdx, -1, dataSize);
						if (RightIndex > -1) {
							break;
						}
					} else {
						if (BaselineIdx[minRightIdx]) {
							RightIndex = minRightIdx;
							break;
						}

						// 找右边
						RightIndex = findValidIndex(minRightIdx, maxRightIdx, BaselineIdx, 1, dataSize);
						if (RightIndex > -1) {
							break;
						}

						// 找左边
						RightIndex = findValidIndex(minRightIdx, 1, BaselineIdx, -1, dataSize);
						if (RightIndex > -1) {
							break;
						}

					}
				}
			}
		}

		//-------------------计算中间区域的基线-----------------------------------------------
		float[] midRealSpec = AlgorithmUtils.arrayCopy(realSpec, LeftIndex, RightIndex);
		List<PeakInfo2> MidAllPeaks = getAllPeaks(midRealSpec, noiseFactor, cwtFactor);
		List<PeakInfo2> MidNegaPeaks = GetNegaPeaks(midRealSpec, MidAllPeaks,noiseLevel, averageValue);
		BaseLineInfo baseLineInfo_mid = null;
		// Without a caller lambda, AdjustLamda tries 1E13 and divides by ten until the middle fit
		// no longer reports a mismatch.
		if (lamada == null) {
			
			baseLineInfo_mid = AdjustLamda(midRealSpec, 1E13, cwtFactor, MidNegaPeaks,
					MidAllPeaks, stdNoise, averageValue, LeftThreshold, RightThreshold);
		} else {
			baseLineInfo_mid = AutoIarPLS1(midRealSpec, lamada, cwtFactor, MidNegaPeaks,
					MidAllPeaks, stdNoise, averageValue, LeftThreshold, RightThreshold);
		}
		NmrAlgorithmLog.getLogger4j().info("Lamada is "+baseLineInfo_mid.lamada);
		NmrAlgorithmLog.getLogger4j().info("BaselineMismatch is " + baseLineInfo_mid.BaselineMismatch);

		// The lambda found for the middle segment is reused for every boundary and edge fit below,
		// so all pieces share one smoothness level.
		double adjustLamada = baseLineInfo_mid.lamada;
		float[] iarPLSBaseLine_mid = baseLineInfo_mid.baseLine;

		//----------------判断两边基线是否不匹配---------------------------------------
        float[] leftRealSpec = AlgorithmUtils.arrayCopy(realSpec, 0, dataSize / 10);
		List<PeakInfo2> TestLeftPeaks =  getAllPeaks(leftRealSpec, noiseFactor, cwtFactor);
		List<PeakInfo2> TestLeftNegaPeaks =null;
        if(TestLeftPeaks!=null&&!TestLeftPeaks.isEmpty()){
        	TestLeftNegaPeaks = GetNegaPeaks(leftRealSpec, TestLeftPeaks, noiseLevel, averageValue);
        }
		BaseLineInfo bcInfo_left=AutoIarPLS_boundary(leftRealSpec, adjustLamada,TestLeftNegaPeaks, TestLeftPeaks, stdNoise);
		boolean LeftMismatch=bcInfo_left.BaselineMismatch;
		// If the left side matches, this crop of the boundary fit becomes the left piece: points
		// 0..LeftIndex-1, the same span the edge fits below cover.
		float[] iarPLSBaseLine_left=AlgorithmUtils.arrayCopy(bcInfo_left.baseLine, 0, LeftIndex-1);
		
        float[] rightRealSpec = AlgorithmUtils.arrayCopy(realSpec, (int)(dataSize - Math.round(dataSize / 10.0)), dataSize - 1);
		List<PeakInfo2> TestRightPeaks = getAllPeaks(rightRealSpec, noiseFactor, cwtFactor);
		List<PeakInfo2> TestRightNegaPeaks =null;
        if(TestRightPeaks!=null&&!TestRightPeaks.isEmpty()){
        	TestRightNegaPeaks = GetNegaPeaks(rightRealSpec, TestRightPeaks, noiseLevel, averageValue);
        }
		BaseLineInfo bcInfo_right=AutoIarPLS_boundary(rightRealSpec, adjustLamada,TestRightNegaPeaks, TestRightPeaks, stdNoise);
		boolean RightMismatch=bcInfo_right.BaselineMismatch;
		int size_right=bcInfo_right.baseLine.length;
		// The crop is aligned to the end of the right tenth. Example: dataSize 1000 gives a
		// 100-point boundary fit over 900..999. With RightIndex 950, elements 51..99 are taken,
		// which are spectrum points 951..999.
		float[] iarPLSBaseLine_right=AlgorithmUtils.arrayCopy(bcInfo_right.baseLine, size_right-(dataSize-RightIndex)+1, size_right-1);

		//---------------生成左右两边的波峰波谷信息---------------------------
		leftRealSpec = AlgorithmUtils.arrayCopy(realSpec, 0, LeftIndex - 1);
		List<PeakInfo2> LeftAllPeaks =  getAllPeaks(leftRealSpec, noiseFactor, cwtFactor);

		List<PeakInfo2> LeftNegaPeaks =null;
      if(LeftAllPeaks!=null&&!LeftAllPeaks.isEmpty()){
      	LeftNegaPeaks= GetNegaPeaks(leftRealSpec, LeftAllPeaks, noiseLevel, averageValue);
       }

		rightRealSpec = AlgorithmUtils.arrayCopy(realSpec, RightIndex + 1, dataSize - 1);
		List<PeakInfo2> RighAllPeaks = getAllPeaks(rightRealSpec, noiseFactor, cwtFactor);
		List<PeakInfo2> RighNegaPeaks =null;
        if(RighAllPeaks!=null&&!RighAllPeaks.isEmpty()){
        	RighNegaPeaks = GetNegaPeaks(rightRealSpec, RighAllPeaks, noiseLevel, averageValue);
        }

	      float[] iarPLSBaseLine =null;
		// The four branches differ only in which edge pieces are refitted with asPLS: a mismatched
		// side is refitted, a matching side keeps its cropped boundary fit. All four then apply
		// the same join smoothing.
		if (LeftMismatch && RightMismatch) {
			// Edge flags: 1 marks a baseline point, 0 marks a point inside a detected peak, and
			// negPeakflag gets -1 inside negative peaks. These are the two flag arrays
			// asplsBaseLineCorrect receives.
			int[] peakflag_left = new int[LeftIndex];
			int[] negPeakflag_left = new int[LeftIndex];
			for(int i=0;i<LeftIndex;i++){
				peakflag_left[i]=1;
				negPeakflag_left[i]=1;
			}
			if(LeftAllPeaks!=null){
				for(PeakInfo2 pInfo2:LeftAllPeaks){
					int start=pInfo2.startIndex;
					int end=pInfo2.endIndex;
					for(int i=start;i<=end;i++){
						peakflag_left[i]=0;
					}
				}
			}
			if(LeftNegaPeaks!=null){
				for(PeakInfo2 pInfo2:LeftNegaPeaks){
					int start=pInfo2.startIndex;
					int end=pInfo2.endIndex;
					for(int i=start;i<=end;i++){
						negPeakflag_left[i]=-1;
					}
				}
			}
			  float[] asPLSBaseLine_left=new LPInterface().asplsBaseLineCorrect(leftRealSpec, adjustLamada, maxIter, ratio, peakflag_left, negPeakflag_left);
			  int rightSize=dataSize-RightIndex-1;
			  int[] peakflag_right = new int[rightSize];
				int[] negPeakflag_right = new int[rightSize];
				for(int i=0;i<rightSize;i++){
					peakflag_right[i]=1;
					negPeakflag_right[i]=1;
				}
				// This null test is on the array just allocated, so it always passes. The loop
				// then reads RighAllPeaks directly, unlike the guarded left-side and
				// single-mismatch code.
				if(negPeakflag_right!=null){
					for(PeakInfo2 pInfo2:RighAllPeaks){
						int start=pInfo2.startIndex;
						int end=pInfo2.endIndex;
						for(int i=start;i<=end;i++){
							peakflag_right[i]=0;
						}
					}
				}
				if(RighNegaPeaks!=null){
					for(PeakInfo2 pInfo2:RighNegaPeaks){
						int start=pInfo2.startIndex;
						int end=pInfo2.endIndex;
						for(int i=start;i<=end;i++){
							negPeakflag_right[i]=-1;
						}
					}
				}
				float[] asPLSBaseLine_right=new LPInterface().asplsBaseLineCorrect(rightRealSpec, adjustLamada, maxIter, ratio, peakflag_right, negPeakflag_right);
			  
			  // Splicing order is left, middle, right, so the result has one entry per spectrum
			  // point when the pieces have the lengths computed above.
			  iarPLSBaseLine=AlgorithmUtils.arraySplicing(asPLSBaseLine_left,iarPLSBaseLine_mid);
			  iarPLSBaseLine=AlgorithmUtils.arraySplicing(iarPLSBaseLine,asPLSBaseLine_right);

			//左衔接线
			int startIndex_left=Math.max(0, LeftIndex-200);
			int endIndex_left=Math.min(LeftIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_left, endIndex_left);
			float[] iarPLSBaseLine_smoothleft=new LPInterface().whittaker(z_crossing_smooth, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothleft, 0, iarPLSBaseLine, startIndex_left, iarPLSBaseLine_smoothleft.length);
			//右衔接线
			int startIndex_right=Math.max(RightIndex-200, 0);
			int endIndex_right=Math.min(RightIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth1=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_right, endIndex_right);
			float[] iarPLSBaseLine_smoothright=new LPInterface().whittaker(z_crossing_smooth1, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothright, 0, iarPLSBaseLine, startIndex_right, iarPLSBaseLine_smoothright.length);

		} else if (!LeftMismatch && RightMismatch) {
			int rightSize=dataSize-RightIndex-1;
			int[] peakflag_right = new int[rightSize];
			int[] negPeakflag_right = new int[rightSize];
			for(int i=0;i<rightSize;i++){
				peakflag_right[i]=1;
				negPeakflag_right[i]=1;
			}
			if(RighAllPeaks!=null){
				for(PeakInfo2 pInfo2:RighAllPeaks){
					int start=pInfo2.startIndex;
					int end=pInfo2.endIndex;
					for(int i=start;i<=end;i++){
						peakflag_right[i]=0;
					}
				}
			}
			if(RighNegaPeaks!=null){
				for(PeakInfo2 pInfo2:RighNegaPeaks){
					int start=pInfo2.startIndex;
					int end=pInfo2.endIndex;
					for(int i=start;i<=end;i++){
						negPeakflag_right[i]=-1;
					}
				}
			}
			float[] asPLSBaseLine_right=new LPInterface().asplsBaseLineCorrect(rightRealSpec, adjustLamada, maxIter, ratio, peakflag_right, negPeakflag_right);
			iarPLSBaseLine=AlgorithmUtils.arraySplicing(iarPLSBaseLine_left, iarPLSBaseLine_mid);
			iarPLSBaseLine=AlgorithmUtils.arraySplicing(iarPLSBaseLine, asPLSBaseLine_right);

			//左衔接线
			int startIndex_left=Math.max(0, LeftIndex-200);
			int endIndex_left=Math.min(LeftIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_left, endIndex_left);
			float[] iarPLSBaseLine_smoothleft=new LPInterface().whittaker(z_crossing_smooth, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothleft, 0, iarPLSBaseLine, startIndex_left, iarPLSBaseLine_smoothleft.length);
			//右衔接线
			int startIndex_right=Math.max(RightIndex-200, 0);
			int endIndex_right=Math.min(RightIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth1=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_right, endIndex_right);
			float[] iarPLSBaseLine_smoothright=new LPInterface().whittaker(z_crossing_smooth1, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothright, 0, iarPLSBaseLine, startIndex_right, iarPLSBaseLine_smoothright.length);

		} else if (LeftMismatch && !RightMismatch) {
			int[] peakflag_left = new int[LeftIndex];
			int[] negPeakflag_left = new int[LeftIndex];
			for(int i=0;i<LeftIndex;i++){
				peakflag_left[i]=1;
				negPeakflag_left[i]=1;
			}
			if(LeftAllPeaks!=null){
				for(PeakInfo2 pInfo2:LeftAllPeaks){
					int start=pInfo2.startIndex;
					int end=pInfo2.endIndex;
					for(int i=start;i<=end;i++){
						peakflag_left[i]=0;
					}
				}
			}
			if(LeftNegaPeaks!=null){
				for(PeakInfo2 pInfo2:LeftNegaPeaks){
					int start=pInfo2.startIndex;
					int end=pInfo2.endIndex;
					for(int i=start;i<=end;i++){
						negPeakflag_left[i]=-1;
					}
				}
			}
			float[] asPLSBaseLine_left=new LPInterface().asplsBaseLineCorrect(leftRealSpec, adjustLamada, maxIter, ratio, peakflag_left, negPeakflag_left);
			iarPLSBaseLine=AlgorithmUtils.arraySplicing(asPLSBaseLine_left, iarPLSBaseLine_mid);
			iarPLSBaseLine=AlgorithmUtils.arraySplicing(iarPLSBaseLine, iarPLSBaseLine_right);

			//左衔接线
			int startIndex_left=Math.max(0, LeftIndex-200);
			int endIndex_left=Math.min(LeftIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_left, endIndex_left);
			float[] iarPLSBaseLine_smoothleft=new LPInterface().whittaker(z_crossing_smooth, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothleft, 0, iarPLSBaseLine, startIndex_left, iarPLSBaseLine_smoothleft.length);
			//右衔接线
			int startIndex_right=Math.max(RightIndex-200, 0);
			int endIndex_right=Math.min(RightIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth1=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_right, endIndex_right);
			float[] iarPLSBaseLine_smoothright=new LPInterface().whittaker(z_crossing_smooth1, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothright, 0, iarPLSBaseLine, startIndex_right, iarPLSBaseLine_smoothright.length);

		} else if (!LeftMismatch && !RightMismatch) {
			iarPLSBaseLine=AlgorithmUtils.arraySplicing(iarPLSBaseLine_left, iarPLSBaseLine_mid);
			iarPLSBaseLine=AlgorithmUtils.arraySplicing(iarPLSBaseLine, iarPLSBaseLine_right);

			//左衔接线
			int startIndex_left=Math.max(0, LeftIndex-200);
			int endIndex_left=Math.min(LeftIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_left, endIndex_left);
			float[] iarPLSBaseLine_smoothleft=new LPInterface().whittaker(z_crossing_smooth, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothleft, 0, iarPLSBaseLine, startIndex_left, iarPLSBaseLine_smoothleft.length);
			//右衔接线
			int startIndex_right=Math.max(RightIndex-200, 0);
			int endIndex_right=Math.min(RightIndex+200, iarPLSBaseLine.length-1);
			float[] z_crossing_smooth1=AlgorithmUtils.ArrSplit(iarPLSBaseLine, startIndex_right, endIndex_right);
			float[] iarPLSBaseLine_smoothright=new LPInterface().whittaker(z_crossing_smooth1, 1E06);
			System.arraycopy(iarPLSBaseLine_smoothright, 0, iarPLSBaseLine, startIndex_right, iarPLSBaseLine_smoothright.length);
		}

      currTime=System.currentTimeMillis();
		NmrAlgorithmLog.getLogger4j().info("iarpls cost time: "+(currTime-startTime));
		// The middle segment's BaseLineInfo is reused as the return value. Only its baseLine is
		// replaced; lamada and BaselineMismatch still describe the middle fit.
		baseLineInfo_mid.baseLine=iarPLSBaseLine;
		return baseLineInfo_mid;
	}

	/**
	*@Description 基线检测
	*@param y 一维实部
	*@param lamda 平滑系数
	*@param TestNegaPeaks 负波峰信息
	*@param TestPeaks 波峰信息
	*@param stdNoise 噪声强度
	*@return 带基线的一些信息
	 */
	private static BaseLineInfo AutoIarPLS_boundary(float[] y, double lamda, List<PeakInfo2> TestNegaPeaks, List<PeakInfo2> TestPeaks, float stdNoise)
			throws Exception {
		// Tests whether one lambda fits a boundary stretch. It fits y with iarpls, weighting only
		// negative-peak flags, then looks at the residual on points outside detected peaks.
		int N = y.length;
		boolean[] BaselineIdx = new boolean[N];
		for (int i = 0; i <N; i++) {
			BaselineIdx[i] = true;
		}
		// TestPeaks is dereferenced without a null check. getAllPeaks returns a list, possibly
		// empty, so an empty list leaves every point as baseline.
		for (int k = 0; k <TestPeaks.size(); k++) {
			int peakStart = TestPeaks.get(k).startIndex;
			int peakEnd = TestPeaks.get(k).endIndex;
			for (int i = peakStart; i <= peakEnd; i++) {
				BaselineIdx[i] = false;
			}
		}

		int[] peakFlag = new int[N];
		for(int i=0;i<N;i++)
			peakFlag[i]=1;
		// Only negative peaks change peakFlag here (to -1). Positive peaks are excluded solely
		// from the residual test via BaselineIdx.
		if (TestNegaPeaks!=null) {
			for (PeakInfo2 pInfo2 : TestNegaPeaks) {
				for (int i = pInfo2.startIndex; i <= pInfo2.endIndex; i++) {
					peakFlag[i] = -1;
				}
			}
		}

		float[] z= new LPInterface().iarplsBaseLineCorrect(y, lamda, ratio, peakFlag, maxIter);
		float[] d=new float[N];
		for(int i=0;i<N;i++)
			d[i]=y[i]-z[i];
		List<Integer> ContiMismatchIdx = new ArrayList<>();
		for (int j = 0; j < N; j++) {
			// Unlike the middle fit, this test is two-sided and tighter: a baseline point counts
			// if |y - z| exceeds stdNoise/10.
			if (BaselineIdx[j] && Math.abs(d[j]) > stdNoise / 10.0F) {
				ContiMismatchIdx.add(j);
			}
		}
			boolean BaselineMismatch = false;
		List<Integer> structArray_start = new ArrayList<>();
		List<Integer> structArray_end = new ArrayList<>();
		List<Integer> currentSegment = new ArrayList<>();
		// The sorted mismatch indices are grouped into runs of consecutive indices. Example:
		// 5,6,7,10,11 gives runs 5..7 and 10..11; the last run is closed after the loop.
		for(int n=0;n<ContiMismatchIdx.size();n++){
			if (currentSegment.isEmpty()) {

				currentSegment.add(ContiMismatchIdx.get(n));
			} else if (ContiMismatchIdx.get(n) == ContiMismatchIdx.get(n - 1) + 1) {

				currentSegment.add(ContiMismatchIdx.get(n));
			} else {
				structArray_start.add(currentSegment.get(0));
				structArray_end.add(currentSegment.get(currentSegment.size() - 1));
				currentSegment.clear();
				currentSegment.add(ContiMismatchIdx.get(n));
			}
		}
		if (!currentSegment.isEmpty()) {
			structArray_start.add(currentSegment.get(0));
			structArray_end.add(currentSegment.get(currentSegment.size() - 1));
		}

		// A run whose end minus start exceeds 200, i.e. at least 202 consecutive points, marks the
		// boundary as mismatched.
		for (int k = 0; k < structArray_start.size(); k++) {
			if (structArray_end.get(k) - structArray_start.get(k) > 200) {
				BaselineMismatch = true;
				break;
			}
		}
		BaseLineInfo baseLineInfo=new BaseLineInfo();
		baseLineInfo.baseLine=z;
		baseLineInfo.BaselineMismatch=BaselineMismatch;
		return baseLineInfo;
	}

	private static BaseLineInfo AdjustLamda(float[] y, double lamda, float cwtFactor, List<PeakInfo2> MidNegaPeaks, 
			List<PeakInfo2> MidAllPeaks, float stdNoise, float averageValue, float LeftThreshold, float RightThreshold) 
					throws Exception{
		
		// Starting with BaselineMismatch true forces at least one fit when lamda is at least 1E8.
		BaseLineInfo bcInfo=new BaseLineInfo();
		bcInfo.BaselineMismatch=true;
		double minLamada = 1.0E8;
		// From the 1E13 passed in, at most six fits run (1E13 down to 1E8). The loop stops at the
		// first fit without mismatch, or after 1E8 is tried.
		while (bcInfo.BaselineMismatch&&lamda >= minLamada) {
			try {
				// A failed fit leaves bcInfo from the previous attempt. If every attempt throws,
				// the returned object is the one created above, with mismatch true and no
				// baseline.
				bcInfo = AutoIarPLS1(y, lamda, cwtFactor, MidNegaPeaks, 
						MidAllPeaks, stdNoise, averageValue, LeftThreshold, RightThreshold);
			} catch (Exception e) {
				NmrAlgorithmLog.getLogger4j().error(e.getMessage() + ". Failed to calculate baseline ! lambda is " + lamda);
				e.printStackTrace();
			}
			// The divide happens after the fit, so bcInfo.lamada holds the value actually used,
			// not the next one.
			lamda = lamda / 10.0;
		}

		return bcInfo;
	}

     private static BaseLineInfo AutoIarPLS1(float[] y, double lamda, float cwtFactor, List<PeakInfo2> midNegaPeaks, 
	            List<PeakInfo2> MidAllPeaks, float stdNoise, float averageValue, float leftThreshold, float rightThreshold) throws Exception
	{
    	// Builds a mask of trustworthy baseline points by removing each peak and, where its edges
    	// sit above the local level, the extended region around it. It then fits iarpls and flags
    	// a mismatch from long positive residual runs outside that mask.
    	int N = y.length;
		boolean[] MidBaselineIdx = new boolean[N];
		for (int i = 0; i < N; i++) {
			MidBaselineIdx[i] = true;
		}
		int PeakNum = MidAllPeaks.size();
		// 去掉波峰，双向查找
		for (int k = 0; k < MidAllPeaks.size(); k++) {
			int iStartOfPeak = MidAllPeaks.get(k).startIndex;
			int iEndOfPeak = MidAllPeaks.get(k).endIndex;
			for (int i = iStartOfPeak; i <= iEndOfPeak; i++) {
				MidBaselineIdx[i] = false;
			}
			float peakThreshold_left = averageValue;
			float peakThreshold_right = averageValue;
			int peakwidth = iEndOfPeak - iStartOfPeak + 1;
			// Edges at or below averageValue keep averageValue as both local thresholds. Only
			// peaks with a high edge get thresholds from the nearby baseline.
			if (y[iStartOfPeak] <= averageValue && y[iEndOfPeak] <= averageValue) {

			} else {
				// 如果波峰的左边沿或右边沿超过阈值

				// 向左查找阈值
				Integer BaselineEnd_index_left =AlgorithmUtils.findSmallerIndex(y, 0, iStartOfPeak, averageValue, "last");
				Integer BaselineStart_index_left = null;
				if (BaselineEnd_index_left == null || (k > 0 &&BaselineEnd_index_left < MidAllPeaks.get(k - 1).endIndex)) {

					BaselineEnd_index_left = null;
				} else {

					// 查找大于阈值的位置
					BaselineStart_index_left = AlgorithmUtils.findLargerIndex(y, 0, BaselineEnd_index_left, averageValue, "last");
					if (k > 0&& (BaselineStart_index_left == null|| BaselineStart_index_left < MidAllPeaks.get(k - 1).endIndex)) {
						BaselineStart_index_left = MidAllPeaks.get(k - 1).endIndex;
					}

				}

				// 向右查找阈值
				Integer BaselineStart_index_right = AlgorithmUtils.findSmallerIndex(y, iEndOfPeak, y.length - 1, averageValue, "first");
				Integer BaselineEnd_index_right = null;
				if (BaselineStart_index_right == null ||(k < PeakNum - 1 && BaselineStart_index_right > MidAllPeaks.get(k + 1).startIndex)) {
					BaselineStart_index_right = null;
				} else {
					// 查找大于阈值的位置，不超过下一个波峰的起点
					BaselineEnd_index_right = AlgorithmUtils.findLargerIndex(y, BaselineStart_index_right, y.length - 1, averageValue, "first");
					if (k < PeakNum - 1&& (BaselineEnd_index_right == null || BaselineEnd_index_right > MidAllPeaks.get(k + 1).startIndex)) {
						BaselineEnd_index_right = MidAllPeaks.get(k + 1).startIndex;
					}

				}

				// calculate peakthreshold_left
				if (BaselineStart_index_left != null && BaselineEnd_index_left != null) {

					// 取区间内基线点的平均值，最多取5倍峰宽的点
					Integer[] LeftvalidIndices = AlgorithmUtils.findTrueIndex(MidBaselineIdx, BaselineStart_index_left, BaselineEnd_index_left);
					// At most 5 times the peak width baseline points are averaged, keeping those
					// nearest the peak. Example: a 20-point peak averages at most 100 points, the
					// last 100 on the left and the first 100 on the right.
					if (LeftvalidIndices.length > 5 * peakwidth) {
						int validSize = LeftvalidIndices.length;
						LeftvalidIndices = AlgorithmUtils.arrayCopy(LeftvalidIndices, validSize - 5 * peakwidth, validSize - 1);
					}

					if ( LeftvalidIndices!=null&&LeftvalidIndices.length > 0) {

						float sum = 0f;
						for (Integer i : LeftvalidIndices) {
							sum += y[i];
						}
						peakThreshold_left = sum / (float) LeftvalidIndices.length;
					}
				}

				// calculate peakthreshold_right
				if (BaselineStart_index_right != null && BaselineEnd_index_right != null) {
					//区间内基线点的索引
					Integer[] RightvalidIndices =AlgorithmUtils.findTrueIndex(MidBaselineIdx, BaselineStart_index_right, BaselineEnd_index_right);
					if (RightvalidIndices.length > 5 * peakwidth) {
						RightvalidIndices = AlgorithmUtils.arrayCopy(RightvalidIndices, 0, 5* peakwidth - 1);
					}
					if ( RightvalidIndices!=null&&RightvalidIndices.length > 0) {
						float sum = 0f;
						for (Integer i : RightvalidIndices) {
							sum += y[i];
						}
						peakThreshold_right = sum / ((float)RightvalidIndices.length);
					}
				}

			}

			// 判断是否应该扩展波峰区域
			if (y[iStartOfPeak] <= peakThreshold_left&& y[iEndOfPeak] <= peakThreshold_right) {
				// 如果点小于阈值，不动
			} else {

				// Where an edge exceeds its local threshold, the peak region is widened outward to
				// where y falls back below that threshold.
				Integer peakstart_index=AlgorithmUtils.findSmallerIndex(y, 0, iStartOfPeak, peakThreshold_left, "last");
				Integer peakend_index=AlgorithmUtils.findSmallerIndex(y, iEndOfPeak, y.length - 1, peakThreshold_right, "first");

				// for the peak start
				if (k == 0) {

					// 如果第一个波峰的起点没有找到
					if (peakstart_index == null) {

						// For the first peak with no crossing, the edge leftThreshold is tried
						// instead. It is accepted only if within N/10 points of the peak start or
						// at index 0 or below; otherwise the start stays put.
						Integer idx = AlgorithmUtils.findSmallerIndex(y, 0, iStartOfPeak, leftThreshold, "last");
						if (idx != null && (iStartOfPeak - idx + 1 <= N/ 10 || idx <= 0)) {
							peakstart_index = idx;
						} else {
							peakstart_index = iStartOfPeak;
						}

					}
				} else if (peakstart_index == null|| peakstart_index <= MidAllPeaks.get(k - 1).endIndex) {
					// 如果与前一个波峰的结束点相隔不远，连接两个点
					if (iStartOfPeak - MidAllPeaks.get(k - 1).endIndex < N/ 10) {

						// Peaks closer than N/10 points are joined by blanking the gap between
						// them. Example: with N 2000, gaps under 200 points are merged.
						peakstart_index = MidAllPeaks.get(k - 1).endIndex;
					} else {
						peakstart_index = iStartOfPeak;
					}
				}
				// Every path must leave a start index, since it bounds the blanking loop below.
				if (peakstart_index == null) {
					peakstart_index = iStartOfPeak;
				}
				// ============================================
				// for the peak end
				if (k < MidAllPeaks.size() - 1) {

					// A found end is discarded if it runs past the next peak's start. The region
					// then either joins the next peak when the gap is under N/10 or stops at the
					// peak's own end.
					if (peakend_index == null|| peakend_index > MidAllPeaks.get(k + 1).startIndex) {

						// 如果两个波峰相隔不远，相连
						// 否则，波峰结束点不动
						if (MidAllPeaks.get(k + 1).startIndex - iEndOfPeak < N/ 10) {
							peakend_index = MidAllPeaks.get(k + 1).startIndex;
						} else {
							peakend_index = iEndOfPeak;
						}
					}

				} else {

					// 最后一个波峰的结束点，向右查找和右阈值的交点
					if (peakend_index == null) {

						// For the last peak, the right edge threshold is tried, accepted within
						// N/10 points of the peak end or at idx >= N.
						Integer idx = AlgorithmUtils.findSmallerIndex(y, iEndOfPeak, y.length - 1, rightThreshold, "first");
						if (idx != null && (idx - iEndOfPeak + 1 <= N / 10 || idx >= N)) {
							peakend_index = idx;
						} else {
							peakend_index = iEndOfPeak;
						}

					}
				}
				if(peakend_index==null)
					peakend_index=iEndOfPeak;


				// 将波峰波谷之间的区域都去掉
				for (int i = peakstart_index; i <= peakend_index; i++) {
					// The blanked region covers the whole widened span, so those points take no
					// part in the mismatch test.
					MidBaselineIdx[i] = false;
				}

			}


		}

		// Only negative peaks are flagged (-1) for the fit; positive peaks affect only the
		// mismatch mask built above.
		int[] peakFlag = new int[N];
		for (int i = 0; i < N; i++)
			peakFlag[i] = 1;

		// Unlike the boundary test, midNegaPeaks is read with no null check. The caller always
		// passes GetNegaPeaks output, which is a list.
		for (PeakInfo2 pInfo2 : midNegaPeaks) {
			for (int i = pInfo2.startIndex; i <= pInfo2.endIndex; i++) {
				peakFlag[i] = -1;
			}
		}

		float[] z;
		z = new LPInterface().iarplsBaseLineCorrect(y, lamda, ratio, peakFlag,
				maxIter);

		float[] d = new float[N];
		for (int i = 0; i < N; i++)
			d[i] = y[i] - z[i];

		List<Integer> ContiMismatchIdx = new ArrayList<>();
		// One-sided test: only points where y rises more than stdNoise/2 above the fitted baseline
		// count, so a baseline lying above the data never flags here.
		float temp = stdNoise / 2.0F;
		for (int j = 0; j < N; j++) {
			if (MidBaselineIdx[j] && d[j] > temp) {
				ContiMismatchIdx.add(j);
			}
		}

		boolean BaselineMismatch = false;
		List<Integer> structArray_start = new ArrayList<>();
		List<Integer> structArray_end = new ArrayList<>();
		List<Integer> currentSegment = new ArrayList<>();

		for (int n = 0; n < ContiMismatchIdx.size(); n++) {
			if (currentSegment.isEmpty()) {

				currentSegment.add(ContiMismatchIdx.get(n));
			} else if (ContiMismatchIdx.get(n) == ContiMismatchIdx.get(n - 1) + 1) {

				currentSegment.add(ContiMismatchIdx.get(n));
			} else {
				structArray_start.add(currentSegment.get(0));
				structArray_end.add(currentSegment.get(currentSegment.size() - 1));
				currentSegment.clear();
				currentSegment.add(ContiMismatchIdx.get(n));
			}
		}
		if (!currentSegment.isEmpty()) {
			structArray_start.add(currentSegment.get(0));
			structArray_end.add(currentSegment.get(currentSegment.size() - 1));
		}

		for (int k = 0; k < structArray_start.size(); k++) {

			// 判断区间是否覆盖基线
			if (structArray_end.get(k) - structArray_start.get(k) + 1 > 400) {
				int minfactor = 4;
				int maxfactor = 6;
				// A run longer than 400 points counts as a mismatch only if detect_peak cannot
				// show it is covered by a peak. The first unconfirmed run sets the flag and ends
				// the check.
				int peakflag= detect_peak(y,structArray_start.get(k),structArray_end.get(k),minfactor,maxfactor,cwtFactor);
				if(peakflag!=1){
					BaselineMismatch=true;
					break;
				}else{
					BaselineMismatch=false;
				}
			}
		}

		BaseLineInfo baseLineInfo=new BaseLineInfo();
		baseLineInfo.baseLine=z;
		baseLineInfo.lamada=lamda;
		baseLineInfo.BaselineMismatch=BaselineMismatch;
		return baseLineInfo;

	}
	
	/**
	 * Returns 1 when the run Start..End looks like a broad peak rather than a baseline error. It
	 * repeats peak picking at noise factors minFactor..maxFactor and stops at the first factor
	 * that passes.
	 */
	private static int detect_peak(float[] y,Integer Start, Integer End,int minFactor,int maxFactor, float cwtFactor){
		int peakFlag=0;
		int N=y.length;
		// BaseLine starts as a copy of y and is not reset between factors. Interpolated segments
		// from earlier factors stay in place for later ones.
		float[] BaseLine=AlgorithmUtils.arrayCopy(y);
		for(int i=minFactor;i<=maxFactor;i++){
			// Peaks are picked on the whole spectrum, not only on the run, so peaks overlapping
			// the run from outside count as well.
			List<PeakInfo2> PeakInfo=getAllPeaks(y, i, cwtFactor);
			int[] BaselineIdx=new int[y.length];
			for(int j=0;j<PeakInfo.size();j++){
				int iStartOfPeak=PeakInfo.get(j).startIndex;
				int iEndOfPeak=PeakInfo.get(j).endIndex;

				// Each peak interior is replaced by a straight chord from its start value to its
				// end value, and those interior points are flagged.
				float iTempStemp = (y[iEndOfPeak] - y[iStartOfPeak]) / (float)(iEndOfPeak-iStartOfPeak);
				for (int k = iStartOfPeak+1; k < iEndOfPeak; k++) {
					BaseLine[k] = BaseLine[iStartOfPeak] + (k - iStartOfPeak) * iTempStemp;
					BaselineIdx[k]=1;
				}
			}
			// peakCount is the number of flagged peak-interior points inside the run, computed by
			// ArrSum over Start..End.
			int peakCount=AlgorithmUtils.ArrSum(BaselineIdx,Start,End);
			int peakwidth=End-Start+1;
			int[] indices=new int[peakwidth];
			for(int k=Start;k<=End;k++){
				// Each run point is checked against the min and max of y within ±HalfWindow. A
				// chord point inside that local range means the chord hugs the data there, as flat
				// baseline would.
				int HalfWindow=Math.max(1, (int)Math.round(1.5E-3*N));
				int start_idx=Math.max(0, k-HalfWindow);
				int end_idx=Math.min(N-1, k+HalfWindow);
				float[] window=AlgorithmUtils.arrayCopy(y,start_idx,end_idx);
				if(BaseLine[k]>=AlgorithmUtils.min(window)&&BaseLine[k]<=AlgorithmUtils.max(window))
					indices[k-Start]=1;
			}
			int BaselineCount=AlgorithmUtils.ArrSum(indices);

			// Example: a 500-point run passes when at least 450 points lie inside peaks and at
			// most 200 chord points sit within the local data range.
			if(peakCount>=(peakwidth*0.9)&&BaselineCount<=(peakwidth*0.4)){
				peakFlag=1;
				break;
			}
		}
		return peakFlag;
	}
	
	/**
	 * Finds peak intervals by sliding a window of 2·HalfWindow+1 points over CWT-preprocessed
	 * data. An interval starts when max−min in the window exceeds noiseFactor times the noise std
	 * and ends when it drops below.
	 */
	private static List<PeakInfo2> getAllPeaks(float[] realSpec, int noiseFactor, float cwtFactor) {
		/*-----1. 谱图的噪声水平 ------
		 * 设置噪声等级，去除小的吸收峰
		 * 使用小波变换后的数据计算噪声水平
		 */
		int length = realSpec.length;
		// Noise is re-estimated on each input with the given cwtFactor. Calls on the middle slice
		// or the edges therefore use their own noise level, not the full spectrum's.
		float[] DiffData = HarrProcess.preProcessByRealCWT(realSpec, cwtFactor);
		float noiseLevel = NoiseLevel.byStdDeviation(DiffData, 16) * noiseFactor;
		int PeakPickState = 0;
		int TempPeakStart = 0;
		int PeakNum = 1;

		/*------2. 波峰定位---------
		 * 通过设置窗口(HalfWindow 一半的窗口) 搜索数据的最大值、最小值，根据窗口内最大值与最小值之差(相对噪声水平)，确定谱峰大致区间
		 */
		int HalfWindow = (int) Math.round(1.5E-3* length);
		// Example: length 4096 gives round(6.144) = 6, a 13-point window. Short inputs get a
		// minimum half-window of 1, i.e. a 3-point window.
		HalfWindow = HalfWindow < 1 ? 1 : HalfWindow;// 窗口至少为1个点
		// Seeds the running max and min with the first full window, 0..2·HalfWindow, so the first
		// loop pass (i == HalfWindow) needs no update.
		MaxMinInfo mInfo = getMaxMin(DiffData, 1 - 1, 2 * HalfWindow);

		float TempWindowMax = mInfo.maxValue;
		float TempWindowMin = mInfo.minValue;
		int TempMaxIndex = mInfo.maxIndex;// 索引->0base
		int TempMinIndex = mInfo.minIndex;
		List<PeakInfo2> peakList = new ArrayList<>();

		// Window centres run from HalfWindow to length-HalfWindow-1, so i+HalfWindow never passes
		// the last index.
		for (int i = HalfWindow; i < length - HalfWindow; i++) {
			if (i != HalfWindow) {
				// The running maximum is updated incrementally while it stays in the window. The
				// window is rescanned only after the old maximum has slid out.
				if (DiffData[i + HalfWindow] >= TempWindowMax && i - HalfWindow <= TempMaxIndex) {
					TempWindowMax = DiffData[i + HalfWindow];
					TempMaxIndex = i + HalfWindow;
				} else if (i - HalfWindow > TempMaxIndex) {// 如果当前窗口不包含之前那个大值

					MaxMinInfo mInfo2 = getMaxMin(DiffData, i - HalfWindow, i + HalfWindow);
					TempWindowMax = mInfo2.maxValue;
					TempMaxIndex = mInfo2.maxIndex;
				}

				// 如果前一次找到的最小值刚移出窗口
				if (TempMinIndex == i - HalfWindow - 1) {
					// When the previous minimum has just left the window, the entering value
					// replaces it only if it is no larger. Otherwise the whole window is
					// rescanned.
					if (DiffData[i + HalfWindow] <= TempWindowMin) {
						TempWindowMin = DiffData[i + HalfWindow];
						TempMinIndex = i + HalfWindow - 1;
					} else {
						MaxMinInfo mInfo2 = getMaxMin(DiffData, i - HalfWindow, i + HalfWindow);
						TempWindowMin = mInfo2.minValue;
						TempMinIndex = mInfo2.minIndex;
					}

				} else {

					if (DiffData[i + HalfWindow] <= TempWindowMin) {

						TempWindowMin = DiffData[i + HalfWindow];
						TempMinIndex = i + HalfWindow - 1;
					}
				}
			}
			// Window height is the peak-detection statistic; it is compared against noiseLevel,
			// which already includes noiseFactor.
			float WindowHeight = TempWindowMax - TempWindowMin;
			/*-----3. 寻峰---------
			 * 窗口高度超过噪声水平时记为波峰开始，低于噪声水平时记为波峰结束
			 */
			if (PeakPickState == 0 && WindowHeight > noiseLevel) {
				// Peak bounds are recorded as window centres, in the same index space as realSpec.
				TempPeakStart = i;
				PeakPickState = 1;
			}
			// An open peak is closed when the height drops below noiseLevel or at the last centre,
			// so a peak running to the end is still reported.
			if (PeakPickState == 1 && (i == length - HalfWindow - 1 || WindowHeight < noiseLevel)) {
				PeakPickState = 0;
				// When the height has dropped, the peak ends at the previous centre, the last one
				// still above noise.
				int TempPeakEnd = WindowHeight < noiseLevel ? i - 1 : i;
				float[] straightline = AlgorithmUtils.linspace(realSpec[TempPeakStart], realSpec[TempPeakEnd], TempPeakEnd - TempPeakStart + 1);
				MaxMinInfo mInfo2 = getMaxMin(realSpec, TempPeakStart, TempPeakEnd);
				// Peak heights are measured against the chord between the peak's end values in
				// realSpec. Example: a chord from 2 to 4 over 3 points is 2,3,4, so a maximum of 5
				// at the middle gives maxhigh 2.
				float maxhigh = mInfo2.maxValue - straightline[mInfo2.maxIndex - TempPeakStart];
				float minhigh = mInfo2.minValue - straightline[mInfo2.minIndex - TempPeakStart];
				int peaktype = 0;// pick peak type
				// Type 0 is positive-like (above the chord with no deep dip, or minimum above
				// -noiseLevel), type 1 lies wholly below the chord with a deep dip, and type 2 is
				// mixed. Only types 1 and 2 are used by GetNegaPeaks.
				if ((maxhigh >= 0 && minhigh > -noiseLevel) || mInfo2.minValue > -noiseLevel) {
					peaktype = 0;
				} else if (maxhigh < 0 && minhigh <= -noiseLevel) {
					peaktype = 1;
				} else {
					peaktype = 2;
				}
				PeakInfo2 peakInfo = new PeakInfo2(TempPeakStart, TempPeakEnd, peaktype);
				peakList.add(peakInfo);
				PeakNum++;
			}
		}
		return peakList;
	}
	
	/*
	 * 负波峰检测
	 */
	private static List<PeakInfo2> GetNegaPeaks(float[] spec, List<PeakInfo2> peaks, float stderr, float averageValue)
	{
		// Returns negative-peak intervals, all tagged type 1. A type-1 peak is kept whole; a
		// type-2 peak contributes sub-intervals around each dip. Type-0 peaks are skipped.
		int peakNum = peaks.size();
		int peakNo = 0;
		List<PeakInfo2> newPeaks = new ArrayList<PeakInfo2>();
		for (int i = 0; i < peakNum; i++)
		{
			int startpos = peaks.get(i).startIndex;
			int endpos = peaks.get(i).endIndex;
			int type = peaks.get(i).type;
			float[] straightline = AlgorithmUtils.linspace(spec[startpos], spec[endpos], endpos - startpos + 1);
			List<Integer> negpeakspos1 = new ArrayList<>();
			List<Integer> negpeakspos2 = new ArrayList<>();
			// A dip must lie more than stderr below the chord and be a strict local minimum over
			// two points each side. The loop starts and ends two points inside the peak so j±2
			// stays within it.
			if (type == 1) {
				for (int j = startpos + 2; j <= endpos - 2; j++)
				{
					// 低于连线且为局部极小值
					if (spec[j] - straightline[j - startpos] < -stderr && (spec[j - 2] > spec[j - 1] && spec[j - 1] > spec[j] && spec[j] < spec[j + 1] && spec[j + 1] < spec[j + 2])) {
						negpeakspos1.add(j);
					}
				}

				// One qualifying dip is enough to keep the whole type-1 interval.
				if (negpeakspos1.size()> 0)
				{
					newPeaks.add(new PeakInfo2(startpos, endpos, 1));
					peakNo++;
				}
			}
			else if (type == 2) {
				for (int j = startpos + 2; j <= endpos - 2; j++)
				{
					if (spec[j] - straightline[j - startpos] < -stderr && (spec[j - 2] > spec[j - 1] && spec[j - 1] > spec[j] && spec[j] < spec[j + 1] && spec[j + 1] < spec[j + 2])) {
						negpeakspos2.add(j);

						int negstartpos = 0;
						// Walks left from the dip to where the residual against the chord turns
						// from positive to negative, or stops at the peak start. This m-1 lookup
						// reads one point before the peak start when m equals startpos.
						for (int m = j; m >= startpos; m--) {
							if (spec[m] - straightline[m - startpos] < 0 && (spec[m - 1] - straightline[m - startpos - 1]) > 0) {
								negstartpos = m;
								break;
							}
							// 没有找到交点时取波峰起点
							if (m == startpos) {
								negstartpos = m;
							}
						}

						// Walks right to where the residual turns back from negative to positive,
						// defaulting to the peak end.
						int negendpos = 0;
						for (int n = j; n <= endpos; n++) {
							// 没有找到交点时取波峰终点
							if (n == endpos) {
								negendpos = n;
							} else if (spec[n] - straightline[n - startpos] < 0 && (spec[n + 1] - straightline[n - startpos + 1]) > 0) {
								negendpos = n;
								break;
							}
						}
						// Dips inside the same below-chord lobe give the same interval, so an
						// exact start/end match suppresses duplicates.
						boolean isInNewPeaks = false;
						if(newPeaks.size()>0){
							for(int k=0;k<newPeaks.size();k++){
								if (newPeaks.get(k).startIndex == negstartpos && newPeaks.get(k).endIndex == negendpos) {
									isInNewPeaks = true;
									break;
								}
							}
						}
						// A sub-interval is kept only if its lowest point lies below the global
						// baseline mean, so dips that stay above the baseline level are ignored.
						if(!isInNewPeaks&&AlgorithmUtils.min(spec, negstartpos, negendpos)<averageValue){
							newPeaks.add(new PeakInfo2(negstartpos, negendpos, 1));
							peakNo++;
						}
					}
				}
			}
		}
		return newPeaks;
	}
	
	
	/**
	 * Returns max and min of data over the inclusive range with their indices; ties keep the first
	 * index. An invalid range is logged and yields null, which callers here dereference directly.
	 */
	private static MaxMinInfo getMaxMin(float[] data, int startIndex, int endIndex){
		
		if (startIndex <= endIndex && endIndex < data.length) {
			
			float dMin, dMax;
			int minIndex, maxIndex;
			dMin = dMax = data[startIndex];
			minIndex = maxIndex = startIndex;
			for (int i = startIndex; i <= endIndex; i++) {
				if (data[i] < dMin) {
					dMin = data[i];
					minIndex = i;
				}
				if (data[i] > dMax) {
					dMax = data[i];
					maxIndex = i;
				}
			}
			return new MaxMinInfo(dMax, dMin, maxIndex, minIndex);
		}
		NmrAlgorithmLog.getLogger4j().error("Input ");
		return null;
	
	}
	/**
	 * Direction -1 scans from startIdx-1 down to endIdx inclusive. Direction 1 scans from
	 * startIdx+1 to dataSize-1 and does not use endIdx. Any other direction, or no true entry,
	 * returns -1.
	 */
	private static int findValidIndex(int startIdx, int endIdx, boolean[] keepIdx, int direction, int dataSize) {
		
		int BoundaryIndex = -1;
		if (direction == -1) {
			for(int d =startIdx-1;d>=endIdx;d--){
				if (keepIdx[d]) {
					BoundaryIndex = d;
					break;
				}
			}
		}else if(direction == 1 ){
			for(int x =startIdx+1;x<dataSize;x++){
				if (keepIdx[x]) {
					BoundaryIndex = x;
					break;
				}
			}
		}
		return BoundaryIndex;
	}
	/**
	 * Mean of data over the inclusive range, counting only points whose bcFlag is true.
	 */
	private static float average(float[] data, int startIndex, int endIndex, boolean[] bcFlag){
		if(data.length==0){
			return Float.MAX_VALUE;
		}
		// An empty array or bad range returns Float.MAX_VALUE. In the cut scans, that value is
		// never below a threshold but always at or above it.
		if (startIndex < 0 || startIndex > endIndex || endIndex > data.length - 1) {
			NmrAlgorithmLog.getLogger4j().error("Input index is invalid: " + startIndex + "," + endIndex);
			return Float.MAX_VALUE;
		} else {
			double sum = 0.0;
			int num = 0;
			for (int i = startIndex; i <= endIndex; i++) {
				if (bcFlag[i]) {
					sum += data[i];
					num += 1;
				}

			}
			// With no flagged point in range this is 0.0/0, i.e. NaN. NaN fails both the < and >=
			// tests in the cut scans, so such a window never triggers a cut.
			return (float) (sum / num);
		}

	}
	
	

}
