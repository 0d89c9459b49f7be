/*
 * Save-as command that reuses ExportActiveWSHandler's execution and only swaps in its own dialog.
 */
package com.solrotra.nmr.exportdata.handler;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.exportdata.Activator;
import com.solrotra.nmr.exportdata.language.Messages;
import com.solrotra.nmr.exportdata.ui.ExportDialog;
import com.solrotra.nmr.exportdata.ui.IExportConstants;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

public class SaveAsHandler extends ExportActiveWSHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		return super.execute(event);
	}
	/**
	 * The dialog starts with an empty path and the SPINSTUDIOJ vendor. It keeps its settings in a
	 * save-as state file under the plugin's state location.
	 */
	@Override
	protected ExportDialog getExportDialog(Shell parentShell) {
		ExportDialog dialog = new ExportDialog(parentShell, Messages.SaveAsHandler_saveas, "", false,
				CommonStruct.DataVendor.SPINSTUDIOJ);
		dialog.setStatefile(Activator.getDefault().getStateLocation().append(IExportConstants.SAVEAS_STATE_FILENAME).toFile());
		return dialog;
	}

}
