package com.solrotra.nmr.common.interfaces;

import java.io.File;
import java.util.List;

/**
 * 自动化接口类
 */
public interface IAutomationInterface {

	/**
	 * The automation list comes back as one XML string that the caller must parse.
	 */
	String getAutomationListXmlStr();
	/**
	 * 处理外部请求，返回请求的结果
	 * @param requestcode-请求代码
	 * @param msgType-消息类型
	 * @return 处理结果
	 */
	String handleExternalRequest(String requestcode, int msgType);
	/**
	 * 开始注射
	 * @param pos-样品位置
	 * @return true-调用成功
	 */
	boolean handleRequestInject(int pos);
	/**
	 * 注射完成
	 * @param pos-样品位置
	 * @return true-调用成功
	 */
	boolean handleInjectDone(int pos);
	/**
	 * 接受弹射
	 * @param pos-样品位置
	 * @return true-调用成功
	 */
	boolean handleAcceptEject(int pos);
	/**
	 * 拒绝弹射
	 * @param pos-样品位置
	 * @return true-调用成功
	 */
	boolean handleRejectEject(int pos);
	/**
	 * 弹射完成
	 * @param pos-样品位置
	 * @return true-调用成功
	 */
	boolean handleEjectDone(int pos);
	/**
	 * 获取正在运行的实验列表
	 */
	List<String> getRunningAutomationExps();
	/**
	 * 获取所有溶剂
	 */
	List<String> getAllSolvents();
	/**
	 * 所有实验模板
	 */
	File[] getAllExpTemplates();
	/**
	 * 获取用户或者样品相关的XML参数字段
	 * @param username
	 */
	String getParametersByUsername(String username);
	/**
	 * enablePriority is keyed only by username, with no sample position like the inject and eject
	 * handlers.
	 */
	boolean enablePriority(String username);
}
