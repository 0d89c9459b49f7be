/*
 * Fits the spectrum around a chosen peak, or around each stored multiplet, with a sum of
 * Lorentzian lines by Levenberg–Marquardt least squares, and stores the result as FittingCurve
 * children of the DiagData. Each fit takes its slice of raw data and subtracts a baseline taken
 * from the neighbouring minima. It then threshold-picks peaks in the slice, merges in the peaks of
 * interest, and builds one (A, x0, σ) triplet per peak as starting values bounded to 0.1–10 times
 * their start. After the fit, only the triplets of the peaks of interest are evaluated into the
 * stored curve. Curves are updated by reading the FittingCurve children, clearing them, editing
 * the read list and adding it back. Multiplet fits also replace the multiplet's integration value
 * and rescale its label.
 */
package com.solrotra.nmr.analysis.multiplets.curvefitting;

import com.solrotra.nmr.analysis.multiplets.Activator;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.PeakGroup;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.analysis.peak.others.PPStruct;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ArrayUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.fitting.leastsquares.ParameterValidator;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DiagonalMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.SimpleVectorValueChecker;
import org.apache.commons.math3.util.Pair;

/**
 * 模拟拟合算法
 */
public class MultipletFittingAlgorithm {

    /**
     * 模拟multiplet的拟合
     */
    public static void MultipletCurveFitting(DiagData dd, int startIndex, int endIndex,
                                             MultipletAnalysisParameterSet mParaSet) {
        if (dd == null) {
            NmrDPLog.proLogger().error("DiagData is null in MultipletCurveFitting function!");
            return;
        }

        // The clamped indices only choose which multiplets to fit; each fit then uses the
        // multiplet's own stored range, not this selection.
        if (startIndex < 0)
            startIndex = 0;

        if (endIndex > dd.getDataSize() - 1)
            endIndex = dd.getDataSize() - 1;

        if (mParaSet == null) {
            NmrDPLog.proLogger().error("MultipletAnalysisParameterSet is null in MultipletCurveFitting function!");
            return;
        }

        //1.get multiplets in range
        List<Multiplet> multipletListInRange = getMultipletListInRange(dd, startIndex, endIndex);
        // null covers both cases, no multiplets at all and none overlapping;
        // getMultipletListInRange has already logged which one applies.
        if (multipletListInRange == null) {
            NmrDPLog.proLogger().warn("No multiplet in the selected range in MultipletCurveFitting function!");
            return;
        }

        //2.calculate fitting curve for each multiplet
        for (Multiplet multiplet : multipletListInRange) {
            // Each multiplet is fitted on its own with the same parameter set. A failing fit logs
            // and returns from that call only, so the later multiplets are still fitted.
            MultipletCurceFitting(dd, multiplet, mParaSet);
        }
    }

    /**
     * 模拟peak的拟合
     */
    public static void PeakCurveFitting(DiagData dd, List<Peak> peakList) {
        if (dd == null || peakList == null) {
            NmrDPLog.proLogger().error("The passed parameter is empty");
            return;
        }

        for (Peak peak : peakList) {
            //get peakpicking parameter
            MultipletAnalysisParameterSet mParameterSet = new MultipletAnalysisParameterSet();
            // The parameter set is built inside the loop with its defaults, so every peak uses the
            // same default noise multiple and distance threshold.
            float noiseTimes = mParameterSet.getNoiseMultiple();
            float peakDistPpm = mParameterSet.getPeakDistThresHz() / dd.getFrqb();
            // The Hz threshold is divided by frqb and then by the point stride. For example, 5 /
            // 500 = 0.01 and 0.01 / 0.0005 = 20 points. The int cast truncates toward zero.
            int peakDistPoints = (int) (peakDistPpm / dd.getStride());

            //calculate range
            PeakGroup peakGroup = new PeakGroup();
            ArrayList<Peak> peakListForGroup = new ArrayList<>();
            peakListForGroup.add(peak);
            peakGroup.setPeakList(peakListForGroup);
            int[] range = MultipletAnalysisAlgorithm.calculateRangeBySlidingWindow(dd, noiseTimes, peakDistPoints, peakGroup);
            // A peak whose range can't be computed is skipped, and the loop goes on with the next
            // peak.
            if (range == null) {
                NmrDPLog.proLogger().error("Calculate range error for Peak!");
                continue;
            }

            PeakCurveFitting(dd, peak, range);
        }
    }

    /**
     * 得到所有和传入的范围有重合的multiplet
     */
    private static List<Multiplet> getMultipletListInRange(DiagData dd, int startIndex, int endIndex) {
        if (dd == null) {
            NmrDPLog.proLogger().error("DiagData is null in getMultipletListInRange function!");
            return null;
        }

        if (startIndex < 0)
            startIndex = 0;

        if (endIndex > dd.getDataSize() - 1)
            endIndex = dd.getDataSize() - 1;

        List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
        if (multipletList.size() == 0) {
            NmrDPLog.doubleProWarn("No multiplet in the current spectrum.");
            return null;
        }
        List<Multiplet> multipletListInRange = new ArrayList<>();
        for (Multiplet multiplet : multipletList) {
            // The overlap test is strict on both sides. A multiplet spanning 50..100 against a
            // selection of 100..200 fails 100 > 100, so it is excluded even though the two touch.
            if (multiplet.getRangeLeftX() < endIndex && multiplet.getRangeRightX() > startIndex)
                multipletListInRange.add(multiplet);
        }
        if (multipletListInRange.size() == 0) {
            NmrDPLog.doubleProWarn("No multiplet in the selected range.");
            return null;
        }
        return multipletListInRange;
    }

    /**
     * 对指定multiplet进行拟合
     */
    public static void MultipletCurveFitting(DiagData dd, Multiplet multiplet, MultipletAnalysisParameterSet mParaSet) {
        if (dd == null) {
            NmrDPLog.proLogger().error("DiagData is null in MultipletCurveFitting function!");
            return;
        }

        if (multiplet == null) {
            NmrDPLog.proLogger().error("Multiplet is null in MultipletCurveFitting function!");
            return;
        }

        if (mParaSet == null) {
            NmrDPLog.proLogger().error("MultipletAnalysisParameterSet is null in MultipletCurveFitting function!");
            return;
        }

        MultipletCurceFitting(dd, multiplet, mParaSet);
    }

    /**
     * 对peak层的拟合
     */
    private static void PeakCurveFitting(DiagData dd, Peak peak, int[] range) {
        // range holds the inclusive [start, end] indices into the raw trace.
        if (dd == null || peak == null || range == null || range.length != 2) {
            NmrDPLog.proLogger().error("The parameters passed in are incorrect in PeakCurveFitting function!");
            return;
        }

        //获得原始光谱数据
        float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
        if (rawData == null) {
            NmrDPLog.proLogger().error("Spectrum data is null in PeakCurveFitting function!");
            return;
        }

        //1.data preparation
        //根据范围数据，获取原始点数据及其坐标值——x,y数据
        int startIndex = range[0];
        int endIndex = range[1];
        // Both arrays are sized to the inclusive range, and getXYForFitting fills them in place.
        float[] partialData = new float[endIndex - startIndex + 1];
        int[] partialIndex = new int[endIndex - startIndex + 1];
        // partialData now holds the values minus the baseline, and partialIndex holds 1-based
        // positions 1..n rather than spectrum indices.
        float dataSubtractedValue = getXYForFitting(dd, rawData, startIndex, endIndex, partialIndex, partialData);

        //peak picking all peak
        float peakPickThres = (float) (rawData[peak.getIndex()] * 0.15);
        // Peaks of both signs are picked with noise factor 0. A failed or unavailable picker
        // returns null, which later makes getInitialParameters return null and ends this fit.
        List<Peak> peakListInRange = thresPickPeaks(dd, startIndex, endIndex, PPStruct.PeakSign.both, peakPickThres, 0);
        List<Peak> peakList = new ArrayList<>();
        peakList.add(peak);
        // Merging by index guarantees the target peak is among the fitted peaks even if the picker
        // missed it, and sorts the list into the order the parameter triplets will follow.
        AddAndSort(peakListInRange, peakList);

        //2.fitting preparation
        double[] initialParams = getInitialParameters(dd, startIndex, endIndex, new MultipletAnalysisParameterSet(), peakListInRange);
        // A null result means no peak was available or the swhz or trace lookup failed.
        if (initialParams == null) {
            NmrDPLog.proLogger().error("Initial parameters for fitting is null in PeakCurveFitting function!");
            return;
        }

        //3.fitting lorentz
        double[] lowerParamBounds = new double[initialParams.length];
        double[] upperParamBounds = new double[initialParams.length];
        for (int i = 0; i < initialParams.length; i++) {
            // Taking min and max keeps the bounds ordered for negative starts. A = 200 gets [20,
            // 2000], A = -50 gets [-500, -5], and a start of 0 gets [0, 0], so that parameter
            // stays fixed.
            lowerParamBounds[i] = Math.min(0.1 * initialParams[i], 10.0 * initialParams[i]);
            upperParamBounds[i] = Math.max(0.1 * initialParams[i], 10.0 * initialParams[i]);
        }
        double[] partialDoubleData = new double[partialData.length];
        for (int i = 0; i < partialDoubleData.length; i++) {
            // The commons-math problem works on double vectors, so the float slice is widened
            // first.
            partialDoubleData[i] = partialData[i];
        }
        // The fit runs over the 1-based positions, so the fitted x0 values are relative to
        // startIndex, counted from 1.
        double[] fittedParams = lorenzianFitting(partialIndex, partialDoubleData, initialParams, lowerParamBounds, upperParamBounds);
        if (fittedParams == null) {
            NmrDPLog.proLogger().error("lorentz fitting fails in MultipletCurceFitting function!");
            return;
        }

        //4.get y_fitted
        Multiplet multiplet = new Multiplet();
        // This temporary multiplet holds only the target peak, so getYFitted keeps just its
        // triplet. The other picked peaks shape the fit but are left out of the stored curve.
        multiplet.setPeakList(peakList);
        double[] yFitted = getYFitted(fittedParams, partialIndex, multiplet,peakListInRange);

        //5.add fitting curve to diagdata
        List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
        // The curves were read before clearing. The edited list is added back at the end, so the
        // other curves survive this update.
        dd.clearChildren(FittingCurve.class);

        FittingCurve fittingCurve = new FittingCurve();
        float[] yFittedFloat = new float[yFitted.length];
        for (int i = 0; i < yFitted.length; i++) {
            yFittedFloat[i] = (float) yFitted[i];
        }
        fittingCurve.setTypeAsPeak();
        // The curve is keyed by the peak's absolute spectrum index together with the peak type,
        // which is what deleteFittingCurveByPeakIndex matches on.
        fittingCurve.setPeakOrMultipletIndex(peak.getIndex());
        fittingCurve.setFittedData(yFittedFloat);
        fittingCurve.setRangeLeftX(startIndex);
        fittingCurve.setRangeRightX(endIndex);
        // The fitted values are relative to this subtracted baseline, so the baseline is stored
        // with the curve.
        fittingCurve.setDataSubtractedValue(dataSubtractedValue);
        // If an equal curve (by FittingCurve.equals) already exists, the list is re-added
        // unchanged. Otherwise any older peak curve with the same index is removed first, so this
        // path leaves one curve per peak index.
        if (!containFittingCurve(fittingCurveList, fittingCurve)) {
            deleteFittingCurveByPeakIndex(fittingCurveList, peak);//如果有这个peak层的拟合曲线，删除
            fittingCurveList.add(fittingCurve);
        }
        dd.addChildren(fittingCurveList);
    }

    /**
     * 对multiplet层的拟合
     */
    private static void MultipletCurceFitting(DiagData dd, Multiplet multiplet, MultipletAnalysisParameterSet mParaSet) {
        if (dd == null) {
            NmrDPLog.proLogger().error("DiagData is null in MultipletCurveFitting function!");
            return;
        }

        if (multiplet == null) {
            NmrDPLog.proLogger().error("Multiplet is null in MultipletCurveFitting function!");
            return;
        }

        if (mParaSet == null) {
            NmrDPLog.proLogger().error("MultipletAnalysisParameterSet is null in MultipletCurveFitting function!");
            return;
        }

        //获得原始光谱数据
        float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
        if (rawData == null) {
            NmrDPLog.proLogger().error("Spectrum data is null in MultipletCurveFitting function!");
            return;
        }

        //1.data preparation
        //根据范围数据，获取原始点数据及其坐标值——x,y数据
        int startIndex = multiplet.getRangeLeftX();
        int endIndex = multiplet.getRangeRightX();
        float[] partialData = new float[endIndex - startIndex + 1];
        int[] partialIndex = new int[endIndex - startIndex + 1];
        float dataSubtractedValue = getXYForFitting(dd, rawData, startIndex, endIndex, partialIndex, partialData);

        //peak picking all peak
        float peakPickThres = mParaSet.getIntensThres() * MultipletAnalysisAlgorithm.calculateNoise(dd);
        // Only positive peaks are picked here. The multiplet's own peaks are then merged in by
        // index and the list is sorted.
        List<Peak> peakListInRange = thresPickPeaks(dd, startIndex, endIndex, PPStruct.PeakSign.positive, peakPickThres, 0);
        AddAndSort(peakListInRange, multiplet.getPeakList());

        //2.fitting preparation
        double[] initialParams = getInitialParameters(dd, startIndex, endIndex, mParaSet, peakListInRange);
        if (initialParams == null) {
            NmrDPLog.proLogger().error("Initial parameters for fitting is null in MultipletCurveFitting function!");
            return;
        }

        //3.fitting lorentz
        double[] lowerParamBounds = new double[initialParams.length];
        // These are the same 0.1–10× bounds as in the peak path, applied to every amplitude,
        // position and width.
        double[] upperParamBounds = new double[initialParams.length];
        for (int i = 0; i < initialParams.length; i++) {
            lowerParamBounds[i] = Math.min(0.1 * initialParams[i], 10.0 * initialParams[i]);
            upperParamBounds[i] = Math.max(0.1 * initialParams[i], 10.0 * initialParams[i]);
        }
        double[] partialDoubleData = new double[partialData.length];
        for (int i = 0; i < partialDoubleData.length; i++) {
            partialDoubleData[i] = partialData[i];
        }
        double[] fittedParams = lorenzianFitting(partialIndex, partialDoubleData, initialParams, lowerParamBounds, upperParamBounds);
        if (fittedParams == null) {
            NmrDPLog.proLogger().error("lorentz fitting fails in MultipletCurceFitting function!");
            return;
        }

        //4.get y_fitted
        double[] yFitted = getYFitted(fittedParams, partialIndex, multiplet, peakListInRange);

        //5.add fitting curve to diagdata
        List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
        dd.clearChildren(FittingCurve.class);

        FittingCurve fittingCurve = new FittingCurve();
        float[] yFittedFloat = new float[yFitted.length];
        for (int i = 0; i < yFitted.length; i++) {
            yFittedFloat[i] = (float) yFitted[i];
        }
        fittingCurve.setTypeAsMultiplet();
        // The curve is keyed by the multiplet's index, which updateFittingCurveMultipletIndex and
        // deleteFittingCurveByMultipletIndex match on.
        fittingCurve.setPeakOrMultipletIndex(multiplet.getIndex());
        fittingCurve.setFittedData(yFittedFloat);
        fittingCurve.setRangeLeftX(startIndex);
        fittingCurve.setRangeRightX(endIndex);
        fittingCurve.setDataSubtractedValue(dataSubtractedValue);
        // The integration fields are only updated when a new, non-equal curve is stored.
        // Re-fitting to an identical curve leaves them as they were.
        if (!containFittingCurve(fittingCurveList, fittingCurve)) {
            deleteFittingCurveByMultipletIndex(fittingCurveList, multiplet);//如果有这个multiplet的拟合曲线，删除
            fittingCurveList.add(fittingCurve);
            //calculate integration value
            float fittedCurveIntegralValue = calculateIntegrationValueForCurve(fittingCurve);
            //update multiplet
            float oldIntegralValue = multiplet.getIntegrationValue();
            float oldIntegralLabel = multiplet.getIntegrationLabel();
            multiplet.setIntegrationValue(fittedCurveIntegralValue);
            // The label is rescaled in proportion to the new integral. An old value of 200 with
            // label 2 and a new value of 150 gives label 150 / 200 × 2 = 1.5.
            multiplet.setIntegrationLabel(fittedCurveIntegralValue / oldIntegralValue * oldIntegralLabel);
        }
        dd.addChildren(fittingCurveList);
    }

    /**
     * 删除指定multiplet的拟合曲线
     */
    private static void deleteFittingCurveByMultipletIndex(List<FittingCurve> fittingCurveList, Multiplet multiplet) {
        if (fittingCurveList == null || multiplet == null) {
            NmrDPLog.proLogger().error("The param is null in deleteOldFittingCurve function!");
            return;
        }

        // Multiplets whose index is -1 or -2 never have curves removed here.
        if (fittingCurveList.isEmpty() || multiplet.getIndex() == -1 || multiplet.getIndex() == -2)
            return;

        // Removal happens in place on the caller's list. A curve must carry both the "Multiplet"
        // type and the same index to be removed.
        fittingCurveList.removeIf(fc -> fc.getPeakOrMultipletType().equals("Multiplet") &&
                fc.getPeakOrMultipletIndex() == multiplet.getIndex());
    }

    /**
     * 删除指定peak的拟合曲线
     */
    private static void deleteFittingCurveByPeakIndex(List<FittingCurve> fittingCurveList, Peak peak) {
        if (fittingCurveList == null || peak == null) {
            NmrDPLog.proLogger().error("The param is null in deleteFittingCurveByPeakIndex function!");
            return;
        }

        if (fittingCurveList.isEmpty())
            return;

        // Only curves of type "Peak" whose index equals the peak's spectrum index are removed.
        // Multiplet curves with a coincidentally equal index are kept.
        fittingCurveList.removeIf(fc -> fc.getPeakOrMultipletType().equals("Peak") &&
                fc.getPeakOrMultipletIndex() == peak.getIndex());
    }

    /**
     * 删除DiagData中指定multiplet的拟合曲线
     */
    public static void deleteFittingCurveByMultiplet(DiagData dd, Multiplet multiplet) {
        if (dd == null || multiplet == null) {
            NmrDPLog.proLogger().error("The param is null in deleteFittingCurveByMultiplet function!");
            return;
        }

        List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
        if (fittingCurveList == null || fittingCurveList.isEmpty()) return;
        // The deletion is made on the read list, and the stored children are then replaced by that
        // list through clear and re-add.
        deleteFittingCurveByMultipletIndex(fittingCurveList, multiplet);
        dd.clearChildren(FittingCurve.class);
        dd.addChildren(fittingCurveList);
    }

    /**
     * 删除DiagData中指定peak的拟合曲线
     */
    public static void deleteFittingCurveBypeak(DiagData dd, Peak peak) {
        if (dd == null || peak == null) {
            NmrDPLog.proLogger().error("The param is null in deleteFittingCurveBypeak function!");
            return;
        }

        List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
        if (fittingCurveList == null || fittingCurveList.isEmpty()) return;
        // The peak curve is removed from the read list, and then dd's curves are replaced with it,
        // as in the multiplet variant.
        deleteFittingCurveByPeakIndex(fittingCurveList, peak);
        dd.clearChildren(FittingCurve.class);
        dd.addChildren(fittingCurveList);
    }


    /**
     * 把multiplet拟合曲线的index从oldIndex更新为newIndex
     */
    public static void updateFittingCurveMultipletIndex(DiagData dd, int oldIndex, int newIndex) {
        // Zero and negative indices on either side are rejected before any curve is touched.
        if (dd == null || oldIndex <= 0 || newIndex <= 0) {
            NmrDPLog.proLogger().error("The param is null in updateFittingCurveMultipletIndex function!");
            return;
        }

        List<FittingCurve> fittingCurveList = dd.getChildren(FittingCurve.class);
        if (fittingCurveList == null || fittingCurveList.isEmpty()) return;

        // The index is set on the curve objects returned by getChildren, without the clear and
        // re-add step the delete methods use. Curves of type "Peak" are left alone.
        fittingCurveList.stream()
                .filter(fc -> fc.getPeakOrMultipletType().equals("Multiplet") && fc.getPeakOrMultipletIndex() == oldIndex)
                .forEach(fc -> fc.setPeakOrMultipletIndex(newIndex));
    }

    /**
     * 计算拟合曲线的积分值
     */
    private static float calculateIntegrationValueForCurve(FittingCurve fittingCurve) {
        if (fittingCurve == null) {
            NmrDPLog.proLogger().error("FittingCurve is null in calculateIntegrationValueForCurve function!");
            return 0;
        }

        float[] data = fittingCurve.getFittedData();
        if (data == null) {
            NmrDPLog.proLogger().error("FittingCurve is null in calculateIntegrationValueForCurve function!");
            return 0;
        }

        // The points are summed with no scaling by point spacing. A null or empty data array
        // yields 0.
        float sumData = 0;
        for (float d : data) {
            sumData += d;
        }
        return sumData;
    }

    /**
     * 判断这个拟合曲线是不是已经存在
     */
    private static boolean containFittingCurve(List<FittingCurve> curveList, FittingCurve newCurve) {
        if (curveList == null || newCurve == null) {
            NmrDPLog.proLogger().error("Params are null in containFittingCurve function!");
            return false;
        }

        if (curveList.isEmpty()) return false;

        // Equality is whatever FittingCurve.equals compares, so an identical fit is not stored
        // twice.
        for (FittingCurve curve : curveList) {
            if (newCurve.equals(curve)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 为拟合准备x,y的数据
     */
    private static float getXYForFitting(DiagData dd, float[] rawData, int startIndex, int endIndex, int[] partialIndex, float[] partialData) {
        //get x_partial, y_partial
        System.arraycopy(rawData, startIndex, partialData, 0, partialData.length);

        //get min data from adjacent
        int extendStride = (int) Math.ceil(0.25 * (endIndex - startIndex + 1));
        int leftStartIndex = startIndex - extendStride;
        // Both windows are clamped to the trace, so a range at the trace edge gets a shorter
        // window on that side.
        if (leftStartIndex < 0) leftStartIndex = 0;
        int leftEndIndex = startIndex + extendStride;
        if (leftEndIndex > rawData.length - 1) leftEndIndex = rawData.length - 1;
        float[] leftData = new float[leftEndIndex - leftStartIndex + 1];
        System.arraycopy(rawData, leftStartIndex, leftData, 0, leftData.length);
        float minLeftData = Collections.min(ArrayUtils.floatArrayToList(leftData));
        int rightStartIndex = endIndex - extendStride;
        if (rightStartIndex < 0) rightStartIndex = 0;
        int rightEndIndex = endIndex + extendStride;
        if (rightEndIndex > rawData.length - 1) rightEndIndex = rawData.length - 1;
        float[] rightData = new float[rightEndIndex - rightStartIndex + 1];
        System.arraycopy(rawData, rightStartIndex, rightData, 0, rightData.length);
        float minRightData = Collections.min(ArrayUtils.floatArrayToList(rightData));
        // The baseline is the mean of the two edge-window minima. With minima 2 and 6, every point
        // in the slice drops by 4.
        float minData = (float) ((minRightData + minLeftData) / 2.0);

        for (int i = 0; i < partialData.length; i++) {
            partialData[i] -= minData;
            // The x positions are 1-based offsets into the slice, and getInitialParameters builds
            // x0 on the same scale.
            partialIndex[i] = 1 + i;
        }
        return minData;
    }

    /**
     * 在限制范围内，阈值法找峰
     */
    private static List<Peak> thresPickPeaks(DiagData dd, int startIndex, int endIndex, PPStruct.PeakSign peakSign, float threshold, float noisefactor) {
        // Reversed bounds are swapped before clamping, so callers may pass the range in either
        // order.
        if (startIndex > endIndex) {
            int temp = startIndex;
            startIndex = endIndex;
            endIndex = temp;
        }

        if (startIndex < 0)
            startIndex = 0;
        if (endIndex > dd.getDataSize() - 1)
            endIndex = dd.getDataSize() - 1;

        // A null sign falls back to picking both signs, and the enum ordinal is what the algorithm
        // service receives as its flag.
        int flag = peakSign != null ? peakSign.ordinal() : PPStruct.PeakSign.both.ordinal();

        float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
        float[] data = new float[endIndex - startIndex + 1];
        // Only the slice is handed to the picker, so the indices it returns are relative to
        // startIndex.
        System.arraycopy(rawData, startIndex, data, 0, data.length);

        List<Integer> indexes = null;
        try {
            IAlgorithm service = Activator.getAlgorithm();
            // A missing service or any exception from the picker yields null rather than an empty
            // list, which callers treat as "no peaks".
            if (service == null)
                return null;
            indexes = service.peakPickingGetPeaks(data, flag, threshold, noisefactor);
        } catch (Exception e) {
            NmrDPLog.doubleProError(Messages.PickPeakUtil_failed);
            return null;
        }

        //把找到的峰索引转换为Peak
        List<Peak> peakList = new ArrayList<>();
        for (int j = 0; j < indexes.size(); j++) {
            Peak peak = new Peak();
            // The relative index is shifted back to an absolute spectrum index, and the x value is
            // looked up from that index.
            int ind = indexes.get(j) + startIndex;
            peak.setIndex(ind);
            float value = DiagDataUtils.getXValueByIndex(ind, dd);
            peak.setValue(value);
            peakList.add(peak);
        }
        return peakList;
    }

    /**
     * 获得拟合参数初值
     */
    private static double[] getInitialParameters(DiagData dd, int startIndex, int endIndex, MultipletAnalysisParameterSet mParaSet, List<Peak> peakListInRange) {
        // An empty or null peak list stops initial-value setup here. This is also how a failed
        // peak pick ends a fit.
        if (peakListInRange == null || peakListInRange.size() == 0) {
            NmrDPLog.proLogger().warn("No peak found in getInitialParameters function!");
            return null;
        }

        //获取swhz
        WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
        int currChannel = ws.getCurrchannel();
        String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
        // swhz is read from the active workspace's acquisition status parameters, under the D1
        // name for the current channel.
        Parameter swhz_para = ws.getParameter(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU, "swhz" + swAppend_1);
        double swhz;
        if(swhz_para == null){
            NmrDPLog.proLogger().error("Failed to caculate resolution due to the failure to get swhz!");
            return null;
        }
        try {
            swhz = swhz_para.getDoubleValue();
        } catch (Exception e) {
            NmrDPLog.proLogger().error("Failed to caculate resolution due to the failure to get swhz!");
            return null;
        }

        //获得原始光谱数据
        float[] rawData = dd.isReal() ? dd.getTrace().getRealData() : dd.getTrace().getImagData();
        if (rawData == null) {
            NmrDPLog.proLogger().error("Spectrum data is null in MultipletCurveFitting function!");
            return null;
        }
        // This slice is raw data without the baseline subtraction, and the widths below are
        // measured on it.
        float[] partialData = new float[endIndex - startIndex + 1];
        System.arraycopy(rawData, startIndex, partialData, 0, partialData.length);

        // This is Hz per point over the whole trace. For example, 8000 Hz over 16000 points gives
        // 0.5.
        double specResolution = swhz / rawData.length;//计算谱分辨率

        //计算高度为0.5*h的峰宽数组
        double[] halfHeightWidthArray = new double[peakListInRange.size()];
        for (int i = 0; i < peakListInRange.size(); i++) {
            Peak peak = peakListInRange.get(i);
            int peakIndex = peak.getIndex();
            double halfPeakHeight = rawData[peakIndex] * 0.5;
            // Each peak's width is measured at half its raw height. The peak index is made
            // relative to startIndex, so every peak is expected to lie inside [startIndex,
            // endIndex].
            halfHeightWidthArray[i] = calPeakWidth(partialData, halfPeakHeight, peakIndex - startIndex, specResolution);
        }

        // The list was checked to be non-empty above, so min() always has a value here.
        double minHalfHeightWidth = Arrays.stream(halfHeightWidthArray).min().getAsDouble();
        double averagePeakWidth = (double) (endIndex - startIndex + 1) / peakListInRange.size();
        if (minHalfHeightWidth > averagePeakWidth * 0.5) {
            // The narrowest width is capped at half the average points per peak. For 60 points and
            // 3 peaks, the average is 20 and the cap is 10.
            minHalfHeightWidth = averagePeakWidth * 0.5;
        }

        double lowerBounds = minHalfHeightWidth;
        double upperBounds = 2 * minHalfHeightWidth;

        for (int i = 0; i < halfHeightWidthArray.length; i++) {
            if (Math.abs(halfHeightWidthArray[i] - lowerBounds) < 0.000001 ||
                    (halfHeightWidthArray[i] > lowerBounds && halfHeightWidthArray[i] <= upperBounds)) {

            } else {
                //避免出现峰宽没在[lowerBounds, upperBounds]范围之内的情况
                halfHeightWidthArray[i] = 1.5 * lowerBounds;
            }
        }

        // The parameters are laid out as consecutive triplets (A, x0, σ) in peak-list order, and
        // getYFitted relies on that same order.
        double[] parameters = new double[halfHeightWidthArray.length * 3];
        for (int i = 0; i < peakListInRange.size(); i++) {
            Peak peak = peakListInRange.get(i);
            // The starting amplitude is the raw height, while the fitted y data have the baseline
            // subtracted. The fit corrects A within its 0.1–10× bounds.
            parameters[3 * i] = rawData[peak.getIndex()]; // A
            // x0 is the 1-based position within the slice, matching the x values from
            // getXYForFitting.
            parameters[3 * i + 1] = peak.getIndex() - startIndex + 1; // x0
            parameters[3 * i + 2] = halfHeightWidthArray[i]; // σ
        }
        return parameters;
    }

    /**
     * 计算峰的指定高度处的峰宽
     */
    private static double calPeakWidth(float[] datas, double height, int maxIndex, double specResolution) {
        double leftIndex = maxIndex;
        double rightIndex = maxIndex;
        boolean found = false;

        //find left
        for (int currIndex = maxIndex; currIndex >= 0; currIndex--) {
            if (Math.abs(datas[currIndex] - height) < 0.000001) {
                leftIndex = currIndex;
                found = true;
                break;
            } else if (datas[currIndex] < height) {
                int index1 = currIndex;
                int index2 = currIndex + 1;
                float value1 = datas[index1];
                float value2 = datas[index2];
                // The crossing is linearly interpolated between the lower point and its right
                // neighbour. For points 5 and 6 with values 2 and 6 and a height of 4, this gives
                // (6·2 − 5·(−2)) / 4 = 5.5.
                leftIndex = (index2 * (height - value1) - index1 * (height - value2)) / (value2 - value1);
                found = true;
                break;
            }
        }
        if (!found) {
            // If the data never fall to the height on the left, the crossing is taken as the
            // slice's first point.
            leftIndex = 0;
        }

        //find right
        found = false;
        for (int currIndex = maxIndex; currIndex < datas.length; currIndex++) {
            if (Math.abs(datas[currIndex] - height) < 0.000001) {
                rightIndex = currIndex;
                found = true;
                break;
            } else if (datas[currIndex] < height) {
                int index1 = currIndex;
                int index2 = currIndex - 1;
                float value1 = datas[index1];
                float value2 = datas[index2];
                // This mirrors the left side, interpolating between the lower point and its left
                // neighbour.
                rightIndex = (index2 * (height - value1) - index1 * (height - value2)) / (value2 - value1);
                found = true;
                break;
            }
        }
        if (!found) {
            // If the data never fall to the height on the right, the crossing is taken as the
            // slice's last point.
            rightIndex = datas.length - 1;
        }
        // The width is returned in points, as a difference of two interpolated indices.
        return (rightIndex - leftIndex);
    }

    /**
     * lorenzian模型进行全拟合
     */
    private static double[] lorenzianFitting(int[] x, double[] y, double[] initialParams, double[] lowBounds, double[] upperBounds) {

        //1.设置lorentzian模型
        LorentzianModel model = new LorentzianModel();
        // For each x, the model returns its value and a Jacobian row built from LorentzianModel's
        // gradient with respect to every parameter. This gives one row per data point and one
        // column per parameter.
        MultivariateJacobianFunction modelFunction = new MultivariateJacobianFunction() {
            @Override
            public Pair<RealVector, RealMatrix> value(final RealVector point) {
                double[] parameters = point.toArray();
                double[] values = new double[x.length];
                double[][] jacobian = new double[x.length][parameters.length];
                for (int i = 0; i < x.length; ++i) {
                    values[i] = model.value(x[i], parameters);
                    double[] gradient = model.gradient(x[i], parameters);
                    for (int j = 0; j < parameters.length; ++j) {
                        jacobian[i][j] = gradient[j];
                    }
                }
                return new Pair<>(new ArrayRealVector(values), new Array2DRowRealMatrix(jacobian));
            }
        };

        double[] weights = new double[y.length];
        // All weights are 1, so every point counts equally in the squared residual sum.
        Arrays.fill(weights, 1.0);//这里可以根据需要进行调整

        //2.设置最小二乘优化器
        LeastSquaresBuilder builder = new LeastSquaresBuilder();
        builder.start(initialParams).model(modelFunction).target(y);
        // With lazyEvaluation(false), values and Jacobian are computed together at each
        // evaluation.
        builder.weight(new DiagonalMatrix(weights)).lazyEvaluation(false);


        // 增加迭代次数
        builder.maxEvaluations(1000000).maxIterations(1000000);

        // 设置参数的上限和下限
        builder.parameterValidator(new ParameterValidator() {
            // Each trial point is clamped into [lowBounds, upperBounds] per parameter before it is
            // evaluated, which keeps amplitudes, positions and widths within 0.1–10× of their
            // starts.
            @Override
            public RealVector validate(RealVector params) {
                for (int i = 0; i < params.getDimension(); i++) {
                    double value = params.getEntry(i);
                    if (value < lowBounds[i]) {
                        params.setEntry(i, lowBounds[i]);
                    } else if (value > upperBounds[i]) {
                        params.setEntry(i, upperBounds[i]);
                    }
                }
                return params;
            }
        });

        ConvergenceChecker<LeastSquaresProblem.Evaluation> checker = new ConvergenceChecker<LeastSquaresProblem.Evaluation>() {
            @Override
            public boolean converged(int iteration,
                                     LeastSquaresProblem.Evaluation previous,
                                     LeastSquaresProblem.Evaluation current) {
                double threshold = 1e-6;
                RealVector previousPoint = previous.getPoint();
                RealVector currentPoint = current.getPoint();
                if (previousPoint == null || currentPoint == null) {
                    return false;
                }
                double maxChange = 0;
                for (int i = 0; i < currentPoint.getDimension(); i++) {
                    double change = Math.abs(currentPoint.getEntry(i) - previousPoint.getEntry(i));
                    if (change > maxChange) {
                        maxChange = change;
                    }
                }
                return maxChange < threshold || iteration > 1000000;
            }
        };

        // This checker stops the iteration when successive iterations differ by less than 1e-6,
        // relative or absolute.
        SimpleVectorValueChecker checker1 = new SimpleVectorValueChecker(1e-6, 1e-6);
        builder.checkerPair(checker1);

        LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
        // The optimum point is returned as the fitted parameters in the input's triplet layout.
        // Exceptions from optimize, such as exceeding the evaluation limits, are not caught here.
        LeastSquaresOptimizer.Optimum optimum = optimizer.optimize(builder.build());

        //3.提取拟合结果
        return optimum.getPoint().toArray();
    }

    /**
     * 根据传入的模拟的谱线信息，计算拟合曲线
     */
    private static double[] getYFitted(double[] fittedParams, int[] x, Multiplet multiplet,List<Peak> peakListInRange) {

        //计算实际有效的峰的组数
        int effectivePeakNum = multiplet.getPeakList().size();
        // The number of fitted peaks is the parameter count divided by three.
        int allPeakNum = fittedParams.length / 3;
        double[] effectiveFittedParams = null;
        if (allPeakNum > effectivePeakNum) {
            effectiveFittedParams = new double[effectivePeakNum * 3];
            int effectivePeakCount = 0;
            for (int i = 0; i < allPeakNum; i++) {
                // Triplet i belongs to peakListInRange[i], because getInitialParameters built the
                // parameters from this same list in this order.
                int peakIndex = peakListInRange.get(i).getIndex();
                for (int j = 0; j < effectivePeakNum; j++) {
                    // The early break assumes the multiplet's peaks are in ascending index order.
                    // A picked peak with a lower index than the current multiplet peak cannot
                    // match any later one.
                    if (peakIndex < multiplet.getPeakList().get(j).getIndex()) {
                        break;
                    } else if (peakIndex == multiplet.getPeakList().get(j).getIndex()) {
                        effectiveFittedParams[effectivePeakCount * 3] = fittedParams[3 * i];
                        effectiveFittedParams[effectivePeakCount * 3 + 1] = fittedParams[3 * i + 1];
                        effectiveFittedParams[effectivePeakCount * 3 + 2] = fittedParams[3 * i + 2];
                        effectivePeakCount++;
                        // For example, with 4 fitted peaks and a multiplet of 2, only the 2
                        // matching triplets (6 values) are copied.
                        break;
                    }
                }
            }
        }else {
            // When no extra peaks were fitted, all triplets are used as they are.
            effectiveFittedParams = fittedParams;
        }

        //初始化lorentzian模型
        LorentzianModel model = new LorentzianModel();
        // The curve is the model sum of the kept Lorentzians, evaluated at the same 1-based x
        // positions used in the fit.
        double[] yFitted = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            yFitted[i] = model.value(x[i], effectiveFittedParams);
        }
        return yFitted;
    }

    /**
     * 添加并排序
     */
    private static void AddAndSort(List<Peak> list, List<Peak> peaks) {
        if (list == null || peaks == null) {
            NmrDPLog.proLogger().error("list or peaks is null in AddAndSort function!");
            return;
        }

        // Peaks are compared by index only, so a peak already present at the same index is not
        // added twice.
        for (Peak p : peaks) {
            if (!contains(list, p)) {
                list.add(p);
            }
        }
        // The list is sorted by Peak's natural ordering after merging, so the parameter triplets
        // follow that order.
        Collections.sort(list);
    }

    /**
     * 这个峰是否已经在峰列表中存在了，存在返回true，不存在返回false
     */
    private static boolean contains(List<Peak> list, Peak peak) {
        if (list == null) {
            NmrDPLog.proLogger().error("peakList incoming is null in contains function!");
            return false;
        }

        if (peak == null) {
            NmrDPLog.proLogger().error("peak incoming is null in contains function!");
            return false;
        }

        // Membership is decided by the index alone, regardless of the peaks' other fields.
        for (Peak p : list) {
            if (p.getIndex() == peak.getIndex()) return true;
        }

        return false;
    }
}
