/*
 * Computes the same peak linewidths for Python callers and returns them as text. Both res
 * overloads throw StopException when the Python run is stopped, check permission, spectrum data
 * and a one-dimensional processed set, and return an empty string when that set is unsupported.
 * Each then takes the whole first trace, locates its tallest point, converts that index to ppm
 * from the sw, si and reffrq parameters, and measures widths at 50%, 0.55% and 0.11% of the peak
 * height.
 */
package com.solrotra.nmr.analysis.res;

import com.solrotra.nmr.common.exception.jy.StopException;
import com.solrotra.nmr.common.interfaces.py.IPyResCmd;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.PythonDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.WorkSpace4Python;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.pythoncommands.PyCommand;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;

import org.eclipse.osgi.util.NLS;

public class PyResCmd extends PyCommand implements IPyResCmd {
	
	@Override
	public String res() throws Exception{
		// The stop flag is checked before any work, so a stopped script ends here with
		// StopException rather than with an empty result.
		if (Py4jUtil.isStopped()) {
			NmrLog4j.log().info("res is stopped");
			throw new StopException("res is stopped.");
		}
		NmrDPLog.proLogger().debug("begin");
		verifyPermission("Resolution");
		hasSpectrumData();
		// Only an exception from this check becomes an empty string. Any exception thrown by the
		// calls above reaches the caller.
		try {
			support(CommonStruct.ParaType.PROC,
					new Dimension[] { Dimension.DIM_1 });
		} catch (Exception e) {
			return "";
		}
		// Works on whichever workspace the Python data center currently marks as current.
		WorkSpace ws = PythonDataCenter.getInstance().getCurrWorkSpace();
		ParameterSet acquStatusParaSet = ws
				.getParameterSet("acquparas");
		ParameterSet procStatusParaSet = ws
				.getParameterSet("procparas");
		int currChannel = ws.getCurrchannel();
		// The suffixes select the current channel's first-dimension acquisition names and the
		// first-dimension processing names.
		String swAppend = ParameterManager.getSpecialAcquName(currChannel,DimensionType.D1);
		String procAppend = ParameterManager.getProcAppendName(DimensionType.D1);
		
		float reffrq = ParamSetUtils.getParamter(procStatusParaSet,
				"reffrq" + procAppend);
		float swppm = ParamSetUtils.getParamter(acquStatusParaSet,
				"sw" + swAppend);
		float swhz = ParamSetUtils.getParamter(acquStatusParaSet,
				"swhz" + swAppend);
		int si = ParamSetUtils.getIntParamter(procStatusParaSet,
				"si" + procAppend);
		// Uses all of trace 0, unlike the display command, which limits the search to the visible
		// window.
		float[] validDatas = ws.getSpectrumData().getTrace(0).getRealData();
		// 求出峰的index ，最大的
		int maxIndex = getMaxPeakIndex(validDatas);// 在有效节点中的位置
		// Converts the peak index to ppm using the spectral width in ppm, the size si and the
		// reference frequency.
		float maxPPM = UnitConverter.indexToPpm(swppm, si, reffrq,(maxIndex));
		
		String peak = MathUtils.getStrForNDecimal(maxPPM, 3)+" "+SpecXUnit.ppm.toString();
		
		// 谱宽/点数 = 分辨率
		double specResolution = swhz / validDatas.length;
		// 半峰高宽
		double Y = 0.5 * validDatas[maxIndex]; // 最大峰的一半
		// Each level is a fraction of the peak value, so a peak of 1000 gives levels 500, 5.5 and
		// 1.1. Widths are point distances times swhz divided by the trace length.
		double halfHeightWid = calPeakWidth(validDatas, Y, maxIndex,
				specResolution); // half
		// 0.55%峰高宽
		double Y2 = 0.0055 * validDatas[maxIndex];
		double milliFiveHeightWid = calPeakWidth(validDatas, Y2, maxIndex,
				specResolution);
		// 0.11%峰高宽
		double Y3 = 0.0011 * validDatas[maxIndex];
		double milliOneHeightWid = calPeakWidth(validDatas, Y3, maxIndex,
				specResolution);

		// Non-positive widths, including the -1 for an uncrossed level, keep the invalid text.
		String strHalfHeightWid = Messages.ResJsCommand_invalid;
		String strMilliFiveWid = Messages.ResJsCommand_invalid;
		String strMilliOneWid = Messages.ResJsCommand_invalid;
		String strDigResolution = Messages.ResJsCommand_invalid;

		if (halfHeightWid > 0.0)
			strHalfHeightWid = MathUtils.getStrForNDecimal(
					(float) halfHeightWid, 2);
		if (milliFiveHeightWid > 0.0)
			strMilliFiveWid = MathUtils.getStrForNDecimal(
					(float) milliFiveHeightWid, 1);
		if (milliOneHeightWid > 0.0)
			strMilliOneWid = MathUtils.getStrForNDecimal(
					(float) milliOneHeightWid, 1);
		if (specResolution > 0.0)
			strDigResolution = MathUtils.getStrForNDecimal(
					(float) specResolution, 3);
		// The Python template takes four arguments: the peak position, then the widths at 50%,
		// 0.55% and 0.11%.
		String strLineWidthAndPeak = NLS
				.bind(Messages.ResPyCommand_output,
						new String[] { peak,strHalfHeightWid, strMilliFiveWid,
								strMilliOneWid });
		NmrDPLog.proLogger().debug("end");
		return strLineWidthAndPeak;
	}

	/**
	 * Same computation as res(), but on the workspace and data ID carried by the WorkSpace4Python
	 * argument instead of the current Python workspace.
	 */
	@Override
	public String res(Object workspace4Python) throws Exception {
		if(Py4jUtil.isStopped()){
			NmrLog4j.log().info("res is stopped");
			throw new StopException("res is stopped.");
		}
		NmrDPLog.proLogger().debug("begin");
		WorkSpace4Python workSpace4Python = null;
		if(null != workspace4Python && (workspace4Python instanceof WorkSpace4Python)){
			workSpace4Python = (WorkSpace4Python)workspace4Python;
		}
		WorkSpace ws = workSpace4Python.getWorkSpace();
		NmrDataID workSpaceId = workSpace4Python.getNmrDataID();
		
		verifyPermission("Resolution");
		// The data check and the support test receive this workspace explicitly, so they judge the
		// passed data rather than the current one.
		hasSpectrumData(ws,workSpaceId);
		try {
			support(ws,CommonStruct.ParaType.PROC,
					new Dimension[] { Dimension.DIM_1 });
		} catch (Exception e) {
			return "";
		}
		
		ParameterSet acquStatusParaSet = ws
				.getParameterSet("acquparas");
		ParameterSet procStatusParaSet = ws
				.getParameterSet("procparas");
		int currChannel = ws.getCurrchannel();
		String swAppend = ParameterManager.getSpecialAcquName(currChannel,DimensionType.D1);
		String procAppend = ParameterManager.getProcAppendName(DimensionType.D1);
	
		float reffrq = ParamSetUtils.getParamter(procStatusParaSet,
				"reffrq" + procAppend);
		float swppm = ParamSetUtils.getParamter(acquStatusParaSet,
				"sw" + swAppend);
		float swhz = ParamSetUtils.getParamter(acquStatusParaSet,
				"swhz" + swAppend);
		int si = ParamSetUtils.getIntParamter(procStatusParaSet,
				"si" + procAppend);
		// As in res(), the full first trace is searched, not a visible window.
		float[] validDatas = ws.getSpectrumData().getTrace(0).getRealData();
		// 求出峰的index ，最大的
		int maxIndex = getMaxPeakIndex(validDatas);// 在有效节点中的位置
		float maxPPM = UnitConverter.indexToPpm(swppm,si,reffrq,maxIndex);
		
		String peak = MathUtils.getStrForNDecimal(maxPPM, 3)+" "+SpecXUnit.ppm.toString();
		
		// 谱宽/点数 = 分辨率
		double specResolution = swhz / validDatas.length;
		// 半峰高宽
		double Y = 0.5 * validDatas[maxIndex]; // 最大峰的一半
		double halfHeightWid = calPeakWidth(validDatas, Y, maxIndex,
				specResolution); // half
		// 0.55%峰高宽
		double Y2 = 0.0055 * validDatas[maxIndex];
		double milliFiveHeightWid = calPeakWidth(validDatas, Y2, maxIndex,
				specResolution);
		// 0.11%峰高宽
		double Y3 = 0.0011 * validDatas[maxIndex];
		double milliOneHeightWid = calPeakWidth(validDatas, Y3, maxIndex,
				specResolution);

		String strHalfHeightWid = Messages.ResJsCommand_invalid;
		String strMilliFiveWid = Messages.ResJsCommand_invalid;
		String strMilliOneWid = Messages.ResJsCommand_invalid;
		String strDigResolution = Messages.ResJsCommand_invalid;

		if (halfHeightWid > 0.0)
			strHalfHeightWid = MathUtils.getStrForNDecimal(
					(float) halfHeightWid, 2);
		if (milliFiveHeightWid > 0.0)
			strMilliFiveWid = MathUtils.getStrForNDecimal(
					(float) milliFiveHeightWid, 1);
		if (milliOneHeightWid > 0.0)
			strMilliOneWid = MathUtils.getStrForNDecimal(
					(float) milliOneHeightWid, 1);
		if (specResolution > 0.0)
			strDigResolution = MathUtils.getStrForNDecimal(
					(float) specResolution, 3);
		String strLineWidthAndPeak = NLS
				.bind(Messages.ResPyCommand_output,
						new String[] { peak,strHalfHeightWid, strMilliFiveWid,
								strMilliOneWid });
		NmrDPLog.proLogger().debug("end");
		return strLineWidthAndPeak;
	}

	/**
	 * 计算谱线线宽
	 * 
	 * @param datas
	 *            谱数据
	 * @param targetHeight
	 *            峰高度
	 * @param maxIndex
	 *            最大峰的索引
	 * @param specResolution
	 *            分辨率
	 * @return double
	 */
	private double calPeakWidth(float[] datas, double targetHeight,
			int maxIndex, double specResolution) {
		// Walks outward from maxIndex in each direction to the first point at or below
		// targetHeight, interpolating the fractional crossing position. Returns the crossing
		// distance times specResolution, or -1 if either side is never crossed.
		double leftIndex = maxIndex;
		double rightIndex = maxIndex;
		boolean bFind = false;
		
		// 以峰值为基点 对比向左查找
		int i = maxIndex;
		while (i >= 0) {
			// 找到等于半峰高的值
			if (Math.abs(datas[i] - targetHeight) < 1E-6) {
				leftIndex = i;
				bFind = true;
				break;
			}
			// 找值最接近半峰高的小值
			else if (datas[i] < targetHeight) {
				// Interpolates between index and index+1: datas values 2 and 6 around target 4
				// place the crossing halfway, at index + 0.5.
				int index = i;
				int index1 = index + 1;
				float a = datas[index]; // 小于半峰高zhi
				float b = datas[index1]; // 大于半峰高zhi
				leftIndex = (index1 * (targetHeight - a) - index * (targetHeight - b))
						/ (b - a);
				bFind = true;
				break;
			}
			i--;
		}
		if (!bFind) {
			return -1;
		}

		// 以峰值为基点 对比向右查找
		bFind = false;
		i = maxIndex;
		while (i < datas.length) {
			if (Math.abs(datas[i] - targetHeight) < 1E-6) {
				rightIndex = i;
				bFind = true;
				break;
			} else if (datas[i] < targetHeight) {
				// Interpolates toward index-1: values 2 at index 7 and 6 at index 6 with target 4
				// give 6.5.
				int index = i;
				int index1 = index - 1;
				float a = datas[index]; // 小于半峰高zhi
				float b = datas[index1]; // 大于半峰高zhi
				rightIndex = (index1 * (targetHeight - a) - index * (targetHeight - b))
						/ (b - a);
				bFind = true;
				break;
			}
			i++;
		}

		if (!bFind) {
			return -1;
		}
		// 点数差*分辨率 = 线宽
		return (rightIndex - leftIndex)*specResolution;
	}

	/**
	 * 得到最大峰值的index
	 * 
	 * @param validDatas
	 *            全部点
	 */
	private int getMaxPeakIndex(float[] validDatas) {
		// Keeps the earliest index of the maximum, because only strictly larger values replace it.
		// An empty array logs an error and returns 0.
		int maxIndex = 0;
		float max = 0;
		int length = validDatas.length;
		if (length > 0) {
			max = validDatas[0];
		} else {
			NmrLog4j.log().error("Input data is empty!");
			return maxIndex;
		}
		for (int i = 1; i < length; ++i) {
			if (validDatas[i] > max) {
				max = validDatas[i];
				maxIndex = i;
			}
		}
		return maxIndex;
	}
}
