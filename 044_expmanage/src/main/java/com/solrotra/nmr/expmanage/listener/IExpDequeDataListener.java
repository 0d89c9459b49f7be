/*
 * Callback with a single method asking the implementer to refresh its table view data.
 */
package com.solrotra.nmr.expmanage.listener;

public interface IExpDequeDataListener {
	public void updateTableViewData();
}
