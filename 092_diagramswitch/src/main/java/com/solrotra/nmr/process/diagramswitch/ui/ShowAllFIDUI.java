/*
 * Temporarily replaces the workspace's FID with the full 3D FID read from the dataset file, with
 * all planes selected, and puts a copy of the previous FID back on close. init() clones the
 * current FID, reads the "fid" node under the dataset's tree path, swaps the result into the
 * workspace and refreshes the FID display. dispose() reverses the swap only when a backup was
 * stored. The constructor sets the process state to ShowAllFID, which lets listeners on the
 * workspace state react to this UI.
 */
package com.solrotra.nmr.process.diagramswitch.ui;

import com.solrotra.nmr.core.datacenter.FidData;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.diagramswitch.others.Messages;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

public class ShowAllFIDUI extends AbstractProcessUI {
	private ProcessState processState = ProcessState.Default;
	private FidData fidDataBackup = null;
	public ShowAllFIDUI(){
		processState = ProcessState.ShowAllFID;
		setProcessState(processState);
	}
	@Override
	protected void init() {
		super.init();
		WorkSpace ws = editor.getWorkSpace();
		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
		FidData fid = ws.getFidData();
		try {
			FidData backup = (FidData)fid.clone();
			String fidTreePath = id.treePath+"/fid";
			fid = new WnmrIn().read3DFidSpecInNmrFile(new File(id.filePath), fidTreePath, "", false);
			fid.setPlaneInfoFor3D("All");
			// The backup is stored only after the read succeeds, so after a failed read
			// fidDataBackup stays null and dispose leaves the workspace as it is.
			fidDataBackup = backup;
			ws.removeNmrData(fidDataBackup);
			ws.setFidData(fid);			
			NmrDataUpdater.UpdateFid(id, false);
			
		} catch (Exception e) {
			// A failure is only printed, and the UI stays open without the swap.
			e.printStackTrace();
		}
		
	}
	protected ProcessState getProcessState() {
		return processState;
			
	}
	protected void createProcessToolbar(Composite parent) {
		createToolbarButton(parent, Messages.ShowFidAllAction_AllFID,
			"com.solrotra.nmr.process.diagramswitch", "/resource/icons/all25.png", 0);
		// The first button uses id 0 and the second uses EXIT_ID.
		createToolbarButton(parent, 
				Messages.ShowAllFIDUI_Exit,
				"com.solrotra.nmr.process.diagramswitch", "/resource/icons/exit25.png", EXIT_ID);
	}
	
	@Override
	public void dispose() {
		// If no backup was made, only the superclass cleanup runs.
		if (fidDataBackup != null) {
			WorkSpace ws = editor.getWorkSpace();
			NmrDataID id = NmrDataCenter.getInstance().getDataSetID(ws);
			FidData fid = ws.getFidData();
			ws.removeNmrData(fid);
			ws.setFidData(fidDataBackup);			
			NmrDataUpdater.UpdateFid(id, false);
		}
		super.dispose();
	}
	

}
