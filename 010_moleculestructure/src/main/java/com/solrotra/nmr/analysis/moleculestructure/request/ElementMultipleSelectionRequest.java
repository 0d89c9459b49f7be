/*
 * Carries a rubber-band selection in a GEF editor: a start and an end point, whether the pointer
 * is being dragged, and an integer action kind, all filled in by callers through the setters.
 * reset restores every field to its initial value, so one request can be reused from one gesture
 * to the next.
 */
package com.solrotra.nmr.analysis.moleculestructure.request;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.requests.SelectionRequest;

public class ElementMultipleSelectionRequest extends SelectionRequest {
    public final static String ID = "ElementMultipleSelectionRequest";
    
    private Point startPoint = null;
    private Point endPoint = null;
    private boolean isDrag = false;
    private int actionKind = 0;
    
    public Point getStartPoint() {
        return startPoint;
    }
    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }
    public Point getEndPoint() {
        return endPoint;
    }
    public void setEndPoint(Point endPoint) {
        this.endPoint = endPoint;
    }
    public boolean isDrag() {
        return isDrag;
    }
    public void setDrag(boolean isDrag) {
        this.isDrag = isDrag;
    }
    public int getActionKind() {
        return actionKind;
    }
    public void setActionKind(int actionKind) {
        this.actionKind = actionKind;
    }
    
    public void reset() {
        startPoint = null;
        endPoint = null;
        isDrag = false;
        actionKind = 0;
    }
    
}
