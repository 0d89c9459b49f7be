/*
 * Opens a folder's .nmr files together in multi-spectrum display. The first file that passes every
 * validity check becomes the standard and is opened in an editor. The active workspace must then
 * be in Default or MultiSpecDisplay state. The standard's MultiSettings are reset and its stored
 * multdisp is cleared, and Default state is switched into multi display. Later files that pass the
 * same checks are added as paths, and all of them are opened in multi display.
 */
package com.solrotra.nmr.analysis.multiplespecdisplay.handlers;

import com.solrotra.nmr.common.exception.HDFException;
import com.solrotra.nmr.common.ui.util.Util;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.io.wnmrdatainout.WnmrOut;
import com.solrotra.nmr.process.common.editor.handlers.DPAbstractHandler;
import com.solrotra.nmr.process.common.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.handlers.OpenEditorHandler;
import com.solrotra.nmr.process.workspace.helper.MultiSettings;
import com.solrotra.nmr.process.workspace.helper.MultiSettingsManager;

import java.io.File;
import java.io.FilenameFilter;

public class BatchDisplayCommHandler extends DPAbstractHandler{

	protected void openMultSpec(String sourcePath) {
		File dir = new File(sourcePath);
		// The filter matches names by case-sensitive suffix only; content checks come later.
		// Java's listFiles does not guarantee any order, so which file becomes the standard
		// depends on that order.
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".nmr")) {
					return true;
				}
				return false;
			}
		});
		
		// listFiles returns null when the path is not a readable directory.
		if (files == null || files.length == 0) {
			NmrDPLog.doubleProError("No nmr files in "+sourcePath);
			return;
		}
		
		int specIndex = -1;
		int i = 0;
		
		// find first valid nmr
		for (i = 0; i < files.length; i++) {
			if (!Util.isNmrFile(files[i], true)) {
				continue;
			}
			
			File file = files[i];
			String filePath = file.getAbsolutePath();
			WorkSpace wks = null;
			try {
				// The workspace is read before the checks because hasSpectrumData and
				// supporDim1NoArray need it. A read failure logs the error and moves on to the
				// next file.
				wks = (new WnmrIn()).readWorkSpaceInNmrFile(file, "", "", false, false);
			} catch (HDFException e) {
				e.printStackTrace();
				NmrDPLog.doubleProError("Display failed: "+filePath);
				continue;
			}
			
			if (Util.hasPassWord(filePath, true)) {
				continue;
			}
			
			if (!Util.hasSpectrumData(filePath, wks, true)) {
				continue;
			}
			
			if (Util.isProcessing(filePath, true)) {
				continue;
			}
			
			if (Util.isRepacking(filePath, true)) {
				continue;
			}
			
			if (!Util.supporDim1NoArray(filePath,wks)) {
				continue;
			}
			
			specIndex = i;
			break;
		}
		
		if (specIndex == -1) {
			NmrDPLog.doubleProError("No valid nmr files in "+ sourcePath);
			return;
		}
		
		String standardFilePath = files[specIndex].getAbsolutePath();
		NmrDataID standardID = new NmrDataID(standardFilePath, "");
		OpenEditorHandler openEditorHandler = new OpenEditorHandler();	
		openEditorHandler.openEditor(0, standardID, 1, 7);
		
		// The workspace is taken as the active one after the editor opens. Null means the open did
		// not produce a workspace, and the batch stops.
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProWarn("Failed to open: "+standardFilePath);
			return;
		}
		
		// Any other process mode blocks the batch, because multi display cannot start over it.
		if (ProcessState.Default != workSpace.getProcessState()
				&& ProcessState.MultiSpecDisplay != workSpace.getProcessState()) {
			NmrDPLog.doubleProWarn(Messages.existCurMode);
			return;
		}
		
		// Settings are keyed by the standard's ID and reset before any path is added below.
		MultiSettings multiSettings = MultiSettingsManager.getInstance().get(standardID);
		multiSettings.reset();
		
		// delete nmr file's multdisp
		try {
			(new WnmrOut()).writeMultdisp(files[specIndex], "", null);
		} catch (HDFException e) {
			// delete failed, but plotting can continue
			e.printStackTrace();
			NmrDPLog.proLogger().error("Failed to delete multdisp in nmr file."+e.getMessage());
		}
		
		// When the workspace is already in MultiSpecDisplay, this step is skipped and the new
		// paths go into the existing mode.
		if (ProcessState.Default == workSpace.getProcessState()) {
			MultipleSpecDisplayHandler multiSpecHandler = new MultipleSpecDisplayHandler();
			multiSpecHandler.execute();
		}
		
		// Files before specIndex were already rejected, so the scan starts right after the
		// standard and applies the same checks.
		for (int j = specIndex+1; j < files.length; j++) {
			if (!Util.isNmrFile(files[j], true)) {
				continue;
			}
			
			File file = files[j];
			String filePath = file.getAbsolutePath();
			WorkSpace wks = null;
			try {
				wks = (new WnmrIn()).readWorkSpaceInNmrFile(file, "", "", false, false);
			} catch (HDFException e) {
				e.printStackTrace();
				NmrDPLog.doubleProError("Display failed: "+filePath);
				continue;
			}
			
			if (Util.hasPassWord(filePath, true)) {
				continue;
			}
			
			if (!Util.hasSpectrumData(filePath, wks, true)) {
				continue;
			}
			
			if (Util.isProcessing(filePath, true)) {
				continue;
			}
			
			if (Util.isRepacking(filePath, true)) {
				continue;
			}
			
			if (!Util.supporDim1NoArray(filePath,wks)) {
				continue;
			}
			
			multiSettings.addPath(files[j].getAbsolutePath());
		}
		
		// If no other file qualifies, the standard stays open alone.
		if (multiSettings.getAllPathList() == null || multiSettings.getAllPathList().isEmpty()) {
			return;
		}
		
		openEditorHandler.openSomeSpecInMultiDisp(standardID, 0, false);
	}

}
