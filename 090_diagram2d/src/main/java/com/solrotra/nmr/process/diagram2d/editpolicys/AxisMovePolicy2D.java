/*
 * Turns vertical and horizontal image-move requests on a host into move commands for a data model
 * beside it. getCommand lets through only the "Move_v_image" and "Move_h_image" types.
 * createMoveCommand then goes from the host's model to that model's parent container and builds a
 * command for the first DiagData2D or DiagData child it finds, using the y difference for vertical
 * moves and the x difference for horizontal ones. getTargetEditPart claims both request types for
 * the host so that GEF consults this policy.
 */
package com.solrotra.nmr.process.diagram2d.editpolicys;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.DPXMoveCommand;
import com.solrotra.nmr.process.diagram.commands.DPYMoveCommand;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;
import com.solrotra.nmr.process.diagram2d.commands.DPXMoveCommand2D;
import com.solrotra.nmr.process.diagram2d.commands.DPYMoveCommand2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class AxisMovePolicy2D  extends AbstractEditPolicy{
	public static final String ROLE ="DPMovePolicyRole";
	@Override
	public Command getCommand(Request request) {
		if(!request.getType().equals("Move_v_image") && !request.getType().equals("Move_h_image"))
		{
			return null;
		}
		return createMoveCommand(request);
	}

	protected Command createMoveCommand(Request moveRequest)
	{
		
	  // The host's model must be a DPElement, because the cast is unchecked. The command targets
	  // the element's siblings, not the element itself.
	  Object parent=((DPElement)getHost().getModel()).getParent();
	  
	  if(!(parent instanceof Container))   return null;	  
	  List<DPElement> children =((Container)parent).getChildren();
	  
	 // The first matching child ends the loop with a command. For example, children [axis,
	 // DiagData2D] give a 2D command for the second child.
	 for(DPElement child:children){
		 if(child instanceof DiagData2D)
		 {
			
			 // The request must be a DPMoveRequest, and both of its locations must be set, or null
			 // is returned after logging an error.
			 DPMoveRequest req=(DPMoveRequest)moveRequest;
			 Point currLocation=req.getCurrentLocation();
			 if(currLocation == null){
				 NmrDPLog.proLogger().error("Current location is null!");
				 return null;
			 }			 
			 Point startLocation=req.getStartLocation();
			 if(startLocation == null){
				 NmrDPLog.proLogger().error("Start location is null!");
				 return null;
			 }
			
			 if(moveRequest.getType().equals("Move_v_image")){
			    DPYMoveCommand2D cmd=new DPYMoveCommand2D();
				// The offset is the current position minus the start position. A drag from y 40 to
				// y 25 gives -15.
				int offsetY=req.getCurrentLocation().y-req.getStartLocation().y;
				cmd.setAppendOffsetY(offsetY);
				cmd.setModel((DiagData2D)child);				
				return cmd;	
			 }else if(moveRequest.getType().equals("Move_h_image")){
				 DPXMoveCommand2D cmd=new DPXMoveCommand2D();
				 int offsetX=req.getCurrentLocation().x-req.getStartLocation().x;
				 cmd.setAppendOffsetX(offsetX);
				 cmd.setModel((DiagData2D)child);
				 return cmd;
			 }
				
				
		 }
		 // A 1D child gets a command carrying the request size, both locations and the offset,
		 // whereas a 2D command above receives only the offset.
		 if(child instanceof DiagData){
			 DPMoveRequest req=(DPMoveRequest)moveRequest;
			 Point currLocation=req.getCurrentLocation();
			 if(currLocation == null){
				 NmrDPLog.proLogger().error("Current location is null!");
				 return null;
			 }			 
			 
			 Point startLocation=req.getStartLocation();
			 if(startLocation == null){
				 NmrDPLog.proLogger().error("Start location is null!");
				 return null;
			 }
			
			 if(moveRequest.getType().equals("Move_v_image")){
			    DPYMoveCommand cmd=new DPYMoveCommand();
				int offsetY=req.getCurrentLocation().y-req.getStartLocation().y;

				cmd.setSize(req.getSize());
				cmd.setStartLocation(req.getStartLocation());
				cmd.setEndLocation(req.getCurrentLocation());
				cmd.setModel(child);				
				cmd.setAppendOffsetY(offsetY);
				return cmd;
				
				
			 }else if(moveRequest.getType().equals("Move_h_image"))
			 {
				 int offsetX=req.getCurrentLocation().x-req.getStartLocation().x;

				 DPXMoveCommand cmd=new DPXMoveCommand();
				 
					cmd.setSize(req.getSize());
					cmd.setStartLocation(req.getStartLocation());
					cmd.setEndLocation(req.getCurrentLocation());
					cmd.setModel(child);
					cmd.setAppendOffsetX(offsetX);
					return cmd;
			 }
		 }
	}
	  // Reached when no child is DiagData2D or DiagData, so the request produces no command.
	  return null;
	  
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// These two move types are routed to the host. All other types fall back to the default
		// targeting.
		if ("Move_v_image".equals(request.getType())||("Move_h_image".equals(request.getType()))) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}
	
	

	
}
