/*
 * Request that carries the current center frequency (frq) and the newly chosen frequency (offset)
 * from SetCenterFrqTool to SetSpecCenterFrqPolicy. Its type is always REQ_TYPE.
 */
package com.solrotra.nmr.analysis.util.speccenterfrq;

import org.eclipse.gef.requests.SelectionRequest;

/**
 * 描述:设置频谱中心的Request
 * <ul>
 * <li>类 名 称:com.solrotra.nmr.analysis.util.speccenterfrq.SetSpecCenterFrqRequest
 * </ul>
 */
public class SetSpecCenterFrqRequest extends SelectionRequest {
    
    public static final String REQ_TYPE = "Spec_Center_Frq";
    
    /**
     * Center frequency as it was before the dialog, taken from the frqohz parameter.
     */
    private double frq;
    
    /**
     * Frequency accepted in the dialog and written back as frqohz.
     */
    private double offset;

    /**
     * @param request request name
     */
    public SetSpecCenterFrqRequest(Object request) {
        // The type is set to REQ_TYPE whatever argument is passed; the argument itself is not
        // stored.
        this.setType(REQ_TYPE);
    }
    
    public double getFrq() {
        return frq;
    }

    
    public void setFrq(double frq) {
        this.frq = frq;
    }

    
    public double getOffset() {
        return offset;
    }

    
    public void setOffset(double offset) {
        this.offset = offset;
    }
}
