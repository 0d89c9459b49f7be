/*
 * Wraps calls to the experiment-control OSGi service and looks up the database service. Each
 * control method calls checkExpCtrlService, which refreshes the static serviceRef and
 * expCtrlService fields. The method then checks both fields, makes a single service call and
 * ungets the reference on every path after the lookup succeeds. Failures are logged. Only
 * askCtrlConfig reports a failure to its caller, through its boolean result. restartExpCtrl
 * additionally restarts the Eclipse workbench.
 */
package com.solrotra.nmr.instrument.util;

import com.solrotra.nmr.common.interfaces.INMRDataBase;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.ui.PlatformUI;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ServicesUtil {
	private static Logger log = LoggerFactory.getLogger(ServicesUtil.class);
	private static ServiceReference serviceRef = null;
	private static IExpCtrlInterf expCtrlService = null;
	
	/**
	 * Service定义检查
	 */
	private static void checkExpCtrlService() {
		if (Activator.getOsgiContext() == null) {
			return;
		}
		// A fresh lookup is made on each call, so a service that was re-registered since the last
		// call is picked up.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}

		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expService == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		
		// Both fields are assigned together, and only when both the reference and the service were
		// obtained.
		serviceRef = ref;
		expCtrlService = expService;
	}

	/**
	 * 通过Service更新CTRL配置文件信息
	 * @param type 配置文件类型
	 * 		  contents 配置信息字符串
	 */
	public static void updateCtrlConfig(String type, String contents) {
		checkExpCtrlService();
		if (serviceRef == null) {
			log.error("Failed to get ServiceReference.");
			return;
		}
		if (expCtrlService == null) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return;
		}
		// A refused update is only logged, and the reference is still released below.
		if (!expCtrlService.updateCtrlConfig(type, contents)) {
			log.error("Failed to send update ctrl config command.");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 通过Service更新Server端exp的配置文件
	 * @param isComponent 硬件组件变更
	 * 		  isShimcoilsChanged 匀场线圈变更
	 * 		  isGlobal 全局配置变更
	 *        isInstrument 仪器配置变更
	 */
	public static void sendConfigSys(boolean isComponent, boolean isShimcoilsChanged, boolean isGlobal, boolean isInstrument) {
		checkExpCtrlService();
		if (serviceRef == null) {
			log.error("Failed to get ServiceReference.");
			return;
		}
		if (expCtrlService == null) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return;
		}
		// The four flags are passed through unchanged to reConfigSys.
		if (!expCtrlService.reConfigSys(isComponent, isShimcoilsChanged, isGlobal, isInstrument)) {
			log.error("Failed to refresh component information.");
		}
		Activator.getOsgiContext().ungetService(serviceRef);
	}

	/**
	 * 通过Service获取CTRL配置文件信息
	 * @param typeName 配置文件类型
	 * @return true/false
	 */
	public static boolean askCtrlConfig(String typeName) {
		checkExpCtrlService();
		if (serviceRef == null) {
			log.error("Failed to get ServiceReference.");
			return false;
		}
		if (expCtrlService == null) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to get experiment control service.");
			return false;
		}
		// Unlike the two void methods, a refused request is reported to the caller as false after
		// the reference is released.
		if (!expCtrlService.askCtrlConfig(typeName)) {
			Activator.getOsgiContext().ungetService(serviceRef);
			log.error("Failed to send ask ctrl config.");
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		
		return true;
	}
	/**
	 * 获取数据库接口
	 * @return INMRDataBase 数据库接口
	 */
	public static INMRDataBase getINMRDataBase() {
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(INMRDataBase.class.getName());
		if (ref == null) {
			log.error("dataBase interfice Error !!!");
			return null;
		}
		
		// Returns null, after logging, when either the reference or the service cannot be
		// obtained.
		INMRDataBase dataBase = (INMRDataBase) Activator.getOsgiContext().getService(ref);
		if (dataBase == null) {
			log.error("dataBase interfice Error !!!");
			Activator.getOsgiContext().ungetService(ref);
			return null;
		} 
		Activator.getOsgiContext().ungetService(ref);
		
		return dataBase;
	}
	
	/**
	 * 发送exp重启指令，并重启UI界面
	 */
	public static void restartExpCtrl() {
		checkExpCtrlService();
		if (serviceRef != null) {
			// The restart command is sent only when both lookups succeed.
			if(expCtrlService != null) expCtrlService.restartExpCtrl();
			Activator.getOsgiContext().ungetService(serviceRef);
		}
		// 重启工作台
		PlatformUI.getWorkbench().restart();
	}
	
}
