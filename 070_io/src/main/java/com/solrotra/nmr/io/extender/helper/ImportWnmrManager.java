/*
 * Collects the importWnmr extensions once, when getInstance first creates the instance, and serves
 * the IWnmrDataIn registered under type Wnmr.
 */
package com.solrotra.nmr.io.extender.helper;

import com.solrotra.nmr.io.interfaces.IWnmrDataIn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ImportWnmrManager {
	
	Map<String, IWnmrDataIn> dataReaderMap = new ConcurrentHashMap<String, IWnmrDataIn>();
	private static ImportWnmrManager instance = null;
	private ImportWnmrManager() {
		loadExtensions();
	}
	
	public static ImportWnmrManager getInstance() {
		if(instance == null) {
			instance = new ImportWnmrManager();
		}
		return instance;
	}
	
	private void loadExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] items = reg.getConfigurationElementsFor(ExtensionContances.EXTENSION_ImportWnmr_ID);
		if (items == null || items.length == 0) {
			return;
		}
		
		for (IConfigurationElement ic : items) {
			String id = ic.getAttribute(ExtensionContances.ATTR_TYPE);
			try {
				Object object = ic.createExecutableExtension(ExtensionContances.ATTR_CLASS);
				// Objects that do not implement IWnmrDataIn are dropped without a message.
				// Creation failures print a trace, and the loop moves on to the next element.
				if (object != null && object instanceof IWnmrDataIn) {
					dataReaderMap.put(id, (IWnmrDataIn)object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public IWnmrDataIn getDataReader() {
		String type = "";
		type = ExtensionContances.TYPE_WNMR;

		// The key is fixed, so the result is null only when no importWnmr extension declares type
		// Wnmr. If Wnmr is declared more than once, the last one read is kept.
		IWnmrDataIn dor = dataReaderMap.get(type);
		
		return dor;
	}


}
