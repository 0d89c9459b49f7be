package com.solrotra.nmr.process.prints;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Property "perspective" of a workbench window: true when the window's page shows the perspective
 * whose id is the expected value. The print window's tool bar uses it, so the buttons appear in
 * the print window only.
 */
public class PrintWindowTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		IWorkbenchPage page = ((IWorkbenchWindow) receiver).getActivePage();
		return page != null && page.getPerspective() != null
				&& page.getPerspective().getId().equals(expectedValue);
	}
}
