/*
 * GEF request that maps an integer style to one of three type strings and carries a total scale, a
 * counter and a shift flag for whoever handles it.
 */
package com.solrotra.nmr.process.diagram.requests;

import org.eclipse.gef.Request;

public class ZoomRequst extends Request {

    public ZoomRequst(int style){
        this.setStyle(style);

    }

    public void setStyle(int style) {
        // Style 1 and any unrecognized style both give "Req_zoom", while 2 and 3 give the two
        // variants. The strings differ in case, so handlers must match them exactly.
        if (style == 1) {
            this.setType("Req_zoom");
        } else if (style == 2) {
            this.setType("req_Xzoom");
        } else if (style == 3) {
            this.setType("req_zoomX");
        } else {
            this.setType("Req_zoom");

        }
    }
    /**
     * An unset scale stays 0.0, and no and isShift default to 0 and false.
     */
    private double totalScale;
    private int no = 0;
    private boolean isShift = false;

    public double getTotalScale() {
        return totalScale;
    }

    public void setTotalScale(double totalScale) {
        this.totalScale = totalScale;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public boolean isShift() {
        return isShift;
    }

    public void setShift(boolean isShift) {
        this.isShift = isShift;
    }
}
