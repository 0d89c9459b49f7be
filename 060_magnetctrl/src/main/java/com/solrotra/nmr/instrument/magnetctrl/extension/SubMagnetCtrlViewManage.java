/*
 * Reads every contribution to the magnetctrl extension point and returns them as
 * SubMagnetCtrlViewPkg entries, sorted by their Index attribute.
 */
package com.solrotra.nmr.instrument.magnetctrl.extension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * 处理扩展点
 * 用于扩展更多的磁控界面
 */
public class SubMagnetCtrlViewManage {
	
	public static List<SubMagnetCtrlViewPkg> getSubMagnetCtrlViews() {
		List<SubMagnetCtrlViewPkg> list = new ArrayList<SubMagnetCtrlViewPkg>();
		//读取扩展点
		IConfigurationElement[] elem = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(ExtensionConst.INS_MAGNETCTRL_EXTENSION_ID);
		if (elem != null && elem.length > 0) {
			// 遍历扩展点
			for (int i = 0; i < elem.length; i++) {
				String name = elem[i].getAttribute(ExtensionConst.INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_NAME);
				// Integer.valueOf is not guarded, so a missing or non-numeric Index throws out of
				// the whole method and no list is returned.
				int index = Integer.valueOf(elem[i].getAttribute(ExtensionConst.INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_INDEX));
				SubMagnetCtrlViewPkg view = new SubMagnetCtrlViewPkg(name, index);
				
				String clsName = elem[i].getAttribute(ExtensionConst.INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_CLASS);
				// Elements without a Class attribute are skipped and never reach the list.
				if(clsName != null && clsName.length() > 0) {
					Object obj = null;
					try {
						// If creation fails, obj stays null and the entry is still added, just
						// without a handler.
						obj = elem[i].createExecutableExtension(ExtensionConst.INS_MAGNETCTRL_EXTENSION_ATTRIBUTE_CLASS);
					} catch (CoreException e) {
						e.printStackTrace();
					}

					if (obj instanceof SubMagnetCtrlViewHandler) {
						view.setHandler((SubMagnetCtrlViewHandler) obj);
					}

					// 按Index升序插入
					if(list.size() != 0) {
						// Insertion sort: the entry goes before the first entry whose index is
						// greater than or equal to its own. With equal indices, the entry read
						// later lands first. For indices read in the order 3a, 1, 3b the list
						// becomes [1, 3b, 3a].
						for(int j = 0; j<list.size(); j++) {
							if(index <= list.get(j).getIndex()) {
								list.add(j, view);
								break;
							}
							if (j == list.size() - 1) {
								list.add(view);
								break;
							}
						}
					} else {
						list.add(view);
					}
				}
			}
		}
		
		return list;
	}
}
