/*
 * Supplies the cell text for each Role row of the role table, with no images and no listener
 * support.
 */
package com.solrotra.nmr.usermanage.permission;

import com.solrotra.nmr.database.H2.bean.login.Role;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * role table viewer label provider
 */
public class RoleTableViewerLabelProvider implements ITableLabelProvider {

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

	/**
	 * Columns match the table built in RoleManagementDialog: 0 is the id that its edit and remove
	 * handlers read back, 1 the name, 2 the description and 3 the permission names. Any other
	 * index gives null.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		
		Role role = (Role) element;
		if (columnIndex == 0) {
			return role.getId();
		} else if(columnIndex == 1){
			return role.getRoleName();
		} else if(columnIndex == 2){
			return role.getRoleDesc();
		} else if(columnIndex == 3){
			// Joins the looked-up map's values with commas in the map's iteration order, so values
			// A and B give "A,B". A null or empty map gives an empty cell.
			Map<String, String> permisMap = UserUtils.getPermissionsById(role.getPermissions());
			if (permisMap != null && !permisMap.isEmpty()) {
				List<String> permisList = new LinkedList<>();
				for (String id: permisMap.keySet()) {
					permisList.add(permisMap.get(id));
				}
				return String.join(",", permisList); //$NON-NLS-1$
			} else {
				return ""; //$NON-NLS-1$
			}			
		}

		return null;
	}

}
