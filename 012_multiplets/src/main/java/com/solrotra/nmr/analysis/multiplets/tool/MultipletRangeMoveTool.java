/*
 * A GEF drag tool that turns a horizontal mouse drag into multiplet range move requests, running a
 * command on every mouse move and again on release. Each request carries the constructor's
 * relation value, the press point and the last two mouse positions.
 */
package com.solrotra.nmr.analysis.multiplets.tool;

import com.solrotra.nmr.analysis.multiplets.request.MultipletRangeMoveRequest;
import com.solrotra.nmr.process.diagram.tool.DPAbstractDragTool;

import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.Request;

public class MultipletRangeMoveTool extends DPAbstractDragTool {
  private int relationWithRectangle = 0;
  public MultipletRangeMoveTool(int relationWithRectangle) {
    super();
    setDefaultCursor(Cursors.SIZEWE);
    this.relationWithRectangle = relationWithRectangle;
  }
  @Override
  protected String getCommandName() {
    return "MultipletRangeMoveRequest";
  }
  
  @Override
  protected Request createTargetRequest() {
    Request req = new MultipletRangeMoveRequest();
    ((MultipletRangeMoveRequest)req).setRelationWithRectangle(relationWithRectangle);
    req.setType(getCommandName());
    return req;
  }
  
  @Override
  protected void updateTargetRequest() {
    MultipletRangeMoveRequest req =(MultipletRangeMoveRequest) getTargetRequest();
    // The old current point becomes the start, so each request spans one mouse step: after moves
    // to x=105 then x=112 it holds 105 to 112.
    req.setStartLocation(req.getCurrentLocation());
    req.setCurrentLocation(getLocation());
  }
  
  @Override
  public void performHandleDown(int button){
    MultipletRangeMoveRequest req =(MultipletRangeMoveRequest) getTargetRequest();
    req.setDefaultLocation(getLocation());
    updateTargetUnderMouse();
  }
  
  @Override
  public void performDragInProgress(){
    updateTargetRequest();
    setCurrentCommand(getCommand());
    if (getCurrentCommand() != null) {
      executeCurrentCommand();
    }
  }
  
  @Override
  public void performHandleUp(){
    if(getCurrentCommand() != null){
      executeCurrentCommand();
    }
    MultipletRangeMoveRequest rq = (MultipletRangeMoveRequest)getTargetRequest();
    // The drag flag is cleared before the final command is built, so that command comes from a
    // request marked as no longer dragging.
    rq.setDrag(false);
    setCurrentCommand(getCommand());
    if(getCurrentCommand() != null){
      executeCurrentCommand();
    }
    unlockTargetEditPart();
  }

}
