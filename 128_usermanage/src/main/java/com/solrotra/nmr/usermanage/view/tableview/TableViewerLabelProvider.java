/*
 * Supplies text and icons for a seven-column user table and casts every element to User. Columns 0
 * to 6 show id, real name, login name, group, role name, lock state and the initial-user flag.
 * Group and role names are looked up through UserUtils on every call. The listener methods and
 * dispose do nothing, and isLabelProperty returns false for any property, so no property change
 * asks for relabelling.
 */
package com.solrotra.nmr.usermanage.view.tableview;

import com.solrotra.nmr.database.H2.bean.login.User;
import com.solrotra.nmr.usermanage.utils.UserUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 用户表格标签
 */
public class TableViewerLabelProvider implements ITableLabelProvider {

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

        // Only the status column has an icon. isLocked equal to "1" means locked, and any other
        // value counts as active.
        if (columnIndex == 5) {
            User user = (User) element;
            if (user.getIsLocked().equals("1")) {
                return UserUtils.getIconInfo("locked.png");
            } else {
                return UserUtils.getIconInfo("activity.png");
            }
        }
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        User user = (User) element;
        if (columnIndex == 0)
            return user.getId();
        if (columnIndex == 1)
            return user.getRealName();
        if (columnIndex == 2)
            return user.getLoginName();
        if (columnIndex == 3) {
            return UserUtils.getUserGroupByUser(user);
        }
        if (columnIndex == 4)
            return UserUtils.getRoleNameById(user.getRoleid());
        if (columnIndex == 5) {
            // Same "1" test as the icon, so text and icon always agree.
            return user.getIsLocked().equals("1") ? "Locked" : "Active";
        }
        if (columnIndex == 6) {
            return String.valueOf(user.isInitialUser());
        }
        // Any index outside 0 to 6 yields no text.
        return null;
    }

}
