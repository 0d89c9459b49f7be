package com.solrotra.nmr.app.print;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Custom window renderer (the one WnmrWorkbenchRenderFactory gives every window): in PRINT mode
 * new windows are trimmed and application-modal, otherwise the model's style applies.
 */
class WnmrWBWRendererTest {

	@AfterEach
	void restoreMode() {
		WorkbenchController.flag = WorkbenchController.MAIN;
	}

	@Test
	void printWindowsAreModal() {
		WnmrWBWRenderer renderer = new WnmrWBWRenderer();
		MWindow window = MBasicFactory.INSTANCE.createWindow();

		WorkbenchController.switchToPrint();
		assertEquals(SWT.SHELL_TRIM | SWT.APPLICATION_MODAL, renderer.getStyleOverride(window));
		WorkbenchController.restoreFromPrint();
		assertEquals(-1, renderer.getStyleOverride(window));
	}
}
