/*
 * Singleton that connects this plug-in to the console communication service. It looks up the
 * experiment-control service through the OSGi bundle context on each call, and it registers itself
 * for incoming He, N2 and monitor packets. It also forwards outgoing He and N2 commands. Incoming
 * packets arrive in handleHttpData and are passed to the SWT UI thread before the parameter
 * manager handles them. The context must be set first, because every service method returns early
 * or false without it.
 */
package com.solrotra.nmr.instrument.hen2meter.manager;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.params.HeCorParam;
import com.solrotra.nmr.consolecomm.params.HeParam;
import com.solrotra.nmr.consolecomm.params.N2Param;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamUtil;
import com.solrotra.nmr.instrument.hen2meter.view.listener.IHeN2MeterDataListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.IOException;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class HeN2MeterManager implements IHttpDataListener {
	private static Logger logger = LoggerFactory.getLogger(HeN2MeterManager.class);
	private static HeN2MeterManager instance = null;
	
	/**
	 * View listeners refreshed by updateN2Data and updateHeData. Each stays null until a view sets
	 * it.
	 */
	private IHeN2MeterDataListener n2Listener = null;
	private IHeN2MeterDataListener heListener = null;
	
	private BundleContext context = null;
	
	private HeN2MeterManager() {}
	
	/**
	 * Lazy creation is synchronized, so concurrent first callers from the worker threads and the
	 * UI thread get the same instance.
	 */
	public static synchronized HeN2MeterManager getInstance() {
		if (instance == null) {
			instance = new HeN2MeterManager();
		}
		return instance;
	}
	
	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	public void setN2DataListener(IHeN2MeterDataListener listener) {
		this.n2Listener = listener;
	}
	
	public void setHeDataListener(IHeN2MeterDataListener listener) {
		this.heListener = listener;
	}
	
	/**
	 * Registers the listener for packet codes 13, 323, 12 and 291, the same codes handleHttpData
	 * dispatches on. A failed registration is only logged, and the remaining codes are still
	 * tried, so registration can be partial.
	 */
	public void setHeN2MeterDataListener(IHttpDataListener httpListener) {
		if (context == null) {
			logger.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			context.ungetService(ref);
			return;
		}
		
		boolean bRet = false;
		// PKG_HANDLER_HE
		bRet = expCtrlService.addHttpDataListener(13, httpListener);
		if (bRet == false) {
			logger.error("failed to addHttpDataListener of PKG_HANDLER_HE");
		}
		// PKG_HANDLER_FEEDBACK_HE
		bRet = expCtrlService.addHttpDataListener(323, httpListener);
		if (bRet == false) {
			logger.error("failed to addHttpDataListener of PKG_HANDLER_HE");
		}
		// PKG_HANDLER_N2
		bRet = expCtrlService.addHttpDataListener(12, httpListener);
		if (bRet == false) {
			logger.error("failed to addHttpDataListener of PKG_HANDLER_N2");
		}
		// PKG_HANDLER_SENDHEMONITORDATA2UI
		bRet = expCtrlService.addHttpDataListener(291, httpListener);
		if (bRet == false) {
			logger.error("failed to addHttpDataListener of PKG_HANDLER_SENDHEMONITORDATA2UI");
		}
		// Releases the reference obtained by getService once all four registrations have been
		// attempted.
		context.ungetService(ref);
	}
	
	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		if (info == 13) {			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						// A payload of the wrong type throws ClassCastException here; the catch
						// below only logs it.
						HeParam heParam = (HeParam) data;
						logger.debug("handle He parameters: He level=" + heParam.level + " resistor=" + heParam.resistor);
						logger.debug("HeParam info:" + heParam.toString());
						HeN2MeterParamManager.getInstance().handleHeParam(heParam);
					} catch (Exception e) {
						logger.error("Failed to update he data");
					}
				}
			});
		} else if (info == 323) {			
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						HeCorParam heCorParam = (HeCorParam) data;
						logger.debug("handle He parameters: He level=" + heCorParam.level + " resistor=" + heCorParam.resistor);
						logger.debug("HeCorParam info:" + heCorParam.toString());
						HeN2MeterParamManager.getInstance().handleHeParam(heCorParam);
					} catch (Exception e) {
						logger.error("Failed to update he data");
					}
				}
			});
		} else if (info == 12) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						N2Param n2Param = (N2Param) data;
						logger.debug("handle N2 parameters: N2 level=" + n2Param.level + " capasitor=" + n2Param.capasitor);
						HeN2MeterParamManager.getInstance().handleN2Param(n2Param);
					} catch (Exception e) {
						logger.error("Failed to update he data");
					}
				}
			});
		} else if (info == 291) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Both values arrive scaled by ten. For example, data "1234" becomes res
					// "123.4" and minor "56" becomes cur "5.6".
					String res = String.valueOf(Double.valueOf(data.toString()) / 10); // data -- res
					String cur = String.valueOf(Double.valueOf(minor.toString()) / 10); // minor -- cur
					logger.debug("handle He Monitor Data:" + "res " + res + ", " + "cur " + cur);
					HeN2MeterParamManager.getInstance().addHeMonitorCurData(res, cur);
				}
			});
		}
	}
	
	/**
	 * Sends one He command. It returns false when the context, parameter, service reference or
	 * service is missing, or when the service reports failure. Otherwise it returns true.
	 */
	public boolean controlHe(HeParam heParam) {
		if (context == null) {
			return false;
		}
		
		if (heParam == null) {
			logger.error("heParma == null");
			return false;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			return false;
		}
		
		// The read time for the operation type is recorded before the command is sent, so it is
		// updated even if controlHe then fails.
		HeN2MeterParamUtil.updateHeReadTime(heParam.operationType);

		if (expCtrlService.controlHe(heParam) == false) {
			logger.error("failed to controlTune");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Same lookup and failure rules as controlHe, applied to an N2 command.
	 */
	public boolean controlN2(N2Param n2Param) {
		if (context == null) {
			return false;
		}
		
		if (n2Param == null) {
			logger.error("n2Param == null");
			return false;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			return false;
		}
		
		HeN2MeterParamUtil.updateN2ReadTime(n2Param.operationType);

		if (expCtrlService.controlN2(n2Param) == false) {
			logger.error("failed to controlN2");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	
	/**
	 * Asks the registered He view to refresh. Without a listener nothing happens, and an
	 * IOException is logged.
	 */
	public void updateHeData() {
		try {
			if (heListener != null) {
				heListener.updateData();
			}
		} catch (IOException e) {
			logger.error("failed to update hen2 meter data");
		}
	}
	
	public void updateN2Data() {
		try {
			if (n2Listener != null) {
				n2Listener.updateData();
			}
		} catch (IOException e) {
			logger.error("failed to update hen2 meter data");
		}
	}
	
	/**
	 * Passes the flag to the console service, using the same lookup and failure rules as
	 * controlHe.
	 */
	public boolean setSendHeMonitorDataFlag(boolean sendHeMonitorFlag) {
		if (context == null) {
			return false;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			return false;
		}
		
		if (expCtrlService.setSendHeMonitorDataFlag(sendHeMonitorFlag) == false) {
			logger.error("failed to setSendHeMonitorDataFlag");
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

}
