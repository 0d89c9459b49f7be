/*
 * Asks the IUserPermissions service in the OSGi registry whether the current user holds a named
 * permission or may access a directory. Each check gets the service, delegates to it, then
 * releases it. If the reference or the service is missing, either check returns false.
 */
package com.solrotra.nmr.common.util;

import com.solrotra.nmr.common.Activator;
import com.solrotra.nmr.common.interfaces.IUserPermissions;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class UserPermissionsUtil {
	
	private static Logger logger =LoggerFactory.getLogger(UserPermissionsUtil.class);
	
	/**
	 * 判断用户权限信息
	 * @return
	 */
	public static boolean hasPermissions(String permisName){
		
		logger.info("Permission name:" + permisName);
		
		// A null or empty name is refused before the service is consulted.
		if (permisName == null || permisName.isEmpty()) {
			logger.error("permisName.isEmpty()");
			return false;
		}
		
		//使用权限
	    ServiceReference<?> ref = Activator.getContext().getServiceReference(IUserPermissions.class.getName());
	    if (ref == null) {
	    	
	    	logger.error("ref == null");
			return false;
		}
	    IUserPermissions permisService = (IUserPermissions) Activator.getContext().getService(ref);
		if (permisService == null){
			// The reference is released even though getService returned null, matching the cleanup
			// on the normal path.
			Activator.getContext().ungetService(ref);
			
			logger.error("permisService == null");
			return false;
		}
		boolean result=permisService.hasPermissions(permisName);
		if (!result) {
			// A denial is logged as a warning with the fixed text from getPermisLog.
			logger.warn(getPermisLog());
		}
		
		Activator.getContext().ungetService(ref);
		return  result;
	}
	
	/**
	 * 无访问权限告警信息
	 * @return
	 */
	public static String getPermisLog() {
		return "Permission required for this operation!";
	}
	
	/**
	 * 判断当前用户是否有对选择的目录的访问权限
	 * @return
	 */
	public static boolean currUserHaveAccess2Dir(String selectDir) {
		
		logger.info("selectDir:" + selectDir);
		
		// Unlike hasPermissions, a null or empty directory counts as accessible and returns true.
		if (selectDir == null || selectDir.isEmpty()) {
			logger.error("selectDir.isEmpty()");
			return true;
		}
		
		//使用权限
	    ServiceReference<?> ref = Activator.getContext().getServiceReference(IUserPermissions.class.getName());
	    if (ref == null) {
	    	
	    	logger.error("ref == null");
			return false;
		}
	    IUserPermissions permisService = (IUserPermissions) Activator.getContext().getService(ref);
		if (permisService == null){
			Activator.getContext().ungetService(ref);
			
			logger.error("permisService == null");
			return false;
		}
		boolean result=permisService.currUserHaveAccess2Dir(selectDir);
		
		Activator.getContext().ungetService(ref);
		return  result;
	}
}
