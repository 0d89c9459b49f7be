/*
 * Turns the two zoom request types into a compound command that rescales a diagram's data models.
 * getCommand maps "Req_zoom" to style 1, a vertical ZoomCommand, and "req_Xzoom" to style 2, a
 * horizontal XZoomCommand. createCommand picks the container edit parts to affect: only the host,
 * or every visible sibling when shift is held. For each of them, setupCommand adds one command for
 * the 1D data model and one for each of that edit part's other models, all carrying the request's
 * total scale.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.XZoomCommand;
import com.solrotra.nmr.process.diagram.commands.ZoomCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram.requests.ZoomRequst;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class ZoomPolicy extends AbstractEditPolicy {

	/**
	 * Role key under which this policy is installed on an edit part.
	 */
	public static final String ROLE = "ZoomPolicy_Role";

	public Command getCommand(Request request) {
		/* 垂直缩放操作 */
		if ("Req_zoom".equals(request.getType())) {
			// The style number only selects the command class inside setupCommand: 1 gives
			// ZoomCommand, 2 gives XZoomCommand.
			return createCommand(request, 1);
		}
		/* 水平缩放操作 */
		else if ("req_Xzoom".equals(request.getType())) {
			return createCommand(request, 2);
		}
		return null;

	}

	/**
	 * When the host is not a DiagContainerEditPart, an empty CompoundCommand is returned rather
	 * than null.
	 */
	protected Command createCommand(Request request, int style) {

		CompoundCommand cc = new CompoundCommand();
		if (getHost() instanceof DiagContainerEditPart) {

			// Assumes every request of these two types arrives as a ZoomRequst.
			ZoomRequst req = (ZoomRequst) request;
			boolean isShift = req.isShift();
			// With shift held, every visible container under the host's parent gets the same
			// scale, and the host is handled as one of those siblings.
			if (isShift) {
				/*将所有可视的数据进行相同的Zoom*/
				List<DiagContainerEditPart> containerEditParts = getHost()
						.getParent().getChildren();
				for (DiagContainerEditPart editPart : containerEditParts) {
					DiagContainer fc = (DiagContainer) editPart.getModel();
					if (fc.isVisible()) { // 需要判断该数据是否可见
						DiagEditPart diagEditPart = (DiagEditPart) editPart
								.getEditPart(DPElementType.DiagData1D);
						setupCommand(cc, diagEditPart, req, style);
					}
				}
				// Returning here keeps the host from receiving a second set of commands below.
				return cc;
			}

			DiagContainerEditPart editPart = (DiagContainerEditPart) getHost();
			DiagEditPart diagEditPart = (DiagEditPart) editPart
					.getEditPart(DPElementType.DiagData1D);
			setupCommand(cc, diagEditPart, req, style);
		}
		return cc;

	}

	private boolean setupCommand(CompoundCommand cc, DiagEditPart diagEditPart,
			ZoomRequst req, int style) {

		// A container whose 1D edit part lookup returns null is logged and skipped, and nothing is
		// added to cc for it.
		if (cc == null || diagEditPart == null || req == null) {
			NmrDPLog.proLogger().error("Input is null!");
			return false;
		}
		
		
		// The main model comes first, then each extra model of the same edit part, all with the
		// same total scale; any style other than 1 or 2 adds nothing.
		if (style==1) {
			ZoomCommand cmd = new ZoomCommand();
			cmd.setModel((DiagData) diagEditPart.getModel());
			cmd.setTotalScale(req.getTotalScale());
			cc.add(cmd);
			/*多数据一起操作*/
			List<MultiSpecDiagData> otherModels = diagEditPart.getOtherModels();
			for (MultiSpecDiagData otherModel:otherModels) {
				ZoomCommand otherCmd = new ZoomCommand();
				otherCmd.setModel(otherModel);
				otherCmd.setTotalScale(req.getTotalScale());
				cc.add(otherCmd);
			}
		}
		
		if (style==2) {
			XZoomCommand cmd = new XZoomCommand();
			cmd.setModel((DiagData) diagEditPart
					.getModel());
			cmd.setTotalScale(req.getTotalScale());

			cc.add(cmd);
			/*多数据一起操作*/
			List<MultiSpecDiagData> otherModels = diagEditPart.getOtherModels();
			for (MultiSpecDiagData otherModel:otherModels) {
				XZoomCommand otherCmd = new XZoomCommand();
				otherCmd.setModel(otherModel);
				otherCmd.setTotalScale(req.getTotalScale());
				cc.add(otherCmd);
			}			
		
			return true;
		}
		
		return true;
	}
	
	/**
	 * Claiming the host as target for both zoom types routes them to this edit part's getCommand;
	 * other types use the default targeting.
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("Req_zoom".equals(request.getType())
				|| "req_Xzoom".equals(request.getType()))
			return getHost();
		return super.getTargetEditPart(request);
	}

}
