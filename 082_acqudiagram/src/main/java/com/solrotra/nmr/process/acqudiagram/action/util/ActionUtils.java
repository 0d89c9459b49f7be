/*
 * Check-state helper for the display actions: it refreshes the menu's FID check from the stored
 * main type and reports whether the stored main and minor types equal the pair an action stands
 * for.
 */
package com.solrotra.nmr.process.acqudiagram.action.util;

import com.solrotra.nmr.process.acqudiagram.action.AcquMenu;
import com.solrotra.nmr.process.acqudiagram.data.WksAcquData;
import com.solrotra.nmr.process.acqudiagram.editor.AcquEditor;

public class ActionUtils {
	public static boolean checkShowtype(AcquEditor acquEditor, int xDataType, int yDataType){
	    WksAcquData wksAcquData = acquEditor.getWksAcquData();
	    AcquMenu acquMenu = (AcquMenu) acquEditor.getProvider();
	    // main data type 0 is the FID
	    acquMenu.setCheckedFid(wksAcquData.getMainDataType() == 0);
    	// Example: stored main 1, minor 6 yields true only for the call with (1, 6), which
    	// SecPowerAction makes.
    	if (wksAcquData.getMainDataType() == xDataType && wksAcquData.getMinorDataType() == yDataType) {
    		return true;
	    }	
		return false;
	}
	
}
