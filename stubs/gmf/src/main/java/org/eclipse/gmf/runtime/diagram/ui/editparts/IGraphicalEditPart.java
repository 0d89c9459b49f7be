/*
 * Stand-in for the GMF runtime's IGraphicalEditPart, called members only, written from our
 * callers: an edit part whose model is a notation view.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.View;

public interface IGraphicalEditPart extends org.eclipse.gef.GraphicalEditPart {

	View getNotationView();

	EObject resolveSemanticElement();

	TransactionalEditingDomain getEditingDomain();

	IGraphicalEditPart getChildBySemanticHint(String semanticHint);

	Object getStructuralFeatureValue(EStructuralFeature feature);
}
