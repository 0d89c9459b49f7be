package com.solrotra.nmr.process.prints;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective of the print window (id com.solrotra.nmr.process.prints.perspective): the editor
 * area alone, where the print editors open.
 */
public class PrintPerspective implements IPerspectiveFactory {

	@Override
	public void createInitialLayout(IPageLayout layout) {
	}
}
