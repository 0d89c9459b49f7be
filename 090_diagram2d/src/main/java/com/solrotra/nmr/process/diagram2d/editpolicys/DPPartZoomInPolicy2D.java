/*
 * Converts a 2D part-zoom request into a zoom command on the first DiagData2D held by the host's
 * DiagContainer model. The request's start and end pixel points are turned into data points by
 * that model. A command is returned only when both converted points exist and are not the same
 * point. getTargetEditPart claims the host as target for "Part_zoom" requests.
 */
package com.solrotra.nmr.process.diagram2d.editpolicys;

import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.diagram2d.commands.DPPartZoomInCommand2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.requests.DPPartZoomInRequest2D;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public class DPPartZoomInPolicy2D extends AbstractEditPolicy {

	public final static String ROLE = "DAPartZoomPolicy2D_Role";
	@Override
	public Command getCommand(Request request) {
		// Only the exact "Part_zoom__2D" type reaches the command builder.
		if(request.getType().equals("Part_zoom__2D")){
			return createPartZoomCommand2D(request);
		}
		return null;
	}
	
	private Command createPartZoomCommand2D(Request request){
		
		DiagData2D data2d = getDiagData2D();
		if(data2d == null){
			NmrDPLog.proLogger().warn( "DiagData2D is null.");
			return null;
		}
		
		DPPartZoomInRequest2D zoomReq = (DPPartZoomInRequest2D)request;
		DPPartZoomInCommand2D zoomCom = new DPPartZoomInCommand2D();
		// The model is set before the points are validated, and the command is simply dropped on
		// any early null return.
		zoomCom.setModel(data2d);
		
		if(zoomReq.getEnd() == null || zoomReq.getStart()== null){
			NmrDPLog.proLogger().warn( "DPPartZoomInCommand2D end or start is null.");
			return null;
		}
		
		// Pixel coordinates become data coordinates here, and either result may be null, which
		// refuses the zoom.
		PrecisionPoint start = data2d.convertPixelPointToDataPoint(zoomReq.getStart());
		PrecisionPoint end = data2d.convertPixelPointToDataPoint(zoomReq.getEnd());
		
		// The zoom is rejected only when both coordinates are equal. For example, start (1.0, 5.0)
		// and end (1.0, 7.0) differ in y, so they are accepted.
		if(start != null && end != null && (start.x != end.x || start.y != end.y)){
			zoomCom.setStartIndexPoint(start);
			zoomCom.setEndIndexPoint(end);
		}else{
			return null;
		}

		return zoomCom;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		if ("Part_zoom".equals(request.getType())) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}
	
	/**
	 * Returns the first DiagData2D child in list order, or null when the host's model is not a
	 * DiagContainer or has no such child.
	 */
	private DiagData2D getDiagData2D(){
		Object model = getHost().getModel();
		if(model instanceof DiagContainer){
			Iterator iterator = ((DiagContainer)model).getChildren().iterator();
			while(iterator.hasNext()){
				DPElement fe = (DPElement)iterator.next();
				if(fe instanceof DiagData2D){
					return (DiagData2D)fe;
				}
			}
		}
		return null;
		
	}

}
