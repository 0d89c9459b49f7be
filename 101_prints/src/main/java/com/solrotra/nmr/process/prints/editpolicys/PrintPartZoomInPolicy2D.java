/*
 * Turns a 2D partial-zoom request into a single zoom command for the first 2D diagram data child
 * of the host's container model. The request's start and end pixel points are converted to data
 * points. The command is built only when both points convert and differ.
 */
package com.solrotra.nmr.process.prints.editpolicys;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;
import com.solrotra.nmr.process.prints.command.PrintPartZoomInCommand2D;
import com.solrotra.nmr.process.prints.models.PrintDiagContainer;
import com.solrotra.nmr.process.prints.models.PrintDiagData2D;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class PrintPartZoomInPolicy2D extends AbstractEditPolicy {

	public static final String ROLE = "PrintPartZoomPolicy2D_Role";

	@Override
	public Command getCommand(Request request) {
		if (request.getType().equals("Part_zoom__2D"))
			return createPartZoomCommand2D(request);
		return null;
	}
	
	private Command createPartZoomCommand2D(Request request) {
		
		// getDiagData2D yields null when the host model is not a PrintDiagContainer or holds no 2D
		// data.
		PrintDiagData2D data2d = getDiagData2D();
		if(data2d==null) {
			NmrDPLog.proLogger().warn("DiagData2D is null.");
			return null;
		}

		DPPartZoomInRequest2D zoomReq = (DPPartZoomInRequest2D) request;
		PrintPartZoomInCommand2D zoomCom = new PrintPartZoomInCommand2D();
		zoomCom.setModel(data2d);

		if (zoomReq.getEnd() == null || zoomReq.getStart() == null) {
			NmrDPLog.proLogger().warn("DPPartZoomInCommand2D end or start is null.");
			return null;
		}
		PrecisionPoint start = data2d
				.convertPixelPointToDataPoint(zoomReq.getStart());
		PrecisionPoint end = data2d
				.convertPixelPointToDataPoint(zoomReq.getEnd());
		// Identical start and end data points would give a zero-size region, so no command is
		// returned. Null also results if either pixel point cannot be converted.
		if (start == null || end == null
				|| (start.x == end.x && start.y == end.y)) {
			return null;
		}

		zoomCom.setStartIndexPoint(start);
		zoomCom.setEndIndexPoint(end);
		return zoomCom;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("Part_zoom".equals(request.getType()))
			return getHost();

		return super.getTargetEditPart(request);
	}

	/**
	 * Returns the first PrintDiagData2D among the container's children, in list order.
	 */
	private PrintDiagData2D getDiagData2D() {
		Object model = getHost().getModel();
		
		if(model instanceof PrintDiagContainer) {
			for(DPElement fe : ((PrintDiagContainer)model).getChildren()) {
				if(fe instanceof PrintDiagData2D) {
					return (PrintDiagData2D)fe;
				}
			}
		}
		
		return null;
	}
	
}
