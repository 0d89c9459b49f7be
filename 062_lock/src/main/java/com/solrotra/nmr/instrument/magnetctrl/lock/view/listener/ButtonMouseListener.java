/*
 * Steps one lock parameter by a fixed delta when a mouse button is pressed on a control: the left
 * button (SWT button 1) subtracts the delta and the right button (button 3) adds it. The current
 * value comes from the Text widget, and the Parameter must carry integer "min" and "max"
 * attributes. The parameter name then picks one of three rules: "lockphase" wraps around, "z0"
 * steps by the shim coil step size and is checked against the shim matrix, and every other name is
 * range-checked. Only Parameter.setValue is called; the Text is not written here.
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
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

public class ButtonMouseListener implements MouseListener {

	private Logger log = LoggerFactory.getLogger(ButtonMouseListener.class);
	private int deltaValue = 0;
	private Text text = null;
	private Parameter param = null;

	public ButtonMouseListener(int deltaValue, Text text, Parameter param) {
		this.deltaValue = deltaValue;
		this.text = text;
		this.param = param;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}

	@SuppressWarnings("restriction")
	@Override
	public void mouseDown(MouseEvent e) {
		int value;
		try {
			// The text is parsed before the parameter is checked, so a non-integer entry aborts
			// with only a warning and nothing changes.
			value = Integer.valueOf(text.getText());
		} catch (NumberFormatException ex) {
			log.warn("lock parameter value is not an integer: " + text.getText());
			return;
		}

		if (param == null) {
			log.warn("lock parameter is invalid,please check the lock config file!");
			return;
		}

		// Both bounds must pass the attribute check before they are parsed below, so a parameter
		// missing "min" or "max" is never changed.
		if (LockParamUtil.checkAttributes(param, "max") == false
				|| LockParamUtil.checkAttributes(param, "min") == false) {
			log.warn("lock parameter attribute name is invalid,please check the lock config file!");
			return;
		}

		int minValue = Integer.parseInt(param.getAttribute("min"));
		int maxValue = Integer.parseInt(param.getAttribute("max"));

		// Only buttons 1 and 3 act; a middle click (button 2) or any other button falls through
		// and does nothing.
		if (e.button == 1) {
			int newValue = value - deltaValue;
			// The phase wraps by a single shift of maxValue, for example min 0, max 360, value 2,
			// delta 5 gives -3, which becomes 357.
			if (param.getName().equals("lockphase")) {
				if (newValue < minValue) {
					newValue += maxValue;
				} else if (newValue > maxValue) {
					newValue -= maxValue;
				}
				param.setValue(newValue, true, true);
			} else if (param.getName().equals("z0")) {
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				// z0 ignores min and max and scales the delta by the coil step size, for example
				// text 100, delta 1, stepSize 10 gives 90.
				newValue = Integer.valueOf(text.getText()) - deltaValue * shimCoil.stepSize;
				// The matrix check applies only to "Matrix" shim types; when verifyParam rejects
				// the value, the method returns without logging and the parameter keeps its old
				// value.
				if (shimCoil.shim_Type.equals("Matrix")) {
					if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), newValue)){
						return;
					}
				}
				param.setValue(newValue, true, true);
			}else {
				// Out-of-range values are rejected rather than clamped: the parameter is left
				// unchanged and the error goes to both the slf4j log and NMRLog.
				if (newValue >= minValue && newValue <= maxValue) {
					param.setValue(newValue, true, true);
				} else {
					log.error("input parameter " + param.getName() + "  value(" + newValue + ")  out of range(" + minValue + "," + maxValue + ")");
					NMRLog.error(NLS.bind(Messages.ButtonMouseListener_Error_Param_Value, param.getName(), newValue)
							+ " " + NLS.bind(Messages.ButtonMouseListener_Error_Param_OutOfRange, minValue, maxValue));
				}
			}

		} else if (e.button == 3) {
			// Mirrors the left-button branch with the delta added; the z0 value is likewise
			// recomputed from the text plus delta times stepSize.
			int newValue = value + deltaValue;
			if (param.getName().equals("lockphase")) {
				if (newValue < minValue) {
					newValue += maxValue;
				} else if (newValue > maxValue) {
					newValue -= maxValue;
				}
				param.setValue(newValue, true, true);
			} else if (param.getName().equals("z0")) {
				ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
				newValue = Integer.valueOf(text.getText()) + deltaValue * shimCoil.stepSize;
				if (shimCoil.shim_Type.equals("Matrix")) {
					if(!ShimMatrixParamManager.getInstance().verifyParam(param.getName(), newValue)){
	    				return;
	    			}
				}
				param.setValue(newValue, true, true);
			}else {
				if (newValue >= minValue && newValue <= maxValue) {
					param.setValue(newValue, true, true);
				} else {
					log.error("input parameter " + param.getName() + "  value(" + newValue + ")  out of range(" + minValue + "," + maxValue + ")");
					NMRLog.error(NLS.bind(Messages.ButtonMouseListener_Error_Param_Value, param.getName(), newValue)
							+ " " + NLS.bind(Messages.ButtonMouseListener_Error_Param_OutOfRange, minValue, maxValue));
				}
			}
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		
	}

}
