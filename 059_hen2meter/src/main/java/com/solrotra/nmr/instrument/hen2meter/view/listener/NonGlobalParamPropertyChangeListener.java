/*
 * Copies a bean's "value" property changes into one Spinner or Label and ignores other property
 * names and control types. It touches the widget directly, so events must be fired on the SWT UI
 * thread. For a Spinner, the new value's text must parse as an int.
 */
package com.solrotra.nmr.instrument.hen2meter.view.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * 设定非全局氦/氮览参数空间控件值变化监听器类
 */
public class NonGlobalParamPropertyChangeListener implements
		PropertyChangeListener {

	/**
	 * 被监听的控件
	 */
	private Control ctrl;

	public NonGlobalParamPropertyChangeListener(Control ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("value")) {
			if (ctrl instanceof Spinner) {
				((Spinner) ctrl).setSelection(
						Integer.parseInt(String.valueOf(evt.getNewValue())));
			} else if (ctrl instanceof Label) {
				((Label) ctrl).setText(String.valueOf(evt.getNewValue()));
			}
		}
	}
}
