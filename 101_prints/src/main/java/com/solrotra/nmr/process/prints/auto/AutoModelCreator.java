/*
 * Builds an editor display model from an NMR data file: it reads the file into a workspace, clamps
 * the saved FID and spectrum display ranges to the data sizes, then fills a workspace container
 * with either one diagram per 1D trace or a single 2D diagram with projections and axes. The
 * workspace and file path loaded by createModel are kept in fields that the 1D and 2D builders and
 * updateParams read, so those run only after createModel has set them. Peaks are attached to each
 * data element after its data is configured. A null result means the file could not be read or
 * holds no spectrum.
 */
package com.solrotra.nmr.process.prints.auto;

import com.solrotra.nmr.analysis.peak.others.PeakUtils;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.struct.CommonStruct.ProjectionSource;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.HorizontalAxis;
import com.solrotra.nmr.process.common.editor.models.VerticalAxis;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil.Sign;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.ProjectionUtils;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.others.Messages;
import com.solrotra.nmr.process.workspace.pref.helper.NmrEditorPrefUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.slf4j.Logger;

/**
 * Each createModel call overwrites ws, filePath and workspaceContainer, so one instance builds one
 * model at a time.
 */
public class AutoModelCreator {
	private Logger log = NmrDPLog.proLogger();
	
	/**
	 * Workspace loaded by createModel; null before the first call or after a failed read.
	 */
	private WorkSpace ws = null;
	/**
	 * Kept so the 2D builder can reread the same file for external projections and save a fallback
	 * projection mode back into it.
	 */
	private String filePath = "";
	/**
	 * Created fresh on every createModel call and returned to the caller.
	 */
	private WorkspaceContainer workspaceContainer;

	/**
	 * Returns null only when reading fails or the workspace has no spectrum data; a failure while
	 * checking display ranges is logged and building still continues.
	 */
	public WorkspaceContainer createModel(String filePath) {
		NmrDPLog.proLogger().debug("DiagEditorPage.initData() begin");
		this.filePath = filePath;
		workspaceContainer = new WorkspaceContainer(new NmrDataID(filePath, ""));
		// The 2D builder later insets its diagram by one pixel on each side of this client area.
		workspaceContainer.setLayout(LayoutUtils.getClientArea());
		try {
			// An empty group path reads the main workspace; the 2D builder reads projection groups
			// from the same file by name.
			ws = new WnmrIn().readWorkSpaceInNmrFile(new File(filePath), "",
					"", false, false);
		} catch (HDFException e1) {
			e1.printStackTrace();
			ws = null;
		}
		if (ws == null || ws.getSpectrumData() == null) {
			NmrDPLog.proLogger().warn("initData faild,WorkSpace or SpectrumData is null.");
			return null;
		}
		
		try {
			// The dimension type of the first shown plane axis picks the name suffixes for the np
			// and si parameters.
			DimensionType dType1 = DPCommUtils.getDimType_First(
					ws.getDimension(), ws.getShowPlaneInfo(true));
			int currChannel = ws.getCurrchannel();
			String acquAppend_1 = ParameterManager.getSpecialAcquName(
					currChannel, dType1);
			String procAppend_1 = ParameterManager.getProcAppendName(dType1);
			int np = ws.getParameter(ParaStatus.STATUS, ParaType.ACQU, "np"
					+ acquAppend_1).getIntValue();
			int si = ws.getParameter(ParaStatus.STATUS, ParaType.PROC, "si"
					+ procAppend_1).getIntValue();
			// np bounds the FID display range and si bounds the spectrum display range.
			checkXRangeInShowParaSet(ws.getParameterSet("fidshowparas"), np);
			checkXRangeInShowParaSet(ws.getParameterSet("specshowparas"), si);
		} catch (Exception e) {
			// A missing parameter or parameter set lands here, and the stored display ranges keep
			// their old values.
			NmrDPLog.proLogger().error("Init np and si exception.");
		}
		
		// Any processed dimension other than DIM_1 goes to the 2D builder.
		if (ws.getDimension(ParaType.PROC) == Dimension.DIM_1) {
			updateDataModel1D();
		} else {
			updateDataModel2D();
		}
		NmrDPLog.proLogger().debug("DiagEditorPage.initData() end");
		return workspaceContainer;
	}
	
	/**
	 * 如果指定的ParameterSet的xStart或xEnd超出合理范围，则纠正它们
	 */
	private void checkXRangeInShowParaSet(ParameterSet showParaSet, int points) {
		NmrDPLog.proLogger().debug("DiagEditorPage.checkXRangeInShowParaSet() begin ");
		
		try {
			if (showParaSet == null) {
				NmrDPLog.proLogger().info("Failed to get showParaSet.");
				return;
			}
			
			Parameter xStartParam = showParaSet.getParameter("x_start");
			Parameter xEndParam = showParaSet.getParameter("x_end");
			int xStart = xStartParam.getIntValue();
			int xEnd = xEndParam.getIntValue();
			NmrDPLog.proLogger().debug(showParaSet.getName() + " xStart: " + xStart
					+ " xEnd: " + xEnd);
			// Each bound is clamped on its own, e.g. points 1024 with xStart -5 and xEnd 2000
			// gives 0 and 1023; values already inside the range pass unchanged.
			if (xStart < 0) {
				xStart = 0;
			}
			if (xEnd > points - 1) {
				xEnd = points - 1;
			}
			// Both values are written back into the workspace's in-memory parameter set even when
			// neither changed.
			xStartParam.setValue(xStart);
			xEndParam.setValue(xEnd);
			
		} catch (Exception e) {
			// A missing x_start or x_end parameter ends up here before anything is written.
			NmrDPLog.proLogger().error(e.getClass().getName() + ": "
					+ e.getMessage());
		}
		
		NmrDPLog.proLogger().debug("DiagEditorPage.checkXRangeInShowParaSet() end");
	}

	/**
	 * Builds one DiagContainer per trace, each holding four rulers and a DiagData, and adds them
	 * all to the workspace container.
	 */
	private void updateDataModel1D() {
		ParameterSet acquParams = ws.getParameterSet("acquparas");
		ParameterSet procParams = ws.getParameterSet("procparas");
		
		
		DimensionType dType1 = DimensionType.D1;
		int currChannel = ws.getCurrchannel();
		// The channel and dimension pick the nucleus suffix for frqb; a missing frqb stays null
		// and is passed to each DiagData as is.
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel,
				dType1, ws.getDimFns(ParaStatus.STATUS));
		Float frqb = ParamSetUtils.getParamter(acquParams, "frqb"
				+ nucAppend_1);
		
		
		SpectrumData specData = ws.getSpectrumData();
		if(specData == null) {
			log.error("no spectrum data in workspace.");
			return;
		}
				
		// A single ppm stride, computed from the acquisition parameters and the spectrum, is
		// shared by every trace.
		Float stride = UnitConverter.getUnitPPM(acquParams, specData);
		
		log.debug("updateModel start.");
		// Stores getMinMax's entries in the order index 1, then index 0; when both are 0 the range
		// falls back to 10 and -10 so the y axis still has a span.
		float[] maxMin = { specData.getMinMax()[1], specData.getMinMax()[0] };
		if (Arrays.equals(maxMin, new float[] { 0, 0 })) {
			maxMin = new float[] { 10.0f, -10.0f };
		}
		
		// Preference limit on how many trace containers stay visible.
		int maxDisplayNum = NmrEditorPrefUtil.getArrayMaxDisplayNum();
		
		// create one DiagData per trace
		List<DiagData> diagDatas = new ArrayList<DiagData>();
		// All DiagData objects are created up front, one per trace, and picked by index in the
		// next loop.
		for (int i = 0; i < specData.getTraces().length; i++) {
			diagDatas.add(new DiagData());
		}

		for (int i = 0; i < specData.getTraces().length; i++) {
			// reffrq is read per trace index; a missing value becomes 0.
			Float reffrq = ParamSetUtils.getParamter(procParams, "reffrq", i);
			if (reffrq == null) {
				reffrq = 0F;
			}
			DiagContainer diagContainer = new DiagContainer(i);
			diagContainer.setType(DPElementType.DiagContainer);

			VerticalAxis leftRuler = new VerticalAxis(LayoutOrient.LEFT);
			// Child slots are 0 left, 1 right, 2 top, 3 bottom and 4 data, the same numbering the
			// 2D builder uses.
			leftRuler.setPosition(0);
			// The left ruler is shown only when the spectrum has exactly one trace; the right and
			// top rulers stay hidden.
			leftRuler.getFigureRender().setVisible(specData.getTraces().length == 1);
			diagContainer.addChild(leftRuler);
			VerticalAxis rightRuler = new VerticalAxis(LayoutOrient.RIGHT);
			rightRuler.setPosition(1);
			rightRuler.getFigureRender().setVisible(false);
			diagContainer.addChild(rightRuler);
			DiagData diagData = diagDatas.get(i);
			diagContainer.addChild(diagData);
			diagData.getFigureRender().setVisible(true);
			// Rulers listen to the data element's property changes so they follow its range.
			diagData.addPropertyChangeListener(leftRuler);
			diagData.addPropertyChangeListener(rightRuler);
			HorizontalAxis bottomRuler = new HorizontalAxis(LayoutOrient.BOTTOM);
			bottomRuler.setPosition(3);
			bottomRuler.getFigureRender().setVisible(true);
			diagContainer.addChild(bottomRuler);
			HorizontalAxis topRuler = new HorizontalAxis(LayoutOrient.TOP);
			topRuler.setPosition(2);
			topRuler.getFigureRender().setVisible(false);
			diagContainer.addChild(topRuler);
			diagData.addPropertyChangeListener(topRuler);
			diagData.addPropertyChangeListener(bottomRuler);
			diagData.setIsSpec(true);
			diagData.setReal(true);
			diagData.setPosition(4);
			diagData.setyMaxMin(maxMin);
			
			diagData.setTrace( specData.getTrace(i) ); 		// 设置traces值
			diagData.setRefFrq(reffrq);
			diagData.setStride(stride);
			diagData.setFrqb(frqb);
			// 添加峰
			addPeakModels(ws, diagData);
			workspaceContainer.addChild(diagContainer, false);
			// The container starts empty, so once the child count passes the limit each further
			// trace is still added but hidden, e.g. a limit of 8 with 10 traces hides traces 9 and
			// 10.
			if (workspaceContainer.getChildren().size() > maxDisplayNum) {
				diagContainer.setVisible(false);
			}
		}
		// Layout is recomputed once, after all containers are added.
		workspaceContainer.updateLayout();
	}

	/**
	 * Builds one container holding a DiagData2D, a top and left projection, and a bottom and right
	 * axis.
	 */
	private void updateDataModel2D() {
		if(ws == null){
			NmrDPLog.proLogger().warn("workSpace is null.");
			return;
		}
		
		DiagContainer diagContainer = new DiagContainer();
		HorizontalAxis axisX = new HorizontalAxis(LayoutOrient.BOTTOM);
		axisX.setDimension(Dimension.DIM_2);
		axisX.getFigureRender().setVisible(true);
		axisX.setPosition(3);
		
		VerticalAxis axisY = new VerticalAxis(LayoutOrient.RIGHT);
		axisY.getFigureRender().setVisible(true);
		axisY.setDimension(Dimension.DIM_2);
		axisY.setPosition(1);
		
		Projection projectionX = new HorizontalProjection(LayoutOrient.TOP);
		projectionX.getFigureRender().setVisible(true);
		projectionX.setDimension(Dimension.DIM_2);
		projectionX.setPosition(2);
		
		Projection projectionY = new VerticalProjection(LayoutOrient.LEFT);
		projectionY.getFigureRender().setVisible(true);
		projectionY.setDimension(Dimension.DIM_2);
		projectionY.setPosition(0);
		
		axisX.setISSpec(true);
		axisY.setISSpec(true);
		axisY.setAxisType(1);
		DiagData2D dd2d = new DiagData2D();
		try {
			// Paired with setEnd(true, true) in the finally block, so both flags are set back on
			// every exit, including the early return below and any exception.
			dd2d.setEnd(false, false);
			dd2d.setMode(2);
			dd2d.addPropertyChangeListener(projectionX);
			dd2d.setDimension(Dimension.DIM_2);
			dd2d.addPropertyChangeListener(projectionY);
			dd2d.setPosition(4);
			// Returning here leaves the container without a diagram, and createModel still returns
			// it.
			if(ws.getSpectrumData() == null){
				NmrDPLog.proLogger().warn("Spec is null.");
				return;
			}
			// 加载数据
			dd2d.setData(ws.getSpectrumData());
			// 加载投影数据
			if (ws.getParameterSet("specshowparas") == null) {
				// Without display parameters both projections are computed internally with the
				// positive sign; the boolean is true for the vertical projection.
				ProjectionUtils.changeInternalData(ws, projectionX, false,
						Sign.POSITIVE);
				ProjectionUtils.changeInternalData(ws, projectionY, true,
						Sign.POSITIVE);
			} else {
				final ParameterSet specShow = ws
						.getParameterSet("specshowparas");
				Parameter v_mode_para = specShow
						.getParameter("vertical_projection_mode");
				Parameter h_mode_para = specShow
						.getParameter("horizontal_projection_mode");
				// A null mode counts as internal; any value other than External also falls to the
				// internal branch.
				String v_project_mode = (String) v_mode_para.getSingleValue();
				String h_project_mode = (String) h_mode_para.getSingleValue();
				String planeInfo = ws.getShowPlaneInfo(true);
				String dim_first = DPCommUtils.getPlaneDim_First(planeInfo);
				String dim_second = DPCommUtils.getPlaneDim_Second(planeInfo);
				// The horizontal projection group is named after the plane's first dimension and
				// the vertical one after its second.
				String projectionHName = "projection/" + dim_first;
				String projectionVName = "projection/" + dim_second;
				// V Projection
				if (v_project_mode != null
						&& v_project_mode
								.equals(ProjectionSource.External.toString())) {
					try {
						// External mode rereads the same file at the projection group and uses
						// both signs. On a read error the mode is switched to Internal, saved back
						// to the file, and an internal positive-sign projection is used instead.
						WorkSpace externalWs = new WnmrIn()
								.readWorkSpaceInNmrFile(new File(filePath),
										projectionVName, "", false, false);
						SpectrumData projectionSpecData = ProjectionUtils
								.getProjectionData(ws, externalWs, true);
						ProjectionUtils.changeExternalData(ws,
								projectionSpecData, projectionY, true,
								Sign.POS_NEG);
					} catch (HDFException e) {
						NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
						v_mode_para.setValue(ProjectionSource.Internal);
						ProjectionUtils.savePara(v_mode_para, "/"
								+ specShow.getName(), filePath);
						ProjectionUtils.changeInternalData(ws, projectionY,
								true, Sign.POSITIVE);
					}
				} else {
					ProjectionUtils.changeInternalData(ws, projectionY, true,
							Sign.POSITIVE);
				}
				// H Projection
				if (h_project_mode != null
						&& h_project_mode
								.equals(ProjectionSource.External.toString())) {
					try {
						// Same external read and fallback as the vertical projection, using the
						// first-dimension group and the horizontal flag.
						WorkSpace externalWs = new WnmrIn()
								.readWorkSpaceInNmrFile(new File(filePath),
										projectionHName, "", false, false);
						SpectrumData projectionSpecData = ProjectionUtils
								.getProjectionData(ws, externalWs, false);
						ProjectionUtils.changeExternalData(ws,
								projectionSpecData, projectionX, false,
								Sign.POS_NEG);
					} catch (HDFException e) {
						NmrDPLog.doubleProInfo(Messages.DiagEditorPage2D_readExternalProjectionError);
						h_mode_para.setValue(ProjectionSource.Internal);
						ProjectionUtils.savePara(h_mode_para, "/"
								+ specShow.getName(), filePath);
						ProjectionUtils.changeInternalData(ws, projectionX,
								false, Sign.POSITIVE);
					}
				} else {
					ProjectionUtils.changeInternalData(ws, projectionX, false,
							Sign.POSITIVE);
				}
			}
			// This order is kept after the data and projections are loaded: flag contours for
			// calculation, compute the value range, reset the shown range, then apply the
			// frequency and stride parameters.
			dd2d.setNeedCalContours(true);
			dd2d.setMaxMin();
			dd2d.resetShowRange();
			updateParams(dd2d);
		} finally {
			dd2d.setEnd(true, true);
		}

		// The axes are registered as listeners only after the finally block; the projections were
		// registered before the data was loaded.
		dd2d.addPropertyChangeListener(axisX);
		dd2d.addPropertyChangeListener(axisY);

		diagContainer.addChild(dd2d);
		diagContainer.addChild(projectionX);
		diagContainer.addChild(projectionY);
		diagContainer.addChild(axisX);
		diagContainer.addChild(axisY);
		// 添加峰
		addPeakModels(ws, dd2d);

		// Insets the diagram by one pixel on each side, e.g. a client area of 0,0,800,600 gives
		// 1,1,798,598.
		Rectangle rect = workspaceContainer.getLayout();
		Rectangle diagLayout = new Rectangle(rect.x + 1, rect.y + 1,
				rect.width - 2, rect.height - 2);
		diagContainer.setLayout(diagLayout);

		workspaceContainer.addChild(diagContainer);
	}
	
	/**
	 * Reads frqb, sw and reffrq for both shown plane dimensions, using channel- and
	 * dimension-specific name suffixes, and applies them with ppm strides to the 2D data.
	 */
	private void updateParams(DiagData2D dd2d) {
		NmrDPLog.proLogger().debug("begin");
		
		if (dd2d == null) {
			NmrDPLog.proLogger().error("Input data is invalid.");
			return;
		}
		
		String showPlane = ws.getShowPlaneInfo(true);
		DimensionType dType1 = DPCommUtils.getDn_First(showPlane);
		DimensionType dType2 = DPCommUtils.getDn_Second(showPlane);
		
		int currChannel = ws.getCurrchannel();
		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel,
				dType1);
		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel,
				dType1, ws.getDimFns(ParaStatus.STATUS));
		
		String swAppend_2 = ParameterManager.getSpecialAcquName(currChannel,
				dType2);
		String nucAppend_2 = ParameterManager.getNucAppendName(currChannel,
				dType2, ws.getDimFns(ParaStatus.STATUS));
		
		String procAppend_1 = ParameterManager.getProcAppendName(dType1);
		String procAppend_2 = ParameterManager.getProcAppendName(dType2);
		
		ParameterSet acquStatusParaSet = ws.getParameterSet("acquparas");
		ParameterSet procStatusParaSet = ws.getParameterSet("procparas");
		
		try {
			// All six reads happen before any setter, so one missing parameter leaves every
			// frequency on dd2d unchanged.
			float frqb = (float) acquStatusParaSet.getParameter(
					"frqb" + nucAppend_1).getDoubleValue();
			float frqb1 = (float) acquStatusParaSet.getParameter(
					"frqb" + nucAppend_2).getDoubleValue();
			float sw = (float) acquStatusParaSet.getParameter("sw" + swAppend_1)
					.getDoubleValue();
			float sw1 = (float) acquStatusParaSet.getParameter(
					"sw" + swAppend_2).getDoubleValue();
			float reffrq = (float) procStatusParaSet.getParameter(
					"reffrq" + procAppend_1).getDoubleValue();
			float reffrq1 = (float) procStatusParaSet.getParameter(
					"reffrq" + procAppend_2).getDoubleValue();

			dd2d.setRefFrq(reffrq);
			dd2d.setFrqb(frqb);
			dd2d.setFrqb1(frqb1);
			dd2d.setRefFrq1(reffrq1);
			
			int traceNum = dd2d.getDatas().getTraceNum();
			int traceLength = dd2d.getDatas().getPointNum();
			// Stride uses sw over the point count for the first dimension and over the trace count
			// for the second; it is skipped when either count is zero, so the old strides stay.
			if (traceNum > 0 && traceLength > 0) {
				dd2d.setStride(UnitConverter.toPPM(sw, traceLength));
				dd2d.setStride1(UnitConverter.toPPM(sw1, traceNum));
			} else {
				NmrDPLog.proLogger().error("Spectrum data is invalid.");
			}
			
		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage() + "\n"
					+ "Please check (frqb, frqb1, sw, sw1, reffreq, reffrq1).");
		}
		
		NmrDPLog.proLogger().debug("begin");
	}

	/**
	 * 调用PeakUtils.addPeaks方法加载峰
	 */
	private void addPeakModels(WorkSpace ws, DPElement ddd) {
		// Shared by both builders and called after the element's data is set.
		new PeakUtils().addPeaks(ws, ddd, true);
	}

}
