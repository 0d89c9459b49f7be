/*
 * Callback that receives an automation error message as a plain string.
 */
package com.solrotra.nmr.automation.listener;

public interface IAutomationErrorListener {
	void handleAutomationError(String err);
}
