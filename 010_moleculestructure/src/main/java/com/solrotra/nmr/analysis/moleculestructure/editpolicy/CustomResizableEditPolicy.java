/*
 * ResizableEditPolicy whose createSelectionHandles returns a new empty list, so selected parts get
 * no handles.
 */
package com.solrotra.nmr.analysis.moleculestructure.editpolicy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.editpolicies.ResizableEditPolicy;

public class CustomResizableEditPolicy extends ResizableEditPolicy {

	@Override
	protected List createSelectionHandles() {
		return new ArrayList();
	}

}
