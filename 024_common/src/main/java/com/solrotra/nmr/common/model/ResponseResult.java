package com.solrotra.nmr.common.model;

/**
 * Answer of the web server to one request: code ("200" is success), message and data (the
 * JSON text of the answer's data field).
 */
public class ResponseResult {
	private String code;
	private String msg;
	private Object data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
