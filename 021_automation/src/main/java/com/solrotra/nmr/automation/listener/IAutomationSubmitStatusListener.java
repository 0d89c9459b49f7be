/*
 * Callback that tells a listener to refresh its submit status.
 */
package com.solrotra.nmr.automation.listener;

public interface IAutomationSubmitStatusListener {
	void setSubmitStatus();
}
