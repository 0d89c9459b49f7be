/*
 * Estimates and removes a 1D spectrum baseline with the arPLS routine of LPInterface. The main
 * path splits off an edge of length/32 points at each end and fits those edges with the
 * filter-based fitter. arPLS runs only on the middle, after peak areas are picked and each point
 * is flagged as positive signal, negative signal or baseline; those flags and a piecewise linear
 * first baseline become logistic starting weights. Broad features found in the fitted baseline are
 * re-fitted by line fitting, and the three pieces are joined into one full-length baseline. The
 * two public overloads subtract that baseline from the input in place.
 */
package com.solrotra.nmr.algorithm.spectrum.baseline;

import com.solrotra.nmr.algorithm.common.AlgorithmUtils;
import com.solrotra.nmr.algorithm.common.NmrAlgorithmLog;
import com.solrotra.nmr.algorithm.fid.linearprediction.LPInterface;
import com.solrotra.nmr.algorithm.spectrum.HarrProcess;
import com.solrotra.nmr.algorithm.spectrum.NoiseLevel;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakFlagResult;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakInfo;
import com.solrotra.nmr.algorithm.spectrum.peak.PeakPicking;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Has no fields; each call builds its own LPInterface, so calls share no state.
 */
public class AutoBaselineCorrByArpls {
    /**
     * 1D基线校正方法，返回基线校正后的结果
     *
     * @param realSpec
     *            傅里叶变换后的真实谱
     * @param cwtFactor
     *            当窗口宽度为总谱的 0.1 < cwtFactor < 0.3时，效果最好，实际取做连续小波
     *            变换后的波峰时可取到 0.03，(若4000点则用120点宽的窗口，若1000点则用30点宽的窗口)
     * @param lamada
     *            取值 1e1 ~ 1e9、 1e6附近基线最平滑、值越高基线越平滑，值越低基线越陷到峰里
     */
    public static float[] baseLine1DByArpls(float[] realSpec, float cwtFactor, double lamada) {
        // Fits the whole spectrum directly, with no edge split and no peak flags; lamada is
        // narrowed to float for this call.
        LPInterface lp = new LPInterface();
        float[] z = null;
        try {
            z = lp.arplsBaseLineCorrect(realSpec, (float) lamada, cwtFactor);
        } catch (Exception e) {
            e.printStackTrace();
            NmrAlgorithmLog.getLogger4j().error("Failed to get baseline!");
        }

        // The spectrum is changed in place, and the same array is returned either way, so a failed
        // fit (null or wrong length) leaves the input untouched.
        if (z != null && z.length == realSpec.length) {
            for (int i = 0; i < z.length; i++) {
                realSpec[i] -= z[i];
            }
            return realSpec;
        } else {
            return realSpec;
        }
    }

    /**
     * 1D基线校正方法，返回基线校正后的结果
     *
     * @param realSpec
     *            傅里叶变换后的真实谱
     * @param cwtfactor
     *            当窗口宽度为总谱的 0.1 ~ 0.3时，效果最好，实际取做连续小波变换后的波峰时可取到 0.03，(若4000点则用120点宽的窗口，若1000点则用30点宽的窗口)
     * @param lamda
     *            取值 1e1 ~ 1e9、 1e6附近基线最平滑、值越高基线越平滑，值越低基线越陷到峰里
     * @param threshold
     *            初始基线估计的阈值
     * @param Maxiter
     *            最大迭代次数
     */
    public static float[] baseLine1DByArpls(float[] realSpec, float cwtfactor, double lamda, double threshold, int Maxiter) {
        // A null from the main path leaves realSpec unchanged; otherwise realSpec is corrected in
        // place and returned.
        float[] z = getBaseLine1DByArpls(realSpec, cwtfactor, lamda, threshold, Maxiter);
        if (z != null && z.length == realSpec.length) {
            for (int i = 0; i < realSpec.length; i++) {
                realSpec[i] -= z[i];
            }
            return realSpec;
        } else {
            return realSpec;
        }
    }

    /**
     * Returns the baseline itself, not the corrected spectrum, and only reads realSpec; null means
     * the middle fit failed or had the wrong length.
     */
    public static float[] getBaseLine1DByArpls(float[] realSpec, float cwtfactor, double lamda, double threshold, int Maxiter) {
        return getBaseLine1DByArpls2(realSpec, cwtfactor, lamda, threshold, Maxiter);
    }

    private static float[] getBaseLine1DByArpls2(float[] realSpec, float cwtfactor, double lamda, double threshold, int Maxiter) {
        NmrAlgorithmLog.getLogger4j().info("Start to calculate baseline by Arpls");
        int length = realSpec.length;
        // 舍弃的长度，即两端的部分
        int abandonLength = length / 32;
        float[] temp = new float[length - abandonLength * 2];
        float[] headerData = new float[abandonLength];
        float[] tailData = new float[abandonLength];

        // 分离数据
        for (int i = 0; i < length; i++) {
            // Indices in [0, abandonLength) go to the head, those in [abandonLength, length -
            // abandonLength) go to the middle, and the rest go to the tail.
            if (i < abandonLength) {
                headerData[i] = realSpec[i];
            } else if (i < length - abandonLength) {
                temp[i - abandonLength] = realSpec[i];
            } else {
                tailData[i - abandonLength - temp.length] = realSpec[i];
            }
        }

        // 求前后部基线
        float[] headerBaseLine = AutoBaseLineCorrByFilter.fitBaseLine(headerData, 1600);
        float[] tailBaseLine = AutoBaseLineCorrByFilter.fitBaseLine(tailData, 1600);


        float[] z = null;
        LPInterface lp = new LPInterface();

        // 数据点很少时，保证窗口至少有6个点
        if (temp.length * cwtfactor < 6) {
            cwtfactor = 6.0F / temp.length;
        }

        int diffwin = Math.round(cwtfactor * temp.length);

        // 连续小波变换预处理
        float[] processed = HarrProcess.preProcessByRealCWT(temp, cwtfactor);

        // 估计噪声水平
        float noiseLevel = NoiseLevel.byMaxMinDifferent(processed, 32); // 最大最小差分法确定最大噪音
        // 框峰
        int winWidth = (int) (cwtfactor * processed.length);
        // The result is a flat array of start and end index pairs into temp, read two at a time:
        // index i is the start and i+1 is the end.
        int[] peakInfos = PeakPicking.searchPeakArea(temp, winWidth, 4, noiseLevel);
        ArrayList<PeakInfo> peakResult = new ArrayList<>();
        for (int i = 0; i < peakInfos.length; i += 2) {
            peakResult.add(new PeakInfo(peakInfos[i], peakInfos[i + 1]));
        }

        // With no peak areas every point gets weight 1 and flag 1, so arPLS starts from a uniform
        // fit.
        if (peakResult.size() == 0) {
            int[] peakflag = new int[temp.length];
            float[] w0 = new float[temp.length];
            for (int i = 0; i < temp.length; i++) {// 峰标记、权重
                w0[i] = 1;
                peakflag[i] = 1;
            }
            try {
                z = lp.arplsBaseLineCorrect(temp, lamda, threshold, w0, peakflag, Maxiter);
            } catch (Exception e) {
                NmrAlgorithmLog.getLogger4j().error("Failed to get baseline!");
                return null;
            }

        } else {
            float noiseLevel_col = NoiseLevel.noisedEstStd(temp);
            // The refinement window is 60% of diffwin, with a minimum of 5 points; a diffwin of 6
            // gives round(3.6) = 4, which is raised to 5.
            int SlipWindow = (int) Math.round(diffwin * 0.6);
            if (SlipWindow < 5) {
                SlipWindow = 5;
            }
            PeakFlagResult peakFlagFromRegion = getPeakFlagFrom1DSpec(temp, peakResult, noiseLevel_col, SlipWindow);
            int[] peakflag = peakFlagFromRegion.getPeakflag();
            float[] initBaseLine = peakFlagFromRegion.getInitBaseLine();

            // Points outside every peak area, and baseline points found inside wide areas, come
            // back flagged 0; they are set to 1 here, so arPLS and getInitWeight see only 1 and
            // -1.
            for (int i = 0; i < peakflag.length; i++) {
                if (peakflag[i] == 0) {
                    peakflag[i] = 1;
                }
            }

            // Points outside every peak area keep an initial baseline of 0, so their residual for
            // the weights is the raw intensity.
            float[] w = getInitWeight(temp, peakflag, initBaseLine);
            try {
                z = lp.arplsBaseLineCorrect(temp, lamda, threshold, w, peakflag, Maxiter);
            } catch (Exception e) {
                NmrAlgorithmLog.doubleError("Failed to get baseline!");
                return null;
            }
        }

        // 提取并合并宽峰,避免误删除
        int[] broadPeaks = PeakPicking.broadPeakPick(z, null, 6);
        ArrayList<Integer> broadPeaksList = new ArrayList<>();
        if (broadPeaks.length != 0) {
            broadPeaksList = AlgorithmUtils.intArrayToList(broadPeaks);
            BaselineUtil.MergeBroadBaseLines(broadPeaksList);
        }

        // The check gets a copy of the middle spectrum, so temp is unchanged for lineFitting; its
        // returned list replaces the merged one, and an empty list skips the line fitting.
        broadPeaksList = AutoBaseLineCorrByFilter.checkNegativeSignalForBroadPeaks(broadPeaksList, temp.clone(), 5);

        if (broadPeaksList.size() != 0) {
            broadPeaks = AlgorithmUtils.listToIntArray(broadPeaksList);
            AutoBaseLineCorrByFilter.lineFitting(temp, broadPeaks, z);
        }

        // Only the length of z is checked against the middle; the edges were fitted on arrays of
        // abandonLength points and are copied index for index.
        if (z == null || z.length != temp.length) {
            return null;
        } else {
            float[] baseLine = new float[length];
            for (int i = 0; i < length; i++) {
                if (i < abandonLength) {
                    baseLine[i] = headerBaseLine[i];
                } else if (i < length - abandonLength) {
                    baseLine[i] = z[i - abandonLength];
                } else {
                    // i - abandonLength - temp.length equals i - (length - abandonLength), so tail
                    // position 0 maps to the first point after the middle.
                    baseLine[i] = tailBaseLine[i - abandonLength - temp.length];
                }
            }
            NmrAlgorithmLog.getLogger4j().info("End to calculate baseline by Arpls");
            return baseLine;

        }


    }

    /**
     * @param spec           原谱
     * @param peakRegion     需要进一步处理的区域
     * @param noiseLevel_col 原谱的噪声水平
     * @param slipWindow     用来除去局部噪音区域的滑动窗口
     */
    private static PeakFlagResult getPeakFlagFrom1DSpec(float[] spec, List<PeakInfo> peakRegion, float noiseLevel_col, int slipWindow) {
        int[] iStartOfPeak = null, iEndOfPeak = null;
        // Flags are 1 for positive signal, -1 for negative signal and 0 for baseline. Points in no
        // peak area keep 0 and an initial baseline of 0, and a later overlapping area overwrites
        // earlier values.
        int[] peakflag = new int[spec.length];
        for (int i = 0; i < peakflag.length; i++) { // 大片的噪音峰，标为0
            peakflag[i] = 0;
        }
        float[] SpecInitBaseLine = new float[spec.length];

        for (int i = 0; i < peakRegion.size(); i++) {
            iStartOfPeak = new int[]{peakRegion.get(i).getStart()};
            iEndOfPeak = new int[]{peakRegion.get(i).getEnd()};
            float[] TempSpec = AlgorithmUtils.ArrSplit(spec, iStartOfPeak[0], iEndOfPeak[0]);
            float[] InitBaseLine;
            float[] DelBaseSpec;
            // Each area is taken as inclusive at both ends, giving end - start + 1 points.
            int[] tempPeakflag = new int[iEndOfPeak[0] - iStartOfPeak[0] + 1];
            for (int i1 = 0; i1 < tempPeakflag.length; i1++) {// 峰标记初始化为1
                tempPeakflag[i1] = 1;
            }
            // Areas wider than one twentieth of the spectrum are split into sub-segments by noise
            // refinement; smaller areas are handled as a single chord.
            if (iEndOfPeak[0] - iStartOfPeak[0] + 1 > spec.length / 20) { // 区域较宽，需去除局部噪声
                tempPeakflag = RefiningBaseRegion(TempSpec, slipWindow, tempPeakflag, noiseLevel_col);
                // After the first pass the flags are only 0 or 1, so width minus their sum counts
                // the baseline points. If at most two windows' worth were found, a second pass
                // runs on the same flags with 80% of the window (5 gives 4).
                if (iEndOfPeak[0] - iStartOfPeak[0] + 1 - AlgorithmUtils.ArrSum(tempPeakflag) <= 2 * slipWindow) {
                    int SlipWindow2 = (int) Math.round(slipWindow * 0.8);
                    tempPeakflag = RefiningBaseRegion(TempSpec, SlipWindow2, tempPeakflag, noiseLevel_col);
                }

                // A +1 step in the flag differences opens a segment, and a -1 step closes it one
                // point to the right. An unmatched end gets a start of 1 inserted at the front,
                // and an unmatched start gets the last index as its end.
                int[] PeakFlagDiff = AlgorithmUtils.ArrDiff(tempPeakflag);
                List<Integer> PeakStartIndex = AlgorithmUtils.findIndex(PeakFlagDiff, 1);
                List<Integer> PeakEndIndex = AlgorithmUtils.findIndex(PeakFlagDiff, -1);
                PeakEndIndex = PeakEndIndex.stream().map(v -> v + 1).collect(Collectors.toList());
                if (PeakStartIndex.size() < PeakEndIndex.size()) {
                    PeakStartIndex.add(0, 1);
                } else if (PeakStartIndex.size() > PeakEndIndex.size()) {
                    PeakEndIndex.add(TempSpec.length - 1);
                }

                for (int j = 0; j < PeakStartIndex.size(); j++) {
                    float[] DelBaseSpec2;
                    DelBaseSpec = new float[PeakEndIndex.get(j) - PeakStartIndex.get(j) + 1];
                    // The initial baseline of each segment is the straight line between its two
                    // endpoint intensities, written into SpecInitBaseLine at the area offset;
                    // residuals against it are split into non-negative and negative positions.
                    InitBaseLine = AlgorithmUtils.linspace(TempSpec[PeakStartIndex.get(j)], TempSpec[PeakEndIndex.get(j)], PeakEndIndex.get(j) - PeakStartIndex.get(j) + 1);
                    List<Integer> PosIndex = new ArrayList<>();
                    List<Integer> NegIndex = new ArrayList<>();

                    for (int k = PeakStartIndex.get(j); k <= PeakEndIndex.get(j); k++) {
                        SpecInitBaseLine[k + iStartOfPeak[0]] = InitBaseLine[k - PeakStartIndex.get(j)];
                        DelBaseSpec[k - PeakStartIndex.get(j)] = TempSpec[k] - InitBaseLine[k - PeakStartIndex.get(j)];
                        if (DelBaseSpec[k - PeakStartIndex.get(j)] >= 0) {
                            PosIndex.add(k - PeakStartIndex.get(j));
                        } else {
                            NegIndex.add(k - PeakStartIndex.get(j));
                        }
                    }
                    DelBaseSpec2 = DelBaseSpec;
                    // The index comes back as a float and is cast to an int below.
                    float[] maxIndexAndValue = AlgorithmUtils.findMaxIndexAndValue(DelBaseSpec);
                    float HMaxIndex = maxIndexAndValue[0];
                    float HMax = maxIndexAndValue[1];
                    // Because the tolerance is 0 * HMax, any nonzero residual of the opposite sign
                    // counts as abnormal; a segment without one is flagged wholly 1 here, or
                    // wholly -1 in the other branch.
                    if (DelBaseSpec2[(int) HMaxIndex] > 0) {
                        int abNormalPeak = 0;
                        for (int ni = 0; ni < NegIndex.size(); ni++) {
                            if (Math.abs(DelBaseSpec2[NegIndex.get(ni)]) > 0 * HMax) {
                                abNormalPeak = 1;
                                break;
                            }
                        }
                        if (abNormalPeak == 0) {
                            for (int v = PeakStartIndex.get(j); v <= PeakEndIndex.get(j); v++) {
                                tempPeakflag[v] = 1;
                            }
                        } else {  //有负峰,按噪声阈值逐点标记
                            // Each point is classed against ±4 noise levels: with noise 0.5 it
                            // gets 1 above 2, -1 below -2, and 0 in between.
                            for (int l = 0; l < DelBaseSpec2.length; l++) {
                                if (DelBaseSpec2[l] > 4 * noiseLevel_col) {
                                    tempPeakflag[l + PeakStartIndex.get(j)] = 1;
                                } else if (DelBaseSpec2[l] < -4 * noiseLevel_col) {
                                    tempPeakflag[l + PeakStartIndex.get(j)] = -1;
                                } else {
                                    tempPeakflag[l + PeakStartIndex.get(j)] = 0;
                                }
                            }
                        }
                    } else {
                        // When no residual is above zero, the positive list holds only zero
                        // residuals, and none exceeds the zero tolerance, so the segment is
                        // flagged -1 throughout.
                        int abNormalPeak = 0;
                        for (int ni = 0; ni < PosIndex.size(); ni++) {
                            if (Math.abs(DelBaseSpec2[PosIndex.get(ni)]) > 0 * HMax) {
                                abNormalPeak = 1;
                                break;
                            }
                        }
                        if (abNormalPeak == 0) {
                            for (int v = PeakStartIndex.get(j); v <= PeakEndIndex.get(j); v++) {
                                tempPeakflag[v] = -1;
                            }
                        } else {
                            for (int l = 0; l < DelBaseSpec2.length; l++) {
                                if (DelBaseSpec2[l] > 4 * noiseLevel_col) {
                                    tempPeakflag[l + PeakStartIndex.get(j)] = 1;
                                } else if (DelBaseSpec2[l] < -4 * noiseLevel_col) {
                                    tempPeakflag[l + PeakStartIndex.get(j)] = -1;
                                } else {
                                    tempPeakflag[l + PeakStartIndex.get(j)] = 0;
                                }
                            }
                        }

                    }

                }
                // Copies the refined flags of the area back over the full-spectrum flags, from
                // start through end.
                for (int j = iStartOfPeak[0]; j <= iEndOfPeak[0]; j++) {
                    peakflag[j] = tempPeakflag[j - iStartOfPeak[0]];
                }
            } else { // 区域范围太小，直接按线性基线标记
                // A small area gets one chord from start to end. Points on or above it get 1 and
                // points below it get -1, so no point here stays 0 and both endpoints get 1.
                InitBaseLine = AlgorithmUtils.linspace(spec[iStartOfPeak[0]], spec[iEndOfPeak[0]], iEndOfPeak[0] - iStartOfPeak[0] + 1);
                DelBaseSpec = new float[InitBaseLine.length];
                for (int j = iStartOfPeak[0]; j <= iEndOfPeak[0]; j++) {
                    SpecInitBaseLine[j] = InitBaseLine[j - iStartOfPeak[0]];
                    DelBaseSpec[j - iStartOfPeak[0]] = TempSpec[j - iStartOfPeak[0]] - InitBaseLine[j - iStartOfPeak[0]];
                    if (DelBaseSpec[j - iStartOfPeak[0]] >= 0) {
                        peakflag[j] = 1;
                    } else {
                        peakflag[j] = -1;
                    }
                }
            }
        }
        return new PeakFlagResult(peakflag, SpecInitBaseLine);
    }

    /**
     * 对peakflag标定，删除局部噪音
     */
    private static int[] RefiningBaseRegion(float[] tempSpec, int slipWindow, int[] tempPeakflag, float noiseLevel_col) {
        // Works on the area minus the chord through its first and last points, so the window tests
        // measure deviation from that line; the passed flag array is changed and also returned.
        float[] TempBase = AlgorithmUtils.linspace(tempSpec[0], tempSpec[tempSpec.length - 1], tempSpec.length);// 局部线性基线
        float[] Spec = tempSpec.clone();
        for (int i = 0; i < TempBase.length; i++) {
            Spec[i] = Spec[i] - TempBase[i];
        }
        //开头部分置为0
        for (int i = 0; i < slipWindow; i++) {
            if (i < tempPeakflag.length) {
                tempPeakflag[i] = 0;
            }

        }
        //滑动窗口
        float[] WindowSpec = new float[slipWindow];
        float RegionMax = 0, RegionMin = 0, RegionMean = 0;
        // Window starts run from slipWindow - 1 to length - 1 - slipWindow; 100 points and a
        // window of 5 test windows 4..8 through 94..98, so the last point is never reset by a
        // window.
        for (int i = slipWindow - 1; i <= Spec.length - 1 - slipWindow; i++) {
            WindowSpec = AlgorithmUtils.AssigIndex_Float(Spec, i, i + slipWindow - 1);
            RegionMax = AlgorithmUtils.max(WindowSpec);
            RegionMin = AlgorithmUtils.min(WindowSpec);
            RegionMean = AlgorithmUtils.average(WindowSpec);
            // A window becomes baseline only when its spread is below 6 noise levels and its mean
            // lies within 6 noise levels of the chord. Other flags keep their prior value, so a
            // pass only adds zeros.
            if (Math.abs(RegionMax - RegionMin) < 6 * noiseLevel_col) {
                if (Math.abs(RegionMean) < 6 * noiseLevel_col) {
                    for (int j = i; j < i + slipWindow; j++) {
                        tempPeakflag[j] = 0;
                    }
                }
            }
        }
        return tempPeakflag;
    }

    private static float[] getInitWeight(float[] spec, int[] peakflag, float[] initBaseLine) {
        float[] d = new float[spec.length];
        float[] w = new float[spec.length];
        List<Float> dn = new ArrayList<>();

        for (int i = 0; i < spec.length; i++) {// 计算误差
            // Multiplying by the flag signs the residual by peak direction: a point below the
            // initial baseline in a -1 area gives a positive d and so a low weight, just like a
            // point above it in a 1 area.
            d[i] = peakflag[i] * (spec[i] - initBaseLine[i]);
            if (d[i] < 0) {
                dn.add(d[i]);
            }
        }
        float[] dnArr = new float[dn.size()];
        for (int i = 0; i < dnArr.length; i++) {
            dnArr[i] = dn.get(i);
        }
        // With no negative residuals, the mean and deviation are taken from the raw spectrum
        // instead.
        if (dnArr.length == 0) {
            dnArr = spec;
        }
        float meanAndStd[] = new float[2];
        meanAndStd[0] = AlgorithmUtils.average(dnArr);
        meanAndStd[1] = NoiseLevel.StandardDiviation(dnArr);
        // 逻辑斯蒂权重
        for (int i = 0; i < w.length; i++) {
            // The weight is 1 / (1 + exp(2(d - (2σ - μ)) / σ)), using the mean μ and deviation σ
            // of the negative residuals, or of the whole spectrum when there are none. With μ = 0
            // and σ = 1, d = 0 gives about 0.98, d = 2 gives 0.5, and d = 4 gives about 0.018.
            // Identical values give σ = 0, which yields weights of 0, 1 or NaN.
            w[i] = (float) (1 / (1 + Math.exp(2 * (d[i] - (2 * meanAndStd[1] - meanAndStd[0])) / meanAndStd[1])));
        }
        return w;
    }

}
