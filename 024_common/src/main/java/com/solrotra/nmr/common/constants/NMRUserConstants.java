/*
 * Role names, string-coded role ids and the default group name for NMR users.
 */
package com.solrotra.nmr.common.constants;

public class NMRUserConstants {
	// user role
	public static final String NMR_USER_ROLE_SUPERADMIN = "superadmin";
	public static final String NMR_USER_ROLE_ADMINISTRATOR = "Administrator";
	public static final String NMR_USER_ROLE_ITADMINISTRATOR = "IT Administrator";
	public static final String NMR_USER_ROLE_GENERAL = "General";
	public static final String NMR_USER_ROLE_GUEST = "guest";

	/**
	 * Role ids are the strings "1" and "2", so compare them with equals rather than as numbers.
	 */
	public static final String USER_ROLE_ADMIN = "1";
	public static final String USER_ROLE_GUEST = "2";

	// default group name
	public static final String NAME_DEFAULT_GROUP = "Default";
}
