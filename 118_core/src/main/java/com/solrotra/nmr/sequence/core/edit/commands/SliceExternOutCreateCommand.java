/*
 * Appends an ExternOut element to the Slice being edited; it takes no index parameter. When the
 * clone parameter is set, it deep-copies that element. Otherwise it creates a fresh ExternOut and
 * applies the channel id parameter when present. The element is configured after insertion, then
 * set on the request and returned in an OK result.
 */
package com.solrotra.nmr.sequence.core.edit.commands;

import com.solrotra.nmr.sequence.ExternOut;
import com.solrotra.nmr.sequence.SequenceFactory;
import com.solrotra.nmr.sequence.Slice;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

public class SliceExternOutCreateCommand extends AbstractSliceElementCreateCommmand {

	public SliceExternOutCreateCommand(CreateElementRequest req) {
		super(req.getLabel(), null, req);
	} 

	/* (non-Javadoc)
	 * @see org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand#doExecuteWithResult(org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.runtime.IAdaptable)
	 */
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
		throws ExecutionException 
	{
		
		ExternOut newElement = null;
		CreateElementRequest request = (CreateElementRequest) getRequest();
		if (request == null) {
			// Returns null instead of a result if no request is available.
			return null;
		}
		
	    // clone情形判断
		ExternOut pulseToCopy = (ExternOut) request.getParameter("clone");
	    // A deep copy carries over the template's channel; channel id applies only to a fresh
	    // element.
	    if (pulseToCopy != null) 
	    	newElement = EcoreUtil.copy(pulseToCopy); 
	    else {
	    	newElement = SequenceFactory.eINSTANCE.createExternOut();
	    	// 将默认通道置为parameter中的channel id
	    	String channelId = (String)request.getParameter("channel id");
			if (channelId != null) 
				newElement.setChannel(channelId);
	    }
		
	    Slice owner = (Slice) getElementToEdit();
	    owner.getElements().add(newElement);
	    doConfigure(newElement, monitor, info);
	    ((CreateElementRequest) getRequest()).setNewElement(newElement);
	    return CommandResult.newOKCommandResult(newElement);
	}
	
}
