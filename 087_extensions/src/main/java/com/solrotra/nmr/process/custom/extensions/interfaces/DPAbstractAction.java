/*
 * Base for right-click actions built with no workbench part, which is attached afterwards through
 * setWorkbenchPart, widened here to public.
 */
package com.solrotra.nmr.process.custom.extensions.interfaces;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public abstract class DPAbstractAction extends SelectionAction {

	public DPAbstractAction() {
		super(null);
	}

	public DPAbstractAction(int style) {
		super(null, style);
	}

	@Override
	public void setWorkbenchPart(IWorkbenchPart part) {
		super.setWorkbenchPart(part);
	}

}
