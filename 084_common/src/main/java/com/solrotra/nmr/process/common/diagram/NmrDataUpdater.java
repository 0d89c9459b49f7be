/*
 * Turns an NmrDataID into a two-element list of file path then tree path and hands it to a
 * listener registry, so the UI side can redraw FID or spectrum views, change reference data,
 * switch pages or reset the Y scale. Every method logs an error and does nothing when the id is
 * null. No state is kept between calls; each call builds its own list and fires one event.
 */
package com.solrotra.nmr.process.common.diagram;

import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.utils.DPListeners;

import java.util.LinkedList;
import java.util.List;

/**
 * 数据绘图更新辅助类
 * 
 * <p>
 * 通过监听器发出更新消息，由界面完成绘图刷新。
 * </p>
 */
public class NmrDataUpdater {
	public static void UpdateFid(NmrDataID id, boolean checkProcessState) {
		if (id == null) {
			NmrDPLog.proLogger().error("Input id is null!");
			return;
		}

		// The listener payload is ordered: index 0 is the file path and index 1 is the tree path,
		// the same order every method here uses.
		List<String> nmrDataID = new LinkedList<String>();
		nmrDataID.add(id.filePath);
		nmrDataID.add(id.treePath);

		// True fires the refresh event and false fires the update event; how they differ is
		// decided by whoever handles them.
		if (checkProcessState) {
			NmrListeners.getInstance().fireFidRefresh(nmrDataID);
		} else {
			NmrListeners.getInstance().fireFidUpdate(nmrDataID);
		}
	}

	public static void UpdateSpec(NmrDataID id, boolean checkProcessState) {
		if (id == null) {
			NmrDPLog.proLogger().error("Input id is null!");
			return;
		}

		List<String> nmrDataID = new LinkedList<String>();
		nmrDataID.add(id.filePath);
		nmrDataID.add(id.treePath);

		if (checkProcessState) {
			NmrListeners.getInstance().fireSpecRefresh(nmrDataID);
		} else {
			NmrListeners.getInstance().fireSpecUpdate(nmrDataID);
		}

	}

	public static void UpdateRefer(NmrDataID idID, List<Double> reffrqOld) {
		if (idID == null) {
			NmrDPLog.proLogger().error("Input id is null!");
			return;
		}

		List<String> nmrDataID = new LinkedList<String>();
		nmrDataID.add(idID.filePath);
		nmrDataID.add(idID.treePath);

		// The old reference frequencies are forwarded unchanged beside the id list.
		NmrListeners.getInstance().fireReferUpdate(nmrDataID, reffrqOld);
	}

	/**
	 * 切换页面至指定的index
	 * 
	 * @param idID
	 * @param idx 页面索引
	 */
	public static void switchPage(NmrDataID idID, int idx) {
		if (idID == null) {
			NmrDPLog.proLogger().error("Input id is null!");
			return;
		}

		List<String> nmrDataID = new LinkedList<String>();
		nmrDataID.add(idID.filePath);
		nmrDataID.add(idID.treePath);
		NmrListeners.getInstance().firePageSwitch(nmrDataID, idx);
	}

	public static void resetYScale(NmrDataID idID) {
		if (idID == null) {
			NmrDPLog.proLogger().error("Input id is null!");
			return;
		}

		List<String> nmrDataID = new LinkedList<String>();
		nmrDataID.add(idID.filePath);
		nmrDataID.add(idID.treePath);
		// Unlike the other methods, this event goes through DPListeners instead of NmrListeners.
		DPListeners.getInstance().fireResetYScale(nmrDataID);
	}
}
