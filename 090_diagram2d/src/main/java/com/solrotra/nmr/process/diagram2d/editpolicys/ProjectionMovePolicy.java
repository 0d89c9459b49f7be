/*
 * Turns a projection drag into a command that shifts one projection panel. getTargetEditPart keeps
 * "Move_Projection" requests on the host, and getCommand routes them to createMoveCommand. That
 * method searches the host model's siblings for the projection matching the drag direction. It
 * then stores the drag distance as the offset, measured along y for a horizontal panel and along x
 * for a vertical one.
 */
package com.solrotra.nmr.process.diagram2d.editpolicys;

import com.solrotra.nmr.process.common.editor.models.Container;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.diagram2d.commands.ProjectionMoveCommand;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.Projection;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.diagram2d.requests.ProjectionMoveRequest;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * 记录最后移动到的位置，并设置各投影格子的偏移量。
 *
 */
public class ProjectionMovePolicy extends AbstractEditPolicy {
	
	public static final String ROLE = "ProjectMovePolicy_Role";
	
	@Override
	public Command getCommand(Request request) {
		// Any other request type gets no command from this policy.
		if (request.getType().equals("Move_Projection")) {
			return createMoveCommand(request);
		}
		return null;
	}
	
	/**
	 * 移动投影格子的时候，设置各投影格子的偏移量
	 */
	protected Command createMoveCommand(Request moveRequest) {
		
		
		DPElement element = (DPElement)getHost().getModel();
		
		// 得到父节点
		Object parent = element.getParent();
		
		// 如果父节点不是容器，返回null
		if (! (parent instanceof Container)) {
			return null;
		}
		
		ProjectionMoveRequest request = (ProjectionMoveRequest) moveRequest;
		if (request == null) {
			return null;
		}
		
		// Orientation 1 takes the first HorizontalProjection sibling and offsets it by the y drag,
		// and 0 takes the first VerticalProjection and uses the x drag. For example, a horizontal
		// drag from y 100 to y 130 gives an offset of 30. Any other orientation, or no matching
		// sibling, returns null.
		List<DPElement> children = ((Container) parent).getChildren();
		ProjectionMoveCommand comm = new ProjectionMoveCommand();
		
		// 方向 1 为水平，0 为垂直
		for (DPElement model : children) {
			if (request.getOrientType() == 1 && 
					model instanceof HorizontalProjection) {
				comm.setModel((Projection)model);
				comm.setOffset(request.getCurrentLocation().y - request.getStartLocation().y);
				return comm;
			} else if (request.getOrientType() == 0 && 
					model instanceof VerticalProjection) {
				comm.setModel((Projection)model);
				comm.setOffset(request.getCurrentLocation().x - request.getStartLocation().x);
				return comm;
			} 
		}
		return null;
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// Move requests always target the host, and other types use the default targeting.
		if (request.getType().equals("Move_Projection")){
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

	
}
