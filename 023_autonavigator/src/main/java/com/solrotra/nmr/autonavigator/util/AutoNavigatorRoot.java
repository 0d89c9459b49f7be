/*
 * Stateless PlatformObject subclass whose only behaviour, adapter lookup, is inherited from the
 * superclass.
 */
package com.solrotra.nmr.autonavigator.util;

import org.eclipse.core.runtime.PlatformObject;

public class AutoNavigatorRoot extends PlatformObject {

	public AutoNavigatorRoot() {
		super();
	}
}
