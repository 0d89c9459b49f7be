/*
 * Read-only holder of a table column's name, width and whether that column is displayed.
 */
package com.solrotra.nmr.automation.view;

public class TableHeader {
	
	private String tableName;
	private int tableWidth;
	private boolean display;
	
	public String getTableName() {
		return tableName;
	}
	public int getTableWidth() {
		return tableWidth;
	}
	public boolean isDisplay() {
		return display;
	}
}
