/*
 * Moves the active common navigator into a frame for its current selection. Nothing happens when
 * the active part is not a CommonNavigator or no frame is returned.
 */
package com.solrotra.nmr.navigator.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.internal.navigator.framelist.Frame;
import org.eclipse.ui.internal.navigator.framelist.FrameList;
import org.eclipse.ui.navigator.CommonNavigator;

public class GoIntoHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part instanceof CommonNavigator) {
		final CommonNavigator exporer = (CommonNavigator) part;
		// The frame list belongs to this navigator's viewer, so the change affects only that view.
		FrameList list = exporer.getCommonViewer().getFrameList();
		// go into the frame of the current selection
		Frame frame = list.getSource().getFrame(2, 1);
		if (frame != null) {
		    list.gotoFrame(frame);
		}
		}
		return null;
	}
}
