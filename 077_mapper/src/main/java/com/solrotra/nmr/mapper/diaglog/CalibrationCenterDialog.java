/*
 * Lets the user edit the two point lists held by a MagnetCenterChart, shown side by side as two
 * columns. Each list entry becomes a spinner plus a checkbox, and the sign of the stored integer
 * records the checkbox state: a non-negative value is an enabled entry, and a negative value is a
 * disabled one whose magnitude is kept. Every spinner, checkbox or add-button event writes
 * straight into the chart's own list objects and then calls chart.drawingPoint with both lists, so
 * the chart redraws after each change. The lists are sorted by magnitude once, when the contents
 * are built.
 */
package com.solrotra.nmr.mapper.diaglog;

import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.view.chart.MagnetCenterChart;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.wb.swt.ResourceManager;

/**
 * 该类用于显示中心读取数据的弹框，并响应选择简单，和对点选择是否关闭的操作
 */
public class CalibrationCenterDialog extends Dialog {
	/**
	 * Source of the two edited lists and the target of every redraw; set once by the constructor
	 * and used by all listeners.
	 */
	private MagnetCenterChart chart;

	public CalibrationCenterDialog(Shell parentShell, MagnetCenterChart chart) {
		super(parentShell);
		this.chart = chart;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.Calibration);
		// Centres the shell on the primary monitor using the shell's current size, e.g. monitor
		// x=0, width 1920 and shell width 400 give x = (1920-400)/2 = 760.
		Rectangle r = Display.getDefault().getPrimaryMonitor().getBounds();
		Rectangle rr = newShell.getBounds();
		int x = r.x + (r.width - rr.width) / 2;
		int y = r.y + (r.height - rr.height) / 2;
		newShell.setLocation(x, y);
		super.configureShell(newShell);
	}

	@Override
	public Control createContents(Composite parent) {

		// These are references to the chart's fields, not copies, so the sort, set and add calls
		// below change the chart's data directly.
		final List<Integer> points1 = chart.onepointList;
		final List<Integer> points2 = chart.twopointList;
		Composite composite = new Composite(parent, SWT.NONE);
		// Two equal-width columns: the left column for the first list and the right column for the
		// second list.
		GridLayout layout = new GridLayout(2, true);
		composite.setLayout(layout);

		final Composite leftcomposite = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		leftcomposite.setLayoutData(gridData);

		final Composite rightcomposite = new Composite(composite, SWT.NONE);
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		rightcomposite.setLayoutData(gridData1);

		Label line1 = new Label(leftcomposite, SWT.NONE);
		// Neither column composite is given a layout, so every label, spinner and button in them
		// is placed only by its setBounds coordinates.
		line1.setBounds(0, 0, 60, 20);
		line1.setText(Messages.Line_one);
		Label line2 = new Label(rightcomposite, SWT.NONE);
		line2.setText(Messages.Line_tow);
		line2.setBounds(0, 0, 60, 20);

		// Sorts in place by absolute value, so disabled (negative) entries keep their place among
		// enabled ones, e.g. [300, -100, 200] becomes [-100, 200, 300]; the subtraction cannot
		// overflow for values in the spinner range.
		Collections.sort(points1, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return Math.abs(o1) - Math.abs(o2);
			}
		});
		Collections.sort(points2, new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return Math.abs(o1) - Math.abs(o2);
			}
		});
		// One row per entry: row i has its spinner at y = 20 + i*25 and its checkbox 5 pixels
		// lower, e.g. i=2 gives y 70 and 75.
		for (int i = 0; i < points1.size(); i++) {
			final int index = i;
			final Spinner spinner = new Spinner(leftcomposite, SWT.BORDER);
			spinner.setMaximum(2000);
			spinner.setMinimum(1);
			spinner.setBounds(15, 20 + i * 25, 60, 25);
			// The listener captures index, so each row always writes back to its own list slot; a
			// spinner can only fire while enabled, so it stores a positive value.
			spinner.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selection = spinner.getSelection();
					points1.set(index, selection);
					chart.drawingPoint(points1, points2);
				}
			});
			final Button button = new Button(leftcomposite, SWT.CHECK);
			button.setBounds(0, 25 + i * 25, 15, 15);
			// Toggling flips the sign without losing the number: unchecking 150 stores -150, and
			// checking again restores 150 from the spinner.
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean selection = button.getSelection();
					if (selection) {
						spinner.setEnabled(true);
						points1.set(index, spinner.getSelection());
					} else {
						points1.set(index, -1 * spinner.getSelection());
						spinner.setEnabled(false);
					}
					chart.drawingPoint(points1, points2);
				}
			});
			// The initial widget state is taken from the sign; a negative entry shows its
			// magnitude in a disabled spinner with the box unchecked.
			if (points1.get(i) >= 0) {
				button.setSelection(true);
				spinner.setSelection(points1.get(i));
			} else {
				button.setSelection(false);
				spinner.setSelection(-1 * points1.get(i));
				spinner.setEnabled(false);
			}
		}
		// Same row construction as the left column, but bound to the second list and the right
		// composite.
		for (int i = 0; i < points2.size(); i++) {
			final int index = i;
			final Spinner spinner = new Spinner(rightcomposite, SWT.BORDER);
			spinner.setMaximum(2000);
			spinner.setMinimum(1);
			spinner.setBounds(15, 20 + i * 25, 60, 25);
			spinner.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int selection = spinner.getSelection();
					points2.set(index, selection);
					chart.drawingPoint(points1, points2);
				}
			});
			final Button button = new Button(rightcomposite, SWT.CHECK);
			button.setBounds(0, 25 + i * 25, 15, 15);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					boolean selection = button.getSelection();
					if (selection) {
						spinner.setEnabled(true);
						points2.set(index, spinner.getSelection());
					} else {
						points2.set(index, -1 * spinner.getSelection());
						spinner.setEnabled(false);
					}
					chart.drawingPoint(points1, points2);
				}
			});
			if (points2.get(i) >= 0) {
				button.setSelection(true);
				spinner.setSelection(points2.get(i));
			} else {
				button.setSelection(false);
				spinner.setSelection(-1 * points2.get(i));
				spinner.setEnabled(false);
			}
		}

		// The add button sits directly under the last row, at y = 20 + size*25, and moves down
		// each time a row is added.
		Button button1 = new Button(leftcomposite, SWT.UP);
		button1.setBounds(0, 20 + points1.size() * 25, 70, 30);
		button1.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper",
				"icons/add_32.png"));
		button1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new row's slot is the current size, captured before the add below, so the
				// listeners created here refer to the element appended at the end of the handler.
				final int index = points1.size();
				final Spinner spinner = new Spinner(leftcomposite, SWT.BORDER);
				spinner.setMaximum(2000);
				spinner.setMinimum(1);
				spinner.setSelection(1);
				spinner.setBounds(15, 20 + index * 25, 60, 25);
				spinner.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						int selection = spinner.getSelection();
						points1.set(index, selection);
						chart.drawingPoint(points1, points2);
					}
				});
				final Button button = new Button(leftcomposite, SWT.CHECK);
				button.setBounds(0, 25 + index * 25, 15, 15);
				// New rows start checked, matching the positive value 1 appended to the list.
				button.setSelection(true);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean selection = button.getSelection();
						if (selection) {
							spinner.setEnabled(true);
							points1.set(index, spinner.getSelection());
						} else {
							points1.set(index, -1 * spinner.getSelection());
							spinner.setEnabled(false);
						}
						chart.drawingPoint(points1, points2);
					}
				});
				// The list grows only after the widgets exist; each listener uses set(index),
				// which needs this slot to be present before the user can touch the new row.
				points1.add(1);
				button1.setBounds(0, 20 + points1.size() * 25, 70, 30);
				if (points1.size() > points2.size()) {
					// The dialog is resized through initializeBounds only when the left column has
					// become the longer one; otherwise the right column already sets the height.
					CalibrationCenterDialog.this.initializeBounds();
					composite.update();
				}
				chart.drawingPoint(points1, points2);
			}
		});

		Button button2 = new Button(rightcomposite, SWT.UP);
		button2.setBounds(0, 20 + points2.size() * 25, 70, 30);
		button2.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper",
				"icons/add_32.png"));
		button2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mirrors the left add handler, but for the second list and the right column.
				final int index = points2.size();
				final Spinner spinner = new Spinner(rightcomposite, SWT.BORDER);
				spinner.setMaximum(2000);
				spinner.setMinimum(1);
				spinner.setSelection(1);
				spinner.setBounds(15, 20 + index * 25, 60, 25);
				spinner.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						int selection = spinner.getSelection();
						points2.set(index, selection);
						chart.drawingPoint(points1, points2);
					}
				});
				final Button button = new Button(rightcomposite, SWT.CHECK);
				button.setBounds(0, 25 + index * 25, 15, 15);
				button.setSelection(true);
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						boolean selection = button.getSelection();
						if (selection) {
							spinner.setEnabled(true);
							points2.set(index, spinner.getSelection());
						} else {
							points2.set(index, -1 * spinner.getSelection());
							spinner.setEnabled(false);
						}
						chart.drawingPoint(points1, points2);
					}
				});
				// As on the left side, the value 1 matches the new spinner's initial selection and
				// its checked box.
				points2.add(1);
				button2.setBounds(0, 20 + points2.size() * 25, 70, 30);
				// The dialog is re-laid out when the right column is at least as long as the left.
				// As on the left side, the chart is redrawn afterwards.
				if (points1.size() <= points2.size()) {
					CalibrationCenterDialog.this.initializeBounds();
					composite.update();
				}
				chart.drawingPoint(points1, points2);
			}
		});

		// Overriding createContents without calling super makes this composite the whole dialog
		// content, so no standard OK/Cancel button bar is created.
		return composite;
	}

}
