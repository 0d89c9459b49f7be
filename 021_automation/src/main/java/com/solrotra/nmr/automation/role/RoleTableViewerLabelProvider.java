/*
 * Gives the text of a table of Role rows: id, name and description in columns 0 to 2, no text for
 * any other column and no image for any column.
 */
package com.solrotra.nmr.automation.role;

import com.solrotra.nmr.database.H2.bean.automation.Role;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Role table columns: 0 role id (the hidden column edit and delete read), 1 name, 2 description.
 */
public class RoleTableViewerLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Rows must be Role objects; the cast fails on anything else.
		Role role = (Role) element;
		if (columnIndex == 0) {
			return role.getId();
		} else if (columnIndex == 1) {
			return role.getRoleName();
		} else if (columnIndex == 2) {
			return role.getRoleDesc();
		}
		return null;
	}
}
