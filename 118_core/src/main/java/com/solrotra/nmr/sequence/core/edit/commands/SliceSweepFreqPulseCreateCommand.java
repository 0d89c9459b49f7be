/*
 * Creates a SweepFreqPulse inside a Slice in the same way as shim creation. It uses a deep copy of
 * the "clone" parameter, or a new pulse with the optional "channel id". It places the pulse at
 * "index" or appends it, then runs doConfigure and stores the pulse on the request as its new
 * element.
 */
package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slice;
import com.solrotra.nmr.sequence.SweepFreqPulse;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

public class SliceSweepFreqPulseCreateCommand extends
		AbstractSliceElementCreateCommmand {

	public SliceSweepFreqPulseCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
			IAdaptable info) throws ExecutionException {

		SweepFreqPulse newElement = null;
		CreateElementRequest request = (CreateElementRequest) this.getRequest();
		if (request == null)
			return null;

		/*
		 * ***********************************************************************
		 * * Create new element .
		 */
		SweepFreqPulse pulseToCopy = (SweepFreqPulse) request.getParameter("clone");
		if (pulseToCopy != null) {
			// The copy is deep and detached from the source, so the source pulse keeps its place
			// and the copy takes no channel from the request.
			newElement = EcoreUtil.copy(pulseToCopy);
		} else {
			newElement = SequenceFactory.eINSTANCE
					.createSweepFreqPulse();

			String channelId = (String) request.getParameter("channel id");
			if (channelId != null)
				newElement.setChannel(channelId);
		}

		Slice owner = (Slice) this.getElementToEdit();

		try {
			// A missing "index" unboxes null and throws NullPointerException, which routes to the
			// plain append below; an index beyond the list size is not caught here.
			int index = (Integer) request.getParameter("index");
			owner.getElements().add(index, newElement);
		} catch (NullPointerException e) {
			owner.getElements().add(newElement);
		}

		/*
		 * ***********************************************************************
		 * * Configure the created element .
		 */
		doConfigure(newElement, monitor, info);
		((CreateElementRequest) this.getRequest()).setNewElement(newElement);
		return CommandResult.newOKCommandResult(newElement);
	}
}
