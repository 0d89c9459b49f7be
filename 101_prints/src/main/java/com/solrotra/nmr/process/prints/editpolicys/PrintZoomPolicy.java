/*
 * Turns zoom requests on a diagram container into scale commands for its 1D diagram data and every
 * other model listed by that data's edit part. "Req_zoom" maps to style 1, which builds
 * PrintZoomCommand. "req_Xzoom" maps to style 2, which builds PrintXZoomCommand. With shift held,
 * the same commands are built for every visible sibling container under the host's parent. All
 * commands are gathered in one CompoundCommand.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.requests.ZoomRequst;
import com.solrotra.nmr.process.prints.command.PrintXZoomCommand;
import com.solrotra.nmr.process.prints.command.PrintZoomCommand;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class PrintZoomPolicy extends AbstractEditPolicy {

	public static final String ROLE = "ZoomPolicy_Role";

	@Override
	public Command getCommand(Request request) {
		if ("Req_zoom".equals(request.getType()))
			return createCommand(request, 1);
		
		else if ("req_Xzoom".equals(request.getType()))
			return createCommand(request, 2);
		
		return null;
	}

	protected Command createCommand(Request request, int style) {
		// The compound is returned even when nothing was added, for example when the host is not a
		// PrintDiagContainerEditPart.
		CompoundCommand cc = new CompoundCommand();
		if (getHost() instanceof PrintDiagContainerEditPart) {
			ZoomRequst req = (ZoomRequst) request;
			boolean isShift = req.isShift();
			if (isShift) {
				// The parent's children are iterated as PrintDiagContainerEditPart instances, so
				// every sibling is expected to be one.
				List<PrintDiagContainerEditPart> containerEditParts = getHost()
						.getParent().getChildren();
				for (PrintDiagContainerEditPart editPart : containerEditParts) {
					PrintDiagContainer fc = (PrintDiagContainer) editPart
							.getModel();
					// Hidden containers are skipped, so only visible diagrams change scale.
					if (fc.isVisible()) {
						
						PrintDiagEditPart diagEditPart = (PrintDiagEditPart) editPart
							.getEditPart(DPElementType.DiagData1D);
						setupCommand(cc, diagEditPart, req, style);
					}
				}
			} else {
				PrintDiagContainerEditPart editPart = (PrintDiagContainerEditPart) getHost();
				
				PrintDiagEditPart diagEditPart = (PrintDiagEditPart) editPart
						.getEditPart(DPElementType.DiagData1D);
				setupCommand(cc, diagEditPart, req, style);
			}
		}
		return cc;
	}
	
	private boolean setupCommand(CompoundCommand cc, PrintDiagEditPart diagEditPart, 
			ZoomRequst req, int style){
		// A missing diagram edit part is logged and skipped. Any commands already added for other
		// containers stay in place.
		if(cc==null||diagEditPart==null||req==null) {
			NmrDPLog.proLogger().error("Input is null!");
			return false;
		}
		// Every model, primary and other, receives the same total scale from the request, so they
		// stay in step.
		if (style == 1) {
			PrintZoomCommand cmd = new PrintZoomCommand();
			cmd.setModel((PrintDiagData)diagEditPart.getModel());
			cmd.setTotalScale(req.getTotalScale());
			cc.add(cmd);
			
			for(PMultiSpecDiagData otherModel : diagEditPart.getOtherModels()) {
				PrintZoomCommand otherCmd = new PrintZoomCommand();
				otherCmd.setModel(otherModel);
				otherCmd.setTotalScale(req.getTotalScale());
				cc.add(otherCmd);
			}
		}
		if (style == 2) {
			PrintXZoomCommand cmd = new PrintXZoomCommand();
			cmd.setModel((PrintDiagData)diagEditPart.getModel());
			cmd.setTotalScale(req.getTotalScale());
			cc.add(cmd);
			
			for(PMultiSpecDiagData otherModel : diagEditPart.getOtherModels()) {
				PrintXZoomCommand otherCmd = new PrintXZoomCommand();
				otherCmd.setModel(otherModel);
				otherCmd.setTotalScale(req.getTotalScale());
				cc.add(otherCmd);
			}
		}
		return true;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("Req_zoom".equals(request.getType()))
			return getHost();

		return super.getTargetEditPart(request);
	}

	
}
