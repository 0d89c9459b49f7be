/*
 * Lazily created singleton that maps each NmrDataID to its MultiSettings. get never returns null:
 * a missing entry is created and stored, so each entry stays in the map until remove is called for
 * its id.
 */
package com.solrotra.nmr.process.workspace.helper;

import com.solrotra.nmr.core.datacenter.NmrDataID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiSettingsManager {

	private static MultiSettingsManager instance = null;

	private Map<NmrDataID, MultiSettings> datas = new ConcurrentHashMap<NmrDataID, MultiSettings>();

	private MultiSettingsManager() {
	};

	public static MultiSettingsManager getInstance() {
		if (instance == null) {
			instance = new MultiSettingsManager();
		}
		return instance;
	}

	public void add(NmrDataID id, MultiSettings settings) {
		datas.put(id, settings);
	}

	/**
	 * 删除某一项时，要执行下面的remove方法，否则有可能存在内存泄漏
	 * 
	 * @param id
	 */
	public void remove(NmrDataID id) {
		datas.remove(id);
	}

	public MultiSettings get(NmrDataID id) {

		MultiSettings ms = datas.get(id);
		if (ms == null) {
			ms = new MultiSettings();
			add(id, ms);
		}
		return ms;
	}
}
