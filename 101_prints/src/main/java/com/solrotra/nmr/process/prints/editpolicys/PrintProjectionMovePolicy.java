/*
 * Moves a printed projection in response to a projection-move drag. The parent container of the
 * host model is searched for the projection that matches the request's orientation. A command
 * carrying the drag delta along the matching axis is returned for the first match.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram2d.requests.ProjectionMoveRequest;
import com.solrotra.nmr.process.prints.command.PrintProjectionMoveCommand;
import com.solrotra.nmr.process.prints.models.PrintHorizontalProjection;
import com.solrotra.nmr.process.prints.models.PrintProjection;
import com.solrotra.nmr.process.prints.models.PrintVerticalProjection;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class PrintProjectionMovePolicy extends AbstractEditPolicy {

	public static final String ROLE = "ProjectMovePolicy_Role";

	@Override
	public Command getCommand(Request request) {
		if (!request.getType().equals(
				"Move_Projection"))
			return null;
		else
			return createMoveCommand(request);
	}

	protected Command createMoveCommand(Request moveRequest) {
		DPElement child = (DPElement) getHost().getModel();

		Object par = child.getParent();
		// A parent that is not a Container, or one with no matching projection, yields null.
		if (par instanceof Container) {
			ProjectionMoveRequest request = (ProjectionMoveRequest) moveRequest;
			if (request == null)
				return null;

			List<DPElement> children = ((Container) par).getChildren();

			PrintProjectionMoveCommand comm = new PrintProjectionMoveCommand();

			for (DPElement model : children) {
				// Orientation 1 pairs with a horizontal projection and the y delta. Orientation 0
				// pairs with a vertical projection and the x delta. For example, a start x of 50
				// and a current x of 80 give an offset of 30.
				if (request.getOrientType() == 1
						&& model instanceof PrintHorizontalProjection) {
					comm.setModel((PrintProjection) model);
					comm.setOffset(request.getCurrentLocation().y - request
							.getStartLocation().y);
					return comm;
				} else if (request.getOrientType() == 0
						&& model instanceof PrintVerticalProjection) {
					comm.setModel((PrintProjection) model);
					comm.setOffset(request.getCurrentLocation().x - request
							.getStartLocation().x);
					return comm;
				}
			}
		}
		return null;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if (request.getType().equals("Move_Projection"))
			return this.getHost();
		return super.getTargetEditPart(request);
	}
}
