/*
 * Holds shared constants for user management: localized role names, permission group names, the
 * default login and group, numeric role codes, the default permission names, the H2 connection
 * settings, database names and login status codes.
 */
package com.solrotra.nmr.usermanage.constants;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.usermanage.utils.Messages;

public class UserConstants {
	
	/**
	 * Read from Messages when this class loads, so they follow the locale active at that moment.
	 */
	public static final String ROLE_NAME_ADMINISTRATOR = Messages.UserConstants_role_admin;
	public static final String ROLE_NAME_GUEST = Messages.UserConstants_role_guest;
	public static final String ROLE_NAME_SUPERADMIN = Messages.UserConstants_role_superadmin;
	public static final String ROLE_NAME_NORMAL = Messages.UserConstants_role_normal;
	
	public static final String GROUP_NAME_BASIC = "General"; //$NON-NLS-1$
	public static final String GROUP_NAME_ADVANCE = "Advanced"; //$NON-NLS-1$

	public static final String DEFAULT_LOGINNAME = "admin";
	public static final String DEFAULT_GROUP = "Default";
	
	public static final int USER_ROLE_ADMIN = 1;
	public static final int USER_ROLE_NORMAL = 2;
	
	/**
	 * Permission names are plain English strings, not Messages entries, so they stay the same
	 * under every locale. The field is not final, so the array can be replaced at runtime.
	 */
	public static String[] defaultPermissions = {
		"Tuning Control", "Tuning Settings", "Tuning Calibration", "Lock Control", "Lock Settings", "Auto Z0", "Manual Shimming", "Search Shimming","Search Shimming Settings",
		"Smart Shimming", "Smart Shimming Settings","3D Smart Shimming", "3D Smart Shimming Settings", "Temperature Control", "Temperature Settings",
		"Temperature Curve Calibration", "Spin Control", "Spin Settings", "He/N2 Control", "He/N2 Settings","Acquiring", "Fourier Transform",
		"Phase Correction", "Baseline Correction", "Tilt", "Eliminate t1 Noise", "Symmetry", "NUS", "Print", "Import", "Export", "Reference",
		"Peak Picking", "Integration", "Multiple Spectrum Display", "Fitting","Signal/Noise Ratio", "Resolution", "Multiplet Analysis",
		"syscf", "PS Editor", "Shape Kit", "Python Editor", "Template Editor", "Burning Firmware","Esign","Mapper","Configuration Synced",
		"User Management","Role Management","Permissions Management", "User Security", "Lock / UnLock Data", "UnLock All Data", "qNMR (Internal)", "qNMR (External)"
	};
	

	/**
	 * Built once at class load, e.g. a data path of /data gives "jdbc:h2:/data/database/data".
	 */
	public static final String JDBC_URL = "jdbc:h2:" + SystemPathManager.getDataPath().getPath() + "/database/data";

	public static final String USER = "db_user";

	public static final String PASSWORD = "<DB_PASSWORD>";

	public static final String DB_GLOBAL = "Global"; //$NON-NLS-1$
	public static final String DB_AUTOMATION = "Automation"; //$NON-NLS-1$
	public static final String DB_ACCOUNTING = "Accounting"; //$NON-NLS-1$
	
	/**
	 * Error is the only negative value, so a test such as status > 0 matches only success.
	 */
	public static final int GXP_USER_LOGIN_ERROR = -1;
	public static final int GXP_USER_LOGIN_LOADING = 0;
	public static final int GXP_USER_LOGIN_SUCCESS = 1;
}
