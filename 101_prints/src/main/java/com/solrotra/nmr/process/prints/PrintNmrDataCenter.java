package com.solrotra.nmr.process.prints;

import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;

/**
 * Description:Active printed workspace.
 */

public class PrintNmrDataCenter {

	private NmrDataID activeWsID = null;
	private WorkSpace activeWs = null;
	private static PrintNmrDataCenter nmrDataCenter = null;

	private PrintNmrDataCenter() {
	}

	/**
	 * The instance is created on the first call, with no locking.
	 */
	public static PrintNmrDataCenter getInstance() {
		if (nmrDataCenter == null) {
			nmrDataCenter = new PrintNmrDataCenter();
		}
		return nmrDataCenter;
	}

	/**
	 * Returns active workspace in this center
	 * 
	 * @return this center's active workspace
	 */
	public WorkSpace getActiveWorkSpace() {
		return activeWs;
	}

	public NmrDataID getActiveNmrDataSetID() {
		return activeWsID;
	}

	/**
	 * Sets the active workspace for this center
	 * 
	 * @param activeWs
	 *            The activeWs to set.
	 */
	public void setActiveWorkSpace(WorkSpace activeWs, NmrDataID activeWsID) {
		// The workspace and its ID are set together so they always describe the same data.
		this.activeWs = activeWs;
		this.activeWsID = activeWsID;
	}

}
