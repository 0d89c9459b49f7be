/*
 * Keeps a selected element to a move-only handle and limits drag feedback to four request types:
 * move while dragging is allowed, add children, clone and drop; other types show nothing.
 */
package com.solrotra.nmr.sequence.core.edit.policies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Handle;
import org.eclipse.gef.Request;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.handles.NonResizableHandleKit;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class ElementNonResizableEditPolicy extends NonResizableEditPolicy {

	protected List<Handle> createSelectionHandles() {
		List<Handle> list = new ArrayList<Handle>();
		NonResizableHandleKit.addMoveHandle((GraphicalEditPart) getHost(), list);
		return list;
	}
	
	@Override
	public void showSourceFeedback(Request request) {
		// Each of these types must arrive as a ChangeBoundsRequest, since the request is cast to
		// that class.
		if (("move".equals(request.getType()) && isDragAllowed()) //$NON-NLS-1$
				|| "add children".equals(request.getType()) || "clone".equals(request.getType()) //$NON-NLS-1$ //$NON-NLS-2$
				|| "drop".equals(request.getType())) { //$NON-NLS-1$
			showChangeBoundsFeedback((ChangeBoundsRequest) request);
		}
	}
	
	/**
	 * Uses the same type test as showSourceFeedback, so feedback shown for a request is also
	 * erased for it; the two conditions must stay in step.
	 */
	public void eraseSourceFeedback(Request request) {
		if (("move".equals(request.getType()) && isDragAllowed()) //$NON-NLS-1$
				|| "clone".equals(request.getType()) || "add children".equals(request.getType()) //$NON-NLS-1$ //$NON-NLS-2$
				|| "drop".equals(request.getType())) { //$NON-NLS-1$
			eraseChangeBoundsFeedback((ChangeBoundsRequest) request);
		}
	}
}
