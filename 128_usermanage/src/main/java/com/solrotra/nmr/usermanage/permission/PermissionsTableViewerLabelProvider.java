/*
 * Supplies the text of each permissions table column from a Permissions row. It has no images and
 * keeps no listeners, and no property change forces a relabel.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.database.H2.bean.login.Permissions;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * permissions table viewer label provider. Columns: 0 check box (no text), 1 permission id (the
 * hidden column), 2 name, 3 description.
 */
public class PermissionsTableViewerLabelProvider implements ITableLabelProvider {

	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Any element that is not a Permissions throws ClassCastException here.
		Permissions permis = (Permissions) element;
		if (columnIndex == 0) {
			// The check box column shows only its box, so it gets empty text.
			return ""; //$NON-NLS-1$
		} else if (columnIndex == 1) {
			return permis.getId();
		} else if (columnIndex == 2) {
			return permis.getPermissionName();
		} else if (columnIndex == 3) {
			return permis.getDescription();
		}
		// Columns past 3 have no text.
		return null;
	}

}
