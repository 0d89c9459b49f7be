package com.solrotra.nmr.common.interfaces.py;

import com.solrotra.nmr.common.model.PythonErrorLineLinekSegment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;

/**
 * Repeats the exec and script-reading methods of IJepManager without extending it. Code written
 * against one interface therefore cannot take the other through a shared type.
 */
public interface IPy4jManager {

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

	/**
	 * 获取python的内置语法
	 * 
	 * @param contents
	 */
	public ArrayList<String> getPythonKeyWords(String contents);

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
	 * Path-string form of readScriptContents; both overloads return the file text as a String.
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

	/**
	 * 设置结果文本颜色
	 * 
	 * @param rt
	 * @param res
	 */
	public void setResultText(StyledText rt, PythonErrorLineLinekSegment res);

	/**
	 * 校验python代码语法
	 * 
	 * @param code
	 */
	public Map<String, Object> checkSyntax(String code);

	/**
	 * 重启python服务
	 */
	public void rebootPy4j();

	/**
	 * 保存模块重新加载
	 * 
	 * @param moduleName
	 */
	public void reloadModuleAfterSave(String moduleName);

	/**
	 * 执行代码时不加入锁 注意 当执行代码未释放锁时 执行其他代码可能会死锁 如果其他代码未加锁则不影响
	 * 
	 * @param script
	 */
	public boolean execSyncWithoutLock(String script);

	/**
	 * 执行文件时不加入锁 注意 当执行代码未释放锁时 执行其他代码可能会死锁 如果其他代码未加锁则不影响
	 * 
	 * @param scriptName
	 */
	public void execFileSyncWithoutLock(String scriptName);
}
