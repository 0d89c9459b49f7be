/*
 * A web server contract where a desc string selects the target server. It covers enable checks,
 * sending, downloading, publishing, GxP thread start and stop, and audit-log upload. It also syncs
 * solvents, templates and status, each keyed by a hostId. Replies are tracked by a request key
 * string.
 */
package com.solrotra.nmr.common.interfaces;

import com.solrotra.nmr.common.model.ResponseResult;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWebServerInterf {

	/** 
	 * <p>Title: sendRequest2WebServer</p>  
	 * @param data 数据
	 * @param desc 名称描述
	 * @return 发送成功：true
	 */
	boolean sendRequest2WebServer(Object data, String desc);

	boolean isWebServerEnable(String desc);
	
	/**
	 * Unlike the boolean senders, download declares Exception and takes a progress monitor.
	 */
	boolean download(String dir, String fileName, Map<String, Object> data, String desc, IProgressMonitor monitor) throws Exception;
	boolean startGxPThread();
	boolean stopGxpThread();
	boolean uploadAuditlogFirst();

	boolean syncAuditLog(String string);

	boolean updateServerSolvents(List<String> solvents, String hostId);

	boolean updateServerTemplates(File[] files, String hostId);

	boolean syncExpsStatusInfo(String hostId, Map<String, String> expStatusContainer);

	/**
	 * The three reply methods share the same key. The wait form returns a typed ResponseResult,
	 * the get form returns a plain Object, and remove discards the entry.
	 */
	ResponseResult waitResponseResult(String fileUploadRequest);

	Object getResponseResult(String fileUploadRequest);

	void removeResponseResult(String fileUploadRequest);

	void pulish(Map<String, Object> data, String desc);

}
