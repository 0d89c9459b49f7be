package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.data.FidSpecData;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.GradShimInfoParam;

import java.util.List;
import java.util.Map;

/**
 * The map returned by getShimMatrixChanges has the same Map<String, Integer> type that
 * genGradShimMatrix takes as shim, so one can be passed straight into the other. calNewShimValues
 * and calShimValues return a double and also take arrays (double[] and int[]). Java passes arrays
 * by reference, so any writes the implementation makes to them are visible to the caller, and a
 * fresh array should be passed if the caller's copy must stay intact. getValidPoints and
 * getOptValidPoints both return int index lists; the second is further bounded by startPos and
 * endPos. NumOfIterations is declared as a double, not an int, wherever it appears. isFirstPSL in
 * startShim is an int, not a boolean. Most of the long signatures mix many booleans and Strings,
 * so the compiler cannot catch a swapped argument.
 */
public interface IGradShim1DInterface {
    /**
     * 获取梯度脉冲之后的谱图实部数据
     * @param spec2D_zyk
     * @param index_FID
     * @return
     */
    List<Float> getGradProfile(FidSpecData spec2D_zyk, int index_FID);

    /**
     * 计算梯度场图
     * @param selected1DFieldMapPath
     * @param behaveGroup
     * @param scale1DFitArea2AllSpect
     * @param check
     * @param NumOfIterations
     * @param threshold
     * @param strSolvent
     */
    boolean calGradMap(String selected1DFieldMapPath, int behaveGroup, GradShimInfoParam scale1DFitArea2AllSpect, List<Integer> check, double NumOfIterations, double threshold, String strSolvent);

    /**
     * 计算生成匀场矩阵
     * @param strSolvent
     * @param check
     * @return
     */
    Map<String, Integer> getShimMatrixChanges(String strSolvent, boolean check);

    /**
     * 生成匀场矩阵
     * @param shimChannelsList
     * @param shim
     * @return
     */
    boolean genGradShimMatrix(List<String> shimChannelsList, Map<String, Integer> shim);

    /**
     * 获取根据溶剂选择出来的矩阵
     * @return
     */
    Map<String, List<Integer>> getGradShimMatrix();

    /**
     * 获取匀场通道的磁场
     * @param values
     * @param num_p
     * @param startIndex
     * @param endIndex
     * @param mChannelFieldcef_lsfrq
     * @return
     */
    List<Double> getCurrFiled(String values, int num_p, int startIndex, int endIndex, double mChannelFieldcef_lsfrq);

    /**
     * 开始1D匀场图制作和匀场
     * @param ifCicleExp
     * @param needInitPreScan
     * @param vt8AutoGradAndShim
     * @param x
     * @param imagData1D
     * @param sNuc
     * @param curSolvent
     * @param selected1DFieldMapPath
     * @param scale1DFitArea2AllSpect
     * @param mTimes
     * @param selected
     * @param hasNextTuneExp
     * @param saveShimValues
     * @param ifChangeShimToNegative
     * @param curProbePanelMotorZ
     */
    boolean startMakeGrad1DMapAndShim(boolean ifCicleExp, boolean needInitPreScan, boolean vt8AutoGradAndShim, String x, Map<String, String> imagData1D, String sNuc, String curSolvent, String selected1DFieldMapPath, int scale1DFitArea2AllSpect, boolean mTimes, boolean selected, boolean hasNextTuneExp, boolean saveShimValues, boolean ifChangeShimToNegative, boolean curProbePanelMotorZ);

    /**
     * 匀场
     * @param curWsNucNoDecoupleName
     * @param selected1DFieldMapPath
     * @param selected1DFieldMapParaPathNuc
     * @param curSolvent
     * @param vt8AutoGradAndShim
     * @param NumOfIterations
     * @param mTimes
     * @param isFirstPSL
     * @param ifWaterPSL
     * @param isSaveShimdata
     * @param ifChangeShimToNegative
     * @param saveShimValues
     * @param curProbePanelMotorZ
     * @param cycleParam
     * @param isShowPlot2UI
     */
    boolean startShim(String curWsNucNoDecoupleName, String selected1DFieldMapPath, String selected1DFieldMapParaPathNuc, String curSolvent, int vt8AutoGradAndShim, double NumOfIterations, boolean mTimes, int isFirstPSL, boolean ifWaterPSL, boolean isSaveShimdata, boolean ifChangeShimToNegative, boolean saveShimValues, boolean curProbePanelMotorZ, boolean cycleParam, boolean isShowPlot2UI);

    /**
     * 保存新的匀场图
     * @param NumOfIterations
     * @param rxgainTemp
     * @param num_p
     * @param direction
     * @param scanCount
     * @param listFreqQueue_onFid
     * @param listPointsQueue
     * @param prefix
     * @param curSolvent
     * @param gShimSchemeToMap
     * @param sEditParShimSchemeByUIPSLName
     */
    boolean saveGmap1DToFile(double NumOfIterations, int rxgainTemp, int num_p, int direction, int scanCount, List<Double> listFreqQueue_onFid, List<Double[]> listPointsQueue, String prefix, String curSolvent, Map<String, Parameter> gShimSchemeToMap, int sEditParShimSchemeByUIPSLName);

    /**
     *
     * ！calNewShimValues
     * @param listFreqQueue_onFid
     * @param mPointsQueue
     * @param max_freq_savedShimValues_mapSuccess_newAdd
     * @param num_adjShim
     */
    double calNewShimValues(List<Double> listFreqQueue_onFid, List<Double[]> mPointsQueue, List<Double> max_freq_savedShimValues_mapSuccess_newAdd, double[] num_adjShim);

    /**
     * 是否需要再次匀场
     * @param matrixZ
     * @param needInitPreScan
     * @param CurrPsdValue
     * @param distance_top2bottom
     * @param CurrPsdValue_double
     * @param shim_again_count
     */
    boolean needShimAgain(String matrixZ, List<Double> needInitPreScan, List<Double> CurrPsdValue, float distance_top2bottom, double CurrPsdValue_double, int shim_again_count);

    /**
     * 先寻找校场扫的参数文件
     * @param sFieldMapPath
     */
    String getValidFieldMapParamPath(String sFieldMapPath);

    /**
     * 获取有效的磁图路径
     * @param currwsNucName
     * @param strParPath
     */
    String getValidFieldMapPath(String currwsNucName, String strParPath);

    /**
     * 获取有效点
     * @param sFieldMapPath
     * @param num_p
     * @param starEndDelta
     * @param shim_CurOpPredataSavePath
     */
    List<Integer> getValidPoints(String sFieldMapPath, int num_p, double starEndDelta, String shim_CurOpPredataSavePath);

    /**
     * 计算匀场值
     * @param listFreqQueue_onFid
     * @param mPointsQueue
     * @param shimValues
     * @param shimIndexes
     */
    double calShimValues(List<Double> listFreqQueue_onFid, List<Double[]> mPointsQueue, List<Double> shimValues, int[] shimIndexes);

    /**
     * 获取1DshimMap本地文件夹路径
     * @param sMapPathDirs_against1D
     */
    boolean getGrad1DMapPathDirs(String sMapPathDirs_against1D);

    /**
     * 获取1D匀场图数据
     * @param mapPathDirs
     * @param maps
     */
    boolean getGMap1DDatas(String mapPathDirs, String maps);

    /**
     * 获取1D匀场图参数
     * @param curSolvent1DShimMap
     * @param dimName
     */
    boolean aksGMap1DParams(String curSolvent1DShimMap, String dimName);

    /**
     * 设置为默认1D匀场图
     * @param mapPathDirs
     * @param maps
     * @param curSolvent1DShimMap
     */
    boolean setAsDefaultGMap1D(String mapPathDirs, String maps, String curSolvent1DShimMap);

    /**
     * 获取匀场参数
     */
    boolean askGMapShimParams();

    /**
     * 2D曲线区域内的有效点
     * @param sFieldMapPath
     * @param num_p
     * @param starEndDelta
     * @param startPos
     * @param endPos
     * @param shim_CurOpPredataSavePath
     */
    List<Integer> getOptValidPoints(String sFieldMapPath, int num_p, double starEndDelta, int startPos, int endPos, String shim_CurOpPredataSavePath);

    /**
     * 是否固定profile的起止点
     * @param sFieldMapPath
     */
    boolean isFixedProfileStartEnd(String sFieldMapPath);

    /**
     * 是否使用全局1d匀场图
     */
    boolean getIsUseGlobalFieldMap();

    /**
     * 拷贝匀场图到目标路径
     * @param gSelected1DFieldMapPath
     * @param selected1DFieldMapParaPathNuc
     */
    boolean copyFieldMap2Tart(String gSelected1DFieldMapPath, String selected1DFieldMapParaPathNuc);

}
