/*
 * Loads processing-algorithm contributions from the registry and wraps each whose class extends
 * AbstractNmrProcess in a ProcessAlgorithmBean with its id, name, after id and type. It follows
 * the other providers: a lazily created singleton, null when nothing is registered, first
 * occurrence of an id kept, results in registry order.
 */
package com.solrotra.nmr.process.custom.extensions.provider;

import com.solrotra.nmr.process.custom.extensions.beans.ProcessAlgorithmBean;
import com.solrotra.nmr.process.custom.extensions.interfaces.AbstractNmrProcess;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * 处理算法扩展点提供
 * 
 */
public class ProcessAlgorithmProvider {

	private String ID = "com.solrotra.nmr.process.custom.extensions.algorithm";

	public static ProcessAlgorithmProvider instance;

	private ProcessAlgorithmProvider() {

	}

	public static synchronized ProcessAlgorithmProvider getInstance() {
		if (instance == null) {
			instance = new ProcessAlgorithmProvider();
		}
		return instance;
	}

	public List<ProcessAlgorithmBean> loadExtensions() {
		IConfigurationElement[] element = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(ID);
		if (element == null || element.length == 0) {
			return null;
		}
		IConfigurationElement tElement;
		List<ProcessAlgorithmBean> processAlgorithmBeans = new ArrayList<ProcessAlgorithmBean>();
		List<String> tabIdCache = new ArrayList<String>();
		for (int i = 0; i < element.length; i++) {
			tElement = element[i];
			ProcessAlgorithmBean processAlgorithmBean = new ProcessAlgorithmBean();
			String tempId = tElement
					.getAttribute("id");
			processAlgorithmBean.setId(tempId);
			// Duplicate ids are dropped even when the earlier entry failed to instantiate, because
			// the id is cached first.
			if (tabIdCache.contains(processAlgorithmBean.getId())) {
				continue;
			}
			tabIdCache.add(processAlgorithmBean.getId());

			String processName = tElement
					.getAttribute("name");
			processAlgorithmBean.setName(processName);
	        
			// The after and type attributes are stored as given, possibly null; this method does
			// not order algorithms by them.
			String afterId = tElement.getAttribute("after");
			processAlgorithmBean.setAfterId(afterId);
	        
			String processType = tElement.getAttribute("type");
			processAlgorithmBean.setType(processType);
	        
			String processAlogithemStr = tElement
					.getAttribute("class");
			Object tabClass = null;
			try {
				if (!processAlogithemStr.isEmpty()) {
					tabClass = tElement
							.createExecutableExtension("class");
					// Classes that do not extend AbstractNmrProcess are dropped silently, while a
					// CoreException is printed and that entry skipped.
					if (tabClass instanceof AbstractNmrProcess) {
						processAlgorithmBean
								.setProcess((AbstractNmrProcess) tabClass);
						processAlgorithmBeans.add(processAlgorithmBean);
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return processAlgorithmBeans;
	}

}
