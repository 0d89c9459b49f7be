/*
 * Turns a 2D zoom request into a model command for the print view this policy is attached to. GEF
 * first asks getTargetEditPart and then getCommand with the same request. For the type
 * "Req_zoom_2D", the host edit part is the target. createCommand then picks the command class by
 * the host's kind: a projection part gets the request's append scale, and a diagram-data part gets
 * its level display.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.diagram2d.requests.ZoomRequst2D;
import com.solrotra.nmr.process.prints.command.PrintZoomDiagdataCommand2D;
import com.solrotra.nmr.process.prints.command.PrintZoomProjectionCommand2D;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart2D;
import com.solrotra.nmr.process.prints.editparts.PrintProjectionEditPart;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;
import com.solrotra.nmr.process.prints.models.PrintProjection;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class PrintZoomPolicy2D extends AbstractEditPolicy {

	public final static String ROLE = "ZoomPolicy_Role_2D";

	public Command getCommand(Request request) {
		if (request.getType().equals(
				"Req_zoom_2D")) {
			return createCommand(request);
		}
		return null;
	}

	/**
	 * The request is cast to ZoomRequst2D before the host is checked, so only requests of that
	 * class may arrive with this type. A host of any other kind gives a null command.
	 */
	protected Command createCommand(Request request) {
		Command cmd = null;
		ZoomRequst2D zoomReq = (ZoomRequst2D) request;
		if (getHost() instanceof PrintProjectionEditPart) {
			PrintZoomProjectionCommand2D projectionCmd = new PrintZoomProjectionCommand2D();
			projectionCmd.setModel((PrintProjection) getHost().getModel());
			projectionCmd.setAppendScale(zoomReq.getAppendScale());
			cmd = projectionCmd;
		} else if (getHost() instanceof PrintDiagEditPart2D) {
			PrintZoomDiagdataCommand2D diagCmd = new PrintZoomDiagdataCommand2D();
			diagCmd.setData((PrintDiagData2D) getHost().getModel());
			diagCmd.setLevel(zoomReq.getLeveldisplay());
			cmd = diagCmd;
		}
		return cmd;
	}

	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals(
				"Req_zoom_2D")) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}
}
