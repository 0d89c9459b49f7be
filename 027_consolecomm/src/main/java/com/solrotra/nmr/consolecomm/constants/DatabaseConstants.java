/*
 * Enumerates five database connection kinds; each constant's name() returns its spelling as
 * written.
 */
package com.solrotra.nmr.consolecomm.constants;

public class DatabaseConstants {
	// 数据库连接名称
	public enum dbConnType {
		Global,
		Automation,
		ExpCatalog,
		Accounting,
		Gxp
	};
}
