/*
 * Exports the active NMR dataset to a fixed 1.fid path in the mnova folder under the data path. It
 * then starts the external program whose path is stored in preferences on that file, and closes
 * the active editor. The work is queued on the SWT display thread, whether it is started by the
 * command handler or by the script alias "mnova". For two-dimensional data, the acquisition mode
 * decides whether ConvertScriptManager copies a matching script that is then named on the command
 * line. Otherwise the program gets only the data path. If the launch fails, an error is logged and
 * the editor stays open.
 */
package com.solrotra.nmr.process.mnova.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.extender.helper.ExportParty3Manager;
import com.solrotra.nmr.io.interfaces.IDataOut;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.mnova.Activator;
import com.solrotra.nmr.process.mnova.convert.ConvertScriptManager;
import com.solrotra.nmr.process.mnova.others.Messages;
import com.solrotra.nmr.process.mnova.preference.MnovaPreferenceConstants;
import com.solrotra.nmr.process.workspace.multipageeditor.NMREditor;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ease.modules.WrapToScript;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public class OpenMnovaHandler extends DPAbstractHandler {
	@Override
	protected void performExecute(ExecutionEvent event) {
		OpenMnova();
	}

	@WrapToScript(alias = "mnova")
	public void OpenMnova() {
		// asyncExec only queues the runnable, so OpenMnova returns before any export or launch has
		// happened.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				NmrDataID dataID = NmrDataCenter.getInstance().getActiveNmrDataSetID();
				// With no active dataset, an error is logged and nothing is deleted, exported or
				// started.
				if (dataID == null) {
					NmrDPLog.doubleProError(Messages.OpenMnovaHandler_NoWs);
					return;
				}
				
				if (!isValidState()) {
					return;
				}
				
				//Get mnova data path  
				String systemID = SystemPathManager.getDataPath().getAbsolutePath()+"\\"+"mnova";
				// Paths are joined with backslashes. For example, a data path of D:\app\data gives
				// D:\app\data\mnova\1.fid.
				String currDataID = systemID + "\\" + "1.fid";
				File vFile = new File(currDataID);
				// Removes the output of a previous run at the same fixed path before the new
				// export.
				if (vFile.exists()) {
					vFile.delete();
				}
				
				WorkSpace activeWorkSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
				// The cast unboxes the parameter value. acqmode1 stays null for any dimension
				// other than 2, and a null mode later selects the plain launch.
				int dimenson = (Integer) activeWorkSpace.getParameter(CommonStruct.ParaStatus.ACTIVE,CommonStruct.ParaType.ACQU,"dimension").getValue();
				String acqmode1 = null;
				if(dimenson == 2){
					acqmode1 = (String) activeWorkSpace.getParameter(CommonStruct.ParaStatus.ACTIVE,CommonStruct.ParaType.ACQU,"acqmode1").getValue();
				}
				
				IDataOut dataWriter = ExportParty3Manager.getInstance().getDataWriter(CommonStruct.DataVendor.VARIAN);
				dataWriter.exportWorkSpace(vFile, activeWorkSpace);
				
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				String novaPath = store.getString(MnovaPreferenceConstants.MNOVA_PATH);
				// Runs before the launch so the named .qs script is already in the mnova folder
				// that the cmd branches change into.
				ConvertScriptManager.getInstance().getConvertPara(acqmode1);
				try {
					// Takes the text up to and including the first colon, for example "D:".
					// Without a colon, indexOf gives -1 and substring(0, 0) yields "".
					String systemDisk = systemID.substring(0, systemID.indexOf(":")+1);
					String command = "\"" + novaPath + "\" \"" + currDataID + "\"";

					if (acqmode1 != null) {
						if ("tppi".equals(acqmode1)) {
							// cmd /c chains three steps: a drive switch, a cd into the mnova
							// folder, and the quoted program with its data file. The script is
							// named relative to that folder and followed by -sf.
							command = "cmd /c " + systemDisk + " & cd " + systemID + " & " + command + " TPPI.qs -sf";
							// The child's pipes are closed right after it starts, and the process
							// is not waited on.
							closeStreams(Runtime.getRuntime().exec(command));
						} else if ("states-tppi".equals(acqmode1)) {
							command = "cmd /c " + systemDisk + " & cd " + systemID + " & " + command + " StatesTPPI.qs -sf";
							closeStreams(Runtime.getRuntime().exec(command));
						} else {
							// The array form passes each argument straight to exec, with no shell
							// and no script.
							Runtime.getRuntime().exec(new String[] { "\"" + novaPath + "\"", currDataID });
						}
					} else {
						Runtime.getRuntime().exec(new String[] { "\"" + novaPath + "\"", currDataID });
					}
				} catch (Exception e) {
					NmrDPLog.doubleProError(Messages.OpenMnovaHandler_OpenFailed);
					return;
				}
				//Close current editor
				NMREditor editor = DPUtils.getActiveNmrEditor();
				if (editor != null) {
					// The second argument asks the page to save the editor if it has unsaved
					// changes before closing it.
					editor.getSite().getPage().closeEditor(editor, true);
				}
			}
		});
		
	}
	
	/**
	 * Closes stdin, stdout and stderr in that order. An IOException stops the remaining closes and
	 * reaches the catch in run.
	 */
	private static void closeStreams(Process process) throws IOException {
		process.getOutputStream().close();
		process.getInputStream().close();
		process.getErrorStream().close();
	}
	
}
