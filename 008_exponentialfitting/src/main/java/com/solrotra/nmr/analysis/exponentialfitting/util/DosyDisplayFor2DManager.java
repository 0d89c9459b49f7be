/*
 * Builds a 2D DOSY spectrum from fitted diffusion coefficients. The span of the coefficients fixes
 * the diffusion axis, written to static DosyConstant fields so each call overwrites them. Each fit
 * element's coefficient, its second fit parameter, picks one of 256 rows. Each of its peak
 * positions, converted to a point index through the current target diagram, adds a Gaussian spot
 * around that row and column. Rows become traces of a new SpectrumData.
 */
package com.solrotra.nmr.analysis.exponentialfitting.util;

import com.solrotra.nmr.analysis.exponentialfitting.constant.DosyConstant;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import java.util.List;

public class DosyDisplayFor2DManager {
	private List<FitElement> fitElements = null;
	private SpectrumData spectrumData = null;
	public DosyDisplayFor2DManager(List<FitElement> fitElements, SpectrumData spectrumData){
		this.fitElements = fitElements;
		this.spectrumData = spectrumData;
	}
	
	//基于弥散系数生成二维DOSY图谱
	public SpectrumData calDosy2DSpec(){
		// Scaling by 1e10 and padding by 10 on each side: coefficients 2.5e-10 and 5e-10 give an
		// axis from -7.5 to 15.
		double scale = 1e10;	//单位变换，由fitElement获取的diffusion coefficient单位是m2/s, 转换成e-10则乘以1e10
		double[] dMinMax = calDiffusionCoefficientMinMax(this.fitElements);	//组数对应的扩散系数跨越范围[dMin, dMax]
		DosyConstant.diffusionCoefficientMin = dMinMax[0] * scale - 10;
		DosyConstant.diffusionCoefficientMax = dMinMax[1] * scale + 10;
		
		final int diffPointNum = 256;	//第二维代表扩散系数，point数为256
		// For that axis the step is 22.5 / 255, about 0.088, so a coefficient of 2.5 lands at row
		// (2.5 + 7.5) / 0.088, truncated to 113.
		double diffStep = (DosyConstant.diffusionCoefficientMax - DosyConstant.diffusionCoefficientMin) / (diffPointNum-1);
		
		int fitGroupNum = fitElements.size();	//当前的组数
		int specPointNum = spectrumData.getPointNum();	//第一维代表图谱，原始图谱point数
		
		float[][] dosy2DData = new float[diffPointNum][specPointNum];	//n*m 二维数组， 分别对应 diff point num * spec point num
		for (int i=0; i<fitGroupNum; i++) {
			FitElement currFitElement = fitElements.get(i);
			
			//计算当前组的弥散系数，定位到二维图谱第二维（Y轴）的index
			double[] fitParas = currFitElement.getFitParas();
			double diffValue = fitParas[1]*scale;	//由Fitting获取的diffusion coefficient单位是m2/s, 转换成e-10则乘以1e10
			int diffIndex = (int) ((diffValue - DosyConstant.diffusionCoefficientMin) / (diffStep));
			// (int)(256 / 1000.0 * 4) is 1, so half of it is 0 and each spot spans exactly one
			// diffusion row.
			int diffGaussNum    = (int) (diffPointNum/1000.0*4);	//高斯模糊宽度（纵向）
			int diffStartIndex = diffIndex - diffGaussNum/2;
			int diffEndIndex   = diffIndex + diffGaussNum/2;
			if(diffStartIndex < 0) diffStartIndex = 0;
			if(diffEndIndex >= diffPointNum) diffEndIndex = diffPointNum - 1;
			
			double[] peakPositions = currFitElement.getPeakPosition();
			for (int k=0; k < peakPositions.length; k++) {
				double peakPosition = peakPositions[k];	//需要转换为对应的points
				
				DiagData diagData = (DiagData) EditPartUtils.getTargetDiagEditPart().getModel();
				int peakIndex = (int) DiagDataUtils.getXValue(diagData, (float)peakPosition, currFitElement.getXunit(), SpecXUnit.index.toString());
				
				//根据空间分辨率计算高斯模糊宽度（横向）
				int peakGaussNum    = (int) (specPointNum/1000.0*4);
				int peakStartIndex = peakIndex - peakGaussNum/2;
				int peakEndIndex   = peakIndex + peakGaussNum/2;
				if(peakStartIndex < 0) peakStartIndex = 0;
				if(peakEndIndex >= specPointNum) peakEndIndex = specPointNum - 1;
				
				double rangeScale = specPointNum*1.0/diffPointNum;    //转换因子, 将不同维的模糊宽度对应，无量纲宽度
				//模拟高斯分布
				for(int m=peakStartIndex; m<=peakEndIndex; m++){
					for(int n=diffStartIndex; n<=diffEndIndex; n++){
						// Values are added, so where spots overlap their intensities sum.
						dosy2DData[n][m] += (float) gauss2d(m, n, peakIndex, diffIndex, rangeScale/2, 1);
					}
				}
			}//for k
		}//for i
		
		//二维图谱存储节点
		SpectrumData dosy2DSpec = new SpectrumData();
		for(int i=0; i<diffPointNum; i++){
			// Row i becomes trace i, with an all-zero imaginary part.
			Trace trace = new Trace(dosy2DData[i], new float[specPointNum]);
			dosy2DSpec.addTrace(trace);
		}
		
		float max = dosy2DSpec.getMaxReal();
		float min = dosy2DSpec.getMinReal();
		NmrDPLog.proLogger().debug("Fake spectrum max:" + max + "; min:" + min);
		
		return dosy2DSpec;
	}
	
	private double[] calDiffusionCoefficientMinMax(List<FitElement> fitElements){
		int fitGroupNum = fitElements.size();	//当前的组数
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		
		for (int i=0; i<fitGroupNum; i++) {
			FitElement currFitElement = fitElements.get(i);
			double[] fitParas = currFitElement.getFitParas();
			double dValue = fitParas[1];
			if(dValue > max) max = dValue;
			if(dValue < min) min = dValue;
		}
		
		return new double[]{min, max};
	}
	
	/**
	 * 二维高斯模型 
	 * @param x 坐标x
	 * @param y 坐标y
	 * @param xValue peak坐标
	 * @param yValue peak坐标
	 * @param xDelta 横向模糊宽度
	 * @param yDelta 纵向模糊宽度
	 * @return 高斯值
	 */
	private double gauss2d(double x, double y, double xValue, double yValue, double xDelta, double yDelta){
		return Math.exp(-Math.pow((x-xValue)/xDelta, 2) - Math.pow((y - yValue)/yDelta, 2));
	}
}
