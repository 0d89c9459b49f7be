/*
 * Callback that tells a listener to refresh its experiment record history.
 */
package com.solrotra.nmr.automation.listener;

public interface IExpRecordHistoryListener {
	public void updateExpHistory();
}
