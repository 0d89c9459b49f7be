/*
 * Reads the current selection from the main navigator viewer, the "auto" viewer or a command
 * event, and extracts its elements, first element, NmrDataID, first file or first missing
 * resource. Absent data gives a null selection, an empty array, a null element or a default
 * NmrDataID("", "/"), depending on the method. The no-argument variants use the main viewer, the
 * "OfAutoExplorer" variants use the auto viewer and the ExecutionEvent variants use the handler's
 * current selection. Tree paths are read only from a TreeSelection, and only the first path is
 * used.
 */
package com.solrotra.nmr.navigator.common.util;

import com.solrotra.nmr.core.datacenter.INmrData;
import com.solrotra.nmr.core.datacenter.NmrDataID;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;

public class SelectionUtil {

    /**
     * Null when NavigatorUtil has no viewer, so callers must handle null.
     */
    public static ISelection getSelection() {
        CommonViewer commonViewer = NavigatorUtil.getCommonViewer();
        if (commonViewer != null) {
            return commonViewer.getSelection();
        }
        return null;
    }
    
	public static ISelection getAutoSelection() {
		CommonViewer commonViewer = NavigatorUtil.getAutoCommonViewer();
		if (commonViewer != null) {
			return commonViewer.getSelection();
		}
		return null;
	}

    
    public static IStructuredSelection getStructuredSelection() {
	    	ISelection selection = getSelection();
	    	// Only a structured selection is returned; any other selection type or no viewer gives
	    	// null.
	    	if(selection != null && selection instanceof IStructuredSelection) {
	    		return (IStructuredSelection) selection;
	    	}
	    	return null;
    }
    
    public static ISelection getSelection(ExecutionEvent event) {
        // Delegates to the platform handler utility, which reads the event's current-selection
        // variable.
        return HandlerUtil.getCurrentSelection(event);
    }
    
    public static IStructuredSelection getStructuredSelection(ExecutionEvent event) {
	    	ISelection selection = getSelection(event);
	    	
	    	if(selection != null && selection instanceof IStructuredSelection) {
	    		return (IStructuredSelection) selection;
	    	}
	    	return null;
    }
    
    /**
     * Null or non-structured selections give an empty array rather than null.
     */
    public static Object[] getElementsInSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            return ((IStructuredSelection)selection).toArray();
        }
        return new Object[0];
    }
    
    public static Object[] getElementsInSelection() {
        return getElementsInSelection(getSelection());
    }
    
    public static Object[] getElementsInSelectionOfAutoExplorer() {
		return getElementsInSelection(getAutoSelection());
	}
    
    public static Object[] getElementsInSelection(ExecutionEvent event) {
        return getElementsInSelection(getSelection(event));
    }

    /**
     * Null for a null or non-structured selection, and for an empty structured one.
     */
    public static Object getFirstElementInSelection(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            return ((IStructuredSelection)selection).getFirstElement();
        }
        return null;
    }
    
    public static Object getFirstElementInSelection() {
        return getFirstElementInSelection(getSelection());
    }

    public static Object getFirstElementInSelectionOfAutoExplorer() {
		return getFirstElementInSelection(getAutoSelection());
	}
    
    public static Object getFirstElementInSelection(ExecutionEvent event) {
        return getFirstElementInSelection(getSelection(event));
    }
    
    public static NmrDataID getIdOfFirstElementInSelection(ISelection selection) {
        // Default result when the first element is neither a resource nor NMR data, or has no tree
        // path.
        NmrDataID id = new NmrDataID("", "/");
        
        Object element = getFirstElementInSelection(selection);
        if (element instanceof IResource) {
            // Uses the resource's absolute location in the file system.
            id.filePath = ((IResource)element).getLocation().toString();
            return id;
        }
        
        if (element instanceof INmrData) {
            // Non-tree selections fall back to EMPTY, which has no paths, so they return the
            // default id.
            TreeSelection tSelection = TreeSelection.EMPTY;
            if (selection instanceof TreeSelection) {
                tSelection = (TreeSelection) selection;
            }
            TreePath[] treePaths = tSelection.getPaths();
            if (treePaths.length != 0) {
                // Only the first tree path is used, even if the element appears under several
                // parents.
                return NavigatorUtil.getId(treePaths[0]);
            }
        }
        
        return id;
    }
    
    
    public static NmrDataID getRelativeIdOfFirstElementInSelection(ISelection selection) {
        NmrDataID id = new NmrDataID("", "/");
        
        Object element = getFirstElementInSelection(selection);
        if (element instanceof IResource) {
            id.filePath = ((IResource)element).toString().substring(2);
            return id;
        }
        
        if (element instanceof INmrData) {
            TreeSelection tSelection = TreeSelection.EMPTY;
            if (selection instanceof TreeSelection) {
                tSelection = (TreeSelection) selection;
            }
            TreePath[] treePaths = tSelection.getPaths();
            if (treePaths.length != 0) {
                // Same path logic as above, but NavigatorUtil builds a relative id.
                return NavigatorUtil.getRelativeId(treePaths[0]);
            }
        }
        
        return id;
    }
    
    public static NmrDataID getIdOfFirstElementInSelection() {
        return getIdOfFirstElementInSelection(getSelection());
    }
    
    public static NmrDataID getIdOfFirstElementInSelectionOfAutoExplorer() {
		return getIdOfFirstElementInSelection(getAutoSelection());
	}
    
    public static NmrDataID getIdOfFirstElementInSelection(ExecutionEvent event) {
        return getIdOfFirstElementInSelection(getSelection(event));
    }
    
    public static void setSelection(Object object) {
		// Replaces the navigator selection with this single element.
		StructuredSelection selection = new StructuredSelection(object);
		NavigatorUtil.getCommonViewer().setSelection(selection);
	}
	
	public static IResource getDeleteResource(ISelection selection, INmrData nmrData) {
		TreeSelection tSelection = TreeSelection.EMPTY;
		if (selection instanceof TreeSelection) {
			tSelection = (TreeSelection) selection;
		}
		// getPathsFor finds every path that ends at nmrData; only the first is examined.
		TreePath[] treePaths = tSelection.getPathsFor(nmrData);
		if (treePaths.length != 0) {
			TreePath treePath = treePaths[0];
			// 返回路径中第一个在磁盘上已不存在的资源
			for (int i = 0; i < treePath.getSegmentCount(); i++) {
				Object object = treePath.getSegment(i);
				if (object instanceof IResource) {
					if (!((IResource)object).getLocation().toFile().exists()) {
						return (IResource)object;
					}
				}
			}
			
			// Null when every resource on the path still exists.
			return null;
		}
		return null;
	}

	public static IFile getFile(ISelection selection){
		TreeSelection tSelection = TreeSelection.EMPTY;
		if (selection instanceof TreeSelection) {
			tSelection = (TreeSelection) selection;
		}
		TreePath[] treePaths = tSelection.getPaths();
		if (treePaths != null && treePaths.length > 0) {
			TreePath treePath = treePaths[0]; 
			// Returns the first IFile found from the root along the first path, or null if there
			// is none.
			for(int i = 0 ; i < treePath.getSegmentCount(); i++) {
				if(treePath.getSegment(i) instanceof IFile) {
					return (IFile)treePath.getSegment(i);
				}
			}
		}
		return null;
	}
}
