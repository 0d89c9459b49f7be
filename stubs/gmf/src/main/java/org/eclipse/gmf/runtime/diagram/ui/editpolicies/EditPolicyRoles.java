/*
 * Stand-in for the GMF runtime's EditPolicyRoles: the role keys our edit parts install policies
 * under (the same strings our callers also spell out).
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

public interface EditPolicyRoles {

	String CREATION_ROLE = "CreationPolicy"; //$NON-NLS-1$
	String SEMANTIC_ROLE = "SemanticPolicy"; //$NON-NLS-1$
	String DRAG_DROP_ROLE = "DragDropPolicy"; //$NON-NLS-1$
	String CANONICAL_ROLE = "Canonical"; //$NON-NLS-1$
	String POPUPBAR_ROLE = "PopupBarEditPolicy"; //$NON-NLS-1$
}
