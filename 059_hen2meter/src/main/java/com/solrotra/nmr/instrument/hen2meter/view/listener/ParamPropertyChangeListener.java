/*
 * Copies a bean's "value" property into one Spinner, Label or Text. The update is posted with
 * asyncExec, so the event may be fired from any thread.
 */
package com.solrotra.nmr.instrument.hen2meter.view.listener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class ParamPropertyChangeListener implements PropertyChangeListener {

	/**
	 * 被监听的控件
	 */
	private Control ctrl;

	public ParamPropertyChangeListener(Control ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("value")) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (ctrl instanceof Spinner) {
						((Spinner) ctrl).setSelection(Integer.parseInt(String
								.valueOf(evt.getNewValue())));
					} else if (ctrl instanceof Label) {
						Label label = (Label) ctrl;
						// Labels tagged with the data "heLevel" or "n2Lebel" get a percent suffix,
						// so 44.1 shows as "44.1 %"; other labels show the bare value.
						if (label.getData() != null && (label.getData().equals("heLevel")
							 || label.getData().equals("n2Lebel"))) {
							((Label) ctrl).setText(evt.getNewValue() + " %");
						}else{
							((Label) ctrl).setText(String.valueOf(evt.getNewValue()));
						}
					} else if (ctrl instanceof Text) {
						((Text) ctrl).setText(String.valueOf(evt.getNewValue()));
					}
				}
			});
		}
	}
}
