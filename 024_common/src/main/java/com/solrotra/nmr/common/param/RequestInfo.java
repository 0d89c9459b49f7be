package com.solrotra.nmr.common.param;

import java.util.Map;

/**
 * One request queued for the web server: its id (keys the answer), the server type, the post
 * parameters, the url and whether the sender waits for the answer.
 */
public class RequestInfo {
	private String id;
	private String serverType;
	private Map<String, Object> requestParams;
	private String requestUrl;
	private boolean waitResult;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public Map<String, Object> getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(Map<String, Object> requestParams) {
		this.requestParams = requestParams;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public boolean isWaitResult() {
		return waitResult;
	}

	public void setWaitResult(boolean waitResult) {
		this.waitResult = waitResult;
	}
}
