/*
 * Steps one lock parameter by a fixed delta on each mouse-wheel event. It uses the same three
 * rules as the button listener: "lockphase" wraps, "z0" steps by the shim coil step size with a
 * shim matrix check, and other names are range-checked against the "min" and "max" attributes. The
 * parameter and its bounds are validated before the Text value is parsed, and every result goes
 * through Parameter.setValue.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view.listener;

import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.ShimMatrixParamManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.lock.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.lock.param.LockParamUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ButtonMouseWheelListener implements MouseWheelListener {

	private Logger log = LoggerFactory.getLogger(ButtonMouseWheelListener.class);
	private int deltaValue = 0;
	private Text text = null;
	private Parameter param = null;

	public ButtonMouseWheelListener(int deltaValue, Text text, Parameter param) {
		this.deltaValue = deltaValue;
		this.text = text;
		this.param = param;
	}

	@SuppressWarnings("restriction")
	@Override
	public void mouseScrolled(MouseEvent e) {
		// The parameter is checked before the text here, which is the reverse of the button
		// listener's order, so a null parameter aborts even when the text is not a number.
		if (param == null) {
			log.warn("lock parameter is invalid,please check the lock config file!");
			return;
		}

		if (LockParamUtil.checkAttributes(param, "max") == false
				|| LockParamUtil.checkAttributes(param, "min") == false) {
			log.warn("lock parameter attribute name is invalid,please check the lock config file!");
			return;
		}

		int value;
		try {
			value = Integer.valueOf(text.getText());
		} catch (NumberFormatException ex) {
			log.warn("lock parameter value is not an integer: " + text.getText());
			return;
		}

		int minValue = Integer.parseInt(param.getAttribute("min"));
		int maxValue = Integer.parseInt(param.getAttribute("max"));
		//e.count 正数值大 负数值小
		if (e.count > 0) {
			// Each wheel event moves the value by one delta, whatever the size of e.count; a count
			// of 0 matches neither branch and changes nothing.
			int newvalue = value + deltaValue;
			// The phase wraps by a single shift of maxValue, for example min 0, max 360, value
			// 358, delta 5 gives 363, which becomes 3.
			if (param.getName().equals("lockphase")) {
				if (newvalue < minValue) {
					newvalue += maxValue;
				} else if (newvalue > maxValue) {
					newvalue -= maxValue;
				}
				param.setValue(newvalue, true, true);
			} else if (param.getName().equals("z0")) {
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				// z0 uses the already parsed value, ignores min and max, and scales the delta by
				// the coil step size, for example value 100, delta 2, stepSize 5 gives 110.
				newvalue = value + deltaValue * shimCoil.stepSize;
				// The matrix check applies only to "Matrix" shim types, and a rejected value
				// returns silently with the parameter unchanged.
				if (shimCoil.shim_Type.equals("Matrix")) {
	    			if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), newvalue)){
	    				return;
	    			}
				}
				param.setValue(newvalue, true, true); 
			}else {
				// Out-of-range values are rejected rather than clamped, and the error is reported
				// to both the slf4j log and NMRLog.
				if (newvalue >= minValue && newvalue <= maxValue) {
					param.setValue(newvalue, true, true); 
				} else {
					log.error("input parameter " + param.getName() + "  value(" + newvalue + ")  out of range(" + minValue + "," + maxValue + ")");
					NMRLog.error(NLS.bind(Messages.ButtonMouseListener_Error_Param_Value, param.getName(), newvalue)
							+ " " + NLS.bind(Messages.ButtonMouseListener_Error_Param_OutOfRange, minValue, maxValue));
				}
			}
		} else if (e.count < 0) {
			// Same rules as the positive count branch, but the delta is subtracted.
			int newvalue = value - deltaValue;
			if (param.getName().equals("lockphase")) {
				if (newvalue < minValue) {
					newvalue += maxValue;
				} else if (newvalue > maxValue) {
					newvalue -= maxValue;
				}
				param.setValue(newvalue, true, true);
			} else if (param.getName().equals("z0")) {
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				// For example value 100, delta 2, stepSize 5 gives 90; as above, only a "Matrix"
				// shim type is verified.
				newvalue = value - deltaValue * shimCoil.stepSize;
				if (shimCoil.shim_Type.equals("Matrix")) {
					if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), newvalue)){
	    				return;
	    			}
				}
				param.setValue(newvalue, true, true);
				
			}else {
				// The bounds are inclusive, so a value exactly equal to min or max is accepted.
				if (newvalue >= minValue && newvalue <= maxValue) {
					param.setValue(newvalue, true, true);
				} else {
					log.error("input parameter " + param.getName() + "  value(" + newvalue + ")  out of range(" + minValue + "," + maxValue + ")");
					NMRLog.error(NLS.bind(Messages.ButtonMouseListener_Error_Param_Value, param.getName(), newvalue)
							+ " " + NLS.bind(Messages.ButtonMouseListener_Error_Param_OutOfRange, minValue, maxValue));
				}
			}
		}

	}
}
