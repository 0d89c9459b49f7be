/*
 * Rebuilds the data and display range of a 2D spectrum's side projections. An internal projection
 * is computed from the workspace's own spectrum: one value per trace for the vertical side, or one
 * per point for the horizontal side. An external projection comes from another workspace. It is
 * first converted by getProjectionData to the main spectrum's reference frequency and sweep width,
 * then loaded by changeExternalData. Both load paths set the same items on the model: a coordinate
 * helper built from the data's max/min and the figure span, and a start/end range from
 * getProjectionStartEnd. They mark the model unfinished until these are in place.
 */
package com.solrotra.nmr.process.diagram2d.model;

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
import com.solrotra.nmr.process.diagram2d.others.Messages;

import java.io.File;
import java.util.Map;

public class ProjectionUtils {
	/**
	 * 判断model和style是不是生成矛盾。
	 */
	public static boolean isCheck(Projection model , ContourUtil.Sign style) {
		if (model.getShowStyle() != style) {
			return false;
		}
		return true;
	}
	/**
	 * 改变投影内部数据的方法
	 * @param edit	涉及要改变的投影的editpart
	 * @param isVertical	标识哪个投影
	 * @param style		投影进行处理的方式
	 */
	public static void changeInternalData(WorkSpace ws2D, ProjectionEditPart edit, boolean isVertical, ContourUtil.Sign style) {
		// The edit part's model must be a Projection, or this cast throws ClassCastException.
		Projection model = (Projection) edit.getModel();
		changeInternalData(ws2D,model, isVertical, style);
	}
	public static void changeInternalData(WorkSpace ws2D, Projection model, boolean isVertical, ContourUtil.Sign style) {
		
		// Each missing input logs a warning and returns, leaving the model as it was.
		if(ws2D == null){
			NmrDPLog.doubleProWarn(Messages.nullWks);			
			return;
		}
		
		if(model == null){
			NmrDPLog.doubleProWarn(Messages.nullModel);			
			return;
		}
		
		SpectrumData spectrumData = ws2D.getSpectrumData();
		if(spectrumData == null) {
			NmrDPLog.doubleProWarn(Messages.nullSpec);			
			return;
		}

		float []datas = null;
		if (isVertical) {
			// The vertical buffer holds one value per trace and the horizontal buffer one per
			// point, so the two projections differ in length.
			float [] modelData =  new float[spectrumData.getTraceNum()];
			datas = DiagDataUtils2D.calInVerticalProjectionDatas(
					spectrumData, 2, modelData , model.getMaxMin(), style);
		} else {
			float [] modelData =  new float[spectrumData.getPointNum()];
			datas = DiagDataUtils2D.calInHorizontalProjectionDatas(
					spectrumData, 2, modelData ,model.getMaxMin(), style);
		}
		// When the calculation returns null, the model keeps its previous data and style.
		if(datas != null) {
			// The model stays marked unfinished from the style change until the offset and scale
			// are reset at the end.
			model.setChangeFinished(false);
			model.setShowStyle(style);
			model.setDatas(datas, spectrumData);
			Map<String, Float> coordinateHelper = null;
			if (isVertical == true) {
				// The vertical projection scales over the layout width and the horizontal over the
				// height, and a zero size falls back to 80.
				int span = 80;
				if (model.getLayout().width != 0) {
					span = model.getLayout().width;					
				}
				coordinateHelper = CoordinateTf.getProCoordinateHelper(true, model.getMaxMin()[0], model.getMaxMin()[1], span );
			} else {
				int span = 80;
				if (model.getLayout().height != 0) {
					span = model.getLayout().height;					
				}
				coordinateHelper = CoordinateTf.getProCoordinateHelper(true, model.getMaxMin()[0], model.getMaxMin()[1], span );
			}
			model.setCoorHelper(coordinateHelper);
			float[] startEnd = getProjectionStartEnd(datas.length, isVertical, ws2D);
			model.setStart(startEnd[0]);
			model.setEnd(startEnd[1]);
			//初始的偏移为0，y的缩放比例为1
			model.setOffset(0);
			model.setyScale(1.0f);
			model.setChangeFinished(true);
		}
	
		
	}
	
	/**
	 * 改变投影外部数据的方法
	 * @param model	涉及要改变的投影的模型
	 * @param isVertical	标识哪个投影
	 * @param style		投影进行处理的方式
	 */
	public static void changeExternalData(WorkSpace ws2D, SpectrumData projectionSpecData, Projection model, boolean isVertical, ContourUtil.Sign style){
	
		if(ws2D == null){
			NmrDPLog.doubleProWarn(Messages.nullWks);			
			return;
		}	
		
		if(projectionSpecData == null){
			NmrDPLog.doubleProWarn(Messages.nullSpec);			
			return;
		}
		
		if(model == null){
			NmrDPLog.doubleProWarn(Messages.nullModel);			
			return;
		}
		
		float[] data = projectionSpecData.getTrace(0).getRealData();
		// Adds the negative of the current offset, so an offset of 3 becomes 0 before new data is
		// loaded.
		model.addOffset(-model.getOffset());
		
		if(model instanceof VerticalProjection){
			// 对于垂直投影，需要对数据进行转换，否则投影不对
			// 先把数据生成垂直的，再进行翻转
			data = new float[projectionSpecData.getPointNum()];
			for (int i = 0; i < projectionSpecData.getTraceNum(); i++) {
				for (int j = 0; j < projectionSpecData.getPointNum(); j++) {
					data[j] = DiagDataUtils2D.getReverseValue(projectionSpecData, 2, i, projectionSpecData.getPointNum() - 1 - j);
				}
			}
		} 	
		// Max/min here come from the loaded data, not from the model's stored values as in the
		// internal path.
		float [] maxMin = DiagDataUtils2D.calProjectionDataAndMaxMin(data, style);
		model.setChangeFinished(false);
		Map<String, Float> coordinateHelper = null;
			
		if (isVertical == true) {
			int span = 80;
			if (model.getLayout().width != 0) {
				span = model.getLayout().width;					
			}
			coordinateHelper = CoordinateTf.getProCoordinateHelper(true, maxMin[0], maxMin[1], span );
		} else {
			int span = 80;
			if (model.getLayout().height != 0) {
				span = model.getLayout().height;					
			}
			coordinateHelper = CoordinateTf.getProCoordinateHelper(true, maxMin[0], maxMin[1], span );
		}
		model.setCoorHelper(coordinateHelper);
		float[] startEnd = getProjectionStartEnd(data.length, isVertical, ws2D);
		model.setStart(startEnd[0]);
		model.setEnd(startEnd[1]);
		// The model is given the main workspace's spectrum with the projection values.
		model.setDatas(data,ws2D.getSpectrumData());
		model.setChangeFinished(true);
			
	}
	
	
	/**
	 * 将parameter 写入到 模型文件中
	 * @param para 需要保存的参数
	 * @param treePath	参数存放的path
	 * @param filePath	需要写入的模型文件
	 */
	public static void savePara(Parameter para , String treePath, String filePath) {
		try {
			// A write failure is logged as a warning and not passed to the caller.
			new WnmrOut().writeParameterInNmrFile(new File(filePath), treePath, para, false);	
		} catch (HDFException e) {
			NmrDPLog.doubleProWarn(Messages.saveParamError);		
		}	
	}
	
	/**
	 * 改变投影的style，由菜单控制
	 */
	public static void changeProjectionStyle(ProjectionEditPart edit , DiagEditorPage2D diag2D, ContourUtil.Sign style) {
		WorkSpace workSpace = diag2D.getWorkSpace();
		ParameterSet specShowPara = workSpace.getParameterSet("specshowparas");
		// Any model that is not a VerticalProjection is handled as horizontal. When the matching
		// mode parameter says External, the style is left unchanged.
		if (edit.getModel() instanceof VerticalProjection) {
			VerticalProjection model = (VerticalProjection) edit.getModel();
			Parameter v_mode_para = specShowPara.getParameter("vertical_projection_mode");
			String v_mode = v_mode_para.getStringValue();
			if (v_mode.equals(CommonStruct.ProjectionSource.External.toString())) {
				NmrDPLog.proLogger().error("External projection cannot change style");
			} else {
				changeInternalData(workSpace, edit , true, style);
			}
		} else {
			HorizontalProjection model = (HorizontalProjection)edit.getModel();
			Parameter h_mode_para = specShowPara.getParameter("horizontal_projection_mode");
			String h_mode = h_mode_para.getStringValue();
			if (h_mode.equals(CommonStruct.ProjectionSource.External.toString())) {
				NmrDPLog.proLogger().error("External projection cannot change style");
			} else {
				changeInternalData(workSpace,edit , false, style);
			}
		}
	}
	
	/**
	 * 投影的开始和结束。
	 */
	public static float[] getProjectionStartEnd(int projectionLength, boolean isVertical, WorkSpace currWS2D){
		float start = 0;
		// Default range covers the whole projection; for a length of 512 the end is 511.9.
		float end = projectionLength - 0.1f;
		
		if(currWS2D == null){
			NmrDPLog.proLogger().error("Input workspace is null!");
			return new float[]{start,end};
		}
			
		// Without the display parameter set or a spectrum, the defaults are returned.
		ParameterSet specShowPara = currWS2D.checkNameExist("specshowparas") ? currWS2D.getParameterSet("specshowparas") : null;
		SpectrumData spectrumData = currWS2D.getSpectrumData();
		
		if(specShowPara == null || spectrumData == null){
			return new float[]{start,end};
		}
		
		// A range is applied only when both ends of the matching axis are present. Otherwise the
		// defaults stay. Only that axis is read: an arrayed 1D set (a DOSY print) has no y range.
		Float startY = isVertical ? ParamSetUtils.<Float>getParamter(specShowPara, "y_start") : null;
		Float endY = isVertical ? ParamSetUtils.<Float>getParamter(specShowPara, "y_end") : null;
		Float startX = isVertical ? null : ParamSetUtils.<Float>getParamter(specShowPara, "x_start");
		Float endX = isVertical ? null : ParamSetUtils.<Float>getParamter(specShowPara, "x_end");
		
		if(isVertical && startY != null && endY != null){
				int traceNum = spectrumData.getTraceNum();
				// Maps the axis range from trace units to projection units; with 256 traces, a
				// length of 512 and y_start 64, start is 128.
				start = startY / traceNum * projectionLength;
				end   = endY   / traceNum * projectionLength;
				
		}else if(!isVertical && startX != null && endX != null){
				int traceLength = spectrumData.getPointNum();
				start = startX / traceLength * projectionLength;
				end   = endX   / traceLength * projectionLength;
		}

		return new float[]{start,end};
	}
	
	// 按主谱的reffrq（procparas）和sw（acquparas）转换外部投影数据
	public static SpectrumData getProjectionData(WorkSpace ws2D, WorkSpace wsProj, boolean isVertical) {
		String reffrqParaName = "reffrq";
		String swParaName = "sw";
		CommonStruct.DimensionType dimensionType=CommonStruct.DimensionType.D1;
		
		if(isVertical){
			// The vertical projection follows the second dimension of the shown plane, and the
			// horizontal one follows the first.
			dimensionType = DPCommUtils.getDimType_Second(ws2D.getDimension(), ws2D.getShowPlaneInfo(true));
		}else{
			dimensionType = DPCommUtils.getDimType_First(ws2D.getDimension(), ws2D.getShowPlaneInfo(true));
		}
		int currChannel = ws2D.getCurrchannel();
		String swAppend   = ParameterManager.getSpecialAcquName(currChannel, dimensionType);
		String reffrqAppend = ParameterManager.getProcAppendName(dimensionType);  

		// The main workspace's names carry dimension and channel suffixes, while the projection
		// workspace is read under the plain names "reffrq" and "sw".
		Float reffrq = ParamSetUtils.getParamter(ws2D.getParameterSet("procparas"), reffrqParaName + reffrqAppend);
		Float sw = ParamSetUtils.getParamter(ws2D.getParameterSet("acquparas"), swParaName + swAppend);

		if (reffrq == null || sw == null) {
			NmrDPLog.doubleProWarn(Messages.ExternalProjectionAction_nullReffrqSw);			
			return null;
		}
		Float reffrq_proj = ParamSetUtils.getParamter(wsProj.getParameterSet("procparas"), reffrqParaName);
		Float sw_proj = ParamSetUtils.getParamter(wsProj.getParameterSet("acquparas"), swParaName);
		if (reffrq_proj == null || sw_proj == null) {
			NmrDPLog.doubleProWarn(Messages.ExternalProjectionAction_nullReffrqSw);		
			return null;
		}

		// 克隆一个projectionSpecData用于转换，不能修改原始的数据
		SpectrumData projectionSpecData = null;
		try {
			// The clone is converted, and the projection workspace's own spectrum is left as it
			// was.
			projectionSpecData = (SpectrumData)wsProj.getSpectrumData().clone();
		} catch (CloneNotSupportedException e) {
			NmrDPLog.proLogger().error("Clone spectrum failed!");
			return null;
		}

		// A failed conversion gives null, the same as missing parameters or a failed clone.
		if (ConvertProjection.convert(
				reffrq_proj, sw_proj, projectionSpecData, reffrq, sw,!isVertical) == false) {
			return null;
		}
		return projectionSpecData;
	}
	
}
