/*
 * Direct-edit policy that turns a finished edit into a command storing the trimmed text on the
 * host's DescriptionModel; nothing is shown while the user is still typing.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.prints.command.DescriptionDirectEditCommand;
import com.solrotra.nmr.process.prints.models.DescriptionModel;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.swt.widgets.Text;

public class DescriptionDirectEditPolicy extends DirectEditPolicy {

	@Override
	protected Command getDirectEditCommand(DirectEditRequest request) {
		// Assumes the cell editor's control is an SWT Text.
		Text text = (Text)request.getCellEditor().getControl();
		DescriptionDirectEditCommand command = new DescriptionDirectEditCommand((DescriptionModel)getHost().getModel(),
				text.getText().trim());
		return command;
	}

	@Override
	protected void showCurrentEditValue(DirectEditRequest request) {
		// no actions
	}

}
