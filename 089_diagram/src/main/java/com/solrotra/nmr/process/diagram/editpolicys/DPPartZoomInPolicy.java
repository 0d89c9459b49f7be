/*
 * Answers "Part_zoom" requests on a diagram container with one compound command for the
 * container's 1D spectrum and every overlay spectrum. A right-to-left drag resets them all to
 * their original x range. Any other drag zooms the main spectrum to the requested start and end.
 * Each overlay gets the same fractional span of its own original range. getTargetEditPart sends
 * these requests to the host, and getCommand builds the command.
 */
package com.solrotra.nmr.process.diagram.editpolicys;

import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram.commands.DPPartZoomInCommand;
import com.solrotra.nmr.process.diagram.commands.HorizontalFullCommand;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.MultiSpecDiagData;
import com.solrotra.nmr.process.diagram.requests.DPPartZoomInRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.slf4j.Logger;

/**
 * 缩放全谱，恢复
 */
public class DPPartZoomInPolicy extends AbstractEditPolicy {
	protected Logger log = LoggerFactory.getLogger(DPPartZoomInPolicy.class);
	
	/**
	 * Role key under which this policy is installed on an edit part.
	 */
	public static final String ROLE = "DAPartZoomPolicy_Role";

	@Override
	public Command getCommand(Request request) {
		// Only this request type yields a command; every other type gives null, so this policy
		// adds nothing to other requests.
		if ("Part_zoom".equals(request.getType())) {
			return this.createPartZoomCommand(request);
		}
		return null;
	}

	/**
	 * <p>功能：</p>
	 * <ul>
	 * <li>构建一个功能为放大缩小谱图数据的命令。</li>
	 * </ul>
	 * @param request 组合起来描述一个命令的请求。
	 * @return 组合命令，找不到编辑部件时返回 null。
	 */
	private Command createPartZoomCommand(Request request) {
		// The host must be a DiagContainerEditPart, or the cast throws ClassCastException.
		DiagContainerEditPart diagContainerEditPart = (DiagContainerEditPart) getHost();
		// 获得编辑部件
		DiagEditPart diagEditPart = (DiagEditPart) diagContainerEditPart.getEditPart(DPElementType.DiagData1D);
		if (diagEditPart == null) {
			NmrDPLog.proLogger().warn("diagEditPart is null.");
			return null;
		}
		
		DiagData model = (DiagData) diagEditPart.getModel();
		
		CompoundCommand cmds = new CompoundCommand();
		// The request must be a DPPartZoomInRequest; the direction check and the start and end
		// positions all come from it.
		DPPartZoomInRequest req = (DPPartZoomInRequest) request;
		// A right-to-left drag restores the full range instead of zooming: the main spectrum and
		// each overlay go back to their own original start and end, as a reset does.
		if (!req.isLeftToRight()) {
			HorizontalFullCommand fullCommand = new HorizontalFullCommand();
			fullCommand.setModel(model);
			fullCommand.setStartX(model.getOriginalStartX());
			fullCommand.setEndX(model.getOriginalEndX());
			cmds.add(fullCommand);
			
			for (MultiSpecDiagData otherModel : diagEditPart.getOtherModels()) {
				HorizontalFullCommand otherFullCommand = new HorizontalFullCommand();
				otherFullCommand.setModel(otherModel);
				otherFullCommand.setStartX(otherModel.getOriginalStartX());
				otherFullCommand.setEndX(otherModel.getOriginalEndX());
				cmds.add(otherFullCommand);
			}
			
			return cmds;
		}
		
		// A zero-width selection returns the empty compound command, not null, and GEF reports an
		// empty CompoundCommand as not executable.
		if (req.getStartX() == req.getEndX()) {
			return cmds;
		}
		
		DPPartZoomInCommand partCommad = new DPPartZoomInCommand();
		partCommad.setStartX(req.getStartX());
		partCommad.setEndX(req.getEndX());
		partCommad.setModel(model);
		cmds.add(partCommad);
		
		// Converts the selection into fractions of the main data size. For example, size 1000 with
		// a selection from 250 to 500 gives 0.25 and 0.5.
		float startScale = req.getStartX() / model.getDataSize();
		float endScale = req.getEndX() / model.getDataSize();
		for (MultiSpecDiagData otherModel : diagEditPart.getOtherModels()) {
			// Width comes from the overlay's original range, not its current view, so the result
			// is absolute. With the fractions above and an original range of 0 to 2000, the
			// overlay zooms to 500 to 1000.
			float width = otherModel.getOriginalEndX() - otherModel.getOriginalStartX();
			DPPartZoomInCommand otherPartCommad = new DPPartZoomInCommand();
			otherPartCommad.setStartX(startScale * width + otherModel.getOriginalStartX());
			otherPartCommad.setEndX(endScale * width + otherModel.getOriginalStartX());
			otherPartCommad.setModel(otherModel);
			cmds.add(otherPartCommad);
		}
		
		return cmds;
	}

	// 取得请求指定类型的目标编辑器。
	@Override
	public EditPart getTargetEditPart(Request request) {
		// The host claims part-zoom requests itself so that getCommand above receives them; other
		// types follow the default targeting.
		if ("Part_zoom".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

}
