/*
 * Templates for String.format that build SQL statements: select all, conditional select,
 * conditional update and single-row insert, with each %s filled in as given.
 */
package com.solrotra.nmr.automation.database;

/**
 * SQL statement templates.
 *
 */
interface Constants {
	/* Common SQL statement */
	String SELECT_ALL = "SELECT %s From %s;";
	String SELECT_CONDITIONAL = "SELECT %s From %s WHERE %s;";
	String UPDATE_CONDITIONAL = "UPDATE %s SET %s WHERE %s;";
	String INSERT_A_RECORD = "INSERT INTO %s VALUES %s;";
	
}
