/*
 * Gathers the integration regions of the non-illustration diagrams in a print workspace and keeps
 * one shared total range on them, so all integrals are sized against the same maximum and minimum.
 * getAllDiagDatas climbs from one diagram's data to the workspace and collects each container's 1D
 * data. getAllIntegrations then flattens their PrintIntegration children. The two
 * calAllIntegrationsMaxMin overloads either rebuild the range from scratch or merge newly added
 * integrations into the existing range. Ranges are float pairs with the maximum at index 0 and the
 * minimum at index 1.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintIntegration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 处理打印相关的积分区域
 * 
 */
public class PrintIntegrateProcess {

	/**
	 * 获取所有显示图谱的DiagData
	 */
	public static List<PrintDiagData> getAllDiagDatas(PrintDiagData dd) {
		if (dd == null) {
			return null;
		}
		// The workspace is two levels up from the data; null is returned when that element is not
		// a PWorkspaceContainer.
		DPElement parent = dd.getParent().getParent();
		if (parent != null && parent instanceof PWorkspaceContainer) {
			PWorkspaceContainer wsContainer = (PWorkspaceContainer) parent;
			List<PrintDiagContainer> dcList = wsContainer.getNotIllustrations();
			List<PrintDiagData> ddList = new CopyOnWriteArrayList<PrintDiagData>();
			for (PrintDiagContainer dc : dcList) {
				PrintDiagData currDD = (PrintDiagData) dc
						.getProperty(DPElementType.DiagData1D);
				ddList.add(currDD);
			}
			return ddList;
		}
		return null;
	}

	/**
	 * 计算所有积分区域的最大值和最小值,并赋值给各区域的totalMaxMin字段
	 */
	public static void calAllIntegrationsMaxMin(List<PrintDiagData> dds) {
		// The sentinels start the max at -MAX_VALUE and the min at MAX_VALUE, so the first
		// integration replaces both. Example: ranges [5, 1] and [8, 2] give [8, 1].
		float[] maxMin = { -Float.MAX_VALUE, Float.MAX_VALUE };

		// 获取所有的积分区域
		List<PrintIntegration> totalInteg = getAllIntegrations(dds);
		// 没有积分
		if (totalInteg == null || totalInteg.isEmpty()) {
			return;
		}
		for (PrintIntegration igt : totalInteg) {
			float[] currMaxMin = igt.getMaxMin();
			if (currMaxMin[0] > maxMin[0]) {
				maxMin[0] = currMaxMin[0];
			}
			if (currMaxMin[1] < maxMin[1]) {
				maxMin[1] = currMaxMin[1];
			}
		}
		NmrDPLog.proLogger().debug("Integration's MaxMin is " + maxMin[0] + ", " + maxMin[1]);
		
		for (PrintIntegration igt : totalInteg) {
			// Each integration gets its own copy, so changing one array later leaves the others
			// alone.
			igt.setToTalMaxMin(maxMin.clone());
		}
	}

	/**
	 * 获取所有展示图谱的积分区域
	 */
	public static List<PrintIntegration> getAllIntegrations(
			List<PrintDiagData> dds) {
		// Null or empty input returns null, not an empty list.
		if (dds == null || dds.isEmpty()) {
			return null;
		} else {
			List<PrintIntegration> igts = new CopyOnWriteArrayList<PrintIntegration>();
			for (PrintDiagData dd : dds) {
				igts.addAll(dd.getChildren(PrintIntegration.class));
			}
			return igts;
		}
	}

	/**
	 * 设置积分区域的total最大值和total最小值
	 */
	public static void calAllIntegrationsMaxMin(List<PrintDiagData> dds,
			List<PrintIntegration> newIgtList) {

		// 所有已存在的积分曲线
		List<PrintIntegration> oldIntegList = getAllIntegrations(dds);
		float[] oldMaxMin = { -Float.MAX_VALUE, Float.MAX_VALUE };

		// 没有已存在的积分！
		if (oldIntegList == null || oldIntegList.isEmpty()) {
			// 默认
		} else {
			// Existing integrations are taken to share one total range, so the first one's range
			// stands for all of them.
			oldMaxMin = oldIntegList.get(0).getTotalMaxMin();
		}

		// new Integration's MaxMin
		float[] newMaxMin = calIntegrationsMaxMin(newIgtList);

		// new Integrations' MaxMin all < old MaxMin
		if (oldMaxMin[0] > newMaxMin[0] && oldMaxMin[1] < newMaxMin[1]) {
			for (PrintIntegration igt : newIgtList) {
				igt.setToTalMaxMin(oldMaxMin.clone());
			}
			return;
		}

		// some parts of new Integrations' MaxMin >= old MaxMin
		newMaxMin[0] = Math.max(oldMaxMin[0], newMaxMin[0]);
		newMaxMin[1] = Math.min(oldMaxMin[1], newMaxMin[1]);
		for (PrintIntegration igt : newIgtList) {
			igt.setToTalMaxMin(newMaxMin.clone());
		}
		if (oldIntegList != null) {
			for (PrintIntegration igt : oldIntegList) {
				igt.setToTalMaxMin(newMaxMin.clone());
			}
		}
		
	}

	/******************************* Private Method *********************************/

	/**
	 * 获取积分切片列表中积分的最大值和最小值
	 */
	private static float[] calIntegrationsMaxMin(
			List<PrintIntegration> totalInteg) {
		// Null or empty input returns the sentinel pair unchanged.
		float[] maxMin = { -Float.MAX_VALUE, Float.MAX_VALUE };
		if (totalInteg == null || totalInteg.isEmpty()) {
			return maxMin;
		}
		for (PrintIntegration igt : totalInteg) {
			float[] currMaxMin = igt.getMaxMin();
			if (currMaxMin[0] > maxMin[0]) {
				maxMin[0] = currMaxMin[0];
			}
			if (currMaxMin[1] < maxMin[1]) {
				maxMin[1] = currMaxMin[1];
			}
		}
		return maxMin;
	}

}
