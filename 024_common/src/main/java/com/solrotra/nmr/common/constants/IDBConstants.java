/*
 * Names of three databases and two administrator roles; both role strings equal NMRUserConstants'
 * NMR_USER_ROLE_ADMINISTRATOR and NMR_USER_ROLE_ITADMINISTRATOR values.
 */
package com.solrotra.nmr.common.constants;

public class IDBConstants {

	public static final String NAME_DB_GLOBAL = "Global";
	public static final String NAME_DB_AUTOMATION = "Automation";
	public static final String NAME_DB_ACCOUNTING = "Accounting";
	public static final String ROLE_NAME_ADMINISTRATOR = "Administrator";
	public static final String ROLE_NAME_ITADMINISTRATOR = "IT Administrator";

}
