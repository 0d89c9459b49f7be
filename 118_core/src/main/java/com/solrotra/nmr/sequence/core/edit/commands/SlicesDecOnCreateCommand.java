/*
 * Creates a DecOn in the edited Slices container by passing its slices list and the DEC_ON
 * metaclass to addToSlices.
 */
package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.SequencePackage;
import com.solrotra.nmr.sequence.Slices;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * Creates a DecOn in the slice pane, in a slice of its own.
 */
public class SlicesDecOnCreateCommand extends AbstractSliceElementCreateCommmand {

	public SlicesDecOnCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Monitor and info pass through, and the helper's CommandResult is returned as is, so a
		// failure it reports becomes this command's result.
		return addToSlices(((Slices) getElementToEdit()).getSlices(), SequencePackage.Literals.DEC_ON, monitor, info);
	}
}
