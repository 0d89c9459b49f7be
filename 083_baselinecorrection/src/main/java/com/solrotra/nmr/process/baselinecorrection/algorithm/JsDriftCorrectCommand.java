/*
 * Runs drift correction on the active workspace's spectrum through four script commands that share
 * one chain of guard checks before any data is touched. dc hands off to execute, which runs
 * DriftCorrectProcess over the whole spectrum. dc2 does the same inline with
 * DriftCorrectProcessNew. dcp and dc2p queue their work on the SWT display thread, where
 * getDisplayRange turns the active editor's visible window into point and trace indices for
 * executeForPart. Every successful path saves the spectrum, writes a processing log entry and
 * triggers auto-calibration, and the script commands then refresh the display.
 */
package com.solrotra.nmr.process.baselinecorrection.algorithm;

import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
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

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

/**
 * Its public methods are script commands. execute also satisfies IDataProcess, so the
 * whole-spectrum correction can be called with an explicit file path, tree path, workspace and
 * user.
 */
public class JsDriftCorrectCommand extends AbstractHandler implements
		IDataProcess {
	
	@WrapToScript(alias = "dc")
	public void dc() {
		NmrDPLog.proLogger().debug("dc begin");
		
		// The workspace is read before the guards because checkDataSize below needs it.
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		// Only processed data in one or two dimensions passes; anything else stops here.
		if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] {
				CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2 })) {
			return;
		}
		if (!hasSpectrumData()) {
			return;
		}
		if (!isValidState()) {
			return;
		}
		if (!verifyPermission("Baseline Correction")) {
			return;
		}
		// Of the four commands, only dc applies this size limit: 4*1024*1024 = 4,194,304, checked
		// under the command name "dc".
		if(!checkDataSize(ws,4*1024*1024,"dc")) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		// The current user name is passed through so that execute's log entry records who ran the
		// command.
		boolean ret = execute(id.filePath, id.treePath, ws,
				NmrUser.username);
    	// execute returns false when the workspace has no spectrum or is not a WorkSpace, so the
    	// display is refreshed only after a real correction.
    	if (ret) {
    		updateFidSpecShow(true, new boolean[] { true });
    	}
		
		NmrDPLog.proLogger().debug("dc end");
	}
	
	@WrapToScript(alias = "dc2")
	public void dcNew() {
		NmrDPLog.proLogger().debug("JsBlCorrectCommand.driftCorrectionF2() begin");
		
		WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] {
				CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2 })) {
			return;
		}
		if (!hasSpectrumData()) {
			return;
		}
		if (!isValidState()) {
			return;
		}
		if (!verifyPermission("Baseline Correction")) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();

		// When the workspace holds no spectrum, the command returns before anything is saved,
		// logged or calibrated.
		SpectrumData spectrumData = ws.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}
		
		NmrDPLog.proLogger().info("Start auto processing");
		
		DriftCorrectProcessNew autoCorrectProcess = new DriftCorrectProcessNew();
		// The parameter sets are passed in the order procpara, procparas, acquparas; every process
		// call in this class uses that same order.
		autoCorrectProcess.setParams(ws.getParameterSet("procpara"),
				ws.getParameterSet("procparas"),
				ws.getParameterSet("acquparas"));
		autoCorrectProcess.execute(spectrumData);
		
		// The corrected data is written back under the active data set ID, the same file and tree
		// path used by the log and calibration steps below.
		WorkSpaceUtils.save(spectrumData, id);
		
		DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws),
				"drift correction for F2", "");
		
		// autoCalibrate receives a two-element list: the file path first, then the tree path.
		List<String> listID = new LinkedList<String>();
		listID.add(id.filePath);
		listID.add(id.treePath);
		NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
		
		updateFidSpecShow(true, new boolean[] { true });
		
		NmrDPLog.proLogger().debug("JsBlCorrectCommand.driftCorrectionF2() end");
	}
	
	@WrapToScript(alias = "dcp")
	public void dcp() {
		NmrDPLog.proLogger().debug("JsBlCorrectCommand.driftCorrectionForPart() begin");
		
		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] {
				CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2 })) {
			return;
		}
		if (!hasSpectrumData()) {
			return;
		}
		if (!isValidState()) {
			return;
		}
		if (!verifyPermission("Baseline Correction")) {
			return;
		}
		// The FID/spectrum page must be switched to successfully before the editor's visible range
		// can be read.
		if(!switchFidSpecPage()) {
			return;
		}
		
		// These locals are final because the anonymous Runnable below captures them.
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		final SpectrumData spectrumData = ws.getSpectrumData();
		if (spectrumData == null){
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}
		
		// asyncExec queues the body on the UI thread and returns at once, so dcp logs its end
		// message before the correction has run. getDisplayRange reads editor parts from inside
		// this body.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// When this check fails, the queued work ends without changing the data.
				if(!supportFidOrSpec(true)) {
					return;
				}
				int startX, endX, startY, endY;
				// A null range, such as one from a 1D editor with no target part, aborts the
				// queued work and leaves the data unchanged.
				int[] range = getDisplayRange(ws);
				if (range == null) {
					return;
				}
				startX = range[0];
				endX = range[1];
				startY = range[2];
				endY = range[3];
				
				NmrDPLog.proLogger().info("Start auto processing");
				
				DriftCorrectProcess autoCorrectProcess = new DriftCorrectProcess();
				autoCorrectProcess.setParams(ws.getParameterSet("procpara"),
						ws.getParameterSet("procparas"),
						ws.getParameterSet("acquparas"));
				// The bounds are point and trace indices. For 1D data, startY and endY stay 0.
				autoCorrectProcess.executeForPart(spectrumData, startX, endX, startY, endY);
				
				WorkSpaceUtils.save(spectrumData, id);
				
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws),
						"drift correction in display range", "");
				
				List<String> listID = new LinkedList<String>();
				listID.add(id.filePath);
				listID.add(id.treePath);
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
				
				updateFidSpecShow(true, new boolean[] { true });
			}
		});
		
		NmrDPLog.proLogger().debug("JsBlCorrectCommand.driftCorrectionForPart() end");
	}
	
	@WrapToScript(alias = "dc2p")
	public void dcpNew() {
		NmrDPLog.proLogger().debug("JsBlCorrectCommand.driftCorrectionForPart() begin");
		
		final WorkSpace ws = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (!verifyFileLock()) {
			return;
		}
		if (!support(CommonStruct.ParaType.PROC, new CommonStruct.Dimension[] {
				CommonStruct.Dimension.DIM_1, CommonStruct.Dimension.DIM_2 })) {
			return;
		}
		if (!hasSpectrumData()) {
			return;
		}
		if (!isValidState()) {
			return;
		}
		if (!verifyPermission("Baseline Correction")) {
			return;
		}
		if(!switchFidSpecPage()) {
			return;
		}
		
		final NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		final SpectrumData spectrumData = ws.getSpectrumData();
		if (spectrumData == null){
			NmrDPLog.proLogger().error("No spectrum data.");
			return;
		}
		
		// This body matches dcp step for step; only the process class differs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(!supportFidOrSpec(true)) {
					return;
				}
				int startX, endX, startY, endY;
				int[] range = getDisplayRange(ws);
				if (range == null) {
					return;
				}
				startX = range[0];
				endX = range[1];
				startY = range[2];
				endY = range[3];
				
				NmrDPLog.proLogger().info("Start auto processing");
				
				DriftCorrectProcessNew autoCorrectProcess = new DriftCorrectProcessNew();
				autoCorrectProcess.setParams(ws.getParameterSet("procpara"),
						ws.getParameterSet("procparas"),
						ws.getParameterSet("acquparas"));
				autoCorrectProcess.executeForPart(spectrumData, startX, endX, startY, endY);
				
				WorkSpaceUtils.save(spectrumData, id);
				
				DPLog.write(id.filePath, id.treePath, DPLog.getConsole(ws),
						"drift correction in display range", "");
				
				List<String> listID = new LinkedList<String>();
				listID.add(id.filePath);
				listID.add(id.treePath);
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
				
				updateFidSpecShow(true, new boolean[] { true });
			}
		});
		
		// As in dcp, this end message is logged before the queued correction runs.
		NmrDPLog.proLogger().debug("JsBlCorrectCommand.driftCorrectionForPart() end");
	}

	@Override
	public boolean execute(String filePath, String treePath, Object wks,
			String user) {
		NmrDPLog.proLogger().debug("JsBaselineCommand.execute() begin");
		
		// A null wks and a non-WorkSpace wks both fall through to the illegal-argument error and
		// return false.
		if (null != wks) {
			if (wks instanceof WorkSpace) {
				WorkSpace ws = (WorkSpace) wks;
				
				SpectrumData spectrumData = ws.getSpectrumData();
				if (spectrumData == null) {
					NmrDPLog.proLogger().error("No spectrum data.");
					return false;
				}
				
				NmrDPLog.proLogger().info("Start auto processing");
				
				DriftCorrectProcess autoCorrectProcess = new DriftCorrectProcess();
				autoCorrectProcess.setParams(ws.getParameterSet("procpara"),
						ws.getParameterSet("procparas"),
						ws.getParameterSet("acquparas"));
				autoCorrectProcess.execute(spectrumData);
				
				// The save target is built from the caller's paths, not from the active data set,
				// so the given file and tree path decide where the data is written.
				WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));
				
				// This overload of DPLog.write also records the user passed in.
				DPLog.write(filePath, treePath, DPLog.getConsole(ws),
						"drift correction", "", user);
				
				List<String> listID = new LinkedList<String>();
				listID.add(filePath);
				listID.add(treePath);
				NmrListeners.getInstance().autoCalibrate(listID, false, true, true);
				
				NmrDPLog.proLogger().info("Finish auto processing");
				NmrDPLog.proLogger().debug("JsBaselineCommand.execute() end");
				return true;
			}
		}
		
		NmrDPLog.proLogger().error("Illegal argument: wks");
		return false;
	}
	
	/**
	 * 
	 * @param ws
	 * @return {startX,endX,startY,endY}
	 */
	private int[] getDisplayRange(WorkSpace ws) {
		if (null == ws) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return null;
		}

		SpectrumData spectrumData = ws.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return null;
		}
		
		// The processing dimension decides whether a 1D or a 2D edit part is queried. For any
		// other dimension, the method returns four zeros.
		CommonStruct.Dimension dimension = ws.getDimension(CommonStruct.ParaType.PROC);

		int startX = 0, endX = 0, startY = 0, endY = 0;
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		if (dimension == CommonStruct.Dimension.DIM_1) {
			DiagEditPart targetEditPart = EditPartUtils
					.getTargetDiagEditPart(editor);
			if (targetEditPart == null) {
				return null;
			}

			DiagData targetModel = (DiagData) targetEditPart.getModel();

			// A spectrum view rounds its float window, so 12.4..99.6 becomes 12..100. A FID view
			// uses every point, so 1024 points give 0..1023.
			if (targetModel.isSpec()) {
				startX = Math.round(targetModel.getStartX());
				endX = Math.round(targetModel.getEndX());
			} else {
				startX = 0;
				endX = spectrumData.getPointNum() - 1;
			}
		} else if (dimension == CommonStruct.Dimension.DIM_2) {
			DiagEditPart2D targetEditPart = EditPart2DUtils
					.getTargetDiagEditPart2D(editor);
			// With no 2D edit part, the whole matrix is used: all points by all traces.
			if (targetEditPart == null) {
				startX = 0;
				endX = spectrumData.getPointNum() - 1;
				startY = 0;
				endY = spectrumData.getTraceNum() - 1;
			} else {
				DiagData2D dd = (DiagData2D) targetEditPart.getModel();
				// These casts truncate, unlike the rounding in the 1D branch, so a window edge of
				// 12.9 becomes 12.
				startX = (int) dd.getStartX();
				endX = (int) dd.getEndX();

				// trace indices run opposite to the displayed Y axis
				int tractNum = spectrumData.getTraceNum();
				// Each displayed Y is mirrored to a trace index. With 256 traces and a displayed Y
				// of 10..50, startY = 256-50-1 = 205 and endY = 256-10-1 = 245, which keeps startY
				// no greater than endY.
				startY = (int) (tractNum - dd.getEndY() - 1);
				endY = (int) (tractNum - dd.getStartY() - 1);
			}
		}
		
		// The result order is {startX, endX, startY, endY}, and both run() bodies unpack it in
		// that order.
		return new int[] { startX, endX, startY, endY };
	}
}
