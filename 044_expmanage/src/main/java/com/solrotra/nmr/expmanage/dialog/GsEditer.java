/*
 * Opens a GS editing view for the active data set and passes GS parameter changes and stop
 * requests to the experiment control service. OpenGsEditer reads the active acquisition parameters
 * of the active workspace and builds a GsEditView from them and from the data set's file and tree
 * paths. It then hands the view's composite to NmrListeners. sendGsParams and stopGs each refresh
 * the cached service and its reference through checkExpCtrlService, make one call, then release
 * the reference. All callers share one instance obtained from getInstance.
 */
package com.solrotra.nmr.expmanage.dialog;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.expmanage.Activator;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class GsEditer {
	private Logger logger = LoggerFactory.getLogger(GsEditer.class);
	private static GsEditer instance = null;
	private ServiceReference serviceRef = null;
	private IExpCtrlInterf expCtrlService = null;

	private GsEditer() {

	}

	/**
	 * Lazily creates the one shared instance; synchronized so two concurrent first calls cannot
	 * each create one.
	 */
	public static synchronized GsEditer getInstance() {
		if (instance == null) {
			instance = new GsEditer();
		}
		return instance;
	}

	/**
	 * Returns false, opening nothing, when there is no active workspace, no active data set ID,
	 * the view yields no composite, or building or announcing the view throws. Returns true once
	 * listeners have been notified.
	 */
	public boolean OpenGsEditer() {
		System.out.println("open gs editor");
		// fetch the workspace
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			logger.error("there is no active workspace");
			return false;
		}
		// get the workspace id
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		if (id == null) {
			logger.error("failed to get active workspace id");
			return false;
		}
		// fetch the acqu parameters
		Map<String, Parameter> acquActParams = workSpace.getParameterSet(
				CommonStruct.ParaStatus.ACTIVE, CommonStruct.ParaType.ACQU).getParaMap();
		try {
			GsEditView gsEditView = new GsEditView(acquActParams,
					id.filePath, id.treePath);
			Composite comp = gsEditView.getComposize();
			// check if composite is null
			if (comp == null) {
				logger.error("failed to get composize");
				return false;
			}
			// The view is announced under the file path and tree path joined by "/", e.g. "a" and
			// "b" give "a/b".
			NmrListeners.getInstance().fireOpenGsEditer(comp,
					id.filePath + "/" + id.treePath);
		} catch (Exception e) {
			logger.error("Failed open GS editer.", e);
			return false;
		}
		return true;
	}

	/**
	 * Reloads both cached fields from the OSGi registry on every call and clears both when the
	 * reference or service is absent. With no OSGi context it returns without touching them, so
	 * earlier values remain.
	 */
	private void checkExpCtrlService() {
		if (Activator.getOsgiContext() == null) {
			return;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(
				IExpCtrlInterf.class.getName());
		if (ref == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		IExpCtrlInterf expService = (IExpCtrlInterf) Activator.getOsgiContext()
				.getService(ref);
		if (expService == null) {
			serviceRef = null;
			expCtrlService = null;
			return;
		}
		serviceRef = ref;
		expCtrlService = expService;
	}

	/**
	 * Forwards one named parameter value for the experiment identified by the two paths. Returns
	 * false when the service is unavailable or reports failure; the reference is released after
	 * the call either way.
	 */
	public boolean sendGsParams(String nmrFilePath, String inFilePath,
			String paraName, String paraValue) {
		checkExpCtrlService();
		if(expCtrlService == null) {
			logger.error("failed to get the experiment control service");
			return false;
		}
		if (!expCtrlService
				.sendCycleExpParam(nmrFilePath, inFilePath, paraName, paraValue)) {
			Activator.getOsgiContext().ungetService(serviceRef);
			logger.error("failed to send cycle experiment parameter");
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}

	/**
	 * Asks the service to cancel the experiment, using the same refresh, call and release sequence
	 * as sendGsParams.
	 */
	public boolean stopGs() {
		checkExpCtrlService();
		if(expCtrlService == null) {
			logger.error("failed to get the experiment control service");
			return false;
		}
		if (!expCtrlService.cancelExperiment()) {
			Activator.getOsgiContext().ungetService(serviceRef);
			logger.error("failed to stop gs experiment");
			return false;
		}
		Activator.getOsgiContext().ungetService(serviceRef);
		return true;
	}
}
