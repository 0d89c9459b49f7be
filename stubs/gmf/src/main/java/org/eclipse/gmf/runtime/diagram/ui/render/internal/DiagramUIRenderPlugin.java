/*
 * Stand-in for the GMF runtime's DiagramUIRenderPlugin, called members only, written from our
 * callers: the plug-in named in trace calls.
 */
package org.eclipse.gmf.runtime.diagram.ui.render.internal;

import org.eclipse.core.runtime.Plugin;

public class DiagramUIRenderPlugin extends Plugin {

	private static final DiagramUIRenderPlugin INSTANCE = new DiagramUIRenderPlugin();

	public static DiagramUIRenderPlugin getInstance() {
		return INSTANCE;
	}
}
