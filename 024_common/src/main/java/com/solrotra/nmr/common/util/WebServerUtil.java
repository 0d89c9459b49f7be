/*
 * Sends data and audit logs to web servers through the IWebServerInterf service found in the OSGi
 * registry. Each method gets the service, checks its inputs, and where relevant checks that the
 * target server type is enabled before delegating. Once getService has been called, each path
 * releases the service reference. sendData2WebServer only hands a request over, while
 * sendData2WebServerSync also fetches the response matched by the generated request id; both wrap
 * the parameters in a RequestInfo.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;
import java.util.UUID;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class WebServerUtil {
	
	public static Logger logger = LoggerFactory.getLogger(WebServerUtil.class);

	/**
	 * 发送数据到web端
	 * 
	 * @param serverType 服务器英文缩写，标识唯一性
	 * @param url 服务器地址
	 * @param paramMap 参数数据
	 * @return boolean 成功与否
	 */
	public static boolean sendData2WebServer(String serverType, String url, Map<String, Object> paramMap) {
		// Server type and url must be non-empty and the parameter map must hold at least one
		// entry; otherwise false is returned before the service is touched.
		if (null == serverType || serverType.isEmpty() || null == url || url.isEmpty()) {
			logger.error("null == serverType || serverType.isEmpty() || null == url || url.isEmpty()");
			return false;
		}

		if (null == paramMap || paramMap.isEmpty()) {
			logger.error("null == paramMap || paramMap.isEmpty()");
			return false;
		}

		ServiceReference webRf = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if (webRf == null) {
			logger.error("webRf == null");
			return false;
		}
		// Once getService has been called, the reference is released before every return, so each
		// get is paired with an unget.
		IWebServerInterf webServerInterf = (IWebServerInterf) Activator.getContext().getService(webRf);
		if (null == webServerInterf) {
			logger.error("webServerInterf == null");
			Activator.getContext().ungetService(webRf);
			return false;
		}

		// A disabled server type ends the call with false before any request is built.
		if (!webServerInterf.isWebServerEnable(serverType)) {
			Activator.getContext().ungetService(webRf);
			logger.error("The web server is not enabled!");
			return false;
		}

		RequestInfo requestInfo = new RequestInfo();
		// The request id is a random UUID with its dashes removed, so its 36 characters shrink to
		// 32 hex digits.
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(paramMap);
		requestInfo.setServerType(serverType);
		// Marks the request as one whose result is not awaited.
		requestInfo.setWaitResult(false);

		// 发送请求
		webServerInterf.sendRequest2WebServer(requestInfo, url);

		Activator.getContext().ungetService(webRf);
		// True only means the request was handed to the service; delivery is not confirmed here.
		return true;
	}

	/**
	 * 发送数据到web端,并等待响应结果
	 * 
	 * @param serverType 服务器英文缩写，标识唯一性
	 * @param url 服务器地址
	 * @param paramMap 参数数据
	 * @return boolean 成功与否
	 */
	public static boolean sendData2WebServerSync(String serverType, String url, Map<String, Object> paramMap) {
		if (null == serverType || serverType.isEmpty() || null == url || url.isEmpty()) {
			logger.error("null == serverType || serverType.isEmpty() || null == url || url.isEmpty()");
			return false;
		}

		if (null == paramMap || paramMap.isEmpty()) {
			logger.error("null == paramMap || paramMap.isEmpty()");
			return false;
		}

		ServiceReference webRf = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if (webRf == null) {
			logger.error("webRf == null");
			return false;
		}
		IWebServerInterf webServerInterf = (IWebServerInterf) Activator.getContext().getService(webRf);
		if (null == webServerInterf) {
			logger.error("webServerInterf == null");
			Activator.getContext().ungetService(webRf);
			return false;
		}

		if (!webServerInterf.isWebServerEnable(serverType)) {
			Activator.getContext().ungetService(webRf);
			logger.error("The web server is not enabled!");
			return false;
		}

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(paramMap);
		requestInfo.setServerType(serverType);
		// The id set above is the key later passed to waitResponseResult.
		requestInfo.setWaitResult(true);

		// 发送请求
		webServerInterf.sendRequest2WebServer(requestInfo, url);

		// 等待响应结果
		ResponseResult responseResult = webServerInterf.waitResponseResult(requestId);
		if (null == responseResult) {
			logger.error("responseResult == null");
			webServerInterf.removeResponseResult(requestId);
			Activator.getContext().ungetService(webRf);
			return false;
		}

		// Only code "200" counts as success; any other code returns false, and both branches
		// release the reference.
		if (responseResult.getCode().equals("200")) {
			Activator.getContext().ungetService(webRf);
			return true;
		} else {
			Activator.getContext().ungetService(webRf);
			return false;
		}
	}
	
	/**
	 * 是否启用web服务
	 * @return boolean
	 */
	public static boolean isWebServerEnable(String serverType) {
		// Same lookup as the senders, reduced to the enabled check: an empty server type, a
		// missing service or a disabled server each give false.
		if (null == serverType || serverType.isEmpty()) {
			logger.error("null == serverType || serverType.isEmpty()");
			return false;
		}
		
		ServiceReference webRf = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if (webRf == null) {
			logger.error("webRf == null");
			return false;
		}
		IWebServerInterf webServerInterf = (IWebServerInterf) Activator.getContext().getService(webRf);
		if (null == webServerInterf) {
			logger.error("webServerInterf == null");
			Activator.getContext().ungetService(webRf);
			return false;
		}
		
		if (! webServerInterf.isWebServerEnable(serverType)) {
			logger.error("Failed to obtain the server status of whether it is enabled!");
			Activator.getContext().ungetService(webRf);
			return false;
		}
		
		Activator.getContext().ungetService(webRf);
		return true;
	}
	
	/**
	 * 首先上传审计日志
	 * @return
	 */
	public static boolean uploadAuditlogFirst() {
		// Takes no input; the result is whatever the service's uploadAuditlogFirst reports, and a
		// failure is logged.
		ServiceReference webRf = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if (webRf == null) {
			logger.error("webRf == null");
			return false;
		}
		IWebServerInterf webServerInterf = (IWebServerInterf) Activator.getContext().getService(webRf);
		if (null == webServerInterf) {
			logger.error("webServerInterf == null");
			Activator.getContext().ungetService(webRf);
			return false;
		}
		
		if (! webServerInterf.uploadAuditlogFirst()) {
			logger.error("Failed to upload auditlog first!");
			Activator.getContext().ungetService(webRf);
			return false;
		}
		
		Activator.getContext().ungetService(webRf);
		return true;
	}
	
	/**
	 * 同步审计日志
	 * @param auditinfo
	 * @return
	 */
	public static boolean syncAuditLog(String auditinfo) {
		ServiceReference webRf = Activator.getContext().getServiceReference(IWebServerInterf.class.getName());
		if (webRf == null) {
			logger.error("webRf == null");
			return false;
		}
		IWebServerInterf webServerInterf = (IWebServerInterf) Activator.getContext().getService(webRf);
		if (null == webServerInterf) {
			logger.error("webServerInterf == null");
			Activator.getContext().ungetService(webRf);
			return false;
		}
		
		// auditinfo is passed through unchecked; a false from the service is logged and returned.
		if (! webServerInterf.syncAuditLog(auditinfo)) {
			logger.error("Failed to synchronize audit log!");
			Activator.getContext().ungetService(webRf);
			return false;
		}
		
		Activator.getContext().ungetService(webRf);
		return true;
	}
}
