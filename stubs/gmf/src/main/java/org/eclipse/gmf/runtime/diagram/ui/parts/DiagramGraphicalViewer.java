/*
 * Stand-in for the GMF runtime's DiagramGraphicalViewer: GMF's viewer services (workspace view
 * registry, preference store, ...) belong to its diagram engine and are not rebuilt; this is a
 * plain scrolling GEF viewer.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class DiagramGraphicalViewer extends ScrollingGraphicalViewer {
}
