package com.solrotra.nmr.process.parameterpage.editor.helper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Text cell editor with a button at its right (widget type "powerdialog"). The text edits the
 * value as MyTextCellEditor does; a click on the button calls doClickButton. Moving the focus
 * from the text to the button keeps the editor open.
 */
public abstract class MyTextCellEditorWithBtn extends MyTextCellEditor {

	private Button button;

	public MyTextCellEditorWithBtn(Composite parent) {
		super(parent);
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		comp.setLayout(layout);
		super.createControl(comp);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		button = new Button(comp, SWT.PUSH);
		button.setText("..."); //$NON-NLS-1$
		button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doClickButton(e);
			}
		});
		button.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				MyTextCellEditorWithBtn.this.focusLost();
			}
		});
		return comp;
	}

	/**
	 * The editor closes only when the focus leaves both the text and the button.
	 */
	@Override
	protected void focusLost() {
		Display display = Display.getCurrent();
		if (display == null) {
			super.focusLost();
			return;
		}
		display.asyncExec(() -> {
			if (button == null || button.isDisposed() || text == null || text.isDisposed()) {
				return;
			}
			if (!button.isFocusControl() && !text.isFocusControl()) {
				MyTextCellEditorWithBtn.super.focusLost();
			}
		});
	}

	/**
	 * Called when the button is clicked.
	 */
	protected abstract void doClickButton(SelectionEvent e);
}
