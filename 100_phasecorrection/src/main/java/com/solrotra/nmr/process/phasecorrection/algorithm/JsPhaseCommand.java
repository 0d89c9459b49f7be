/*
 * Runs automatic phase correction on NMR spectrum data, either on the active data set (from a
 * command event or the script aliases aph, aph0 and aph1) or on a workspace named by paths. Each
 * UI entry point runs the same guards in order: file lock, processing dimension, spectrum present,
 * valid state, permission. It then hands the active workspace to execute or execute1D. Those
 * methods recheck the workspace and build an AutoPhaseProcess from the procpara, procparas and
 * acquparas sets. They save the corrected spectrum, write a processing log and trigger
 * auto-calibration, and the caller refreshes the display only when they return true. The
 * part-range variant defers its work to the SWT display thread and takes its index window from the
 * active editor through getDisplayRange.
 */
package com.solrotra.nmr.process.phasecorrection.algorithm;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.interfaces.IAutoPhaseCorrection;
import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.handlers.AbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;
import com.solrotra.nmr.process.phasecorrection.others.Messages;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

/**
 * 初相校正命令处理器
 *
 */
public class JsPhaseCommand extends AbstractHandler implements IDataProcess, IAutoPhaseCorrection {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The event is ignored, and the command always runs the full-order correction on the
		// active data set.
		autoPhaseCorrection();
		return null;
	}

	@WrapToScript(alias = "aph")
	public void autoPhaseCorrection() {
		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrection() begin");

		// Each guard returns silently on failure, so a rejected call changes nothing; this path
		// accepts 1D and 2D processing dimensions.
		if (!verifyFileLock()) {
			return;
		}

		if (!support(ParaType.PROC, new Dimension[] { Dimension.DIM_1, Dimension.DIM_2 })) {
			return;
		}

		if (!hasSpectrumData()) {
			return;
		}
		
		if (!isValidState()) {
			return;
		}
		
		if (!verifyPermission("Phase Correction")) {
			return;
		}
		
		// The active data set ID supplies the file and tree paths under which the result is saved,
		// logged and calibrated.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// The display is refreshed only when execute reports success, so a failed correction
		// leaves the view as it was.
		if(execute(id.filePath, id.treePath, workSpace, NmrUser.username)) updateFidSpecShow(true, new boolean[] { true });

		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrection() end");
	}
	@WrapToScript(alias = "aph0")
	public void autoPhaseCorrectionForPh0() {
		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForPh0() begin");

		if (!verifyFileLock()) {
			return;
		}

		// Only 1D is accepted because execute1D rejects every other processing dimension.
		if (!support(ParaType.PROC, new Dimension[] { Dimension.DIM_1 })) {
			return;
		}

		if (!hasSpectrumData()) {
			return;
		}

		if (!isValidState()) {
			return;
		}

		if (!verifyPermission("Phase Correction")) {
			return;
		}

		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// The trailing 0 is passed to setAphType and selects zero-order correction.
		if(execute1D(id.filePath, id.treePath, workSpace, NmrUser.username,0)) updateFidSpecShow(true, new boolean[] { true });

		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForPh0() end");
	}
	
	/**
	 * Works on a data set named by paths rather than the active one and skips the UI guards (lock,
	 * permission, state), so it can run for a workspace that is not open in an editor.
	 */
	public void aph0Forwks(String nmrFilePath, String inFilePath){
		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForPh0() begin");

		NmrDataID id = new NmrDataID(nmrFilePath, inFilePath);
		Object nmrDataSet =  NmrDataCenter.getInstance().getNmrDataSet(id);

		// When the data center has no cached set for this ID, the workspace is read straight from
		// the file; a read error is logged and nothing is corrected.
		if (nmrDataSet == null) {			
			try {
				nmrDataSet =  new WnmrIn().readWorkSpaceInNmrFile(new File(nmrFilePath), inFilePath, "", false, false);
			} catch (HDFException e) {
				NmrDPLog.proLogger().error("Read workspace failed, workspace path is " + nmrFilePath);
				return;
			}
		}
		
		// A loaded set that is not a WorkSpace cannot be phase corrected, so the method stops with
		// a warning.
		if(nmrDataSet == null || !(nmrDataSet instanceof WorkSpace)){
			NmrDPLog.proLogger().warn("Get workspace failed, workspace path is " + nmrFilePath);
			return;
		}

		WorkSpace workSpace = (WorkSpace)nmrDataSet;
		// The refresh goes by ID through updataSpecShow because this data set need not be the
		// active one.
		if(execute1D(id.filePath, id.treePath, workSpace, NmrUser.username,0)) updataSpecShow(id, true);

		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForPh0() end");
	}
	
	
	public void autoPhaseCorrectionForPh0p() {
		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForaPh0p() begin");

		if (!verifyFileLock())
			return;

		if (!support(ParaType.PROC, new Dimension[] { Dimension.DIM_1 })) {
			return;
		}

		if (!hasSpectrumData()) {
			return;
		}
		 	
		if (!isValidState()) {
			return;
		}
		
		if (!verifyPermission("Phase Correction")) {
			return;
		}

		// Declared final because the Runnable below captures it.
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			NmrDPLog.proLogger().error("Illegal argument: NmrDataID");
			return;
		}
		
		final WorkSpace wks = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (wks == null) {
			NmrDPLog.proLogger().error("Illegal argument: WorkSpace");
			return;
		}
		final SpectrumData spectrumData = wks.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}

		// Passing true lets canPhaseCorr warn the user when the spectrum is QF-acquired or shown
		// as absolute or power.
		if(!ManualPhaseProcess.canPhaseCorr(spectrumData,
						wks.getParameterSet("procparas"),
						wks.getParameterSet("acquparas"), true))
					return;
		// The correction is queued on the UI thread and this method returns before it runs,
		// because getDisplayRange reads the active graphical editor.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Rechecked inside run because the view may have changed between queuing and
				// execution.
				if (!supportFidOrSpec(true)) {
					return;
				}
				// The range holds startX, endX, startY and endY in that order; null means no
				// usable editor target, and then nothing is done.
				int[] range = getDisplayRange(wks);
				if(range==null) return;
				int startX = range[0];
				int endX = range[1];
				int startY = range[2];
				int endY = range[3];

				NmrDPLog.proLogger().info("Start auto processing");
				AutoPhaseProcess autoPhaseProcess = new AutoPhaseProcess(
						wks.getParameterSet("procpara"),
						wks.getParameterSet("procparas"),
						wks.getParameterSet("acquparas"));
				try {
					// Only the window taken from the visible view is corrected, not the whole
					// spectrum.
					autoPhaseProcess.executeForPart(spectrumData, startX, endX, startY,
							endY);
				} catch (Exception e) {
					NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
					NmrDPLog.doubleProError(Messages.processFailed);
					return;
				}
				
				// Saving is reached only after executeForPart succeeds, since the catch returns
				// early.
				WorkSpaceUtils.save(spectrumData, new NmrDataID(id.filePath,
						id.treePath), new boolean[0]);

				// Only the D1 phase parameters are logged, matching the 1D-only check above.
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(wks),
						"automatic phase0 correction for part", DPLog
								.getPhaseParas(wks, DimensionType.D1), NmrUser.username);
				List<String> listID = new LinkedList<String>();
				listID.add(id.filePath);
				listID.add(id.treePath);
				// listID must hold the file path first and the tree path second.
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);

				updateFidSpecShow(true, new boolean[] { true });
				NmrDPLog.proLogger().info("Finish auto processing");
				NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForAPh0P() end");


			}
		});
	
		
	}
	
	@WrapToScript(alias = "aph1")
	public void autoPhaseCorrectionForPh1() {
		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForPh1() begin");

		if (!verifyFileLock())
			return;

		if (!support(ParaType.PROC, new Dimension[] { Dimension.DIM_1 }))
			return;

		if (!hasSpectrumData())
			return;
		 	
		if (!isValidState()) {
			return;
		}
		
		if (!verifyPermission("Phase Correction")) {
			return;
		}

		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		
		// aph type 1 selects first-order correction.
		if(execute1D(id.filePath, id.treePath, workSpace, NmrUser.username,1)) updateFidSpecShow(true, new boolean[] { true });

		NmrDPLog.proLogger().debug("JsPhaseCommand.autoPhaseCorrectionForPh1() end");
	}

	/**
	 * 执行算法
	 * 
	 * @param filePath
	 * @param treePath
	 * @param wks
	 * @param userName
	 * @return
	 */
	public boolean execute(String filePath, String treePath, Object wks, String userName) {
		NmrDPLog.proLogger().debug("JsPhaseCommand.execute() begin");
		
		// wks is typed Object so callers can pass any data set; anything but a WorkSpace is
		// rejected before casting.
		if (wks == null || (!(wks instanceof WorkSpace))) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}

		WorkSpace workSpace = (WorkSpace) wks;
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}

		ParaType spectype = ParaType.PROC;
		Dimension dimension = workSpace.getDimension(spectype);
		if(dimension != Dimension.DIM_1 && dimension != Dimension.DIM_2){
			NmrDPLog.proLogger().warn("Only "+" 1 or 2 "+" dimension is supported.");
			return false;
		}

		// With true, a QF or absolute/power spectrum produces a user warning and the method
		// returns false.
		if (!ManualPhaseProcess.canPhaseCorr(spectrumData, workSpace
				.getParameterSet("procparas"), workSpace
				.getParameterSet("acquparas"), true))
			return false;

		NmrDPLog.proLogger().info("Start auto processing");
		AutoPhaseProcess autoPhaseProcess = new AutoPhaseProcess(workSpace
				.getParameterSet("procpara"), workSpace
				.getParameterSet("procparas"), workSpace
				.getParameterSet("acquparas"));
		try {
			// The dimension check above guarantees exactly one of these branches runs.
			if(dimension == Dimension.DIM_1)
				autoPhaseProcess.execute(spectrumData);
			else if(dimension == Dimension.DIM_2)
				autoPhaseProcess.execute_2D(spectrumData);
			// Save and log sit inside the try, so a failure in either also returns false and skips
			// auto-calibration.
			WorkSpaceUtils
					.save(spectrumData, new NmrDataID(filePath, treePath), new boolean[0]);
			DPLog.write(filePath, treePath, DPLog.getConsole(workSpace),
					"automatic phase correction", DPLog.getPhaseParas(workSpace,
							DimensionType.ALL), userName);

		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
			NmrDPLog.doubleProError(Messages.processFailed);
			return false;
		}
		
		List<String> listID = new LinkedList<String>();
		listID.add(filePath);
		listID.add(treePath);
		// Auto-calibration runs only after the corrected spectrum has been saved.
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		NmrDPLog.proLogger().info("Finish auto processing");

		NmrDPLog.proLogger().debug("JsPhaseCommand.execute() begin");
		return true;
	}

	/**
	 * 执行算法1D
	 * 
	 * @param filePath
	 * @param treePath
	 * @param wks
	 * @param userName
	 * @param aph_type
	 * @return
	 */
	public boolean execute1D(String filePath, String treePath, Object wks, String userName, int aph_type) {
		NmrDPLog.proLogger().debug("JsPhaseCommand.execute()1D begin");
		if (wks == null || (!(wks instanceof WorkSpace))) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}

		WorkSpace workSpace = (WorkSpace) wks;
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}

		ParaType spectype = ParaType.PROC;
		Dimension dimension = workSpace.getDimension(spectype);
		if (dimension != Dimension.DIM_1) {
			NmrDPLog.proLogger().warn(
					"Only " + " 1 " + " dimension is supported.");
			return false;
		}

		if (!ManualPhaseProcess.canPhaseCorr(spectrumData, workSpace
				.getParameterSet("procparas"), workSpace
				.getParameterSet("acquparas"), true))
			return false;

		NmrDPLog.proLogger().info("Start auto processing");
		AutoPhaseProcess autoPhaseProcess = new AutoPhaseProcess(workSpace
				.getParameterSet("procpara"), workSpace
				.getParameterSet("procparas"), workSpace
				.getParameterSet("acquparas"));
		try {
			// The order must be set before execute, which reads it to choose which phase term to
			// fit.
			autoPhaseProcess.setAphType(aph_type);

			autoPhaseProcess.execute(spectrumData);
			WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath), new boolean[0]);
			// The log text carries the order, e.g. aph_type 0 gives "0 order automatic phase
			// correction".
			DPLog.write(filePath, treePath, DPLog.getConsole(workSpace),
					aph_type + " order " + "automatic phase correction",
					DPLog.getPhaseParas(workSpace, DimensionType.ALL), userName);

		} catch (Exception e) {
			NmrDPLog.proLogger().error(e.getClass().getName() + ": " + e.getMessage());
			NmrDPLog.doubleProError(Messages.processFailed);
			return false;
		}

		List<String> listID = new LinkedList<String>();
		listID.add(filePath);
		listID.add(treePath);
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		NmrDPLog.proLogger().info("Finish auto processing");

		NmrDPLog.proLogger().debug("JsPhaseCommand.execute1D() begin");
		return true;
	}

	/**
	 * Returns point and trace index bounds of the region the user is looking at, or null when a 1D
	 * view has no target edit part.
	 */
	private int[] getDisplayRange(WorkSpace workSpace) {
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return null;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return null;
		}
		ParaType spectype = ParaType.PROC;
		Dimension dimension = workSpace.getDimension(spectype);
		int startX = 0;
		int endX = 0;
		int startY = 0;
		int endY = 0;
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (dimension == Dimension.DIM_1) {
			DiagEditPart targetEditPart = EditPartUtils
					.getTargetDiagEditPart(editor);
			if (targetEditPart == null) {
				return null;
			}
			DiagData targetModel = (DiagData) targetEditPart.getModel();
			// When the 1D view shows the spectrum its visible X bounds are rounded to indices; for
			// an FID view the whole trace is used.
			if (targetModel.isSpec()) {				
				startX = Math.round(targetModel.getStartX());
				endX = Math.round(targetModel.getEndX());
			} else {
				startX = 0;
				// For example, 1024 points give the range 0 to 1023.
				endX = spectrumData.getPointNum()-1;
			}
		} else if (dimension == Dimension.DIM_2) {
			DiagEditPart2D targetEditPart = EditPart2DUtils
					.getTargetDiagEditPart2D(editor);
			if (targetEditPart == null) {
				// Without a 2D edit part, the full point and trace range is used instead of
				// failing.
				startX = 0;
				endX = spectrumData.getPointNum()-1;
				startY = 0;
				endY = spectrumData.getTraceNum()-1;
			} else {
				DiagData2D dd = (DiagData2D)targetEditPart.getModel();
				// X bounds are truncated by the cast here, whereas the 1D branch rounds them.
				startX = (int)dd.getStartX();
				endX = (int)dd.getEndX();
				//sin与cos数据反
				int tractNum = spectrumData.getTraceNum();
				// The Y bounds are mirrored: with 256 traces and a view from 10 to 50, startY =
				// 256 − 50 − 1 = 205 and endY = 256 − 10 − 1 = 245.
				startY = (int)(tractNum -dd.getEndY() - 1);
				endY = (int)(tractNum - dd.getStartY() - 1);
			}
		}
		// A dimension other than 1D or 2D yields all zeros.
		return new int[] { startX, endX, startY, endY };
	}

}
