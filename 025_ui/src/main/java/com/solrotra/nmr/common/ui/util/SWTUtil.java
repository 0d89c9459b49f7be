package com.solrotra.nmr.common.ui.util;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Factory and helper methods for the SWT widgets of dialogs, pages and views laid out with
 * GridLayout. A null text leaves the widget's text unset. A null GridData gives a text, combo or
 * button the default horizontal-fill cell when its parent uses a GridLayout; a label keeps the
 * layout's default cell.
 */
public class SWTUtil {

	private SWTUtil() {
	}

	public static Label createLabel(Composite parent, String text, GridData gridData) {
		Label label = new Label(parent, SWT.NONE);
		if (text != null) {
			label.setText(text);
		}
		if (gridData != null) {
			label.setLayoutData(gridData);
		}
		return label;
	}

	public static Text createText(Composite parent, int style, String text, GridData gridData) {
		Text textWidget = new Text(parent, style);
		if (text != null) {
			textWidget.setText(text);
		}
		setLayoutData(textWidget, gridData);
		return textWidget;
	}

	public static Button createButton(Composite parent, int style, String text, GridData gridData) {
		Button button = new Button(parent, style);
		if (text != null) {
			button.setText(text);
		}
		setLayoutData(button, gridData);
		return button;
	}

	public static Button createButton(Composite parent, String text, GridData gridData, int style) {
		return createButton(parent, style, text, gridData);
	}

	public static Button creatButton(Composite parent, String text, GridData gridData) {
		return createButton(parent, SWT.PUSH, text, gridData);
	}

	public static Button createPushButton(Composite parent, String text, GridData gridData) {
		return createButton(parent, SWT.PUSH, text, gridData);
	}

	public static Combo createCombo(Composite parent, int style, String[] items, GridData gridData) {
		Combo combo = new Combo(parent, style);
		if (items != null) {
			combo.setItems(items);
		}
		setLayoutData(combo, gridData);
		return combo;
	}

	/**
	 * A spinner showing the given selection within the spinner's default range 0..100; callers
	 * set the range afterwards (see settingSpinnerAttr).
	 */
	public static Spinner createSpinner(Composite parent, int style, int selection, GridData gridData) {
		Spinner spinner = new Spinner(parent, style);
		spinner.setSelection(selection);
		setLayoutData(spinner, gridData);
		return spinner;
	}

	/**
	 * Sets the range and step of an integer spinner; the selection is kept within the new range.
	 */
	public static void settingSpinnerAttr(Spinner spinner, int min, int max, int increment) {
		setSpinnerValues(spinner, min, max, spinner.getDigits(), increment);
	}

	/**
	 * Sets the range of a spinner that shows digits decimal places. min and max are given in
	 * shown units, so with one digit the range 333..432 holds the selections 3330..4320; the
	 * increment is in selection units.
	 */
	public static void settingSpinnerAttr(Spinner spinner, int min, int max, int increment, int digits) {
		int factor = (int) Math.pow(10, digits);
		setSpinnerValues(spinner, min * factor, max * factor, digits, increment);
	}

	private static void setSpinnerValues(Spinner spinner, int min, int max, int digits, int increment) {
		int selection = Math.max(min, Math.min(max, spinner.getSelection()));
		spinner.setValues(selection, min, max, digits, increment, spinner.getPageIncrement());
	}

	public static Group createGroup(Composite parent, int style, String text, GridData gridData,
			GridLayout layout) {
		Group group = new Group(parent, style);
		if (text != null) {
			group.setText(text);
		}
		group.setLayout(layout);
		setLayoutData(group, gridData);
		return group;
	}

	/**
	 * Adds a tab to the folder and returns the composite shown in it, laid out with layout.
	 */
	public static Composite createCTabItem(CTabFolder folder, String text, GridLayout layout) {
		CTabItem item = new CTabItem(folder, SWT.NONE);
		if (text != null) {
			item.setText(text);
		}
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(layout);
		item.setControl(composite);
		return composite;
	}

	/**
	 * A cell that fills and grabs the row horizontally, spanning horizontalSpan columns.
	 */
	public static GridData getGridData(int horizontalSpan) {
		return new GridData(SWT.FILL, SWT.CENTER, true, false, horizontalSpan, 1);
	}

	/**
	 * A cell for the leading label of a row: left aligned and not grabbing, spanning
	 * horizontalSpan columns.
	 */
	public static GridData getFirstColGridData(int horizontalSpan) {
		return new GridData(SWT.LEFT, SWT.CENTER, false, false, horizontalSpan, 1);
	}

	/**
	 * A cell that fills and grabs in both directions.
	 */
	public static GridData getFillGridData() {
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}

	/**
	 * Shows or hides the controls. Controls in a GridLayout are also excluded from the layout
	 * while hidden, and each parent is laid out again, so their cells open or collapse at once.
	 */
	public static void setVisible(boolean visible, Control... controls) {
		if (controls == null) {
			return;
		}
		for (Control control : controls) {
			if (control == null || control.isDisposed()) {
				continue;
			}
			if (control.getLayoutData() instanceof GridData) {
				((GridData) control.getLayoutData()).exclude = !visible;
			}
			control.setVisible(visible);
			// the parent gives a shown control its room back, or takes the room of a hidden one
			control.getParent().layout();
		}
	}

	/**
	 * As setVisible(visible, control); with layoutParent true the parent is laid out again.
	 */
	public static void setVisible(Control control, boolean visible, boolean... layoutParent) {
		setVisible(visible, control);
		if (layoutParent != null && layoutParent.length > 0 && layoutParent[0] && control != null
				&& !control.isDisposed()) {
			control.getParent().layout();
		}
	}

	public static int convertWidthInCharsToPixels(Font font, int chars) {
		return Dialog.convertWidthInCharsToPixels(getFontMetrics(font), chars);
	}

	public static int convertHeightInCharsToPixels(Font font, int chars) {
		return Dialog.convertHeightInCharsToPixels(getFontMetrics(font), chars);
	}

	private static FontMetrics getFontMetrics(Font font) {
		GC gc = new GC(Display.getDefault());
		try {
			if (font != null) {
				gc.setFont(font);
			}
			return gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Lets the edit through only if the text it leaves is a (partly typed) decimal number.
	 */
	public static void verifyFloat(VerifyEvent e) {
		VerifyListenerUtils.getFloatVerifyListener().verifyText(e);
	}

	/**
	 * Puts the default value into the text and puts it back whenever the text is left empty.
	 */
	public static void addTextModifyDefaultValue(final Text text, final String defaultValue) {
		final String value = defaultValue == null ? "" : defaultValue;
		text.setText(value);
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!text.isDisposed() && text.getText().trim().isEmpty()) {
					text.setText(value);
				}
			}
		});
	}

	private static void setLayoutData(Control control, GridData gridData) {
		if (gridData != null) {
			control.setLayoutData(gridData);
		} else if (control.getParent().getLayout() instanceof GridLayout) {
			control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}

}
