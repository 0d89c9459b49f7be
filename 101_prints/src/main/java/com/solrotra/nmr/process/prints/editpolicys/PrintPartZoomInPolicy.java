/*
 * Handles partial-zoom requests for the printed 1D spectrum. It keeps every other spectrum shown
 * alongside it zoomed to the matching share of that spectrum's own original range. The host is
 * either a workspace edit part, whose selected trace index picks the diagram container, or a
 * diagram container itself. The DiagData1D edit part found there supplies the primary model and
 * the other models. A right-to-left selection restores the full horizontal range. A left-to-right
 * selection zooms all models together in one CompoundCommand.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.requests.DPPartZoomInRequest;
import com.solrotra.nmr.process.prints.command.PrintHorizontalFullCommand;
import com.solrotra.nmr.process.prints.command.PrintPartZoomInCommand;
import com.solrotra.nmr.process.prints.editparts.PWorkspaceEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagContainerEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintDiagEditPart;
import com.solrotra.nmr.process.prints.models.PMultiSpecDiagData;
import com.solrotra.nmr.process.prints.models.PWorkspaceContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.slf4j.Logger;

public class PrintPartZoomInPolicy extends AbstractEditPolicy {
	protected Logger log = LoggerFactory.getLogger(PrintPartZoomInPolicy.class);

	public final static String ROLE = "PrintPartZoomPolicy_Role";

	@Override
	public Command getCommand(Request request) {
		if (request.getType().equals("Part_zoom"))
			return createPartZoomCommand(request);
		return null;
	}

	private Command createPartZoomCommand(Request request) {
		EditPart part = getHost();
		PrintDiagEditPart diagEditPart = null;
		if (part instanceof PWorkspaceEditPart) {
			PWorkspaceEditPart pwsContainer = (PWorkspaceEditPart) part;
			// The selected trace index is used directly as a position in the workspace's child
			// edit-part list, so it must match the order of those children.
			int currIndex = ((PWorkspaceContainer) pwsContainer.getModel()).getSelectTraceIndex();
			PrintDiagContainerEditPart pdiagContainerEditPart = (PrintDiagContainerEditPart) pwsContainer.getChildren().get(
					currIndex);
			diagEditPart = (PrintDiagEditPart) pdiagContainerEditPart
					.getEditPart(DPElementType.DiagData1D);
		}else if (part instanceof PrintDiagContainerEditPart) {
			diagEditPart = (PrintDiagEditPart) ((PrintDiagContainerEditPart)part)
					.getEditPart(DPElementType.DiagData1D);
		}

		// Also reached when the host is neither a workspace nor a diagram container edit part.
		if(diagEditPart==null) {
			NmrDPLog.proLogger().warn("diagEditPart is null.");
			return null;
		}
		
		PrintDiagData model = (PrintDiagData)diagEditPart.getModel();
		
		CompoundCommand cmds = new CompoundCommand();

		PrintDiagData diagData = model;
		DPPartZoomInRequest req = (DPPartZoomInRequest) request;
		
		// Dragging right to left resets the view. The primary model spans index 0 to
		// getDataSize()-1, for example 0 to 1023 for 1024 points. Each other model returns to its
		// stored original start and end.
		if(!req.isLeftToRight()){
			PrintHorizontalFullCommand fullCommand = new PrintHorizontalFullCommand();
			fullCommand.setModel(model);
			fullCommand.setStartX(0);
			fullCommand.setEndX(model.getDataSize()-1);
			cmds.add(fullCommand);
			
			for(PMultiSpecDiagData otherModel : diagEditPart.getOtherModels()) {
				fullCommand = new PrintHorizontalFullCommand();
				fullCommand.setModel(otherModel);
				fullCommand.setStartX(otherModel.getOriginalStartX());
				fullCommand.setEndX(otherModel.getOriginalEndX());
				cmds.add(fullCommand);
			}
			
			return cmds;
		}
		// A zero-width selection returns the empty compound rather than null, so nothing is
		// zoomed.
		if (req.getStartX() == req.getEndX())
			return cmds;
		PrintPartZoomInCommand partCommad = new PrintPartZoomInCommand();

		partCommad.setStartX(req.getStartX());
		partCommad.setEndX(req.getEndX());

		partCommad.setModel(diagData);
		cmds.add(partCommad);
		
		// map the zoomed range onto each other spectrum's original range
		float startScale = req.getStartX() 
				/ diagData.getDataSize();
		float endScale = req.getEndX()
				/ diagData.getDataSize();
		
		for(PMultiSpecDiagData otherModel : diagEditPart.getOtherModels()) {
			
			// Each other model applies the same start and end fractions to its own original range.
			// For example, with fractions 0.25 and 0.5 and an original range of 100 to 300 (width
			// 200), it zooms to 150 to 200.
			float width = otherModel.getOriginalEndX() - otherModel.getOriginalStartX();
			PrintPartZoomInCommand otherPartCommad = new PrintPartZoomInCommand();

			otherPartCommad.setStartX(startScale * width + otherModel.getOriginalStartX());
			otherPartCommad.setEndX(endScale * width + otherModel.getOriginalStartX());

			otherPartCommad.setModel(otherModel);
			cmds.add(otherPartCommad);
		}
		return cmds;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("Part_zoom".equals(request.getType()))
			return getHost();

		return super.getTargetEditPart(request);
	}

}
