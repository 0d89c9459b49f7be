/*
 * Stand-in for the GMF runtime's Trace, called members only, written from our callers: a caught
 * exception is printed when the plug-in's debug option for it is on (off by default, as in GMF).
 */
package org.eclipse.gmf.runtime.common.core.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class Trace {

	public static void catching(Plugin plugin, String option, Class<?> clazz, String methodName, Throwable throwable) {
		if ("true".equalsIgnoreCase(Platform.getDebugOption(option))) { //$NON-NLS-1$
			System.err.println(clazz.getName() + "." + methodName + ": " + throwable); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
