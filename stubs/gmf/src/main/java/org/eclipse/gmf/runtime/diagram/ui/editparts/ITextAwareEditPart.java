/*
 * Stand-in for the GMF runtime's ITextAwareEditPart: our callers only pass it on.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

public interface ITextAwareEditPart extends IGraphicalEditPart {
}
