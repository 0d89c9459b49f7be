/*
 * Applies display settings captured earlier by FormatPainter to the active workspace's spectrum.
 * The menu command and the script alias both end in ApplyDisp, which queues the work on the SWT UI
 * thread. That job checks for a workbench and an active data set, then clears the initialized flag
 * of the diagram nodes in the open NMR editor. It then checks that the workspace dimension and the
 * spectrum view match the captured settings. Finally it converts the captured ppm ranges into
 * point indices, stores the edited display parameter set in the workspace and requests a spectrum
 * update.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.diagram2d.algorithm.ContourUtil;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.visualoperation.others.Messages;
import com.solrotra.nmr.process.visualoperation.utils.FormatPainter;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

public class ApplyDispHandler extends AbstractHandler {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	/** The View menu command runs the same as the script command. */
	@Override
	public Object execute(ExecutionEvent event) {
		ApplyDisp();
		return null;
	}

	@WrapToScript(alias = "rd")
	public void ApplyDisp() {
		// asyncExec returns at once and the checks and changes below run later on the UI thread,
		// so the caller sees neither a result nor an error.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbench workbench = null;
				// Any exception while reaching the active window leaves workbench null, and the
				// job then ends with a log entry.
				try {
					workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench();
				} catch (Exception e) {
					// do nothing
				}
				if (workbench == null) {
					log.error("IllegalStateException");
					return;
				}

				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				if (id == null) {
					NmrDPLog.doubleProError(Messages.NO_ACTIVE_WS);
					return;
				}

				IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.getActiveEditor();

				NmrDataSet dataSet = NmrDataCenter.getInstance().getNmrDataSet(id);

				WorkSpace workSpace = null;
				if (dataSet instanceof WorkSpace) {
					workSpace = (WorkSpace) dataSet;
				}
				if (editor instanceof NMREditor) {
					// Page 0 of the NMR editor is taken as the diagram editor. Its 1D and 2D nodes
					// have initialized cleared before the workspace checks below, so this happens
					// even when those checks stop the job.
					DiagCommonEditor dataEditor = (DiagCommonEditor) ((NMREditor) editor).getPage(0);
					List<?> diagData = dataEditor.getDataSetNodes();
					if (null != diagData) {
						for (int i = 0; i < diagData.size(); i++) {
							DPElement dp = (DPElement) diagData.get(i);
							if (dp instanceof DiagData) {
								((DiagData) dp).setInitialized(false);
							} else if (dp instanceof DiagData2D) {
								((DiagData2D) dp).setInitialized(false);
							}
						}
					}
				}
				if (workSpace == null) {
					NmrDPLog.doubleProError(Messages.NO_ACTIVE_WS);
					return;
				}
				// The captured settings are applied only to a workspace whose processed-data
				// dimension equals the one recorded by FormatPainter.
				if (!workSpace.getDimension(CommonStruct.ParaType.PROC).equals(FormatPainter.getInstance().getDimension())) {
					NmrDPLog.doubleProError(Messages.Switch_Dimension);
					return;
				}

				if (!isSpec()) {
					NmrDPLog.doubleProError(Messages.Switch_SPEC);
					return;
				}
				ParameterSet specShowParams = null;
				try {
					specShowParams = FormatPainter.getInstance().getSpecShowParams().clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				int specNo = EditPartUtils.getSelectedIndex();
				Float x_Start = FormatPainter.getInstance().getX_Start();
				Float x_End = FormatPainter.getInstance().getX_End();
				ParameterSet acqStatus = workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.ACQU);
				ParameterSet procStatus = workSpace.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC);
				// The reference frequency is read for the selected spectrum index specNo, while si
				// and the indirect-axis values below are read without an index.
				Float refFrq = ParamSetUtils.getParamter(procStatus, "reffrq", specNo);
				Float si = ParamSetUtils.getParamter(procStatus, "si");
				int currChannel = workSpace.getCurrchannel();
				// The spectral width parameter name is "sw" plus a channel-dependent suffix for
				// dimension D1, and D2 for the indirect axis.
				String swAppend = ParameterManager.getSpecialAcquName(currChannel, CommonStruct.DimensionType.D1);
				Float sw = ParamSetUtils.getParamter(acqStatus, "sw" + swAppend);
				// The captured ppm bounds are turned into point indices on the D1 axis using sw,
				// si and refFrq. These indices, not the ppm values, are written into x_start and
				// x_end.
				int x_IndexStart = UnitConverter.ppmToIndex(sw, si.intValue(), refFrq, x_Start);
				int x_IndexEnd = UnitConverter.ppmToIndex(sw, si.intValue(), refFrq, x_End);
				Parameter xS = specShowParams.getParameter("x_start");
				xS.setValue(x_IndexStart);
				Parameter xE = specShowParams.getParameter("x_end");
				xE.setValue(x_IndexEnd);
				if (workSpace.getDimension() == CommonStruct.Dimension.DIM_2) {
					Float refFrq1 = ParamSetUtils.getParamter(procStatus, "reffrq1");
					Float si1 = ParamSetUtils.getParamter(procStatus, "si1");
					String swAppend_D2 = ParameterManager.getSpecialAcquName(currChannel,
							CommonStruct.DimensionType.D2);
					Float sw1 = ParamSetUtils.getParamter(acqStatus, "sw" + swAppend_D2);
					Float y_Start = FormatPainter.getInstance().getY_Start();
					Float y_End = FormatPainter.getInstance().getY_End();
					// The indirect-axis index is mirrored as si1 - 1 - index: with si1 = 1024, a
					// converted index of 0 is stored as 1023, and 1023 is stored as 0.
					int y_IndexStart = si1.intValue() - 1
							- UnitConverter.ppmToIndex(sw1, si1.intValue(), refFrq1, y_Start);
					int y_IndexEnd = si1.intValue() - 1
							- UnitConverter.ppmToIndex(sw1, si1.intValue(), refFrq1, y_End);
					Parameter yS = specShowParams.getParameter("y_start");
					yS.setValue(y_IndexStart);
					Parameter yE = specShowParams.getParameter("y_end");
					yE.setValue(y_IndexEnd);
				}
				// The entry named specshowparas is removed before the edited set is added. The set
				// is then saved for this data set id and the spectrum is redrawn.
				workSpace.removeNmrData("specshowparas");
				workSpace.addNmrData(specShowParams);
				ContourUtil.saveParameters(specShowParams, id);
				NmrDataUpdater.UpdateSpec(id, false);
			}
		});

	}
}
