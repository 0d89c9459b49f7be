package com.solrotra.nmr.core.datacenter;

/**
 * 处理状态信息，显示当前正在进行的处理状态
 */
public enum ProcessState {
    /**
     * NULL is an ordinary constant, not a null reference. Inserting a constant shifts ordinal()
     * for every constant after it.
     */
    NULL, // 无状态
    Default, // 默认处理状态信息
    Distance, // 距离
    VisualOperation,// 可视化操作
    AddIllustration, // 图例添加
    PhaseCorrection, // 相位校正
    ManualCalibrate, // 手动校正基点
    BaselineCorrection, // 基线校正
    DelT1Noise,// 去除t1噪音
    PickPeaks, // 寻峰
    MultipletAnalysis, // 多重峰分析
    MultipletAnalysisForFitting, // 多重峰分析(for 核读图)
    MultipletAttribution, // 多重峰归属
    AddIntegral, // 添加积分线
    CalulateSNR, // 计算信噪比
    SetSpecCenter,// 设置谱图中心
    MultiSpecDisplay,//多谱图显示
    Tilt, //倾斜设置
    Crosshair, // 十字光标
    MoveHorizontal, // 水平移动
    MoveVertical, // 竖向移动
    Selection, // 区域选择
    Fitting, // 拟合
    ExponentialFitting, // 指数拟合
    Reference, //参考
    SemiAutoBaselineCorrection,// 半自动基线校正
    WindowFunction, // 窗函数
    ShowRowCol, // 显示行列位置
    ArplsAutoBaselineCorrection,// 自动基线校正
    FT, //傅里叶变换
    Proj3D, //投影认知
    ShowAllFID,
    SetupSelectiveExps,
    Quantify, // 定量
    PeakAlign, // 峰对齐
    SegmentIntegral // 分段积分
}
