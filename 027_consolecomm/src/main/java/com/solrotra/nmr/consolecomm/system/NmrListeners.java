/*
 * Routes five kinds of console change events to separate PropertyChangeSupport registries inside
 * one shared instance. Callers register by passing one of the int constants, and each fire method
 * notifies only the registry for its kind, with this instance as the event source. Listeners see
 * the property names used by the fire methods, not the constants.
 */
package com.solrotra.nmr.consolecomm.system;

import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.slf4j.Logger;

public class NmrListeners {
	private Logger logger = LoggerFactory.getLogger(NmrListeners.class);
	
	/**
	 * Selector values for add and remove; 4 is not used, so passing 4 or any other unlisted int
	 * only logs an error.
	 */
	public static final int shimcoilsChanged=0;
	public static final int updateInreument = 1;
	public static final int updatehardware = 2;
	public static final int updateMegnet = 3;
	public static final int probeChanged = 5;
	
	private static NmrListeners instance = null;
	
	public synchronized static NmrListeners getInstance() {
		if(instance==null)
			instance = new NmrListeners();
		
		return instance;
	}
	
	/**
	 * One registry per event kind, so a listener added for one kind never hears another.
	 */
	private final PropertyChangeSupport shimcoilsListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport updaeInstrumentListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport updatehardwareListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport updateMegnetListeners = new PropertyChangeSupport(this);
	private final PropertyChangeSupport probeChangedListeners = new PropertyChangeSupport(this);
	
	public void addPropertyChangeListener(int listenType, PropertyChangeListener listener) {
		switch (listenType) {
		case shimcoilsChanged:
			shimcoilsListeners.addPropertyChangeListener(listener);
			break;
		case updateInreument:
			updaeInstrumentListeners.addPropertyChangeListener(listener);
			break;
		case updatehardware:
			updatehardwareListeners.addPropertyChangeListener(listener);
			break;
		case updateMegnet:
			updateMegnetListeners.addPropertyChangeListener(listener);
			break;
		case probeChanged:
			probeChangedListeners.addPropertyChangeListener(listener);
			break;
		default:
			logger.error("invalid property change listener type " + listenType);
			break;
		}
	}

	/**
	 * Mirrors addPropertyChangeListener; removing under a different kind than the listener was
	 * added with leaves it registered.
	 */
	public void removePropertyChangeListener(int listenType, PropertyChangeListener listener) {
		switch (listenType) {
		case shimcoilsChanged:
			shimcoilsListeners.removePropertyChangeListener(listener);
			break;
		case updateInreument:
			updaeInstrumentListeners.removePropertyChangeListener(listener);
			break;
		case updatehardware:
			updatehardwareListeners.removePropertyChangeListener(listener);
			break;
		case updateMegnet:
			updateMegnetListeners.removePropertyChangeListener(listener);
			break;
		case probeChanged:
			probeChangedListeners.removePropertyChangeListener(listener);
			break;
		default:
			logger.error("invalid property change listener type "+listenType);
			break;
		}
	}

	public void fireShimcoilsChangedListener(){
		// Old and new values are both null, which PropertyChangeSupport still delivers because it
		// only suppresses equal non-null values.
		shimcoilsListeners.firePropertyChange("shimcoilschanged", null, null);
	}
	
	public void fireUpdeInstrumentListener(String contents){
		// With a null old value every call fires, even when contents repeats the previous value.
		updaeInstrumentListeners.firePropertyChange("updateInstrument", null, contents);
	}
	
	public void fireUpdateHardwareListener(String contents){
		updatehardwareListeners.firePropertyChange("updatehardware", null, contents);
	}
	
	public void fireUpdateMegnetListener(String contents){
		updateMegnetListeners.firePropertyChange("updatemegnet", null, contents);
	}
	
	public void fireProbeChangedListener(String contents){
		probeChangedListeners.firePropertyChange("probechanged", null, contents);
	}
	
}
