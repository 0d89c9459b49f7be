/*
 * Stands in for EASE (org.eclipse.ease): holds only the members our code calls, written from our
 * callers (037 NMRConsole reads getResult(); 036's engine creates and runs scripts), not from EASE.
 */
package org.eclipse.ease;

/**
 * A piece of script code handed to an engine, with the result it gets.
 */
public class Script {

	private final String code;

	private final ScriptResult result = new ScriptResult();

	public Script(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public ScriptResult getResult() {
		return result;
	}
}
