/*
 * Holds one shared magical parameter set read from magical.xml in the probe's directory and keeps
 * it updated from service pushes. init copies the bundled default file there if it is absent,
 * reads the ParameterSet and records its parameter names joined by "/". setContext must come
 * before setMgicalDataListener, which registers for info code 151. handleHttpData then writes
 * slash-separated names and values into the set on the UI thread and forwards the values to the
 * view listener. The running flag is only stored here and is set by VNAMagicalDialog.
 */
package com.solrotra.nmr.instrument.stm.exp;

import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.conf.ConfigFileManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.instrument.stm.view.listener.MagicalViewListener;
import com.solrotra.nmr.instrument.tune.Activator;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

/**
 * 
 * MagicalManager <br>
 * A class that manages the parameters of magical and the service of magical <br>
 */
public class MagicalManager implements IHttpDataListener {
	private Logger log = LoggerFactory.getLogger(MagicalManager.class);
	private BundleContext context = null;

	private static final String MAGICALFILE = "magical.xml";
	/**
	 * Created lazily on the first getInstance call, and init runs at that point.
	 */
	private static MagicalManager instance = null;
	private ParameterSet magicalParams = null;
	private String paramsIdentifier = null;
	private boolean isRunning = false;

	private MagicalViewListener listener = null;

	/**
	 * get MagicalManager instance
	 * 
	 * @return a MagicalManager
	 */
	public static MagicalManager getInstance() {
		if (instance == null) {
			instance = new MagicalManager();
		}
		return instance;
	}

	/**
	 * constructor
	 */
	private MagicalManager() {
		init();
	}

	/**
	 * When the probe path is null or the file cannot be read, magicalParams and paramsIdentifier
	 * stay null.
	 */
	public void init() {
		String consoleModel = CompManager.getInstance().getConsoleVersion();
		String probeModel = CompManager.getInstance().getHardwareModel("probe");
		File probePath = SystemPathManager.getProbePath(consoleModel, probeModel);
		if (probePath == null) {
			log.error("the probe path is null");
			return;
		}

		File magicalFile = new File(probePath, MAGICALFILE);
		if (!magicalFile.exists()) {
			// The bundled default is copied only when the file is absent, so an existing file
			// keeps its contents.
			ConfigFileManager.copyFileToTargetPath(Activator.class, "/resources/params/" + MAGICALFILE,
					magicalFile.getAbsolutePath());
		}

		magicalParams = SysParameters.getInstance().readParaSetFromFile("magicalData", magicalFile.getAbsolutePath(),
				"");
		StringBuilder sb = new StringBuilder();
		if(magicalParams == null){
			System.out.println("the magicalXML file was wrong");
			return;
		}
		for (Parameter param : magicalParams.getParameters()) {
			String paramName = param.getName();
			sb.append(paramName).append("/");
		}
		// Removes the trailing separator; parameters A, B and C give "A/B/C".
		paramsIdentifier = sb.substring(0, sb.lastIndexOf("/"));
	}

	public void setContext(BundleContext context) {
		this.context = context;
	}

	public void setMagicalViewListener(MagicalViewListener listener) {
		this.listener = listener;
	}

	public ParameterSet getMagicalParams() {
		return magicalParams;
	}

	public void removeMagicalViewListener() {
		listener = null;
	}

	public String getParamsIdentifier() {
		return paramsIdentifier;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Needs setContext first; without a context it only logs. The service is released after the
	 * registration attempt whatever its result.
	 */
	public void setMgicalDataListener() {
		if (context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}

		if (!expCtrlService.addHttpDataListener(151, this)) {
			log.error("failed to addHttpDataListener");
		}

		context.ungetService(ref);
	}

	/**
	 * Uses the same lookup and release steps as setMgicalDataListener, here to remove this
	 * listener.
	 */
	public void removeMgicalDataListener() {
		if (context == null) {
			log.error("context == null");
			return;
		}
		ServiceReference ref = context.getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("ref == null");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) context.getService(ref);
		if (expCtrlService == null) {
			log.error("expCtrlService == null");
			return;
		}

		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to addHttpDataListener");
		}

		context.ungetService(ref);
	}

	@Override
	public void handleHttpData(int info, final Object data, final Object minor) {
		// Example: data "A/B" with minor "1/2" sets A=1 and B=2, then the listener receives
		// ["1","2"]. A mismatch in the number of names and values drops the whole update.
		if (info == 151) {
			log.debug("handle updateMagical" + info);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (data != null && minor != null) {
						String[] paramNames = String.valueOf(data).split("/");
						String[] values = String.valueOf(minor).split("/");
						if (paramNames.length != values.length) {
							log.error("paramName's length is different with values in updateMagical ");
							return;
						}
						if (magicalParams != null) {
							for (int i = 0; i < paramNames.length; i++) {
								magicalParams.getParameter(paramNames[i]).setValue(values[i]);
							}
						}
						if (listener != null) {
							listener.updateParamsValue(values);
						}
					} else {
						log.error("updateMagical's data was null ");
					}
				}
			});
		}
	}
	
}
