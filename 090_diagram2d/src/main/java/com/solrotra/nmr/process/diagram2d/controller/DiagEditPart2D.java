/*
 * Builds and refreshes the 2D spectrum view for a DiagData2D model. The figure is drawn as
 * contours, a stacked plot or a bitmap, and its settings are kept in the workspace parameter set
 * "specshowparas". setModel makes sure every display parameter exists and writes new ones to the
 * data file. Property changes lead to refreshVisuals. On the first pass, processShowParas copies
 * the stored settings into the model and renderer; on later passes it writes changed ranges and
 * levels back. The values are then pushed into DiagFigure2D. Contour lines are built under a
 * global lock, in a background task for the contour type, and the figure is then repainted on the
 * UI thread. Peak and integral models come from classes loaded by name from optional plug-in
 * bundles.
 */
package com.solrotra.nmr.process.diagram2d.controller;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.GlobalLock;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.RepackagingState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.editparts.DiagCommonEditPart;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.IModelUtil;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.editor.pref.DPPrefPageUtil;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.algorithm.MarchSquare;
import com.solrotra.nmr.process.diagram2d.editpolicys.ZoomPolicy2D;
import com.solrotra.nmr.process.diagram2d.figure.DiagFigure2D;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class DiagEditPart2D extends DiagCommonEditPart {
	/**
	 * Holds the last result of calculateContourMap under the keys sign, pos_base_level,
	 * neg_base_level, pos_level_inc and neg_level_inc. Callers read it right after that call, so
	 * its contents belong to whichever model was passed in most recently.
	 */
	private Map<String, Object> contourMap = new HashMap<String, Object>();
	public DiagEditPart2D() {
		super();
		// Tags this part with the element type the common edit part works with.
		super.type = DPElementType.DiagData2D;
	}

	@Override
	public void setModel(Object model) {
		super.setModel(model);
		// The model must be a DiagData2D or the cast throws. A null model still casts and is
		// caught by the check below.
		DiagData2D diagData2D = (DiagData2D) model;
		NmrDataID dataID = getWorkSpaceID();
		WorkSpace ws = getWorkSpace();
		// Returns early when the model, the workspace or its ID is missing.
		if (diagData2D == null || dataID == null || ws == null) {
			return;
		}
		// Runs on every setModel call, so the display parameters exist before processShowParas
		// reads them during refreshVisuals.
		createShowParas(diagData2D, ws, dataID);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		DiagData2D model = (DiagData2D) getModel();
		String id = evt.getPropertyName();

		// Property names that need both a full visual refresh and a refresh of every child part.
		// The names are distinct, so each event matches at most once.
		String[] paras = new String[] { "fid_x_unit",
				"Pro_Figure_Render", "Element_Layout",
				"proChangeRange",
				"proChangeXStart", "proChangeXEnd",
				"ProDdData",
				"proChangeYStart", "proChangeYEnd",
				"ProDdEnd",
				"proDiagFigureType",
				"levelDisplay" };

		for (String str : paras) {
			if (str.equals(id)) {
				refreshVisuals();
				refreshPeaks();
			}
		}
		// These three events are handled apart from the list above. An added element only rebuilds
		// the children, and the two show flags re-add peak or integral models without redrawing
		// the figure.
		if (evt.getPropertyName().equals("Element_Add")) {
			refreshChildren();
		} else if (evt.getPropertyName().equals("show_peaks")) {
			addPeakModels();
		} else if (evt.getPropertyName().equals("show_integral_labels")) {
			addIntegralModels();
		}
	}

	@Override
	protected void createEditPolicies() {
		// Zoom handling for this part comes only from ZoomPolicy2D under this role key.
		installEditPolicy("ZoomPolicy_Role_2D", new ZoomPolicy2D());
	}

	@Override
	protected void refreshVisuals() {
		// update figure
		DiagData2D model = (DiagData2D) getModel();
		// Nothing is drawn until the model is marked ended. processShowParas clears that mark
		// while it applies stored settings and sets it again in its finally block.
		if (!model.isEnd()) {
			return;
		}
		IFigure figure = getFigure();
		DiagFigure2D f = getPrimaryFigure();
		// The layout constraint is updated on the parent first, so the figure is placed even if a
		// later step returns early.
		figure.getParent().setConstraint(figure, model.getLayout());
		// Declared final because the UI-thread task further down reads the border settings from
		// it.
		final DiagFigRender2D dfr = (DiagFigRender2D) model.getFigureRender();
		NmrDataID dataID = getWorkSpaceID();
		if (dataID == null) {
			NmrDPLog.proLogger().error("Get current workspace id failed!");
			return;
		}

		WorkSpace ws = getWorkSpace();
		if (ws == null) {
			NmrDPLog.proLogger().error("Get current workspace failed!");
			return;
		}

		// If the set is absent this is null. The first getParameter call in processShowParas then
		// throws, and the error is logged there.
		ParameterSet showParaSet = ws.getParameterSet("specshowparas");
		processShowParas(showParaSet, model, dfr, f);

		// Builds contours right away when the model has none yet, before the range and colour
		// values below reach the figure.
		refreshIllustrations();

		// Copied after processShowParas, because on the first pass that call loads these ranges
		// from the stored parameters.
		f.setxStart(model.getStartX());
		f.setxEnd(model.getEndX());
		f.setyStart(model.getStartY());
		f.setyEnd(model.getEndY());

		f.setConstraint(model.getLayout());

		f.setNegativeColor(dfr.getNegativeColor());
		f.setPositiveColor(dfr.getPositiveColor());
		f.setLineWidth(dfr.getLineWidth());

		// The redraw flag is raised only when the setting actually changes, so the comparison has
		// to come before the new value is stored.
		if (dfr.isUseAntialias() != f.isUseAntialias())
			f.setNeedRedraw(true);
		f.setUseAntialias(dfr.isUseAntialias());

		// set title information
		if (dfr.isShowTitle() != f.isShowTile())
			f.setNeedRedraw(true);
		f.setShowTitle(dfr.isShowTitle());

		// If the figure has no image it takes the model's. If both hold one and their hash codes
		// differ, the model adopts the figure's image, so in that case data flows from the figure
		// to the model.
		if (model.getImageData() != null) {
			if (f.getImageData() == null) {
				f.setImageData(model.getImageData());
			} else if (model.getImageData().hashCode() != f.getImageData()
					.hashCode()) {
				model.setImageData(f.getImageData());
			}
		}

		// Models are re-added only when an active editor exists. The peak models are skipped while
		// peaks are being picked, and the integral models are skipped while integrals are being
		// added.
		final DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (editor != null) {
			ProcessState state = editor.getWorkSpace().getProcessState();
			if (ProcessState.PickPeaks != state) {
				addPeakModels();
			}
			if (ProcessState.AddIntegral != state) {
				addIntegralModels();
			}
		}

		// The plane information overlay is drawn only for 3D workspaces and only while the data
		// file is not being repackaged. Its line width comes from the preferences.
		if (is3DWs() && !RepackagingState.isProcessing(dataID.filePath)) {

			String planeInfo = model.getPlaneInfo();
			int lineWidth = DPPrefPageUtil.getValueOf3DLineWidth();
			refreshPlaneInfoFigure(f, planeInfo, lineWidth);
		}

		f.setType(model.getDiagFigure2DType());
				
		// Stacked and bitmap figures repaint at once with their scale or level. Every other type
		// falls through to the contour branch, which does its work in the background.
		if (model.getDiagFigure2DType().equals(DiagFigure2DType.STACKED)) {
			f.setVerticalScale(model.getVerticalScale());
			f.repaint();
		} else if (model.getDiagFigure2DType().equals(DiagFigure2DType.BITMAP)) {
			f.setLevel(model.getBitmapLevel());
			f.repaint();
		} else {
			NmrDPLog.proLogger()
					.debug("row * col = " + model.getDatas().getTraceNum()
							+ " * " + model.getDatas().getPointNum());
			f.setSign(model.getSign());

			f.setLevelDisplayNum(model.getLevelDisplay());

			// Runs in the common fork-join pool. updateDataStatics rebuilds the contours only when
			// the model asks for it, and the figure then receives whatever contours the model
			// holds. Repainting and setting the border are posted to the SWT display thread,
			// because widgets may only be touched there.
			CompletableFuture.runAsync(new Runnable() {
				@Override
				public void run() {
					updateDataStatics(model,model.getLevels());
					f.setContours(model.getContours());
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							f.repaint();
							// With no renderer, the border stays as it is.
							if (dfr != null) {
								if (dfr.isShowBorder()) {
									f.setBorder(new LineBorder(dfr.getBorderColor(), dfr.getBorderLineWidth()));
								} else {
									f.setBorder(null);
								}

							}
						}
					});
				}
			});



		}
	}

	/**
	 * Works only on this part's own model: it builds contours synchronously when none exist, using
	 * the current levels.
	 */
	private void refreshIllustrations() {
	
		DiagData2D diagData=(DiagData2D) this.getModel();
		if(diagData.getContours()==null){
			updateDataStatics(diagData,diagData.getLevels());
		}
	}

	public boolean isSpec() {
		return true;
	}

	/**
	 * Calls refresh on every child edit part in order. With no children it does nothing.
	 */
	private void refreshPeaks() {
		List<? extends GraphicalEditPart> children = this.getChildren();
		int length = children.size();

		if (length > 0) {
			EditPart editPart;
			for (int i = 0; i < length; i++) {
				editPart = children.get(i);
				editPart.refresh();
			}
		}
	}
	/**
	 * Looks up the integration bundle at runtime and loads its utility class by name. It makes a
	 * fresh instance with the no-argument constructor and asks it, as an IModelUtil, to add models
	 * for this workspace and model. A missing bundle, a missing class or a failed instantiation is
	 * only logged as a warning; other exceptions, such as a failed cast, reach the caller.
	 */
	public void addIntegralModels() {
		try {
			Bundle bundle = Platform
					.getBundle("com.solrotra.nmr.analysis.integration");
			if (bundle != null) {
				Class<?> peakClazz = bundle.loadClass(
						"com.solrotra.nmr.analysis.integration.others.IntegrationUtils");
				IModelUtil IntegrationUtils = (IModelUtil) peakClazz.newInstance();
				IntegrationUtils.addModels(this.getWorkSpace(), (DPElement) this.getModel());
			} else {
				NmrDPLog.proLogger()
						.warn("No plugin(com.solrotra.nmr.analysis.integration)");
			}
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		}
	}
	/**
	 * Same lookup as addIntegralModels, here for the peak bundle and its utility class.
	 */
	public void addPeakModels() {
		try {
			Bundle bundle = Platform
					.getBundle("com.solrotra.nmr.analysis.peak");
			if (bundle != null) {
				Class<?> peakClazz = bundle.loadClass(
						"com.solrotra.nmr.analysis.peak.others.PeakUtils");
				IModelUtil peakUtils = (IModelUtil) peakClazz.newInstance();
				peakUtils.addModels(this.getWorkSpace(), (DPElement) this.getModel());
			} else {
				NmrDPLog.proLogger()
						.warn("No plugin(com.solrotra.nmr.analysis.peak)");
			}
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			NmrDPLog.proLogger().warn(e.getMessage());
		}
	}

	@Override
	public boolean isSelectable() {
		// Clicks never select this part.
		return false;
	}

	/**
	 * Derives the levels from the model's max/min pair and the stored parameters. On success it
	 * stores them, clears the recalculation flag and returns true. On failure the existing levels
	 * are kept, and an error is logged only if there are none. Callers in this class ignore the
	 * result.
	 */
	private boolean initLevels(ParameterSet specShowParaSet, DiagData2D model) {
		if (specShowParaSet != null) {
			float[] levels = ContourUtil.getLevels(model.getMaxMin(), specShowParaSet);
			if (levels != null) {
				model.setLevels(levels);
				model.setNeedCalLevels(false);
				return true;
			}
		}
		if (model.getLevels() == null || model.getLevels().length == 0) {
			NmrDPLog.proLogger().error("Get contour levels failure.");
		}
		return false;
	}

	// build the contour lines when needed and the data allows it
	private boolean updateDataStatics(DiagData2D model, float[] levels) {
		// The lock is a static field, so contour builds from every part run one at a time. When
		// the synchronous build and the background task race, the second one finds the flag
		// already cleared and returns.
		synchronized (GlobalLock.calContoursLock) {
			if (!model.isNeedCalContours()) {
				return false;
			}
			if (levels == null || levels.length == 0) {
				return false;
			}
			if (model.getTraceLength() < 0) {
				return false;
			}
			// Flat or empty data gets no contours: max/min {5, 5} returns false here. The flag
			// stays set, so the next refresh tries again.
			if (model.getMaxMin()[0] <= model.getMaxMin()[1]) {
				return false;
			}
			MarchSquare marchingSquares = new MarchSquare();
			model.setContours(marchingSquares.buildContours(model.getDatas(),
					model.getMode(), levels));
			model.setNeedCalContours(false);
			return true;
		}
	}

	@Override
	public DiagFigure2D getPrimaryFigure() {
		// Created lazily once and reused for the life of this part.
		if (primaryFigure == null) {
			primaryFigure = new DiagFigure2D();
		}
		return (DiagFigure2D) primaryFigure;
	}

	private void createShowParas(DiagData2D data, WorkSpace workSpace,
			NmrDataID nmrDataId) {
		boolean needSave = false;
		// An existing set is reused. Otherwise a new empty one is registered with the workspace
		// and marked for saving.
		ParameterSet showParaSet = workSpace.checkNameExist("specshowparas") ? workSpace
				.getParameterSet("specshowparas") : null;
		if (showParaSet == null) {
			showParaSet = new ParameterSet("specshowparas");
			workSpace.addParameterSet(showParaSet);
			needSave = true;
		}

		DiagFigRender2D dfr2d = (DiagFigRender2D) data.getFigureRender();

		// addParameter2 is placed before the "||" so it runs for every entry. Written the other
		// way round, short-circuiting would skip every entry after the first one that returned
		// true.
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"show_border", String.valueOf(dfr2d.isShowBorder()))
				|| needSave;
		// Colours are stored as three-element integer arrays in red, green, blue order, and
		// processShowParas reads them back by index in the same order.
		needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
				"border_color",
				new Integer[] { dfr2d.getBorderColor().getRed(),
						dfr2d.getBorderColor().getGreen(),
						dfr2d.getBorderColor().getBlue() }) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
				"border_line_width", dfr2d.getBorderLineWidth())
				|| needSave;

		needSave = addParameter2(showParaSet, ParaValueType.REAL,
				"line_width", dfr2d.getLineWidth()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"use_antialias",
				String.valueOf(dfr2d.isUseAntialias())) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"show_title", String.valueOf(dfr2d.isShowTitle()))
				|| needSave;
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"show_cursor_info",
				String.valueOf(dfr2d.isShowCursorInfo())) || needSave;

		needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
				"positive_color",
				new Integer[] { dfr2d.getPositiveColor().getRed(),
						dfr2d.getPositiveColor().getGreen(),
						dfr2d.getPositiveColor().getBlue() }) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
				"negative_color",
				new Integer[] { dfr2d.getNegativeColor().getRed(),
						dfr2d.getNegativeColor().getGreen(),
						dfr2d.getNegativeColor().getBlue() }) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"vertical_projection_mode",
				CommonStruct.ProjectionSource.Internal.toString()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"horizontal_projection_mode",
				CommonStruct.ProjectionSource.Internal.toString()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.REAL,
				"x_start", data.getStartX()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.REAL,
				"x_end", data.getEndX()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"x_unit", data.getXUnit()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.REAL,
				"y_start", data.getStartY()) || needSave;
		needSave = addParameter2(showParaSet, ParaValueType.REAL,
				"y_end", data.getEndY()) || needSave;
		//为2djqf设定Y轴（AXIS2）单位为Hz
		Parameter ps_para = workSpace.getParameter(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU, "pulseseq");
		// This check runs on every setModel call and changes the model's unit even when the set
		// already holds y_unit. It comes before the y_unit entry so that a newly created entry
		// records the changed unit.
		if (ps_para != null) {
			String ps_name = ps_para.getStringValue();
			if (ps_name.contains("2dj_qf")) {
				data.setYUnit(SpecXUnit.Hz.name());
			}
			
		}
		
		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"y_unit", data.getYUnit()) || needSave;


		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"show_peaks", String.valueOf(dfr2d.isShowPeaks())) || needSave;

		needSave = addParameter2(showParaSet, ParaValueType.STRING,
				"show_integral_labels", String.valueOf(dfr2d.isShowIntegralLabels())) || needSave;

		
		// The contour defaults scan the data, so they are computed only when at least one of the
		// five entries is missing. All five are then offered to addParameter2 from the freshly
		// filled map.
		if (!containAllContourParams(showParaSet)) {
			calculateContourMap(data);
			needSave = addParameter2(showParaSet, ParaValueType.STRING,
					"sign", contourMap.get("sign")) || needSave;
			needSave = addParameter2(showParaSet, ParaValueType.REAL,
					"pos_base_level", contourMap.get("pos_base_level")) || needSave;
			needSave = addParameter2(showParaSet, ParaValueType.REAL,
					"neg_base_level", contourMap.get("neg_base_level")) || needSave;
			needSave = addParameter2(showParaSet, ParaValueType.REAL,
					"pos_level_inc", contourMap.get("pos_level_inc")) || needSave;
			needSave = addParameter2(showParaSet, ParaValueType.REAL,
					"neg_level_inc", contourMap.get("neg_level_inc")) || needSave;
		}
		
		// The default level count of 24 matches the count that calculateContourMap passes when it
		// derives the increment.
		needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
				"level_num", 24) || needSave;

		needSave = addParameter2(showParaSet, ParaValueType.INTEGER,
				"level_display_num", 16) || needSave;

		if (needSave) {
			try {
				// The whole set is written under the tree path plus its name; a tree path "/a"
				// gives "/a/specshowparas". A write failure is logged, and the in-memory set stays
				// as it is.
				new WnmrOut().writeParameterSetInNmrFile(new File(
						nmrDataId.filePath), nmrDataId.treePath + "/"
						+ showParaSet.getName(), showParaSet, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error(
						"Write " + showParaSet.getName() + " exception. "
								+ e.getClass().getName() + ": " + e.getMessage());
			}
		}
	}

	private void processShowParas(ParameterSet showParaSet,
			DiagData2D diagData, DiagFigRender2D render, DiagFigure2D figure) {
		NmrDataID nmrDataID = getWorkSpaceID();
		
		// These lines sit outside the try, so a parent chain without a WorkspaceContainer throws
		// out of refreshVisuals instead of being logged here.
		WorkspaceContainer workspaceContainer = (WorkspaceContainer)this.getParent().getParent().getModel();
		ArrayList<DiagContainer> illustrations=workspaceContainer.getIllustrations();
		float xStart = 0;
		float xEnd = 0;
		float yStart = 0;
		float yEnd = 0;
		String unit = "";
		String yUnit = "";

		try {
			Parameter xStartPara = showParaSet.getParameter("x_start");
			Parameter xEndPara = showParaSet.getParameter("x_end");
			Parameter xUnitPara = showParaSet.getParameter("x_unit");
			Parameter yUnitPara = showParaSet.getParameter("y_unit");
			Parameter yStartPara = showParaSet.getParameter("y_start");
			Parameter yEndPara = showParaSet.getParameter("y_end");
			ParameterInt levelDisplayParam = (ParameterInt) showParaSet
					.getParameter("level_display_num");

			// Any missing parameter throws here. It is caught below and logged, and the finally
			// block still marks the model ended.
			xStart = (float) xStartPara.getDoubleValue();
			xEnd = (float) xEndPara.getDoubleValue();
			yStart = (float) yStartPara.getDoubleValue();
			yEnd = (float) yEndPara.getDoubleValue();
			unit = xUnitPara.getStringValue();
			yUnit = yUnitPara.getStringValue();

			if (!diagData.isInitialized()) {
				// process only once

				diagData.setEnd(false,false);
				render.setShowTitle(Boolean.valueOf(showParaSet.getParameter(
						"show_title").getStringValue()));
				render.setShowCursorInfo(Boolean.valueOf(showParaSet
						.getParameter("show_cursor_info")
						.getStringValue()));
				render.setShowBorder(Boolean.valueOf(
						showParaSet.getParameter("show_border")
								.getStringValue()));
				render.setUseAntialias(Boolean.valueOf(showParaSet
						.getParameter("use_antialias")
						.getStringValue()));
				render.setShowPeaks(Boolean.valueOf(showParaSet
						.getParameter("show_peaks")
						.getStringValue()));
				render.setShowIntegralLabels(Boolean.valueOf(showParaSet
						.getParameter("show_integral_labels")
						.getStringValue()));

				float lineWidth = 0;
				int borderLineWidth = 0;
				int[] borderColorValue = new int[3];
				int[] posiColorValue = new int[3];
				int[] negaColorValue = new int[3];

				lineWidth = (float) showParaSet.getParameter(
						"line_width").getDoubleValue();
				borderLineWidth = showParaSet.getParameter(
						"border_line_width").getIntValue();
				borderColorValue = showParaSet.getParameter(
						"border_color").getArrayIntValue();
				posiColorValue = showParaSet.getParameter(
						"positive_color").getArrayIntValue();
				negaColorValue = showParaSet.getParameter(
						"negative_color").getArrayIntValue();

				render.setLineWidth(lineWidth);
				render.setBorderLineWidth(borderLineWidth);
				render.setBorderColor(ResourcesBuffer.getColor(
						borderColorValue[0], borderColorValue[1],
						borderColorValue[2]));
				render.setPositiveColor(ResourcesBuffer.getColor(
						posiColorValue[0], posiColorValue[1],
						posiColorValue[2]));
				render.setNegativeColor(ResourcesBuffer.getColor(
						negaColorValue[0], negaColorValue[1],
						negaColorValue[2]));

				diagData.setStartX(xStart);
				diagData.setEndX(xEnd);
				diagData.setUnit(unit);
				diagData.setYUnit(yUnit);
				diagData.setEndY(yEnd);
				diagData.setStartY(yStart);

				// The axes are rebuilt only after both ranges and both units have been assigned.
				diagData.setXAxis();
				diagData.setYAxis();

				if (isShow3D()) {
					diagData.resetShowRange();
				}
				
				ContourUtil.Sign sign = ContourUtil.Sign.getEnumValue(showParaSet
						.getParameter("sign").getStringValue());
				diagData.setSign(sign);
				diagData.setLevelCount(showParaSet.getParameter("level_num")
						.getIntValue());
				diagData.setLevelDisplay(levelDisplayParam.getIntValue());
				initLevels(showParaSet, diagData);
				// Cleared even when initLevels fails, so later passes do not recompute levels
				// unless the model sets the flag again.
				diagData.setNeedCalLevels(false);
				
				//设置图的显示时，图标也同修修改。
				for(DiagContainer dc:illustrations) {
					DiagData2D dd=(DiagData2D) dc.getProperty(DPElementType.DiagData2D);
					dd.setSign(sign);
					dd.setLevelCount(showParaSet.getParameter("level_num").getIntValue());
					dd.setLevelDisplay(levelDisplayParam.getIntValue());
					initLevels(showParaSet, dd);
				}

				DiagFigRender2D fr = (DiagFigRender2D) diagData.getFigureRender();
				fr.setVisible(true);

				diagData.setEnd(true,false);
				diagData.setInitialized(true);

				WsFigRender wsFdr = (WsFigRender)workspaceContainer.getFigureRender();
				if(wsFdr != null) {
					wsFdr.setShowTitle(render.isShowTitle());
				}

				// The finally block still runs after this return and sets the end mark once more.
				return;
			}

			// Changed parameters are gathered here and saved together in one call.
			List<Parameter> paras = new ArrayList<Parameter>();

			DiagContainer diagContainer = (DiagContainer) this.getParent()
					.getModel();
		
			// The model's level display count wins, and the parameter is updated to match it.
			if (diagData.getLevelDisplay() != levelDisplayParam.getIntValue()) {
				levelDisplayParam.setValue(diagData.getLevelDisplay());
				paras.add(levelDisplayParam);
			}

			// When the model asks for new levels, the five contour defaults are recomputed from
			// the current data and set into the parameters. They are saved only in the branch
			// below, when the container has no ID.
			if (diagData.isNeedCalLevels()) {
				
				
				calculateContourMap(diagData);
				Parameter signParam = showParaSet.getParameter("sign");
				signParam.setValue(contourMap.get("sign"));
				paras.add(signParam);
				Parameter posBlParam = showParaSet
						.getParameter("pos_base_level");
				posBlParam.setValue(contourMap.get("pos_base_level"));
				paras.add(posBlParam);
				Parameter negBlParam = showParaSet
						.getParameter("neg_base_level");
				negBlParam.setValue(contourMap.get("neg_base_level"));
				paras.add(negBlParam);
				Parameter pocIncParam = showParaSet
						.getParameter("pos_level_inc");
				pocIncParam.setValue(contourMap.get("pos_level_inc"));
				paras.add(pocIncParam);
				Parameter negIncParam = showParaSet
						.getParameter("neg_level_inc");
				negIncParam.setValue(contourMap.get("neg_level_inc"));
				paras.add(negIncParam);


				diagData.setSign((ContourUtil.Sign) contourMap.get("sign"));
				initLevels(showParaSet, diagData);
				diagData.setNeedCalLevels(false);
				
			}

			// Only containers without an ID push their ranges back. The comparisons use exact
			// float equality, so any change at all counts.
			if (diagContainer.getID() == null) {
				if (xStart != diagData.getStartX()) {
					xStartPara.setValue(diagData.getStartX());
					paras.add(xStartPara);
				}
				if (xEnd != diagData.getEndX()) {
					xEndPara.setValue(diagData.getEndX());
					paras.add(xEndPara);
				}
				if (yStart != diagData.getStartY()) {
					yStartPara.setValue(diagData.getStartY());
					paras.add(yStartPara);
				}
				if (yEnd != diagData.getEndY()) {
					yEndPara.setValue(diagData.getEndY());
					paras.add(yEndPara);
				}
				
				//按比例重新设置图标的布局
				ArrayList<DiagContainer> diagContainers=workspaceContainer.getNotIllustrations();
				if(!illustrations.isEmpty()&&!diagContainers.isEmpty()) {
					// Illustration layouts are scaled against the first non-illustration
					// container. With factors 0.1, 0.2, 0.5 and 0.25 and an 800x400 layout, the
					// result is (80, 80, 400, 100); the int casts truncate.
					Rectangle rect=diagContainers.get(0).getLayout();
					for(DiagContainer dc:illustrations) {
						float xfactor=dc.getxZome();
						float yfactor=dc.getyZome();
						float widthfactor=dc.getwidthZome();
						float heightfactor=dc.getheightZome();
						dc.setLayout(new Rectangle((int)(xfactor*rect.width), (int)(yfactor*rect.height), (int)(widthfactor*rect.width),(int)( heightfactor*rect.height)));
					}
				}
				if (paras.size() > 0) {
					// Nothing is written when no value changed.
					WorkSpaceUtils.saveShowPara(nmrDataID, showParaSet, paras);
				}
			}
		} catch (Exception e) {
			NmrDPLog.doubleProError("processShowParas failed! "
					+ e.getClass().getName() + ": " + e.getMessage());
		} finally {
			// Always runs, so a failure here never leaves the model unmarked, which would block
			// every later refreshVisuals.
			diagData.setEnd(true,false);
		}
	}
	
	
	/**
	 * Takes the base level from the data and mirrors it into a positive and a negative value.
	 * Near-zero, NaN or infinite values fall back to 1% of the max/min entries: with max/min
	 * {2000, -500} and base 0, this gives 20 and -5. The sign then zeroes the side that is not
	 * used.
	 */
	private void calculateContourMap(DiagData2D model) {
		float[] maxMin = model.getMaxMin();
		ContourUtil.Sign sign = ContourUtil.getSign(model);
		float bl = ContourUtil.getBaseLevel(model.getDatas(), model.getMode());
		float posBl = Math.abs(bl);
		float negBl = -Math.abs(bl);

		if ((Math.abs(posBl) < 1.0e-6) || Float.isNaN(posBl)
				|| Float.isInfinite(posBl)) {
			posBl = 0.01f * maxMin[0];
		}
		if ((Math.abs(negBl) < 1.0e-6) || Float.isNaN(negBl)
				|| Float.isInfinite(negBl)) {
			negBl = 0.01f * maxMin[1];
		}

		if (ContourUtil.Sign.POSITIVE == sign) {
			negBl = 0.0f;
		} else if (ContourUtil.Sign.NEGATIVE == sign) {
			posBl = 0.0f;
		}

		// One increment is derived for 24 levels, scaled by 100, and stored for both signs.
		float inc = 100 * ContourUtil.getLevelIncrement(maxMin, posBl, negBl,
				24, ContourUtil.Method.MULTI, sign);

		contourMap.put("sign", sign);
		contourMap.put("pos_base_level", posBl);
		contourMap.put("neg_base_level", negBl);
		contourMap.put("pos_level_inc", inc);
		contourMap.put("neg_level_inc", inc);
	}

	/**
	 * Returns true only when all five contour entries exist and stops at the first missing one. A
	 * partly filled set therefore leads to all five being offered again.
	 */
	private boolean containAllContourParams(ParameterSet showParaSet) {
		String[] paramArray = new String[] { "sign", "pos_base_level",
				"neg_base_level", "pos_level_inc", "neg_level_inc" };
		for (String param : paramArray) {
			if (!showParaSet.contains(param)) {
				return false;
			}
		}
		return true;
	}
}
