/*
 * Exposes T1 noise elimination of the active dataset as a script command with the alias et1.
 * eliminateT1Noise runs a chain of guard checks, resolves the active dataset ID and workspace from
 * NmrDataCenter, and calls execute. execute builds an EliminateT1NoiseProcess with the workspace
 * parameter sets, saves the spectrum and writes a process log entry. On success the display
 * refresh is posted with asyncExec, so the command returns before the view is updated.
 */
package com.solrotra.nmr.process.eliminatet1noise.algorithm;

import com.solrotra.nmr.common.interfaces.IDataProcess;
import com.solrotra.nmr.common.struct.CommonStruct;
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
import com.solrotra.nmr.process.diagram2d.editors.DiagEditorPage2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.swt.widgets.Display;

public class JsT1Command extends AbstractHandler implements IDataProcess {

	@WrapToScript(alias = "et1")
	public void eliminateT1Noise() {
		NmrDPLog.proLogger().debug("JsT1Command.eliminateT1Noise() begin");

		// The guards run in order and any failure ends the command here: file lock, 2D processed
		// data, presence of a spectrum, process state, then permission for the named operation.
		if (!verifyFileLock())
			return;
		if (!this.support(CommonStruct.ParaType.PROC, CommonStruct.Dimension.DIM_2))
			return;
		if (!hasSpectrumData())
			return;
		if (!isValidState())
			return;
		if (!verifyPermission("Eliminate t1 Noise"))
			return;

		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();

		if (execute(id.filePath, id.treePath, workSpace, NmrUser.username)) {

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {

					DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
					if (editor == null) {
						return;
					}

					if (editor instanceof DiagEditorPage2D) {
						DiagData2D dd2d = ((DiagEditorPage2D) editor).getDiagData2d();
						// Cleared before updateFidSpecShow, so the refresh runs with the 2D
						// diagram data flagged as uninitialized.
						dd2d.setInitialized(false);
					}

					updateFidSpecShow(true, true);
				}
			});
		}

		NmrDPLog.proLogger().debug("JsT1Command.eliminateT1Noise() end");
		return;
	}

	/**
	 * Runs the windowed process (window 8 by default) on the workspace spectrum, saves it under
	 * filePath and treePath, and logs the step for userName. Returns false when wks is not a 2D
	 * WorkSpace, has no spectrum, or the process fails; nothing is saved then.
	 */
	public boolean execute(String filePath, String treePath, Object wks, String userName) {
		NmrDPLog.proLogger().debug("JsT1Command.execute() begin");

		WorkSpace workSpace;
		// instanceof is false for null, so a null argument and a non-WorkSpace argument are both
		// rejected by the else branch.
		if (wks != null && wks instanceof WorkSpace) {
			workSpace = (WorkSpace) wks;
			CommonStruct.Dimension dimension = workSpace.getDimension(CommonStruct.ParaType.PROC);
			if (dimension != CommonStruct.Dimension.DIM_2) {
				NmrDPLog.proLogger().warn("Only  2  dimension is supported.");
				return false;
			}
		} else {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return false;
		}

		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return false;
		}

		NmrDPLog.proLogger().info("Start auto processing");
		EliminateT1NoiseProcess eliminateT1NoiseProcess = new EliminateT1NoiseProcess();
		// The parameter sets are looked up by name on the workspace and handed to the process
		// before execute, which reads the dimension from them.
		eliminateT1NoiseProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
				workSpace.getParameterSet("acquparas"));
		if (eliminateT1NoiseProcess.execute(spectrumData) == null) {
			NmrDPLog.proLogger().error("Eliminate T1 Noise processing failed.");
			return false;
		}

		// Saving happens only after the process reports success, so a failed run leaves the stored
		// dataset untouched by this method.
		WorkSpaceUtils.save(spectrumData, new NmrDataID(filePath, treePath));

		DPLog.write(filePath, treePath, DPLog.getConsole(workSpace), "Eliminate T1 Noise", "", userName);

		NmrDPLog.proLogger().info("Finish auto processing");
		NmrDPLog.proLogger().debug("JsT1Command.execute() end");

		return true;
	}

}
