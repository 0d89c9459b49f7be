package com.solrotra.nmr.automation.view;

import java.util.Map;

import org.eclipse.swt.widgets.Table;

/**
 *   Use IRowItem to display different items on table
 */

interface IRowItem {
	/**
	 * Adds this item to table using colCount columns. colSuccessMap is keyed by column index.
	 */
	public boolean attachToTable(Table table, int colCount, Map<Integer, Boolean> colSuccessMap);
}
