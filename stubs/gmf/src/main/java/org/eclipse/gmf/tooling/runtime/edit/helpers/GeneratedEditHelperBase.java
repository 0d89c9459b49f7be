/*
 * Stand-in for the GMF tooling runtime's GeneratedEditHelperBase, written from our callers: the
 * semantic edit policy hands its own command in the request parameter "edit policy command", and
 * that command is the one used. GMF's edit advice (before/after commands) is not rebuilt.
 */
package org.eclipse.gmf.tooling.runtime.edit.helpers;

import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.type.core.edithelper.IEditHelper;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;

public class GeneratedEditHelperBase implements IEditHelper {

	public static final String EDIT_POLICY_COMMAND = "edit policy command"; //$NON-NLS-1$

	public ICommand getEditCommand(IEditCommandRequest request) {
		Object command = request.getParameter(EDIT_POLICY_COMMAND);
		return command instanceof ICommand ? (ICommand) command : null;
	}
}
