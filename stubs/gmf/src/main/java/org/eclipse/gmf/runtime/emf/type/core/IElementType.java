/*
 * Stand-in for the GMF runtime's IElementType, called members only, written from our callers: a
 * kind of model element (id, name, EClass) whose edit helper supplies the commands that edit it.
 */
package org.eclipse.gmf.runtime.emf.type.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;

public interface IElementType extends IAdaptable {

	String getId();

	String getDisplayName();

	EClass getEClass();

	ICommand getEditCommand(IEditCommandRequest request);
}
