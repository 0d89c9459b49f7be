/*
 * Answers a 2D integration request on a diagram container by passing the container's DiagData2D
 * property and the request's start and end points to IntegrateProcess.createCommand, and returns
 * that command unchanged. Only Integration2DRequest is claimed for the host and answered; any
 * other type gets null from getCommand and the default target lookup.
 */
package com.solrotra.nmr.analysis.integration.editpolicy;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.request.Integration2DRequest;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class Integration2DPolicy extends AbstractEditPolicy {

	public static final String ROLE = "Integration2DPolicy";

	public Integration2DPolicy() {

	}

	public Command getCommand(Request request) {
		if (request.getType().equals("Integration2DRequest")) {
			return createCommand(request);
		}
		return null;
	}

	private Command createCommand(Request request) {
		Integration2DRequest req = (Integration2DRequest) request;
		DiagContainer dc = (DiagContainer) getHost().getModel();
		// The cast assumes the container stores a DiagData2D under this key.
		DiagData2D dd = (DiagData2D) dc.getProperty(DPElementType.DiagData2D);
		Command cmd = IntegrateProcess.createCommand(dd, req.getStartPoint(), req
				.getEndPoint());
		return cmd;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("Integration2DRequest".equals(request.getType()))
			return getHost();
		return super.getTargetEditPart(request);
	}

}
