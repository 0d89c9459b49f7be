package com.solrotra.nmr.qnmr.quantify.utils;

import com.solrotra.nmr.qnmr.quantify.Activator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Workbench helpers of the quantify part: the parent shell for its dialogs and OSGi service look-up.
 */
public class RcpUtils {

	/**
	 * The active shell of the default display, so a dialog opened from another dialog stays on top
	 * of it; null when no shell is active.
	 */
	public static Shell getShell() {
		return Display.getDefault().getActiveShell();
	}

	/**
	 * The registered service of the given type, or null when none is registered.
	 */
	public static <T> T getServiceByClass(Class<T> clazz) {
		BundleContext context = Activator.getContext();
		if (context == null) {
			return null;
		}
		ServiceReference<T> ref = context.getServiceReference(clazz);
		return ref == null ? null : context.getService(ref);
	}
}
