/*
 * Handles SVG export from the print view with the same dialogs as the PDF export. It picks the 1D
 * or 2D dialog from the print editor's dimension and runs ExportSVGAction with the returned
 * settings unless the dialog is cancelled.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.ExportSVGAction;
import com.solrotra.nmr.process.prints.dialog.ExportPDFDialog;
import com.solrotra.nmr.process.prints.dialog.ExportPDFDialog2D;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.utils.DPPrintUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class PrintExportToSVGHandler extends AbstractHandler implements
		IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PrintGraphicalEditor editor = DPPrintUtils
				.getActiveNmrEditor();
		PrintEditorInput editorInput = (PrintEditorInput) editor
				.getEditorInput();
		CommonStruct.Dimension dim = editorInput.getDimension();
		int pointNum = DPPrintUtils.getPointNum();
		// The dialog always replaces resStyle, while lineWidth2D keeps 1.0 for 1D data because
		// only the 2D dialog supplies it.
		double resStyle = 0.0;
		float lineWidth1D = 1.0F;
		float lineWidth2D = 1.0F;

		if (dim == CommonStruct.Dimension.DIM_1) {
			ExportPDFDialog dialog = new ExportPDFDialog(Display.getDefault()
					.getActiveShell(), Messages.ExportSVGAction_name, pointNum);
			if (dialog.open() == Window.CANCEL) {
				return null;
			}
			resStyle = dialog.getResStyle();
			lineWidth1D = dialog.getLineWidth();
		} else {
			// Unlike the PDF handler, this handler does not pass the editor's DOSY flag to the 2D
			// dialog.
			ExportPDFDialog2D dialog = new ExportPDFDialog2D(Display
					.getDefault().getActiveShell(),
					Messages.ExportSVGAction_name, pointNum);
			if (dialog.open() == Window.CANCEL) {
				return null;
			}
			resStyle = dialog.getResStyle();
			lineWidth1D = dialog.getLineWidth();
			lineWidth2D = dialog.getLineWidth2D();
		}
		// resStyle is passed on whatever its value; there is no threshold switch as in the PDF
		// export.
		new ExportSVGAction(resStyle, lineWidth1D,
				lineWidth2D).run();
		return null;
	}

}
