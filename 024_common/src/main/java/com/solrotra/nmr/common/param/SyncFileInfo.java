package com.solrotra.nmr.common.param;

/**
 * One settings file offered for synchronisation from an older installation. A listed file is
 * synchronised; the status is 1 after a successful copy, 0 after a failed one and -1 before.
 */
public class SyncFileInfo {
	private String name;
	private boolean sync = true;
	private int syncStatus = -1;

	public SyncFileInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSync() {
		return sync;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}
}
