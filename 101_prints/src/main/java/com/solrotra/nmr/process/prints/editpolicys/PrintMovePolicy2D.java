/*
 * Builds the image-move command for a container whose children may be 2D or 1D diagram data. The
 * command class depends on the child's kind and the drag direction. getCommand passes only
 * vertical and horizontal image-move requests to createMoveCommand. That method scans the host
 * model's children and returns a command for the first child that is 2D or 1D diagram data; later
 * children are not visited. getTargetEditPart makes the host the target for those same two request
 * types.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;
import com.solrotra.nmr.process.prints.command.PrintXMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintXMoveCommand2D;
import com.solrotra.nmr.process.prints.command.PrintYMoveCommand;
import com.solrotra.nmr.process.prints.command.PrintYMoveCommand2D;
import com.solrotra.nmr.process.prints.models.PrintDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class PrintMovePolicy2D extends AbstractEditPolicy {

	public static final String ROLE = "PrintMovePolicy_Role_2D";

	@Override
	public Command getCommand(Request request) {
		if (!((request.getType().equals("Move_v_image")) || (request.getType()
				.equals("Move_h_image")))){
			return null;
		}else{
			return createMoveCommand(request);
		}
	}

	protected Command createMoveCommand(Request moveRequest) {
		
		// The host model must be a Container with at least one child. Otherwise a warning is
		// logged and no command is produced.
		Object model = getHost().getModel();
		if (!(model instanceof Container)){
			NmrDPLog.proLogger().warn("model is not Container.");
			return null;
		}
		if (!((Container) model).hasChildren()){
			NmrDPLog.proLogger().warn("Container no children.");
			return null;
		}

		List<DPElement> children = ((Container) model).getChildren();

		for (DPElement child : children) {
			// PrintDiagData2D is tested before PrintDiagData, so a child matching the 2D type
			// always gets a 2D command.
			if (child instanceof PrintDiagData2D) {
				DPMoveRequest req = (DPMoveRequest) moveRequest;
				// Both locations are needed for the delta. If either is missing, the whole request
				// yields null rather than a command for a later child.
				Point currLocation = req.getCurrentLocation();
				if (null == currLocation) {
					NmrDPLog.proLogger().error("Current location is null!");
					return null;
				}
				Point startLocation = req.getStartLocation();
				if (null == startLocation) {
					NmrDPLog.proLogger().error("Start location is null!");
					return null;
				}
				
				/*
				 * 返回刷新二维数据的命令
				 */
				if (moveRequest.getType().equals("Move_v_image")) {
					// The 2D vertical command gets only the y delta and the model; size and
					// locations are not passed. For example, a drag from y 120 to y 150 gives an
					// offset of 30.
					PrintYMoveCommand2D cmd = new PrintYMoveCommand2D();
					int offsetY =
							req.getCurrentLocation().y - req.getStartLocation().y;
					cmd.setAppendOffsetY(offsetY);
					cmd.setModel((PrintDiagData2D) child);
					return cmd;
				} else {
					PrintXMoveCommand2D cmd = new PrintXMoveCommand2D();
					int offsetX =
							req.getCurrentLocation().x - req.getStartLocation().x;
					cmd.setAppendOffsetX(offsetX);
					cmd.setModel((PrintDiagData2D) child);
					return cmd;
				}
			}else if(child instanceof PrintDiagData){
				DPMoveRequest req = (DPMoveRequest) moveRequest;
				Point currLocation = req.getCurrentLocation();
				if (null == currLocation) {
					NmrDPLog.proLogger().error("Current location is null!");
					return null;
				}
				Point startLocation = req.getStartLocation();
				if (null == startLocation) {
					NmrDPLog.proLogger().error("Start location is null!");
					return null;
				}
				/*
				 * 返回刷新一维数据的命令
				 */
				if (moveRequest.getType().equals("Move_v_image")) {
					
					PrintYMoveCommand cmd = new PrintYMoveCommand();
					int offsetY =
							req.getCurrentLocation().y - req.getStartLocation().y;
					
					// Unlike the 2D case, the 1D command also records the request size and the
					// drag start and current locations alongside the y offset.
					cmd.setSize(req.getSize());
					cmd.setStartLocation(req.getStartLocation());
					cmd.setEndLocation(req.getCurrentLocation());
	
					cmd.setModel(child);
					cmd.setAppendOffsetY(offsetY);
						
					return cmd;
				} else if (moveRequest.getType().equals("Move_h_image")) {
					int offsetX =
							req.getCurrentLocation().x - req.getStartLocation().x;
	
					PrintXMoveCommand cmd = new PrintXMoveCommand();
					
					cmd.setSize(req.getSize());
					cmd.setStartLocation(req.getStartLocation());
					cmd.setEndLocation(req.getCurrentLocation());

					cmd.setModel(child);
					cmd.setAppendOffsetX(offsetX);
					return cmd;
	
				}
			}
		}

		// Reached when no child is 1D or 2D diagram data.
		return null;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (("Move_v_image".equals(request.getType()))
				|| ("Move_h_image".equals(request.getType())))
			return getHost();

		return super.getTargetEditPart(request);
	}

}
