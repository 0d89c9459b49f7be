/*
 * Polls the INMRHttp OSGi service for incoming packages every 10 ms on its own thread, and
 * dispatches each one to a parser. String packages go to ParseStringPkg; binary packages go to
 * ParseBytePkg, chosen by channel type and then by major code. On the Q2 acquisition side, getPkg
 * also filters packages so that only those from the synchronized UI host get through. Both parsers
 * receive this thread in their constructors, and notifyHttpDataListeners fans data out to
 * listeners registered per data type. Those registrations live in two parallel lists guarded by
 * this object's lock, and close sets a volatile flag that ends run after the current pass.
 */
package com.solrotra.nmr.ui_expctrl;

import com.solrotra.nmr.consolecomm.conf.GlobalConf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.interfaces.INMRHttp;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.protocol.packages.CmdPackage;
import com.solrotra.nmr.protocol.packages.DataPackage;
import com.solrotra.nmr.protocol.packages.PackageBase;
import com.solrotra.nmr.protocol.packages.PakageString;
import com.solrotra.nmr.protocol.packages.StatePackage;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class HttpPkgParseThread extends Thread {
	final Logger logger = LoggerFactory.getLogger(HttpPkgParseThread.class);
	final Logger rtlogger = LoggerFactory.getLogger("rt"); // realtime logger
	BundleContext context = null;
	volatile boolean stop = false;
	boolean isUIProg = true; // by default is UI program

	/**
	 * Parallel lists: index i pairs a data type with its listener. Every add and remove must
	 * change both lists at the same index, and the size checks elsewhere detect a broken pairing.
	 */
	List<Integer> httpDataType = new ArrayList<Integer>();
	List<IHttpDataListener> httpDataListeners = new ArrayList<IHttpDataListener>();
	ParseBytePkg parseBytePkg = null;
	ParseStringPkg parseStringPkg = null;

	private HttpPkgParseThread() {
	}

	public HttpPkgParseThread(BundleContext context, boolean isUIProg) {
		this.context = context;
		this.isUIProg = isUIProg;
		parseBytePkg = new ParseBytePkg(this, isUIProg);
		parseStringPkg = new ParseStringPkg(this, isUIProg);
	}

	public BundleContext getContext() {
		return context;
	}

	public void close() {
		stop = true;
	}

	/**
	 * The same handler may be registered under several types; only an exact handler-and-type
	 * duplicate, with the handler compared by identity, is rejected. For example, adding h for
	 * type 3 and then h for type 4 both succeed, but adding h for type 3 again returns false.
	 */
	public synchronized boolean addHttpDataListener(int type,
			IHttpDataListener handler) {
		if (httpDataListeners.size() != httpDataType.size()) {
			logger.error("httpDataListeners.size() != httpDataType.size()");
			return false;
		}
		if (httpDataListeners.contains(handler)) {
			int size = httpDataListeners.size();
			for (int i = 0; i < size; i++) {
				if (httpDataListeners.get(i) == handler
						&& httpDataType.get(i) == type) {
					logger.warn("handler has been added to httpDataListner!");
					return false;
				}
			}
			httpDataListeners.add(handler);
			httpDataType.add(type);
			return true;
		} else {
			httpDataListeners.add(handler);
			httpDataType.add(type);
			return true;
		}
	}

	/**
	 * Removes every entry for the listener regardless of type, repeating indexOf until none
	 * remain. It removes from both lists at the same index to keep them paired, and returns false
	 * only when the listener was never registered.
	 */
	public synchronized boolean removeHttpDataListener(
			IHttpDataListener listener) {
		if (!httpDataListeners.contains(listener)) {
			return false;
		} else {
			int index = -1;
			while (true) {
				index = httpDataListeners.indexOf(listener);
				if (index < 0) {
					return true;
				} else {
					httpDataType.remove(index);
					httpDataListeners.remove(index);
				}
			}
		}
	}

	public void run() {
		// The flag is reset here, so a close call made before the thread starts running has no
		// effect.
		stop = false;
		while (!stop) {
			try {
				Object pkg = getPkg();
				if (pkg != null) {
					HandlePkg(pkg);
				}
				// The 10 ms pause follows every poll, whether or not a package arrived. Any
				// exception is logged and the loop carries on.
				sleep(10);
		    } catch (Exception e) {
		    	logger.error(e.getMessage());
		    	logger.error("Failed to handle pkg.");
		    }											
		}
	}

	/**
	 * get the next package from the http service; only PackageBase and
	 * PakageString packages are returned, otherwise null
	 * 
	 * @return
	 */
	private Object getPkg() {
		ServiceReference ref = null;
		try {
			// The service is looked up on every poll instead of being kept, and it is released
			// right after getData. An absent HTTP service therefore simply reads as no package.
			ref = context.getServiceReference(INMRHttp.class.getName());
		} catch (Exception e) {
			logger.error("failed to get http service");
			return null;
		}
		if (ref == null) {
			return null;
		}

		INMRHttp httpService = (INMRHttp) context.getService(ref);
		if (httpService == null) {
			logger.error("failed to get http service from ref");
			return null;
		}

		Object obj = httpService.getData();
		context.ungetService(ref);
		
		if (obj == null) {
			return null;
		}
		
		// Anything other than a PackageBase or a PakageString is logged and dropped here, so
		// HandlePkg only receives those two kinds.
		if (!(obj instanceof PackageBase)
				&& !(obj instanceof PakageString)) {
			logger.error("package type "
					+ obj.getClass().getSimpleName());
			return null;
		}
		
		// Q2 console version on the acquisition side: only accept packages from the synchronized host UI
		if(NMRGlobal.getInstance().isQ2ConsoleVersion() && !GlobalConf.getInstance().isUI()){
			logger.debug("isIPAdressSync " + ExpCtrlConnInfo4Q2.getInstance().isIpAddressSync() + " isDisConnByHand: " + ExpCtrlConnInfo4Q2.getInstance().isDisConnByHand());
			// Before synchronization, a syncIpAddr or asksysstatus string records its sender IP as
			// the UI host and is passed on. An asksysstatus string is dropped instead while the
			// connection is marked as disconnected by hand, and every other package is dropped.
			if(!ExpCtrlConnInfo4Q2.getInstance().isIpAddressSync()){
				if(obj instanceof PakageString){
					if(((PakageString) obj).getPkgString().startsWith("syncIpAddr")) {
						ExpCtrlConnInfo4Q2.getInstance().setUiHostIPAddress(((PakageString) obj).getIpAddress());
						return obj;
					}else if(((PakageString) obj).getPkgString().startsWith("asksysstatus")) {
						if(ExpCtrlConnInfo4Q2.getInstance().isDisConnByHand()){
							logger.debug("There is no need to response for asking system status when expctrl is disconneted by hand.");
							return null;
						}
						ExpCtrlConnInfo4Q2.getInstance().setUiHostIPAddress(((PakageString) obj).getIpAddress());
						return obj;
					}else{
						logger.debug("package  = "
								+ ((PakageString) obj).getPkgString());
					}
				}
				logger.error("IP of Q2 is not synchronized, only Hi command is accepted");
				return null;
			}
			String uiHostIPAddress = ExpCtrlConnInfo4Q2.getInstance().getUiHostIPAddress();
			String remoteIP = "";
			if(obj instanceof PakageString){
				remoteIP = ((PakageString) obj).getIpAddress();
			} else if (obj instanceof PackageBase){
				remoteIP = ((PackageBase) obj).getIpAddress();
			}
			// After synchronization, a package passes only when its sender IP exactly equals the
			// recorded UI host IP.
			if(!remoteIP.equals(uiHostIPAddress)){
				logger.error("Only accept package sent by host ui, synchronized host ip is " + uiHostIPAddress);
				return null;
			}
		}
		return obj;
	}

	/**
	 * notify http data listeners with data package
	 * 
	 * @param dataType
	 * @param info
	 * @param data
	 * @param minor
	 */
	public void notifyHttpDataListeners(int dataType, int info,
			Object data, Object minor) {
		List<Integer> types;
		List<IHttpDataListener> listeners;
		// Copies both lists under the lock and then calls the listeners outside it. A callback
		// therefore never holds the lock, and changes to the registrations cannot alter the lists
		// being iterated.
		synchronized (this) {
			if (httpDataType.size() != httpDataListeners.size()) {
				logger.error("size of http data type and listeners is not equal");
				return;
			}
			types = new ArrayList<Integer>(httpDataType);
			listeners = new ArrayList<IHttpDataListener>(httpDataListeners);
		}

		for (int i = 0; i < types.size(); i++) {
			// The registered type is unboxed and compared with dataType, so only listeners
			// registered for exactly this type are called.
			if (types.get(i) == dataType
					&& listeners.get(i) != null) {
				listeners.get(i).handleHttpData(info, data, minor);
			}
		}
	}

	private void HandlePkg(Object pkg) {
		try{
		//StringPkg
		if (pkg instanceof PakageString) {
			parseStringPkg.parseStrPkg(((PakageString) pkg).getPkgString());
			return;
		}

		if (!(pkg instanceof PackageBase)) {
			logger.error("invalid package type");
			return;
		}

		// 2: command package, 3: data package, 4: state package
		int type = 3;
		try {
			// If the channel type cannot be read, the package is dropped, so the initial value of
			// 3 is never used for dispatch.
			type = ((PackageBase) pkg).getCHType();
			logger.debug("pkg type " + type);
		} catch (Exception e) {
			logger.error("failed to get package type");
			return;
		}

		switch (type) {
		case 4:
			parseBytePkg.parseStatusPkg((StatePackage) pkg);
			break;
		case 3:
			int dataType = 0x81;
			try {
				// Keeps only the low 8 bits, giving a value from 0 to 255 that case labels such as
				// 0x80, 0x81 and 171 can match. Major codes 0x81, 0x80, 3 and 4 are logged to the
				// realtime logger, and all other codes to the normal logger.
				dataType = (int)((PackageBase) pkg).getPHMajor() & 0xFF;
				if ((dataType == 0x81)
						|| (dataType == 0x80)
						|| (dataType == 3) || (dataType == 4)) {
					rtlogger.debug("data package type " + dataType + " info "
							+ ((PackageBase) pkg).info());
				} else {
					logger.debug("data package type " + dataType + " info "
							+ ((PackageBase) pkg).info());
				}
			} catch (Exception e) {
				logger.error("failed to parse package major information");
				break;
			}

			// Data packages whose major code has no case below are ignored without logging.
			switch (dataType) {
			case 3:
				parseBytePkg.parseTempPkg(
						(DataPackage) pkg);
				break;
				
			case 5:
				parseBytePkg.parseTemp32Pkg((DataPackage) pkg);
				break;
            
			case 6:
				parseBytePkg.parseActuatorTemp32Pkg((DataPackage) pkg);
				break;
				
			case 4:
				parseBytePkg.parseSpinRatePkg((DataPackage) pkg);
				break;

			case 12:
				parseBytePkg.parseUIFIDPkg((DataPackage) pkg);
				break;
				
			case 16:
				parseBytePkg.parseUIMultiFIDPkg((DataPackage) pkg);
				break;
				
			case 127:
				parseBytePkg.parseAutoTunePkg((DataPackage) pkg);
				break;

			case 0x80:
				parseBytePkg.parseTunePkg((DataPackage) pkg);
				break;

			case 0x81:
				parseBytePkg.parseLockPkg((DataPackage) pkg);
				break;

			case 171:
				parseBytePkg.parseHisFIDPkg((DataPackage) pkg);
				break;
				
            case 130:
				parseBytePkg.parseAutoSampleInfoPkg((DataPackage) pkg);
				break;

			case 131:
				parseBytePkg.parseN2Pkg((DataPackage) pkg);
				break;

			case 132:
				parseBytePkg.parseHePkg((DataPackage) pkg);
				break;

			case 169:
				parseBytePkg.parseHeCorPkg((DataPackage) pkg);
				break;

			default:
				break;
			}
			break;
		case 2:
			int dataType1 = 0;
			try {
				dataType1 = ((PackageBase) pkg).getPHMajor() & 0xFF;
			} catch (Exception e) {
				logger.error("failed to parse package major information");
				break;
			}
			// Command packages are handled here only for major codes 0x36 and 0x73, the latter
			// with the Q2 parser; any other code is ignored.
			switch (dataType1) {
			case 0x36:
				// feed back of upgrade firmware
				parseBytePkg.parseUpgradeHWFirmwarePkg(
						(CmdPackage) pkg);
				break;
				
				
			case 0x73:
				// feed back of upgrade firmware
				parseBytePkg.parseUpgradeHWFirmwarePkg4Q2(
						(CmdPackage) pkg);
				break;
			default:
				break;
			}
		default:
			break;
		}
		}catch(Exception e){
			logger.error(e.getMessage());
	    	logger.error("Failed to handle package.");
		}
	}
}
