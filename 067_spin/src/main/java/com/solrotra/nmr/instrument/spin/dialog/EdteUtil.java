/*
 * Static helpers that build SWT widgets with the spin dialogs' usual layout data and attach input
 * guards to Text fields. The create methods apply optional text and layout data only when given,
 * and Text, Group and Spinner fall back to horizontal fill when no GridData is passed. The
 * listener helpers are used on one Text together: addVerifyListener rejects keystrokes that cannot
 * become a number, addModifyListener caps the value, and the wheel listeners step it within
 * bounds.
 */
package com.solrotra.nmr.instrument.spin.dialog;

import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.instrument.spin.param.SpinParamUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class EdteUtil {
	public static GridLayout getLayout(int numColumns,
			boolean makeColumnsEqualWidth) {
		GridLayout magLayout = new GridLayout(numColumns, makeColumnsEqualWidth);
		magLayout.marginHeight = 5;
		magLayout.marginWidth = 5;
		return magLayout;
	}

	/**
	 * Fills its cell horizontally and centres vertically, spans horizontalSpan columns and one
	 * row, and never grabs extra vertical space.
	 */
	public static GridData getGridData(boolean grabExcessHorizontalSpace,
			int horizontalSpan) {
		return new GridData(SWT.FILL, SWT.CENTER, grabExcessHorizontalSpace,
				false, horizontalSpan, 1);
	}

	public static Label createLabel(Composite parent, String text,
			GridData gridData, int alignment) {
		Label label = new Label(parent, SWT.NONE);
		if (text != null)
			label.setText(text);
		if (gridData != null)
			label.setLayoutData(gridData);
		label.setAlignment(alignment);
		return label;
	}

	/**
	 * Unlike createLabel, a null gridData here still gets FILL_HORIZONTAL, so the field stretches
	 * across its cell.
	 */
	public static Text createText(Composite parent, int style, String text,
			GridData gridData) {
		Text text1 = new Text(parent, style);
		if (text != null)
			text1.setText(text);
		if (gridData != null)
			text1.setLayoutData(gridData);
		else {
			text1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		return text1;
	}

	public static Group creatGroup(Composite parent, int style, String text,
			GridData gridData, GridLayout layout) {
		Group group = new Group(parent, style);
		group.setText(text);

		// Set fonts to group elements
		group.setFont(SWTResourceManager.getFont("Arial", 13,SWT.NORMAL));
		
		if (gridData != null)
			group.setLayoutData(gridData);
		else {
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		if (layout != null)
			group.setLayout(layout);
		return group;
	}

	public static Button creatButton(Composite parent, String text,
			GridData gridData) {
		Button btn = new Button(parent, SWT.NONE);
		btn.setText(text);
		if (gridData != null)
			btn.setLayoutData(gridData);

		return btn;
	}

	/**
	 * Same as the overload above, but type supplies the button style bits, such as a check or
	 * radio style, instead of SWT.NONE.
	 */
	public static Button creatButton(Composite parent, String text,
			GridData gridData, int type) {
		Button btn = new Button(parent, type);
		btn.setText(text);
		if (gridData != null)
			btn.setLayoutData(gridData);

		return btn;
	}

	public static Combo createCombo(Composite parent, int style, String[] items,
			GridData gridData) {
		Combo combo = new Combo(parent, style);
		if (items != null)
			combo.setItems(items);
		if (gridData != null)
			combo.setLayoutData(gridData);
		
		return combo;
	}

	/**
	 * The selection is applied while the spinner still has its default range, so a caller that
	 * widens the range afterward has to set the value again.
	 */
	public static Spinner createSpinner(Composite parent, int style, int value,
			GridData gridData) {
		Spinner spin1 = new Spinner(parent, style);
		spin1.setSelection(value);
		if (gridData != null) {
			spin1.setLayoutData(gridData);
		} else {
			spin1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		return spin1;
	}

	/** The spinner's shown text as a number; a decimal comma is read as a point. */
	public static double parseSpinnerText(Spinner spinner) {
		return Double.parseDouble(spinner.getText().trim().replace(',', '.'));
	}
	
	
	/**
	 * Limit the maximum value obtained
	 * 
	 * @param text
	 * @param minValue
	 * @param maxValue
	 */
	public static void addModifyListener(final Text text, 
			final int minValue,
			final int maxValue) {
		// Clamps only the upper bound: with maxValue 100, "150" becomes "100", but a value below
		// minValue stays as typed. Empty text becomes minValue. Text that is not a number, such as
		// a partial "-" or ".", is left as typed; pair this with addVerifyListener. setText re-enters
		// this listener, which then sees an in-range value and stops.
		if (text == null) {
			return;
		}
		
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if(!text.getText().equals("")) {
					double targetValue;
					try {
						targetValue = Double.parseDouble(text.getText().trim());
					} catch (NumberFormatException ex) {
						return;
					}
					if(targetValue > maxValue) {
						text.setText(""+maxValue);
					} 
	
				} else {
					text.setText(""+minValue);
				}
			}
		});
	}
	
	/**
	 * limited to numeral
	 */
	public static void addVerifyListener(final Text text) {
		// Builds the text as it would read after the edit and appends '0' before parsing, so
		// partial inputs stay allowed: "-" becomes "-0", "." becomes ".0" and a fully deleted
		// field becomes "0". Typing "a" gives "a0", which fails to parse, so the edit is vetoed
		// through doit.
		text.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				try {
					StringBuffer buffer = new StringBuffer(text.getText());
					buffer.delete(e.start, e.end).insert(e.start, e.text)
							.append('0');
					Float.valueOf(buffer.toString());
				} catch (NumberFormatException ex) {
					e.doit = false;
				}
			}
		});
	}
	
	/**
	 * limit to integer
	 * add mouse wheel event
	 * @param text
	 * @param minValue
	 * @param maxValue
	 */
	public static void addMouseWheelListener(final Text text,
			final int minValue,
			final int maxValue) {
		
		if (text == null) {
			return;
		}
		
		text.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				// A positive count is treated as an upward scroll and adds one; with maxValue 10
				// and text "10", the result 11 is clamped back to "10". The text must hold an
				// integer, as parseInt is used.
				if(e.count > 0) {
					int value = Integer.parseInt(text.getText())+1;
					if(value > maxValue) {
						text.setText(""+maxValue);
					} else {
						text.setText(""+value);
					}
				
				} else {
					// Steps down by one and clamps to minValue; with minValue 0 and text "1", 0 is
					// not above the minimum, so "0" is written.
					int value = Integer.parseInt(text.getText())-1;
					if(value > minValue) {
						text.setText(""+value);
					} else {
						text.setText(""+minValue);
					}
				}
			}
		});
	}
	
	/**
	 * add mouse wheel event
	 * Steps by 10^-precision and keeps the given number of decimals
	 * @param text
	 * @param minValue
	 * @param maxValue
	 * @param precision
	 */
	public static void addMouseWheelListener(final Text text,
			final int minValue,
			final int maxValue,
			final int precision) {
		if (text == null) {
			return;
		}
		
		text.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(MouseEvent e) {
				if(e.count > 0) {
					// Adds 10^-precision, e.g. 0.01 for precision 2, so "1.25" steps to 1.26.
					// Math.pow(0.1, 2) is not exactly 0.01, so the sum goes through
					// getKeepSpecifiedDecimalsValue with the same precision before display.
					double value = Double.parseDouble(text.getText())+ Math.pow(0.1, precision);
					value = SpinParamUtil.getKeepSpecifiedDecimalsValue(value, precision);
					if(value > maxValue) {
						// A clamped value is written as the bare integer, e.g. "10" rather than
						// "10.00".
						text.setText(""+maxValue);
					} else {
						text.setText(""+value);
					}
				} else {
					double value = Double.parseDouble(text.getText())- Math.pow(0.1, precision);
					value = SpinParamUtil.getKeepSpecifiedDecimalsValue(value, precision);
					if(value > minValue) {
						text.setText(""+value);
					} else {
						text.setText(""+minValue);
					}
				}
			}
		});
	}
	
}
