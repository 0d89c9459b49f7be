/*
 * Builds move commands for dragging image data, taking the host's own model as the container of
 * that data. After getCommand filters for "Move_v_image" and "Move_h_image", createMoveCommand
 * requires a container with children and scans them in order. The first DiagData2D or DiagData
 * child gets a vertical or horizontal move command whose offset is the drag distance along the
 * matching axis. getTargetEditPart makes the host the target for both move types.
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

public class DPMovePolicy2D extends AbstractEditPolicy {

	/**
	 * The key under which the factory installs this policy on diagram containers.
	 */
	public static final String ROLE = "DAMovePolicy_Role";
	@Override
	public Command getCommand(Request request) {
		if (!request.getType().equals("Move_v_image")&&!request.getType().equals("Move_h_image")) {
			return null;
		}
		return createMoveCommand(request);
	}
	
	protected Command createMoveCommand(Request moveRequest) {
       
        // Unlike the axis policy, the host's model itself must be the Container, and anything else
        // is logged and refused.
        Object parent=getHost().getModel();
        
	if(!(parent instanceof Container))
	{
		NmrDPLog.proLogger().warn( "model is not Container.");
		return null;
	}
	
    // An empty container is refused before iteration, so the loop below always has at least one
    // child.
    if(!((Container)parent).hasChildren()){
    	NmrDPLog.proLogger().warn( "Container no children.");
    	return null;
    }
        
        List<DPElement> children =((Container)parent).getChildren();
        
        // Children are checked in list order, and the first DiagData2D or DiagData child decides
        // the command.
        for(DPElement child:children){                	
       	       if(child instanceof DiagData2D)
   		 {
   			
   			 // An unchecked cast to DPMoveRequest. A missing start or current location is logged
   			 // and yields no command.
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
   				// Example: a drag that starts at y 100 and is now at y 130 gives an offset of 30,
   				// which is appended to the 2D model's vertical position.
   				int offsetY=req.getCurrentLocation().y-req.getStartLocation().y;
   				cmd.setAppendOffsetY(offsetY);
   				cmd.setModel((DiagData2D)child);				
   				return cmd;	
   			 }else{
   				 DPXMoveCommand2D cmd=new DPXMoveCommand2D();
   				 int offsetX=req.getCurrentLocation().x-req.getStartLocation().x;
   				 cmd.setAppendOffsetX(offsetX);
   				 cmd.setModel((DiagData2D)child);
   				 return cmd;
   			 }
   			
   			
   		 }
       	       // The 1D command also receives the request size and both end points, along with the
       	       // offset.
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
        // No child is 2D or 1D data, so nothing moves.
        return null;
        
    }

	@Override
	public EditPart getTargetEditPart(Request request) {
		// This claims the host as the target only for the two move types.
		if ("Move_v_image".equals(request.getType())||("Move_h_image".equals(request.getType()))) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

}
