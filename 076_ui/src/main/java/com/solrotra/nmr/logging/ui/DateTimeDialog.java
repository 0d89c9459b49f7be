/*
 * Shows an SWT calendar set to a starting date and, on OK, stores the picked day for
 * getSelectedDate. The date lives in one Calendar: the constructor sets it, createDialogArea
 * copies it into the widget, and okPressed reads it back.
 */
package com.solrotra.nmr.logging.ui;

import com.solrotra.nmr.logging.ui.language.Messages;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Shell;

/**
 * Calendar picker for the search dates of the log viewers; opens on the given date, or on today
 * when none is given.
 */
public class DateTimeDialog extends Dialog {
	/**
	 * Starts as the current time, so after a cancel getSelectedDate returns this or the given date
	 * unchanged.
	 */
	private final Calendar selected = Calendar.getInstance();
	private DateTime calendar;

	public DateTimeDialog(Shell parentShell, Date initialDate) {
		super(parentShell);
		if (initialDate != null) {
			selected.setTime(initialDate);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		calendar = new DateTime(container, SWT.CALENDAR | SWT.BORDER);
		calendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Calendar.MONTH and the DateTime widget both count months from 0, so the month passes
		// over unchanged.
		calendar.setDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
		return container;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.label_select);
	}

	@Override
	protected void okPressed() {
		// clear drops the time of day, so the result is midnight of the picked day.
		selected.clear();
		// The widget is read before super.okPressed, which closes the dialog and disposes it.
		selected.set(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		super.okPressed();
	}

	public Date getSelectedDate() {
		return selected.getTime();
	}
}
