package com.solrotra.nmr.navigator.common.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Tells the navigators about data written outside them: NEW_EXPERIMENT carries the NmrDataID of a
 * new experiment to reveal, ADDED the data (NmrDataID or tree element) whose node must be refreshed.
 */
public class NMRDataChangeListener {

	public static final String NEW_EXPERIMENT = "newexperiment"; //$NON-NLS-1$

	public static final String ADDED = "added"; //$NON-NLS-1$

	private static final NMRDataChangeListener instance = new NMRDataChangeListener();

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private NMRDataChangeListener() {
	}

	public static NMRDataChangeListener getInstance() {
		return instance;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		listeners.firePropertyChange(propertyName, oldValue, newValue);
	}
}
