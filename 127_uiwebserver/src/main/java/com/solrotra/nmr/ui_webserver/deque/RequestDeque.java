/*
 * Keeps one process-wide FIFO of outgoing HTTP requests and a map of responses keyed by request
 * id, both guarded by one mutex. Producers append with addRequest. SendRequestThread peeks at the
 * head with getRequest, sends it, stores the parsed response when the request waits for a result,
 * and only then removes it. A request therefore stays at the head while it is in flight.
 */
package com.solrotra.nmr.ui_webserver.deque;

import com.solrotra.nmr.common.model.ResponseResult;
import com.solrotra.nmr.common.param.RequestInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/*
 * 发送请求队列
 */
public class RequestDeque {
	/**
	 * Volatile so the double-checked locking in getInst publishes a fully built instance.
	 */
	private static volatile RequestDeque instance = null;
	private List<RequestInfo> dequeue = new LinkedList<RequestInfo>();
	/**
	 * Public and handed out by getResultList, so reads made after that call returns happen outside
	 * the mutex.
	 */
	public Map<String, Object> resultList =new HashMap<String, Object>();
	private Object mutex=new Object();
	public static RequestDeque getInst() {
		if (instance == null) {
			synchronized (RequestDeque.class) {
				if (instance == null) {
					instance = new RequestDeque();
				}
			}
		}
		return instance;
	}
	
	public RequestDeque() {
		
	}
	
	/*
	 * 功能描述：向队列尾部插入请求（先进先出）
	 * 参数说明：requestInfo --- 请求信息
	 * 返回值 ：true 插入成功
	 */
	public boolean addRequest(RequestInfo requestInfo) {
		synchronized(mutex){
			dequeue.add(requestInfo);	
		}
		return true;
	}
	
	/* 获取队列中的请求 ,没有请求时返回null
	 * 读取头部对象，不移除
	 * */
	public RequestInfo getRequest() {
		synchronized(mutex){
			if(dequeue.isEmpty()) {
				return null;
			}else{
				// Peeks without removing; the caller removes the request once it has been handled.
				return dequeue.get(0);
			}
		}
	}
	
	/*
	 * 移除队列中的请求
	 */
	public void removeRequest(RequestInfo requestInfo) {
		synchronized(mutex){
			// remove(Object) drops only the first equal element, so a request added twice stays
			// queued once more.
			if(dequeue.contains(requestInfo)){
				dequeue.remove(requestInfo);	
			}
		}
	}
	
	/*
	 * 清空队列中的请求
	 */
	public void clear() {
		synchronized(mutex){
			dequeue.clear();
		}
	}
	
	public Map<String, Object> getResultList(){
		synchronized(mutex){
			return resultList;
		}
	}
	
	//添加请求结果
	public void addResponseResult(String resultId, ResponseResult responseResult){
		synchronized(mutex){
			resultList.put(resultId, responseResult);
		}
	}
	
	//删除请求结果
	public void removeResponseResult(String resultId) {
		synchronized(mutex){
			// A missing id is ignored, so removing twice does no harm.
			if(resultList != null && resultList.containsKey(resultId)){
				resultList.remove(resultId);
			}
		}		
	}

}
