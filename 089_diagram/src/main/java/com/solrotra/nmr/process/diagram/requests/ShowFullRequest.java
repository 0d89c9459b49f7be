/*
 * GEF request whose only content is its type, fixed to "Req_show_full".
 */
package com.solrotra.nmr.process.diagram.requests;

import org.eclipse.gef.Request;

public class ShowFullRequest extends Request {
    public ShowFullRequest(){
        this.setType("Req_show_full");
    }
}
