/*
 * Maps "Req_zoom_2D" requests onto one of two zoom commands, chosen by the host's controller
 * class. getTargetEditPart keeps such requests on the host, and getCommand forwards them to
 * createCommand. createCommand copies the scale or level from the ZoomRequst2D into a command
 * built for the host's model.
 */
package com.solrotra.nmr.process.diagram2d.editpolicys;

import com.solrotra.nmr.process.diagram2d.commands.ZoomDiagdataCommand2D;
import com.solrotra.nmr.process.diagram2d.commands.ZoomProjectionCommand2D;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.requests.ZoomRequst2D;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * 分别处理DiagEditPart2D类和ProjectionEditPart类的缩放命令.
 *
 */
public class ZoomPolicy2D extends AbstractEditPolicy {
	
	/**
	 * 该值必须唯一
	 */
	public static final String ROLE = "ZoomPolicy_Role_2D";
	
	public Command getCommand(Request request) {			
		if (request.getType().equals("Req_zoom_2D")) {		
			return createCommand(request);
		}
		return null;	
	}
	
	protected Command createCommand(Request request) {
		Command cmd = null;
		ZoomRequst2D zoomReq = (ZoomRequst2D)request;
		// Projection hosts receive the request's append scale and DiagEditPart2D hosts its display
		// level. Any other host yields null, which means no zoom command.
		if (getHost() instanceof ProjectionEditPart) {
			ZoomProjectionCommand2D projectionCmd = new ZoomProjectionCommand2D();
			projectionCmd.setModel((Projection)getHost().getModel());
			projectionCmd.setAppendScale(zoomReq.getAppendScale());
			cmd = projectionCmd;
		} else if (getHost() instanceof DiagEditPart2D) {
			ZoomDiagdataCommand2D diagCmd = new ZoomDiagdataCommand2D();
			diagCmd.setData((DiagData2D)getHost().getModel());
			diagCmd.setLevel(zoomReq.getLeveldisplay());
			cmd = diagCmd;
		}
		return cmd;
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// Zoom requests always target the host, and other types use the default targeting.
		if (request.getType().equals("Req_zoom_2D")) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}
}
