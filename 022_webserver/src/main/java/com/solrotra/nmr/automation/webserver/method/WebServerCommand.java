/*
 * Exposes an empty "webserver" command to EASE scripts; calling it does nothing.
 */
package com.solrotra.nmr.automation.webserver.method;

import org.eclipse.ease.modules.WrapToScript;

public class WebServerCommand {
	@WrapToScript
	public void webserver() {
		// Nothing to do.
	}
}
