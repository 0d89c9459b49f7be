/*
 * Opens ImportWizard in a WizardDialog that does not block, collects every Tree in the dialog's
 * widget tree, and checks that there are exactly two, each at least 150 pixels tall. The dialog
 * and its parent shell are closed in finally, so a failed assertion still releases them.
 */
package com.solrotra.nmr.importdata.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

/** The wizard opened as ImportHandler opens it, at its default size: the two trees get room. */
class ImportWizardTest {

	@Test
	void treesGetRoomAtDefaultSize() {
		Shell parent = new Shell(Display.getDefault());
		ImportWizard wizard = new ImportWizard();
		// No workbench and an empty selection are enough for the page to build.
		wizard.init(null, StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(parent, wizard);
		// create builds the controls; without blocking, open returns at once and the test goes on
		// on the same thread.
		dialog.create();
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			List<Tree> trees = new ArrayList<>();
			collect(dialog.getShell(), trees);
			assertEquals(2, trees.size());
			for (Tree tree : trees) {
				// a tree given no room is only 14 px tall
				assertTrue(tree.getBounds().height >= 150, "tree bounds " + tree.getBounds());
			}
		} finally {
			dialog.close();
			// The dialog is closed before its parent shell is disposed.
			parent.dispose();
		}
	}

	/**
	 * Pre-order walk through every composite that collects each Tree without descending into it.
	 */
	private static void collect(Control control, List<Tree> trees) {
		if (control instanceof Tree) {
			trees.add((Tree) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, trees);
			}
		}
	}
}
