/*
 * Returns the active workspace's name, but only when the focused editor is a PrintGraphicalEditor
 * whose isShowDosy flag is set; every other case yields an empty string.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class PrintDosyUtil {

    /**
     * Get EXP name.
     *
     * @return exp name
     */
    public static String getExpName() {

        String expName = "";

        // The editor is looked up on each call, so the result follows whichever editor is active
        // at call time.
        IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if ( editor != null && editor instanceof PrintGraphicalEditor ) {
            boolean isShowDosy = ( (PrintGraphicalEditor)editor ).isShowDosy();
            if ( isShowDosy == true ) {
                WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
                // A missing workspace is logged and returns the empty default, so callers see the
                // same result as when the DOSY view is off.
                if ( workSpace == null ) {
                    NmrDPLog.proLogger().error( "Workspace is null in getExpName function!" );
                    return expName;
                }
                expName = workSpace.getName();
                return expName;
            }
        }

        return expName;
    }

}
