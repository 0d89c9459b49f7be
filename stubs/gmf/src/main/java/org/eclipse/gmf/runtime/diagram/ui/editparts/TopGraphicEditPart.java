/*
 * Stand-in for the GMF runtime's TopGraphicEditPart: a top-level node edit part; our callers use
 * only what GraphicalEditPart gives.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;

public abstract class TopGraphicEditPart extends GraphicalEditPart {

	public TopGraphicEditPart(EObject view) {
		super(view);
	}
}
