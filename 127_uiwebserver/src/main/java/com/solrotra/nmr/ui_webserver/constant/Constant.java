/*
 * Holds the fixed strings and numbers the web-server bundle shares. These are relative request
 * paths on the monitoring server for uploads, user binding checks, pending experiments, reports
 * and power commands, the form field names under which payloads are posted, server-name keys, and
 * numeric error and end-flag values.
 */
package com.solrotra.nmr.ui_webserver.constant;

public class Constant {

	/**
	 * Paths begin with / and carry no host; callers such as RemoteMonitorThread pass them to
	 * UploadUtil together with a server name.
	 */
	public final static String UPLOAD_SPEC_URL = "/Monitor/upload/spec.do";
	public final static String UPLOAD_EXPINFO_URL = "/Monitor/upload/expinfo.do";
	public final static String UPLOAD_SCAN_URL = "/Monitor/upload/scan.do";
	public final static String UPLOAD_HOSTID_URL = "/Monitor/upload/hostid.do";
	public static final String UPLOAD_ADD_AUTO_RES_URL = "/Monitor/upload/pendingexpRes.do";
	public static final String UPLOAD_HAS_PENDING_EXPS_URL = "/Monitor/upload/pendingexps.do";
	public final static String CLOSE__URL = "/Monitor/upload/close.do";
	public static final String CHECK_USER="/Monitor/ssj/user/bindCheck.do";
	public static final String CHECK_USER_RESULT="/Monitor/ssj/user/bindCheckResult.do";
	public static final String UPLOAD_SOLVENTS_URL="/Monitor/upload/solvents.do";
	public static final String UPLOAD_TEMPLATES_URL="/Monitor/upload/templates.do";
	public final static String SEND_PENDINGEXP_URL = "/Monitor/ssj/exp/pendingexps.do";
	public final static String SEND_PENDINGEXP_RES_URL = "/Monitor/ssj/exp/pendingexpRes.do";
	public final static String ADD_PENDINGEXP_RES_URL = "/Monitor/ssj/exp/addAutoExpRes.do";
	public final static String UPLOAD_REPORT_UEL = "/Monitor/ssj/exp/report.do";
	public final static String GET_POWER_CMD = "/Monitor/ssj/exp/getPowerCmd.do";
	
	/**
	 * Request parameter names for the posted payloads; UPLOAD_INPUT_NAME_HOSTID and
	 * CLOSE_INPUT_NAME_HOSTID hold the same name.
	 */
	public final static String UPLOAD_INPUT_NAME_EXPINFO = "expinfoString";
	public final static String UPLOAD_INPUT_NAME_SCAN = "scanString";
	public final static String UPLOAD_INPUT_NAME_HOSTID = "hostId";
	public final static String UPLOAD_INPUT_NAME_SPEC = "specString";
	public final static String CLOSE_INPUT_NAME_HOSTID = "hostId";	
	public final static String HAS_PENDING_EXPS = "haspendingexps";
	public final static String UPLOAD_INPUT_NAME_EXPCODE = "expcode";
	public final static String UPLOAD_INPUT_NAME_RESULT = "result";
	public final static String UPLOAD_INPUT_NAME_EXPCODES = "expcodes";
	public final static String UPLOAD_INPUT_NAME_MESSAGES = "msg";
	public final static String UPLOAD_INPUT_NAME_SOLVENTS = "solvents";
	public final static String UPLOAD_INPUT_NAME_TEMPLATES = "templates";
	
    public final static String SERVER_NAME_REMOTEMONITOR = ""; 
	
    public final static String SERVER_NAME_GXP = "";
	
    /**
     * Unlike the two names above, this key is non-empty.
     */
    public final static String SERVER_NAME_METABOLOMICS = "Metabolomics";
    
    /**
     * Used by GxPExpThread; unlike UPLOAD_EXPINFO_URL it has no /Monitor prefix.
     */
    public final static String UPLOAD_EXPINFO_GXPURL = "/upload/expinfo.do";

	/**
	 * Numeric codes, unlike the string "200" that SendRequestThread compares response codes
	 * against.
	 */
	public final static Integer ERROR_CODE_INSTPWD = 61000;

	public final static Integer ERROR_CODE_PARAMS = 61001;
	
	/**
	 * Boxed Integer, so compare with equals rather than == outside the small-value cache.
	 */
	public final static Integer END_FLAG_YES = 1;	
}
