/*
 * Turns a List input into an array with one table row per element; any other input, null included,
 * yields no rows.
 */
package com.solrotra.nmr.usermanage.view.tableview;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * 表格内容：表格的输入是一个列表（用户、用户组……），每个元素一行
 */
public class TableViewerContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        return new Object[0];
    }

}
