package com.solrotra.nmr.core.datacenter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A process-wide holder of a current workspace and its NmrDataID that notifies registered
 * PropertyChangeListeners whenever the pair is set. Instances come only from getInstance, which
 * creates one lazily on the first call.
 */
public class PythonDataCenter {

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    private WorkSpace currWorkSpace = null;
    private NmrDataID currID = null;

    private static PythonDataCenter pythonDataCenter = null;

    private PythonDataCenter() {
    }

    public static PythonDataCenter getInstance() {
        if (pythonDataCenter == null) {
            pythonDataCenter = new PythonDataCenter();
        }
        return pythonDataCenter;
    }

    public void setCurrWorkSpace(NmrDataID id, WorkSpace ws) {
        currID = id;
        currWorkSpace = ws;
        // Fires "add NmrDataSet" with the ID in the old-value slot and the workspace in the
        // new-value slot. PropertyChangeSupport skips the event only when both are equal and
        // non-null.
        this.firePropertyChange("add NmrDataSet", currID, currWorkSpace);
    }

    public WorkSpace getCurrWorkSpace() {
        return currWorkSpace;
    }

    public NmrDataID getCurrID() {
        return currID;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public PythonDataCenter addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
        return this;
    }

    public void firePropertyChange(String prop, Object oldValue, Object newValue) {
        listeners.firePropertyChange(prop, oldValue, newValue);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
}
