/*
 * Separates an arrayed set of diffusion spectra into components with diffusion coefficients, and
 * exports or rewrites test data for use elsewhere. silt runs the pipeline in a fixed order: it
 * reverses the spectra, aligns peaks within ranges from IcoShiftUtil and drops points at or below
 * a noise threshold. It then builds an exponential kernel from gradients and delays, has the
 * external ADSpLRU service solve for one solution per low-rank value, restores the full column
 * width and picks one solution. NmfDecomposition splits that solution into component spectra and
 * diffusion distributions, and a print command draws them on the UI thread. paramPreparation fills
 * the spectra, gradients, delays and diffusion range that silt reads from SiltParameter, and every
 * stage returns null on failure so the run stops after logging.
 */
package com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm;

import com.solrotra.nmr.analysis.exponentialfitting.Activator;
import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.IcoShiftUtil;
import com.solrotra.nmr.analysis.exponentialfitting.util.icoShift.SpecDataExporter;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * All members are static and the class holds no mutable state; each stage returns a new array or
 * matrix or null. The alignment helpers accept a shift limit of only 10 or 50, which are the two
 * values specAlignment derives: 10 at original resolution, and 10 × InterpolationPoints when
 * interpolating.
 */
public class SiltAlgorithm {

    /**
     * Interpolation insertion points between every wave point
     */
    private static final int InterpolationPoints = 5;

    /**
     * Gyromagnetic ratios gamma = gamma/(2*pi)
     */
    private static final double Gamma = 4257.7;
    /**
     * Coordinate range of the diffusion coefficient D
     */
    private static final double DiffCoefficientMin = 0, DiffCoefficientMax = 20;
    /**
     * The number of points generated in the C·exp(-g²D) map
     */
    private static final int PointNum = 100;

    /**
     * 将 5 组或 3 组子谱 subSpectrum[][] 逐个写入对应的 nmr 文件
     *
     * @param subSpectrum 子谱数据
     */
    public static void set1DSubSpectrumData(RealMatrix subSpectrum) {
        // Writes each row of the sub-spectrum matrix into an existing .nmr file chosen by row
        // count and row number, replacing that file's traces and a few parameters; a null matrix
        // is logged and nothing is written.
        if (subSpectrum == null) {
            NmrDPLog.proLogger().error("The subSpectrum data is null!");
            return;
        }
        //组数
        double[][] specs = subSpectrum.getData();
        int n = specs.length;
        //每组谱的数据点数
        int len = specs[0].length;
        // Only row counts of 5 or 3 are handled, because the file name embeds both the count and
        // the row number; any other count returns without a log entry.
        if (n != 5 && n != 3) {
            return;
        }
        WnmrIn win = new WnmrIn();
        WnmrOut wOut = new WnmrOut();
        //i 从 1 到 n
        for (int i = 1; i <= n; i++) {
            WorkSpace targetWorkSpace = null;
            // The target file is read first so its existing structure and parameters are kept and
            // only the trace and the parameters set below change; a read failure ends the loop,
            // leaving earlier rows already written.
            try {
                //根据组分个数选取基准 subSpectrum5-1.nmr subSpectrum3-1.nmr
                targetWorkSpace = win.readWorkSpaceInNmrFile(new File("D:/Data/Administrator/admin/examdata/BrukerDosyTest/subSpectrum" + n + "-" + i + ".nmr"), "/", NmrUser.password, false, false);
            } catch (HDFException e) {
                e.printStackTrace();
                return;
            }
            //clear all trace
            targetWorkSpace.getSpectrumData().removeAllTraces();
            // The imaginary part is all zeros because only real intensities are available from the
            // matrix.
            float[] emptyImageData = new float[len];
            float[] realData = new float[len];
            // Source index j lands at len − 1 − j, so with len 4 the values a, b, c, d are stored
            // as d, c, b, a, undoing the row reversal silt applies before processing.
            for (int j = 0; j < realData.length; j++) {
                //逆序写入
                realData[len - 1 - j] = (float) specs[i - 1][j];
            }
            Trace trace = new Trace(realData, emptyImageData);
            // The intensity range is computed from the filled arrays before the trace is stored in
            // the workspace.
            trace.computeMinMax();
            //add trace
            targetWorkSpace.getSpectrumData().addTrace(trace);

            //set the status sw
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "sw", 7.001);
            //set the active sw
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "sw", 7.001);

            // Each processing parameter is set in both the ACTIVE and STATUS sets, so the two
            // views carry the same value when the file is read again.
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "referred", true);
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "referred", true);
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "reffrq", 6.1327);
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "reffrq", 6.1327);

            targetWorkSpace.setParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "si", 32768);
            targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "si", 32768);
            // The workspace goes back to the same file it was read from, overwriting it; a write
            // failure returns before the success message for this row.
            try {
                wOut.writeWorkSpaceInNmrFile(new File("D:/Data/Administrator/admin/examdata/BrukerDosyTest/subSpectrum" + n + "-" + i + ".nmr"), "/", targetWorkSpace, "", false);
            } catch (HDFException e) {
                e.printStackTrace();
                return;
            }
            System.out.println("转化成功" + n + "个子谱中的第" + i + "个");
        }
    }

    /**
     * Copies the FID traces of one stored workspace into another and overwrites the second file
     * with np, sw and reference parameters set; a failure on either read prints the stack trace
     * and returns without writing anything.
     */
    public static void readBrukerFidToArray() {
        WnmrIn win = new WnmrIn();
        WorkSpace targetWorkSpace = null;
        WorkSpace sourceWorkSpace = null;
        try {
            targetWorkSpace = win.readWorkSpaceInNmrFile(new File("D:/Data/Administrator/admin/examdata/Array/FDOSY3_1.nmr"), "/", NmrUser.password, false, false);
            sourceWorkSpace = win.readWorkSpaceInNmrFile(new File("D:/Data/Administrator/admin/examdata/Array/8(1).nmr"), "/", NmrUser.password, false, false);
        } catch (HDFException e) {
            e.printStackTrace();
            return;
        }
        //get fid's traces
        FidData sourceFid = sourceWorkSpace.getFidData();
        //set traces
        targetWorkSpace.getFidData().setTraces(sourceFid.getTraceList());
        //set the status np
        targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "np", 16384);
        //set the status sw
        targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "sw", 7.001);

        targetWorkSpace.setParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "referred", true);
        targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "referred", true);
        targetWorkSpace.setParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC, "reffrq", 6.1327);
        targetWorkSpace.setParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC, "reffrq", 6.1327);
        WnmrOut wOut = new WnmrOut();
        try {
            wOut.writeWorkSpaceInNmrFile(new File("D:/Data/Administrator/admin/examdata/Array/FDOSY3_1.nmr"), "/", targetWorkSpace, "", false);
        } catch (HDFException e) {
            e.printStackTrace();
            return;
        }
        System.out.println("转化成功");
    }


    /**
     * Exports the reversed spectra, a fixed gradient list and a chemical-shift axis to CSV files
     * and prints fixed delta values. Each export failure is printed and the next export still
     * runs, so a partial set of files can result.
     */
    public static void getBrukerTestDataForMatlab(List<DiagContainer> dcList) {
        double[][] realSpecDatas = convertDiagContainerListTo2DArray(dcList);
        if (realSpecDatas == null) {
            NmrDPLog.proLogger().error("Get real specdatas error in paramPreparation function!");
            return;
        }
        //注意转换
        double[][] reversedSpecData = reverseSpecData(realSpecDatas);
        // The rows are reversed before export, giving the same point order that silt works in.
        if (reversedSpecData == null) {
            NmrDPLog.doubleProError("Get specData failed!");
            return;
        }
        //写出谱图数据
        try {
            SpecDataExporter.export2DArrayToCSV(reversedSpecData, "BrukerSpecData.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //写出GzCal
        double[] gzcal = new double[]{1.7270, 9.3510, 13.1110, 16.0110, 18.4610, 20.6230, 22.5780, 24.3760, 26.0510, 27.6250};
        try {
            SpecDataExporter.export1DArrayToCSV(gzcal, "BrukerGzcall.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //写出化学位移
        DiagData diagData = (DiagData) dcList.get(0).getProperty(DPElementType.DiagData1D);
        int specSize = diagData.getDataSize();
        double[] sequence = new double[specSize];
        // The axis is built backwards from the last point, which takes the reference frequency,
        // each earlier point one stride lower; with refFrq 5.0 and stride 0.1, a 3-point axis is
        // 4.8, 4.9, 5.0.
        sequence[specSize - 1] = diagData.getRefFrq();
        double stride = diagData.getStride();
        for (int i = specSize - 2; i >= 0; i--) {
            sequence[i] = sequence[i + 1] - stride;
        }
        try {
            SpecDataExporter.export1DArrayToCSV(sequence, "BrukerChemicalShift.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //acquparas
        System.out.println("大delta: 0.1695");
        System.out.println("小delta: 0.0032");
        System.out.println("数据写出完成！");
    }

    /**
     * Same export as the fixed-value variant, but gradients come from the active workspace's gzcal
     * parameter and the deltas from its acquparas set. A missing workspace or parameter returns
     * after the spectrum CSV has already been written.
     */
    public static void getTestDataForMatlab(List<DiagContainer> dcList) {
        double[][] realSpecDatas = convertDiagContainerListTo2DArray(dcList);
        if (realSpecDatas == null) {
            NmrDPLog.proLogger().error("Get real specdatas error in paramPreparation function!");
            return;
        }
        //注意转换
        double[][] reversedSpecData = reverseSpecData(realSpecDatas);
        if (reversedSpecData == null) {
            NmrDPLog.doubleProError("Get specData failed!");
            return;
        }
        //写出谱图数据
        try {
            SpecDataExporter.export2DArrayToCSV(reversedSpecData, "specData.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //写出GzCal
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (workSpace == null) {
            NmrDPLog.proLogger().error("WorkSpace is null in paramPreparation function!");
            return;
        }
        double[] gzcal = null;
        Parameter gzcal_para = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "gzcal");
        if (gzcal_para == null) {
            NmrDPLog.doubleProError(NLS.bind("Can't find parameter {0}!", "gzcal"));
            return;
        }
        try {
            gzcal = gzcal_para.getArrayDoubleValue();
        } catch (Exception e) {
            NmrDPLog.doubleProError("Failed to get gzcal values!");
            return;
        }
        //gzcal绝对值
        for (int i = 0; i < gzcal.length; i++) {
            // The exported gradients are magnitudes, the same values paramPreparation stores for
            // the solver.
            gzcal[i] = Math.abs(gzcal[i]);
        }
        try {
            SpecDataExporter.export1DArrayToCSV(gzcal, "gzcall.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //写出化学位移
        DiagData diagData = (DiagData) dcList.get(0).getProperty(DPElementType.DiagData1D);
        int specSize = diagData.getDataSize();
        double[] sequence = new double[specSize];
        sequence[specSize - 1] = diagData.getRefFrq();
        double stride = diagData.getStride();
        for (int i = specSize - 2; i >= 0; i--) {
            sequence[i] = sequence[i + 1] - stride;
        }
        try {
            SpecDataExporter.export1DArrayToCSV(sequence, "chemicalShift.csv");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //acquparas
        ParameterSet parameterSet = workSpace.getParameterSet("acquparas");
        if (parameterSet == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamSetFail);
            return;
        }
        Double diffDelay = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "diffdelay");
        if (diffDelay == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamDiffDelayFail);
            return;
        }
        Double gstab = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "gstab");
        if (gstab == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamGStabFail);
            return;
        }
        //单位s
        double bigDelta = diffDelay - gstab / 2;
        // The printed Δ is diffdelay minus half of gstab, so 0.1 s and 0.002 s print 0.099.
        System.out.println("大delta: " + bigDelta);

        Double gTime = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "gtime");
        if (gTime == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamGTimeFail);
            return;
        }
        //此项目中固定为两个gtime并且两个梯度脉冲的持续时间是相等的
        //单位s
        double smallDelta = gTime * 2;
        // δ is twice gtime, so a gtime of 0.0016 s prints 0.0032.
        System.out.println("小delta: " + smallDelta);
    }

    /**
     * Silt主函数，包括前期预处理、后期噪音恢复、取最优解和分组
     *
     * @param siltParameter 参数集
     * @param dcList        谱图列表
     */
    public static void silt(SiltParameter siltParameter, List<DiagContainer> dcList) {
        // siltParameter must already hold the spectra, gradients, delays and diffusion range,
        // usually from paramPreparation. It must also hold the noise threshold, low-rank value,
        // interpolation flag, component settings and diffusion grid, which paramPreparation does
        // not set. Any stage returning null is logged and ends the run, so nothing is drawn unless
        // every stage succeeds.
        if (siltParameter == null || dcList == null || dcList.isEmpty()) {
            NmrDPLog.doubleProError("[SILT]: The parameter initialization failed!");
            return;
        }
        NmrDPLog.doubleProInfo("[SILT]: Calculation start.");
        Instant startTime = Instant.now();
        //加载原始数据
        //提取实数谱信号
        double[][] orignalRealSpecDatas = siltParameter.getRealSpecDatas();
        //将谱图数据反转方便后面使用
        double[][] reversedOrignalRealSpecDatas = reverseSpecData(orignalRealSpecDatas);
        // The reversed point order is kept through alignment, filtering and solving; the
        // sub-spectra and the optimal map are reversed again below to restore the input order
        // before drawing.
        if (reversedOrignalRealSpecDatas == null) {
            NmrDPLog.doubleProError("[SILT]: SpecData reverse failed.");
            return;
        }
        //数据预处理
        //谱峰对齐
        boolean linerInterplation = siltParameter.isLinerInterplation();
        double[][] alignSpecDatas = specAlignment(reversedOrignalRealSpecDatas, linerInterplation, dcList);
        if (alignSpecDatas == null) {
            NmrDPLog.doubleProError("[SILT]: Spectrum alignment failed.");
            return;
        }
        NmrDPLog.doubleProInfo("[SILT]: Spectrum alignment complete.");

        //消除噪声并删除对应数据点，降低数据规模
        FilterResult filterResult = filerNoise(alignSpecDatas, siltParameter.getIntensityThreshold());
        // Filtering keeps only columns whose first-spectrum value is above the threshold, which
        // shrinks the problem the solver sees.
        if (filterResult == null) {
            NmrDPLog.doubleProError("[SILT]: Noise filter failed.");
            return;
        }
        NmrDPLog.doubleProInfo("[SILT]: Noise filter complete.");
        //算法求解
        SiltResult siltResult = doSilt(siltParameter.getSmallDelta(), siltParameter.getBigDelta(), siltParameter.getGzcal(), siltParameter.getDiffusionCoef(), filterResult.getReducedData(), new int[]{siltParameter.getLowRankConstraint()});
        // Only one low-rank value is passed, so xx holds a single solution, the restored list has
        // size 1 and getOptimalMatrixIndex takes its fewer-than-three branch and returns 0.
        if (siltResult == null) {
            NmrDPLog.doubleProError("[SILT]: Core calculation of SILT failed.");
            return;
        }
        //数据后处理，恢复谱图
        //将数据长度恢复为原始长度
        List<RealMatrix> xxList = restoreDatasetsLength(siltResult.getXx(), filterResult.getNoiseMask());
        // The noise mask puts each solution back at the aligned spectrum width, with the
        // filtered-out columns left at zero.
        if (xxList == null || xxList.isEmpty()) {
            NmrDPLog.doubleProError("[SILT]: Dataset recovery failed.");
            return;
        }
        NmrDPLog.doubleProInfo("[SILT]: Dataset recovery complete.");
        //选取最优解
        int optimalMatrixIndex = getOptimalMatrixIndex(xxList, siltResult.getNmn());
        // The bounds check also covers the -1 that getOptimalMatrixIndex returns on error.
        if (optimalMatrixIndex < 0 || optimalMatrixIndex >= xxList.size()) {
            NmrDPLog.doubleProError("[SILT]: The acquisition of the optimal solution failed.");
            return;
        }
        RealMatrix optimalX = xxList.get(optimalMatrixIndex);
        if (optimalX == null) {
            NmrDPLog.doubleProError("[SILT]: The acquisition of the optimal solution failed.");
            return;
        }
        //分组
        NmrDPLog.doubleProInfo("[SILT]: Component division start...");
        List<RealMatrix> subComponentResult = componentDivide(optimalX, siltParameter);
        // componentDivide returns [P, D1]: P has one row per component holding its spectrum, D1
        // one column per component holding its weights over the diffusion grid.
        if (subComponentResult == null || subComponentResult.size() != 2) {
            NmrDPLog.doubleProError("[SILT]: The division of the component failed.");
            return;
        }
        NmrDPLog.doubleProInfo("[SILT]: Component division complete.");
        //分组结果处理
        RealMatrix subComponent = null;
        double[][] subSpectrums;
        if (subComponentResult.get(0) != null) {
            subComponent = subComponentResult.get(0);
            // Reversing P's rows puts each component spectrum back in the point order of the input
            // data.
            subSpectrums = reverseSpecData(subComponent.getData());
        } else {
            NmrDPLog.doubleProError("[SILT]: The division of the component failed.");
            return;
        }
        //各组分的扩散系数分布
        RealMatrix compenentDiff = null;
        String[] diffCons;
        if (subComponentResult.get(1) != null) {
            compenentDiff = subComponentResult.get(1);
            // Each label reports the diffusion value at the peak of that component's column in D1.
            diffCons = getDiffCons(compenentDiff.getData(), siltParameter);
            if (diffCons == null) {
                NmrDPLog.doubleProError("[SILT]: The division of the component failed.");
                return;
            }
        } else {
            NmrDPLog.doubleProError("[SILT]: The division of the component failed.");
            return;
        }
        // optimalX has one row per diffusion grid point and one column per spectral point;
        // reversing its rows gives the 2D map in input order for the plot.
        double[][] optimalXReverse = reverseSpecData(optimalX.getData());
        if (optimalXReverse == null) {
            NmrDPLog.doubleProError("[SILT]: The acquisition of the optimal solution failed.");
            return;
        }
        //在UI线程中异步执行
        Display.getDefault().asyncExec(() -> {
            //绘制dosy谱图
            drawDosySpec(optimalXReverse, subSpectrums, diffCons, siltParameter);
        });
        // The drawing is queued on the UI thread and may run after these log lines; the arrays it
        // receives are assigned once and are not changed afterwards.
        NmrDPLog.doubleProInfo("[SILT]-[Result]: Number of components: " + diffCons.length);
        for (String diffCon : diffCons) {
            NmrDPLog.doubleProInfo("[SILT]-[Result]: " + diffCon);
        }
        Instant endTime = Instant.now();
        Duration duration = Duration.between(startTime, endTime);
        // getSeconds truncates, so a run shorter than one second logs 0 s.
        NmrDPLog.doubleProInfo("[SILT]: Calculation end. -Time spent:" + duration.getSeconds() + " s");
    }

    /**
     * 获得对应的扩散系数
     *
     * @param componentDiff （100 x m）
     * @param siltParameter 参数集
     * @return 对应的扩散系数
     */
    private static String[] getDiffCons(double[][] componentDiff, SiltParameter siltParameter) {
        // For each component column, finds the row with the largest weight and converts that row
        // into a diffusion coefficient on a 100-step grid between the configured minimum and
        // maximum, returning one formatted label per component.
        if (componentDiff == null || componentDiff.length == 0 || componentDiff[0].length == 0 || siltParameter == null) {
            NmrDPLog.proLogger().error("The param is illegal in getDiffCons function!");
            return null;
        }
        //组分的个数
        int m = componentDiff[0].length;
        //扩散系数轴的点数
        int PointNum = componentDiff.length;
        //每一列最大值所在的行
        int[] Ind = new int[m];
        //遍历每一列，找出每一列最大值，并记录行
        for (int j = 0; j < m; j++) {
            // The search starts at row 0 and uses a strict comparison, so ties keep the earliest
            // row and a column of equal values reports row 0.
            double MaxNumTemp = componentDiff[0][j];
            Ind[j] = 0;
            for (int k = 0; k < PointNum; k++) {
                if (componentDiff[k][j] > MaxNumTemp) {
                    MaxNumTemp = componentDiff[k][j];
                    Ind[j] = k;
                }
            }
        }
        double[] DiffCon = new double[m];
        //将每一个最大值对应的行数转化为对应的扩散系数(单位m2/s)
        double Dmin = siltParameter.getDiffusionCoefMinMax()[0];
        double Dmax = siltParameter.getDiffusionCoefMinMax()[1];
        for (int i = 0; i < DiffCon.length; i++) {
            // The row index becomes D = (Dmin + (Ind + 1)·(Dmax − Dmin)/100)·1e-10 m²/s, the grid's
            // value. For example, Dmin 0, Dmax 20 and Ind 49 give 50 × 0.2 × 1e-10 = 1.0e-9.
            DiffCon[i] = (Dmin + (Ind[i] + 1) * (Dmax - Dmin) / 100) * 1e-10;
        }
        String[] result = new String[m];
        for (int i = 0; i < result.length; i++) {
            // Components are numbered from 1 in the column order of D1, matching the row order of
            // the sub-spectra.
            String diffConStr = FormatUtil.doubleToString(DiffCon[i], "0.00E0");
            result[i] = "Component " + (i + 1) + " : D = " + diffConStr + "m²/s";
        }
        return result;
    }

    /**
     * 分组函数
     *
     * @param optimalX      最优解
     * @param siltParameter 参数集
     * @return 拟合结果的自动分组，分组后的意义为S = P·exp(-D1·g²)
     */
    private static List<RealMatrix> componentDivide(RealMatrix optimalX, SiltParameter siltParameter) {
        // Chooses a component count, factors optimalX with NmfDecomposition.nmf into W and H, then
        // moves each W column's total into the matching H row so every W column sums to 1 while
        // the product W·H is unchanged. Any exception is logged and gives null.
        if (optimalX == null || siltParameter == null) {
            NmrDPLog.proLogger().error("The parameter input is illegal in componentDivide function!");
            return null;
        }
        try {
            //聚类簇的个数，即组分的个数
            int componentCount = 0;
            if (siltParameter.isAutoSplitComponents()) {
                SingularValueDecomposition svd = new SingularValueDecomposition(optimalX);
                double[] singularValues = svd.getSingularValues();
                // Calculate the contribution of each singular value
                double totalEnergy = 0.0;
                // The count is the smallest number of leading singular values whose squares reach
                // 99% of the total; values 3, 1 and 0.1 give a total of 10.01, cumulative shares
                // 0.8991 then 0.9990, and so two components.
                for (double s : singularValues) {
                    totalEnergy += s * s; // Sum of squares of singular values
                }
                double[] energyRatios = new double[singularValues.length];
                for (int i = 0; i < singularValues.length; i++) {
                    energyRatios[i] = (singularValues[i] * singularValues[i]) / totalEnergy;
                }
                double cumulativeEnergy = 0.0;
                for (int i = 0; i < energyRatios.length; i++) {
                    cumulativeEnergy += energyRatios[i];
                    if (cumulativeEnergy >= 0.99) {
                        componentCount = i + 1;
                        break;
                    }
                }
            } else {
                // Without automatic splitting, the caller's component count is used as given.
                componentCount = siltParameter.getComponentCount();
            }
            NmfDecomposition.Result result = NmfDecomposition.nmf(optimalX, componentCount);
            //W的行数
            int m = result.W.getRowDimension();
            //H的列数
            int n = result.H.getColumnDimension();
            //组分个数 x n
            RealMatrix P = MatrixUtils.createRealMatrix(componentCount, n);
            //与W行数相同，列数与组分个数一致
            RealMatrix D1 = MatrixUtils.createRealMatrix(m, componentCount);
            //遍历每簇
            for (int i = 0; i < componentCount; i++) {
                // With a W column summing to 4, the H row is multiplied by 4 and the W entries
                // divided by 4, so each product term keeps its value and W reads as a distribution
                // over diffusion points.
                double wSum = 0.0;
                for (int j = 0; j < m; j++) {
                    wSum += result.W.getEntry(j, i);
                }
                for (int j = 0; j < n; j++) {
                    P.setEntry(i, j, result.H.getEntry(i, j) * wSum);
                }
                for (int j = 0; j < m; j++) {
                    D1.setEntry(j, i, result.W.getEntry(j, i) / wSum);
                }
            }
            List<RealMatrix> divisionResult = new ArrayList<>();
            divisionResult.add(P);
            divisionResult.add(D1);
            return divisionResult;
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Component division failed! " + e.getMessage());
            return null;
        }
    }

    /**
     * 绘制dosy谱图
     *
     * @param optimalXReverse （100, N）
     * @param subSpectrums    （m, N）
     * @param diffCons        （m）
     * @param siltParameter   参数集
     */
    private static void drawDosySpec(double[][] optimalXReverse, double[][] subSpectrums, String[] diffCons, SiltParameter siltParameter) {
        // Builds a 2D spectrum whose traces are the rows of optimalXReverse, one per diffusion
        // point, then hands it with the sub-spectra, labels and diffusion range to a print command
        // through the event's parameter map. It reads the active workbench part, so it is called
        // on the UI thread.
        if (optimalXReverse == null || optimalXReverse.length == 0 || optimalXReverse[0].length == 0 || subSpectrums == null || subSpectrums.length == 0 || subSpectrums[0].length == 0 || diffCons == null || diffCons.length == 0 || siltParameter == null) {
            NmrDPLog.proLogger().error("The parameter input is illegal in drawDosySpec function!");
            return;
        }
        int diffPointNum = optimalXReverse.length;
        int specPointNum = optimalXReverse[0].length;
        SpectrumData dosy2DSpec = new SpectrumData();
        // Set the dosy2DSpec data
        for (int i = 0; i < diffPointNum; i++) {
            // A row whose length differs from the first stops the method before any command runs.
            if (optimalXReverse[i].length != specPointNum) {
                NmrDPLog.proLogger().error("The number of rows in a array is not equal!");
                return;
            }
            float[] floatArray = new float[specPointNum];
            for (int j = 0; j < specPointNum; j++) {
                floatArray[j] = (float) optimalXReverse[i][j];
            }
            Trace trace = new Trace(floatArray, new float[specPointNum]);
            dosy2DSpec.addTrace(trace);
        }

        try {
            Map<String, Object> map = new HashMap<>();
            // The chain through window, page and part throws if any of them is absent, and the
            // catch below reports that as a painting failure.
            IWorkbenchSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite();
            ICommandService commandService = site.getService(ICommandService.class);
            map.put("data", dosy2DSpec);
            map.put("title", "Dosy");
            map.put("dosy", "true");
            double dmin = siltParameter.getDiffusionCoefMinMax()[0];
            double dmax = siltParameter.getDiffusionCoefMinMax()[1];
            map.put("DMin", dmin);
            map.put("DMax", dmax);
            map.put("Silt", "true");
            map.put("SubSpectrumData", subSpectrums);
            map.put("Diffusion", diffCons);
            map.put("optimalXReverse", optimalXReverse);
            // DMin and DMax carry the raw range values from siltParameter, the numbers getDiffCons
            // multiplies by 1e-10 to get m²/s.
            commandService.getCommand("com.solrotra.nmr.process.prints.handlers.printdosy").executeWithChecks(new ExecutionEvent(null, map, null, null));
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Dosy spec painting failed!" + e.getMessage());
            NmrDPLog.doubleProError("Dosy spec painting failed!");
            e.printStackTrace();
        }
    }

    /**
     * 从多个近似解中选择最优解（拐点法）
     *
     * @param xxList 多个近似解
     * @param nmn    近似解的评价指标
     * @return 最优解在xxList里的索引
     */
    private static int getOptimalMatrixIndex(List<RealMatrix> xxList, RealMatrix nmn) {
        // Chooses the knee of the curve of residual squared (nmn column 2) against largest
        // singular value (column 3), both scaled by their ranges; with three or fewer solutions a
        // fixed position is returned instead, and any exception gives -1.
        if (xxList == null || xxList.isEmpty() || nmn == null) {
            NmrDPLog.proLogger().error("The param is illegal in getOptimalMatrixIndex function!");
            return -1;
        }
        try {
            //近似解个数
            int resultNum = xxList.size();
            int option = -1;
            //多于3个近似解时，在残差-最大奇异值曲线上找拐点作为最优解
            if (resultNum > 3) {
                double[] scal = new double[2];
                if (nmn.getColumnDimension() != 4) {
                    NmrDPLog.proLogger().error("Nmn is illegal in getOptimalMatrixIndex function!");
                    return -1;
                }
                //获取残差列和最大奇异值列的最小值、最大值
                double minCol3 = nmn.getEntry(0, 2);
                double maxCol3 = nmn.getEntry(0, 2);
                double minCol4 = nmn.getEntry(0, 3);
                double maxCol4 = nmn.getEntry(0, 3);
                for (int i = 0; i < nmn.getRowDimension(); i++) {
                    if (nmn.getEntry(i, 2) < minCol3) {
                        minCol3 = nmn.getEntry(i, 2);
                    }
                    if (nmn.getEntry(i, 2) > maxCol3) {
                        maxCol3 = nmn.getEntry(i, 2);
                    }
                    if (nmn.getEntry(i, 3) < minCol4) {
                        minCol4 = nmn.getEntry(i, 3);
                    }
                    if (nmn.getEntry(i, 3) > maxCol4) {
                        maxCol4 = nmn.getEntry(i, 3);
                    }
                }
                // Dividing by the ranges makes the two axes comparable, so the angle measure does
                // not depend on the units of the residual or the singular value.
                scal[0] = maxCol3 - minCol3;
                scal[1] = maxCol4 - minCol4;
                //按取值范围缩放后的值
                double[] x = new double[resultNum];
                double[] y = new double[resultNum];
                for (int i = 0; i < resultNum; i++) {
                    x[i] = nmn.getEntry(i, 3) / scal[1];
                    y[i] = nmn.getEntry(i, 2) / scal[0];
                }
                //在每个点两侧分别线性拟合并计算夹角，NaN参与比较均为false
                double[] agr = new double[resultNum - 2];
                //从第二个点开始
                for (int i = 1; i <= resultNum - 2; i++) {
                    //1-i个
                    double[] x1 = Arrays.copyOfRange(x, 0, i + 1);
                    double[] y1 = Arrays.copyOfRange(y, 0, i + 1);
                    //2-end
                    double[] x2 = Arrays.copyOfRange(x, i, resultNum);
                    double[] y2 = Arrays.copyOfRange(y, i, resultNum);
                    agr[i - 1] = jangle(x1, y1, x2, y2);
                }
                // The largest angle wins, the earliest on ties; agr index k belongs to point k +
                // 1, hence the increment, so with 5 solutions the result lies between 1 and 3.
                option = 0;
                for (int idx = 1; idx < agr.length; idx++) {
                    if (agr[idx] > agr[option]) {
                        option = idx;
                    }
                }
                //规范成有效索引
                option++;
            } else if (resultNum == 3) {
                // 近似解个数为3时取中间的解
                option = 1;
            } else {
                // 近似解个数少于3时取第一个解
                option = 0;
            }
            return option;
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Get optimal matrix index failed: " + e.getMessage());
            return -1;
        }
    }

    /**
     * 计算两条拟合直线的夹角
     *
     * @param x1 第一段数据的x值
     * @param y1 第一段数据的y值
     * @param x2 第二段数据的x值
     * @param y2 第二段数据的y值
     * @return 两条直线的夹角
     */
    private static double jangle(double[] x1, double[] y1, double[] x2, double[] y2) {
        if (x1 == null || y1 == null || x2 == null || y2 == null) {
            NmrDPLog.proLogger().error("The param is illegal in jangle function!");
            return Double.NaN;
        }
        // Each slope becomes an angle in [0, π) because negative slopes get π added: slope −1 maps
        // to 3π/4 and slope 1 to π/4, so that pair gives π/2. A NaN slope makes the result NaN,
        // which never wins the comparison in getOptimalMatrixIndex.
        double slope1 = linearFitSlope(x1, y1);
        double slope2 = linearFitSlope(x2, y2);
        double angle1 = (slope1 < 0) ? Math.atan(slope1) + Math.PI : Math.atan(slope1);
        double angle2 = (slope2 < 0) ? Math.atan(slope2) + Math.PI : Math.atan(slope2);
        return angle1 - angle2;
    }

    /**
     * 最小二乘法线性拟合
     *
     * @param x 待拟合的一个维度的数据
     * @param y 待拟合的另一个维度的数据
     * @return 拟合的线性直线斜率
     */
    private static double linearFitSlope(double[] x, double[] y) {
        // Least-squares slope from running sums, (nΣxy − ΣxΣy) / (nΣx² − (Σx)²); points (0,0),
        // (1,2), (2,4) give n 3, Σx 3, Σy 6, Σxy 10, Σx² 5 and slope (30 − 18) / (15 − 9) = 2.
        if (x == null || y == null) {
            NmrDPLog.proLogger().error("The param is illegal in linearFitSlope function!");
            return Double.NaN;
        }
        if (x.length < 2) {
            return Double.NaN;
        }
        double sumX = 0.0, sumY = 0.0, sumXY = 0.0, sumX2 = 0.0;
        int n = x.length;
        for (int i = 0; i < n; i++) {
            sumX += x[i];
            sumY += y[i];
            sumXY += x[i] * y[i];
            sumX2 += x[i] * x[i];
        }
        double denominator = n * sumX2 - sumX * sumX;
        // A near-zero denominator means the x values are almost all equal, so the slope is
        // reported as NaN rather than a very large number.
        if (Math.abs(denominator) < 1e-10) {
            return Double.NaN;
        }
        return (n * sumXY - sumX * sumY) / denominator;
    }

    /**
     * 恢复数据规模，恢复到输入数据的列数
     *
     * @param xList     多个近似解
     * @param noiseMask 噪音点标记
     * @return 恢复后的近似解
     */
    private static List<RealMatrix> restoreDatasetsLength(List<RealMatrix> xList, boolean[] noiseMask) {
        // Restores each solution in order, so list index i still matches row i of nmn; a single
        // failure discards the whole list.
        if (xList == null || xList.isEmpty() || noiseMask == null || noiseMask.length == 0) {
            NmrDPLog.proLogger().error("The param is illegal in restoreDatasetLength function!");
            return null;
        }
        List<RealMatrix> xx2 = new ArrayList<>();
        for (int i = 0; i < xList.size(); i++) {
            RealMatrix X = xList.get(i);
            //将数据长度恢复为未约简之前的长度
            RealMatrix X2 = restoreDatasetLength(X, noiseMask);
            if (X2 == null) {
                NmrDPLog.proLogger().error("The param is illegal in restoreDatasetLength function!");
                return null;
            }
            xx2.add(X2);
        }
        return xx2;
    }

    /**
     * 恢复数据规模，恢复到输入数据的列数
     *
     * @param x         去噪音后的数据
     * @param noiseMask 噪音点标记
     * @return 恢复后的数据
     */
    private static RealMatrix restoreDatasetLength(RealMatrix x, boolean[] noiseMask) {
        // Places the reduced columns back in order at each true mask position: with mask F, T, F,
        // T and a 2-column x, column 0 goes to position 1 and column 1 to position 3, while false
        // positions stay 0.
        if (x == null || noiseMask == null || noiseMask.length == 0) {
            NmrDPLog.proLogger().error("The param is illegal in restoreDatasetLength function!");
            return null;
        }
        try {
            int rows = x.getRowDimension();
            int cols = noiseMask.length;
            // 初始化X2
            RealMatrix result = MatrixUtils.createRealMatrix(rows, cols);
            // 当前填充的列索引
            int count = 0;
            for (int i = 0; i < cols; i++) {
                if (noiseMask[i]) {
                    // Once count reaches the column count of x, later true positions are left at
                    // zero instead of reading past the reduced data.
                    for (int row = 0; row < rows && count < x.getColumnDimension(); row++) {
                        result.setEntry(row, i, x.getEntry(row, count));
                    }
                    count++;
                }
            }
            return result;
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Restore dataset length failed! " + e.getMessage());
            return null;
        }
    }

    /**
     * silt算法核心，输出近似解
     *
     * @param smallDelta     小Delta(eg:0.00055)
     * @param bigDelta       大Delta(eg:0.1695)
     * @param gzcal          梯度磁场强度
     * @param difCoef        一维的扩散系数点
     * @param validSpecData  去除了噪音点的谱图数据
     * @param lrArray        低秩约束值，每个值对应一个近似解
     * @return silt核心运算的结果：近似解+评价系数
     */
    private static SiltResult doSilt(double smallDelta, double bigDelta, double[] gzcal, double[] difCoef, double[][] validSpecData, int[] lrArray) {
        // Builds the attenuation kernel from the gradients and delays. For each low-rank value it
        // runs the native solver on data divided by twice its maximum, scales the solution back
        // and records in nmn the low-rank value, lambda1, squared residual and largest singular
        // value. Any exception or solver failure gives null.
        if (smallDelta <= 0 || bigDelta <= 0 || gzcal == null || gzcal.length == 0 || difCoef == null || difCoef.length == 0 || validSpecData == null || validSpecData.length == 0 || validSpecData[0].length == 0 || lrArray == null || lrArray.length == 0) {
            NmrDPLog.proLogger().error("The param input is illegal in doSilt function!");
            return null;
        }
        try {
            RealMatrix vsdMatrix = MatrixUtils.createRealMatrix(validSpecData);
            // K·X below needs one data row per gradient; from silt the rows are gradients and the
            // columns are kept points.
            if (vsdMatrix.getRowDimension() > vsdMatrix.getColumnDimension()) {
                vsdMatrix = vsdMatrix.transpose();
            }
            //按最大值的两倍归一化
            double maxValue = Double.NEGATIVE_INFINITY;
            // The maximum is taken over the input array, which holds the same values as the
            // possibly transposed matrix; doubling it means that, for a positive maximum, no
            // scaled value exceeds 0.5.
            for (double[] row : validSpecData) {
                if (row != null) {
                    for (double element : row) {
                        if (element > maxValue) {
                            maxValue = element;
                        }
                    }
                }
            }
            maxValue *= 2;
            // The unscaled data, for the residual against the rescaled X.
            RealMatrix rawMatrix = vsdMatrix;
            vsdMatrix = vsdMatrix.scalarMultiply(1 / maxValue);
            // g2列向量，26751.918082378525 = 2 * PI * Gamma
            double[] g2 = Arrays.stream(gzcal).map(gi -> Math.pow(26751.918082378525 * gi * smallDelta, 2) * (bigDelta - smallDelta / 3.0) * 1e-6).toArray();
            // Each g2 entry is (2πγ·g·δ)²·(Δ − δ/3)·1e-6, and K[i][j] = exp(−g2[i]·D[j]), giving
            // one row per gradient and one column per diffusion grid point; with g2 0.5 and D 2
            // the entry is exp(−1) ≈ 0.368.
            RealMatrix K = MatrixUtils.createRealMatrix(g2.length, difCoef.length);
            for (int i = 0; i < g2.length; i++) {
                for (int j = 0; j < difCoef.length; j++) {
                    K.setEntry(i, j, Math.exp(-g2[i] * difCoef[j]));
                }
            }
            //近似解的评价指标：低秩约束、lambda1、残差平方、最大奇异值
            int lrNum = lrArray.length;
            RealMatrix nmn = MatrixUtils.createRealMatrix(lrNum, 4);
            List<RealMatrix> xList = new ArrayList<>();
            for (int i = 0; i < lrNum; i++) {
                // lambda1 is 10^(−lr/2): lr 4 gives 0.01 and lr 0 gives 1. lambda2 stays 0 and mu
                // starts at 1 for every solve.
                double lambda1 = Math.pow(10, -lrArray[i] / 2.0);
                double lambda2 = 0, mu = 1;
                NmrDPLog.doubleProInfo("[SILT]: ADSpLRU start...");
                RealMatrix X = nativeADSpLRU(vsdMatrix, K, lambda1, lambda2, mu);
                if (X == null) {
                    NmrDPLog.proLogger().error("ADSpLRU failed in doSilt function!");
                    return null;
                }
                NmrDPLog.doubleProInfo("[SILT]: ADSpLRU complete.");
                // Multiplying by the same maxValue undoes the scaling, so the residual and
                // singular value are in the units of the input data.
                X = X.scalarMultiply(maxValue);
                SingularValueDecomposition svd = new SingularValueDecomposition(X);
                nmn.setEntry(i, 0, lrArray[i]);
                nmn.setEntry(i, 1, lambda1);
                RealMatrix dataResult = rawMatrix.subtract(K.multiply(X));
                double residual = dataResult.getFrobeniusNorm();
                // getOptimalMatrixIndex reads exactly these two columns, the squared residual and
                // the largest singular value, and needs nmn to have all four columns.
                nmn.setEntry(i, 2, residual * residual);
                nmn.setEntry(i, 3, svd.getSingularValues()[0]);
                xList.add(X);
            }
            return new SiltResult(xList, nmn);
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Do silt failed! " + e.getMessage());
            return null;
        }
    }


    /**
     * The result of silt.
     */
    public static class SiltResult {
        /**
         * One solution per low-rank value, in the order of the lrArray passed to doSilt, so index
         * i matches row i of nmn.
         */
        private final List<RealMatrix> xx;
        private final RealMatrix nmn;

        public SiltResult(List<RealMatrix> xx, RealMatrix nmn) {
            this.xx = xx;
            this.nmn = nmn;
        }

        public List<RealMatrix> getXx() {
            return xx;
        }

        public RealMatrix getNmn() {
            return nmn;
        }
    }

    /**
     * silt算法核心--通过原生算法求解数据，输出一个近似解
     *
     * @param normalizedData 规约归一化后的谱图数据
     * @param kernelMatrix   核矩阵
     * @param lambda1        参数
     * @param lambda2        参数
     * @param mu             参数
     * @return 单个近似解
     */
    private static RealMatrix nativeADSpLRU(RealMatrix normalizedData, RealMatrix kernelMatrix, double lambda1, double lambda2, double mu) {
        // Passes plain arrays to the IAlgorithm from Activator and wraps the array it returns; a
        // missing service, a thrown exception or a null result all give null.
        if (normalizedData == null || kernelMatrix == null) {
            NmrDPLog.proLogger().error("The param input is illegal in ADSpLRU function!");
            return null;
        }
        IAlgorithm algorithmImp = Activator.getAlgorithm();
        if (algorithmImp == null) {
            NmrDPLog.proLogger().error("Get algorithm failed!");
            return null;
        }
        double[][] result = null;
        try {
            result = algorithmImp.ADSpLRU(normalizedData.getData(), kernelMatrix.getData(), lambda1, lambda2, mu);
        } catch (Exception e) {
            NmrDPLog.proLogger().error("ADMM failed" + e.getMessage());
            return null;
        }
        if (result != null) {
            return MatrixUtils.createRealMatrix(result);
        }
        return null;
    }

    /**
     * silt算法核心--求解数据，输出一个近似解
     *
     * @param normalizedData 规约归一化后的谱图数据
     * @param kernelMatrix   核矩阵
     * @param lambda1        参数
     * @param lambda2        参数
     * @param mu             参数
     * @return 单个近似解
     */
    private static RealMatrix ADSpLRU(RealMatrix normalizedData, RealMatrix kernelMatrix, double lambda1, double lambda2, double mu) {
        // Alternating-direction solver with four split variables: V1 follows K·W, V2 a
        // singular-value-shrunk W, V3 an elementwise-shrunk W, V4 W clipped at zero. Each split
        // has a multiplier D; mu is rebalanced from the residuals every tenth iteration, and the
        // result is the final W with negatives set to 0.
        if (normalizedData == null || kernelMatrix == null) {
            NmrDPLog.proLogger().error("The param input is illegal in ADSpLRU function!");
            return null;
        }
        try {
            // Normalization
            int totalElements = normalizedData.getRowDimension() * normalizedData.getColumnDimension();
            // Data and kernel are both divided by the root-mean-square of the data, so K·W − Y
            // changes only in scale; 4 entries with Frobenius norm 2 give an RMS of 1.
            double NormY = normalizedData.getFrobeniusNorm() / Math.sqrt(totalElements);
            normalizedData = normalizedData.scalarMultiply(1.0 / NormY);
            kernelMatrix = kernelMatrix.scalarMultiply(1.0 / NormY);

            // Parameter
            int specNum = normalizedData.getRowDimension();
            int specDataSize = normalizedData.getColumnDimension();
            int diffCoefNum = kernelMatrix.getColumnDimension();
            int MaxIter = 2000;
            double epsilon = 1.0e-5;
            // stopping criterion
            double tol = Math.sqrt((3 * diffCoefNum + specNum) / 2.0 * specDataSize / 2) * epsilon;

            // Pre-computation
            RealMatrix kT = kernelMatrix.transpose();
            RealMatrix kTk = kT.multiply(kernelMatrix);
            // The factor 3 matches the three W-sized splits V2, V3 and V4 in the W update; since
            // the matrix never changes, its inverse is computed once instead of solved every
            // iteration.
            RealMatrix sum1 = kTk.add(MatrixUtils.createRealIdentityMatrix(diffCoefNum).scalarMultiply(3));
            DecompositionSolver solver = new LUDecomposition(sum1).getSolver();
            RealMatrix kInv = solver.getInverse();

            // initialize
            RealMatrix W = kInv.multiply(kT).multiply(normalizedData);
            // Every split variable starts equal to the quantity it tracks for the starting W, and
            // the multipliers start at zero.
            RealMatrix V1 = kernelMatrix.multiply(W);
            RealMatrix V2 = W.copy();
            RealMatrix V3 = W.copy();
            RealMatrix V4 = W.copy();
            RealMatrix D1 = MatrixUtils.createRealMatrix(specNum, specDataSize);
            RealMatrix D2 = MatrixUtils.createRealMatrix(diffCoefNum, specDataSize);
            RealMatrix D3 = MatrixUtils.createRealMatrix(diffCoefNum, specDataSize);
            RealMatrix D4 = MatrixUtils.createRealMatrix(diffCoefNum, specDataSize);

            RealMatrix V10 = null, V20 = null, V30 = null, V40 = null;
            double res_p = Double.POSITIVE_INFINITY, res_d = Double.POSITIVE_INFINITY;
            // Runs until both residuals fall to tol or 2000 iterations pass; both start infinite,
            // so at least one pass always happens, and they change only on iterations 1, 11, 21
            // and so on.
            for (int i = 1; i <= MaxIter && (Math.abs(res_p) > tol || Math.abs(res_d) > tol); i++) {
                // store the variables for every 10 iterations
                if (i % 10 == 1) {
                    // The check at the end of the same iteration compares against these copies, so
                    // res_d measures the change made by that one iteration.
                    V10 = V1.copy();
                    V20 = V2.copy();
                    V30 = V3.copy();
                    V40 = V4.copy();
                }

                // W update
                RealMatrix temp = kT.multiply(V1.add(D1)).add(V2.add(D2)).add(V3.add(D3)).add(V4.add(D4));
                // W solves (KᵀK + 3I)·W = Kᵀ(V1 + D1) + (V2 + D2) + (V3 + D3) + (V4 + D4) through
                // the precomputed inverse.
                W = kInv.multiply(temp);

                // V1 update
                V1 = kernelMatrix.multiply(W).subtract(D1).scalarMultiply(mu).add(normalizedData).scalarMultiply(1 / (1 + mu));

                // V2 update
                RealMatrix WminusD2 = W.subtract(D2);
                // Each singular value s of W − D2 is reduced by lambda1/(mu·s) and becomes zero
                // when s² ≤ lambda1/mu; with lambda1 0.01, mu 1 and s 0.5 the threshold is 0.02
                // and the new value 0.48.
                SingularValueDecomposition svd = new SingularValueDecomposition(WminusD2);
                RealMatrix U = svd.getU();
                RealMatrix VT = svd.getVT();
                double[] singular = svd.getSingularValues();

                // shrink the singular values
                for (int idx = 0; idx < singular.length; idx++) {
                    double absVal = Math.abs(singular[idx]);
                    double threshold = lambda1 / mu / (absVal + 1e-12); // 添加保护防止除零
                    singular[idx] = Math.max(absVal - threshold, 0.0);
                }

                V2 = U.multiply(MatrixUtils.createRealDiagonalMatrix(singular)).multiply(VT);

                // V3 update
                RealMatrix WminusD3 = W.subtract(D3);
                V3 = WminusD3.copy();
                // The same shrink is applied per entry with lambda2, keeping the sign; with
                // lambda2 at 0, as doSilt passes, the threshold is 0 and V3 equals W − D3.
                for (int row = 0; row < diffCoefNum; row++) {
                    for (int col = 0; col < specDataSize; col++) {
                        double val = V3.getEntry(row, col);
                        double absVal = Math.abs(val);
                        double threshold = lambda2 / mu / (absVal + 1e-12); // 避免除零
                        // soft thresholding
                        double sign = (val > 0) ? 1 : (val < 0) ? -1 : 0;
                        V3.setEntry(row, col, sign * Math.max(absVal - threshold, 0.0));
                    }
                }

                // V4 update
                V4 = W.subtract(D4);
                // Clipping at zero is the step that keeps this split non-negative.
                for (int row = 0; row < diffCoefNum; row++) {
                    for (int col = 0; col < specDataSize; col++) {
                        V4.setEntry(row, col, Math.max(V4.getEntry(row, col), 0.0));
                    }
                }

                // Updating Lagrangian multipliers
                D1 = D1.subtract(kernelMatrix.multiply(W)).add(V1);
                D2 = D2.subtract(W).add(V2);
                D3 = D3.subtract(W).add(V3);
                D4 = D4.subtract(W).add(V4);

                if (i % 10 == 1) {
                    RealMatrix kW = kernelMatrix.multiply(W);
                    // The primal residual stacks [K·W; W; W; W] against [V1; V2; V3; V4], and the
                    // dual residual stacks the same V blocks against the snapshot; V2, V3 and V4
                    // start at rows specNum, specNum + diffCoefNum and specNum + 2·diffCoefNum.
                    RealMatrix target = MatrixUtils.createRealMatrix(3 * diffCoefNum + specNum, specDataSize);
                    target.setSubMatrix(kW.getData(), 0, 0);
                    target.setSubMatrix(W.getData(), specNum, 0);
                    target.setSubMatrix(W.getData(), specNum + diffCoefNum, 0);
                    target.setSubMatrix(W.getData(), specNum + 2 * diffCoefNum, 0);

                    RealMatrix currentV = MatrixUtils.createRealMatrix(3 * diffCoefNum + specNum, specDataSize);
                    currentV.setSubMatrix(V1.getData(), 0, 0);
                    currentV.setSubMatrix(V2.getData(), specNum, 0);
                    currentV.setSubMatrix(V3.getData(), specNum + diffCoefNum, 0);
                    currentV.setSubMatrix(V4.getData(), specNum + 2 * diffCoefNum, 0);

                    RealMatrix referenceV = MatrixUtils.createRealMatrix(3 * diffCoefNum + specNum, specDataSize);
                    referenceV.setSubMatrix(V10.getData(), 0, 0);
                    referenceV.setSubMatrix(V20.getData(), specNum, 0);
                    referenceV.setSubMatrix(V30.getData(), specNum + diffCoefNum, 0);
                    referenceV.setSubMatrix(V40.getData(), specNum + 2 * diffCoefNum, 0);

                    res_p = currentV.subtract(target).getFrobeniusNorm();
                    res_d = currentV.subtract(referenceV).getFrobeniusNorm();

                    // When one residual exceeds ten times the other, mu doubles or halves and the
                    // multipliers scale by the inverse factor, so mu·D stays the same: mu going
                    // from 1 to 2 halves every D.
                    if (res_p > 10 * res_d) {
                        mu *= 2;
                        D1 = D1.scalarMultiply(0.5);
                        D2 = D2.scalarMultiply(0.5);
                        D3 = D3.scalarMultiply(0.5);
                        D4 = D4.scalarMultiply(0.5);
                    } else if (res_d > 10 * res_p) {
                        mu /= 2;
                        D1 = D1.scalarMultiply(2);
                        D2 = D2.scalarMultiply(2);
                        D3 = D3.scalarMultiply(2);
                        D4 = D4.scalarMultiply(2);
                    }
                }
                System.out.println("第" + i + "次迭代");
            }
            // The returned solution is W with negatives set to zero, not the V4 split.
            RealMatrix X = W.copy();
            for (int row = 0; row < diffCoefNum; row++) {
                for (int col = 0; col < specDataSize; col++) {
                    X.setEntry(row, col, Math.max(W.getEntry(row, col), 0.0));
                }
            }
            return X;
        } catch (Exception e) {
            NmrDPLog.proLogger().error("ADSpLRU failed! " + e.getMessage());
            return null;
        }
    }


    /**
     * 消除噪声并删除对应数据点，降低数据规模
     *
     * @param specData   输入谱图数据
     * @param noiseLevel 噪声过滤系数
     * @return 过滤噪音之后的谱图
     */
    private static FilterResult filerNoise(double[][] specData, double noiseLevel) {
        // Estimates noise as the sample standard deviation of the first 1000 points or fewer of
        // the first spectrum. It keeps only columns whose first-spectrum value exceeds noiseLevel
        // times that deviation, copying those columns from every spectrum, and returns them with
        // the mask.
        if (specData == null || specData.length == 0 || specData[0].length == 0) {
            NmrDPLog.proLogger().error("SpecData input is null in filerNoise function!");
            return null;
        }
        if (noiseLevel <= 0) {
            NmrDPLog.proLogger().error("The noise level must be positive!");
            return null;
        }
        int gradients = specData.length;
        int points = specData[0].length;
        // sd
        double sd = calculateNoiseSD(specData[0], Math.min(1000, points));
        // 保留点标记
        boolean[] hf = new boolean[points];
        // The first pass counts kept columns so rdt is sized exactly and the second fills it, so
        // column k of rdt is the k-th true position in hf; with sd 2 and noiseLevel 3, a point is
        // kept only when it exceeds 6.
        int retainCount = 0;
        for (int i = 0; i < points; i++) {
            if (specData[0][i] > noiseLevel * sd) {
                retainCount++;
            }
        }
        double[][] rdt = new double[gradients][retainCount];
        int currentIndex = 0;
        for (int i = 0; i < points; i++) {
            if (specData[0][i] > noiseLevel * sd) {
                for (int j = 0; j < gradients; j++) {
                    rdt[j][currentIndex] = specData[j][i];
                }
                hf[i] = true;
                currentIndex++;
            }
        }
        return new FilterResult(rdt, hf);
    }

    /**
     * 计算噪音的标准差
     *
     * @param row        数据
     * @param sampleSize 数据片段
     * @return 噪音的标准差
     */
    private static double calculateNoiseSD(double[] row, int sampleSize) {
        // Uses n − 1 in the divisor: values 1, 2 and 3 have mean 2, squared deviations summing to
        // 2, and a deviation of 1. With fewer than two samples it returns 0, so every positive
        // point passes the filter.
        if (row == null || sampleSize <= 1) return 0.0;
        double[] samples = new double[sampleSize];
        System.arraycopy(row, 0, samples, 0, sampleSize);
        // mean
        double sum = 0;
        for (double v : samples) sum += v;
        double x_mean = sum / samples.length;
        // sd
        sum = 0;
        for (double v : samples) sum += (v - x_mean) * (v - x_mean);
        return Math.sqrt(sum / (samples.length - 1));
    }

    /**
     * 噪音过滤结果
     */
    public static class FilterResult {
        /**
         * reducedData has one row per spectrum and one column per kept point; noiseMask has one
         * entry per original column, and restoreDatasetLength needs its true count to equal the
         * reduced width.
         */
        private final double[][] reducedData;
        private final boolean[] noiseMask;

        public FilterResult(double[][] reducedData, boolean[] noiseMask) {
            this.reducedData = reducedData;
            this.noiseMask = noiseMask;
        }

        public double[][] getReducedData() {
            return reducedData;
        }

        public boolean[] getNoiseMask() {
            return noiseMask;
        }
    }

    /**
     * 反转谱图数据
     *
     * @param orignalSpecDatas 原始谱图数据
     * @return 翻转后的谱图数据
     */
    private static double[][] reverseSpecData(double[][] orignalSpecDatas) {
        // Returns new arrays and leaves the input unchanged; rows of different lengths are each
        // reversed on their own, and applying it twice restores the original order.
        if (orignalSpecDatas == null) {
            NmrDPLog.proLogger().error("OrignalSpecDatas is null in reverseSpecData function!");
            return null;
        }
        //逐行逆序
        int rows = orignalSpecDatas.length;
        double[][] result = new double[rows][];
        for (int i = 0; i < rows; i++) {
            int cols = orignalSpecDatas[i].length;
            result[i] = new double[cols];
            for (int j = 0; j < cols; j++) {
                result[i][j] = orignalSpecDatas[i][cols - 1 - j];
            }
        }
        return result;
    }

    /**
     * 谱峰对齐
     *
     * @param orignalSpecDatas  输入的谱图数据
     * @param linerInterplation 采用插值构建谱图提高采样精度对谱峰进行对齐和校正
     * @param dcList            谱图列表
     * @return 对齐后的谱图
     */
    private static double[][] specAlignment(double[][] orignalSpecDatas, boolean linerInterplation, List<DiagContainer> dcList) {
        // Gets peak ranges from IcoShiftUtil, maps them to the reversed point order, optionally
        // upsamples by InterpolationPoints, aligns each range in turn on the same data, then
        // downsamples back to the input length.
        if (orignalSpecDatas == null || dcList == null || dcList.isEmpty()) {
            NmrDPLog.proLogger().error("SpecData is null in specAlignment function!");
            return null;
        }
        double[][] dividedRange = IcoShiftUtil.getDividedRange(dcList);
        if (dividedRange == null) {
            NmrDPLog.proLogger().error("Failed to get peak range in specAlignment function!");
            return null;
        }
        int specSize = orignalSpecDatas[0].length;
        // Divided Range ->Spec Range
        for (int i = 0; i < dividedRange.length; i++) {
            for (int j = 0; j < dividedRange[0].length; j++) {
                // The ranges are flipped because the rows were reversed; in a 1000-point spectrum,
                // index 100 becomes 899.
                dividedRange[i][j] = specSize - dividedRange[i][j] - 1;
            }
        }
        double[][] interpolatedData = orignalSpecDatas;
        // The shift limit is 10 original points either way, which is 50 points once each interval
        // holds 5 interpolated points.
        int MaxMove = linerInterplation ? 10 * InterpolationPoints : 10;
        // 1. linear interpolation
        if (linerInterplation) {
            //插值
            interpolatedData = linearInterpolation(orignalSpecDatas, InterpolationPoints);
            if (interpolatedData == null) {
                NmrDPLog.proLogger().error("Linear interpolation failed in specAlignment function!");
                return null;
            }
            //更新插值后峰的range
            for (int i = 0; i < dividedRange.length; i++) {
                for (int j = 0; j < dividedRange[0].length; j++) {
                    // linearInterpolation puts original point i at index i·5, so scaling the
                    // bounds by 5 keeps them on the same peaks.
                    dividedRange[i][j] *= InterpolationPoints;
                }
            }
        }
        for (int i = 0; i < dividedRange.length; i++) {
            //2. spec alignment
            interpolatedData = alignSpecInRange(interpolatedData, (int) dividedRange[i][1], (int) dividedRange[i][0], MaxMove);
            if (interpolatedData == null) {
                NmrDPLog.proLogger().error("AlignSpec in range failed in specAlignment function!");
                return null;
            }
        }
        // 3. down sample
        //降采样
        if (linerInterplation) {
            // Downsampling removes the added points so the length matches the unaligned spectra
            // again.
            interpolatedData = downSample(interpolatedData, InterpolationPoints);
            if (interpolatedData == null) {
                NmrDPLog.proLogger().error("Down sample failed in specAlignment function!");
                return null;
            }
        }
        return interpolatedData;
    }

    /**
     * 降采样
     *
     * @param data          输入的谱图数据
     * @param interpolation 插值点数，每隔interpolation个点取一个点，并保留最后一个点
     * @return 降采样后的谱图
     */
    private static double[][] downSample(double[][] data, int interpolation) {
        // Takes every interpolation-th point plus the last point: 16 points with factor 5 give
        // size 16 / 5 + 1 = 4, at indexes 0, 5, 10 and 15. After linearInterpolation of N points
        // the length is (N − 1)·5 + 1, so this returns exactly N points, each at its original
        // position.
        if (data == null) {
            NmrDPLog.proLogger().error("SpecData is null in downSample function!");
            return null;
        }
        int specNum = data.length;
        // plus 1 for the last point
        int specDataSize = data[0].length / interpolation + 1;
        double[][] downsampled = new double[specNum][specDataSize];
        for (int i = 0; i < specNum; i++) {
            for (int j = 0; j < specDataSize - 1; j++) {
                downsampled[i][j] = data[i][j * interpolation];
            }
            downsampled[i][specDataSize - 1] = data[i][data[i].length - 1];
        }
        return downsampled;
    }

    /**
     * @param specData   待谱峰对齐的谱图数据
     * @param rangeLeft  谱峰对齐范围
     * @param rangeRight 谱峰对齐范围
     * @param maxMove    最大偏移值
     * @return 谱峰对齐后的谱图
     */
    private static double[][] alignSpecInRange(double[][] specData, int rangeLeft, int rangeRight, int maxMove) {
        // Copies the inclusive range from every spectrum, finds per-spectrum offsets by
        // correlation with the first spectrum, and applies them inside the range, changing
        // specData in place.
        if (specData == null || maxMove != 10 && maxMove != 50) {
            NmrDPLog.proLogger().error("SpecData is null in alignSpecInRange function!");
            return null;
        }
        int specDataSize = specData[0].length;
        //输入可以逆序
        if (rangeLeft < 0 || rangeLeft > specDataSize - 1 || rangeRight < 0 || rangeRight > specDataSize - 1) {
            NmrDPLog.proLogger().error("Range is illegal in alignSpecInRange function!");
            return null;
        }
        if (rangeLeft > rangeRight) {
            int temp = rangeLeft;
            rangeLeft = rangeRight;
            rangeRight = temp;
        }
        //生成滑动窗口谱图段
        double[][] specDataInRange = new double[specData.length][rangeRight - rangeLeft + 1];
        for (int i = 0; i < specData.length; i++) {
            System.arraycopy(specData[i], rangeLeft, specDataInRange[i], 0, specDataInRange[i].length);
        }
        //每个谱的最佳移动步长
        int[] shfitSteps = calculateShiftAmounts(specDataInRange, maxMove);
        if (shfitSteps == null) {
            NmrDPLog.proLogger().error("Failed to get shfitSteps in alignSpecInRange function!");
            return null;
        }
        specData = applyShifts(specData, shfitSteps, maxMove, rangeLeft, rangeRight);
        if (specData == null) {
            NmrDPLog.proLogger().error("Failed to get shfitSteps in alignSpecInRange function!");
            return null;
        }
        return specData;
    }

    /**
     * 应用偏移操作
     *
     * @param specData   待谱峰对齐的谱图数据
     * @param shifts     偏移量
     * @param maxMove    最大偏移量
     * @param rangeLeft  谱峰对齐范围
     * @param rangeRight 谱峰对齐范围
     * @return 谱峰对齐后的谱图
     */
    private static double[][] applyShifts(double[][] specData, int[] shifts, int maxMove, int rangeLeft, int rangeRight) {
        // Row 0 is the reference and is never moved. For row i the move is maxMove − shifts[i]:
        // positive values move the range content right, negative left, and the vacated end is
        // filled with zeros. With maxMove 10 and shift 7 the move is 3, so content from rangeLeft
        // lands at rangeLeft + 3 and the first 3 points become 0.
        if (specData == null || shifts == null || maxMove != 10 && maxMove != 50 || rangeLeft > rangeRight) {
            NmrDPLog.proLogger().error("The param input is illegal in applyShifts function!");
            return null;
        }
        //范围长度
        int regionLength = rangeRight - rangeLeft + 1;
        //A[i,l] = A[i, l+M-q_i]
        //M-q_i 超过范围长度regionLength时整段置零
        for (int i = 1; i < specData.length; i++) {
            //对于正值，规定往后移了shiftDiff步，对于负值，规定往前移了shiftDiff步
            int shiftDiff = maxMove - shifts[i];
            if (Math.abs(shiftDiff) != 0) {
                // A move at least as long as the range leaves no point to keep, so the whole range
                // is zeroed.
                if (Math.abs(shiftDiff) >= regionLength) {
                    Arrays.fill(specData[i], rangeLeft, rangeRight + 1, 0.0);
                } else {
                    if (shiftDiff >= 0) {
                        // System.arraycopy behaves as if copying through a temporary array, so the
                        // overlapping source and target in the same row give the intended move.
                        System.arraycopy(
                                specData[i], rangeLeft,
                                specData[i], rangeLeft + shiftDiff,
                                regionLength - shiftDiff
                        );
                        Arrays.fill(specData[i], rangeLeft, rangeLeft + shiftDiff, 0.0);
                    } else {
                        System.arraycopy(
                                specData[i], rangeLeft + Math.abs(shiftDiff),
                                specData[i], rangeLeft,
                                regionLength - Math.abs(shiftDiff)
                        );
                        // zeroStart marks the last |shiftDiff| positions of the range: range
                        // 10..19 with a move of −3 zeroes 17..19.
                        int zeroStart = rangeRight - Math.abs(shiftDiff) + 1;
                        Arrays.fill(specData[i], zeroStart, rangeRight + 1, 0.0);
                    }
                }
            }
        }
        return specData;
    }

    /**
     * 通过相关性分析计算最佳移动步长
     *
     * @param specDataInRange 待求取最佳移动步长的谱图数据
     * @param MaxMove         最大偏移量
     * @return 最佳移动步长
     */
    private static int[] calculateShiftAmounts(double[][] specDataInRange, int MaxMove) {
        // The reference is the first row without MaxMove points at each end. Every other row
        // slides a window of the same length from offset 0 to 2·MaxMove − 1 and keeps the offset
        // with the largest absolute Pearson correlation. Offset MaxMove means no movement.
        if (specDataInRange == null || MaxMove != 10 && MaxMove != 50) {
            NmrDPLog.proLogger().error("SpecDataInRange is null in calculateShiftAmounts function!");
            return null;
        }
        int specNum = specDataInRange.length;
        int specDataSize = specDataInRange[0].length;
        int[] shiftAmounts = new int[specNum];
        // A range of at most 2·MaxMove points leaves no room for the window, so every row gets
        // MaxMove, which applyShifts treats as no movement; row 0 keeps 0 but is never shifted.
        if (specDataSize <= MaxMove * 2) {
            Arrays.fill(shiftAmounts, 1, specNum, MaxMove);
            return shiftAmounts;
        }
        PearsonsCorrelation pc = new PearsonsCorrelation();
        //第一行作为基准不变
        //取去掉前后各M个点的中间段作为基准
        double[] base = Arrays.copyOfRange(specDataInRange[0], MaxMove, specDataSize - MaxMove);
        //遍历所有向量
        for (int i = 1; i < specNum; i++) {
            // The comparison is strict, so the first offset reaching the largest |r| wins; if
            // every correlation is NaN, as for a flat window, bestShift stays MaxMove and the row
            // is not moved.
            double maxCorr = -1.0;
            int bestShift = MaxMove;
            //2M次循环对比。
            for (int j = 0; j < 2 * MaxMove; j++) {
                //复制长度同base的一段向量，滑动窗口遍历以找到最大的相关系数
                double[] shifted = Arrays.copyOfRange(specDataInRange[i], j, j + base.length);
                double correlation = Math.abs(pc.correlation(base, shifted));
                if (correlation > maxCorr) {
                    maxCorr = correlation;
                    bestShift = j;
                }
            }
            //q_i
            shiftAmounts[i] = bestShift;
        }
        return shiftAmounts;
    }

    /**
     * 加载原始数据进行线性插值生成更多点
     *
     * @param data          原始数据
     * @param interpolation 插值点数
     * @return 插值后的数据
     */
    private static double[][] linearInterpolation(double[][] data, int interpolation) {
        // Inserts interpolation − 1 points between each pair of neighbours with weights
        // k/interpolation; with factor 5, values 0 and 10 produce 0, 2, 4, 6 and 8 before the next
        // original point 10. The output has (N − 1)·interpolation + 1 points, so a single-point
        // row stays one point.
        if (data == null || interpolation <= 0) {
            NmrDPLog.proLogger().error("SpecData is null in linearInterpolation function!");
            return null;
        }
        int specNum = data.length;
        int specDataSize = data[0].length;
        double[][] interpolated = new double[specNum][(specDataSize - 1) * interpolation + 1];
        for (int j = 0; j < specNum; j++) {
            for (int i = 0; i < specDataSize - 1; i++) {
                for (int k = 0; k < interpolation; k++) {
                    double alpha = k / (double) interpolation;
                    interpolated[j][i * interpolation + k] = (1 - alpha) * data[j][i] + alpha * data[j][i + 1];
                }
            }
            interpolated[j][(specDataSize - 1) * interpolation] = data[j][specDataSize - 1];
        }
        return interpolated;
    }

    /**
     * 准备SILT参数集
     *
     * @param dcList 谱图列表
     * @return 参数集
     */
    public static SiltParameter paramPreparation(List<DiagContainer> dcList) {
        // Fills a new SiltParameter with the spectra from dcList, the gradients and timing from
        // the active workspace, and the fixed diffusion range 0 to 20. Any missing value is logged
        // and gives null.
        if (dcList == null || dcList.isEmpty()) {
            NmrDPLog.proLogger().error("No diagContainer in current editor in paramPreparation function!");
            return null;
        }
        SiltParameter siltParameter = new SiltParameter();

        //获取谱图数据realSpecDatas
        double[][] realSpecDatas = convertDiagContainerListTo2DArray(dcList);
        if (realSpecDatas == null) {
            NmrDPLog.proLogger().error("Get real specdatas error in paramPreparation function!");
            return null;
        }
        siltParameter.setRealSpecDatas(realSpecDatas);

        //获取参数集
        WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
        if (workSpace == null) {
            NmrDPLog.proLogger().error("WorkSpace is null in paramPreparation function!");
            return null;
        }
        //获取梯度强度gzcal
        double[] gzcal = null;
        Parameter gzcal_para = workSpace.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "gzcal");
        if (gzcal_para == null) {
            NmrDPLog.doubleProError(NLS.bind("Can't find parameter {0}!", "gzcal"));
            return null;
        }
        try {
            gzcal = gzcal_para.getArrayDoubleValue();
        } catch (Exception e) {
            NmrDPLog.doubleProError("Failed to get gzcal values!");
            return null;
        }
        //gzcal绝对值
        for (int i = 0; i < gzcal.length; i++) {
            // Only magnitudes are stored; the kernel in doSilt squares each gradient value anyway.
            gzcal[i] = Math.abs(gzcal[i]);
        }
        siltParameter.setGzcal(gzcal);
        //acquparas
        ParameterSet parameterSet = workSpace.getParameterSet("acquparas");
        if (parameterSet == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamSetFail);
            return null;
        }
        Double diffDelay = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "diffdelay");
        if (diffDelay == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamDiffDelayFail);
            return null;
        }
        Double gstab = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "gstab");
        if (gstab == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamGStabFail);
            return null;
        }
        //单位s
        double bigDelta = diffDelay - gstab / 2;
        // Δ is diffdelay minus half of gstab, so 0.1 s and 0.002 s give 0.099 s.
        siltParameter.setBigDelta(bigDelta);

        Double gTime = ParamSetUtils.getDoubleStdUniParamter(parameterSet, "gtime");
        if (gTime == null) {
            NmrDPLog.doubleProError(Messages.Fitting_GetDosyParamGTimeFail);
            return null;
        }
        //此项目中固定为两个gtime并且两个梯度脉冲的持续时间是相等的
        //单位s
        double smallDelta = gTime * 2;
        // δ is twice gtime, so a gtime of 0.0016 s gives 0.0032 s.
        siltParameter.setSmallDelta(smallDelta);

        // getDiffCons multiplies values in this range by 1e-10 to get m²/s, and drawDosySpec
        // passes them unscaled as DMin and DMax.
        siltParameter.setDiffusionCoefMinMax(new double[]{DiffCoefficientMin, DiffCoefficientMax});

        return siltParameter;
    }

    /**
     * Same result as paramPreparation, except that gradients and delays are fixed literals, so no
     * active workspace is needed and only the spectra come from dcList.
     */
    public static SiltParameter paramPreparationForTest(List<DiagContainer> dcList) {
        if (dcList == null || dcList.isEmpty()) {
            NmrDPLog.proLogger().error("No diagContainer in current editor in paramPreparation function!");
            return null;
        }
        SiltParameter siltParameter = new SiltParameter();

        //获取谱图数据realSpecDatas
        double[][] realSpecDatas = convertDiagContainerListTo2DArray(dcList);
        if (realSpecDatas == null) {
            NmrDPLog.proLogger().error("Get real specdatas error in paramPreparation function!");
            return null;
        }
        siltParameter.setRealSpecDatas(realSpecDatas);

        //梯度强度gzcal
        double[] gzcal = new double[]{1.7270, 9.3510, 13.1110, 16.0110, 18.4610, 20.6230, 22.5780, 24.3760, 26.0510, 27.6250};
        siltParameter.setGzcal(gzcal);
        //acquparas
        //单位s
        double bigDelta = 0.1695;
        siltParameter.setBigDelta(bigDelta);
        //此项目中固定为两个gtime并且两个梯度脉冲的持续时间是相等的
        //单位s
        double smallDelta = 0.0032;
        siltParameter.setSmallDelta(smallDelta);

        siltParameter.setDiffusionCoefMinMax(new double[]{DiffCoefficientMin, DiffCoefficientMax});

        return siltParameter;
    }

    /**
     * list -> 2D
     *
     * @param dcList 谱图列表
     * @return 谱图列表转换成为的2D谱图数组
     */
    private static double[][] convertDiagContainerListTo2DArray(List<DiagContainer> dcList) {
        // Sorts the containers by getNo ascending into a new list and copies each real trace into
        // one row. doSilt pairs data row i with gradient i, so the numbering has to follow the
        // gradient order.
        if (dcList == null || dcList.isEmpty()) {
            NmrDPLog.proLogger().error("DiagContianer list is null or empty in convertDiagContainerListTo2DArray function!");
            return null;
        }
        //1.按编号升序排序
        List<DiagContainer> sortDcList = dcList.stream().sorted((s1, s2) -> s1.getNo() - s2.getNo()).collect(Collectors.toList());
        //2.将每个dc中的diagData1D取出装入List ddList
        List<DiagData> ddList = new ArrayList<>();
        for (DiagContainer dc : sortDcList) {
            DPElement ddElement = dc.getProperty(DPElementType.DiagData1D);
            // The pattern match both checks the type and binds dd; a missing or different element
            // stops the conversion.
            if (!(ddElement instanceof DiagData dd)) {
                NmrDPLog.proLogger().error("DiagContianer has no diagdata!");
                return null;
            }
            ddList.add(dd);
        }
        //3.逐个取出diagData，将实数谱送入2D
        int rows = ddList.size();
        DiagData firstData = ddList.get(0);
        // The imaginary array must also be present, even though only the real data is copied.
        if (firstData.getTrace() == null || firstData.getTrace().getRealData() == null || firstData.getTrace().getImagData() == null) {
            NmrDPLog.proLogger().error("DiagData中没有trace或trace中的specData为空");
            return null;
        }
        // The first item's getDataSize sets the column count, and every later item must report the
        // same size.
        int cols = firstData.getDataSize();
        if (cols <= 0) {
            NmrDPLog.proLogger().error("Trace中的specData为空");
            return null;
        }
        double[][] result = new double[rows][cols];
        for (int row = 0; row < rows; row++) {
            DiagData data = ddList.get(row);
            if (data.getTrace() == null || data.getTrace().getRealData() == null || data.getTrace().getImagData() == null) {
                NmrDPLog.proLogger().error("DiagData中没有trace或trace中的specData为空");
                return null;
            }
            if (data.getDataSize() != cols) {
                NmrDPLog.proLogger().error("阵列谱图中出现谱图的specData长度不一致");
                return null;
            }
            float[] realSpecData = data.getTrace().getRealData();
            for (int col = 0; col < cols; col++) {
                // Each float value is widened to double as it is copied.
                result[row][col] = realSpecData[col];
            }
        }
        return result;
    }
}
