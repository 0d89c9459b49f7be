/*
 * Handles configuration sync for the spin settings file. getSyncFileList offers one SyncFileInfo
 * per name in SpinSyncConst.SYNCFILES. executeSync walks the caller's list and, for each entry
 * that is marked for sync and named as the spin file, copies that file from the old project path
 * and reloads SpinManager's spin parameters.
 */
package com.solrotra.nmr.instrument.spin.method;

import com.solrotra.nmr.common.interfaces.configssync.IConfigsSync;
import com.solrotra.nmr.common.param.SyncFileInfo;
import com.solrotra.nmr.common.util.SyncUtils;
import com.solrotra.nmr.instrument.spin.exp.SpinManager;
import com.solrotra.nmr.instrument.spin.param.SpinSyncConst;

import java.util.ArrayList;
import java.util.List;

public class SyncSpinSettingImp implements IConfigsSync {

	@Override
	public List<SyncFileInfo> executeSync(String oldSpjPath, String oldVersion, List<SyncFileInfo> fileList,
			StringBuilder sb) {
		List<SyncFileInfo> list = fileList;

		// The caller's list is updated in place and returned as the same object; status 1 means
		// copied and 0 means failed.
		for (SyncFileInfo fileinfor : list) {
			if (fileinfor.isSync() && fileinfor.getName().equals(SpinSyncConst.SPINFILE)) {
				if (executeSyncSpinFile(oldSpjPath, sb)) {
					fileinfor.setSyncStatus(1);
				} else {
					fileinfor.setSyncStatus(0);
				}
			}
		}
		return list;
	}

	@Override
	public List<SyncFileInfo> getSyncFileList() {
		List<SyncFileInfo> list = new ArrayList<SyncFileInfo>();
		for (String fileName : SpinSyncConst.SYNCFILES) {
			list.add(new SyncFileInfo(fileName));
		}
		return list;
	}

	private boolean executeSyncSpinFile(String oldSpjPath, StringBuilder sb) {
		// copy SpinParams.xml过来
		boolean docp = SyncUtils.copyUIConfigFile(oldSpjPath, SpinSyncConst.SPINFILE);
		if (docp) {
			// 重新加载spinparam参数
			SpinManager.getInstance().loadSpinParams();
			return true;
		} else {
			// Parameters are reloaded only after a successful copy; a failure appends one line to
			// the caller's StringBuilder.
			sb.append("Failed to copy UI file: " + SpinSyncConst.SPINFILE + "\n");
			return false;
		}
	}
}
