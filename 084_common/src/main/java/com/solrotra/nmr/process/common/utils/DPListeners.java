/*
 * Keeps one shared event hub for three view events (hide view, show full, reset Y scale), each
 * with its own PropertyChangeSupport list. Callers register a listener under one of the three name
 * constants. The matching fire method then notifies every listener on that list, synchronously on
 * the calling thread. Any other name is only logged, and nothing is added or removed.
 */
package com.solrotra.nmr.process.common.utils;

import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

public class DPListeners {

	public final static String HIDE_VIEW = "hideView";
	public final static String SHOW_FULL = "showfull";
	public static final String RESET_YSCALE = "resetyscale";

	/**
	 * Created lazily by getInstance; the synchronized method keeps two threads from building
	 * separate hubs that would each hold only part of the listeners.
	 */
	private static DPListeners instance = null;

	public static synchronized DPListeners getInstance() {
		if (null == instance) {
			instance = new DPListeners();
		}
		return instance;
	}

	/**
	 * property change listener
	 */
	private final PropertyChangeSupport hideViewListeners = new PropertyChangeSupport(
			this);
	private final PropertyChangeSupport showFullListeners = new PropertyChangeSupport(
			this);
	private final PropertyChangeSupport resetYScaleListeners = new PropertyChangeSupport(
			this);

	public void addPropertyChangeListener(String listenName,
			PropertyChangeListener propertyChangeListener) {
		// The name picks which list the listener joins, so a listener added under HIDE_VIEW is
		// never told about SHOW_FULL or RESET_YSCALE events.
		if (HIDE_VIEW.equals(listenName)) {
			hideViewListeners.addPropertyChangeListener(propertyChangeListener);
		} else if (SHOW_FULL.equals(listenName)) {
			showFullListeners.addPropertyChangeListener(propertyChangeListener);
		} else if (RESET_YSCALE.equals(listenName)) {
			resetYScaleListeners
					.addPropertyChangeListener(propertyChangeListener);
		} else {
			// [error] invalid listener type
			NmrDPLog.proLogger().error(
					"invalid property change listener type " + listenName);
		}

	}

	public void removePropertyChangeListener(String listenName,
			PropertyChangeListener propertyChangeListener) {
		if (HIDE_VIEW.equals(listenName)) {
			hideViewListeners
					.removePropertyChangeListener(propertyChangeListener);
		} else if (SHOW_FULL.equals(listenName)) {
			showFullListeners
					.removePropertyChangeListener(propertyChangeListener);
		} else if (RESET_YSCALE.equals(listenName)) {
			resetYScaleListeners
					.removePropertyChangeListener(propertyChangeListener);
		} else {
			// [error] invalid listener type
			NmrDPLog.proLogger().error(
					"invalid property change listener type " + listenName);
		}
	}

	public void fireHideView() {
		// Old false and new true always differ, so PropertyChangeSupport never suppresses this
		// event; listeners receive the event name with new value true.
		hideViewListeners.firePropertyChange(HIDE_VIEW, false, true);
	}

	public void fireShowFull() {
		showFullListeners.firePropertyChange(SHOW_FULL, false, true);
	}

	public void fireResetYScale(List<String> nmrDataID) {
		// With a null old value the event is always delivered, even for a null or repeated list;
		// listeners read the affected data IDs from getNewValue.
		resetYScaleListeners.firePropertyChange(RESET_YSCALE, null, nmrDataID);
	}
}
