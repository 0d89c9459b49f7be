/*
 * Adds an Acquire element to the Slice being edited. The element is either a deep copy of a
 * template passed as the clone parameter, or a new element on the requested channel. It goes at
 * the requested index or is appended, and is then configured and stored on the request.
 */
package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.Acquire;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slice;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

public class SliceAcquireCreateCommand extends AbstractSliceElementCreateCommmand {

	public SliceAcquireCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand#doExecuteWithResult(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
		throws ExecutionException 
	{
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null) {
			// With no request there is nothing to build, so null is returned instead of a
			// CommandResult.
			return null;
		}
	    Acquire newElement = null;
	    
	    // clone情形判断
	    Acquire acqToCopy = (Acquire) request.getParameter("clone");
	    // EcoreUtil.copy makes a deep copy, so the channel id parameter is not applied and the
	    // copy keeps the template's channel.
	    if (acqToCopy != null) 
	    	newElement = EcoreUtil.copy(acqToCopy); 
	    else {
	    	newElement = SequenceFactory.eINSTANCE.createAcquire();
	    	// 将默认通道置为parameter中的channel id
	    	String channelId = (String)request.getParameter("channel id");
			if (channelId != null) 
				newElement.setChannel(channelId);
	    }
	    
		Slice owner = (Slice)getElementToEdit();
		
		try {
			// With no index parameter the null Integer fails to unbox, and the caught
			// NullPointerException leads to an append; an index outside 0..size is not caught
			// here.
			int index = (Integer)request.getParameter("index");
			owner.getElements().add(index, newElement);
		}
		catch (NullPointerException e) {
			owner.getElements().add(newElement);
		}
		
	    doConfigure(newElement, monitor, info);
	    ((CreateElementRequest) getRequest()).setNewElement(newElement);
	    return CommandResult.newOKCommandResult(newElement);
	}

}
