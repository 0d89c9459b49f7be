package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.ControlSlice;
import com.solrotra.nmr.sequence.SequencePackage;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * Creates a Delay in a control slice (loop, hard loop or if), in a slice of its own.
 */
public class ControlSliceDelayCreateCommand extends AbstractSliceElementCreateCommmand {

	public ControlSliceDelayCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return addToSlices(((ControlSlice) getElementToEdit()).getSlices(), SequencePackage.Literals.DELAY, monitor, info);
	}
}
