/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (037 NMRConsole implements it and compares the status with SCRIPT_END), not from EASE.
 */
package org.eclipse.ease;

/**
 * Told by an engine when each script starts and ends, on the engine thread.
 */
public interface IExecutionListener {

	int SCRIPT_START = 1;

	int SCRIPT_END = 2;

	void notify(IScriptEngine engine, Script script, int status);
}
