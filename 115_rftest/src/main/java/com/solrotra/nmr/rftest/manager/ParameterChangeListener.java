/*
 * Callback that RFTestManager calls on every registered listener when a save-data response
 * arrives.
 */
package com.solrotra.nmr.rftest.manager;

public interface ParameterChangeListener {
    
    public void saveRFData();
}
