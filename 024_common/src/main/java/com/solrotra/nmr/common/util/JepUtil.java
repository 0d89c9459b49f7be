/*
 * Wraps an IJepManager OSGi service, which is looked up again from the common bundle's context on
 * every call. Through it, callers can run Python text or script files synchronously or
 * asynchronously, and read back values, script lists and file contents. Three static flags are
 * shared with other code: a stop flag that each exec method resets to false before running, a
 * running flag that is only stored here, and a running type. When the service cannot be found,
 * calls do nothing and return false or null.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.py.IJepManager;
import com.solrotra.nmr.common.system.NmrLog4j;

import java.io.File;
import java.util.Map;

import org.osgi.framework.ServiceReference;

public class JepUtil {
	
	private static boolean isStopJep = false;
	
	private static boolean isJepRunning = false;
	
	/**
	 * 0 not running
	 * 1 run as sriptpath
	 * 2 run as single file
	 */
	private static int runningType = 0;
	
	/**
	 * @return the isJepRunning
	 */
	public static boolean isJepRunning() {
		return isJepRunning;
	}

	/**
	 * @param isJepRunning the isJepRunning to set
	 */
	public static void setJepRunning(boolean isJepRunning) {
		JepUtil.isJepRunning = isJepRunning;
	}
	
	public static boolean isJepStopped() {
		return isStopJep;
	}
	public static void setJepStop(boolean isStop) {
		isStopJep = isStop;
	}
	
	public static int getRunningType() {
		return runningType;
	}

	public static void setRunningType(int runningType) {
		JepUtil.runningType = runningType;
	}

	/**
	 * 同步执行python脚本
	 * @param content
	 * @return
	 */
	public static boolean execSync(String content) {
		// Returns the manager's result, or false when no manager is registered; the running type
		// is reset to 0 before the call.
		setJepStop(false);
		setRunningType(0);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			return jepService.execSync(content);
		}
		return false;
	}
	
	/**
	 * 异步执行python脚本
	 * @param content
	 */
	public static void execAsync(String content) {
		setJepStop(false);
		setRunningType(0);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			jepService.execAsync(content);
		}
	}
	
	/**
	 * 同步执行脚本目录
	 * @param myClass
	 * @param relativePath
	 */
	public static void execFileSync(Class<?> myClass, String relativePath) {
		setJepStop(false);
		setRunningType(0);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			jepService.execFileSync(myClass, relativePath);
		}
	}
	
	/**
	 * 同步执行脚本目录
	 * @param absolutePath
	 */
	public static void execFileSync(String absolutePath) {
		setJepStop(false);
		// This overload records running type 2. execFileAsync with an absolute path records 1, and
		// the class-relative and text overloads record 0.
		setRunningType(2);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			jepService.execFileSync(absolutePath);
		}
	}
	
	/**
	 * 异步执行脚本目录
	 * @param myClass
	 * @param relativePath
	 */
	public static void execFileAsync(Class<?> myClass, String relativePath) {
		setJepStop(false);
		setRunningType(0);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			jepService.execFileAsync(myClass, relativePath);
		}
	}
	
	/**
	 * 异步执行脚本目录
	 * @param absolutePath
	 */
	public static void execFileAsync(String absolutePath) {
		setJepStop(false);
		setRunningType(1);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			jepService.execFileAsync(absolutePath);
		}
	}
	
	/**
	 * 同步执行并获得返回值
	 * @param content
	 * @return
	 */
	public static Object execAndGetResult(String content) {
		// Unlike the other exec methods, this one leaves the running type as it was; it returns
		// null when no manager is found.
		setJepStop(false);
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			return jepService.execAndGetResult(content);
		}
		return null;
	}
	
	/**
	 * 获取脚本管理服务
	 * @return
	 */
	private static IJepManager getJepManager() {
		// Logs and returns null when either the service reference or the service object is
		// missing; otherwise it returns the service object obtained from the context.
		ServiceReference<?> ref;
		ref = Activator.getContext().getServiceReference(IJepManager.class.getName());
		if(ref == null ) {
			NmrLog4j.log().error("Get JepManager Service Reference error");
			return null;
		}
		IJepManager jepService = (IJepManager) Activator.getContext().getService(ref);
		if(jepService == null ) {
			NmrLog4j.log().error("Get JepManager Command Service error");
			return null;
		}
		Activator.getContext().ungetService(ref);
		return jepService;
	}
	
	/**
	 * 获取自动执行脚本目录下的所有脚本
	 * @return
	 */
	public static Map<String,String> getAutoPyScriptFiles(){
		// Returns null, not an empty map, when no manager is registered. The readScriptContents
		// overloads and getValue also return null in that case, so callers must check for it.
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			return jepService.getAutoPyScriptFiles();
		}
		return null;
	}
	
	/**
	 * 读取脚本文件内容
	 * @param filePath
	 * @return
	 */
	public static String readScriptContents(String filePath) {
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			return jepService.readScriptContents(filePath);
		}
		return null;
	}
	
	/**
	 * 读取文件内容
	 * @param file
	 * @return
	 */
	public static String readScriptContents(File file) {
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			return jepService.readScriptContents(file);
		}
		return null;
	}
	
	/**
	 * 获取内存中注册的变量值
	 * @param valName
	 * @return
	 */
	public static Object getValue(String valName) {
		IJepManager jepService = getJepManager();
		if(jepService != null) {
			return jepService.getValue(valName);
		}
		return null;
	}
}
