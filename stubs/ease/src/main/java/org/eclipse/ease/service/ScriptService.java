/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (036 ScriptEngineLauncher: ScriptService.getService()), not from EASE.
 */
package org.eclipse.ease.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Engines read from the org.eclipse.ease.language contributions of the extension registry.
 */
public class ScriptService implements IScriptService {

	public static final String ENGINE_EXTENSION_POINT = "org.eclipse.ease.language";

	private static final ScriptService INSTANCE = new ScriptService();

	public static IScriptService getService() {
		return INSTANCE;
	}

	@Override
	public EngineDescription getEngineByID(String engineID) {
		for (EngineDescription description : getEngines())
			if (description.getId().equals(engineID))
				return description;
		return null;
	}

	@Override
	public EngineDescription getEngine(String language) {
		for (EngineDescription description : getEngines())
			if (language.equals(description.getLanguage()))
				return description;
		return null;
	}

	@Override
	public Collection<EngineDescription> getEngines() {
		List<EngineDescription> engines = new ArrayList<>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry != null)
			for (IConfigurationElement element : registry.getConfigurationElementsFor(ENGINE_EXTENSION_POINT))
				if ("engine".equals(element.getName()))
					engines.add(new EngineDescription(element));
		return engines;
	}
}
