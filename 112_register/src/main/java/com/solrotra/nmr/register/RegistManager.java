/*
 * A lazily created singleton that reads and sets the EMC system time through the IExpCtrlInterf
 * service. getEmcTime sends an asynchronous read request, then polls until handleHttpData,
 * registered for info code 256, stores the reply in emcTime and raises flag. setContext must run
 * before setRegistManagerListener or removeRegistManagerListener, while the time methods use
 * Activator's static context instead. RegistState.stopFlag cuts any wait short.
 */
package com.solrotra.nmr.register;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.logging.LoggerFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class RegistManager implements IHttpDataListener {
	final Logger logger = LoggerFactory.getLogger(RegistManager.class);
	private static RegistManager instance = null;
	/**
	 * Written by handleHttpData on the callback side and read by the polling loop in getEmcTime,
	 * together with flag.
	 */
	private long emcTime = 0;
	private Boolean flag = false;
	public Object registLock = new Object();

	private BundleContext context = null;

	public static RegistManager getInstance() {
		if (RegistManager.instance == null) {
			RegistManager.instance = new RegistManager();
		}

		return RegistManager.instance;
	}

	public void setContext(BundleContext context) {
		this.context = context;
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		if (info == 256) {
			logger.debug("handle getEmcTime " + data);
			// The string form of data must be a decimal long. Otherwise NumberFormatException
			// propagates and flag stays false.
			emcTime = Long.parseLong(String.valueOf(data));
			flag = true;
		}
	}

	public void setRegistManagerListener(IHttpDataListener httplistener) {
		if (this.context == null) {
			logger.error("context == null");
			return;
		}
		ServiceReference ref = this.context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) this.context
				.getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			return;
		}
		// This subscribes this instance for code 256, the only code handleHttpData reacts to.
		if (!expCtrlService.addHttpDataListener(256, this)) {
			logger.error("failed to addHttpDataListener");
		}
	}

	public void removeRegistManagerListener() {
		if (this.context == null) {
			logger.error("context == null");
			return;
		}
		ServiceReference ref = this.context
				.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) this.context
				.getService(ref);
		if (expCtrlService == null) {
			logger.error("expCtrlService == null");
			return;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to addHttpDataListener");
		}
		// The service reference obtained above is released here.
		this.context.ungetService(ref);
	}
	public String getEmcTime() {
		String time = null;
		if (RegistState.stopFlag)
			return null;
		if (Activator.getContext() == null) {
			return null;
		}
		ServiceReference ref = Activator.getContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			return null;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext()
				.getService(ref);
		if (expCtrlService == null) {
			return null;
		}
		{
			// flag is cleared before the request so that a reply left over from an earlier call is
			// not taken as the answer.
			flag = false;
			if (expCtrlService.readEMCSystemTime()) {
				// wait for handleHttpData to deliver the time
				int times = 0;
				// The loop checks every 100 ms for at most 41 passes, about 4 seconds. When it
				// runs out, times ends at 42.
				while (times++ <= 40) {
					try {
						Thread.sleep(100);
						if (RegistState.stopFlag)
							break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (flag)
						break;
					if (RegistState.stopFlag) {
						break;
					}
				}

				// A reply seen on the 40th pass or later still counts as a timeout. A reply seen
				// on the third check leaves times at 3, so the time is converted.
				if (times >= 40) {
					logger.debug("getEmcTime timeout");
					return null;
				} else {
					time = InfoProceUtil.millisecondToTime(emcTime);
				}
			}
		}
		// If readEMCSystemTime returns false, time stays null and null is returned.
		Activator.getContext().ungetService(ref);
		return time;
	}

	/**
	 * Fire-and-forget: a failed set is only logged at debug level and the caller is not told.
	 */
	public void setEmcTime(long time) {
		if (Activator.getContext() == null) {
			return;
		}
		ServiceReference ref = Activator.getContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getContext()
				.getService(ref);
		if (expCtrlService == null) {
			return;
		}
		{
			if (!expCtrlService.settingEMCSystemTime(time))
				logger.debug("settingEMCSystemTime error");
		}
		Activator.getContext().ungetService(ref);
	}
}
