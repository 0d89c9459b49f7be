/*
 * Connects this client to configured remote servers, either by queuing requests or by posting
 * multipart HTTP forms directly. Addresses are looked up by server type from the
 * WebServerManagement singleton, and the given path is appended to them. Calls that need an answer
 * give each request a random id, queue it on the shared RequestDeque, then poll the deque's result
 * map for that id through waitResponseResult. Audit-log upload, experiment-status sync, solvent
 * and template upload, downloads with progress reporting and MQTT publishing all start here.
 */
package com.solrotra.nmr.ui_webserver.exp;

import com.alibaba.fastjson.JSON;
import com.solrotra.nmr.common.constants.WebServerConstants;
import com.solrotra.nmr.common.interfaces.IWebServerInterf;
import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;
import com.solrotra.nmr.logging.AuditFileUploadManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.logging.utils.FileSecurityUtil;
import com.solrotra.nmr.ui_webserver.deque.RequestDeque;
import com.solrotra.nmr.ui_webserver.service.MqttService;
import com.solrotra.nmr.ui_webserver.utils.UploadUtil;
import com.solrotra.nmr.ui_webserver.utils.WebServerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;

/**
 * GxP服务器与客户端服务类接口实现
 */
public class WebServerServiceImpl implements IWebServerInterf{
	Logger logger = LoggerFactory.getLogger(WebServerServiceImpl.class.getName());
	public WebServerServiceImpl() {
		
	}

	/**
	 * 给制定GxP服务器发送请求
	 * @param requestinfo 请求信息
	 * @param url 请求的主路径: eg: /nmrserver/tolerantStrategy
	 * @return
	 */
	@Override
	public boolean sendRequest2WebServer(Object requestinfo, String url) {
		// Only a RequestInfo is accepted. Null or any other type is logged and yields false, with
		// nothing queued.
		if(null != requestinfo && requestinfo instanceof RequestInfo) {
			RequestInfo requestInfo = (RequestInfo)requestinfo;
			// The final URL is a plain concatenation of the server address and the path, so the
			// path must supply any separator the address lacks.
			String serverAddr = WebServerManagement.getInstance().getServerAddr(requestInfo.getServerType());
			//校验服务地址是否正确
			if(null == serverAddr || serverAddr.isEmpty()) {
				logger.error("null == postUrl || postUrl.isEmpty()");
				return false;
			} else {
				requestInfo.setRequestUrl(serverAddr + url);
			}
			// The request is only queued here, not sent. The result says whether the deque
			// accepted it, not whether the server answered.
			return RequestDeque.getInst().addRequest(requestInfo);
		} else {
			logger.error("null == requestInfo");
		}
		
		return false;
	}
	
	/**
	 * 
	 * @param postUrl http请求服务的URL
	 * @param postParam 请求参数（参数名称-参数值）
	 * @return Serrver返回的数据，发送失败则返回""
	 */
	public String sendAndResponseHttpRequest(String postUrl, Map<String, Object> postParam) {
		logger.info("send remote monitoring url:" + postUrl);

		// A new client is built per call and closed in finally, so no connection is reused between
		// calls.
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			HttpPost httpPost = new HttpPost(postUrl);
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			if (postParam != null) {
				Set<String> keySet = postParam.keySet();
				for (String key : keySet) {
					Object object = postParam.get(key);
					// A File becomes one file part and a File[] becomes repeated parts under the
					// same key. Anything else is sent as UTF-8 text from toString(), so a null
					// value throws and ends in the catch, returning "".
					if (object instanceof File) {
						multipartEntity.addPart(key, new FileBody((File) object, ContentType.MULTIPART_FORM_DATA));
					} else if(object instanceof File[]) {
						File[] addFiles = (File[]) object;
						for(File addFile : addFiles) {
							multipartEntity.addPart(key, new FileBody(addFile, ContentType.MULTIPART_FORM_DATA));
						}
					} else {
						multipartEntity.addPart(key, new StringBody(object.toString(), (ContentType.TEXT_PLAIN.withCharset("UTF-8"))));
					}
				}
			}
			HttpEntity reqEntity = multipartEntity.build();
			httpPost.setEntity(reqEntity);
			//设置5秒连接超时
			RequestConfig reqCfg = RequestConfig.custom().setConnectTimeout(5000).build();
			httpPost.setConfig(reqCfg);
			
			response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			// Stays null when the response carries no entity, so callers see null for an empty
			// reply and "" for a failure.
			String resultString = null;
			if (resEntity != null) {
				resultString = EntityUtils.toString(resEntity, Charset.forName("UTF-8"));
			}
			// Reads the entity to its end before the response and client are closed in finally.
			EntityUtils.consume(resEntity);
			return resultString;
		} catch (Exception e1) {
			logger.error(e1.getMessage());
			logger.error("Failed to send data to web server!");
			return "";
		} finally {
			try {
				if (response != null) {
					response.close();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}
	
	/**
	 * 
	 * @param postUrl http请求服务的URL
	 * @param postParam 请求参数（参数名称-参数值）
	 * @return Serrver返回的数据，发送失败则返回""
	 */
	public String sendAndResponseHttpRequestForJson(String postUrl, Map<String, Object> postParam) {
		// Same flow as sendAndResponseHttpRequest, except that non-file values are serialized with
		// fastjson and tagged application/json. For example, a List of A and B is sent as
		// ["A","B"], and a String arrives quoted.
		logger.info("send remote monitoring url: " + postUrl);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			HttpPost httpPost = new HttpPost(postUrl);
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			if (postParam != null) {
				Set<String> keySet = postParam.keySet();
				for (String key : keySet) {
					Object object = postParam.get(key);
					if (object instanceof File) {
						multipartEntity.addPart(key, new FileBody((File) object, ContentType.MULTIPART_FORM_DATA));
					} else if(object instanceof File[]){
						File[] addFiles = (File[]) object;
						for(File addFile : addFiles) {
							multipartEntity.addPart(key, new FileBody(addFile, ContentType.MULTIPART_FORM_DATA));
						}
					} else {
						String json = JSON.toJSONString(object);
						multipartEntity.addPart(key, new StringBody(json, (ContentType.APPLICATION_JSON.withCharset("UTF-8"))));
					}
				}
			}
			HttpEntity reqEntity = multipartEntity.build();
			httpPost.setEntity(reqEntity);
			//设置5秒连接超时
			RequestConfig reqCfg = RequestConfig.custom().setConnectTimeout(5000).build();
			httpPost.setConfig(reqCfg);
			
			logger.debug("excuting request = " + httpPost.getRequestLine());
			response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			String resultString = null;
			if (resEntity != null) {
				resultString = EntityUtils.toString(resEntity, Charset.forName("UTF-8"));
			}
			EntityUtils.consume(resEntity);
			return resultString;
		} catch (Exception e1) {
			logger.error(e1.getMessage());
			logger.error("Failed to send data to web server!");
			return "";
		} finally {
			try {
				if (response != null) {
					response.close();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
	}
	
	
	/**
	 * 下载文件
	 * @param serverType 服务器类型: eg、nmrserver、lms_aia
	 * @param url http请求服务的路径
	 * @param postParam 请求参数（参数名称-参数值）
	 * @param savepath 文件存放的路径
	 * @param monitor 进度监测对象
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("resource")
	public boolean download(String serverType, String url, Map<String, Object> postParam, String savepath, IProgressMonitor monitor) throws Exception {
		logger.info("download by http: " + url);
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			// A missing address gives false. There is no catch, so every other failure propagates
			// to the caller after finally closes the response and client.
			String serverAddr = WebServerManagement.getInstance().getServerAddr(serverType);
			//校验服务地址是否正确
			if(null == serverAddr || serverAddr.isEmpty()) {
				logger.error("null == postUrl || postUrl.isEmpty()");
				return false;
			}
			HttpPost httpPost = new HttpPost(serverAddr + url);
			MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
			if (postParam != null) {
				Set<String> keySet = postParam.keySet();
				for (String key : keySet) {
					// Only a single File becomes a file part here. A File[] falls through to
					// toString() like any other value.
					Object object = postParam.get(key);
					if (object instanceof File) {
						multipartEntity.addPart(key, new FileBody((File) object, ContentType.MULTIPART_FORM_DATA));
					} else {
						multipartEntity.addPart(key, new StringBody(object.toString(), (ContentType.TEXT_PLAIN.withCharset("UTF-8"))));
					}
				}
			}
			HttpEntity reqEntity = multipartEntity.build();
			httpPost.setEntity(reqEntity);
			//设置5秒连接超时
			RequestConfig reqCfg = RequestConfig.custom().setConnectTimeout(5000).build();
			httpPost.setConfig(reqCfg);
			
			logger.debug("excuting request = " + httpPost.getRequestLine());
			response = httpClient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();
			
			if (resEntity != null) {
				// getContentLength() is negative when the length is unknown. The totalBytes > 0
				// check then skips progress reporting while the bytes are still written.
				long totalBytes = resEntity.getContentLength();
				long downloadedBytes = 0;
				int lastProgress = 0;
				try (InputStream inputStream = resEntity.getContent();
						FileOutputStream outputStream = new FileOutputStream(savepath)) {
					byte[] buffer = new byte[4096];
					int bytesRead = 0;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						// monitor is dereferenced for every buffer, so it must be non-null
						// whenever the server returns a body.
						if (!monitor.isCanceled()) {
							outputStream.write(buffer, 0, bytesRead);
							downloadedBytes += bytesRead;
							// 长度未知时不报告进度
							if (totalBytes > 0) {
								// worked() receives only the increase since the last report. With
								// 10000 total bytes, the first 4096 bytes give 40 and worked(40);
								// after 8192 bytes the value is 81 and worked(41). Across the
								// whole transfer the increments add up to 100.
								int progress = (int) (downloadedBytes * 100 / totalBytes);
								monitor.subTask("--- " + progress + "% ---"); //$NON-NLS-1$ //$NON-NLS-2$
								monitor.worked(progress - lastProgress);
								lastProgress = progress;
							}
						} else {
							// On cancellation both streams are closed and the file at savepath is
							// reopened and truncated to empty, so no partial download remains;
							// then the loop ends.
							inputStream.close();
							outputStream.close();
							PrintWriter printWriter = new PrintWriter(savepath);
							printWriter.print("");
							printWriter.close();
							break;
						}
					}
					outputStream.close();
					inputStream.close();
				}
			}
			EntityUtils.consume(resEntity);
		} finally {
			try {
				if (response != null) {
					response.close();
				}
				if (httpClient != null) {
					httpClient.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
		}
		// true is returned after a completed download and also after a cancelled one. Callers must
		// check the monitor to tell them apart.
		return true;
	}
	
	/**
	 * 服务器 是否可用
	 * @param serverName
	 * @return true、可用、false、不可用
	 */
	@Override
	public boolean isWebServerEnable(String serverName) {
		if(null == serverName || serverName.isEmpty()) {
			logger.error("null == serverType || serverType.isEmpty()");
			return false;
		}
		// Only the exact value "1" counts as enabled. A missing value, an empty value or anything
		// else means disabled.
		String serverEnable = WebServerManagement.getInstance().getWebServerParam(serverName, WebServerConstants.SERVER_PARAM_NAME_ENABLE);
		if(null == serverEnable || serverEnable.isEmpty()) {
			return false;
		} else {
			boolean enable = serverEnable.equals("1");
			return enable;
		}
	}

	@Override
	public boolean startGxPThread() {
		// Starting the GxP thread is delegated entirely to the WebServerManagement singleton, and
		// its result is passed back.
		return WebServerManagement.getInstance().startGxpThread();
	}
	
	@Override
	public boolean stopGxpThread() {
		// Reports true whatever the stop call did.
		WebServerManagement.getInstance().stopGxpThread();
		return true;
	}

	@Override
	public boolean uploadAuditlogFirst() {
		// Uploads the whole audit-log file along with the host id and the current zip flag, then
		// blocks until a reply arrives or the wait times out.
		File auditFile = FileSecurityUtil.getAuditLogFile();
		
		//组装请求参数
		Map<String,Object> postMap = new HashMap<>();
		postMap.put("auditFile", auditFile);
		postMap.put("hostId", WebServerUtil.getHostId());
		postMap.put("isAuditZip", AuditFileUploadManager.getInstance().isAuditZip());
		
		RequestInfo requestInfo = new RequestInfo();
		// A UUID with its hyphens removed (32 hex characters) becomes the key under which the
		// reply is looked up in the deque's result map.
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postMap);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setWaitResult(true);
		if(sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_AUDITLOG)) {
			//等待处理结果
			ResponseResult responseResult = waitResponseResult(requestId);
			// Only code "200" counts as success. Only then is the zip flag cleared, so a failed
			// upload keeps the current flag for the next attempt.
			if(null != responseResult &&  responseResult.getCode().equals("200")) {
				//UPDATE config
				AuditFileUploadManager.getInstance().setAuditZip(false);
				return true;
			} 
		} 
		return false;
	}
	
	/**
	 * 自动upload audlt
	 * @param auditinfo
	 * @return
	 */
	public boolean syncAuditLog(String auditinfo) {
		//组装请求参数
		Map<String,Object> postMap = new HashMap<>();
		// Same queue-and-wait flow as uploadAuditlogFirst, but it sends audit text instead of the
		// file, to the auto-sync path.
		postMap.put("auditInfo",  auditinfo);
		postMap.put("hostId", WebServerUtil.getHostId());
		postMap.put("isAuditZip", AuditFileUploadManager.getInstance().isAuditZip());
		
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postMap);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setWaitResult(true);
		if(sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_AUTOSYNCAUDIT)) {
			//等待处理结果
			ResponseResult responseResult = waitResponseResult(requestId);
			if(null != responseResult &&  responseResult.getCode().equals("200")) {
				//UPDATE config
				AuditFileUploadManager.getInstance().setAuditZip(false);
				return true;
			} 
		} 
		return false;
	}

	@Override
	public boolean syncExpsStatusInfo(String expStatus, Map<String, String> expInfo) {
		// An empty status or an empty map returns false without sending anything.
		if(expStatus.isEmpty() || expInfo.isEmpty()) {
			logger.error("expStatus.isEmpty() || expInfo.isEmpty()");
			return false;
		}
		// Codes and messages are filled in the same iteration, so index i of expCodes pairs with
		// index i of msg.
		List<String> expCodes = new LinkedList<>();
		List<String> msgList = new LinkedList<>();
		for(String expCode : expInfo.keySet()) {
			expCodes.add(expCode);
			msgList.add(expInfo.get(expCode));
		}
		
		//组装请求参数
		Map<String,Object> postMap = new HashMap<>();
		postMap.put("expStatus",  expStatus);
		postMap.put("expCodes",  expCodes);
		postMap.put("msg", msgList);
		
		RequestInfo requestInfo = new RequestInfo();
		String requestId = UUID.randomUUID().toString().replaceAll("-", "");
		requestInfo.setId(requestId);
		requestInfo.setRequestParams(postMap);
		requestInfo.setServerType(WebServerConstants.SERVER_NAME_GXP);
		requestInfo.setWaitResult(true);
		if(sendRequest2WebServer(requestInfo, WebServerConstants.SEND_URL_EXPSTATUSINFO)) {
			//等待处理结果
			ResponseResult responseResult = waitResponseResult(requestId);
			if(null != responseResult &&  responseResult.getCode().equals("200")) {
				logger.error("Successed to sync exp status!");
				return true;
			} 
		} 
		return false;
	}
	
	public boolean updateServerSolvents(List<String> solvents, String serverName) {
		// Both upload helpers add this host's id and leave the request itself to UploadUtil.
		return UploadUtil.uploadSolvents(solvents, WebServerUtil.getHostId(), serverName);
	}
	
	public boolean updateServerTemplates(File[] templates, String serverName) {
		return UploadUtil.uploadExpTemplates(templates, WebServerUtil.getHostId(), serverName);
	}
	
	@Override
	public Object getResponseResult(String requestId) {
		// Returns null when no result has been stored under that id yet, which waitResponseResult
		// treats as "keep polling".
		Map<String, Object> resultList = RequestDeque.getInst().getResultList();
		if(resultList.containsKey(requestId)) {
			return resultList.get(requestId);
		}
		return null;
	}
	
	@Override
	public void removeResponseResult(String requestId) {
		RequestDeque.getInst().removeResponseResult(requestId);
	}
	
	/**
	 * Polls up to 500 times with a 20 ms sleep, so it waits roughly 10 seconds before returning
	 * null. A result that is found is removed at once, so each reply is consumed only once.
	 */
	public ResponseResult waitResponseResult(String requestId) {
		ResponseResult responseResult = null;
		try {
			int times = 500;
			while(times > 0) {
				responseResult = (ResponseResult) getResponseResult(requestId);
				if(null != responseResult) {
					removeResponseResult(requestId);
					break;
				}
				Thread.sleep(20);
				times --;
			}
		} catch (Exception e) {
			removeResponseResult(requestId);
			e.printStackTrace();
			logger.error("Failed to get response result!");
			return null;
		}
		return responseResult;
	}
	
	@Override
	public void pulish(Map<String,Object> requestParam, String url) {
		// Parameters and url go unchanged to the MqttService singleton, with no address lookup and
		// no queuing.
		MqttService.getInstance().publish(requestParam, url);
	}
}
