/*
 * Stand-in for the GMF runtime's CanonicalEditPolicy, written from our callers (the canonical
 * policies of the sequence diagram): keeps the host view's children in step with the semantic
 * children the subclass lists, in the same order. A missing view is made as a Node with Bounds
 * whose type is the subclass's factory hint; a view whose element is no longer listed is removed.
 * It synchronizes on activation and whenever a containment of the host's element changes, inside
 * the running write transaction or else in an unprotected one of its own.
 */
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;

public abstract class CanonicalEditPolicy extends AbstractEditPolicy {

	private final AdapterImpl listener = new AdapterImpl() {
		public void notifyChanged(Notification notification) {
			if (!notification.isTouch() && notification.getFeature() instanceof EReference
					&& ((EReference) notification.getFeature()).isContainment()) {
				refreshSemantic();
			}
		}
	};

	/** The semantic elements that should have a child view, in view order. */
	protected abstract List<EObject> getSemanticChildrenList();

	/** The view type of a new child view for the given element. */
	protected abstract String getFactoryHint(EObject semanticChild);

	private View getHostView() {
		return (View) getHost().getModel();
	}

	public void activate() {
		super.activate();
		EObject element = getHostView().getElement();
		if (element != null) {
			element.eAdapters().add(listener);
			refreshSemantic();
		}
	}

	public void deactivate() {
		EObject element = getHostView().getElement();
		if (element != null) {
			element.eAdapters().remove(listener);
		}
		super.deactivate();
	}

	protected void refreshSemantic() {
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(getHostView());
		if (domain == null || ((InternalTransactionalEditingDomain) domain).getActiveTransaction() != null) {
			synchronize();
			return;
		}
		try {
			new AbstractEMFOperation(domain, "Synchronize", //$NON-NLS-1$
					Collections.singletonMap(Transaction.OPTION_UNPROTECTED, Boolean.TRUE)) {
				protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) {
					synchronize();
					return Status.OK_STATUS;
				}
			}.execute(new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	private void synchronize() {
		View host = getHostView();
		List<EObject> semanticChildren = getSemanticChildrenList();
		EList<View> views = host.getPersistedChildren();
		for (View view : new ArrayList<>(views)) {
			if (!semanticChildren.contains(view.getElement())) {
				views.remove(view);
			}
		}
		for (int i = 0; i < semanticChildren.size(); i++) {
			EObject element = semanticChildren.get(i);
			View view = views.stream().filter(v -> v.getElement() == element).findFirst().orElse(null);
			if (view == null) {
				Node node = NotationFactory.eINSTANCE.createNode();
				node.setType(getFactoryHint(element));
				node.setElement(element);
				node.setLayoutConstraint(NotationFactory.eINSTANCE.createBounds());
				views.add(i, node);
			} else if (views.indexOf(view) != i) {
				views.move(i, view);
			}
		}
	}
}
