/*
 * Filters the unlock dialog's tree so that every TreeParentNode is shown and any other TreeNode is
 * shown only when WnmrIn reports its file as an HDF5 file that is locked. select delegates each
 * element to canSelected, and elements of any other type are hidden.
 */
package com.solrotra.nmr.navigator.ui.dialogs;

import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.navigator.model.TreeNode;
import com.solrotra.nmr.navigator.model.TreeParentNode;

import java.io.File;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Shows directory nodes and only those file nodes that are locked HDF5 files.
 */
public class UnLockTreeViewerFilter extends ViewerFilter {

    private String filterText;

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
    	return canSelected(element);
    }
    
    private boolean canSelected(Object element){
    	// TreeParentNode is itself a TreeNode, so it must be tested first or folders would go
    	// through the HDF5 lock test.
    	if(element instanceof TreeParentNode){
    		return true;
    	}else if(element instanceof TreeNode){
    		File path = ((TreeNode)element).getPath();
    		// A new WnmrIn is built for each element each time the viewer filters.
    		WnmrIn in = new WnmrIn();
    		if(in.isHDF5File(path) && in.isFileLocked(path.getAbsolutePath()))
    			return true;
    	}
    	return false;
    }
}
