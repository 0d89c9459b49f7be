/*
 * Bridges solvent operations to the experiment-control OSGi service. Each public operation looks
 * up IExpCtrlInterf through the stored BundleContext, forwards one request to it and then releases
 * the service. setContext must be called first, because the lookup needs the context. The
 * reference and service sit in shared fields that each operation overwrites, and the single
 * instance comes from getInstance.
 */
package com.solrotra.nmr.instrument.manager;

import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class SolventManager implements IHttpDataListener {

	private static Logger log = LoggerFactory.getLogger(SolventManager.class);

	private BundleContext context = null;

	/**
	 * Written only by checkExpCtrlService: a successful lookup sets both ref and service, and a
	 * failed lookup clears both. A missing context leaves both as they were.
	 */
	ServiceReference ref = null;

	IExpCtrlInterf service = null;

	private static SolventManager instance = null;
	
	private SolventManager() {
		super();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SolventManager getInstance() {
		if (instance == null) {
			instance = new SolventManager();
		}
		return instance;
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
	}

	/**
	 * Returns true only when the service was found and its updateSolvents call returned true.
	 * Every path after a found reference calls ungetService, which gives back the usage taken by
	 * getService.
	 */
	public boolean updateSolvents(int type, String solventName, String solventInfo) {
		checkExpCtrlService();
		if (null == ref) {
			log.error("ref == null");
			return false;
		}
		if (null == service) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		boolean res = service.updateSolvents(type, solventName, solventInfo);
		if (!res) {
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}
	private void checkExpCtrlService() {
		if (null == context) {
			log.error("context == null");
			return;
		}
		ServiceReference expRef = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (null == expRef) {
			ref = null;
			service = null;
			log.error("ref == null");
			return;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf)context.getService(expRef);
		if (null == expCtrlService) {
			ref = null;
			service = null;
			log.error("expCtrlService == null");
			return;
		}
		ref = expRef;
		service = expCtrlService;
	}

	public boolean removeLockParam(String cmd, String solventName) {
		checkExpCtrlService();
		if (null == ref) {
			log.error("ref == null");
			return false;
		}
		if (null == service) {
			context.ungetService(ref);
			log.error("service == null");
			return false;
		}
		boolean res = service.controlDigitalParam(cmd, solventName);
		if (!res) {
			context.ungetService(ref);
			return false;
		}
		context.ungetService(ref);
		return true;
	}

	public void setContext(BundleContext context) {
		this.context = context;
	}

	/**
	 * Needs a non-null solvent. An empty solvent, or a null or empty list, returns before any
	 * service lookup, and a failed send is only logged.
	 */
	public void copyFieldMap(String solvent, List<String> selectedSolvents) {
		if (solvent.isEmpty()
				|| (null == selectedSolvents || selectedSolvents.isEmpty()) ) {
			log.error("solvent.isEmpty() || null == selectedSolvents || selectedSolvents.isEmpty()");
			return;
		}
		checkExpCtrlService();
		if (null == ref) {
			log.error("ref == null");
			return;
		}
		if (null == service) {
			context.ungetService(ref);
			log.error("service == null");
			return;
		}
		// The targets travel as one comma-separated string, so ["A", "B"] becomes "A,B".
		String targetSolvents = String.join(",", selectedSolvents);
		boolean res = service.sendCopyFieldMap2Target(solvent, targetSolvents);
		if(!res) {
			log.error("Failed to send fieldMap to target.");
		}
		context.ungetService(ref);
	}
}
