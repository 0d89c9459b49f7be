/*
 * Checks whether ShowViewDialog.updateButtons enables the OK button for a given selection. Each
 * test uses a subclass that returns a fixed selection and a plain push button for OK, then calls
 * updateButtons directly, so no dialog is ever opened.
 */
package com.solrotra.nmr.app;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.descriptor.basic.MBasicFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Show View dialog: OK is refused for process and analysis views. */
class ShowViewDialogTest {

	@Test
	void okIsDisabledForProcessAndAnalysisViews() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			Button ok = new Button(shell, SWT.PUSH);
			MPartDescriptor view = MBasicFactory.INSTANCE.createPartDescriptor();
			// The overrides give updateButtons a fixed selection and a stand-alone button, so all
			// constructor arguments but the shell can be null.
			ShowViewDialog dialog = new ShowViewDialog(shell, null, null, null, null, null) {
				@Override
				public MPartDescriptor[] getSelection() {
					return new MPartDescriptor[] { view };
				}

				@Override
				protected Button getButton(int id) {
					return id == IDialogConstants.OK_ID ? ok : null;
				}
			};

			// The same descriptor is re-used with a new id before each call, so each check sees
			// only the latest id.
			view.setElementId("com.solrotra.nmr.process.prints.view");
			dialog.updateButtons();
			assertFalse(ok.getEnabled());

			view.setElementId("com.solrotra.nmr.analysis.peak.view");
			dialog.updateButtons();
			assertFalse(ok.getEnabled());

			// A view outside the process and analysis ids must enable OK again after the refusals
			// above.
			view.setElementId("com.solrotra.nmr.usermanage.view.UserView");
			dialog.updateButtons();
			assertTrue(ok.getEnabled());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void okIsDisabledWhenAnyOfSeveralSelectedViewsIsRefused() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs an X display (Xvfb)");
		Shell shell = new Shell(Display.getDefault());
		try {
			Button ok = new Button(shell, SWT.PUSH);
			MPartDescriptor allowed = MBasicFactory.INSTANCE.createPartDescriptor();
			allowed.setElementId("com.solrotra.nmr.usermanage.view.UserView");
			MPartDescriptor refused = MBasicFactory.INSTANCE.createPartDescriptor();
			refused.setElementId("com.solrotra.nmr.analysis.peak.view");
			// One allowed and one refused view: any refused entry must disable OK, regardless of
			// its position in the selection.
			ShowViewDialog dialog = new ShowViewDialog(shell, null, null, null, null, null) {
				@Override
				public MPartDescriptor[] getSelection() {
					return new MPartDescriptor[] { allowed, refused };
				}

				@Override
				protected Button getButton(int id) {
					return id == IDialogConstants.OK_ID ? ok : null;
				}
			};

			dialog.updateButtons();
			assertFalse(ok.getEnabled());
		} finally {
			shell.dispose();
		}
	}
}
