/*
 * The first getInstance call builds the one instance, and its constructor collects every
 * importParty3 extension into a map from type attribute to IDataIn. getDataReader turns a vendor
 * into a type key, fetches the shared reader, and sets its vendor before returning it.
 */
package com.solrotra.nmr.io.extender.helper;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.io.interfaces.IDataIn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ImportParty3Manager {
	
	Map<String, IDataIn> dataReaderMap = new ConcurrentHashMap<String, IDataIn>();
	private static ImportParty3Manager instance = null;
	private ImportParty3Manager() {
		loadExtensions();
	}
	
	public static ImportParty3Manager getInstance() {
		if(instance == null) {
			instance = new ImportParty3Manager();
		}
		return instance;
	}
	
	private void loadExtensions() {
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] items = reg.getConfigurationElementsFor(ExtensionContances.EXTENSION_ImportParty3_ID);
		if (items == null || items.length == 0) {
			return;
		}
		
		for (IConfigurationElement ic : items) {
			// The type attribute becomes the map key. A null type is rejected by the concurrent
			// map and ends up in the catch, just like a failed class load.
			String id = ic.getAttribute(ExtensionContances.ATTR_TYPE);
			try {
				Object object = ic.createExecutableExtension(ExtensionContances.ATTR_CLASS);
				if (object != null && object instanceof IDataIn) {
					dataReaderMap.put(id, (IDataIn)object);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public IDataIn getDataReader(CommonStruct.DataVendor dv) {
		String type = "";
		// Vendor to key: BRUKER or SPINSTUDIO gives BS, VARIAN gives Varian, and anything else
		// returns null without touching the map.
		if(dv == CommonStruct.DataVendor.BRUKER) type = ExtensionContances.TYPE_BRUKERANDSPINSTUDIO;
		else if(dv == CommonStruct.DataVendor.SPINSTUDIO) type = ExtensionContances.TYPE_BRUKERANDSPINSTUDIO;
		else if(dv == CommonStruct.DataVendor.VARIAN) type = ExtensionContances.TYPE_VARIAN;
		else return null;
		
		IDataIn dor = dataReaderMap.get(type);
		if(dor != null)
		{
			// Changes the one shared reader, so if callers ask for BRUKER and then SPINSTUDIO,
			// both end up holding an object set to SPINSTUDIO.
			dor.setDataVendor(dv);
		}
		
		return dor;
	}

}
