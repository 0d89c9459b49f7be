/*
 * Stand-in for the GMF runtime's FreeFormLayoutEx: our layouts subclass it and do their own
 * placing, so it adds nothing to draw2d's FreeformLayout.
 */
package org.eclipse.gmf.runtime.diagram.ui.layout;

import org.eclipse.draw2d.FreeformLayout;

public class FreeFormLayoutEx extends FreeformLayout {
}
