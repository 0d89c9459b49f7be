/*
 * Reuses the whole ExportFolderHandler flow and only swaps in a dialog titled for conversion and
 * fixed to the SPINSUTIDOJ_EARLIER vendor.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.ui.ExportFolderDialog;

import org.eclipse.swt.widgets.Shell;

public class ConvertFolderHandler extends ExportFolderHandler {

	
	protected ExportFolderDialog getExportDialog(Shell parentShell,boolean isAutomationNavigattor) {
		return new ExportFolderDialog(parentShell,Messages.ConvertFileHandler_Convert,false,DataVendor.SPINSUTIDOJ_EARLIER);
	}

}
