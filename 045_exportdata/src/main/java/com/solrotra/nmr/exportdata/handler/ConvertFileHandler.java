/*
 * Conversion variant of ExportHandler: it opens an ExportDialog titled for conversion on the
 * current file, fixed to the SPINSUTIDOJ_EARLIER vendor with its flag argument false, and pairs it
 * with ConvertFolderHandler for folders.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.struct.CommonStruct.DataVendor;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.ui.ExportDialog;

import org.eclipse.swt.widgets.Shell;

public class ConvertFileHandler extends ExportHandler {

	
	
	@Override
	protected ExportDialog getExportDialog(Shell parentShell) {
		return new ExportDialog(parentShell, Messages.ConvertFileHandler_Convert,file.getAbsolutePath(),false,DataVendor.SPINSUTIDOJ_EARLIER);
	}


	@Override
	protected ExportFolderHandler getFolderHandler() {
		return new ConvertFolderHandler();
	}

}
