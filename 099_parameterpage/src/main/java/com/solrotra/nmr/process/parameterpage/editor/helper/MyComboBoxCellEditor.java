package com.solrotra.nmr.process.parameterpage.editor.helper;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box cell editor of the parameter table (widget type "combobox"); its value is the index
 * of the selected item.
 */
public class MyComboBoxCellEditor extends ComboBoxCellEditor {

	public MyComboBoxCellEditor(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}
}
