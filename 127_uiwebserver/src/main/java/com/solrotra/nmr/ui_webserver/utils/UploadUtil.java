/*
 * Sends instrument data to two remote web servers, selected by the SERVER_NAME_REMOTEMONITOR and
 * SERVER_NAME_GXP constants, and polls them for pending experiments, user bindings and power
 * commands. Every method packs its parameters into a map, wraps the map in a RequestInfo with a
 * fresh id, a server type and a waitResult flag, and passes it to a new WebServerServiceImpl
 * together with a relative path. One-way uploads set waitResult to false and return only whether
 * sending worked. Polling methods set it to true and block in waitResponseResult under the same
 * id, then branch on the returned code. The pending-experiment flows first acknowledge all fetched
 * expcodes, then run each experiment and report each outcome. No state is shared between calls
 * except the static logger.
 */
package com.solrotra.nmr.ui_webserver.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_webserver.constant.Constant;
import com.solrotra.nmr.ui_webserver.entity.AppUserBindDto;
import com.solrotra.nmr.ui_webserver.exp.WebServerManagement;
import com.solrotra.nmr.ui_webserver.exp.WebServerServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;

public class UploadUtil {

	/**
	 * The only static field; each method builds its own WebServerServiceImpl per call, so calls
	 * share no request state.
	 */
	public static Logger logger = LoggerFactory.getLogger(UploadUtil.class);
	
	/**
	 * 上传仪器规格
	 * 
	 * @param serverType
	 *            服务器类型
	 */
	public static boolean uploadSpec(String serverType, String postURL, String specString) {

		// Sends specString unchanged as the single "specString" parameter to the caller's path and
		// server type, without waiting for a reply.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("specString", specString);
		RequestInfo requestInfo = new RequestInfo();
		// A 36-character UUID loses its four dashes and becomes 32 hex characters; this id is the
		// key the service uses for removeResponseResult and waitResponseResult.
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(serverType);
		// With waitResult false, the returned boolean reflects only sendRequest2WebServer's
		// outcome, never anything the server answered.
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, postURL);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + serverType + " , url:" + postURL);
			// Clears whatever the service holds under this id before reporting failure.
			webServerServiceImpl.removeResponseResult(requestId);
			return false;
		}

		return true;

	}

	/*
	 * 传输HostId
	 */
	public static boolean uploadHostId(String hostId) {
		// Fixed remote-monitor server type and path; only the host id is sent.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/upload/hostid.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/upload/hostid.do");
			webServerServiceImpl.removeResponseResult(requestId);
			return false;
		}
		return true;
	}
	
	/*
	 * 传输溶剂列表
	 */
	public static boolean uploadSolvents(List<String> solvents, String hostId, String serverName) {
		// Solvents go out as one comma-joined string, e.g. ["CDCl3","D2O"] becomes "CDCl3,D2O",
		// and an empty list becomes ""; a null list or null serverName throws NullPointerException
		// before any request is built.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		postParam.put("solvents", String.join(",", solvents));
		String url = "";
		// The server name selects the path; any name other than the two constants logs and returns
		// false without sending.
		if (serverName.equals(WebServerConstants.SERVER_NAME_REMOTEMONITOR)) {
			url = "/Monitor/upload/solvents.do";
		} else if (serverName.equals(WebServerConstants.SERVER_NAME_GXP)) {
			url = WebServerConstants.SEND_URL_SOLVENTS;
		} else {
			logger.error("failed to get server name, name = " + serverName);
			return false;
		}
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(serverName);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, url);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + serverName + " , url:" + url);
			webServerServiceImpl.removeResponseResult(requestId);
			return false;
		}
		return true;
	}
	
	/*
	 * 传输实验模板
	 */
	public static boolean uploadExpTemplates(File[] files, String hostId, String serverName) {
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		// The File array is put into the map as is; how it is encoded is left to
		// sendRequest2WebServer.
		postParam.put("templates", files);
		String url = "";
		// Same server-name switch as uploadSolvents, but with the template paths.
		if (serverName.equals(WebServerConstants.SERVER_NAME_REMOTEMONITOR)) {
			url = "/Monitor/upload/templates.do";
		} else if (serverName.equals(WebServerConstants.SERVER_NAME_GXP)) {
			url = WebServerConstants.SEND_URL_TEMPLATES;
		} else {
			logger.error("failed to get server name2, name = " + serverName);
			return false;
		}
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(serverName);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, url);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + serverName + " , url:" + url);
			webServerServiceImpl.removeResponseResult(requestId);
			return false;
		}
		return true;
	}
	
	/**
	 * 上传实验信息
	 * 
	 * @param serverName
	 *            服务器类型
	 */
	public static boolean uploadExpinfo(String serverName, String postURL, String expinfoString) {

		// Same one-way pattern as uploadSpec, with "expinfoString" as the only parameter.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("expinfoString", expinfoString);

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(serverName);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, postURL);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + serverName + " , url:" + postURL);
			webServerServiceImpl.removeResponseResult(requestId);
			return false;
		}

		return true;

	}

	/**
	 * 上报host id，获取绑定的用户，校验后回传校验结果
	 */
	public static void checkAndReturnUserInfo(String serverType, String postURL, String hostId) {

		// Asks the server for the users bound to this host, checks each user's credentials
		// locally, and posts the per-user results back in a second request.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(serverType);
		// True here so that the service keeps the reply for waitResponseResult below.
		requestInfo.setWaitResult(true);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, postURL);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + serverType + " , url:" + postURL);
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		// Blocks until the service returns the reply stored for requestId; null is handled as a
		// failed exchange.
		ResponseResult responseResult = webServerServiceImpl.waitResponseResult(requestId);

		if (responseResult == null) {
			logger.error("responseResult == null, serverType : " + serverType + ",  postURL:" + postURL);
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		try {
			// A null code makes equals throw, which the catch block below logs; a non-200 code
			// ends the method without any reply being posted.
			if (!responseResult.getCode().equals("200")) {
				logger.error("code != 200");
				return;
			}

			// The data is read as a JSON array string of bind objects; a non-String payload or
			// malformed JSON throws and ends in the catch block.
			String data = (String) responseResult.getData();
			JSONArray resArray = JSON.parseArray(data);
			List<AppUserBindDto> bindDtos = resArray.toJavaList(AppUserBindDto.class);

			Map<String, Object> postParam2 = new HashMap<String, Object>();
			// postParam2 holds a single "parameters" and "enablePriority" pair. The last entry that
			// passes the check decides what is sent, and a failing entry sets the pair only while no
			// passing entry has. An empty list sends an empty "bindChecks" with neither key set.
			for (int i = 0; i < bindDtos.size(); i++) {
				AppUserBindDto bindDto = bindDtos.get(i);
				String username = bindDto.getUsername();
				String password = bindDto.getPassword();
				// Status 1 marks a pass and 2 a failure, set on the DTO itself so that the list
				// posted as "bindChecks" carries one status per bound user.
				if (WebServerUtil.checkAutomationUser(username, password)) {
					bindDto.setStatus(1);
					String parameters = WebServerUtil.getParametersByUsername(username);
					boolean enablePriority = WebServerUtil.enablePriority(username);
					postParam2.put("parameters", parameters);
					postParam2.put("enablePriority", enablePriority);
				} else {
					bindDto.setStatus(2);
					postParam2.putIfAbsent("parameters", null);
					postParam2.putIfAbsent("enablePriority", false);
				}
			}

			// The address is always looked up under SERVER_NAME_REMOTEMONITOR, whatever serverType
			// the caller passed for the first request.
			String serverAddr = WebServerManagement.getInstance().getServerAddr(WebServerConstants.SERVER_NAME_REMOTEMONITOR);

			String url = serverAddr + "/Monitor/ssj/user/bindCheckResult.do";
			postParam2.put("bindChecks", bindDtos);

			// Posted directly to the full URL and answered synchronously; the response text is
			// only logged at debug level.
			String result2 = new WebServerServiceImpl().sendAndResponseHttpRequestForJson(url, postParam2);
			logger.debug("send bind value result :" + result2);

		} catch (Exception e) {
			// Any exception from parsing, credential checks or posting stops the method here;
			// nothing is rethrown, so the caller cannot tell success from failure.
			e.printStackTrace();
			logger.error(e.getMessage());
		}

	}

	/**
	 * True only when both comma lists have the same number of items and each item of para1, after
	 * trimming, appears in para2 exactly as split. "a, b" against "a,b" is true because " b" trims
	 * to "b", while "a,b" against "a, b" is false because para2's " b" is not trimmed. "a,a"
	 * against "a,b" is also true, since only membership is checked, not counts. split drops
	 * trailing empty items, so "a,b," counts as two.
	 */
	private static boolean listComparison(String para1, String para2) {
		if (para1 == null || para2 == null) {
			logger.debug("para1 or para2 is null");
			return false;
		}

		logger.debug("para1 = " + para1);
		logger.debug("para2 = " + para2);
		String[] para1Arr = para1.split(",");
		List<String> para2List = Arrays.asList(para2.split(","));
		if (para1Arr.length != para2List.size()) {
			return false;
		}
		for (String para : para1Arr) {
			if (!para2List.contains(para.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 监控模式下获取待执行试验，进行试验并上报结果
	 */
	public static void processPendingExpsForMonitor(String hostId) {

		// Monitor-mode cycle: fetch pending experiments for this host, acknowledge them, run each
		// one and report each result to the remote-monitor server.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(true);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/ssj/exp/pendingexps.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/ssj/exp/pendingexps.do");
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		// Blocks for the reply to the pending-experiments request; the code inside it decides
		// which branch runs below.
		ResponseResult result = webServerServiceImpl.waitResponseResult(requestId);

		if (result == null) {
			logger.error("result == null");
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		String code = result.getCode();
		if ("200".equals(code)) {
			// On code 200 the data is a JSON array of strings, each of which is itself a JSON
			// object string carrying "expcode".
			List<String> pendingExps = JSON.parseArray((String) result.getData(), String.class);
			List<String> expcodes = new ArrayList<String>();
			// First pass only collects expcodes (null where the key is missing) so that all of
			// them are acknowledged in one call before any experiment runs.
			for (int i = 0; i < pendingExps.size(); i++) {
				JSONObject pendingExpJson = JSON.parseObject(pendingExps.get(i));
				String expcode = pendingExpJson.getString("expcode");
				expcodes.add(expcode);
			}

			// An empty list sends no acknowledgement; a failed acknowledgement is logged and the
			// experiments still run.
			if (expcodes.size() > 0) {
				boolean resultSuccess = UploadUtil.uploadPendingexpResForMonitor(expcodes);
				if (!resultSuccess) {
					logger.error("Failed to return the result1");
				}
			}
			for (int i = 0; i < pendingExps.size(); i++) {
				// The raw experiment JSON string is handed over together with the
				// SERVER_REMOTEMONITOR constant.
				String requestResult = WebServerUtil.handleExternalRequest(pendingExps.get(i), WebServerConstants.SERVER_REMOTEMONITOR);

				// An empty or null result from handleExternalRequest skips only this experiment.
				// The remaining pending experiments are still run and reported in this pass.
				if (null == requestResult || requestResult.isEmpty()) {
					logger.error("null == requestResult || requestResult.isEmpty()");
					continue;
				}
				// The experiment string is parsed again here to recover its expcode for the result
				// report.
				JSONObject pendingExpJson = JSON.parseObject(pendingExps.get(i));
				JSONObject resJson = JSON.parseObject(requestResult);
				String expcode = pendingExpJson.getString("expcode");
				// Only code 200 is reported as success; 400 and every other code, including 0 when
				// "code" is absent, are reported as failure and differ only in log level and text.
				if (resJson.getIntValue("code") == 200) {
					boolean resultSuccess = UploadUtil.uploadAddAutoExpResForMonitor(expcode, true, resJson.getString("msg"));
					if (!resultSuccess) {
						logger.error("Failed to return the result2_1");
					}
					logger.info(resJson.getString("msg") + " code=200");
				} else if (resJson.getIntValue("code") == 400) {
					boolean resultSuccess = UploadUtil.uploadAddAutoExpResForMonitor(expcode, false, resJson.getString("msg"));
					if (!resultSuccess) {
						logger.error("Failed to return the result2_2");
					}
					logger.warn(resJson.getString("msg") + " code=400");
				} else {
					boolean resultSuccess = UploadUtil.uploadAddAutoExpResForMonitor(expcode, false, resJson.getString("msg"));
					if (!resultSuccess) {
						logger.error("Failed to return the result2_3");
					}
					logger.warn(resJson.getString("msg"));
				}
			}

		} else if ("201".equals(code)) {
			logger.debug((String) result.getData());
		} else if ("401".equals(code)) {
			UILogs.error("The GxP server is missing this hostID information. Please contact the administrator.");
		} else if ("400".equals(code)) {
			logger.error((String) result.getData());
		}

	}

	/*
	 * 上报试验的执行结果监控模式
	 */
	public static boolean uploadAddAutoExpResForMonitor(String expcode, boolean isSuccess, String msg) {

		// isSuccess maps to "1" for true and "2" for false; msg may be null when the experiment
		// result had no "msg".
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("expcode", expcode);
		postParam.put("result", isSuccess ? "1" : "2");
		postParam.put("msg", msg);

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		// Fixed monitor path; on failure only false and a log line are returned.
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/ssj/exp/addAutoExpRes.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/ssj/exp/addAutoExpRes.do");
			return false;
		}
		return true;

	}
	/**
	 * 上报扫描数据
	 * 
	 * @param scanString
	 */
	public static boolean uploadScan(String scanString) {
		// One-way upload of scanString to the remote-monitor scan path.
		Map<String, Object> postParam = new HashMap<String, Object>();

		postParam.put("scanString", scanString);
		
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/upload/scan.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/upload/scan.do");
			return false;
		}
		
		return true;
	}

	/*
	 * 上报已获取的待执行试验
	 */
	private static boolean uploadPendingexpRes(List<String> expcodes) {
		// GxP acknowledgement of fetched experiments; String.join turns a null expcode into the
		// text "null", e.g. ["E1", null] becomes "E1,null".
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("expcodes", String.join(",", expcodes));

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_PENDINGEXPRES);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_GXP + " , url:"
					+ WebServerConstants.SEND_URL_PENDINGEXPRES);
			return false;
		}
		return true;

	}

	/*
	 * 监控模式下上报已获取的待执行试验
	 */
	private static boolean uploadPendingexpResForMonitor(List<String> expcodes) {
		// Monitor-mode counterpart of uploadPendingexpRes, posting the same joined "expcodes"
		// string to the monitor path.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("expcodes", String.join(",", expcodes));

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/ssj/exp/pendingexpRes.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/ssj/exp/pendingexpRes.do");
			webServerServiceImpl.removeResponseResult(requestId);
			return false;
		}
		return true;

	}

	/**
	 * 上报试验的执行结果
	 * 
	 * @param expcode
	 * @param isSuccess
	 * @param msg
	 */
	public static boolean uploadAddAutoExpRes(String expcode, boolean isSuccess, String msg) {

		// GxP counterpart of uploadAddAutoExpResForMonitor, with the same "1"/"2" result encoding.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("expcode", expcode);
		postParam.put("result", isSuccess ? "1" : "2");
		postParam.put("msg", msg);

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_ADD_AUTO_EXP_RES);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_GXP + " , url:"
					+ WebServerConstants.SEND_URL_ADD_AUTO_EXP_RES);
			return false;
		}

		return true;
	}

	/**
	 * 上报主机关闭
	 * 
	 * @param hostId
	 */
	public static void closeSSJ(String hostId) {

		// Tells the remote-monitor server that this host is closing; a send failure is only
		// logged, since the method returns nothing.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/upload/close.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/upload/close.do");
			return;
		}

	}

	/**
	 * 获取待执行试验，进行试验并上报结果
	 */
	public static void processPendingExps(String hostId) {

		// Same flow as processPendingExpsForMonitor, but against the GxP server: it acknowledges
		// through uploadPendingexpRes and reports through uploadAddAutoExpRes.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setWaitResult(true);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_PENDINGEXP);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_GXP + " , url:"
					+ WebServerConstants.SEND_URL_PENDINGEXP);
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		// Blocks for the GxP reply; a null reply clears the stored entry and ends this cycle.
		ResponseResult responseResult = webServerServiceImpl.waitResponseResult(requestId);

		if (responseResult == null) {
			logger.error("responseResult == null");
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		String code = responseResult.getCode();
		if ("200".equals(code)) {
			List<String> pendingExps = JSON.parseArray((String) responseResult.getData(), String.class);
			List<String> expcodes = new ArrayList<String>();

			for (int i = 0; i < pendingExps.size(); i++) {
				JSONObject pendingExpJson = JSON.parseObject(pendingExps.get(i));
				String expcode = pendingExpJson.getString("expcode");
				expcodes.add(expcode);
			}

			if (expcodes.size() > 0) {
				// One acknowledgement covers every fetched expcode before any experiment is run.
				boolean resultSuccess = UploadUtil.uploadPendingexpRes(expcodes);
				if (!resultSuccess) {
					logger.error("Failed to return the result1");
				}
			}

			for (int i = 0; i < pendingExps.size(); i++) {
				// The experiment is run with the SERVER_GXP constant, where the monitor flow
				// passes SERVER_REMOTEMONITOR.
				String requestResult = WebServerUtil.handleExternalRequest(pendingExps.get(i), WebServerConstants.SERVER_GXP);

				// An empty or null result from handleExternalRequest skips only this experiment.
				// The remaining pending experiments are still run and reported in this pass.
				if (null == requestResult || requestResult.isEmpty()) {
					logger.error("null == requestResult || requestResult.isEmpty()");
					continue;
				}
				JSONObject pendingExpJson = JSON.parseObject(pendingExps.get(i));
				JSONObject resJson = JSON.parseObject(requestResult);
				String expcode = pendingExpJson.getString("expcode");
				// As in monitor mode, only code 200 counts as success; any other code is reported
				// as a failure carrying the handler's msg.
				if (resJson.getIntValue("code") == 200) {
					boolean resultSuccess = UploadUtil.uploadAddAutoExpRes(expcode, true, resJson.getString("msg"));
					if (!resultSuccess) {
						logger.error("Failed to return the result2_1");
					}
					logger.info(resJson.getString("msg") + " code=200");
				} else if (resJson.getIntValue("code") == 400) {
					boolean resultSuccess = UploadUtil.uploadAddAutoExpRes(expcode, false, resJson.getString("msg"));
					if (!resultSuccess) {
						logger.error("Failed to return the result2_2");
					}
					logger.warn(resJson.getString("msg") + " code=400");
				} else {
					boolean resultSuccess = UploadUtil.uploadAddAutoExpRes(expcode, false, resJson.getString("msg"));
					if (!resultSuccess) {
						logger.error("Failed to return the result2_3");
					}
					logger.warn(resJson.getString("msg"));
				}
			}

		} else if ("201".equals(code)) {
			logger.debug((String) responseResult.getData());
		} else if ("401".equals(code)) {
			// On 401 the GxP flow also calls stopGxpThread on the management singleton, which the
			// monitor flow does not.
			UILogs.error("The GxP server is missing this hostID information. Please contact the administrator.");
			WebServerManagement.getInstance().stopGxpThread();
		} else if ("400".equals(code)) {
			logger.error((String) responseResult.getData());
		}

	}

	/**
	 * 在监控模式下获取控制指令
	 */
	public static void processPowerCmdForMonitor(String hostId) {
		// Fetches one power command for this host, validates its fields and the instrument
		// password, then either runs it or reports an error code.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("hostId", hostId);

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(paramsMap);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(true);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, "/Monitor/ssj/exp/getPowerCmd.do");
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:/Monitor/ssj/exp/getPowerCmd.do");
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		// Blocks for the command reply under requestId.
		ResponseResult responseResult = webServerServiceImpl.waitResponseResult(requestId);

		if (responseResult == null) {
			logger.error("getAndProcessPowerCmdForMonitor: result == null || result.isEmpty()");
			webServerServiceImpl.removeResponseResult(requestId);
			return;
		}

		// Null data returns silently before the code is checked, so a non-200 reply with no data
		// is not logged.
		if (responseResult.getData() == null) {
			return;
		}

		try {
			String code = responseResult.getCode();
			if ("200".equals(code)) {
				// The data string is parsed as one JSON object; if parsing yields null, a params
				// error is reported with a null cmdId.
				JSONObject powerCmdObj = JSON.parseObject((String) responseResult.getData());
				if (powerCmdObj == null) {
					UploadUtil.uploadPowerCmdResult(hostId, Constant.ERROR_CODE_PARAMS, null);
					logger.error("failed to send powerCmdResul_1");
					return;
				}
				// commandType becomes device and is passed to powerCmdRequest in second position.
				Integer device = powerCmdObj.getInteger("commandType");
				Integer action = powerCmdObj.getInteger("action");
				Long cmdId = powerCmdObj.getLong("commandId");
				String instPwd = powerCmdObj.getString("instPwd");

				logger.debug("cmdId = " + cmdId + ", action = " + action + ", device = " + device);
				
				// If any of the three required fields is missing, a params error is reported, with
				// cmdId possibly null.
				if (cmdId == null || action == null || device == null) {
					UploadUtil.uploadPowerCmdResult(hostId, Constant.ERROR_CODE_PARAMS, cmdId);
					logger.error("failed to send powerCmdResul_2");
					return;
				}
				// The command runs only when instPwd is non-empty and passes checkPwd; this method
				// itself reports a result only on the error paths.
				if (instPwd != null && !instPwd.isEmpty() && WebServerUtil.checkPwd(instPwd)) {
					boolean success2 = WebServerUtil.powerCmdRequest(action, device);
					if (!success2) {
						logger.error("failed to send powerCmdResul_3");
					}
				} else {
					boolean success3 = UploadUtil.uploadPowerCmdResult(hostId, Constant.ERROR_CODE_INSTPWD, cmdId);
					if (!success3) {
						logger.error("failed to send powerCmdResul_4");
					}
				}
			} else {

				logger.error(responseResult.getMsg());
			}

		} catch (JSONException e) {
			logger.error(e.getMessage());
		}

	}

	/**
	 * 上报控制指令的执行结果
	 */
	public static boolean uploadPowerCmdResult(String hostId, Integer status, Long cmdId) {

		// Every report carries Constant.END_FLAG_YES under "end"; cmdId and status are put as
		// given, including null.
		Map<String, Object> postParam = new HashMap<String, Object>();
		postParam.put("hostId", hostId);
		postParam.put("status", status);
		postParam.put("cmdId", cmdId);
		postParam.put("end", Constant.END_FLAG_YES);

		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postParam);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_REMOTEMONITOR);
		requestInfo.setWaitResult(false);

		WebServerServiceImpl webServerServiceImpl = new WebServerServiceImpl();
		// One-way send to the power-control path, without a wait or cleanup on failure.
		boolean success = webServerServiceImpl.sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_POWER_CONTROL);
		if (!success) {
			logger.error("Failed to send request to Web Server! serverType:" + WebServerConstants.SERVER_NAME_REMOTEMONITOR + " , url:"
					+ WebServerConstants.SEND_URL_POWER_CONTROL);
			return false;
		}
		return true;
	}

	/**
	 * 解析服务器返回的JSON结果，解析失败时返回代码为400的结果
	 */
	public static ResponseResult parseResult(String requestResult) {
		// Null or empty input returns null, not a 400 result, so callers must check for null.
		try {
			if (null == requestResult || requestResult.isEmpty()) {
				logger.error("null == requestResult || requestResult.isEmpty()");
				return null;
			}

			ResponseResult responseResult = new ResponseResult();
			JSONObject resultObject = JSON.parseObject(requestResult);
			// Only the keys that are present are copied, so absent keys leave their fields unset.
			// For example, {"code":200,"msg":"ok"} gives code "200" as text, msg "ok" and no data,
			// and a nested data object is kept as its JSON text.
			if (resultObject.containsKey("code")) {
				responseResult.setCode(resultObject.getString("code"));
			}
			if (resultObject.containsKey("msg")) {
				responseResult.setMsg(resultObject.getString("msg"));
			}
			if (resultObject.containsKey("data")) {
				responseResult.setData(resultObject.getString("data"));
			}

			return responseResult;

		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			logger.error(requestResult);

			// Any parse failure, e.g. input "abc", yields code "400", msg "Server Exception" and
			// the raw input as data, so callers still get a result object.
			ResponseResult excepResult = new ResponseResult();
			excepResult.setCode("400");
			excepResult.setData(requestResult);
			excepResult.setMsg("Server Exception");
			return excepResult;
		}
	}
}
