/*
 * Copies a bound parameter's new value into a widget: only "value" property events act, and only
 * when the control is an SWT Text, which then shows String.valueOf of the new value, so null shows
 * as "null".
 */
package com.solrotra.nmr.instrument.magnetctrl.view.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class NonGlobalParamPropertyChangeListener implements PropertyChangeListener{
	
	private Control ctrl;
	
	public NonGlobalParamPropertyChangeListener(Control ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("value") && ctrl instanceof Text) {
			((Text) ctrl).setText(String.valueOf(evt.getNewValue()));
		}
	}

}
