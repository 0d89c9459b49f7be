package com.solrotra.nmr.consolecomm.interfaces;

import com.solrotra.nmr.consolecomm.params.AcquireInfoParam;
import com.solrotra.nmr.consolecomm.params.AutoSampleInfoParam;
import com.solrotra.nmr.consolecomm.params.DigitalParam;
import com.solrotra.nmr.consolecomm.params.ExpInfoParam;
import com.solrotra.nmr.consolecomm.params.InsParam;
import com.solrotra.nmr.consolecomm.params.MapperExpInfoParam;
import com.solrotra.nmr.consolecomm.params.PowerCalExpParam;
import com.solrotra.nmr.consolecomm.params.RFTestExpParam;
import com.solrotra.nmr.consolecomm.params.STMExpCalParam;
import com.solrotra.nmr.consolecomm.params.STMExpInfoParam;
import com.solrotra.nmr.consolecomm.params.STMInfoParam;
import com.solrotra.nmr.consolecomm.params.SearchShimParam;
import com.solrotra.nmr.consolecomm.params.SpinControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TempControlExpInfoParam;
import com.solrotra.nmr.consolecomm.params.TuneParam;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IExpCtrlInterf extends IInstCtrlInterf {

    /**
     * 初始化
     * @return
     */
    boolean initialize();

    /**
     * 发送参数到EMC
     * @param param 参数
     * @return
     */
    boolean writeInsParam2AllEMC(InsParam param);

    /**
     * 发送tune数据
     * @param struct 结构数据
     * @return
     */
    boolean sendTuneData(Object struct);

    /**
     * 发送锁场数据
     * @param struct 结构数据
     * @return
     */
    boolean sendLockData(Object struct);

    /**
     * 发送温度控制数据
     * @param struct 结构数据
     * @return
     */
    boolean sendTempData(Object struct);

    /**
     * 发送32位温度数据
     * @param struct 结构数据
     * @return
     */
    boolean sendTemp32Data(Object struct);

    /**
     * 发送冷却N2液位数据
     * @param val 数据
     * @return
     */
    boolean sendCoolerN2LevelData(int val);

    /**
     * 发送设备连接数据
     * @param val 参数
     * @return
     */
    boolean sendCoolerConnectedData(int val);

    /**
     * 发送温度报警信息
     * @param id id
     * @param isSet 是否设置
     * @return
     */
    boolean sendTempWarnInfoData(int id, boolean isSet);

    /**
     * 发送转子速度数据
     * @param struct 结构数据
     * @return
     */
    boolean sendSpinRateData(Object struct);

    /**
     * 发送空气流动数据
     * @param data 数据
     * @return
     */
    boolean sendSampleGasFlowData(int data);

    /**
     * 发送RFShim气流数据
     * @param data 数据
     * @return
     */
    boolean sendRFShimGasFlowData(int data);

    /**
     * 发送样品位置数据
     * @param data 数据
     * @return
     */
    boolean sendSamplePositionData(int data);

    /**
     * 发送外部气体压力数据
     * @param data 数据
     * @return
     */
    boolean sendExtGasPressureData(int data);

    /**
     * 发送外部气体湿度数据
     * @param data 数据
     * @return
     */
    boolean sendExtGasHumidityData(int data);

    /**
     * 发送转子报警信息
     * @param id id
     * @param isSet 是否设置
     * @return
     */
    boolean sendSpinWarnInfoData(int id, boolean isSet);

    /**
     * 发送氦数据
     * @param struct 结构数据
     * @return
     */
    boolean sendHeData(Object struct);

    /**
     * 发送液态氮数据
     * @param struct 结构数据
     * @return
     */
    boolean sendN2Data(Object struct);

    /**
     * 发送自动换样数据
     * @param struct 结构数据
     * @return
     */
    boolean sendAutoSampleInfoData(Object struct);

    /**
     * 发送系统状态
     * @param data 数据
     * @return
     */
    boolean sendSysStatus(int data);

    /**
     * 发送自动tune数据
     * @param xData x轴数据
     * @param yData y轴数据
     * @return
     */
    boolean sendAutoTuneData(float[] xData, float[] yData);

    /**
     * 发送测点原始数据
     * @param count 测点数
     * @param expMode 实验模式
     * @param nt nt
     * @param ct ct
     * @param expName 实验名称
     * @param bigEndianReal 大端实部
     * @param bigEndianImag 大端虚部
     * @param allowDraw 允许绘制
     * @return
     */
    boolean sendUIFid(int count, int expMode, int nt, int ct, String expName, float[] bigEndianReal, float[] bigEndianImag, boolean allowDraw);

    /**
     * 发送多谱线原始数据
     * @param count 测点数
     * @param expMode 实验模式
     * @param nt nt
     * @param ct ct
     * @param expName 实验名称
     * @param bigEndianReal 大端实部
     * @param bigEndianImag 大端虚部
     * @param allowDraw 允许绘制
     * @param index 索引
     * @return
     */
    boolean sendUIMultiTraceFid(int count, int expMode, int nt, int ct, String expName, float[] bigEndianReal, float[] bigEndianImag, boolean allowDraw, int index);

    /**
     * 添加http数据监听
     * @param di 数据
     * @param listener 监听器
     * @return
     */
    boolean addHttpDataListener(int di, IHttpDataListener listener);

    /**
     * 移除http数据监听
     * @param listener 监听器
     * @return
     */
    boolean removeHttpDataListener(IHttpDataListener listener);

    /**
     * 控制shim
     * @param type 类型
     * @param startIndex 起始索引
     * @param solvent 溶剂
     * @param isInput 是否输入
     * @param isLoad 是否加载
     * @param isReset 是否重置
     * @return
     */
    boolean controlShim(String[] type, Integer[] startIndex, String solvent, boolean isInput, boolean isLoad, boolean isReset);

    /**
     * 发送日志
     * @param type 类型
     * @param msg 信息
     * @return
     */
    boolean sendLog(String type, String msg);

    /**
     * 询问系统状态
     * @return
     */
    boolean askSysStatus();

    /**
     * 自动锁
     * @param vtLockRF
     * @param curSolvent2
     * @param sNuc
     * @param strLockPower
     * @param isPreRinse
     * @return
     */
    boolean controlAutoLock(int vtLockRF, String curSolvent2, String sNuc, String strLockPower, boolean isPreRinse);

    /**
     * 自动匀场
     * @param strPath
     * @return
     */
    boolean controlAutoZ0(String strPath);

    /**
     * //校局锁相
     * @param strPath
     * @param strPath1
     * @param curSolvent
     * @param curNucleus
     * @return
     */
    boolean CalibrateLockPhase(String strPath, String strPath1, String curSolvent, String curNucleus);

    /**
     * 校准自动调谐
     * @param stmExpCalParam
     * @param calType
     * @return
     */
    boolean CalibrateAutoTune(STMExpCalParam stmExpCalParam, int calType);

    /**
     * 开始rf测试
     * @param rfTestExpParam
     * @param vtTunerType
     * @return
     */
    boolean startRFTest(RFTestExpParam rfTestExpParam, int vtTunerType);

    /**
     * 开始功率校准实验
     * @param powerCalExpParam
     * @param tunerType
     * @return
     */
    boolean startPowerCalExp(PowerCalExpParam powerCalExpParam, int tunerType);

    /**
     * //MAGICAL类实验
     * @param stmExpInfoParam
     * @param calType
     * @return
     */
    boolean controlMagical(STMExpInfoParam stmExpInfoParam, int calType);

    /**
     * 自动调谐
     * @param stmExpInfoParam
     * @param expType
     * @return
     */
    boolean controlAutoTune(STMExpInfoParam stmExpInfoParam, int expType);

    /**
     * 发送自动调谐参数
     * @param stmInfoParam
     * @param expID
     * @return
     */
    boolean sendAutoTuneParam(STMInfoParam stmInfoParam, int expID);

    /**
     * 调谐
     * @param isAuto
     * @param param1
     * @return
     */
    boolean controlTune(boolean isAuto, TuneParam param1);

    /**
     * 发送溶剂
     * @param solventName
     * @return
     */
    boolean sendSolvent(String solventName);

    /**
     * 提交实验
     * @param expList
     * @return
     */
    boolean submitExp(List<ExpInfoParam> expList);

    /**
     * 队列移除(实验名称)
     * @param expName
     * @return
     */
    boolean sendExpDequeInfo(String expName);

    /**
     * 发送采集信息
     * @param data
     * @return
     */
    boolean sendAcquireInfo(AcquireInfoParam data);

    /**
     * 实验开始
     * @param pslName
     * @param acqusNuc
     * @param pslPath
     * @param samplePosi
     * @param autoExp
     * @return
     */
    boolean sendExpStarted(String pslName, String acqusNuc, String pslPath, int samplePosi, int autoExp);

    /**
     * 实验结束
     * @param pslName
     * @param pslPath
     * @param samplePosi
     * @param autoExp
     * @param getCurrExpInfo
     * @param isCompleted
     * @return
     */
    boolean sendExpFinished(String pslName, String pslPath, int samplePosi, int autoExp, boolean getCurrExpInfo, boolean isCompleted);

    /**
     * 实验失败返回消息
     * @param expName
     * @param curSolvent
     * @param errorCode
     * @param error
     * @return
     */
    boolean sendAutoExpFailedMsg(String expName, String curSolvent, int errorCode, String error);

    /**
     * 发送循环实验参数
     * @param s
     * @param s1
     * @param doubles
     * @param timeSequenceRenRen
     * @return
     */
    boolean sendCycleExpParam(String s, String s1, String doubles, String timeSequenceRenRen);

    /**
     * 取消所有实验
     * @return
     */
    boolean cancelAllExperiment();

    /**
     * gradmapandshim
     * @param gradMapType
     * @param isConstMode
     * @param isCalMap1D
     * @param dimMapPath
     * @param dimParPath
     * @param strMapPathDirs_against1D
     * @param strDimMapPath_against1D
     * @param strDimParPath_against1D
     * @param curSolvent
     * @param isChangeSolvent
     * @param is2DHHOZM
     * @return
     */
    boolean makeGradMapAndShim(int gradMapType, boolean isConstMode, boolean isCalMap1D,
                               String[] dimMapPath, String[] dimParPath, String strMapPathDirs_against1D,
                               String strDimMapPath_against1D,String strDimParPath_against1D,
                               String curSolvent, boolean isChangeSolvent, boolean is2DHHOZM);

    /**
     * //自动匀场
     * @param gradMapType
     * @param isSMartShimWaiting
     * @param dimMapPath
     * @param dimParPath
     * @param strMapPathDirs_against1D
     * @param strDimMapPath_against1D
     * @param strDimParPath_against1D
     * @param curSolvent
     * @param isChangeSolvent
     * @param is2DHHOZM
     * @param isPreRinse
     * @param isSave1DMapData
     * @param isRegenerateWithSavedParam
     * @param firstSearchShimParam
     * @param secondSearchShimParam
     * @param shimPSLPath
     * @param psl1DPath
     * @param isMapperGradOn
     * @param psl1DName
     * @param path
     * @param isShowPlot2UI
     * @param isSaveShimdata
     * @param isReShim
     * @param ifCutoutWindows
     * @return
     */
    boolean startSmartShim(int gradMapType, boolean isSMartShimWaiting, String[] dimMapPath,
                           String[] dimParPath, String strMapPathDirs_against1D, String strDimMapPath_against1D,
                           String strDimParPath_against1D, String curSolvent, boolean isChangeSolvent,
                           boolean is2DHHOZM, boolean isPreRinse, boolean isSave1DMapData,
                           boolean isRegenerateWithSavedParam, SearchShimParam firstSearchShimParam,
                           SearchShimParam secondSearchShimParam, String shimPSLPath, String psl1DPath,
                           boolean isMapperGradOn, String psl1DName, String path,
                           boolean isShowPlot2UI, boolean isSaveShimdata, boolean isReShim, boolean ifCutoutWindows);

    /**
     * //停止gshim
     * @return
     */
    boolean stopSmartShim();

    /**
     * 停止快速全扫
     * @return
     */
    boolean stopMakeMap1D();

    /**
     * 停止匀场
     * @return
     */
    boolean stopSearShim();

    /**
     * 控制匀场
     * @param needSolventReload
     * @param afterStartSearchShimSend2DParams
     * @param pathPSLShim
     * @param dimMapPath
     * @param dimParPath
     * @return
     */
    boolean controlSearchShim(int needSolventReload, SearchShimParam afterStartSearchShimSend2DParams, String pathPSLShim, String dimMapPath, String dimParPath);

    /**
     * 更新1D匀场图
     * @param dimMapPath
     * @param dimParPath
     * @return
     */
    boolean updateGradMap1D(String dimMapPath, String dimParPath);

    /**
     * 发送回波增益信息
     * @param curRxgain
     * @param sNuc
     * @param max_rxgain_denoise
     * @param vtADC
     * @return
     */
    boolean sendRxgainInfo(String curRxgain, String sNuc, double max_rxgain_denoise, int vtADC);

    /**
     * 刷新acqu wks
     * @param curSolventAcquwks_ReHide
     * @return
     */
    boolean refreshAcquWks(ExpInfoParam curSolventAcquwks_ReHide);

    /**
     * 发送自动换样信息
     * @param sampleNo
     * @param autoSampleInfoParam
     * @return
     */
    boolean sendAutoSampleInfo(int sampleNo, AutoSampleInfoParam autoSampleInfoParam);

    /**
     * gradmap3dandshim
     * @param gradMap3DS_Type
     * @param isCalMap1D_Static
     * @param isSmart3DS_MapSaveIsSuccess
     * @param isPreScanFinish
     * @param needInitPreScan
     * @param curSolvent
     * @param dimMapPath
     * @param dimParPath
     * @param strMapPathDirs_against3D
     * @param strMapPathDirs_against3DADC
     * @param strMapParPathDirs_against3D
     * @param curWorkSpecNuc
     * @param isChangeSolvent
     * @param firstSearchShimParam
     * @param checkGradCaliInfoAfter1stPSLFinished
     * @param secondSearchShimParam
     * @param strDimPathDirs_against1D
     * @param strDimPath_against1D
     * @param staticIsRun
     * @param strDimParPathDirs_against1D
     * @param shimPSLPath
     * @param psl3DPath
     * @param startIndex
     * @param endIndex
     * @param isAutoSample
     * @return
     */
    boolean startMakeGrad3DMapAndShim(int gradMap3DS_Type, boolean isCalMap1D_Static,
                                      boolean isSmart3DS_MapSaveIsSuccess, boolean isPreScanFinish, boolean needInitPreScan,
                                      String curSolvent, String[] dimMapPath, String[] dimParPath,
                                      String strMapPathDirs_against3D, String strMapPathDirs_against3DADC, String strMapParPathDirs_against3D,
                                      String curWorkSpecNuc, boolean isChangeSolvent, SearchShimParam firstSearchShimParam,
                                      boolean checkGradCaliInfoAfter1stPSLFinished, SearchShimParam secondSearchShimParam,
                                      String strDimPathDirs_against1D, String strDimPath_against1D, boolean staticIsRun,
                                      String strDimParPathDirs_against1D, String shimPSLPath, String psl3DPath,
                                      int startIndex, int endIndex, boolean isAutoSample);

    /**
     * 停止gshim3d
     * @return
     */
    boolean stopSmartShim3D();

    /**
     * 取消自动实验
     * @return
     */
    boolean cancelAutomationExperiment();

    /**
     * 停止自动锁
     * @return
     */
    boolean stopAutoLock();

    /**
     * 移动自动实验位置(1)
     * @param experimentId
     * @param newExpPosition
     * @return
     */
    boolean moveExp(long experimentId, int newExpPosition);

    /**
     * 自动匀场 实验完成后执行的块
     * @return
     */
    boolean sendAutoZ0ExpFinished();

    /**
     * 计算图像lsfrq
     * @param originEditWidth
     * @param bInputCommand
     * @return
     */
    boolean sendImLsfrq(String originEditWidth, String bInputCommand);

    /**
     * 更新3d匀场图
     * @param sMapPath_against3D3D
     * @return
     */
    boolean updateGradMap3D(String sMapPath_against3D3D);

    /**
     * 配置DRX NCO偏移量
     * @param midMapChannel
     * @param deltaPhase
     * @return
     */
    boolean setDrxNcoDeltaPhase(int midMapChannel, double deltaPhase);

    /**
     * 发布属性改变
     * @param propertyChanged
     * @param sEMCCmd
     * @return
     */
    boolean sendSTMPropertyChange(String propertyChanged, Object sEMCCmd);

    /**
     * get current slot
     * @return
     */
    boolean getCurrentSlot();

    /**
     * set current slot
     * @param isWaterExpRunning
     * @param currSlotStyle
     * @return
     */
    boolean sendCurrentSlot(int isWaterExpRunning, int currSlotStyle);

    /**
     * //通知样品传输告知实验控制新的当前slot & isLoadSampleSuccess。
     * @param isStayed2sTillSampleToDewar2Diss
     * @return
     */
    boolean sendSampleStatus(boolean isStayed2sTillSampleToDewar2Diss);

    /**
     * 是否存在实验队列
     * @return
     */
    boolean askDequeStatus();

    /**
     * 是否存在自动实验队列
     * @return
     */
    boolean askAutoDequeStatus();

    /**
     * 移除队列中指定的自动实验 (成功结果)
     * @param experimentName
     * @param typeToExpDeque_changeYourCode2FitTypeEnum
     * @param samplePosi
     * @return
     */
    boolean removeAutoExp(String experimentName, String typeToExpDeque_changeYourCode2FitTypeEnum, int samplePosi);

    /**
     * 移除队列中指定的自动实验 (不成功结果)
     * @param pslName
     * @param pslPath
     * @param samplePosi
     * @param autoExp
     * @param errorInfo
     * @return
     */
    boolean sendRemoveAutoExpResult(String pslName, String pslPath, int samplePosi, int autoExp, String errorInfo);

    /**
     * tune电机
     * @param is
     * @param steps
     * @return
     */
    boolean controlTuneDriveMotor(boolean is, int steps);

    /**
     * match
     * @param is
     * @param curPsdValue_int
     * @return
     */
    boolean controlMatchDriveMotor(boolean is, int curPsdValue_int);

    /**
     * 取消当前所有实验
     * @return
     */
    boolean cancelSTMExp();

    /**
     * 重新启动电子系统
     * @param value
     * @param isResetPLC
     * @param isResetTempPLC
     * @param isResetPediDevice
     * @return
     */
    boolean reConfigSys(Boolean value, boolean isResetPLC, boolean isResetTempPLC, boolean isResetPediDevice);

    /**
     * configlanguage
     * @param language
     * @return
     */
    boolean configLanguage(String language);

    /**
     * restart exp ctrl
     * @return
     */
    boolean restartExpCtrl();

    /**
     * 获取1DFieldMap path dirs(0)
     * @param dirPath
     * @return
     */
    boolean getGrad1DMapPathDirs(String dirPath);

    /**
     * 发送1d map dirs to UI
     * @param mapPathDirs
     * @return
     */
    boolean sendGrad1DMapDirs2UI(String mapPathDirs);

    /**
     * //切换匀场图时使用
     * @param mapPath
     * @return
     */
    boolean updateGMap1DPath(String mapPath);

    /**
     * 获取1d shim map data(1)
     * @param mapDir
     * @param solvent
     * @return
     */
    boolean askGMap1DData(String mapDir, String solvent);

    /**
     * 发送1D shim map datas 2 ui(1)
     * @param errMsg
     * @return
     */
    boolean sendGMap1DData2UI(String errMsg);

    /**
     * 获取1D shim map 的参数
     * @param mapDir
     * @param mapName
     * @return
     */
    boolean askParamsOfGMap(String mapDir, String mapName);

    /**
     * 发送1DShimMap的参数到UI
     * @param ParamsOfShimMap
     * @param errMsg
     * @return
     */
    boolean sendGMapParams2UI(String ParamsOfShimMap, String errMsg);

    /**
     * 设置1dmappath为系统的默认匀场图
     * @param mapDir
     * @param params
     * @param arg2
     * @return
     */
    boolean setDefault1DFieldMapPath(String mapDir, String params, String arg2);

    /**
     * 获取3DFieldMap_path_dirs(3)
     * @param mapDir
     * @param solvent
     * @return
     */
    boolean askGMap3DDirs(String mapDir, String solvent);

    /**
     * ask GMap3D datas
     * @param solvent
     * @param checkedMapDir
     * @param params
     * @return
     */
    boolean askGMap3DDatas(String solvent, String checkedMapDir, String params);

    /**
     * ask GMap3D Params
     * @param solventName
     * @param mapDirName
     * @param mapName
     * @return
     */
    boolean askGMap3DParams(String solventName, String mapDirName, String mapName);

    /**
     * 发送Shim_Map_Path_Dirs_to_UI
     * @param dirs
     * @return
     */
    boolean sendGMap3DDirs2UI(String dirs);

    /**
     * 发送3D Shim Map datas to UI
     * @param mapData
     * @param errMsg
     * @return
     */
    boolean sendGMap3DDatas2UI(String mapData, String errMsg);

    /**
     * 发送3d shim map params 2 UI
     * @param err_msg
     * @return
     */
    boolean sendGMap3DParams2UI(String err_msg);

    /**
     * set 3D field map path
     * @param curSolventDirName
     * @param paramDirName_addShimSuffix
     * @param path
     * @return
     */
    boolean setDefault3DFieldMapPath(String curSolventDirName, String paramDirName_addShimSuffix, String path);

    /**
     * 3DC信息
     * @param noWait
     * @param old3DMapFolderName
     * @param curSolvent_threedmapsetting
     * @param user
     * @param bValidPklFileExist
     * @return
     */
    boolean saveCalibrateInfo(String noWait, String old3DMapFolderName, String curSolvent_threedmapsetting, String user, String bValidPklFileExist);

    /**
     * 查看3D校局内容
     * @return
     */
    boolean viewCalibrateContents();

    /**
     * 发送校局内容到UI
     * @param strFileName
     * @return
     */
    boolean sendSTMCalibrateContents2UI(String strFileName);

    /**
     * 发送保存校准数据的结果到UI
     * @param strFileName
     * @return
     */
    boolean sendSavingCalibrationDataResult2UI(String strFileName);

    /**
     * delete a Calibrate Result dir
     * @param err_msg
     * @return
     */
    boolean deleteDirectory(String err_msg);

    /**
     * ask for probe params
     * @return
     */
    boolean askProbeParams();

    /**
     * 发送probe params to ui
     * @param currSystemProbeInfo
     * @return
     */
    boolean sendProbeParams2UI(String currSystemProbeInfo);

    /**
     * 发送校准完成的结果到UI
     * @param substring
     * @return
     */
    boolean sendCalibrationResult2UI(String substring);

    /**
     * ask new probe
     * @return
     */
    boolean askNewProbe();

    /**
     * send delete calib content result
     * @return
     */
    boolean sendDeleteCalibContentResult();

    /**
     * 发送Execute Script到面板
     * @param doPursAction_ScriptConst
     * @return
     */
    boolean sendExecuteScript2UI(String doPursAction_ScriptConst);

    /**
     * wait 4 done
     * @param bNeed_MouseOff_Effect_clickWand
     * @param probesLoc2
     * @return
     */
    boolean sendWaitDone(boolean bNeed_MouseOff_Effect_clickWand, String probesLoc2);

    /**
     * update exp params
     * @param curExpName
     * @param msg
     * @return
     */
    boolean sendUpdateExpParams(String curExpName, String msg);

    /**
     * send magical status 2 UI
     * @param stmErrorText
     * @return
     */
    boolean sendMagicalStatus2UI(String stmErrorText);

    /**
     * update temp calibration params
     * @param bCalibrating
     * @return
     */
    boolean updateTempCalibrationParams(String bCalibrating);

    /**
     * inforIfCalibrationForTempControl
     * @param bCalibrating1
     * @return
     */
    boolean inforIfCalibrationForTempControl(boolean bCalibrating1);

    /**
     * 发送探头motor的位置到UI
     * @param motorPositionStr
     * @return
     */
    boolean sendProbeMotorPosi2UI(String motorPositionStr);

    /**
     * 发送当前探头信息到UI
     * @param currProbeLoc
     * @return
     */
    boolean sendProbeInformation2UI(String currProbeLoc);

    /**
     * 发送改变的温度控制值到UI
     * @param changedTempControlValue
     * @return
     */
    boolean sendControlTempValue2UI(String changedTempControlValue);

    /**
     * 发送H驱动器相关的位置信息到UI
     * @param hActuatorsPositionInfo
     * @return
     */
    boolean sendHActuatorsPosition2UI(String hActuatorsPositionInfo);

    /**
     * 发送X驱动器相关的位置信息到UI
     * @param xActuatorsPositionInfo
     * @return
     */
    boolean sendXActuatorsPosition2UI(String xActuatorsPositionInfo);

    /**
     * 保存驱动器参数
     * @param actuatorType
     * @param actuatorName
     * @param limitPosition
     * @return
     */
    boolean saveActuatorPositions(String actuatorType, String actuatorName, int limitPosition);

    /**
     * 有动作不匹配的报警信息
     * @param xActuatorsPositionInfo
     * @return
     */
    boolean sendProbeActuatorsWarnInfo2UI(String xActuatorsPositionInfo);

    /**
     * 发送重置驱动器结果到UI
     * @param resetInfo
     * @return
     */
    boolean sendResetActuatorsResult2UI(int resetInfo);

    /**
     * 通知设备改变溶剂
     * @param upgradeResult
     * @return
     */
    boolean notifyExpCtrlChangeSolvent(String upgradeResult);

    /**
     * 升级硬件固件
     * @param getMo
     * @param strValue
     * @return
     */
    boolean updateHWFirmware(int getMo, byte[] strValue);

    /**
     * 发送硬件升级结果到UI
     * @param unmodifiedErrorResultData
     * @return
     */
    boolean sendUpgradeHWFirmwareResult2UI(int unmodifiedErrorResultData);

    /**
     * send hardware firmware version 2 UI
     * @param hwInfoVMData
     * @return
     */
    boolean sendHWFirmwareVersion2UI(String hwInfoVMData);

    /**
     * ask Gmap shim params
     * @return
     */
    boolean askGMapShimParams();

    /**
     * 发送系统当前匀场参数到UI
     * @param totalCurrShimParams
     * @return
     */
    boolean sendGMapShimParams2UI(String totalCurrShimParams);

    /**
     * 发送ASC状态到UI
     * @param currASCParam_Uper_Y
     * @return
     */
    boolean sendASCStatus2UI(String currASCParam_Uper_Y);

    /**
     * 发送探头动作失败的错误消息到UI
     * @param autoChangeProbeActionFail
     * @return
     */
    boolean sendProbeActPositionError2UI(int autoChangeProbeActionFail);

    /**
     * 探头初始化完成，并反馈给UI
     * @return
     */
    boolean sendThirdManufProbeInitOK2UI();

    /**
     * get magic param value
     * @param strDataValue
     * @return
     */
    boolean getMagicalParamValue(String strDataValue);

    /**
     * send magical param Value 2 UI
     * @param mapsName
     * @param dataValue
     * @return
     */
    boolean sendMagicalParamValue2UI(String mapsName, String dataValue);

    /**
     * send shims values of saves to ExpCtrL
     * @param isHA2SaveLastShimsValuesBlocked
     * @param bPhaseRotationUPErr
     * @param slices
     * @return
     */
    boolean sendSaveShimValue2ExpCtrl(int isHA2SaveLastShimsValuesBlocked, String bPhaseRotationUPErr, String slices);

    /**
     * 发送时间到UI
     * @param mAutoLevel
     * @return
     */
    boolean sendTime2UI(long mAutoLevel);

    /**
     * 发送准备自动换样失败信息到UI
     * @return
     */
    boolean sendPrepareAutoSubmitFailed2UI();

    /**
     * 发送保存探头位置错误结果到UI
     * @param errorCode
     * @return
     */
    boolean sendProbePosiSaveError2UI(int errorCode);

    /**
     * send temperature config setting 2UI
     * @param strcurConfigName
     * @param curTempScale
     * @return
     */
    boolean sendTempConfigSetting2UI(int strcurConfigName, int curTempScale);

    /**
     * send pneumatic config setting to UI
     * @param strcurConfigName1
     * @param curPneumaticScale
     * @return
     */
    boolean sendPneumaticConfigSetting2UI(int strcurConfigName1, int curPneumaticScale);

    /**
     * send temperature work status 2 UI
     * @param temperatureSystemLockedMsg
     * @param error_peak
     * @param currProbeLoc
     * @return
     */
    boolean sendTempWorkStatus2UI(int temperatureSystemLockedMsg, int error_peak, int currProbeLoc);

    /**
     * update ctrl config
     * @param filePath
     * @param argv
     * @return
     */
    boolean updateCtrlConfig(String filePath, String argv);

    /**
     * 获取参数
     * @param filePath
     * @return
     */
    boolean askCtrlConfig(String filePath);

    /**
     * 发送参数到UI
     * @param key
     * @param value
     * @return
     */
    boolean sendConfigInfo2UI(String key, String value);

    /**
     * halt
     * @return
     */
    boolean sendHalt();

    /**
     * 发送停止所有自动实验的结果到UI
     * @param bResetGS_Module
     * @return
     */
    boolean sendStopAllAutoExpsResult2UI(boolean bResetGS_Module);


    /**
     * send pidtune
     * @param curModulePidConfig
     * @param curTempErr
     * @return
     */
    boolean sendPidTune(int curModulePidConfig, int curTempErr);

    /**
     * savePlcPidValue
     */
    boolean savePlcPidValue();

    /**
     * sendTempCtrlExp
     * @param tempControlExpInfoParam
     */
    boolean sendTempCtrlExp(TempControlExpInfoParam tempControlExpInfoParam);

    /**
     * sendSpinCtrl
     * @param spinControlExpInfoParam
     */
    boolean sendSpinCtrlExp(SpinControlExpInfoParam spinControlExpInfoParam);

    /**
     * send Mapper Exp
     * @param mapperExpInfoParam
     */
    boolean sendMapperExp(MapperExpInfoParam mapperExpInfoParam);

    /**
     * ask for data of current field
     * @param tmpCurrentMapPath
     * @param tempCurr_StartIndexOfEndIndex
     * @param tempCurr_EndIndexOfGradMapFolder
     * @return
     */
    boolean getGMap3DCurrFieldDatas(String tmpCurrentMapPath, String tempCurr_StartIndexOfEndIndex, String tempCurr_EndIndexOfGradMapFolder);

    /**
     * send 3D current field datas 2 UI
     * @param currentFieldPath
     * @param currentFieldData
     * @return
     */
    boolean send3DCurrFieldDatas2UI(String currentFieldPath, String currentFieldData);

    /**
     * sendReadPLCInitFile
     * @return
     */
    boolean sendReadPLCInitFile();

    /**
     * read no plc init param file
     * @return
     */
    boolean sendReadNoPLCInitParamFile();

    /**
     * send plc init file info 4 UI
     * @param fileStr
     * @return
     */
    boolean sendPLCInitFileInfo4UI(String fileStr);

    /**
     * noplcinitparam info 4 UI
     * @param fileStr
     * @return
     */
    boolean sendNoPLCInitParamFileInfo4UI(String fileStr);

    /**
     * saveplc Init file information
     * @param JSONFile
     * @return
     */
    boolean sendSavePLCInitFileInfo(String JSONFile);

    /**
     * temperate Init para
     * @param JSONFile
     * @return
     */
    boolean sendSaveNoPLCInitParamFileInfo(String JSONFile);

    /**
     * save plc info state
     * @param JSONFile
     * @return
     */
    boolean sendSavePLCInfoState(String JSONFile);

    /**
     * read plc info for plc
     * @param plcInfoFlag
     * @return
     */
    boolean sendReadPLCInfo4PLC(String plcInfoFlag);

    /**
     * update plc info for plc
     * @param jsonFile
     * @return
     */
    boolean updatePLCInfo4PLC(String jsonFile);

    /**
     * read plc init info for file
     * @return
     */
    boolean sendReadPLCInitInfo4File();

    /**
     * updateplcInfo 4 file
     * @param jsonFile
     * @return
     */
    boolean updatePLCInfo4File(String jsonFile);

    /**
     * send RFAMP restart update
     * @param rfampID
     * @return
     */
    boolean rfAmpRestartUpdate(int rfampID);

    /**
     * queryVesion
     * @param rfampID
     * @return
     */
    boolean rfAmpQueryVersion(int rfampID);

    /**
     * queryWorkStatus
     * @param rfampID
     * @return
     */
    boolean rfAmpQueryWorkStatus(int rfampID);

    /**
     * queryErrorStatus
     * @param rfampID
     * @return
     */
    boolean rfAmpQueryErrorStatus(int rfampID);

    /**
     * switchChannel
     * @param rfampID
     * @param rfampChannel
     * @param rfampChannelStatus
     * @return
     */
    boolean rfAmpSwitchChannel(int rfampID, int rfampChannel, int rfampChannelStatus);

    /**
     * rfamp version
     * @param rfampVersionData
     */
    boolean sendRFAmpVersion2UI(byte[] rfampVersionData);

    /**
     * sendRFAmpWorkStatus2UI
     * @param rfampWorkStatusData
     */
    boolean sendRFAmpWorkStatus2UI(byte[] rfampWorkStatusData);

    /**
     * rfamp ErrorStatus
     * @param rfampErrorStatusData
     */
    boolean sendRFAmpErrorStatus2UI(byte[] rfampErrorStatusData);

    /**
     * rf amp channel
     * @param rfampSwitchChannelData
     */
    boolean sendRFAmpSwitchChannel2UI(byte[] rfampSwitchChannelData);

    /**
     * mapper set target code value
     * @param getMappers
     * @return
     */
    boolean mapperSetTargetCodeValue(int getMappers);

    /**
     * mapper stop run
     * @return
     */
    boolean mapperStopRun();

    /**
     * mapper Set query param
     * @param mapperIndex
     * @param freqMHz
     * @return
     */
    boolean mapperSetAndQueryParam(int mapperIndex, int freqMHz);

    /**
     * mapper update
     * @return
     */
    boolean mapperRestartUpdate();

    /**
     * sendMapperTargetCodeValue2UI
     * @param setDataBuf
     */
    boolean sendMapperTargetCodeValue2UI(byte[] setDataBuf);

    /**
     * mapper send
     * @param sendDataBuf
     */
    boolean sendMapperSetAndQueryParam2UI(byte[] sendDataBuf);

    /**
     * mapper error status 2 UI
     * @param value
     */
    boolean sendMapperErrorStatus2UI(byte[] value);

    /**
     * mapper version
     * @param getMgetData
     */
    boolean sendMapperVersion2UI(byte[] getMgetData);

    /**
     * mapper query version
     * @return
     */
    boolean mapperQueryVersion();

    /**
     * shimset shimint
     * @param shimValue
     * @param shimName
     * @return
     */
    boolean shimSetShimIntValue(int shimValue, int shimName);

    /**
     * ！version no
     * @return
     */
    boolean shimQueryHWVersionNo();

    /**
     * shimAX restart
     * @return
     */
    boolean shimRestartAX();

    /**
     * restart shimTX
     * @return
     */
    boolean shimRestartTX();

    /**
     * send shimAX restart data 2 UI
     * @param setData
     */
    boolean sendShimRestartAX2UI(byte[] setData);

    /**
     * setdata TX send
     * @param setData
     */
    boolean sendShimRestartTX2UI(byte[] setData);

    /**
     * temp data
     * @param recvDataBuf
     */
    boolean sendShimSystemTemp2UI(byte[] recvDataBuf);

    /**
     * shim error status to UI
     * @param recvDataBuf
     */
    boolean sendShimErrorStatus2UI(byte[] recvDataBuf);

    /**
     * chan value
     * @param mAllChannelsValueQueryMap
     * @param mAllChannelsStateQueryMap
     */
    boolean sendShimChannelValue2UI(Map<Integer, Integer> mAllChannelsValueQueryMap, Map<Integer, Integer> mAllChannelsStateQueryMap);

    /**
     * QOT控制电机脉冲
     * @param bUp2Down_zd2ydMA20ProbeUpdate
     * @param misALert
     * @param trans
     * @param nChannel
     * @return
     */
    boolean sendQOTControlMotorPulse(int bUp2Down_zd2ydMA20ProbeUpdate, int misALert, int trans, int nChannel);

    /**
     * 发送电机脉冲控制结果到UI
     * @param data
     */
    boolean sendQOTControlMotorPulse2UI(int[] data);

    /**
     * set frequency
     * @param dazMotorsNum
     * @param bUp2Down
     * @param setFreq
     * @return
     */
    boolean sendQOTSetMotorDriverFreq(int dazMotorsNum, int bUp2Down, int setFreq);

    /**
     * drivefreq
     * @param top
     * @param nSerialNo
     * @return
     */
    boolean sendQOTReadMotorDriverFreq(int top, int nSerialNo);

    /**
     * reply motor driver freq 2 UI
     * @param nMotorIndex
     * @param freqValue
     * @param bUpdatedHere
     */
    boolean sendQOTReplyMotorDriverFreq2UI(int nMotorIndex, int freqValue, int bUpdatedHere);

    /**
     * set send he monitor data flag
     * @param setData
     * @return
     */
    boolean setSendHeMonitorDataFlag(boolean setData);

    /**
     * sendHeMonitorData2UI
     * @param recognizeLghLevel
     */
    boolean sendHeMonitorData2UI(byte[] recognizeLghLevel);

    /**
     * sendMapperFreqs and Amgles
     * @param moduls
     * @param sMapper_Freq
     * @param sMapper_Angle
     * @param sMapper_targetCode
     * @param sMapper_FeedbackCode
     */
    boolean sendMapperFreqsAngles(int moduls, List<Double> sMapper_Freq, List<Double> sMapper_Angle, List<Integer> sMapper_targetCode, List<Double> sMapper_FeedbackCode);

    /**
     * set shim query channel value interval
     * @param interval
     * @return
     */
    boolean setShimQueryChannelValueInterval(int interval);

    /**
     * setShimHight resolution
     * @param configEnabled
     * @return
     */
    boolean setShimHighResolution(boolean configEnabled);

    /**
     * getShim IsHigh resolution
     * @return
     */
    boolean getShimIsHighResolution();

    /**
     * send shim high resolution data 2 UI
     * @param bufToUI
     */
    boolean sendShimHighResolutionData2UI(byte[] bufToUI);

    /**
     * solvent names 2 UI
     * @param names
     * @param GSK_ADC_validLock_Num
     * @return
     */
    boolean sendSolventNames2UI(List<String> names, int GSK_ADC_validLock_Num);

    /**
     * sol info 2 UI
     * @param curSolvent
     * @return
     */
    boolean sendSolventInfo2UI(String curSolvent);

    /**
     * settype
     * @param lockType
     * @return
     */
    boolean setLockType(String lockType);

    /**
     * gettype
     * @return
     */
    boolean getLockType();

    /**
     * send2UI
     * @param bCurSomeSettingUnusual1H21_WaterSuppresstion
     * @return
     */
    boolean getLockType2UI(String bCurSomeSettingUnusual1H21_WaterSuppresstion);

    /**
     * control digitalParam
     * @param key
     * @param value
     * @return
     */
    boolean controlDigitalParam(String key, String value);

    /**
     * solvents
     * @param combineItem
     * @param currSystem_Solvent_ADC_valid
     * @param errorText
     * @return
     */
    boolean updateSolvents(int combineItem, String currSystem_Solvent_ADC_valid, String errorText);

    /**
     * control plate2slot
     * @param spinRateValue
     * @return
     */
    boolean controlPlate2Slot(int spinRateValue);

    /**
     * system status
     * @param strData
     * @return
     */
    boolean updateSystemStatus(int strData);

    /**
     * uisignal
     * @return
     */
    boolean sendUIStartSignal();

    /**
     * sendHeProbeParam2Emc
     * @param i
     * @param valueExcep
     * @return
     */
    boolean sendHeProbeParam2Emc(int i, int valueExcep);

    /**
     * he correction data
     * @param setData
     * @return
     */
    boolean sendHeCorData(Object setData);

    /**
     * get fidData
     * @param bExpName
     * @param expSolvent
     * @return
     */
    boolean askFidData(String bExpName, String expSolvent);

    /**
     * fid failed 2 UI
     * @param bExpName1
     * @return
     */
    boolean sendSyncFidFailed2UI(String bExpName1);

    /**
     * send ctrl component model 2 UI
     * @param s
     * @param vtCurrProbeChan
     * @param handExceptionHappened
     * @return
     */
    boolean sendCtrlComponentModel2UI(String s, String vtCurrProbeChan, String handExceptionHappened);

    /**
     * 3508 p i d to UI
     * @param c
     * @param nID
     * @param nErrorCode
     * @param success
     * @return
     */
    boolean send3508PID2UI(int c, int nID, int nErrorCode, int success);

    /**
     * send lockSolvent DigitalParam
     * @param solventName
     * @param digitalParamValue
     * @return
     */
    boolean sendLockSolventDigitalParam(String solventName, LinkedHashMap<String, DigitalParam> digitalParamValue);

    /**
     * send3508 Adjust Result 2 UI
     * @param i
     * @return
     */
    boolean send3508AdjustResult2UI(int i);

    /**
     * RFTest data
     * @param rfTest_Id
     * @param rfTestFg
     * @param strRfTestDriveFreq_Min
     * @param strCurPar
     * @return
     */
    boolean saveRFTestData(int rfTest_Id, String rfTestFg, String strRfTestDriveFreq_Min, String strCurPar);

    /**
     * sendSaveRFTest DataResult 2 UI
     * @param rfTestFg1
     * @param i
     * @return
     */
    boolean sendSaveRFTestDataResult2UI(String rfTestFg1, int i);

    /**
     * delete rf Test Data File
     * @param fileName
     * @return
     */
    boolean deleteRFTestDataFile(String fileName);

    /**
     * send auto lock phase exp end 2 UI
     * @return
     */
    boolean sendAutoLockPhaseExpEnd2UI();

    /**
     * ip sync status
     * @return
     */
    boolean getIPSyncStatus();

    /**
     * setip synstatus
     * @param enable
     */
    void setIPSyncStatus(boolean enable);

    /**
     * host ip information
     * @return
     */
    String[] getHostIPInformation();

    /**
     * set disconnected by hand
     * @param isHandManuearServer
     */
    void setDisconByHand(boolean isHandManuearServer);

    /**
     * start auto grad cal
     * @param nModuleID
     * @return
     */
    boolean startAutoGradCal(int nModuleID);

    /**
     * stop grad auto cal
     * @return
     */
    boolean stopGradAutoCal();

    /**
     * start grad manual cal
     * @param isAllGradModule
     * @param nModuleID
     * @return
     */
    boolean startGradManualCal(boolean isAllGradModule, int nModuleID);

    /**
     * gradADCValue2UI
     * @param nModuleID
     * @param val
     * @param nChannelID
     * @return
     */
    boolean sendGradADCValue2UI(int nModuleID, int val, String nChannelID);

    /**
     * grad static current over
     * @return
     */
    boolean sendGradStaticCurrentOver();

    /**
     * copy fieldmap2 target
     * @param fromDir
     * @param fromFilePath
     * @return
     */
    boolean sendCopyFieldMap2Target(String fromDir, String fromFilePath);

    /**
     * start shim static current
     * @param strCurentValue
     * @return
     */
    boolean sendShimStaticCurrentStart(String strCurentValue);

    /**
     * readshim CalCoeff param
     * @return
     */
    boolean readShimCalCoeffParam();

    /**
     * setshim CalCoeff param
     * @return
     */
    boolean setShimCalCoeffParam();

    /**
     * send magical result 2 UI
     * @param strValName
     * @param valFactor
     * @return
     */
    boolean sendMagicalResult2UI(String strValName, String valFactor);

    /**
     * 停磁场助手中的
     * @return
     */
    boolean sendStopSTMMagicalExp();

    /**
     * 监视的Gyro和气体流量信息
     * @param strGyroSpeedCalibration
     * @param strTempGyroSpeed
     * @param spinRateInfo
     */
    boolean sendExpMonitorData2UI(String strGyroSpeedCalibration, String strTempGyroSpeed, String spinRateInfo);

    /**
     * 读取硬件校准文件，回传给前端
     * @param calibrationFilePath
     * @return
     */
    boolean getPowerCalFileContent(String calibrationFilePath);

    /**
     * 保存校准文件
     * @param calibrationFilePath
     * @param calibrationData
     * @return
     */
    boolean savePowerCalFileContent(String calibrationFilePath, String calibrationData);

    /**
     * 发送硬件校准文件到UI 用于实验参数栏 直接显示
     * @param errorMessage
     * @param calibrationData
     * @return
     */
    boolean sendPowerCalData2UI(String errorMessage, String calibrationData);

}
