/*
 * Command that adds a new Pulse to the slice pane's model. On execution it takes the slice list of
 * the Slices being edited and hands that list and the Pulse class to the inherited addToSlices,
 * whose result it returns.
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
 * Creates a Pulse in the slice pane, in a slice of its own.
 */
public class SlicesPulseCreateCommand extends AbstractSliceElementCreateCommmand {

	public SlicesPulseCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The element to edit must be a Slices; any other element makes this cast throw a
		// ClassCastException before anything is added.
		return addToSlices(((Slices) getElementToEdit()).getSlices(), SequencePackage.Literals.PULSE, monitor, info);
	}
}
