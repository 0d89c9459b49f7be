package com.solrotra.nmr.common.interfaces;

import java.io.OutputStream;
import java.util.Map;

/**
 * executeAsync returns nothing, so a caller needing a value must use executeSync. Results of
 * executeSync, injectScript, getVar and removeVar are plain Object, so a wrong cast fails at
 * runtime.
 */
public interface IScriptEngine {
	
	/**
	 * 异步执行命令
	 * @param command
	 */
	public void executeAsync(String command);

	/**
	 * 同步执行命令
	 * @param command
	 * @return
	 */
	public Object executeSync(String command);

	/**
	 * 同步执行命令
	 * @param command
	 * @param displayCommand
	 * @return
	 */
	public Object executeSync(String command, boolean displayCommand);

	/**
	 * 向引擎注入源代码
	 * 
	 * @param content
	 * @return
	 */
	public Object injectScript(String content);

	/**
	 * 设置脚本变量
	 * 
	 * @param name
	 * @param value
	 */
	public void setVar(String name, Object value);

	/**
	 * 获取脚本变量
	 * 
	 * @param name
	 * @return
	 */
	public Object getVar(String name);

	/**
	 * 获取所有脚本变量
	 * 
	 * @return
	 */
	public Map<String, Object> getVars();

	/**
	 * 获取所有可用可见的脚本模块函数
	 * 
	 * @return
	 */
	public Map<String, Object> getVisibleModuleFunctions();

	/**
	 * 获取所有注入的函数
	 * 
	 * @return
	 */
	public Map<String, Object> getAllFunctions();

	/**
	 * 清除脚本变量
	 * 
	 * @param name
	 */
	public Object removeVar(String name);

	/**
	 * 移除模块所有函数
	 * 
	 * @param pluginModuleName
	 */
	public void removePluginModules(String pluginModuleName);

	/**
	 * 绑定脚本引擎的输出流
	 * 
	 * @param outputStream
	 */
	public void setOutputStream(OutputStream outputStream);

	/**
	 * 绑定脚本引擎的错误流
	 * 
	 * @param errorStream
	 */
	public void setErrorStream(OutputStream errorStream);

	/**
	 * 检查引擎线程状态
	 */
	public void checkState();
}
