/*
 * Answers an integration request on a 1D diagram container. The container's DiagData1D property
 * and the request's start and end sample indices go to IntegrateProcess.createCommand, and its
 * command is returned as is. getTargetEditPart claims only this request type for the host; other
 * requests get null from getCommand.
 */
package com.solrotra.nmr.analysis.integration.editpolicy;

import com.solrotra.nmr.analysis.integration.algorithm.IntegrateProcess;
import com.solrotra.nmr.analysis.integration.request.IntegrationRequest;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.diagram.model.DiagData;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class IntegrationPolicy extends AbstractEditPolicy {

	public static final String ROLE = "IntegrationPolicy";

	public IntegrationPolicy() {
	}

	@Override
	public Command getCommand(Request request) {
		if (request.getType().equals("IntegrationRequest"))
			return createCommand(request);
		return null;
	}

	private Command createCommand(Request request) {
		IntegrationRequest req = (IntegrationRequest) request;
		DiagContainer dc = (DiagContainer) getHost().getModel();
		DiagData dd = (DiagData) dc.getProperty(DPElementType.DiagData1D);
		// The range here is given as data indices, not as points.
		Command cmd = IntegrateProcess.createCommand(dd, req.getStartIndex(), req
				.getEndIndex());
		return cmd;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("IntegrationRequest".equals(request.getType()))
			return getHost();
		return super.getTargetEditPart(request);
	}
}
