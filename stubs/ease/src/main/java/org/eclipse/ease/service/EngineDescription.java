/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (036 ScriptEngineLauncher: createEngine; MyAbstractScriptEngine keeps it), not from EASE.
 */
package org.eclipse.ease.service;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ease.IScriptEngine;

/**
 * One &lt;engine id name language class&gt; contribution to org.eclipse.ease.language.
 */
public class EngineDescription {

	private final IConfigurationElement element;

	public EngineDescription(IConfigurationElement element) {
		this.element = element;
	}

	public String getId() {
		return element.getAttribute("id");
	}

	public String getName() {
		return element.getAttribute("name");
	}

	public String getLanguage() {
		return element.getAttribute("language");
	}

	/** A new engine of the contributed class, or null when the class cannot be created. */
	public IScriptEngine createEngine() {
		try {
			Object engine = element.createExecutableExtension("class");
			if (engine instanceof IScriptEngine)
				return (IScriptEngine) engine;
		} catch (CoreException e) {
			System.err.println("Cannot create script engine " + getId() + ": " + e.getMessage());
		}
		return null;
	}
}
