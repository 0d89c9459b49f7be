/*
 * Stand-in for the GMF runtime's DiagramUIRenderDebugOptions, called members only, written from
 * our callers.
 */
package org.eclipse.gmf.runtime.diagram.ui.render.internal;

public class DiagramUIRenderDebugOptions {

	public static final String EXCEPTIONS_CATCHING = "org.eclipse.gmf.runtime.diagram.ui.render/debug/exceptions/catching"; //$NON-NLS-1$
}
