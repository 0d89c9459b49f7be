/*
 * Lets a table column be edited by picking from a fixed list of strings in a read-only combo box.
 * The combo editor works with item indexes, so getValue turns the row's text for the chosen
 * feature into its index in items. The editor is built once and then reused for every row.
 */
package com.solrotra.nmr.sequence.diagram.paramsviewer;

import com.solrotra.nmr.core.datacenter.parameter.Parameter;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 修改参数属性值编辑
 *
 */
public class ParamAttributeArrayValueEditingSupport extends EditingSupport {

	private CellEditor editor = null;
	private String feature = null;
	private String[] items = new String[]{};
	private boolean editAble = true;
	public ParamAttributeArrayValueEditingSupport(ColumnViewer viewer, String feature, String[] items, boolean editAble) {
		super(viewer);
		this.feature = feature;
		this.items = items;
		this.editAble = editAble;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if (editor == null)
		{
			// The viewer must be a TableViewer even though the constructor accepts any
			// ColumnViewer, or this cast throws.
			Composite composite = (Composite) ((TableViewer) getViewer()).getControl();
			editor = new ComboBoxCellEditor(composite, items, SWT.READ_ONLY);
		}
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		
		if (element instanceof Parameter)
		{
			Parameter param = (Parameter) element;
			if (feature.equals("allowarray")) {
				String value = param.getAttribute("allowarray");
				// With items {"true","false"}, an attribute of "false" gives 1, and a missing
				// attribute gives -1, so the combo opens with nothing selected.
				return new Integer(getIndex(value));
			} else if (feature.equals("type")) {
				String type = param.getType().toString();
				return new Integer(getIndex(type));
			} else if (feature.equals("unit")) {
				String unit = param.getUnit().toString();
				return new Integer(getIndex(unit));
			} else
			{
				// Features other than allowarray, type and unit also open with no item selected.
				return -1;
			}
		}
		
		return -1;
	}

	@Override
	protected void setValue(Object element, Object value) {

	}

	private int getIndex(String value)
	{
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value))
			{
				return i;
			}
		}
		return -1;
	}
	
}
