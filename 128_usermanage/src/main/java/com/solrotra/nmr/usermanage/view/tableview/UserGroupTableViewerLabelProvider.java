/*
 * Gives each user group table column its text from a UserGroup row, with no images and no
 * listeners.
 */
package com.solrotra.nmr.usermanage.view.tableview;

import com.solrotra.nmr.database.H2.bean.login.UserGroup;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 用户组表格标签：0 组id（隐藏列），1 组名，2 描述
 */
public class UserGroupTableViewerLabelProvider implements ITableLabelProvider {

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
        // The table's input must hold only UserGroup elements, or this cast throws.
        UserGroup group = (UserGroup) element;
        if (columnIndex == 0)
            return group.getId();
        if (columnIndex == 1)
            return group.getGroupName();
        if (columnIndex == 2)
            return group.getDescription();
        // Any column other than 0, 1 or 2 has no text.
        return null;
    }

}
