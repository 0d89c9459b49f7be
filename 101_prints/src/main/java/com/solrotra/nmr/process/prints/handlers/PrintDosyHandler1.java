/*
 * Opens a print preview for a DOSY result. The command takes a spectrum and a diffusion range from
 * its event parameters and loads the bundled DOSY template for the layout and page settings. It
 * then rebuilds the first diagram container of a copy of the active editor's workspace as a 2D map
 * with axes and a top projection. execute builds a separate two-dimensional WorkSpace and calls
 * updateDataModel, which calls updateParams to scale both axes from the data center's active
 * workspace. The result is handed to a print editor in a separate workbench window stored in
 * WorkbenchController.PrintUI.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrLog4j;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.HorizontalAxis;
import com.solrotra.nmr.process.common.editor.models.VerticalAxis;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.LayoutOrient;
import com.solrotra.nmr.process.common.editor.models.helper.WsFigRender;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.ProjectionUtils;
import com.solrotra.nmr.process.diagram2d.model.helper.DiagFigRender2D;
import com.solrotra.nmr.process.prints.Activator;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.PrintActionBarContributor;
import com.solrotra.nmr.process.prints.layoutmodel.PrintLayoutModel;
import com.solrotra.nmr.process.prints.paramedit.ParamsReader;
import com.solrotra.nmr.process.prints.utils.LayoutSingleton;
import com.solrotra.nmr.process.prints.utils.PageSetup;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class PrintDosyHandler1 extends AbstractHandler {

	public PrintDosyHandler1() {
	}

	/**
	 * Every return yields null. Failures in locating the template, cloning or opening the window
	 * are logged rather than thrown.
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String dosyTemplateName = "/printtemplate/Dosy.xml";
		// 默认模板
		InputStream fileStream = Activator.class
				.getResourceAsStream(dosyTemplateName);
		// The template is read twice: here from the classpath stream for the layout models, and
		// below as a file on disk for the page setup, since getPageSetup is given a File.
		ParamsReader paramsReader = new ParamsReader();
		List<PrintLayoutModel> layoutModels = paramsReader
				.readLayout(fileStream);
		// The default and initial layout slots of the singleton both receive the same list
		// instance.
		LayoutSingleton.getInstance().setDefaultLayoutModels(layoutModels);
		LayoutSingleton.getInstance().setInitLayoutModels(layoutModels);
		PageSetup pageSetup = null;
		try {
			Bundle bundle = FrameworkUtil.getBundle(PrintDosyHandler1.class);
			String resourcePath = "printtemplate/Dosy.xml";		
			URL url = bundle.getEntry(resourcePath);
			// FileLocator.toFileURL turns the bundle entry into a file: URL, extracting it when
			// needed, so url.getPath() can back a java.io.File; exceptions along the way end in
			// the catch below.
			url = FileLocator.toFileURL(url);
			if (url == null) {
				NmrLog4j.log().error("Get resource path failed!");
				return null;
			}
			File dosyTemplateFile = new File(url.getPath());
			pageSetup = new ParamsReader().getPageSetup(dosyTemplateFile);
		} catch (Exception e) {
			NmrLog4j.log().error("Get resource path failed!");
			return null;
		}

		// The command does nothing without a "dosy" parameter; otherwise "data" must hold a
		// SpectrumData and "DMin"/"DMax" must hold Double values, because they are cast without
		// checks.
		Map params = event.getParameters();
		// 如果没有dosy参数
		if (params.get("dosy") == null) {
			return null;
		}
		//处理二维数据

		SpectrumData data = (SpectrumData) params.get("data");
		// This workspace wraps the event's spectrum and is marked with procdim 2 in a "procparas"
		// set; it is not the active workspace that updateParams reads.
		WorkSpace workSpaceForDosy = new WorkSpace();
		workSpaceForDosy.setSpectrumData(data);
		workSpaceForDosy.setTitle("Title");
		ParameterSet procStatusParaSet = new ParameterSet(
				"procparas");
		procStatusParaSet.addParameter(new ParameterInt(
				"procdim", 2, null, null, null));
		workSpaceForDosy.addParameterSet(procStatusParaSet);
		// 获取当前编辑器
		IEditorPart activeEditor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (activeEditor instanceof NMREditor) {
			NMREditor nmrEditor = (NMREditor) activeEditor;
			// Page 0 of the NMR editor is cast to DiagCommonEditor, so any other page type throws
			// ClassCastException here.
			DiagCommonEditor dataEditor = (DiagCommonEditor) nmrEditor.getPage(0);
			//获取当前实验的container（活动实验）
			Container wsContainer = dataEditor.getWorkspaceContainer();
			if (wsContainer != null) {
				try {
					// The clearing and rebuilding below act on the object returned by clone(), not
					// on the container reference held by the data editor.
					wsContainer = (Container) wsContainer.clone();
					
					WsFigRender render = (WsFigRender) wsContainer.getFigureRender();
	                render.setHasWsBorder(false);
					
					WorkbenchController.flag = 2;
					WorkbenchController.setTitle("SpinStudioJ Printing");
					// The print window, its action bars and the DOSY editor are set up only when
					// PrintUI is still null; if a print window is already set, the run ends after
					// the flag and title updates.
					if (WorkbenchController.PrintUI == null) {
						WorkbenchController.PrintUI = PlatformUI.getWorkbench().openWorkbenchWindow("com.solrotra.nmr.process.prints.perspective",null);// UI
						
						// actionBarContributor
						new PrintActionBarContributor(
								WorkbenchController.PrintUI.getShell())
								.createActionBars();
						//获取子类工作区
						List<DPElement> diagContainers = wsContainer
								.getChildren(DPElementType.DiagContainer);

						if (params.get("dosy") != null) {
							double DMin=((Double) params.get("DMin")).doubleValue();
							double DMax=((Double) params.get("DMax")).doubleValue();
							
							// The DiagContainer list was taken before clearChildren, so its first
							// entry survives the clear, is emptied, rebuilt and re-added as the
							// container's child, and is listed in getNotIllustrations; an empty
							// list would throw at get(0).
							wsContainer.clearChildren();
							diagContainers.get(0).clearChildren();
							updateDataModel(
									(DiagContainer) diagContainers.get(0),
									data,DMin,DMax);

							((WorkspaceContainer) wsContainer)
									.addChild(diagContainers
											.get(0));
							((WorkspaceContainer) wsContainer)
									.getNotIllustrations().add(
											(DiagContainer) diagContainers
													.get(0));
							CommonStruct.Dimension dimension = CommonStruct.Dimension.DIM_2;

							// 进入打印页面，重新生成编辑器
							PrintEditorInput input = null;
							PrintGraphicalEditor printGraphicalEditor = null;
							boolean isSpec = true;

							// The input carries the active data set ID and is fixed to DIM_2,
							// which the export handlers read back to pick the 2D export dialog.
							input = new PrintEditorInput("Print", NmrDataCenter
									.getInstance().getActiveNmrDataSetID(),
									dimension);

							printGraphicalEditor = (PrintGraphicalEditor) WorkbenchController.PrintUI
									.getActivePage().openEditor(
											input,
											"com.solrotra.nmr.process.prints.PrintGraphicalEditor",
											true);
							// The PDF export handler reads this flag back through isShowDosy.
							printGraphicalEditor.setShowDosy(true);
							printGraphicalEditor.updateDosyModel(wsContainer,
									workSpaceForDosy, layoutModels, pageSetup,
									isSpec);
						}
					}
					
				} catch (WorkbenchException | CloneNotSupportedException e) {
					NmrDPLog.proLogger().error(e.getMessage());
				}

			}
		}

		return null;
	}

	/**
	 * Builds the DOSY map model: a bottom horizontal axis, a right vertical axis labelled with the
	 * diffusion coefficient, a top projection and the 2D data model. Their scaling comes from
	 * updateParams on the active workspace, not on the workspace built in execute.
	 */
	private void updateDataModel(DiagContainer diagContainer, SpectrumData spec,double dMin,double dMax) {
		HorizontalAxis axisX = new HorizontalAxis(LayoutOrient.BOTTOM);

		axisX.setDimension(CommonStruct.Dimension.DIM_2);
		axisX.getFigureRender().setVisible(true);
		axisX.setPosition(3);
		VerticalAxis axisY = new VerticalAxis(LayoutOrient.RIGHT);
		axisY.getFigureRender().setVisible(true);
		axisY.setDimension(CommonStruct.Dimension.DIM_2);
		axisY.setPosition(1);
		axisY.setUnit("Diffusion coefficient m²/s (*e-10)");
		axisY.setAxisType(2);
		// 数据上方的投影
		Projection projectionX = new HorizontalProjection(LayoutOrient.TOP);
		projectionX.getFigureRender().setVisible(true);
		projectionX.setDimension(CommonStruct.Dimension.DIM_2);
		projectionX.setPosition(2);

		axisX.setISSpec(true);
		axisY.setISSpec(true);
		axisY.setAxisType(2);

		DiagData2D diagData = new DiagData2D();
		diagData.setEnd(false, false);
		diagData.setLevelDisplay(10);
		diagData.setLevelCount(10);
		diagData.setNeedCalLevels(true);
		diagData.setMode(2);
		// The projection listens to the data model before setData, setMaxMin and the range reset,
		// while the axes are attached only after setEnd(true, true), so they are not subscribed
		// during this setup.
		diagData.addPropertyChangeListener(projectionX);
		diagData.setDimension(CommonStruct.Dimension.DIM_2);
		diagData.setPosition(4);
		diagData.setData(spec);
		diagData.setMaxMin();

		// Frequencies, sweep width and channel for both axes come from the data center's active
		// workspace.
		WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		updateParams(diagData, currWs,dMin,dMax);

		// This runs after updateParams has set the reference frequencies and strides on the data
		// model.
		ProjectionUtils.changeInternalData(currWs, projectionX, false, ContourUtil.Sign.POSITIVE);

		diagData.setNeedCalContours(true);
		diagData.resetShowRange();
		// The map shows the full range; its start stays 0 and fires no event, so the projection
		// drops the fitting view's zoom start it took from the active set.
		projectionX.setStart(diagData.getStartX() * projectionX.getDataScale());
		diagData.setEnd(true, true);
		diagData.addPropertyChangeListener(axisX);
		diagData.addPropertyChangeListener(axisY);
		((DiagFigRender2D) diagData.getFigureRender())
				.setShowCursorInfo(false);
		// The children are added in this order: projection, data, bottom axis, right axis.
		diagContainer.addChild(projectionX);
		diagContainer.addChild(diagData);
		diagContainer.addChild(axisX);
		diagContainer.addChild(axisY);

	}

	/**
	 * 
	 * 根据参数设置两个坐标轴的刻度信息
	 * 
	 * @param diagData 二维数据模型
	 * @param ws 当前工作区
	 * @param dMin 扩散系数最小值
	 * @param dMax 扩散系数最大值
	 */
	private void updateParams(DiagData2D diagData, WorkSpace ws,double dMin,double dMax) {
		ParameterSet acquparams = ws.getParameterSet(
				CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
		ParameterSet procParams = ws
				.getParameterSet("procparas");
		// The D1 suffixes depend on the current channel, and for the nucleus also on the
		// workspace's dimension functions. The base names "frqb", "reffrq" and "sw" therefore
		// resolve to per-channel parameters.
		int currChannel = ws.getCurrchannel();
        String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
        String nucAppend_1 = ParameterManager.getNucAppendName(currChannel, CommonStruct.DimensionType.D1,
                ws.getDimFns(CommonStruct.ParaStatus.STATUS));
        String procAppend_1 = ParameterManager.getProcAppendName(CommonStruct.DimensionType.D1);
		
		// Only frqb and reffrq are checked for presence; sw is covered only by the null check
		// below.
		if (!acquparams.contains("frqb"
				+ nucAppend_1)
				|| !procParams.contains("reffrq"
						+ procAppend_1)) {

			NmrDPLog.proLogger().error(
					"parameter frqb or reffrq does not exist!");
			return;
		}
		Float frqb = ParamSetUtils.getParamter(acquparams,
				"frqb" + nucAppend_1);
		Float reffrq = ParamSetUtils.getParamter(procParams,
				"reffrq" + procAppend_1);
		Float sw = ParamSetUtils.getParamter(acquparams, "sw" + swAppend_1);
		// 二维y轴需要特殊处理

		Float frqb1 = 1.0f;
		Float reffrq1 =  (float) dMax;
		Float sw1 = (float)(dMax-dMin);

		// On any null value the method returns before touching diagData, so its reference
		// frequencies and strides keep their previous values.
		if (frqb == null || reffrq == null || sw == null) {
			NmrDPLog
					.proLogger()
					.error(
							"Some parameters are null,please check the parameters(Frqb,Reffrq,sw).");
			return;
		}

		
		diagData.setRefFrq(reffrq);
		diagData.setRefFrq1(reffrq1);
		diagData.setFrqb(frqb);
		diagData.setFrqb1(frqb1);

		// trace的数目与每个trace的长度
		int t2 = DiagDataUtils2D.getTraceNum(diagData.getDatas());
		int t1 = DiagDataUtils2D.getTraceLength(diagData.getDatas());
		// If either count is not positive, the reference frequencies set above remain but both
		// strides are left unset.
		if (t2 <= 0 || t1 <= 0) {
			NmrDPLog.proLogger().error("Spectrum data is null or inavailable.");
			return;
		}
		diagData.setStride(UnitConverter.toPPM(sw, t1));
		diagData.setStride1(UnitConverter.toPPM(sw1, t2));

	}
}
