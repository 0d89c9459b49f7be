/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (036 ScriptEngineLauncher), not from EASE.
 */
package org.eclipse.ease.service;

import java.util.Collection;

public interface IScriptService {

	/** The engine contributed with this id, or null. */
	EngineDescription getEngineByID(String engineID);

	/** The first engine contributed for this language, or null. */
	EngineDescription getEngine(String language);

	/** Every contributed engine, in registry order. */
	Collection<EngineDescription> getEngines();
}
