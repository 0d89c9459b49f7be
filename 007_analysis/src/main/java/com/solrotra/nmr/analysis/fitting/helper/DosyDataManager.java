/*
 * Builds a synthetic two-dimensional DOSY spectrum from one-dimensional fit results. Each fit
 * element becomes a Gaussian spot placed at its peak position on the spectral axis and at its
 * fitted coefficient (fit parameter 1) on a 256-row diffusion axis. The axis bounds come from
 * calDiffusionCoefficientMinMax and are stored in DosyConst's shared static fields. Each spot is
 * drawn with gauss2d, then each row is wrapped as a Trace.
 */
package com.solrotra.nmr.analysis.fitting.helper;

import com.solrotra.nmr.analysis.fitting.model.FitElement;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.util.List;

public class DosyDataManager {
    private List<FitElement> fitElements;
    private SpectrumData spectrumData;

    public DosyDataManager(List<FitElement> fitElements, SpectrumData spectrumData) {
        this.fitElements = fitElements;
        this.spectrumData = spectrumData;
    }

    /*
     * 从一维拟合结果计算二维数据
     */
    public SpectrumData calDosy2DSpec(){
        int diffPointNum = 256;
        int peakToSigma = 1000;
        double sigmaNum = 4; // 4倍sigma
        double m2scale = 1e10; // 扩散系数转换到显示单位的系数
        // The stored axis spans the smallest to largest coefficient scaled by 1e10, widened by 10
        // on each side; with an empty list the previous static bounds stay.
        double[] diffCoeffMinMax = calDiffusionCoefficientMinMax(fitElements);
        if(!fitElements.isEmpty()) {
            DosyConst.diffusionCoefficientMin = diffCoeffMinMax[0] * m2scale - 10;
            DosyConst.diffusionCoefficientMax = diffCoeffMinMax[1] * m2scale + 10;
        }
        // Row spacing over 255 intervals, e.g. bounds 0 and 40 give about 0.157.
        double diffStep = (DosyConst.diffusionCoefficientMax - DosyConst.diffusionCoefficientMin) / (diffPointNum - 1);
        int fitGroupNum = fitElements.size(); // 一维fitting的所有个数
        int specPointNum = spectrumData.getPointNum(); // 数据个数
        float[][] dosy2DData = new float[diffPointNum][specPointNum];
        for(int i = 0; i < fitGroupNum; i++) {
            FitElement currFitElement = fitElements.get(i);
            double[] fitParas = currFitElement.getFitParas();
            double diffValue = fitParas[1] * m2scale;
            // Truncates to a row; the 10-unit margin keeps every element's row inside 0..255.
            int diffIndex = (int)((diffValue - DosyConst.diffusionCoefficientMin) / diffStep);
            // (int)(256 / 1000.0 * 4) = (int)1.024 = 1, so half-width 0 and each spot fills only
            // its own diffusion row.
            int diffGaussNum = (int)(diffPointNum * 1.0 / peakToSigma * sigmaNum); // 高斯峰覆盖的元素总个数
            int diffStartIndex = diffIndex - diffGaussNum / 2;
            int diffEndIndex = diffIndex + diffGaussNum / 2;
            if(diffStartIndex < 0) {
                diffStartIndex = 0;
            }
            if(diffEndIndex >= diffPointNum) {
                diffEndIndex = diffPointNum - 1;
            }
            double[] peakPositions = currFitElement.getPeakPosition();
            double firstPeakPosition = 0;
            // Without peak positions the spot sits at the midpoint of the fit range.
            if(peakPositions == null || peakPositions.length == 0) {
                double rangeStart = currFitElement.getRangeStart();
                double rangeEnd = currFitElement.getRangeEnd();
                firstPeakPosition = (rangeEnd + rangeStart) / 2;
            } else {
                firstPeakPosition = currFitElement.getPeakPosition()[0];
            }
            DiagData diagData = (DiagData)EditPartUtils.getTargetDiagEditPart().getModel();
            // Converts the position from the element's x unit to a point index, using the current
            // diagram's model.
            int peakIndex = (int)DiagDataUtils.getXValue(diagData, (float)firstPeakPosition, currFitElement.getXUnit(), SpecXUnit.index.toString());
            // About 0.4% of the points, e.g. 16384 points give 65, a window of peakIndex ±32
            // clipped to the spectrum.
            int peakGaussNum = (int)(specPointNum * 1.0 / peakToSigma * sigmaNum); // 高斯峰覆盖的元素总个数
            int peakStartIndex = peakIndex - peakGaussNum / 2;
            int peakEndIndex = peakIndex + peakGaussNum / 2;
            if(peakStartIndex < 0) {
                peakStartIndex = 0;
            }
            if(peakEndIndex >= specPointNum) {
                peakEndIndex = specPointNum - 1;
            }

            // Points per diffusion row, e.g. 16384/256 = 64; half of that, 32, is the spectral
            // width, so intensity falls to e^-1 at 32 points from centre.
            double xScale = (specPointNum * 1.0) / (diffPointNum * 1.0);

            for(int m = peakStartIndex; m <= peakEndIndex; m++) {
                for(int n = diffStartIndex; n <= diffEndIndex; n++) {
                    // Values are added, so where spots overlap their intensities sum.
                    dosy2DData[n][m] += (float)gauss2d(m, n, peakIndex, diffIndex, xScale / 2, 1);
                }
            }
        }

        SpectrumData dosy2DSpec = new SpectrumData();
        for(int i = 0; i < diffPointNum; i++) {
            // Each diffusion row becomes one trace: real part the summed spots, imaginary part
            // zeros.
            Trace trace = new Trace(dosy2DData[i], new float[specPointNum]);
            dosy2DSpec.addTrace(trace);
        }
        float max = dosy2DSpec.getMaxReal();
        float min = dosy2DSpec.getMinReal();
        NmrDPLog.proLogger().debug("Fake spectrum max:" + max + "; min:" + min);
        return dosy2DSpec;
    }

    /**
     * Scans fit parameter 1 of each element; an empty list returns the starting Double.MAX_VALUE
     * and Double.MIN_VALUE, which the caller ignores.
     */
    private double[] calDiffusionCoefficientMinMax(List<FitElement> fitElements) {
        int fitGroupNum = fitElements.size();
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for(int i = 0; i < fitGroupNum; i++) {
            FitElement currFitElement = fitElements.get(i);
            double[] fitParas = currFitElement.getFitParas();
            double dValue = fitParas[1];
            if(dValue > max) {
                max = dValue;
            }
            if(dValue < min) {
                min = dValue;
            }
        }
        return new double[] {min, max};
    }

    /**
     * Unnormalised Gaussian: 1 at (xValue, yValue), e^-1 one delta away along either axis.
     */
    private double gauss2d(double x, double y, double xValue, double yValue, double xDelta, double yDelta) {
        return Math.exp(- Math.pow((x - xValue) / xDelta, 2) - Math.pow((y - yValue) / yDelta, 2));
    }
}
