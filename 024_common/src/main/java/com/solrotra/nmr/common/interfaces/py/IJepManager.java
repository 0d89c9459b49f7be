package com.solrotra.nmr.common.interfaces.py;

import java.io.File;
import java.util.Map;

/**
 * execSync returns a boolean and execAndGetResult returns an Object. The file-based exec methods
 * return void, so a failure there does not show up in a return value.
 */
public interface IJepManager {

	// 同步
	/**
	 * 执行python代码
	 * 
	 * @param path
	 */
	public boolean execSync(String path);

	// 异步
	/**
	 * 执行python代码，程序直接返回
	 * 
	 * @param path
	 */
	public void execAsync(String path);

	/**
	 * 执行python代码（资源路径）
	 * 
	 * @param clz
	 * @param path
	 */
	public void execFileSync(Class<?> clz, String path);

	// 同步
	/**
	 * 执行python代码（内部文件路径）
	 * 
	 * @param path
	 */
	public void execFileSync(String path);

	// 异步

	/**
	 * 执行python代码（资源路径）
	 * 
	 * @param clz
	 * @param path
	 */
	public void execFileAsync(Class<?> clz, String path);

	// 异步
	/**
	 * 执行python代码（内部文件路径）
	 * 
	 * @param path
	 */
	public void execFileAsync(String path);

	// 同步
	/**
	 * 执行python代码，返回python的执行结果
	 * 
	 * @param path
	 */
	public Object execAndGetResult(String path);

	/**
	 * 获取python所隐含的某个全局变量
	 * 
	 * @param path
	 */
	public Object getValue(String path);

	/**
	 * 获取python文件内容
	 * 
	 * @param path
	 */
	public String readScriptContents(File path);

	/**
	 * Takes a path string instead of a File; both overloads return the script text.
	 */
	public String readScriptContents(String path);

	/**
	 * 获取python的内置文件夹
	 */
	public File getPythonInternalFolder();

	/**
	 * 获取自动补全的python文件列表
	 */
	public Map<String, String> getAutoPyScriptFiles();
}
