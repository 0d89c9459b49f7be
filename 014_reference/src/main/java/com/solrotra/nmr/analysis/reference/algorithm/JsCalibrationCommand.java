/*
 * Runs reference calibration of the active spectrum on request from the command framework or from
 * scripts. `execute` delegates to `autoCalibrate`. `autoCalibrate` and `autoCalibrateRe` queue a
 * Runnable with `Display.asyncExec`, so the caller returns before any work happens. Each Runnable
 * applies the same checks in the same order: file lock, "Reference" permission, spectrum data,
 * valid state and supported dimensions. `autoCalibrate` then hands the active workspace to
 * `AutoCalibrateProcess`, while `autoCalibrateRe` asks for solvents, runs three
 * `CalibrationAlgorithm` steps in a fixed order, refreshes the data with the pre-calibration
 * reffrq, and writes both PROC parameter sets to the file.
 */
package com.solrotra.nmr.analysis.reference.algorithm;

import com.solrotra.nmr.analysis.reference.others.Messages;
import com.solrotra.nmr.analysis.reference.ui.SelectSolventDialog;
import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;

public class JsCalibrationCommand extends AbstractHandler{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// The calibration runs later on the display thread, so nothing about its outcome can be
		// returned here and the result is null.
		autoCalibrate();
		return null;
	}
	
	/**
	 * Exposed to scripts as "aref".
	 */
	@WrapToScript(alias="aref")
	public void autoCalibrate() {

		// The body runs on the display thread, where the workspace lookups and logging below
		// happen after this method has returned.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {

				NmrDPLog.proLogger().debug("JsCalibrationCommand.autoCalibrate() begin");
				// Each check below ends the run with a bare return, so nothing further is logged
				// here for a failed check.
				if (!verifyFileLock()) {
					return;
				}
				//verify calc permission
				if (!verifyPermission("Reference")) {
					return;
				}
			
				
				//如果没有数据
				if (!hasSpectrumData()) {
					return;
				}
				
				if (!isValidState()) {
					return;
				}
				
				//如果不支持
				if (!support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3)) {
					return;
				}
				
				WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();

				// The id is read separately from the workspace and passed on as it is, even though
				// only `ws` is checked for null.
				NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				
				// process data
				if (ws != null) {
					NmrDPLog.proLogger().info("Start auto processing");
					AutoCalibrateProcess calibration = new AutoCalibrateProcess();
					// The third argument is true here and in `PyRefCmd.aref`, while
					// `PyRefCmd.arefBySolvent` passes false.
					calibration.execute(ws, id, true);
					NmrDPLog.proLogger().info("Finish auto processing");
				}
				NmrDPLog.proLogger().debug("JsCalibrationCommand.autoCalibrate() end");
			}

		});
		
	}

	/**
	 * Re-calibrates the active spectrum with a solvent chosen by the user and writes the
	 * processing parameters back to the file.
	 */
	@WrapToScript(alias="rearef")
	public void autoCalibrateRe() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				
				NmrDPLog.proLogger().debug("rearef begin");
				//verify file lock
				if (!verifyFileLock()) {
					return;
				}

				//verify calc permission
				if (!verifyPermission("Reference")) {
					return;
				}

				//如果没有数据
				if (!hasSpectrumData()) {
					return;
				}

				if (!isValidState()) {
					return;
				}

				//如果不支持
				if (!support(CommonStruct.ParaType.ACQU, CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2, CommonStruct.Dimension.DIM_3)) {
					return;
				}

				// `Display.getCurrent()` is usable because this runs on the display thread, and a
				// cancelled dialog stops the run before any parameter is touched.
				SelectSolventDialog solventDialog = new SelectSolventDialog(Display.getCurrent().getActiveShell());
				if (solventDialog.open() == Dialog.CANCEL) {
					return;
				}

				WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
				// Initialisation must succeed before reffrq is read and before any calibration
				// step, since the three steps and `getReffrq` all use the same workspace.
				if (!CalibrationAlgorithm.initialParas(ws)) {
					return;
				}
				// 获取原始reffrq
				List<Double> reffrq_old;
				// Taken before the first step so that `UpdateRefer` receives the reffrq values
				// from before calibration.
				reffrq_old = CalibrationAlgorithm.getReffrq(ws);
				//校准第一步 自动校准
				if (!CalibrationAlgorithm.autoCalibration(ws, solventDialog.getRealSolvent())){
					// The steps depend on one another, so a failure at any step stops the run
					// before the data update and the file write.
					NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_autoCalibrateFailed1);
					return;
				}
				//校准第二步，矫正
				if (!CalibrationAlgorithm.correctCalibration(ws, solventDialog.getRealSolvent(), solventDialog.getLockSolvent())) {
					NmrDPLog.doubleProError(Messages.AutoCalibrateProcess_corrCalibrateFailed);
					return;
				}
				
				//校准第三步、拾取峰匹配
				if (!CalibrationAlgorithm.pickpeakCalibration(ws, solventDialog.getRealSolvent(), true)) {
					NmrDPLog.doubleProError("Failed for pick peak calibration!");
					return;
				}
				//数据更新
				NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
				NmrDataUpdater.UpdateRefer(id, reffrq_old);
				//回写
				WnmrOut out = new WnmrOut();
				try {
					// Both the active and status PROC sets are written. On HDFException the user
					// is told the write failed, as the file can lag behind the workspace and the
					// display, which are already updated.
					out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath + "/procpara",
							ws.getParameterSet(CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.PROC), false);
					out.writeParameterSetInNmrFile(new File(id.filePath), id.treePath + "/procparas",
							ws.getParameterSet(CommonStruct.ParaStatus.STATUS, CommonStruct.ParaType.PROC), false);
				} catch (HDFException e) {
					e.printStackTrace();
					NmrDPLog.doubleProError("Failed to write processing parameters to file!");
				}
				// Logged even when the file write failed.
				NmrDPLog.proLogger().debug("rearef end");
				
			}
			
		});
	}

	
}
