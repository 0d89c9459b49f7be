/*
 * Saves the active spectrum's display settings into the shared FormatPainter singleton, converting
 * the shown horizontal range, and for 2D data also the vertical range, from point indices to ppm.
 * The menu command and the script alias both call SaveDisp, which queues the work on the UI
 * thread. The work stops with a logged error when there is no workbench window, no active dataset
 * or no spectrum view. Datasets that are not a WorkSpace are skipped with nothing saved. The
 * painter is disposed before the new values are set.
 */
package com.solrotra.nmr.process.visualoperation.handlers;

import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.NmrDataSet;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.ParamSetUtils;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.others.UnitConverter;
import com.solrotra.nmr.process.visualoperation.others.Messages;
import com.solrotra.nmr.process.visualoperation.utils.FormatPainter;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;

@SuppressWarnings("restriction")
public class SaveDispHandler extends AbstractHandler {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	/** The View menu command runs the same as the script command. */
	@Override
	public Object execute(ExecutionEvent event) {
		SaveDisp();
		return null;
	}

	@WrapToScript(alias = "sd")
	public void SaveDisp() {
		// asyncExec returns at once and the capture runs later on the UI thread, so a script
		// cannot rely on FormatPainter being updated when SaveDisp returns.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				IWorkbench workbench = null;
				try {
					// getActiveWorkbenchWindow can return null, and the resulting exception is
					// caught and handled as a missing workbench.
					workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench();
				} catch (Exception e) {
				}
				if (workbench == null) {
					// illegal state
					log.error("IllegalStateException");
					return;
				}
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				if (id == null) {
					NmrDPLog.doubleProError(Messages.NO_ACTIVE_WS);
					return;
				}

				NmrDataSet dataset = NmrDataCenter.getInstance().getNmrDataSet(id);
				if (!isSpec()) {
					NmrDPLog.doubleProError(Messages.Switch_SPEC);
					return;
				}
				// The selected spectrum index only picks which reffrq value is read; si, sw and
				// the display range are read without an index.
				int specNo = EditPartUtils.getSelectedIndex();

				if (dataset instanceof WorkSpace) {
					WorkSpace workSpace = (WorkSpace) dataset;
					ParameterSet specShowParams = workSpace.getParameterSet("specshowparas");
					ParameterSet acqStatus = workSpace.getParameterSet(ParaStatus.STATUS, ParaType.ACQU);
					ParameterSet procStatus = workSpace.getParameterSet(ParaStatus.STATUS, ParaType.PROC);

					Float refFrq = ParamSetUtils.getParamter(procStatus, "reffrq", specNo);
					Float si = ParamSetUtils.getParamter(procStatus, "si");

					int currChannel = workSpace.getCurrchannel();
					// The sweep width parameter name is "sw" plus a suffix that depends on the
					// current channel and dimension.
					String swAppend = ParameterManager.getSpecialAcquName(currChannel, DimensionType.D1);
					Float sw = ParamSetUtils.getParamter(acqStatus, "sw" + swAppend);
					// specshowparas stores x_start and x_end as point indices, and each is
					// converted to ppm from the sweep width, the size and the reference frequency.
					float x_Start = UnitConverter.indexToPpm(sw, si.intValue(), refFrq,
							ParamSetUtils.getParamter(specShowParams, "x_start"));
					float x_End = UnitConverter.indexToPpm(sw, si.intValue(), refFrq,
							ParamSetUtils.getParamter(specShowParams, "x_end"));

					// 将默认的旧参数 置为初始状态
					FormatPainter.getInstance().dispose();
					// 设置格式参数
					try {
						// A clone is stored, so later edits to the workspace's display parameters
						// do not change the saved copy. If cloning fails, the stack trace is
						// printed and the other setters still run.
						FormatPainter.getInstance().setSpecShowParams(specShowParams.clone());
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
					FormatPainter.getInstance().setDimension(workSpace.getDimension(ParaType.PROC));
					FormatPainter.getInstance().setX_Start(x_Start);
					FormatPainter.getInstance().setX_End(x_End);

					// For 1D data only the X range is set, so the Y values keep whatever dispose
					// left.
					if (workSpace.getDimension(ParaType.PROC) == Dimension.DIM_2) {
						Float refFrq1 = ParamSetUtils.getParamter(procStatus, "reffrq1");
						Float si1 = ParamSetUtils.getParamter(procStatus, "si1");
						String swAppend_D2 = ParameterManager.getSpecialAcquName(currChannel, DimensionType.D2);
						Float sw1 = ParamSetUtils.getParamter(acqStatus, "sw" + swAppend_D2);
						// Y indices are mirrored against the last point before conversion. For
						// example, with si1 = 1024 and y_start = 0 the converted index is 1023.
						float y_Start = UnitConverter.indexToPpm(sw1, si1.intValue(), refFrq1, si1 - 1
								- ParamSetUtils.getParamter(specShowParams, "y_start"));
						float y_End = UnitConverter.indexToPpm(sw1, si1.intValue(), refFrq1, si1 - 1
								- ParamSetUtils.getParamter(specShowParams, "y_end"));
						FormatPainter.getInstance().setY_Start(y_Start);
						FormatPainter.getInstance().setY_End(y_End);
					}
				}
			}
		});
	}

}
