/*
 * Stand-in for the GMF tooling runtime's CreationEditPolicyWithCustomReparent: GMF's reparenting
 * of views between containers is its diagram engine and is not rebuilt, so this is the plain
 * CreationEditPolicy keeping the diagram structure it is given.
 */
package org.eclipse.gmf.tooling.runtime.edit.policies.reparent;

import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CreationEditPolicy;
import org.eclipse.gmf.tooling.runtime.structure.DiagramStructure;

public class CreationEditPolicyWithCustomReparent extends CreationEditPolicy {

	private final DiagramStructure diagramStructure;

	public CreationEditPolicyWithCustomReparent(DiagramStructure diagramStructure) {
		this.diagramStructure = diagramStructure;
	}

	protected DiagramStructure getDiagramStructure() {
		return diagramStructure;
	}
}
