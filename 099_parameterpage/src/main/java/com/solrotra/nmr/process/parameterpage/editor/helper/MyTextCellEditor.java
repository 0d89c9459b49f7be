package com.solrotra.nmr.process.parameterpage.editor.helper;

import com.solrotra.nmr.process.parameterpage.preferences.ParamsPrefHelper;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class MyTextCellEditor extends TextCellEditor {
	/**
	 * Creates a new text string cell editor parented under the given control.
	 * 
	 * @param parent
	 *            the parent control
	 */
	public MyTextCellEditor(Composite parent) {
		super(parent);
	}
	
	@Override
	protected int getDoubleClickTimeout() {
		return 0;
	}
	
	@Override
	protected void doSetFocus() {
		super.doSetFocus();
		
		// When the preference turns off select-all, the caret goes to the end of the current text.
		// For example, "100" puts it at offset 3.
		boolean selectAll = ParamsPrefHelper.getSelectAllOnEditParam();
		if (text != null && !selectAll) {
			int length = text.getText().length();
			text.setFocus();
			text.setSelection(length, length);
		}
	}
	
}
