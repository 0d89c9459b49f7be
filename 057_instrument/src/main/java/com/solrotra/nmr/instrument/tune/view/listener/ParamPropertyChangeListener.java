/*
 * Mirrors a "value" property change into a Text or Combo control, deferring the update to the SWT
 * UI thread.
 */
package com.solrotra.nmr.instrument.tune.view.listener;

import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class ParamPropertyChangeListener implements PropertyChangeListener {

	private Control ctrl = null;

	public ParamPropertyChangeListener(Control ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("value")) {
			// asyncExec lets the event come from any thread; the update runs later on the UI
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// The control may be disposed before the runnable runs; a null control passes
					// this check but matches neither branch below.
					if (ctrl != null && ctrl.isDisposed()) {
						return;
					}
					// A null new value is shown as the text "null", since String.valueOf turns
					// null into that string.
					if (ctrl instanceof Text) {
						((Text) ctrl).setText(String.valueOf(evt.getNewValue()));
					} else if (ctrl instanceof Combo) {
						((Combo) ctrl).select(TuneParamUtil.getComboIndex((Combo) ctrl,
								String.valueOf(evt.getNewValue())));
					}
				}
			});
		}
	}

}
