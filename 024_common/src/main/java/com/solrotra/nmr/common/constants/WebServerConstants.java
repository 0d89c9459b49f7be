/*
 * Holds shared identifiers for talking to two web servers. It pairs numeric server ids with server
 * names and defines the setting keys for each server. It also names the request parameters and
 * lists relative request paths. Each path starts with "/" and contains no host or port. Each field
 * is public static, and none is final.
 */
package com.solrotra.nmr.common.constants;

/**
 * 服务器各种static标识
 */
public class WebServerConstants {

    /**
     * The ids pair with the names below: 1 with "gxp", 2 with "remotemonitor".
     */
    public static int SERVER_GXP = 1;
    public static int SERVER_REMOTEMONITOR = 2;
    public static String SERVER_NAME_GXP = "gxp";
    public static String SERVER_NAME_REMOTEMONITOR = "remotemonitor";
    /**
     * These keys read a server's settings: whether it is on, its address, its port and its
     * interval time.
     */
    public static String SERVER_PARAM_NAME_ENABLE = "enable";
    public static String SERVER_PARAM_NAME_IP = "ip";
    public static String SERVER_PARAM_NAME_PORT = "port";
    public static String SERVER_PARAM_NAME_INTERVALTIME = "intervalTime";
    /**
     * These are the parameter names under which the two kinds of files are sent.
     */
    public static String SEND_PARAM_NMRFILE = "nmrfile";
    public static String SEND_PARAM_REPORTFILE = "reportfile";
    
    /**
     * These are the field names that identify the experiment, the host and the user in a request.
     */
    public static String SEND_PARAM_NAME_EXPCODE = "expcode";
    public static String SEND_PARAM_NAME_HOSTID = "hostId";
    public static String SEND_PARAM_NAME_USERNAME = "username";
    
    /**
     * Upload and experiment paths live under "/upload/".
     */
    public static String SEND_URL_TEST = "/upload/test.do";
    public static String SEND_URL_NMRFILE = "/upload/nmrfile.do";//上传nmr文件
    public static String SEND_URL_AUDITLOG = "/gxp/syncauditFirst.do";//上传审计追踪文件（账户第一次日志上传）
    public static String SEND_URL_AUTOSYNCAUDIT = "/gxp/autosyncaudit.do";//上传审计追踪文件（增量上传）
    public static String SEND_URL_EXPLIST = "/upload/expinfo.do";
    
    public static String SEND_URL_PENDINGEXP = "/upload/pendingexps.do";//获取待做实验列表
    public static String SEND_URL_PENDINGEXPRES = "/upload/pendingexpRes.do";
    //自动化任务
    public static String SEND_URL_ADD_AUTO_EXP_RES = "/upload/addAutoExpRes.do";
    
    //url
    public static String SEND_GXP_URL_CHECK_USERLOGIN = "/gxp/checklogin.do";
    /**
     * The GxP user paths share the "/gxp/" root with the audit-log paths above.
     */
    public static String SEND_GXP_URL_USER_PERMISSION = "/gxp/userpermission.do";
    public static String SEND_URL_DONEEXPINFO = "/upload/doneExpinfos.do";
    public static String SEND_URL_DONEEXPINFOBYEXPCODES = "/upload/doneExpinfosbyexpcodes.do";

    public static String URL_DOWNLOAD = "/gxp/downloadExpData.do";
    public static String SEND_URL_UPLOADTEST = "/upload/uploadtest.do";
    public static String SEND_URL_EXISTFILE = "/upload/getExistFileNames.do";
    public static String SEND_URL_SUBMIT = "/upload/submit.do";
    public static String SEND_URL_GETAPPROVERS = "/upload/approvers.do";
    public static String SEND_URL_APPROVERESULT = "/upload/approveResult.do";
    
    public static String SEND_URL_SOLVENTS = "/upload/uploadSolvents.do";
    public static String SEND_URL_TEMPLATES = "/upload/uploadTemplates.do";

    public static String SEND_URL_ERRORMSG = "/upload/sendExpErrorInfo.do";
    public static String SEND_URL_EXPSTATUSINFO = "/upload/expStatusInfo.do";
    //远程监控
    public static String SEND_URL_REPORT_MONITOR = "/Monitor/ssj/exp/report.do";
    public static String SEND_URL_POWER_CONTROL = "/Monitor/ssj/exp/powerControlRes.do";
}
