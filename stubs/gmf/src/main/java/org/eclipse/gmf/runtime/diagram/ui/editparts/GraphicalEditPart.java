/*
 * Stand-in for the GMF runtime's GraphicalEditPart, called members only, written from our
 * callers. Its model is a notation view; its children are the view's visible children; any change
 * of the view or of its model element reaches handleNotificationEvent, which refreshes the part.
 * GMF's default edit policies (popup bars, connection handles, ...) belong to its diagram engine
 * and are not rebuilt here: createDefaultEditPolicies installs none.
 */
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public abstract class GraphicalEditPart extends AbstractGraphicalEditPart implements IGraphicalEditPart {

	private final AdapterImpl listener = new AdapterImpl() {
		public void notifyChanged(Notification notification) {
			if (!notification.isTouch() && isActive()) {
				handleNotificationEvent(notification);
			}
		}
	};

	public GraphicalEditPart(EObject view) {
		setModel(view);
	}

	public View getNotationView() {
		return (View) getModel();
	}

	public EObject resolveSemanticElement() {
		return getNotationView() == null ? null : getNotationView().getElement();
	}

	public TransactionalEditingDomain getEditingDomain() {
		return TransactionUtil.getEditingDomain(getModel());
	}

	/** Reads the feature from the view, its layout constraint or the style that owns it. */
	public Object getStructuralFeatureValue(EStructuralFeature feature) {
		View view = getNotationView();
		EObject owner = null;
		if (feature.getEContainingClass().isInstance(view)) {
			owner = view;
		} else if (view instanceof Node && feature.getEContainingClass().isInstance(((Node) view).getLayoutConstraint())) {
			owner = ((Node) view).getLayoutConstraint();
		} else {
			owner = view.getStyle(feature.getEContainingClass());
		}
		return owner == null ? null : owner.eGet(feature);
	}

	/** The child whose view type is the given hint, or null. */
	public IGraphicalEditPart getChildBySemanticHint(String semanticHint) {
		for (Object child : getChildren()) {
			if (child instanceof IGraphicalEditPart
					&& semanticHint.equals(((IGraphicalEditPart) child).getNotationView().getType())) {
				return (IGraphicalEditPart) child;
			}
		}
		return null;
	}

	protected List getModelChildren() {
		return getNotationView().getVisibleChildren();
	}

	protected void createEditPolicies() {
		createDefaultEditPolicies();
	}

	protected void createDefaultEditPolicies() {
	}

	/**
	 * Listens before the edit policies activate, so views they add reach this part. GEF activates
	 * a child added during its parent's activation twice; the second call does nothing.
	 */
	public void activate() {
		if (isActive()) {
			return;
		}
		getNotationView().eAdapters().add(listener);
		if (resolveSemanticElement() != null) {
			resolveSemanticElement().eAdapters().add(listener);
		}
		super.activate();
	}

	public void deactivate() {
		if (!isActive()) {
			return;
		}
		getNotationView().eAdapters().remove(listener);
		if (resolveSemanticElement() != null) {
			resolveSemanticElement().eAdapters().remove(listener);
		}
		super.deactivate();
	}

	protected void refreshVisuals() {
		refreshVisibility();
	}

	/** Shows the figure only while its view is visible. */
	protected void refreshVisibility() {
		getFigure().setVisible(getNotationView().isVisible());
	}

	protected void handleNotificationEvent(Notification event) {
		refresh();
	}
}
