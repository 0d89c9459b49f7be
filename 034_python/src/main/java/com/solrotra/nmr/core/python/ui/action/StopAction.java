/*
 * Action whose run only raises the stop flag in Py4jUtil.
 */
package com.solrotra.nmr.core.python.ui.action;

import com.solrotra.nmr.common.util.Py4jUtil;
import com.solrotra.nmr.core.python.Activator;
import com.solrotra.nmr.core.python.language.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * StopAction stops running scripts.
 */
public class StopAction extends Action {

	public StopAction() {
		super(Messages.StopAction_Stop);
		setImageDescriptor(ImageDescriptor.createFromURL(Activator.class.getResource("/icons/stop18.png")));
	}

	@Override
	public void run() {
		// The action holds no editor reference; it does not wait for the script to end and returns
		// right after setting the flag.
		Py4jUtil.setStop(true);
	}

}
