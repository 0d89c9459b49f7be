/*
 * Looks up two OSGi services from the common bundle's context: the web-server gateway and the
 * user-permission service. The check methods store each found reference and service object in
 * static fields. checkGxpLogin sends a username and password to the GxP server through the gateway
 * and waits for the reply that carries the same request id. hasPermissions reads the
 * role-to-permission map in NmrUser.rolePermissions. The two audit methods share a start line kept
 * in AuditFileUploadManager: uploadAuditlogFirst sets it after the first upload, and syncAuditlog
 * sends only the lines after it and then moves it forward.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;
import com.solrotra.nmr.common.system.NmrUser;
import com.solrotra.nmr.logging.AuditFileUploadManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.logging.utils.FileSecurityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class GxPUtil {
	private static Logger logger = LoggerFactory.getLogger(GxPUtil.class);
	
	private static ServiceReference ref = null;
	private static IWebServerInterf webService = null;
	private static ServiceReference permisRef = null;
	private static IUserPermissions permisService = null;
	
	/**
	 * 获取webserver服务
	 */
	public static void checkWebService() {
		if(Activator.getContext() == null) {
			logger.error("Failed to get common context.");
			return;
		}
		ref = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if(ref == null) {
			logger.error("Failed to get GxP reference!");
			return;
		}
		webService = ((IWebServerInterf)Activator.getContext().getService(ref));
		if(webService == null) {
			Activator.getContext().ungetService(ref);
			return;
		}
	}
	
	/**
	 * 获取用户权限服务
	 */
	public static void checkPermisService() {
		if(Activator.getContext() == null) {
			logger.error("Failed to get common context.");
			return;
		}
		permisRef = Activator.getContext().getServiceReference(IUserPermissions.class.getName());
		if(permisRef == null) {
			logger.error("Failed to get permission reference!");
			return;
		}
		permisService = ((IUserPermissions)Activator.getContext().getService(permisRef));
		if(permisService == null) {
			Activator.getContext().ungetService(permisRef);
			return;
		}
	}
	
	/**
	 * GxP登录
	 * @param loginName
	 * @param pwd
	 * @param groupName
	 * @param isAutomation
	 * @return true only when the GxP server accepts the login name and password
	 */
	public static boolean checkGxpLogin(String loginName,String pwd,String groupName,boolean isAutomation) {
		// Cleared first because checkWebService returns early without touching webService when the
		// context or reference is missing; without this a service from an earlier call would pass
		// the null check below.
		webService = null;
		checkWebService();
		if(webService == null) {
			return false;
		}
		Map<String, Object> postParams = new HashMap<String, Object>();
		postParams.put("username", loginName);
		postParams.put("password", pwd);
		RequestInfo requestInfo = new RequestInfo();
		// A random UUID with its dashes removed (32 hex characters) names this request, and
		// waitResponseResult is called with the same id to pick out the matching reply.
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setRequestParams(postParams);
		requestInfo.setWaitResult(true);
		webService.sendRequest2WebServer(requestInfo, WebServerConstants.SEND_GXP_URL_CHECK_USERLOGIN);
		ResponseResult responseResult = webService.waitResponseResult(requestId);
		// No reply arrived for this id, so removeResponseResult is called for it before false is
		// returned.
		if(responseResult == null) {
			logger.error("responseResult == null");
			webService.removeResponseResult(requestId);
		}
		Activator.getContext().ungetService(ref);
		// Only a reply whose code is exactly the string "200" counts as a successful login; any
		// other code, or no reply, gives false.
		return responseResult != null && "200".equals(responseResult.getCode());
	}

	/**
	 * Returns true as soon as any role's list contains the type, and skips roles whose list is
	 * null or empty. For example, with {admin: [edit, delete], viewer: []}, "delete" gives true,
	 * while "export" gives false after both roles are checked.
	 */
	public static boolean hasPermissions(String permissionType) {
		if(permissionType.isEmpty()) {
			logger.error("The permission type is empty!");
			return false;
		}
		Map<String, List<String>> rolePermissions = NmrUser.rolePermissions;
		if(rolePermissions == null || rolePermissions.isEmpty()) {
			logger.error("Failed to get role permissions!");
			return false;
		}
		Iterator it = rolePermissions.keySet().iterator();
		while(it.hasNext()) {
			String key = (String) it.next();
			List<String> permisList = rolePermissions.get(key);
			if(permisList == null || permisList.isEmpty()) {
				continue;
			}
			if(permisList.contains(permissionType)) {
				//has permission , can operate
				return true;
				
			}
		}
		return false;
	}
	
	/**
	 * Runs the first upload on a new thread so the caller is not blocked. After success, the start
	 * line becomes the audit file's current line count, so the next sync sends only lines added
	 * later. After a failed upload or an I/O error, it becomes 0, so the next sync sends the whole
	 * file.
	 */
	public static void uploadAuditlogFirst() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(WebServerUtil.uploadAuditlogFirst()) {
						File auditFile = FileSecurityUtil.getAuditLogFile();
						long lines;
						try (Stream<String> s = Files.lines(Paths.get(auditFile.getPath()))) {
							lines = s.count();
						}
						//设置uploadlog结束行数，即本次从此行开始，同步到该行
						AuditFileUploadManager.getInstance().setStartLine((int)lines);
					}else {
						AuditFileUploadManager.getInstance().setStartLine(0);
						//登录失败或上传失败，需要重试并上传数据
						logger.error("Failed to upload audit file!");
					}
				} catch (IOException e) {
					AuditFileUploadManager.getInstance().setStartLine(0);
					logger.error("Failed to upload audit file2!" + e.getMessage());
					
				}
			}
		}).start();
	}
	public static void syncAuditlog() throws IOException{
		File auditFile = FileSecurityUtil.getAuditLogFile();
		int startLine = AuditFileUploadManager.getInstance().getStartLine();
		// A negative start line, such as the -1 set below while an upload runs, makes this call
		// return without sending anything.
		if(startLine < 0) {
			logger.error("audit start line < 0, line = " + startLine);
			return;
		}
		long lines;
		try (Stream<String> s = Files.lines(Paths.get(auditFile.getPath()))) {
			lines = s.count();
		}
		if(lines == startLine) {
			//audit log not change
			logger.debug("audit log not change, line = " + startLine);
			return;
		}else if(lines < startLine) {
			logger.error("audit file error!");
			return;
		}else {
			//sync audit log
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(auditFile)));
			int num = 0;
			String str = br.readLine();
			String syncStr = "";
			while(str != null) {
				num++;
				// num is the 1-based number of the line just read, so only lines numbered above
				// startLine are collected.
				if(startLine < num) {
					syncStr += str + "\r\n";
				}
				str = br.readLine();
			}
			br.close();
			// -1 is stored before uploading, so a sync that starts meanwhile stops at the negative
			// check instead of sending the same lines twice.
			AuditFileUploadManager.getInstance().setStartLine(-1);
			if(WebServerUtil.syncAuditLog(syncStr)) {
				//同步日志成功，则设置uploadlog结束行数
				AuditFileUploadManager.getInstance().setStartLine((int)lines);
			}else {
				// On failure the old start line is restored, so the same lines are sent again next
				// time.
				AuditFileUploadManager.getInstance().setStartLine(startLine);
			}
		}
	
	}
}
