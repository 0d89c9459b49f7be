/*
 * Zooms a 2D diagram or a projection with the mouse wheel. performViewerMouseWheel finds the part
 * under the mouse and adjusts either the viewer's zoom manager or the projection step.
 * updateTargetRequest copies the result into the request, and the target's command runs at once.
 */
package com.solrotra.nmr.process.diagram2d.tools;

import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager2D;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.controller.ProjectionEditPart;
import com.solrotra.nmr.process.diagram2d.figure.helper.DiagFigure2DType;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.requests.ZoomRequst2D;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.widgets.Event;

public class ZoomTool2D extends TargetingTool {
	
	/**
	 * One wheel step scales by 1.15 when zooming in and by 1/1.15, about 0.87, when zooming out.
	 */
	private final float Scale = 1.15F;
	private DPZoomManager2D zoomMgr2D;
	private float appendScale = Scale;
	
	public ZoomTool2D(boolean isSpec){
	}

	@Override
	protected String getCommandName() {
		return "Req_zoom_2D";
	}
	
	@Override
	protected Request createTargetRequest() {
		return new ZoomRequst2D();
	}
	
	@Override
	protected void updateTargetRequest() {
		ZoomRequst2D request = (ZoomRequst2D) getTargetRequest();
		if(getTargetEditPart() instanceof DiagEditPart2D){
			// Without a zoom manager, the diagram request gets no level.
			if (zoomMgr2D == null) return;
			request.setLeveldisplay(zoomMgr2D.getLeveldisplay());
		}else if(getTargetEditPart() instanceof ProjectionEditPart){
			request.setAppendScale(appendScale);
		}
	}
	
	@Override
	public void mouseWheelScrolled(Event event, EditPartViewer viewer) {
		setViewer(viewer);
		performViewerMouseWheel(event, viewer);
	}
	
	protected void performViewerMouseWheel(Event event, EditPartViewer viewer) {
		updateTargetUnderMouse();
		EditPart tarEditPart = getTargetEditPart();
		if (tarEditPart instanceof DiagEditPart2D || tarEditPart instanceof ProjectionEditPart){
			// The zoom manager comes from a viewer property keyed by its class's toString.
			zoomMgr2D = (DPZoomManager2D) viewer
				    .getProperty(DPZoomManager2D.class.toString());
		    if(tarEditPart instanceof DiagEditPart2D){
		    	DiagData2D dd = (DiagData2D)tarEditPart.getModel();
		    	// Bitmap figures start from the bitmap level and stacked ones from the vertical
		    	// scale with added false; other types use the display level.
		    	float level = dd.getLevelDisplay();
		    	boolean added = true;
		    	if(dd.getDiagFigure2DType().equals(DiagFigure2DType.BITMAP) ){
		    		level = dd.getBitmapLevel();
		    	}else if(dd.getDiagFigure2DType().equals(DiagFigure2DType.STACKED)){
		    		level = dd.getVerticalScale();
		    		added = false;
		    	}
		    	if (zoomMgr2D != null) {
		    		zoomMgr2D.setLeveldisplay(level);
		    		zoomMgr2D.setAdded(added);
		    		// A positive wheel count zooms in; zero or negative zooms out.
		    		if (event.count > 0)
		    		      zoomMgr2D.zoomIn();
		    		  else
		    		      zoomMgr2D.zoomOut();
		    	}
		    }else if(tarEditPart instanceof ProjectionEditPart){
		    	if (event.count > 0)
	    		      appendScale = Scale;
	    		  else
	    		      appendScale = 1 / Scale;
		    }
		    updateTargetRequest();
		    unlockTargetEditPart();
		    setCurrentCommand(getCommand());
		    executeCurrentCommand();
		    // Clearing doit keeps the control from also scrolling on this wheel event.
		    event.doit = false;
		    handleFinished();
		}
	}

}
