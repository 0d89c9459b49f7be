/*
 * Peak picking is exposed both as a command handler and as three script functions: "pps" picks
 * over the displayed region, "ppa" picks over the whole spectrum, and "pp" opens a peak-picking
 * dialog. Each entry first runs short-circuiting guard checks inherited from AbstractHandler, then
 * queues its work on the SWT UI thread with Display.asyncExec, so the caller returns before any
 * picking happens. Inside the queued runnable, the processed dimension of the editor's workspace
 * chooses the 1D or the 2D path. An optional threshold overrides the workspace "threshold"
 * parameter after the peak parameters have been initialised.
 */
package com.solrotra.nmr.analysis.peak.jscommands;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.others.PPStruct.RangeType;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil1D;
import com.solrotra.nmr.analysis.peak.others.PickPeakUtil2D;
import com.solrotra.nmr.analysis.peak.ui.PPDialog;
import com.solrotra.nmr.analysis.peak.ui.PPDialog2D;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IPeakPicking2D;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

public class JsPeakCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Passing null keeps whatever threshold the workspace already holds, because both paths
		// skip the override when threshold is null.
		super.execute(event);
		pickPeaksOnDisplay(null);
		return null;
	}

	/**
	 * Of the three entries, only this one also calls support for PROC data in DIM_1 or DIM_2. The
	 * guards are ORed, so once one fails the later ones are not evaluated.
	 */
	@WrapToScript(alias = "pps")
	public void pickPeaksOnDisplay(@ScriptParameter(defaultValue = ScriptParameter.NULL) Float threshold) {
		if (!verifyFileLock() || !verifyPermission("Peak Picking") 
				|| !support(ParaType.PROC, new Dimension[] { Dimension.DIM_1, Dimension.DIM_2 })){
			return;
		}
		if (!switchFidSpecPage()){
			return;
		}
		if (!isValidState()){
			return;
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// This check runs when the queued runnable executes on the UI thread, not when the
				// script call is made.
				if (!supportFidOrSpec(true)){
					return;
				}

				NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() begin");

				DiagCommonEditor editor = getDiagEditor();
				if (editor == null)
					return;

				WorkSpace ws = editor.getWorkSpace();

				// If the editor is not a spectrum DiagEditorPage, nothing is picked and only the
				// end debug line is logged.
				if (ws.getDimension(ParaType.PROC) == Dimension.DIM_1) {
					if (editor != null && editor instanceof DiagEditorPage && ((DiagEditorPage) editor).isSpec()) {
						NmrDPLog.proLogger().info("Start auto processing");
						// The threshold override comes after initPeakParas, so it is the value in
						// effect when picking starts.
						PickPeakUtil1D.initPeakParas(ws);

						// A null or NaN threshold leaves the stored parameter untouched.
						if (threshold != null && !Float.isNaN(threshold) ) {
							Parameter paraThreshold = ws.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "threshold");
							paraThreshold.setValue(threshold, true, true, true);
						}

						// RangeType.DISPLAY limits picking to the region currently shown, unlike
						// the FULL range used by pickPeaksOnFull.
						PickPeakUtil1D.pickPeaksAndSave( (DiagEditorPage) editor, RangeType.DISPLAY);

						NmrDPLog.proLogger().info("Finish auto processing");

					}
					NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() end");
				} else if (editor.getWorkSpace().getDimension(ParaType.PROC) == Dimension.DIM_2) {
					if (editor != null && editor instanceof DiagEditorPage2D && ((DiagEditorPage2D) editor).isSpec()) {
						NmrDPLog.proLogger().info("Start auto processing");

						PickPeakUtil2D.initPeakParas(ws);

						if (threshold != null && !Float.isNaN(threshold)) {
							ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "threshold", threshold);
						}
						// Only the first data set node is used, and it is cast to DiagData2D.
						DiagData2D dd2D = (DiagData2D) ((DiagEditorPage2D) editor).getDataSetNodes().get(0);
						float[][] rawData;
						// A mode of 2 passes true to getDatas; every other mode passes false.
						if (dd2D.getMode() == 2) {
							rawData = dd2D.getDatas().getDatas(true);
						} else {
							rawData = dd2D.getDatas().getDatas(false);
						}

						IAlgorithm algorithmImp = Activator.getAlgorithm();
						// When no algorithm service is available, the method returns quietly and
						// skips the finish and end log lines.
						if (algorithmImp == null) {
							return;
						}
						IPeakPicking2D peakPicking2D = algorithmImp.getPeakPicking2D(rawData);

						// Y is flipped into trace-row order as traceNum - y - 1. For example, with
						// 256 traces, startY 10 and endY 100, the start row is 155 and the end row
						// is 245. The start point pairs startX with the flipped endY so that the
						// start row stays at or below the end row.
						PrecisionPoint startIndex = new PrecisionPoint(dd2D.getStartX(), dd2D.getDatas().getTraceNum() - dd2D.getEndY() - 1);
						PrecisionPoint endIndex = new PrecisionPoint(dd2D.getEndX(), dd2D.getDatas().getTraceNum() - dd2D.getStartY() - 1);

						PickPeakUtil2D.pickPeaksAndSave((DiagEditorPage2D) editor, startIndex, endIndex, peakPicking2D, true);

						NmrDPLog.proLogger().info("Finish auto processing");
					}
					NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() end");

				}
			}
		});
	}

	/**
	 * Works like pickPeaksOnDisplay but skips the support dimension check and picks over all data
	 * rather than the visible region.
	 */
	@WrapToScript(alias = "ppa")
	public void pickPeaksOnFull(@ScriptParameter(defaultValue = ScriptParameter.NULL) Float threshold) {

		if (!verifyFileLock() || !verifyPermission("Peak Picking")){
			return;
		}

		if (!switchFidSpecPage()){
			return;
		}
		
		if (!isValidState()){
			return;
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Here the begin log is written before the fid/spec check, so it appears even when
				// that check fails.
				NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() begin");

				if (!supportFidOrSpec(true)){
					return;
				}

				DiagCommonEditor editor = getDiagEditor();
				if (editor == null)
					return;

				WorkSpace ws = editor.getWorkSpace();
				if (editor.getWorkSpace().getDimension(ParaType.PROC) == Dimension.DIM_1) {
					if (editor != null && editor instanceof DiagEditorPage && ((DiagEditorPage) editor).isSpec()) {
						NmrDPLog.proLogger().info("Start auto processing");

						// 初始化峰相关参数
						PickPeakUtil1D.initPeakParas(ws);

						if (threshold != null && !Float.isNaN(threshold)) {
							// This 1D branch stores the threshold through ws.setParameter, while
							// the display variant goes through Parameter.setValue.
							ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "threshold", threshold);
						}
						PickPeakUtil1D.pickPeaksAndSave( (DiagEditorPage) editor, RangeType.FULL);
						NmrDPLog.proLogger().info("Finish auto processing");

					}
					NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() end");
				} else if (editor.getWorkSpace().getDimension(ParaType.PROC) == Dimension.DIM_2) {
					if (editor != null && editor instanceof DiagEditorPage2D && ((DiagEditorPage2D) editor).isSpec()) {
						NmrDPLog.proLogger().info("Start auto processing");
						PickPeakUtil2D.initPeakParas(ws);
						if (threshold != null && !Float.isNaN(threshold)) {
							ws.setParameter(ParaStatus.ACTIVE, ParaType.PROC, "threshold", threshold);
						}
						DiagData2D dd2D = (DiagData2D) ((DiagEditorPage2D) editor).getDataSetNodes().get(0);
						float[][] rawData;
						if (dd2D.getMode() == 2) {
							rawData = dd2D.getDatas().getDatas(true);
						} else {
							rawData = dd2D.getDatas().getDatas(false);
						}

						IAlgorithm algorithmImp = Activator.getAlgorithm();
						if (algorithmImp == null) {
							return;
						}
						IPeakPicking2D peakPicking2D = algorithmImp.getPeakPicking2D(rawData);

						// The window spans every point and trace, so no row flip is needed. For
						// example, 1024 points by 256 traces gives (0,0) to (1023,255).
						PrecisionPoint startIndex = new PrecisionPoint(0, 0);
						PrecisionPoint endIndex = new PrecisionPoint(dd2D.getDatas().getPointNum() - 1, dd2D.getDatas().getTraceNum() - 1);

						PickPeakUtil2D.pickPeaksAndSave((DiagEditorPage2D) editor, startIndex, endIndex, peakPicking2D, true);

						NmrDPLog.proLogger().info("Finish auto processing");
					}
					NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() end");

				}
			}
		});
	}

	/**
	 * Opens the interactive dialog instead of picking directly. Its begin log comes before the
	 * guards, and it writes no end log.
	 */
	@WrapToScript(alias = "pp")
	public void openPPDialog() {
		NmrDPLog.proLogger().debug("JsPeakCommand.pickPeaks() begin");

		if (!verifyFileLock() || !verifyPermission("Peak Picking")) {
			return;
		}
		
		if (!switchFidSpecPage()){
			return;
		}
		
		if (!isValidState()){
			return;
		}
		
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {

				if(!supportFidOrSpec(true)){
					return;
				}

				DiagCommonEditor editor = getDiagEditor();
				if (editor == null)
					return;

				WorkSpace ws = editor.getWorkSpace();
				// The dialog type follows the processed dimension, and each dialog receives the
				// target edit part of the editor. Any other dimension opens nothing.
				if (ws.getDimension(ParaType.PROC) == Dimension.DIM_1) {
					DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart(editor);
					PPDialog dialog = new PPDialog(Display.getDefault().getActiveShell(), editPart);
					dialog.open();
				} else if (ws.getDimension(ParaType.PROC) == Dimension.DIM_2) {
					DiagEditPart2D editPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
					PPDialog2D dialog = new PPDialog2D(Display.getDefault().getActiveShell(), editPart);
					dialog.open();
				}

			}
		});
	}
}
