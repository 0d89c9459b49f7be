/*
 * Callback for adding, removing and clearing experiment rows in a table.
 */
package com.solrotra.nmr.automation.listener;

import com.solrotra.nmr.automation.expmanager.ExpData;

public interface IAutomationExpTableListener {
	void removeExp(ExpData expInfo);

	void addExp(ExpData expInfo, int addAtTop);

	void clearTable();
}
