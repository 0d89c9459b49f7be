/*
 * Handles PDF export from the print view. It asks for resolution and line widths in a dialog
 * chosen by the print editor's dimension, then runs either a print-to-PDF action or a rendered
 * export with those settings.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.process.prints.PrintEditorInput;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.ExportPDFAction;
import com.solrotra.nmr.process.prints.action.PrintActionForPDF;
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

public class PrintExportToPDFHandler extends AbstractHandler implements
		IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		PrintGraphicalEditor editor = DPPrintUtils
				.getActiveNmrEditor();
		PrintEditorInput editorInput = (PrintEditorInput) editor
				.getEditorInput();
		CommonStruct.Dimension dim = editorInput.getDimension();
		int pointNum = DPPrintUtils.getPointNum();
		// The dialog always replaces resStyle, while lineWidth2D keeps 0.5 in the 1D branch
		// because only the 2D dialog supplies it.
		double resStyle = 0.1;
		float lineWidth1D = 0.5F;
		float lineWidth2D = 0.5F;

		if (dim == CommonStruct.Dimension.DIM_1) {
			ExportPDFDialog dialog = new ExportPDFDialog(Display.getDefault()
					.getActiveShell(), Messages.ExportPDFAction_name, pointNum);
			// Cancel ends the command without exporting, and any other dialog result continues.
			if (dialog.open() == Window.CANCEL) {
				return null;
			}
			resStyle = dialog.getResStyle();
			lineWidth1D = dialog.getLineWidth();
		} else {
			ExportPDFDialog2D dialog = new ExportPDFDialog2D(Display
					.getDefault().getActiveShell(),
					Messages.ExportPDFAction_name, pointNum);
			// The 2D dialog is told whether the editor shows a DOSY map, a flag the DOSY print
			// handler sets.
			dialog.setDosy(editor.isShowDosy());
			if (dialog.open() == Window.CANCEL) {
				return null;
			}
			resStyle = dialog.getResStyle();
			lineWidth1D = dialog.getLineWidth();
			lineWidth2D = dialog.getLineWidth2D();
		}
		// A resolution value of 1 or more switches to PrintActionForPDF, which receives none of
		// the chosen widths. For example, 0.5 runs ExportPDFAction with both widths, while 1.0
		// does not.
		if (resStyle >= 1) {
			new PrintActionForPDF().run();
		} else {
			new ExportPDFAction(resStyle,
					lineWidth1D, lineWidth2D).run();
		}
		return null;
	}

}
