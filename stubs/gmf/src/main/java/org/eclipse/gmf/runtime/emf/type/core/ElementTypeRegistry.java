/*
 * Stand-in for the GMF runtime's ElementTypeRegistry, called members only, written from our
 * callers: a map from id to element type, filled once from the contributions to the extension
 * point org.eclipse.gmf.runtime.emf.type.core.elementTypes (metamodel nsURI, metamodelType id,
 * name, eclass, edithelper) in the platform's extension registry.
 */
package org.eclipse.gmf.runtime.emf.type.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

public class ElementTypeRegistry {

	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.emf.type.core.elementTypes"; //$NON-NLS-1$

	private static ElementTypeRegistry instance;

	private final Map<String, IElementType> types = new HashMap<>();

	public static synchronized ElementTypeRegistry getInstance() {
		if (instance == null) {
			instance = new ElementTypeRegistry();
			IExtensionRegistry registry = RegistryFactory.getRegistry();
			if (registry != null) {
				for (IConfigurationElement metamodel : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
					for (IConfigurationElement type : metamodel.getChildren("metamodelType")) { //$NON-NLS-1$
						instance.register(new MetamodelType(metamodel.getAttribute("nsURI"), type)); //$NON-NLS-1$
					}
				}
			}
		}
		return instance;
	}

	/** Returns false when a type of the same id is already registered. */
	public synchronized boolean register(IElementType type) {
		return types.putIfAbsent(type.getId(), type) == null;
	}

	public synchronized IElementType getType(String id) {
		return types.get(id);
	}
}
