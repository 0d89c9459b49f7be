/*
 * Binds one Parameter to one SWT control. On a "value" change, the work is queued on the UI thread
 * through asyncExec: "lockon" refreshes the lock status image, and "lockpoint" closes the lock
 * display view when its value is 5 and shows it otherwise. A Text control then shows the new
 * value, and a Button is selected only when the new value's string equals the parameter's "max"
 * attribute.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.instrument.magnetctrl.lock.status.LockStatus;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.LockViewsUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ParamPropertyChangeListener implements PropertyChangeListener{
	private static Logger logger = LoggerFactory.getLogger(ParamPropertyChangeListener.class);
	private Control ctrl = null;
	private Parameter param = null;
	
	public ParamPropertyChangeListener(Control ctrl,Parameter param){
		this.ctrl = ctrl;
		this.param = param;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		logger.debug("lock property change "+param.getName()+" value "+evt.getNewValue());
		// Events for other property names are logged at debug level and otherwise ignored.
		if (evt.getPropertyName().equals("value")) {	
		    Display display = Display.getDefault();
			display.asyncExec(new Runnable() {
				public void run() {
					if(param != null && param.getName().equals("lockon")){
						LockStatus.getInstance().updateStatusImage();
					}
					
					if(param != null && param.getName().equals("lockpoint")){
						// Any exception from opening or closing the view is swallowed, so the
						// control update below still runs.
						try {
							if(param.getIntValue() == 5){
								LockViewsUtil.closeLockDisplayView();
							}else {
								LockViewsUtil.showLockDisplayView();
							}
						} catch (Exception e) {
						}
					}
					
					// The control type decides the update; a control that is neither a Text nor a
					// Button is left as it is.
					if(ctrl instanceof Text){
						((Text) ctrl).setText(String.valueOf(evt.getNewValue()));
						// For lockphase the text is overwritten with the new value rounded to a
						// whole number, for example 12.6 shows as "13"; the new value is cast to
						// Double here.
						if(param.getName().equals("lockphase")){
							((Text) ctrl).setText(String.valueOf(Math.round((Double)evt.getNewValue())));
						}
					}else if(ctrl instanceof Button){
						((Button) ctrl).setSelection(String.valueOf(evt.getNewValue()).equals(param.getAttributes().get("max")));
					}
				}
			});
		}
	}

}
