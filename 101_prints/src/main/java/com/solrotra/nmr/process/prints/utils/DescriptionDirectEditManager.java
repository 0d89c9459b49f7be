/*
 * Runs in-place editing of a description's text in a multi-line, wrapping SWT text cell editor
 * seeded from the edited DescriptionModel.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.process.prints.models.DescriptionModel;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DescriptionDirectEditManager extends DirectEditManager {
	
	public DescriptionDirectEditManager(GraphicalEditPart source,
			Class editorType, CellEditorLocator locator) {
		super(source, editorType, locator);
		
	}

	@Override
	protected void initCellEditor() {
		// Assumes the edit part's model is a DescriptionModel and the cell editor's control is a
		// Text, as createCellEditorOn provides; other types throw ClassCastException.
		Text editText = (Text) getCellEditor().getControl();
		DescriptionModel model = (DescriptionModel)this.getEditPart().getModel();
		editText.setText(model.getText());
		editText.setFont(model.getFont());
	}

	@Override
	protected CellEditor createCellEditorOn(Composite composite) {
		return new TextCellEditor(composite,SWT.MULTI | SWT.WRAP);
	}


}
