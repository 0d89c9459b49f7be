/*
 * Measures the linewidth of the tallest peak in the spectrum or FID shown in the active diagram
 * and reports it in an information dialog. Both the handler entry execute and the script alias res
 * go through calRes, which checks permission, a one-dimensional processed data set and the
 * Fid/spectrum page before queuing the measurement on the SWT display thread. There the visible
 * window of the trace is copied, getMaxPeakIndex finds its highest point and calPeakWidth measures
 * the width at 50%, 0.55% and 0.11% of that height.
 */
package com.solrotra.nmr.analysis.res;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * 光谱分辨率计算
 * 
 * 
 */
public class JsResCommand extends AbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		calRes();
		return null;
	}
	
	@WrapToScript(alias = "res")
	public void calRes() {

		if (!verifyPermission("Resolution")) {
			return;
		}

		if (!support(CommonStruct.ParaType.PROC,
				new Dimension[] { Dimension.DIM_1 })) {
			return;
		}
		// 切换Fid/频域谱页面
		if (!switchFidSpecPage()) {
			return;
		}
		if (!switchFidSpecPage()) {
			return;
		}

		// 根据相关参数，计算线宽及对应分辨率
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				//检测是否是Fid或频域谱
				if (!supportFidOrSpec(true)) {
					return;
				}
				NmrDPLog.proLogger().debug("JsResCommand.calRes() begin");
				
				DiagEditPart diagEditPart = EditPartUtils.getTargetDiagEditPart();
				DiagData diagData = (DiagData) diagEditPart.getModel();
				int startIndex = (int) diagData.getStartX();
				int endIndex = (int) diagData.getEndX();
				float[] realDatas = diagData.getTrace().getRealData();
				
				// Window width in points: startX 100 and endX 1124 give 1024. It is capped at the
				// trace length.
				int showPoints = endIndex - startIndex; //showPoints是一屏显示的数据点数
				if(showPoints > realDatas.length){
					showPoints = realDatas.length;
				}
				
				float[] validDatas = new float[showPoints];
				for (int i = 0; i < showPoints; ++i)
					validDatas[i] = realDatas[i+startIndex];
				//求出峰的index ，最大的
				int maxIndexInValid = getMaxPeakIndex(validDatas);//在有效节点中的位置
				// Converts back to a whole-trace index, because the x-value conversion below works
				// on trace indices, not window positions.
				int maxIndexInAll = maxIndexInValid + startIndex;//在全节点中的位置
				//最大峰值对应的值
				String peak = Integer.toString(maxIndexInAll)+" "+SpecXUnit.index.toString();
				// The peak is reported as a raw index unless the diagram uses another x unit, in
				// which case it is the converted x value with three decimals.
				if(!SpecXUnit.isIndex(diagData.getxUnit())) {
					float xValue = DiagDataUtils.getXValueByIndex(diagData, maxIndexInAll, diagData.getxUnit());
					peak = MathUtils.getStrForNDecimal(xValue, 3)+" "+diagData.getxUnit();
				}
				
				WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
				int currChannel = ws.getCurrchannel();
				// The channel-specific suffix makes the lookup read the swhz parameter of the
				// current channel's first dimension.
				String swAppend = ParameterManager.getSpecialAcquName(currChannel,DimensionType.D1);
				
				Parameter swhz_para = ws.getParameter(
						ParaStatus.STATUS, ParaType.ACQU, "swhz" + swAppend); 
				//计算谱宽
				if (null == swhz_para) {
					NMRLog.error(Messages.ResJsCommand_processFailed);
					return;
				}
				double swhz = 0f;
				// A missing or non-numeric swhz logs the failure and ends the run with no dialog.
				try {
					swhz = swhz_para.getDoubleValue();
				} catch (Exception e) {
					NMRLog.error(Messages.ResJsCommand_processFailed);
					return;
				}
				
				//谱宽/点数 = 分辨率
				double specResolution = swhz/realDatas.length;
				//半峰高宽
				double Y = 0.5 * validDatas[maxIndexInValid]; //最大峰的一半
				// Resolution divides by the full trace length, not by the window. For example,
				// swhz 8000 over 16384 points gives about 0.488 per point, and crossings at 3.5
				// and 6.5 give a width of (6.5 - 3.5) * 0.488, about 1.46.
				double halfHeightWid = calPeakWidth(validDatas, Y, maxIndexInValid, specResolution); //half
				//0.55%峰高宽
				double Y2 = 0.0055 * validDatas[maxIndexInValid];
				double milliFiveHeightWid = calPeakWidth(validDatas, Y2, maxIndexInValid,specResolution);
				//0.11%峰高宽
				double Y3 = 0.0011 * validDatas[maxIndexInValid];
				double milliOneHeightWid = calPeakWidth(validDatas, Y3, maxIndexInValid,specResolution);

				
				// Each value keeps the invalid text unless it is positive, which covers the -1
				// that calPeakWidth returns when a level is never crossed.
				String strHalfHeightWid = Messages.ResJsCommand_invalid;
				String strMilliFiveWid = Messages.ResJsCommand_invalid;
				String strMilliOneWid = Messages.ResJsCommand_invalid;
				String strDigResolution = Messages.ResJsCommand_invalid;
				
				if(halfHeightWid>0.0)
					strHalfHeightWid = MathUtils.getStrForNDecimal((float)halfHeightWid, 2);
				if(milliFiveHeightWid>0.0)
					strMilliFiveWid = MathUtils.getStrForNDecimal((float)milliFiveHeightWid, 1);
				if(milliOneHeightWid>0.0)
					strMilliOneWid = MathUtils.getStrForNDecimal((float)milliOneHeightWid, 1);
				if(specResolution>0.0)
					strDigResolution = MathUtils.getStrForNDecimal((float)specResolution, 3);
				// Template arguments in order: the half-height width with two decimals, the two
				// low-level widths with one decimal, the resolution with three decimals, then the
				// peak position.
				String strLineWidthAndPeak = NLS.bind(Messages.ResJsCommand_output,
						new String[] { strHalfHeightWid, strMilliFiveWid,
								strMilliOneWid, strDigResolution, peak });
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						Messages.resTitle, strLineWidthAndPeak);
			}
		});
		
	}
	
	/**
	 * 计算谱线线宽
	 * 
	 * @param datas
	 *            谱数据
	 * @param height
	 *            峰高度
	 * @param maxIndex
	 *            最大峰的索引
	 * @param specResolution
	 *            分辨率
	 * @return double
	 */
	private double calPeakWidth(float[] datas, double height, int maxIndex,
			double specResolution) {
		// Walks left from the peak to the first point at or below height, then walks right the
		// same way. Returns the distance between the two crossings times specResolution, or -1
		// when either walk reaches an array end without finding one.
		double leftIndex = maxIndex;
		double rightIndex = maxIndex;
		boolean bFind = false;
		
		// 以峰值为基点 对比向左查找
		int i = maxIndex;
		while (i >= 0) {
			// 找到等于半峰高的值
			if (Math.abs(datas[i] - height) < 1E-6){
				leftIndex = i;
				bFind = true;
				break;
			}
			// 找值最接近半峰高的小值
			else if (datas[i] < height) {
				// Linear interpolation between the point below the level and its right neighbour
				// above it. For example, datas[3]=2, datas[4]=6 and height 4 give (4*2 - 3*(-2))/4
				// = 3.5.
				int index = i;
				int index1 = index + 1;
				float a = datas[index]; // 小于半峰高zhi
				float b = datas[index1]; // 大于半峰高zhi
				leftIndex = (index1 * (height - a) - index * (height - b))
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
			if (Math.abs(datas[i] - height) < 1E-6) {
				rightIndex = i;
				bFind = true;
				break;
			} else if (datas[i] < height) {
				// Mirror of the left case, using the left neighbour. For example, datas[7]=2,
				// datas[6]=6 and height 4 give (6*2 - 7*(-2))/4 = 6.5.
				int index = i;
				int index1 = index - 1;
				float a = datas[index]; // 小于半峰高zhi
				float b = datas[index1]; // 大于半峰高zhi
				rightIndex = (index1 * (height - a) - index * (height - b))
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
		// Returns the first index of the largest value, since ties don't replace it. An empty
		// array logs an error and yields 0.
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
