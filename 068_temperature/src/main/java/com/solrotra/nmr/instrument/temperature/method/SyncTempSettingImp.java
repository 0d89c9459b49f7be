/*
 * Copies the temperature settings from an older project during configuration sync, reporting
 * per-file success and collecting failure text in the caller's StringBuilder. getSyncFileList
 * offers the names in TempSyncConst.SYNCFILES, and executeSync handles the entries marked for
 * sync.
 */
package com.solrotra.nmr.instrument.temperature.method;

import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.param.SyncFileInfo;
import com.solrotra.nmr.common.util.SyncUtils;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.status.TempSyncConst;

import java.util.ArrayList;
import java.util.List;

public class SyncTempSettingImp implements IConfigsSync{

	@Override
	public List<SyncFileInfo> executeSync(String oldSpjPath, String oldVersion, List<SyncFileInfo> fileList,
			StringBuilder sb) {
		// Mutates the given entries in place and returns the same list; unmarked entries keep
		// their previous status.
		for (SyncFileInfo fileinfor : fileList) {

			if (fileinfor.isSync()) {
				if (executeSyncFile(oldSpjPath,sb,fileinfor.getName())) {
					fileinfor.setSyncStatus(1);
				} else {
					fileinfor.setSyncStatus(0);
				}
			}
		}
		return fileList;
	}

	@Override
	public List<SyncFileInfo> getSyncFileList() {
		List<SyncFileInfo> list = new ArrayList<>();
		for (String fileName : TempSyncConst.SYNCFILES) {
			list.add(new SyncFileInfo(fileName));
		}
		return list;
	}
	
	private boolean executeSyncFile(String oldSpjPath,StringBuilder sb,String fileName) {
		if (fileName.equals("controlTempconfig.ini")) {
			boolean result = SyncUtils.copyUIConfigFile(oldSpjPath, "controlTempconfig.ini");
			if (result) {
				TempManager.getInstance().getDefaultParams().readInfo2File();;
				return true;
			} else {
				sb.append("Failed to copy: " + fileName+"\n");
			}
		} else if (fileName.equals("temperature")) {
			// Both copies are attempted even if the first fails, so sb can list each failure;
			// success needs both.
			boolean uiResult = SyncUtils.copyUIDataFile(oldSpjPath, "temperature");
			if (!uiResult) {
				sb.append("Failed to copy UI file: " + fileName+"\n");
			}
			boolean expCtrlResult = SyncUtils.copyExpCtrlDataFile(oldSpjPath, "temperature");
			if (!expCtrlResult) {
				sb.append("Failed to copy exp ctrl file: " + fileName+"\n");
			}
			if (uiResult && expCtrlResult) {
				return true;
			} else {
				return false;
			}
		}
		// Any other name, and a failed ini copy, end here as failure; unknown names add no message
		// to sb.
		return false;
	}

}
