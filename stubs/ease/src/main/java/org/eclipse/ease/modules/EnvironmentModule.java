/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (the scripts' loadModule('/Process/Ft'), loadModule('NmrParameterChange'), ...), not
 * from EASE.
 */
package org.eclipse.ease.modules;

import org.eclipse.ease.IScriptEngine;

/**
 * The module every engine gets from BootStrapper.
 */
public class EnvironmentModule {

	private final IScriptEngine engine;

	public EnvironmentModule(IScriptEngine engine) {
		this.engine = engine;
	}

	/**
	 * Creates the module named by its path ("/Process/Ft") or bare name ("NmrParameterChange")
	 * and puts its wrapped methods into the engine. Loading it again replaces its functions with
	 * those of a new instance.
	 */
	@WrapToScript
	public void loadModule(String name) {
		ModuleDefinition definition = ModuleDefinition.getDefinition(name);
		if (definition == null)
			throw new IllegalArgumentException("Could not find module \"" + name + "\"");
		engine.wrapModule(definition, definition.createModuleInstance());
	}
}
