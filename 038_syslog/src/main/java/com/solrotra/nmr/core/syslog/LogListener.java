/*
 * Forwards log records from the IExpCtrlInterf service into NMRLog. A single lazily created
 * instance subscribes to data type 15. Each matching callback carries a level string and a message
 * string, which go to the NMRLog method for that level. Activator calls addLogListener at start
 * and removeLogListener at stop.
 */
package com.solrotra.nmr.core.syslog;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;

import org.osgi.framework.ServiceReference;

public class LogListener implements IHttpDataListener {
	
	private static LogListener instance = null;

	private LogListener() {
		super();
	}
	
	public static LogListener getInstance(){
		if(instance == null){
			instance = new LogListener();
		}
		return instance;
	}

	/**
	 * Returns false without subscribing when the context, the service reference or the service is
	 * absent, and true once the listener is added.
	 */
	public boolean addLogListener() {
		if(Activator.getOsgiContext() == null){
			return false;
		}

		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			return false;
		}

		// 15: log information data type
		expCtrlService.addHttpDataListener(15,
				this);
		// Releases this bundle's use of the service object after the listener has been handed
		// over.
		Activator.getOsgiContext().ungetService(ref);

		return true;
	}

	/**
	 * Looks the service up again instead of keeping it from addLogListener, so the same three
	 * false cases apply.
	 */
	public boolean removeLogListener() {
		if(Activator.getOsgiContext() == null){
			return false;
		}
		
		ServiceReference ref = Activator.getOsgiContext()
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator
				.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			return false;
		}

		expCtrlService.removeHttpDataListener(this);
		Activator.getOsgiContext().ungetService(ref);
		
		return true;
	}

	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// Printing the log returned by a device in console view
		if(info == 15){
			// the http response is information about log
			if(!(data instanceof String)){
				return;
			}
			String logLevel = (String)data;
			if(!(minor instanceof String)){
				return;
			}
			String logMessage = (String)minor;
			
			// The level is trimmed but matched case-sensitively, so " warn " reaches warn while
			// "WARN" or "warning" is dropped without output.
			switch(logLevel.trim()){
			case "debug":
				NMRLog.debug(logMessage);
				break;
			case "info":
				NMRLog.info(logMessage);
				break;
			case "warn":
				NMRLog.warn(logMessage);
				break;
			case "error":
				NMRLog.error(logMessage);
				break;
			default:
				break;
			}
		}
		else{
			return;
		}
	}

}
