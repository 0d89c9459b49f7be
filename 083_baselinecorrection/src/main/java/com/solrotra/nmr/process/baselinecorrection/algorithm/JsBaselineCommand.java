/*
 * Runs automatic baseline correction on the active or given NMR dataset through a command handler,
 * a generic data-process entry and several script functions. Each path first checks the workspace
 * and dimension, then builds a fresh AutoBaselineProcess. It loads the procpara, procparas and
 * acquparas parameter sets, picks a BC type (0, 1 or 2) and, for some paths, a cwt factor and
 * lamda. It runs the process on the workspace's SpectrumData, saves that object under the dataset
 * ID, writes a processing-log entry and calls autoCalibrate. The "part" variants queue that work
 * on the SWT UI thread and limit it to the range currently shown in the graphical editor, which
 * getDisplayRange reads.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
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

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ease.modules.ScriptParameter;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

/**
 * Handler and script module whose public methods share one sequence: validate, configure
 * AutoBaselineProcess, execute, save, log, autoCalibrate, then refresh the FID/spectrum view.
 */
public class JsBaselineCommand extends AbstractHandler implements IDataProcess {

	/**
	 * Command-handler entry: runs the same path as script alias abs3 with no arguments and always
	 * returns null.
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		autoBaselineCorrectionByBCRI();
		return null;
	}
	
	/**
	 * @param wks  WorkSpace
	 */
	@Override
	public boolean execute(String filePath, String treePath, Object wks, String user) {
		// Non-interactive entry that receives the workspace as an Object; unlike the script
		// functions it does no file-lock, permission or size check. It uses BC type 2 with fixed
		// factors chosen by dimension, returning true only once save, log and autoCalibrate have
		// run.
		NmrDPLog.proLogger().debug("JsBaselineCommand.execute() begin");
		// A null or non-WorkSpace argument logs an error and returns false before anything is
		// processed or saved.
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}
		WorkSpace workSpace = (WorkSpace) wks;
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		// Any processing dimension other than DIM_1 or DIM_2 is rejected here, before the
		// parameter sets are read.
		if (dimension != Dimension.DIM_1 && dimension != Dimension.DIM_2) {
			NmrDPLog.proLogger().warn("Only  1 or 2  dimension is supported.");
			return false;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}
		NmrDPLog.proLogger().info("Start auto processing");
		Float cwtFactor = null;
		Integer lamda = null;
		// Same defaults as script alias abs when called without arguments: 1D gives cwtFactor
		// 0.0003 with lamda left null, 2D gives 0.008 and 6.
		if (Dimension.DIM_1 == workSpace.getDimension(ParaType.PROC)) {
			cwtFactor = 0.0003f;
			lamda = null;
		} else {
			cwtFactor = 0.008f;
			lamda = 6;
		}

		// 调用自动基线校正接口，执行自动计算
		AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
		// The three parameter sets are passed in the fixed order procpara, procparas, acquparas;
		// each call site keeps this order.
		autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
				workSpace.getParameterSet("acquparas"));
		autoBaselineProcess.setBCType(2);
		autoBaselineProcess.setCwtFactor(cwtFactor);
		autoBaselineProcess.setLamadaFactor(lamda);
		autoBaselineProcess.execute(spectrumData);

		// Saves under an ID built from the given paths, not from the active dataset, so this entry
		// can target a dataset that is not open in the editor.
		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "MArpls automatic baseline correction", "", user);
		NmrDPLog.proLogger().info("Finish auto processing");

		// autoCalibrate receives a two-element list, filePath then treePath, in that order.
		List<String> listID = new LinkedList<String>();
		listID.add(filePath);
		listID.add(treePath);
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		NmrDPLog.proLogger().debug("JsBaselineCommand.execute() end");
		return true;
	}
	
	/**
	 * Script alias abs3, BC type 0. Guards run in order and stop at the first failure: file lock,
	 * then the supported dimensions, spectrum data present, valid state, permission, and a
	 * checkDataSize limit of 524288 under the key "abs".
	 */
	@WrapToScript(alias = "abs3")
	public void autoBaselineCorrectionByBCRI() {
		NmrDPLog.proLogger().debug("autoBaselineCorrectionByBCRI begin");
		// Fetched before the lock check because checkDataSize below needs it.
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2)
				|| !hasSpectrumData() || !isValidState()
				|| !verifyPermission("Baseline Correction") || !checkDataSize(workSpace, 524288, "abs")) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// The user name comes from the static NmrUser.username, so the log entry names whoever is
		// logged in now.
		boolean success = executeBCRI(id.filePath, id.treePath, workSpace, NmrUser.username);
		// The view is refreshed only when executeBCRI reports success; a false return leaves the
		// display as it was.
		if (success) {
			updateFidSpecShow(true, true);
		}
		NmrDPLog.proLogger().debug("autoBaselineCorrectionByBCRI end");
	}
	
	/**
	 * Like the non-interactive execute, but it sets BC type 0 and never sets the cwt or lamda
	 * factor on the fresh AutoBaselineProcess instance.
	 */
	private boolean executeBCRI(String filePath, String treePath, Object wks, String user) {
		NmrDPLog.proLogger().debug("executeBCRI begin");
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}
		WorkSpace workSpace = (WorkSpace) wks;
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (dimension != Dimension.DIM_1 && dimension != Dimension.DIM_2) {
			NmrDPLog.proLogger().warn("Only  1 or 2  dimension is supported.");
			return false;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}
		NmrDPLog.proLogger().info("Start auto processing");

		// 调用自动基线校正接口，执行自动计算
		AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
		autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
				workSpace.getParameterSet("acquparas"));
		autoBaselineProcess.setBCType(0);
		autoBaselineProcess.execute(spectrumData);

		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "BRCI automatic baseline correction", "", user);
		NmrDPLog.proLogger().info("Finish auto processing");

		List<String> listID = new LinkedList<String>();
		listID.add(filePath);
		listID.add(treePath);
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		NmrDPLog.proLogger().debug("executeBCRI end");
		return true;
	}

	/**
	 * Script alias abs2, BC type 1. Null arguments get dimension defaults: on 1D, abs2() gives
	 * cwtFactor 0.1 and lamda 8; on 2D, abs2(0.05) keeps 0.05 and gives lamda 6.
	 */
	@WrapToScript(alias = "abs2")
	public void autoBaselineCorrectionByArpls(
			@ScriptParameter(defaultValue = ScriptParameter.NULL) Float cwtFactor, 
			@ScriptParameter(defaultValue = ScriptParameter.NULL) Integer lamda) {
		NmrDPLog.proLogger().debug("autoBaselineCorrectionByArpls begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2)
				|| !hasSpectrumData() || !isValidState()
				|| !verifyPermission("Baseline Correction") || !checkDataSize(workSpace, 524288, "abs2")) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// Read after the guards; any dimension other than DIM_1 falls into the 2D defaults below.
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (cwtFactor == null) {
			if (dimension == Dimension.DIM_1) {
				cwtFactor = 0.1f;
			} else {
				cwtFactor = 0.008f;
			}
		}
		if (lamda == null) {
			if (dimension == Dimension.DIM_1) {
				lamda = 8;
			} else {
				lamda = 6;
			}
		}
		// At this point both cwtFactor and lamda are non-null, because each null was replaced
		// above.
		boolean success = executeArpls(id.filePath, id.treePath, workSpace, cwtFactor, lamda);
		if (success) {
			updateFidSpecShow(true, true);
		}
		NmrDPLog.proLogger().debug("autoBaselineCorrectionByArpls end");
	}
	
	/**
	 * No dimension check here, unlike executeBCRI; the callers' guards are the only dimension
	 * filter on this path.
	 */
	private boolean executeArpls(String filePath, String treePath, Object wks, Float cwtFactor, Integer lamada) {
		NmrDPLog.proLogger().debug("executeArpls begin");
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}
		WorkSpace workSpace = (WorkSpace) wks;

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}
		NmrDPLog.proLogger().info("Start auto processing");

		// 调用自动基线校正接口，执行自动计算
		AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
		autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
				workSpace.getParameterSet("acquparas"));
		// BC type 1 is what distinguishes this path from executeIArpls, which uses type 2.
		autoBaselineProcess.setBCType(1);
		autoBaselineProcess.setCwtFactor(cwtFactor);
		autoBaselineProcess.setLamadaFactor(lamada);
		autoBaselineProcess.execute(spectrumData);

		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "Arplse automatic baseline correction", "");
		NmrDPLog.proLogger().info("Finish auto processing");

		List<String> listID = new LinkedList<String>();
		listID.add(filePath);
		listID.add(treePath);
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		NmrDPLog.proLogger().debug("executeArpls end");
		return true;
	}
	
	/**
	 * Script alias abs, BC type 2. A null cwtFactor becomes 0.0003 on 1D or 0.008 on 2D, and a
	 * null lamda becomes 6 only on 2D.
	 */
	@WrapToScript(alias = "abs")
	public void autoBaselineCorrectionByIArpls(
			@ScriptParameter(defaultValue = ScriptParameter.NULL) Float cwtFactor, 
			@ScriptParameter(defaultValue = ScriptParameter.NULL) Integer lamda) {
		NmrDPLog.proLogger().debug("autoBaselineCorrectionByIArpls begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2)
				|| !hasSpectrumData() || !isValidState()
				|| !verifyPermission("Baseline Correction") || !checkDataSize(workSpace, 524288, "abs")) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (cwtFactor == null) {
			if (dimension == Dimension.DIM_1) {
				cwtFactor = 0.0003f;
			} else {
				cwtFactor = 0.008f;
			}
		}
		// 一维数据的 lamda 保持为空
		if (lamda == null && dimension != Dimension.DIM_1) {
			lamda = 6;
		}
		boolean success = executeIArpls(id.filePath, id.treePath, workSpace, cwtFactor, lamda, NmrUser.username);
		if (success) {
			updateFidSpecShow(true, true);
		}
		NmrDPLog.proLogger().debug("autoBaselineCorrectionByIArpls end");
	}

	/**
	 * Same body as executeArpls except BC type 2 and the extra userName, which is written to the
	 * processing log.
	 */
	private boolean executeIArpls(String filePath, String treePath, Object wks, Float cwtFactor, Integer lamada, String userName) {
		NmrDPLog.proLogger().debug("executeIArpls begin");
		if (wks == null || !(wks instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}
		WorkSpace workSpace = (WorkSpace) wks;

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}
		NmrDPLog.proLogger().info("Start auto processing");

		// 调用自动基线校正接口，执行自动计算
		AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
		autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
				workSpace.getParameterSet("acquparas"));
		autoBaselineProcess.setBCType(2);
		autoBaselineProcess.setCwtFactor(cwtFactor);
		autoBaselineProcess.setLamadaFactor(lamada);
		autoBaselineProcess.execute(spectrumData);

		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "MArpls automatic baseline correction", "", userName);
		NmrDPLog.proLogger().info("Finish auto processing");

		List<String> listID = new LinkedList<String>();
		listID.add(filePath);
		listID.add(treePath);
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		NmrDPLog.proLogger().debug("executeIArpls end");
		return true;
	}
	
	/**
	 * Script alias abs3p: corrects only the displayed region and sets no BC type or factors before
	 * executeForPart. The guards match abs3, plus a switch to the FID/spectrum page that must
	 * succeed before anything is queued.
	 */
	@WrapToScript(alias = "abs3p")
	public void autoBCForPart() {
		NmrDPLog.proLogger().debug("autoBCForPart begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2)
				|| !hasSpectrumData() || !isValidState()
				|| !verifyPermission("Baseline Correction") || !checkDataSize(workSpace, 524288, "abs")) {
			return;
		}
		// The page switch comes before the range is read, because getDisplayRange takes its bounds
		// from whichever graphical editor is active when the queued task runs.
		if (!switchFidSpecPage()) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		// workSpace, spectrumData and id are captured by the Runnable below; none of them is
		// reassigned, so Java accepts them as effectively final.
		if (workSpace == null || !(workSpace instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return;
		}
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}
		// asyncExec queues the task on the SWT UI thread and this method returns at once.
		// Correction, save and refresh therefore happen later, and the caller gets no result or
		// error back.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Rechecked inside the task because the view may have changed between queuing and
				// running.
				if (!supportFidOrSpec(true)) {
					return;
				}
				// A null range ends the task silently, with no data changed, saved or logged.
				int[] range = getDisplayRange(workSpace);
				if (range == null) {
					return;
				}
				int startX = range[0];
				int endX = range[1];
				int startY = range[2];
				int endY = range[3];
				NmrDPLog.proLogger().info("Start auto processing");
				// 调用自动基线校正接口，执行自动计算
				AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
				autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
						workSpace.getParameterSet("acquparas"));
				// For 1D data startY and endY are 0, since getDisplayRange never sets them on that
				// branch.
				autoBaselineProcess.executeForPart(spectrumData, startX, endX, startY, endY);

				// Saved under the active-dataset ID taken before the task was queued, not the one
				// active when it runs.
				WorkSpaceUtils.save(spectrumData, id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "BRCI automatic baseline correction for part", "");
						
				List<String> listID = new LinkedList<String>();
				listID.add(id.filePath);
				listID.add(id.treePath);
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
				// Inside the task the refresh is unconditional, because every failing check has
				// already returned.
				updateFidSpecShow(true, true);
				NmrDPLog.proLogger().debug("autoBCForPart end");
			}
		});
	}
	
	/**
	 * Script alias abs2p: the region version of abs2, with the same BC type 1 and the same
	 * null-argument defaults (1D 0.1 and 8, 2D 0.008 and 6).
	 */
	@WrapToScript(alias = "abs2p")
	public void autoBCByArplsForPart(
		@ScriptParameter(defaultValue = ScriptParameter.NULL) Float cwtFactor, 
		@ScriptParameter(defaultValue = ScriptParameter.NULL) Integer lamda) {
		NmrDPLog.proLogger().debug("autoBCByArplsForPart begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2)
				|| !hasSpectrumData() || !isValidState()
				|| !verifyPermission("Baseline Correction") || !checkDataSize(workSpace, 524288, "abs")) {
			return;
		}
		if (!switchFidSpecPage()) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (workSpace == null || !(workSpace instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return;
		}
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (cwtFactor == null) {
			if (dimension == Dimension.DIM_1) {
				cwtFactor = 0.1f;
			} else {
				cwtFactor = 0.008f;
			}
		}
		if (lamda == null) {
			if (dimension == Dimension.DIM_1) {
				lamda = 8;
			} else {
				lamda = 6;
			}
		}
		// The parameters were reassigned above, so the anonymous class cannot capture them; final
		// copies are needed. Unboxing to float and int cannot fail here because both values were
		// made non-null.
		final float cwtFactor2 = cwtFactor;
		final int lamadaFactor2 = lamda;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!supportFidOrSpec(true)) {
					return;
				}
				int[] range = getDisplayRange(workSpace);
				if (range == null) {
					return;
				}
				int startX = range[0];
				int endX = range[1];
				int startY = range[2];
				int endY = range[3];
				NmrDPLog.proLogger().info("Start auto processing");
				// 调用自动基线校正接口，执行自动计算
				AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
				autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
						workSpace.getParameterSet("acquparas"));
				// BC type and factors must be set before executeForPart, since each task builds a
				// new AutoBaselineProcess.
				autoBaselineProcess.setBCType(1);
				autoBaselineProcess.setCwtFactor(cwtFactor2);
				autoBaselineProcess.setLamadaFactor(lamadaFactor2);
				autoBaselineProcess.executeForPart(spectrumData, startX, endX, startY, endY);

				WorkSpaceUtils.save(spectrumData, id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "Arpls automatic baseline correction", "");
				NmrDPLog.proLogger().info("Finish auto processing");

				List<String> listID = new LinkedList<String>();
				listID.add(id.filePath);
				listID.add(id.treePath);
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
				updateFidSpecShow(true, true);
				NmrDPLog.proLogger().debug("autoBCByArplsForPart end");
			}
		});
	}

	/**
	 * Script alias absp: the region version of abs, with BC type 2 and the same defaults, so lamda
	 * can stay null on 1D.
	 */
	@WrapToScript(alias = "absp")
	public void autoBCByIarplsForPart(
		@ScriptParameter(defaultValue = ScriptParameter.NULL) Float cwtFactor, 
		@ScriptParameter(defaultValue = ScriptParameter.NULL) Integer lamda) {
		NmrDPLog.proLogger().debug("autoBCByIarplsForPart begin");
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(ParaType.PROC, Dimension.DIM_1, Dimension.DIM_2)
				|| !hasSpectrumData() || !isValidState()
				|| !verifyPermission("Baseline Correction") || !checkDataSize(workSpace, 524288, "abs")) {
			return;
		}
		if (!switchFidSpecPage()) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (workSpace == null || !(workSpace instanceof WorkSpace)) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		if (cwtFactor == null) {
			if (dimension == Dimension.DIM_1) {
				cwtFactor = 0.0003f;
			} else {
				cwtFactor = 0.008f;
			}
		}
		// 一维数据的 lamda 保持为空
		if (lamda == null && dimension != Dimension.DIM_1) {
			lamda = 6;
		}
		// Boxed copies, unlike abs2p, because lamda may still be null on 1D and unboxing it to int
		// would throw NullPointerException.
		final Float cwtFactor2 = cwtFactor;
		final Integer lamadaFactor2 = lamda;
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!supportFidOrSpec(true)) {
					return;
				}
				int[] range = getDisplayRange(workSpace);
				if (range == null) {
					return;
				}
				int startX = range[0];
				int endX = range[1];
				int startY = range[2];
				int endY = range[3];
				NmrDPLog.proLogger().info("Start auto processing");
				// 调用自动基线校正接口，执行自动计算
				AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
				autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
						workSpace.getParameterSet("acquparas"));
				// Same BC type as executeIArpls, so region and whole-spectrum runs of this variant
				// configure the process alike.
				autoBaselineProcess.setBCType(2);
				autoBaselineProcess.setCwtFactor(cwtFactor2);
				autoBaselineProcess.setLamadaFactor(lamadaFactor2);
				autoBaselineProcess.executeForPart(spectrumData, startX, endX, startY, endY);

				WorkSpaceUtils.save(spectrumData, id);
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), "MArpls automatic baseline correction", "");
				NmrDPLog.proLogger().info("Finish auto processing");

				List<String> listID = new LinkedList<String>();
				listID.add(id.filePath);
				listID.add(id.treePath);
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
				updateFidSpecShow(true, true);
				NmrDPLog.proLogger().debug("autoBCByIarplsForPart end");
			}
		});
	}
	
	/**
	 * Returns {startX, endX, startY, endY} for the region shown in the active graphical editor, or
	 * null when there is no workspace, no spectrum data or, on 1D, no target edit part. It is
	 * called only from the queued Runnables.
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
		Dimension dimension = workSpace.getDimension(ParaType.PROC);
		// Defaults of zero stand for any bound a branch leaves unset: both Y bounds on 1D, and all
		// four for a dimension other than 1D or 2D.
		int startX = 0, endX = 0, startY = 0, endY = 0;
		// 取当前编辑器中显示的区域
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (dimension == Dimension.DIM_1) {
			DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
			// On 1D a missing edit part aborts the whole run, whereas the 2D branch below falls
			// back to the full range.
			if (targetEditPart == null) {
				return null;
			}
			DiagData targetModel = (DiagData) targetEditPart.getModel();
			// A spectrum view uses its visible X span rounded to the nearest point, for example
			// 10.6 to 42.4 gives 11 to 42. Other views use 0 to getPointNum().
			if (targetModel.isSpec()) {
				startX = Math.round(targetModel.getStartX());
				endX = Math.round(targetModel.getEndX());
			} else {
				startX = 0;
				endX = spectrumData.getPointNum();
			}
		} else if (dimension == Dimension.DIM_2) {
			DiagEditPart2D targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
			// Without a 2D edit part the whole matrix is used with inclusive last indices, for
			// example 1024 points and 256 traces give 0..1023 and 0..255.
			if (targetEditPart == null) {
				startX = 0;
				endX = spectrumData.getPointNum() - 1;
				startY = 0;
				endY = spectrumData.getTraceNum() - 1;
			} else {
				DiagData2D dd = (DiagData2D) targetEditPart.getModel();
				// The casts truncate rather than round, so a visible start of 10.9 becomes 10,
				// unlike the 1D branch.
				startX = (int) dd.getStartX();
				endX = (int) dd.getEndX();
				int tractNum = spectrumData.getTraceNum();
				// The Y bounds are mirrored against the trace count and swapped, so trace indices
				// run opposite to the view's Y axis. For example, with 256 traces and a view from
				// 10 to 100, startY = 256-100-1 = 155 and endY = 256-10-1 = 245.
				startY = (int) (tractNum - dd.getEndY() - 1);
				endY = (int) (tractNum - dd.getStartY() - 1);
			}
		}
		return new int[] { startX, endX, startY, endY };
	}
		
}
