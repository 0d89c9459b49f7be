/*
 * Static helpers that create SWT controls and grid layout data with the same margins and fill
 * rules across the temperature dialogs. Each create method builds a control on the given parent,
 * applies any optional text, items or layout data, and returns it. createText, creatGroup and
 * createSpinner substitute a horizontal-fill GridData for a null one, while the others leave
 * layout data unset. parseSpinnerText reads a spinner's shown text back as a number.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.ui.util.SWTResourceManager;

import org.eclipse.swt.SWT;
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

    /**
     * Fixed 5-pixel margins on every side.
     */
    public static GridLayout getLayout(int numColumns, boolean makeColumnsEqualWidth) {
        GridLayout magLayout = new GridLayout(numColumns, makeColumnsEqualWidth);
        magLayout.marginHeight = 5;
        magLayout.marginWidth = 5;
        return magLayout;
    }

    /**
     * Fills its cell in both directions, spans horizontalSpan columns and one row, and never grabs
     * extra height.
     */
    public static GridData getGridData(boolean grabExcessHorizontalSpace, int horizontalSpan) {
        return new GridData(SWT.FILL, SWT.FILL, grabExcessHorizontalSpace, false, horizontalSpan, 1);
    }

    /**
     * Like getGridData but centred vertically, which suits single-line controls placed in a row
     * with taller ones.
     */
    public static GridData getWidgetGridData(boolean grabExcessHorizontalSpace, int horizontalSpan) {
        return new GridData(SWT.FILL, SWT.CENTER, grabExcessHorizontalSpace, false, horizontalSpan, 1);
    }

    /**
     * A null text or gridData leaves that property unchanged; the alignment is applied in every
     * case.
     */
    public static Label createLabel(Composite parent, String text, GridData gridData, int alignment) {
        Label label = new Label(parent, SWT.NONE);
        if (null != text)
            label.setText(text);
        if (null != gridData)
            label.setLayoutData(gridData);
        label.setAlignment(alignment);
        return label;
    }

    /**
     * creat a text.
     */
    public static Text createText(Composite parent, int style, String text, GridData gridData) {
        Text text1 = new Text(parent, style);
        if (text != null)
            text1.setText(text);
        if (gridData == null)
            gridData = new GridData(GridData.FILL_HORIZONTAL);
        text1.setLayoutData(gridData);
        return text1;
    }

    /**
     * Unlike the other helpers, this one sets the title text without a null check, and the font is
     * fixed at Arial 13.
     */
    public static Group creatGroup(Composite parent, int style, String text, GridData gridData, GridLayout gridLayout) {
        Group group = new Group(parent, style);
        group.setText(text);
        group.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));
        if (gridData == null)
            gridData = new GridData(GridData.FILL_HORIZONTAL);
        group.setLayoutData(gridData);
        if (gridLayout != null)
            group.setLayout(gridLayout);
        return group;
    }

    /**
     * creat a button.
     */
    public static Button creatButton(Composite parent, String text, GridData gridData) {
        Button btn = new Button(parent, SWT.NONE);
        btn.setText(text);
        if (gridData != null) {
            btn.setLayoutData(gridData);
        }
        return btn;
    }

    public static Button creatButton(Composite parent, String text, GridData gridData, int type) {
        Button btn = new Button(parent, type);
        btn.setText(text);
        if (gridData != null) {
            btn.setLayoutData(gridData);
        }
        return btn;
    }

    public static Combo createCombo(Composite parent, int style, String[] items, GridData gridData) {
        Combo combo = new Combo(parent, style);
        if (null != items) {
            combo.setItems(items);
        }
        if (null != gridData) {
            combo.setLayoutData(gridData);
        }
        return combo;
    }

    /**
     * creat a spinner.
     */
    public static Spinner createSpinner(Composite parent, int style, int value, GridData gridData) {
        Spinner spin1 = new Spinner(parent, style);
        spin1.setSelection(value);
        if (gridData == null)
            gridData = new GridData(GridData.FILL_HORIZONTAL);
        spin1.setLayoutData(gridData);
        return spin1;
    }

    /** The spinner's shown text as a number; a decimal comma is read as a point. */
    public static double parseSpinnerText(Spinner spinner) {
        // Throws NumberFormatException when the text is not a number, for example an empty box;
        // "12,5" gives 12.5.
        return Double.parseDouble(spinner.getText().trim().replace(',', '.'));
    }
}
