/*
 * Filters a JFace viewer by text: select passes each element to canSelected, which keeps PsElement
 * and ShapeElement rows whose name contains the current filter text as judged by
 * StringUtils.isContains.
 */
package com.solrotra.nmr.process.parameterpage.editor.psselect;

import com.solrotra.nmr.process.common.utils.StringUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class FileSelectFilter extends ViewerFilter {

    private String filterText;

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        return canSelected(element);
    }

    /**
     * 判断element的名称是否包含搜索条件
     */
    private boolean canSelected(Object element) {
        // With no filter text every element shows, including types other than the two handled
        // below; once text is set, other types are hidden.
        if (filterText == null || filterText.isEmpty()) {
            return true;
        }
        if (element instanceof PsElement) {
            PsElement psElement = (PsElement) element;
            if (StringUtils.isContains(psElement.getName(), filterText)) {
                return true;
            }
        } else if (element instanceof ShapeElement) {
            ShapeElement shapeElement = (ShapeElement) element;
            if (StringUtils.isContains(shapeElement.getName(), filterText)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

}
