/*
 * Copies a changed "value" property into a Text control; other property names and control types
 * are ignored.
 */
package com.solrotra.nmr.instrument.tune.view.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class NonGlobalParamPropertyChangeListener implements
		PropertyChangeListener {

	private Control ctrl = null;

	public NonGlobalParamPropertyChangeListener(Control ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// The update runs directly on the calling thread, so the event must be fired on the SWT UI
		// thread.
		if (evt.getPropertyName().equals("value")) {
			if(ctrl instanceof Text){
				((Text)ctrl).setText(String.valueOf(evt.getNewValue()));
			}
		}
	}

}
