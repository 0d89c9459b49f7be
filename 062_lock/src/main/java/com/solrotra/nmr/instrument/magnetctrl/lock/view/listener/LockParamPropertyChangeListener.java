/*
 * Reacts to lock parameter changes by re-running the lock control. Every event is logged, but only
 * a "value" change schedules LockManager.controlLock() on the SWT UI thread, and a false result is
 * logged as a lock failure.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

import com.solrotra.nmr.instrument.magnetctrl.lock.exp.LockManager;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;

public class LockParamPropertyChangeListener implements PropertyChangeListener {
	private static Logger logger = LoggerFactory.getLogger(LockParamPropertyChangeListener.class);
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		logger.info("lock parameter property change");
		if (evt.getPropertyName().equals("value")) {	
		    Display display = Display.getDefault();
			// asyncExec returns at once, and controlLock runs later on the display thread instead
			// of on the thread that fired the event.
			display.asyncExec(new Runnable() {
				public void run() {
					if(!LockManager.getInstance().controlLock()){
						logger.error("Failed to lock.");
					}
				}
			});
		}
	}
}
