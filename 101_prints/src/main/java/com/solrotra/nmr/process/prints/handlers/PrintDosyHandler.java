/*
 * Builds a print view of a DOSY result from the active NMR editor. It works on a clone of the
 * editor's workspace container and opens a dedicated print workbench window, but only when
 * WorkbenchController.PrintUI is still null. When a "dosy" parameter is passed, the first diagram
 * container is rebuilt as a 2D contour of the given spectrum over the DMin..DMax diffusion range
 * and shown in a print editor. A "Silt" parameter also passes silt settings to that editor and
 * opens a second editor for sub-spectra. updateDataModel assembles the axes, projection and 2D
 * data, and updateParams derives their frequencies and strides.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.app.print.WorkbenchController;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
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
import com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor;
import com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.action.PrintActionBarContributor;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class PrintDosyHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The raw map is read by key ("dosy", "data", "DMin", "DMax", "Silt", "optimalXReverse",
		// "SubSpectrumData", "Diffusion") and each value is cast to the type this method expects.
		Map parameters = event.getParameters();

		IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();

		if (editor instanceof NMREditor) {
			// Page 0 of an NMREditor is cast to DiagCommonEditor, so any other page type there
			// raises ClassCastException.
			DiagCommonEditor dataEditor = (DiagCommonEditor) ((NMREditor) editor)
					.getPage(0);
			
			boolean isSpec = dataEditor.isSpec();

			Container wsContainer = dataEditor.getWorkspaceContainer();

			if (wsContainer != null) {

				try {
					
					// Cloning keeps the border change and child removal below out of the live
					// editor's model.
					Container newWsContainer = (Container)wsContainer.clone();
										
					// hide the workspace border
					WsFigRender render = (WsFigRender) newWsContainer.getFigureRender();
					render.setHasWsBorder(false);
                    
					 // 设置打印标题
					WorkbenchController.flag =2;

					// The static flag set just above and this title are shared WorkbenchController
					// state, set before the print window is opened.
					WorkbenchController.setTitle("SpinStudioJ Printing");

					// When a print window already exists, nothing further happens and the command
					// returns null.
					if (WorkbenchController.PrintUI == null) {
						WorkbenchController.PrintUI = PlatformUI.getWorkbench().openWorkbenchWindow(
								"com.solrotra.nmr.process.prints.perspective", null);
											
						// JavaBean 代码增加Action和Menu	
				        new PrintActionBarContributor(WorkbenchController.PrintUI.getShell()).createActionBars();
						
						// The dimension read here is only used in the dosy branch, where it is
						// overwritten with DIM_2 before building the input.
						CommonStruct.Dimension dimension = ((WorkSpace)NmrDataCenter.getInstance().getActiveNmrDataSet()).getDimension();

						// The list is taken before the workspace's children are cleared, so the
						// first diagram container stays reachable and can be re-added.
						List<DPElement> diagContainers = newWsContainer.getChildren(DPElementType.DiagContainer);
						
						PrintEditorInput input = null;
						PrintDosyGraphicalEditor graphicalEditor = null;
						
						// Without a "dosy" key the print window is opened and its action bars are
						// built, but no editor is opened.
						if(parameters.get("dosy") != null) {
							
							SpectrumData spec = (SpectrumData)parameters.get("data");
							// Unboxing throws NullPointerException if "DMin" or "DMax" is missing.
							double DMin = (Double)parameters.get("DMin");
							double DMax = (Double)parameters.get("DMax");
							
							//去除其他diagContainer
							newWsContainer.clearChildren();
							// get(0) needs at least one diagram container; its old children are
							// dropped and replaced by updateDataModel.
							diagContainers.get(0).clearChildren();
							
							updateDataModel((DiagContainer)diagContainers.get(0), spec, DMin, DMax);
							// set diagData2D level display = 30
							if(parameters.get("Silt") != null) {
								// updateDataModel has just added exactly one DiagData2D, so get(0)
								// picks it; the silt view uses 30 levels instead of the default
								// 10.
								DiagData2D diagData2D = (DiagData2D) diagContainers.get(0).getChildren(DPElementType.DiagData2D).get(0);
								diagData2D.setLevelCount(30);
								diagData2D.setLevelDisplay(30);
							}
							
							((WorkspaceContainer)newWsContainer).addChild(diagContainers.get(0));
							((WorkspaceContainer)newWsContainer).getNotIllustrations().add((DiagContainer)diagContainers.get(0));
							
							dimension = CommonStruct.Dimension.DIM_2;
				
							input = new PrintEditorInput("DosyResult", NmrDataCenter.getInstance().getActiveNmrDataSetID(), dimension);
							graphicalEditor = (PrintDosyGraphicalEditor) WorkbenchController.PrintUI.getActivePage().
									                openEditor(input,"com.solrotra.nmr.process.prints.PrintDosyGraphicalEditor", true);
							
							graphicalEditor.setPartName("DosyResult");
						
							// The rebuilt clone, the spectrum and the original editor's isSpec
							// flag are handed over after the editor is open.
							graphicalEditor.updateModelByDosy(newWsContainer, spec, isSpec);
							
							// perform Silt function
							if(parameters.get("Silt") != null) {
								
								// set silt params
								Map<String, Object> siltDatamap = new HashMap<>();
								siltDatamap.put("optimalXReverse", parameters.get("optimalXReverse"));
								// A fresh clone of the untouched source container is stored, not
								// the rebuilt one, so silt work starts from the original layout.
								siltDatamap.put("initialWsContainer", wsContainer.clone());
								siltDatamap.put("DMin", parameters.get("DMin"));
								siltDatamap.put("DMax", parameters.get("DMax"));
								
								graphicalEditor.setSiltParams(siltDatamap);
								
								// deal with SubSpectrums display
								double subSpectrum[][] = (double[][])parameters.get("SubSpectrumData");
								String[] diffConStrs = (String[])parameters.get("Diffusion");
								
								// The original container is passed; openSubSpectrumShowEditor
								// clones it again itself.
								openSubSpectrumShowEditor(wsContainer, subSpectrum, diffConStrs);
							}
						}
					}
				} catch (WorkbenchException | CloneNotSupportedException e) {
					// Only the message is logged; the command still returns null and any editor
					// already opened stays open.
					NmrDPLog.proLogger().error(e.getMessage());
				}				
			}
		}
		
		return null;
	}
	
	// Open SubSpectrum display Editor
	private void openSubSpectrumShowEditor(Container wsContainer, double[][] subSpectrums, 
			String[] diffConStrs) {
		
		// Every rejected input case, including empty sub-spectrum or diffusion arrays, logs the
		// same null-container message and opens nothing.
		if (wsContainer == null 
				|| subSpectrums == null || subSpectrums.length == 0 || subSpectrums[0].length == 0
				|| diffConStrs == null || diffConStrs.length == 0) {
			NmrDPLog.proLogger().error("The workspaceContaienr is null in openSubSpectrumEditor function!");
			return;
		}		
		try {			
			
			/**
			 * open a new Editor to represent the subSpectrum
			 */
			PrintEditorInput subSpectrumEditorInput = new PrintEditorInput("SubSpectrum", new NmrDataID("",""), CommonStruct.Dimension.DIM_1);
			
			// The editor opens in the print window's active page, so PrintUI must already have
			// been set by execute.
			PrintDosySubSpectrumEditor subSpectrumEditor  = (PrintDosySubSpectrumEditor) WorkbenchController.PrintUI.getActivePage().
	                                    openEditor(subSpectrumEditorInput, "com.solrotra.nmr.process.prints.PrintDosySubSpectrumEditor", true);							
			
			subSpectrumEditor.setPartName("SubSpectrum");
											
			// Each editor gets its own clone, so the sub-spectrum view cannot alter the container
			// passed in.
			Container newWsContainer = (Container)wsContainer.clone();
			WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
			
			subSpectrumEditor.updatePWsContainerByWsContainer(newWsContainer, workSpace, subSpectrums, diffConStrs);		

		} catch (Exception e) {
			// Any failure, including a failed cast of the opened editor, is logged and its stack
			// trace printed; it is not rethrown.
			NmrDPLog.doubleProError("Fail to open SubSpectrum display editor.");
			e.printStackTrace();
		}
	}
	

	/**
	 * 更新 dataEditor Data Model
	 * 
	 */
	private void updateDataModel(DiagContainer diagContainer, SpectrumData spec, double DMin, double DMax) {

		// apply axis parameter
		HorizontalAxis axisX = new HorizontalAxis(LayoutOrient.BOTTOM);
		axisX.setDimension(CommonStruct.Dimension.DIM_2);
		axisX.getFigureRender().setVisible(true);
		// The position values used here are X axis 3, Y axis 1, projection 2 and data 4, and they
		// differ for each element.
		axisX.setPosition(3);

		VerticalAxis axisY = new VerticalAxis(LayoutOrient.RIGHT);
		axisY.getFigureRender().setVisible(true);
		axisY.setDimension(CommonStruct.Dimension.DIM_2);
		axisY.setPosition(1);
		axisY.setUnit("Diffusion coefficient m\u00b2/s (*e-10)");
		axisY.setAxisType(2);

		Projection projectionX = new HorizontalProjection(
				LayoutOrient.TOP);
		projectionX.getFigureRender().setVisible(true);
		projectionX.setDimension(CommonStruct.Dimension.DIM_2);
		projectionX.setPosition(2);

		// set axis type
		axisX.setISSpec(true);
		axisY.setISSpec(true);
		axisY.setAxisType(2);

		// apply spinsystem datas
		DiagData2D diagData = new DiagData2D();
		boolean needgetReaddata = false;
		boolean needCaltraces = false;
		// The end flags start as false while the model is configured. They are set again at 255
		// with both true, once the parameters, projection and contour flag are in place.
		diagData.setEnd(needgetReaddata, needCaltraces);

		int showLayerCount = 10;
		int layerCount = 10;
		boolean needCalLayers = true;
		int flag = 2;

		diagData.setLevelDisplay(showLayerCount);
		diagData.setLevelCount(layerCount);
		diagData.setNeedCalLevels(needCalLayers);
		diagData.setMode(flag);
        
		// The projection is registered as a listener before setData and setMaxMin, whereas the
		// axes are registered only after the final setEnd.
		diagData.addPropertyChangeListener(projectionX);
		diagData.setDimension(CommonStruct.Dimension.DIM_2);
		diagData.setPosition(4);
		diagData.setData(spec);
		diagData.setMaxMin();

		WorkSpace currWs = NmrDataCenter.getInstance().getActiveWorkSpace();
		// update frq stride nuc freq...

		updateParams(diagData, currWs, DMin, DMax);

		// The projection's internal data is taken from the active workspace using only the
		// positive contour sign.
		ProjectionUtils.changeInternalData(currWs, projectionX, false, ContourUtil.Sign.POSITIVE);

		diagData.setNeedCalContours(true);
		diagData.resetShowRange();

		needCaltraces = true;
		needgetReaddata = true;

		diagData.setEnd(needgetReaddata, needCaltraces);

		// add listener
		diagData.addPropertyChangeListener(axisX);
		diagData.addPropertyChangeListener(axisY);
		
		((DiagFigRender2D)diagData.getFigureRender()).setShowCursorInfo(false);

		// add modules to diagContainer---DataModel
		diagContainer.addChild(projectionX); // 加载投影数据之前，已经加载了spec数据
		// The projection is added before the data, keeping the order the existing comment relies
		// on.
		diagContainer.addChild(diagData);
		diagContainer.addChild(axisX);
		diagContainer.addChild(axisY);
	}

	/**
	 * 更新dataEditor器参数
	 * 
	 * @param diagData
	 */
	private void updateParams(DiagData2D diagData, WorkSpace ws, double DMin, double DMax) {

		ParameterSet acquparams = ws.getParameterSet(CommonStruct.ParaStatus.STATUS,
				CommonStruct.ParaType.ACQU);
		// Acquisition parameters come from the status set, and processing parameters from the set
		// named "procparas".
		ParameterSet procParams = ws.getParameterSet("procparas");

		int currChannel = ws.getCurrchannel();

		String swAppend_1 = ParameterManager.getSpecialAcquName(currChannel,
				CommonStruct.DimensionType.D1);

		String nucAppend_1 = ParameterManager.getNucAppendName(currChannel,
				CommonStruct.DimensionType.D1,
				ws.getDimFns(CommonStruct.ParaStatus.STATUS));

		String procAppend_1 = ParameterManager
				.getProcAppendName(CommonStruct.DimensionType.D1);

		// Both keys depend on the current channel's suffixes; if either is absent the data keeps
		// no reference frequency or stride.
		if (!acquparams.contains("frqb" + nucAppend_1)
				|| !procParams.contains("reffrq" + procAppend_1)) {
			NmrDPLog.proLogger().error("parameter frqb or reffrq does not exist!");
			return;
		}

		// read param from old model
		Float frqb = ParamSetUtils.getParamter(acquparams, "frqb" + nucAppend_1);
		Float reffrq = ParamSetUtils.getParamter(procParams, "reffrq"
				+ procAppend_1);
		Float sw = ParamSetUtils.getParamter(acquparams, "sw" + swAppend_1);
		
		// The vertical dimension is synthetic, with a base frequency of 1, a reference of DMax and
		// a width of DMax minus DMin. For example, DMin 0.5 and DMax 10 give a reference of 10 and
		// a width of 9.5.
		Float frqb1 = 1f;
		Float reffrq1 = (float) DMax;
		Float sw1  = (float) (DMax - DMin);
		
		// update stride frqb and reffrq
		if (frqb == null || reffrq == null || sw == null) {
			NmrDPLog.proLogger().error(
					"Some parameters are null,please check the parameters(Frqb,Reffrq,sw).");
			return;
		}

		// set data to new model
		diagData.setRefFrq(reffrq);
		diagData.setRefFrq1(reffrq1);
		diagData.setFrqb(frqb);
		diagData.setFrqb1(frqb1);
		
		// The trace count sizes the vertical dimension and the trace length sizes the horizontal
		// one, matching stride1 and stride below.
		int traceNum = DiagDataUtils2D.getTraceNum(diagData.getDatas());
		int traceLength = DiagDataUtils2D.getTraceLength(diagData.getDatas());

		// The frequencies are already set at this point, so a return here leaves the data without
		// strides only.
		if (traceNum <= 0 || traceLength <= 0) {
			NmrDPLog.proLogger().error("Spectrum data is null or inavailable.");
			return;
		}

		// Each stride is a per-point step computed by toPPM from a spectral width and a point
		// count. For example, a width of 9.5 over 64 traces gives stride1.
		diagData.setStride(UnitConverter.toPPM(sw, traceLength));
		diagData.setStride1(UnitConverter.toPPM(sw1, traceNum));
	}

}
