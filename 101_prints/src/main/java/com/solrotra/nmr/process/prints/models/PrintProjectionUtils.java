/*
 * Static helpers that fill PrintProjection models from a 2D workspace. changeInternalData computes
 * the projection from the workspace's own spectrum. changeExternalData takes a separate spectrum
 * whose first trace, read in reverse for vertical models, becomes the data. getProjectionData
 * builds that kind of input: it clones an external workspace's spectrum and converts it using the
 * main spectrum's reffrq and sw. Both change methods wrap their updates between
 * setChangeFinished(false) and setChangeFinished(true). getProjectionStartEnd maps the workspace's
 * displayed x or y range onto projection indices. changeProjectionStyle reads the projection mode
 * parameters and recomputes internal projections only.
 */
package com.solrotra.nmr.process.prints.models;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.layouts.CoordinateTf;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.algorithm.ConvertProjection;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.io.File;
import java.util.Map;

/**
 * 投影线工具类
 * 
 * 
 */
public class PrintProjectionUtils {

	/**
	 * 当前投影线style是否为给定的style
	 * 
	 * @param model
	 * @param style
	 * @return 如果当前style与给定的style相同则返回true，否则返回false
	 */
	public static boolean isCheck(PrintProjection model, ContourUtil.Sign style) {
		// Enum constants compare by identity, so a null style matches only a null showStyle.
		if (model.getShowStyle() != style) {
			return false;
		}
		return true;
	}

	/**
	 * 根据 2D 工作空间内 spec 数据重新计算投影线，同时 model 中的 数据及坐标系也会随之更新
	 * 
	 * @param ws2D
	 * @param edit
	 * @param isVertical
	 * @param style
	 */
	public static void changeInternalData(WorkSpace ws2D,
			ProjectionEditPart edit, boolean isVertical,
			ContourUtil.Sign style) {
		// The edit part's model must be a PrintProjection, otherwise this cast throws
		// ClassCastException.
		PrintProjection model = (PrintProjection) edit.getModel();
		changeInternalData(ws2D, model, isVertical, style);
	}

	public static void changeInternalData(WorkSpace ws2D,
			PrintProjection model, boolean isVertical, ContourUtil.Sign style) {
		// Each missing input logs a warning and returns before the model is touched.
		if (ws2D == null) {
			NmrDPLog.doubleProWarn(Messages.nullWks);
			return;
		}
		if (model == null) {
			NmrDPLog.doubleProWarn(Messages.nullModel);
			return;
		}
		SpectrumData spectrumData = ws2D.getSpectrumData();

		if (spectrumData == null) {
			NmrDPLog.doubleProWarn(Messages.nullSpec);
			return;
		}

		// The model's current maxMin array goes to the calculator. model.setDatas below may
		// replace it with a range taken from the data, and the coordinate map uses whichever array
		// the model holds afterwards.
		float[] datas = null;
		if (isVertical) {
			// A vertical projection has one value per trace; a horizontal one has one value per
			// point.
			float[] modelData = new float[spectrumData.getTraceNum()];
			datas = DiagDataUtils2D.calInVerticalProjectionDatas(spectrumData,
					2, modelData,
					model.getMaxMin(), style);

		} else {
			float[] modelData = new float[spectrumData.getPointNum()];
			datas = DiagDataUtils2D.calInHorizontalProjectionDatas(
					spectrumData, 2,
					modelData, model.getMaxMin(), style);
		}

		// A null result leaves the model unchanged and fires nothing.
		if (datas != null) {
			model.setChangeFinished(false);

			// Style is stored before setDatas fires its data event, so a listener that reads
			// getShowStyle already sees the new value.
			model.setShowStyle(style);

			model.setDatas(datas, spectrumData);
			Map<String, Float> coordinateHelper = null;

			// Vertical projections scale values across the layout width and horizontal ones across
			// its height; a size of 0 falls back to 80.
			if (isVertical) {
				int span = 80;
				if (model.getLayout().width != 0) {
					span = model.getLayout().width;
				}
				coordinateHelper = CoordinateTf.getProCoordinateHelper(true,
						model.getMaxMin()[0], model.getMaxMin()[1], span);
			} else {
				int span = 80;
				if (model.getLayout().height != 0) {
					span = model.getLayout().height;
				}
				coordinateHelper = CoordinateTf.getProCoordinateHelper(true,
						model.getMaxMin()[0], model.getMaxMin()[1], span);
			}
			model.setCoorHelper(coordinateHelper);

			// 更新起点终点位置
			float[] startEnd = getProjectionStartEnd(datas.length, isVertical,
					ws2D);
			model.setStart(startEnd[0]);
			model.setEnd(startEnd[1]);
			// setDatas resets offset and yScale only when the data changed, and without events;
			// these setters always reset them and notify listeners.
			model.setOffset(0);
			model.setyScale(1);

			model.setChangeFinished(true);
		}
	}

	/**
	 * 根据外部数据改变投影线
	 * 
	 * @param ws2D
	 * @param projectionSpecData
	 * @param model
	 * @param isVertical
	 * @param style
	 */
	public static void changeExternalData(WorkSpace ws2D,
			SpectrumData projectionSpecData, PrintProjection model,
			boolean isVertical, ContourUtil.Sign style) {
		if (ws2D == null) {
			NmrDPLog.doubleProWarn(Messages.nullWks);
			return;
		}
		if (projectionSpecData == null) {
			NmrDPLog.doubleProWarn(Messages.nullSpec);
			return;
		}
		if (model == null) {
			NmrDPLog.doubleProWarn(Messages.nullModel);
			return;
		}

		// Horizontal models use trace 0 of the external spectrum as it is.
		float[] data = projectionSpecData.getTrace(0).getRealData();

		// 外部投影线改offset,把上一次的算掉,再重新算
		model.addOffset(-model.getOffset());
		// The reversal depends on the model's class, not on isVertical. data[0] takes point
		// pointNum-1; with 4 points, j = 0..3 reads points 3, 2, 1, 0.
		if (model instanceof PrintVerticalProjection) {
			data = new float[projectionSpecData.getPointNum()];
			for (int i = 0; i < projectionSpecData.getTraceNum(); i++) {
				for (int j = 0; j < projectionSpecData.getPointNum(); j++) {
					data[j] = DiagDataUtils2D.getReverseValue(
							projectionSpecData,
							2, i,
							projectionSpecData.getPointNum() - 1 - j);
				}
			}
		}
		// This range stays local and feeds only the coordinate map; the model's own maxMin is set
		// later by setDatas from the same data.
		float[] maxMin = DiagDataUtils2D.calProjectionDataAndMaxMin(data, style);

		model.setChangeFinished(false);

		Map<String, Float> coordinateHelper = null;
		if (isVertical) {
			int span = 80;
			if (model.getLayout().width != 0) {
				span = model.getLayout().width;
			}
			coordinateHelper = CoordinateTf.getProCoordinateHelper(true,
					maxMin[0], maxMin[1], span);
		} else {
			int span = 80;
			if (model.getLayout().height != 0) {
				span = model.getLayout().height;
			}
			coordinateHelper = CoordinateTf.getProCoordinateHelper(true,
					maxMin[0], maxMin[1], span);
		}
		model.setCoorHelper(coordinateHelper);

		// 扩容后根据宏spec2d的比例动态调整起点终点位置
		float[] startEnd = getProjectionStartEnd(data.length, isVertical, ws2D);

		// 更新起点终点坐标
		model.setStart(startEnd[0]);
		model.setEnd(startEnd[1]);

		// The main workspace's spectrum is passed, so dataScale compares the external length with
		// the main spectrum. If that spectrum is null, setDatas only logs, and the coordinates and
		// start/end set above remain.
		model.setDatas(data, ws2D.getSpectrumData());

		model.setChangeFinished(true);
	}

	/**
	 * 保存参数到图谱文件中
	 */
	public static void savePara(Parameter para, String treePath,
			String filePath) {
		// A write failure is only logged; the caller is not told.
		try {

			WnmrOut out = new WnmrOut();
			out.writeParameterInNmrFile(new File(filePath), treePath, para,
					false);
		} catch (HDFException e) {
			NmrDPLog.doubleProWarn(Messages.saveParamError);
		}
	}

	/**
	 * 更改投影线的显示风格(外部投影线不允许更改)
	 * 
	 * @param edit
	 * @param diag2D
	 * @param style
	 *            -- 要设置的显示风格
	 */
	public static void changeProjectionStyle(ProjectionEditPart edit,
			DiagEditorPage2D diag2D, ContourUtil.Sign style) {

		// The workspace must have a specshowparas set with the relevant mode parameter.
		WorkSpace workSpace = diag2D.getWorkSpace();
		ParameterSet specShowPara = workSpace.getParameterSet("specshowparas");
		// Any model that is not a PrintVerticalProjection takes the horizontal branch and is cast
		// to PrintHorizontalProjection.
		if (edit.getModel() instanceof PrintVerticalProjection) {// 垂直投影线
			PrintVerticalProjection model = ((PrintVerticalProjection) edit
					.getModel());

			Parameter v_mode_para = specShowPara
					.getParameter("vertical_projection_mode");
			String v_mode = v_mode_para.getStringValue();

			// External projections are only logged; their data is left as it is.
			if (v_mode
					.equals(CommonStruct.ProjectionSource.External.toString())) {
				NmrDPLog.proLogger().error("External projection cannot change style");
			} else {
				changeInternalData(workSpace, edit, true, style);
			}

		} else {// 水平投影线

			PrintHorizontalProjection model = ((PrintHorizontalProjection) edit
					.getModel());

			Parameter h_mode_para = specShowPara
					.getParameter("horizontal_projection_mode");
			String h_mode = h_mode_para.getStringValue();

			if (h_mode
					.equals(CommonStruct.ProjectionSource.External.toString())) {
				NmrDPLog.proLogger().error("External projection cannot change style");
			} else {
				changeInternalData(workSpace, edit, false, style);
			}
		}

	}

	/**
	 * 外部投影线:数据量扩容后根据宏spec2d的比例动态调整起点坐标
	 * 
	 * @param projectionLength
	 * @param isVertical
	 * @param currWS2D
	 */
	public static float[] getProjectionStartEnd(int projectionLength,
			boolean isVertical, WorkSpace currWS2D) {

		// These defaults cover the whole projection and are returned when the workspace,
		// parameters or spectrum are missing.
		float start = 0;
		float end = projectionLength - 1;

		if (currWS2D == null) {
			NmrDPLog.proLogger().error("Input workspace is null!");

			return new float[] { start, end };
		}

		ParameterSet specShowPara = currWS2D.getParameterSet("specshowparas");
		SpectrumData spectrumData = currWS2D.getSpectrumData();

		if (specShowPara != null && spectrumData != null) {
			Float startY = ParamSetUtils.getParamter(specShowPara, "y_start");
			Float endY = ParamSetUtils.getParamter(specShowPara, "y_end");
			Float startX = ParamSetUtils.getParamter(specShowPara, "x_start");
			Float endX = ParamSetUtils.getParamter(specShowPara, "x_end");

			// Example: y_start 64 and y_end 192 with 256 traces and a 512-point projection give
			// start 128 and end 384.
			if (isVertical && startY != null && endY != null) {// 垂直：F1起点
				int traceNum = spectrumData.getTraceNum();
				start = startY / traceNum * projectionLength;
				end = endY / traceNum * projectionLength;
			} else if (!isVertical && startX != null && endX != null) {// 水平：F2起点
				int traceLength = spectrumData.getPointNum();// 点数
				start = startX / traceLength * projectionLength;
				end = endX / traceLength * projectionLength;
			}
		}

		return new float[] { start, end };
	}

	/**
	 * 在水平或者垂直方向下获取投影线数据
	 * 
	 * @param ws2D
	 * @param wsProj
	 * @param isVertical
	 * @return 转换后的投影线数据，失败时返回null
	 */
	public static SpectrumData getProjectionData(WorkSpace ws2D,
			WorkSpace wsProj, boolean isVertical) {
		String reffrqParaName = "reffrq";
		String swParaName = "sw";

		// (1)找到主谱图参数重关键字获取当前所在维度以及通道
		CommonStruct.DimensionType dimensionType = CommonStruct.DimensionType.D1;

		// Vertical projections take the second dimension type of the shown plane and horizontal
		// ones the first; this selects the parameter name suffixes below.
		if (isVertical) {
			// 获取当前所在维度
			dimensionType = DPCommUtils.getDimType_Second(
					ws2D.getDimension(), ws2D.getShowPlaneInfo(true));
		} else {
			// 获取当前所在维度
			dimensionType = DPCommUtils.getDimType_First(
					ws2D.getDimension(), ws2D.getShowPlaneInfo(true));
		}

		int currChannel = ws2D.getCurrchannel();

		String swAppend = ParameterManager.getSpecialAcquName(currChannel,
				dimensionType);
		String reffrqAppend = ParameterManager.getProcAppendName(dimensionType);

		// (2)找到主谱图相关参数信息
		Float reffrq = ParamSetUtils.getParamter(ws2D
				.getParameterSet("procparas"), reffrqParaName + reffrqAppend);
		Float sw = ParamSetUtils.getParamter(ws2D
				.getParameterSet("acquparas"), swParaName + swAppend);

		// The main spectrum needs both suffixed parameters, otherwise the method returns null.
		if (reffrq == null || sw == null) {
			NmrDPLog.doubleProWarn(Messages.ExternalProjectionAction_nullReffrqSw);
			return null;
		}

		// (3)获取外部宏文件相关参数信息
		Float reffrq_proj = ParamSetUtils.getParamter(wsProj
				.getParameterSet("procparas"), "reffrq");
		Float sw_proj = ParamSetUtils.getParamter(wsProj
				.getParameterSet("acquparas"), "sw");

		if (reffrq_proj == null || sw_proj == null) {
			NmrDPLog.doubleProWarn(Messages.ExternalProjectionAction_nullReffrqSw);
			return null;
		}

		// (4)开始解码，拷贝工作空间中的数据
		SpectrumData projectionSpecData = null;
		// The clone, not the spectrum object wsProj holds, is passed to convert and returned.
		try {
			projectionSpecData = (SpectrumData) wsProj.getSpectrumData()
					.clone();
		} catch (CloneNotSupportedException e) {
			NmrDPLog.proLogger().error("Clone spectrum failed!");
			return null;
		}

		// The method returns null when convert reports failure.
		if (ConvertProjection.convert(reffrq_proj, sw_proj,
				projectionSpecData, reffrq, sw, !isVertical)) {
			return projectionSpecData;
		}

		return null;
	}
}
