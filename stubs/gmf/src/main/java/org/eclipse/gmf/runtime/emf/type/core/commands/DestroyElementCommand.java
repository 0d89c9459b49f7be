/*
 * Stand-in for the GMF runtime's DestroyElementCommand, written from our callers: removes the
 * request's element from its container and then clears the references to it that are left in its
 * resource set.
 */
package org.eclipse.gmf.runtime.emf.type.core.commands;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.EcoreUtil.UsageCrossReferencer;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;

public class DestroyElementCommand extends AbstractTransactionalCommand {

	private final DestroyElementRequest request;

	public DestroyElementCommand(DestroyElementRequest request) {
		super(request.getEditingDomain(), request.getLabel(), null);
		this.request = request;
	}

	public boolean canExecute() {
		return request.getElementToDestroy() != null;
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		EObject element = request.getElementToDestroy();
		Resource resource = element.eResource();
		Collection<EStructuralFeature.Setting> usages = resource == null ? Collections.emptyList()
				: resource.getResourceSet() == null ? UsageCrossReferencer.find(element, resource)
						: UsageCrossReferencer.find(element, resource.getResourceSet());
		// Removed first, so the views of the element (and of its contents) go with their canonical
		// parents before the references left to it are cleared.
		EcoreUtil.remove(element);
		for (EStructuralFeature.Setting usage : usages) {
			if (usage.getEStructuralFeature().isChangeable() && usage.getEObject().eResource() != null) {
				EcoreUtil.remove(usage, element);
			}
		}
		return CommandResult.newOKCommandResult(element);
	}
}
