package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.data.FidSpecData;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.GradShim3DInfoParam;

import java.util.List;
import java.util.Map;

/**
 * getCurrFiled is overloaded. The String form returns List<List<Double>>, while the FidSpecData
 * form returns float[][], so the argument type decides which result shape a caller gets.
 * calGradMap returns List<List<Double[]>>, the same type that calNewShimValues and calShimValues
 * take as their second argument. calLsfrq returns only a boolean but takes two float[][] arrays;
 * any writes the implementation makes to those arrays reach the caller. getValidFieldMapPath3d
 * takes the GradShim3DInfoParam first and the String second, which is the reverse of the order
 * used by the other methods in this interface.
 */
public interface IGradShim3DInterface {
    /**
     * 获取梯度脉冲之后的谱图实部数据
     * @param spec2D_zyk
     * @param index_FID
     */
    List<Float> getGradProfile(FidSpecData spec2D_zyk, int index_FID);

    /**
     * 计算校场
     * @param selected3DFieldMapPath_PE
     * @param curProbePanelMotorZ
     * @param mtrace_in3DShim_params
     * @param listFreqQueue_onFid
     */
    List<List<Double[]>> calGradMap(String selected3DFieldMapPath_PE, int curProbePanelMotorZ, GradShim3DInfoParam mtrace_in3DShim_params, List<Integer> listFreqQueue_onFid);

    /**
     * 获取匀场通道的改变对应的改变
     * @param freqQueue_bTrue1sumReFreq
     */
    Map<String, Integer> getShimMatrixChanges(String freqQueue_bTrue1sumReFreq);

    /**
     * 获取匀场矩阵
     * @param freqQueue
     */
    Map<String, List<Integer>> getGradShimMatrix(List<String> freqQueue);

    /**
     * 获取3D匀场的当前场
     * @param curProbePanelMotorZ
     * @param num_p
     * @param mtrace_in3DShim_params
     */
    List<List<Double>> getCurrFiled(String curProbePanelMotorZ, int num_p, GradShim3DInfoParam mtrace_in3DShim_params);

    /**
     * 计算梯度profile
     * @param spec2D_zyk
     * @param mtrace_in3DShim_params
     */
    float[][] getCurrFiled(FidSpecData spec2D_zyk, GradShim3DInfoParam mtrace_in3DShim_params);

    /**
     * 开始3D匀场图制作和匀场
     * @param mTestSCShimTimes
     * @param shim_test_CurOpPredataSavePath
     * @param listFreqQueue_onFid
     * @param needInitPreScan
     * @param current_3DShim_paramsPath
     * @param curworkSpecNuc
     * @param shimChannelArrayConrol
     * @param selected3DFieldMapPath
     * @param iterations
     * @param CaliInfoAfter1stPSLFinished
     * @param starEndDelta
     * @param vt8AutoGradAndShim
     * @param shimScale
     * @param curSolvent
     * @param mTestSCShim
     */
    boolean startMakeGrad3DMapAndShim(boolean mTestSCShimTimes, boolean shim_test_CurOpPredataSavePath, boolean listFreqQueue_onFid, boolean needInitPreScan, String current_3DShim_paramsPath, Map<String, String> curworkSpecNuc, String shimChannelArrayConrol, int selected3DFieldMapPath, int iterations, String CaliInfoAfter1stPSLFinished, String starEndDelta, String vt8AutoGradAndShim, int shimScale, String curSolvent, boolean mTestSCShim);

    /**
     * 开始匀场
     * @param curSolvent
     * @param mapPath
     * @param mapParPath
     * @param vt8AutoGradAndShim
     * @param ifWaterPSL
     * @param NumOfIterations
     * @param mShimScheme
     * @param fieldOfCalibrationType
     * @param startIndex
     * @param endIndex
     * @param mFolderName
     * @param needInitPreScan
     */
    boolean startShim(String curSolvent, String mapPath, String mapParPath, int vt8AutoGradAndShim, boolean ifWaterPSL, double NumOfIterations, String mShimScheme, int fieldOfCalibrationType, int startIndex, int endIndex, String mFolderName, boolean needInitPreScan);

    /**
     * 保存3d匀场图数据
     * @param mtrace_in3DShim_params
     * @param needInitPreScan
     * @param CaliInfoAfter1stPSLFinished
     * @param mMap_selected3DFieldMapPath
     */
    boolean saveGmap3DToFile(GradShim3DInfoParam mtrace_in3DShim_params, String needInitPreScan, String CaliInfoAfter1stPSLFinished, Map<String, Parameter> mMap_selected3DFieldMapPath);

    /**
     * 计算新的匀场值
     * @param listFreqQueue_onFid
     * @param binModMatch
     * @param max_freq_savedShimValues_mapSuccess_newAdd
     * @param mShimValues
     * @param misFit_4savedShimValue
     * @param shim_start
     * @param isLowField
     * @param mShimScale
     */
    double calNewShimValues(List<List<Double>> listFreqQueue_onFid, List<List<Double[]>> binModMatch, List<Double> max_freq_savedShimValues_mapSuccess_newAdd, List<String> mShimValues, double[] misFit_4savedShimValue, int shim_start, double isLowField, double mShimScale);

    /**
     * 计算lsfrq
     * @param specData
     * @param mtrace_in3DShim_params
     * @param iCount_probePanelModZoomInStep
     * @param bScale_2D_aB
     * @param endIndex
     * @param pen
     * @param strUnit_1stLaShim3D
     * @param str3DShim_shimMapCurrentSchemeWithTime
     */
    boolean calLsfrq(FidSpecData specData, int mtrace_in3DShim_params, int iCount_probePanelModZoomInStep, int bScale_2D_aB, int endIndex, Double[] pen, float[][] strUnit_1stLaShim3D, float[][] str3DShim_shimMapCurrentSchemeWithTime);

    /**
     * 校场文件是否存在
     * @param strMapPathDirs_against3D_ADC
     * @param mtrace_in3DShim_params
     */
    String getValidFieldMapPath3d(GradShim3DInfoParam strMapPathDirs_against3D_ADC, String mtrace_in3DShim_params);

    /**
     * ！calShimValues
     * @param listFreqQueue_onFid
     * @param binModMatch
     * @param max_freq_savedShimValues_mapSuccess_newAdd
     * @param num_adjShim
     * @param num_newShimAxis
     */
    double calShimValues(List<List<Double>> listFreqQueue_onFid, List<List<Double[]>> binModMatch, List<Double> max_freq_savedShimValues_mapSuccess_newAdd, List<String> num_adjShim, int[] num_newShimAxis);

    /**
     * 获取3d匀场图场图路径
     * @param oldSolvent3DShim_
     * @param mMapPathDirs_against3D
     */
    boolean getAndSendGMap3DDirs2UI(String oldSolvent3DShim_, String mMapPathDirs_against3D);

    /**
     * 获取3d shim map data
     * @param mMapPathDirs_against3D
     * @param sPathNow
     * @param sPathToWrite3DFile
     */
    boolean getAndSendGMap3DDatas2UI(String mMapPathDirs_against3D, String sPathNow, String sPathToWrite3DFile);

    /**
     * 获取3d shim map 参数
     * @param mMapPathDirs_against3D
     * @param sPathNow
     * @param sPathToWrite3DFile
     */
    boolean getAndSendGMap3DParams2UI(String mMapPathDirs_against3D, String sPathNow, String sPathToWrite3DFile);

    /**
     * This has the same three-String signature as getAndSendGMap3DDatas2UI and
     * getAndSendGMap3DParams2UI, so arguments passed in the wrong order still compile.
     */
    boolean setDefault3DFieldMapPath(String mMapPathDirs_against3D, String sPathNow, String sPathToWrite3DFile);

    /**
     * 读取profile的起止点
     * @param startEnd
     */
    boolean readProfileStartEnd(List<Integer> startEnd);

    /**
     * 发送3D_Field_Map [PE]曲线数据到UI
     */
    boolean getAndSend3DCurrFieldDatas2UI(String mMapPathDirs_against3D, String sPathNow, String sPathToWrite3DFile);
}
