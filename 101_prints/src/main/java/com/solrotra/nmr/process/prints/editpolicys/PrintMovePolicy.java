/*
 * Turns vertical and horizontal image-drag requests on a diagram container into move commands for
 * its 1D diagram data. The same commands are also built for every other model listed by that
 * data's edit part. getCommand filters by request type. The Request overload gathers the models
 * into one CompoundCommand. The per-model overload computes the drag offset along a single axis.
 * getTargetEditPart claims the same two request types, so they are routed to this host.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;
import com.solrotra.nmr.process.prints.command.PrintMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintXMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintYMoveCommand;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class PrintMovePolicy extends AbstractEditPolicy {

	public static final String ROLE = "PrintMovePolicy_Role";

	@Override
	public Command getCommand(Request request) {
		// Only the two image-move types are handled. Returning null for anything else lets other
		// policies answer the request.
		if (!((request.getType().equals("Move_v_image")) || (request.getType()
				.equals("Move_h_image"))))
			return null;
		return createMoveCommand(request);
	}

	protected Command createMoveCommand(Request moveRequest) {
		
		// The host must be a PrintDiagContainerEditPart. Its DiagData1D child supplies the primary
		// model and the list of other models that move with it.
		PrintDiagEditPart diagEditPart = (PrintDiagEditPart) ((PrintDiagContainerEditPart)getHost()).getEditPart(DPElementType.DiagData1D);
		if(diagEditPart==null) {
			NmrDPLog.proLogger().warn("diagEditPart is null.");
			return null;
		}
		
		CompoundCommand cmds = new CompoundCommand();
		
		PrintDiagData child = (PrintDiagData)diagEditPart.getModel();
		DPMoveRequest req = (DPMoveRequest) moveRequest;
		// The primary model is added first, then each other model, so all of them move by the same
		// offset in one undoable step.
		Command cmd = createMoveCommand(child, req);
		cmds.add(cmd);
		
		for(PrintDiagData otherModel : diagEditPart.getOtherModels()) {
			cmd = createMoveCommand(otherModel, req);
			cmds.add(cmd);
		}
		
		return cmds;
	}
	
	protected Command createMoveCommand(PrintDiagData child, DPMoveRequest moveRequest){

		Point currLocation = moveRequest.getCurrentLocation();
		if (null == currLocation) {
			NmrDPLog.proLogger().error("Current location is null!");
			return null;
		}
		Point startLocation = moveRequest.getStartLocation();
		if (null == startLocation) {
			NmrDPLog.proLogger().error("Start location is null!");
			return null;
		}

		PrintMoveCommand cmd = null;
		// A vertical move keeps only the y delta. For example, a start y of 40 and a current y of
		// 25 give an offset of -15. Any other type takes the x branch.
		if (moveRequest.getType().equals("Move_v_image")) {
			cmd = new PrintYMoveCommand();
			int offsetY = moveRequest.getCurrentLocation().y
					- moveRequest.getStartLocation().y;
			((PrintYMoveCommand) cmd).setAppendOffsetY(offsetY);
		} else {
			cmd = new PrintXMoveCommand();
			int offsetX = moveRequest.getCurrentLocation().x
					- moveRequest.getStartLocation().x;
			((PrintXMoveCommand) cmd).setAppendOffsetX(offsetX);
		}

		cmd.setSize(moveRequest.getSize());
		cmd.setModel(child);
		// The start location recorded in the command is the request's default location, not the
		// drag start used for the offset.
		cmd.setStartLocation(moveRequest.getDefaultLocation());
		cmd.setEndLocation(moveRequest.getCurrentLocation());

		return cmd;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (("Move_v_image".equals(request.getType()))
				|| ("Move_h_image".equals(request.getType())))
			return getHost();

		return super.getTargetEditPart(request);
	}

}
