/*
 * Opens TemplateSelectionContainer on system templates and checks its return code and selected
 * bean. The first test passes "b" to the constructor and presses Select at once, so "b" is
 * returned as a system template. The second deletes the jar while the dialog is open: Select
 * raises the invalidTemplate error, and Close then ends the dialog with CANCEL.
 */
package com.solrotra.nmr.experiment.template.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrotra.nmr.experiment.template.Env;
import com.solrotra.nmr.experiment.template.language.Messages;

import java.io.File;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

/** The template selection dialog 041 and 043 open: it returns the template chosen. */
class TemplateSelectionContainerTest {

	private static final String TITLE = Messages.TemplateSelectionContainer_windowTitle;
	private static final String SELECT = Messages.TemplateSelectionContainer_selectButton;

	@Test
	void returnsTheChosenTemplate() throws Exception {
		File dir = Env.clean(true);
		Env.jar(dir, "a", 1, "Basic 1D Proton", true, true);
		Env.jar(dir, "b", 2, "Basic 2D H-H", true, true);
		TemplateSelectionContainer dialog = new TemplateSelectionContainer(null, "b", true);
		int[] code = new int[1];
		// open() blocks until the dialog closes, so its code is stored through the array from
		// inside the lambda.
		Env.drive(() -> code[0] = dialog.open(), TITLE, s -> Env.click(s, SELECT));

		assertEquals(Window.OK, code[0]);
		assertEquals("b", dialog.getSelectedTemplate().getName());
		assertTrue(dialog.getSelectedTemplate().isSystem());
	}

	@Test
	void templateRemovedMeanwhileIsRefused() throws Exception {
		File dir = Env.clean(true);
		File a = Env.jar(dir, "a", 1, "Basic 1D Proton", true, true);
		TemplateSelectionContainer dialog = new TemplateSelectionContainer(null);
		int[] code = new int[1];
		Label[] error = new Label[1];
		Env.drive(() -> code[0] = dialog.open(), TITLE, s -> {
			// Deleting the jar after the dialog has listed it makes the selected template invalid
			// when Select is pressed.
			a.delete();
			Env.click(s, SELECT);
			Env.click(s, Messages.TemplateSelectionContainer_closeButton);
		}, Messages.error, e -> {
			error[0] = Env.find(e, Label.class, Messages.invalidTemplate);
			e.close();
		});

		assertNotNull(error[0]);
		assertEquals(Window.CANCEL, code[0]);
	}
}
