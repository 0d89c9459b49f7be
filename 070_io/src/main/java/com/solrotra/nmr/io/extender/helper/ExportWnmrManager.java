/*
 * Loads every exportWnmr extension once, on the first getInstance call, and keeps each
 * IWnmrDataOut keyed by its type attribute. getDataWriter returns the one registered under the
 * Wnmr type.
 */
package com.solrotra.nmr.io.extender.helper;

import com.solrotra.nmr.io.interfaces.IWnmrDataOut;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ExportWnmrManager {
	
	Map<String, IWnmrDataOut> dataReaderMap = new ConcurrentHashMap<String, IWnmrDataOut>();
	private static ExportWnmrManager instance = null;
	private ExportWnmrManager() {
		loadExtensions();
	}
	
	public static ExportWnmrManager getInstance() {
		if(instance == null) {
			instance = new ExportWnmrManager();
		}
		return instance;
	}
	
	private void loadExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] items = reg.getConfigurationElementsFor(ExtensionContances.EXTENSION_ExportWnmr_ID);
		if (items == null || items.length == 0) {
			return;
		}
		
		for (IConfigurationElement ic : items) {
			String id = ic.getAttribute(ExtensionContances.ATTR_TYPE);
			try {
				Object object = ic.createExecutableExtension(ExtensionContances.ATTR_CLASS);
				if (object != null && object instanceof IWnmrDataOut) {
					// A repeated type replaces the earlier entry. An element whose class is not an
					// IWnmrDataOut, or fails to load, is left out with only a printed trace.
					dataReaderMap.put(id, (IWnmrDataOut)object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public IWnmrDataOut getDataWriter() {
		String type = "";
		type = ExtensionContances.TYPE_WNMR;

		// Returns null when no exportWnmr extension declared type Wnmr. Unlike the Party3 writer,
		// no vendor is set on the result.
		IWnmrDataOut dor = dataReaderMap.get(type);
		
		return dor;
	}


}
