/*
 * Turns a drag of an integral line into one compound command that moves every Integration sibling
 * of the host's model together. The host model's parent DiagData supplies both the siblings and
 * the layout height used to scale the vertical drag. getTargetEditPart makes the host the target
 * for this request type, so GEF asks this policy for the command.
 */
package com.solrotra.nmr.analysis.integration.editpolicy;

import com.solrotra.nmr.analysis.integration.command.IntegralLineMoveCommand;
import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.request.IntegralLineMoveRequest;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class IntegralLineMovePolicy extends AbstractEditPolicy{

	public static final String ROLE ="IntegralLineMovePolicy";
	

	
	public IntegralLineMovePolicy(){
	
	}
	
	public Command getCommand(Request request){
		if(request.getType().equals("IntegralLineMoveRequest"))
			return createMoveCommand(request);
		return null;
	}
	
	public Command createMoveCommand(Request request){
		DPElement dpElement = (DPElement)getHost().getModel();
		DiagData parentData = (DiagData)dpElement.getParent();
		// With no children there is nothing to move, so no command is offered.
		if(!parentData.hasChildren())
			return null;
		CompoundCommand cmds = new CompoundCommand();
	
		IntegralLineMoveRequest req = (IntegralLineMoveRequest)request;
		for(DPElement child : parentData.getChildren()){
			if(child instanceof Integration){
				IntegralLineMoveCommand cmd = new IntegralLineMoveCommand();
				// The vertical drag in pixels is divided by the parent layout height to give a
				// fraction. For example, dragging from y 100 to y 150 on a 500-pixel layout gives
				// 0.1, and every Integration command gets that same fraction.
				int offsetY = req.getCurrentLocation().y- req.getStartLocation().y;
				cmd.setAppendMoveFactor(offsetY*1.0f/parentData.getLayout().height);
				cmd.setEndLocation(req.getCurrentLocation());
				cmd.setStartLocation(req.getDefaultLocation());
				cmd.setModel((Integration)child);
				cmds.add(cmd);
			}
		}
		return cmds;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if("IntegralLineMoveRequest".equals(request.getType()))
			return getHost();
		return super.getTargetEditPart(request);
	}
}
