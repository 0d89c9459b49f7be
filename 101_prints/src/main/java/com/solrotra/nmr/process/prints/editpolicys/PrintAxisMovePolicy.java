/*
 * Policy for a 1D print axis that turns drag and zoom requests into compound commands. Each
 * compound command covers the main 1D diagram data and each of that diagram part's other models,
 * so overlaid spectra move and zoom together. Both paths find the diagram through the host's
 * parent container by looking up the DiagData1D part. Other request types produce no command.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;
import com.solrotra.nmr.process.diagram.requests.ZoomRequst;
import com.solrotra.nmr.process.prints.command.PrintXZoomCommand;
import com.solrotra.nmr.process.prints.editparts.PrintAxisEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;

public class PrintAxisMovePolicy extends PrintMovePolicy {

	@Override
	public Command getCommand(Request request) {
		// Vertical and horizontal drags share one handler; "req_zoomX" zooms, and any other type
		// returns null, so this policy contributes nothing.
		if(request.getType().equals("Move_v_image") || request.getType().equals("Move_h_image"))
		{
				return createMoveCommand(request);
		}
		else if(request.getType().equals("req_zoomX"))
		{
			return createZoomCommand(request);
		}
		return null;
	}

	private Command createZoomCommand(Request request) {
		// Zooming is built only when the host is an axis part; any other host gets null.
		if(getHost() instanceof PrintAxisEditPart)
		{
			CompoundCommand cmds = new CompoundCommand();
			PrintDiagContainerEditPart pdcep = (PrintDiagContainerEditPart)getHost().getParent();
			PrintDiagEditPart diagEditPart = (PrintDiagEditPart) pdcep.getEditPart(DPElementType.DiagData1D);

			ZoomRequst req = (ZoomRequst) request;
			PrintXZoomCommand cmd = new PrintXZoomCommand();
			cmd.setModel((PrintDiagData) diagEditPart.getModel());
			// Every model receives the same total scale, so all traces stay aligned.
			cmd.setTotalScale(req.getTotalScale());
			cmds.add(cmd);

			// Adds one zoom command for each extra model of the diagram part.
			for(PrintDiagData data : diagEditPart.getOtherModels()){
				PrintXZoomCommand otherCmd = new PrintXZoomCommand();
				otherCmd.setModel(data);
				otherCmd.setTotalScale(req.getTotalScale());
				cmds.add(otherCmd);
			}

			return cmds;
		}
		return null;
	}

	@Override
	protected Command createMoveCommand(Request moveRequest) {
		PrintDiagContainerEditPart containerEditPart = (PrintDiagContainerEditPart)getHost().getParent();//axis父
		PrintDiagEditPart diagEditPart = (PrintDiagEditPart) containerEditPart.getEditPart(DPElementType.DiagData1D);

		// When the container has no 1D diagram part, the request yields no command and a warning
		// is logged.
		if(diagEditPart == null)
		{
			NmrDPLog.proLogger().warn("diagEditPart is null.");
			return null;
		}

		CompoundCommand cmds = new CompoundCommand();

		PrintDiagData child = (PrintDiagData) diagEditPart.getModel();
		DPMoveRequest req = (DPMoveRequest) moveRequest;

		// The two-argument overload builds the command for a single model; the main model comes
		// first, then each other model in turn.
		cmds.add(createMoveCommand(child, req));

		for(PrintDiagData data : diagEditPart.getOtherModels()){
			cmds.add(createMoveCommand(data, req));
		}

		return cmds;
	}
}
