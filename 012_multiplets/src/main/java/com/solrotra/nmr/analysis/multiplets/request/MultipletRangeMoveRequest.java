/*
 * A move request on a multiplet range, carrying a drag flag (true by default) and an integer
 * relation to a rectangle (0 by default) set by callers.
 */
package com.solrotra.nmr.analysis.multiplets.request;

import com.solrotra.nmr.process.diagram.requests.DPMoveRequest;

public class MultipletRangeMoveRequest extends DPMoveRequest {

	public final static String ID = "MultipletRangeMoveRequest";
	private boolean isDrag = true;
	private int relationWithRectangle = 0;
	
	public int getRelationWithRectangle() {
		return relationWithRectangle;
	}

	public void setRelationWithRectangle(int relationWithRectangle) {
		this.relationWithRectangle = relationWithRectangle;
	}

	public boolean isDrag() {
		return isDrag;
	}

	public void setDrag(boolean isDrag) {
		this.isDrag = isDrag;
	}
}
