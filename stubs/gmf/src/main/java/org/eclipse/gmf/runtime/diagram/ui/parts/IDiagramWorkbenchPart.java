/*
 * Stand-in for the GMF runtime's IDiagramWorkbenchPart, called members only, written from our
 * callers: a workbench part that shows a notation diagram.
 */
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.ui.IWorkbenchPart;

public interface IDiagramWorkbenchPart extends IWorkbenchPart {

	Diagram getDiagram();

	DiagramEditPart getDiagramEditPart();

	GraphicalViewer getDiagramGraphicalViewer();
}
