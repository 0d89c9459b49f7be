/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (036 ScriptEngineLauncher: new BootStrapper().createEngine(engine) before schedule()),
 * not from EASE.
 */
package org.eclipse.ease.modules;

import org.eclipse.ease.IScriptEngine;

/**
 * Readies a new engine for scripts: gives it the environment, whose loadModule(name) brings in
 * the modules contributed to org.eclipse.ease.modules.
 */
public class BootStrapper {

	public void createEngine(IScriptEngine engine) {
		engine.wrapModule(null, new EnvironmentModule(engine));
	}
}
