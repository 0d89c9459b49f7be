/*
 * Move policy for an axis in a 2D print. It looks at the children of the host model's parent
 * container in order. It builds one move command for the first child that is 2D or 1D diagram
 * data. The offset is the current pointer location minus the start location, in pixels. It returns
 * null when the parent is not a Container, has no children, a location is missing, or no child
 * matches.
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
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;

public class PrintAxisMovePolicy2D extends PrintMovePolicy2D {

	@Override
	protected Command createMoveCommand(Request moveRequest) {
		// The host model must be a DPElement; its parent holds the diagram data.
		DPElement importantModel = (DPElement) getHost().getModel();
		Object parent = importantModel.getParent();

		if (!(parent instanceof Container)) {
			NmrDPLog.proLogger().warn("model is not Container." );
			return null;
		}

		Container container = (Container) parent;
		if ( ! container.hasChildren() ) {
			NmrDPLog.proLogger().warn("Container no children.");
			return null;
		}

		List<DPElement> children = container.getChildren();
		for (DPElement child : children) {
			// The 2D test comes before the 1D test, and each branch returns, so only one child,
			// the first match, is ever moved.
			if ( child instanceof PrintDiagData2D ) {
				DPMoveRequest req = (DPMoveRequest) moveRequest;
				Point currLocation = req.getCurrentLocation();
				if (currLocation == null) {
					NmrDPLog.proLogger().error("Current location is null!");
					return null;
				}

				Point startLocation = req.getStartLocation();
				if (startLocation == null) {
					NmrDPLog.proLogger().error("Start location is null!");
					return null;
				}

				// Any type other than "Move_v_image", including "Move_h_image", gives a horizontal
				// move on 2D data.
				if(moveRequest.getType().equals("Move_v_image"))
				{
					PrintYMoveCommand2D cmd = new PrintYMoveCommand2D();

					// If the start y is 100 and the current y is 130, the offset is 30; dragging
					// upward gives a negative value.
					int offsetY = req.getCurrentLocation().y - req.getStartLocation().y;
					cmd.setAppendOffsetY(offsetY);
					cmd.setModel((PrintDiagData2D) child);
					return cmd;
				}
				else
				{
					PrintXMoveCommand2D cmd = new PrintXMoveCommand2D();

					int offsetX = req.getCurrentLocation().x - req.getStartLocation().x;

					cmd.setAppendOffsetX(offsetX);

					cmd.setModel((PrintDiagData2D) child);
					return cmd;
				}
			}else if  ( child instanceof PrintDiagData ) {
				DPMoveRequest req = (DPMoveRequest) moveRequest;
				Point currLocation = req.getCurrentLocation();
				if (currLocation == null) {
					NmrDPLog.proLogger().error("Current location is null!");
					return null;
				}

				Point startLocation = req.getStartLocation();
				if (startLocation == null) {
					NmrDPLog.proLogger().error("Start location is null!");
					return null;
				}

				if(moveRequest.getType().equals("Move_v_image"))
				{
					PrintYMoveCommand cmd = new PrintYMoveCommand();

					int offsetY = req.getCurrentLocation().y - req.getStartLocation().y;

					// 1D commands also receive the request size and both endpoints, not just the
					// offset.
					cmd.setSize(req.getSize());
					cmd.setStartLocation(req.getStartLocation());
					cmd.setEndLocation(req.getCurrentLocation());

					cmd.setModel(child);

					cmd.setAppendOffsetY(offsetY);
					return cmd;
				}
				else if(moveRequest.getType().equals("Move_h_image"))
				{
					int offsetX = req.getCurrentLocation().x - req.getStartLocation().x;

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

		// Reached when no child is diagram data, or no 1D child matched the request type.
		return null;
	}

}
