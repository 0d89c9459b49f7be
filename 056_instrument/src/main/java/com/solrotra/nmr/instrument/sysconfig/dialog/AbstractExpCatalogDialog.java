/*
 * Provides the shared shell of a modal, resizable dialog that edits an experiment catalog through
 * a column of New, Edit and Remove buttons. A subclass calls createEditButtons while building its
 * contents. Every button made by createButton reports to this dialog's widgetSelected. That method
 * matches the event source against the three button fields and forwards to the abstract hook the
 * subclass implements.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.logging.LoggerFactory;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;

/**
 * Abstract dialog to edit experiment catalog.
 */
public abstract class AbstractExpCatalogDialog extends Dialog implements SelectionListener {

	/**
	 * Built from getClass, so log entries carry the concrete subclass name rather than this base
	 * class.
	 */
	protected Logger	log	= LoggerFactory.getLogger(getClass());

	protected Button	newButton;
	protected Button	editButton;
	protected Button	removeButton;


	public AbstractExpCatalogDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE
				| getDefaultOrientation());
	}

	/**
	 * Create "New, Edit and Remove" buttons.
	 * @param parent parent composite
	 */
	protected void createEditButtons(Composite parent) {
		// create composite
		Composite composite = new Composite(parent, SWT.NONE);
		// One column with no margins stacks the three buttons vertically, flush with the
		// neighbouring controls.
		GridLayout gl1 = new GridLayout(1, false);
		gl1.marginWidth = 0;
		gl1.marginHeight = 0;
		composite.setLayout(gl1);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		// create buttons
		newButton = createButton(composite, Messages.AbstractExpCatalogDialog_newButton);
		editButton = createButton(composite, Messages.AbstractExpCatalogDialog_editButton);
		removeButton = createButton(composite, Messages.AbstractExpCatalogDialog_removeButton);
	}

	protected Button createButton(Composite parent, String text) {
		Button button = SWTUtil.createButton(parent, SWT.NONE, text, new GridData());
		button.addSelectionListener(this);
		return button;
	}

	/**
	 * Compares the source with the stored fields, so a button made through createButton but not
	 * kept in one of them triggers nothing here.
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource().equals(newButton)) {
			handleNew();
		} else if (e.getSource().equals(editButton)) {
			handleEdit();
		} else if (e.getSource().equals(removeButton)) {
			handleRemove();
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Called on the UI thread from widgetSelected; the subclass supplies the actual catalog
	 * change.
	 */
	protected abstract void handleNew();
	protected abstract void handleEdit();
	protected abstract void handleRemove();

}
