/*
 * String constants for role names, permission names and the three parameter-edit modes a role can
 * hold: General, All and Customize.
 */
package com.solrotra.nmr.automation.constants;

public class RolePermisConstants {

	
	public static final String ROLE_NAME_ADMIN = "admin";
	public static final String ROLE_NAME_GENERAL = "General";
	public static final String ROLE_NAME_GXP = "GxP";
	
	public static final String PERMIS_NAME_PERFERENCE = "Perference";
	public static final String PERMIS_NAME_PARAM_EDIT = "Parameter Edit";
	public static final String PERMIS_NAME_PRIORITY = "Priority";
	public static final String PERMIS_NAME_ACCOUNTING = "Accounting";
	public static final String PERMIS_NAME_DELETE = "Delete";
	public static final String PERMIS_NAME_PAUSE = "Pause";
	public static final String PERMIS_NAME_CLEAR_DONE = "Clear Done";
	public static final String PERMIS_NAME_COPY = "Copy";
	public static final String PERMIS_NAME_STOPALL = "Stop All";
	public static final String PERMIS_NAME_EXIT = "Exit";
	public static final String PERMIS_NAME_SCHEDULED_EXP = "Scheduled Experiment";
	
	/**
	 * These are compared with a role's edit-params type: General locks advanced fields, and
	 * Customize limits editing to an allow list.
	 */
	public static final String PERMIS_EDIT_PARAM_GENERAL = "General";
	public static final String PERMIS_EDIT_PARAM_ALL = "All";
	/**
	 * The value ends with the zero-width non-joiner U+200C, so a stored role value must carry the
	 * same trailing character to match with equals.
	 */
	public static final String PERMIS_EDIT_PARAM_CUSTOMIZE = "Customize\u200c";
	
}
