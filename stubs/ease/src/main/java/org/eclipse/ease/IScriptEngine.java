/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (036 ScriptEngineLauncher and Activator, 037 NMRConsole, and BootStrapper /
 * EnvironmentModule of this stand-in), not from EASE itself.
 */
package org.eclipse.ease;

import org.eclipse.ease.modules.ModuleDefinition;

/**
 * A script engine that runs scripts on a thread of its own once scheduled.
 */
public interface IScriptEngine {

	/** Starts the engine thread; scripts queued before run then. */
	void schedule();

	/** Stops the engine thread; scripts still queued are dropped. */
	void terminate();

	/** Whether terminate() closes the engine's output and error streams. */
	void setCloseStreamsOnTerminate(boolean closeStreams);

	void addExecutionListener(IExecutionListener listener);

	void removeExecutionListener(IExecutionListener listener);

	/**
	 * Puts each public @WrapToScript method of module into the engine as a script function named
	 * after the method and, if given, its alias. definition is null for the bootstrap module.
	 */
	void wrapModule(ModuleDefinition definition, Object module);
}
