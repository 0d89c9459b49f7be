/*
 * Builds a single manager on the first getInstance call. It reads every contribution to the guide
 * extension point, instantiates each one's class attribute and files each INMRGuideProcess result,
 * by its name attribute, into one of two maps. The guide views fetch these maps and look up steps
 * by the names in ExtensionConstances. Loading runs only in the constructor, so contributions
 * added later are not seen.
 */
package com.solrotra.nmr.guide.util;

import com.solrotra.nmr.common.interfaces.INMRGuideProcess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 *
 * 用于NMR导航的扩展点加载和管理器
 */
public class GuideProcessManager {
	/**
	 * Keyed by the contribution's name attribute; a later contribution with the same name replaces
	 * the earlier one.
	 */
	Map<String,INMRGuideProcess> dataprocessGuideMap = new ConcurrentHashMap<String, INMRGuideProcess>();
	Map<String,INMRGuideProcess> experimentGuideMap = new ConcurrentHashMap<String, INMRGuideProcess>();

	private static GuideProcessManager instance;

	private GuideProcessManager(){
		loadExtensions();
	}

	public static GuideProcessManager getInstance(){
		if(instance == null){
			instance = new GuideProcessManager();
		} 
		return instance;
	}
	
	/**
	 * Returns the shared map itself, not a copy.
	 */
	public Map<String, INMRGuideProcess> getDPGuideMap(){
		return dataprocessGuideMap;
	}
	
	public Map<String, INMRGuideProcess> getExpGuideMap(){
		return experimentGuideMap;
	}
	
	private void loadExtensions() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(ExtensionConstances.EXTENSION_GUIDE);

		if (elements == null || elements.length == 0) {
			return;
		}

		for (IConfigurationElement element : elements) {
			String type = element.getAttribute(ExtensionConstances.ATTR_TYPE);
			String name = element.getAttribute(ExtensionConstances.ATTR_NAME);
			try {
				// If the class cannot be created, the exception is printed and the loop moves on.
				// An object that is not an INMRGuideProcess is silently left out.
				Object object=element.createExecutableExtension(ExtensionConstances.ATTR_CLASS);
				if(object instanceof INMRGuideProcess){
					if(ExtensionConstances.TYPE_EXPERIMENT.equals(type)){
						// A missing name attribute gives a null key, which ConcurrentHashMap
						// rejects by throwing; the catch below then skips that contribution.
						experimentGuideMap.put(name, (INMRGuideProcess)object);
					}else{
						dataprocessGuideMap.put(name, (INMRGuideProcess)object);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
}
