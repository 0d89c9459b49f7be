/*
 * Drains RequestDeque one request at a time on its own thread until stop is set, sending each
 * request through WebServerServiceImpl and parsing the reply with UploadUtil. Replies for requests
 * that wait for a result go into the deque's result map; others are only logged.
 */
package com.solrotra.nmr.ui_webserver.deque;

import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.ui_webserver.exp.WebServerServiceImpl;
import com.solrotra.nmr.ui_webserver.utils.UploadUtil;

import org.slf4j.Logger;

/**
 * 功能描述：发送HTTP请求线程
 */
public class SendRequestThread extends Thread {
	
	private Logger logger = LoggerFactory.getLogger(SendRequestThread.class);
	/**
	 * Volatile so a setStop call from another thread is seen by the loop on its next pass.
	 */
	public volatile boolean stop = false;

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@SuppressWarnings("static-access")
	@Override
	public void run() {
		//循环直到点击停止
		while (!stop) {
			try {
				//没有请求的时候获取的结果为null
				RequestInfo requestInfo = RequestDeque.getInst().getRequest();
				if (requestInfo != null) {
					
					//发送请求
					String resultString = new WebServerServiceImpl().
							sendAndResponseHttpRequest(requestInfo.getRequestUrl(), requestInfo.getRequestParams());			
					//解析结果
					ResponseResult result = UploadUtil.parseResult(resultString);
					// An unparseable reply drops the request without storing a result, so a caller
					// waiting on its id finds no entry.
					if (result == null) {
						RequestDeque.getInst().removeRequest(requestInfo);
						sleep(50);
						continue;
					}
					//判断请求是否需要同步
					if (requestInfo.isWaitResult()) {
						// Stays in the result map under the request id until removeResponseResult
						// is called.
						RequestDeque.getInst().addResponseResult(requestInfo.getId(), result);
					} else {
					    //不需要同步则直接删除
						if ("200".equals(result.getCode())) {
							logger.info("Request successful! Request url: " + requestInfo.getRequestUrl());
						} else {
							logger.info("Request failed! Request url: " + requestInfo.getRequestUrl());
						}
					}
					// Removed only after the response is stored, so a waiting caller never sees
					// the request gone without its result.
					RequestDeque.getInst().removeRequest(requestInfo);
				}
				//队列为空时同样休眠，避免空转
				sleep(50);
			} catch (Exception e) {
				// The request is not removed here, so the same head request is retried after the
				// 50 ms pause.
				e.printStackTrace();
				try {
					sleep(50);
				} catch (InterruptedException ie) {
					// ignore
				}
			}
		}
	}
}
