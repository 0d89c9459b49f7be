/*
 * Reads every exportParty3 extension once, when getInstance first builds the single instance, and
 * keeps each IDataOut keyed by its type attribute. getDataWriter then maps a DataVendor to one of
 * those keys. It sets the vendor on the shared writer before handing it back, so the vendor from
 * the latest call applies to every holder.
 */
package com.solrotra.nmr.io.extender.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.io.interfaces.IDataOut;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ExportParty3Manager {
	
	Map<String, IDataOut> dataReaderMap = new ConcurrentHashMap<String, IDataOut>();
	private static ExportParty3Manager instance = null;
	private ExportParty3Manager() {
		loadExtensions();
	}
	
	public static ExportParty3Manager getInstance() {
		if(instance == null) {
			instance = new ExportParty3Manager();
		}
		return instance;
	}
	
	private void loadExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] items = reg.getConfigurationElementsFor(ExtensionContances.EXTENSION_ExportParty3_ID);
		if (items == null || items.length == 0) {
			return;
		}
		
		for (IConfigurationElement ic : items) {
			String id = ic.getAttribute(ExtensionContances.ATTR_TYPE);
			try {
				Object object = ic.createExecutableExtension(ExtensionContances.ATTR_CLASS);
				if (object != null && object instanceof IDataOut) {
					// Elements with the same type overwrite each other, and the last one read
					// wins. A missing type makes the concurrent map reject the null key, which the
					// catch prints and skips.
					dataReaderMap.put(id, (IDataOut)object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public IDataOut getDataWriter(CommonStruct.DataVendor dv) {
		String type = "";
		// Bruker and SpinStudio share the BS writer, so SPINSTUDIO looks up BS. Any other vendor
		// returns null before the map is read.
		if(dv == CommonStruct.DataVendor.BRUKER) type = ExtensionContances.TYPE_BRUKERANDSPINSTUDIO;
		else if(dv == CommonStruct.DataVendor.SPINSTUDIO) type = ExtensionContances.TYPE_BRUKERANDSPINSTUDIO;
		else if(dv == CommonStruct.DataVendor.VARIAN) type = ExtensionContances.TYPE_VARIAN;
		else return null;
		IDataOut dor = dataReaderMap.get(type);
		if(dor != null)
		{
			dor.setDataVendor(dv);
		}
		return dor;
	}

}
