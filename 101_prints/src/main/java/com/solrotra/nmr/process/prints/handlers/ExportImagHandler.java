/*
 * Exports the active print editor's page as a PNG, JPEG, BMP or TIFF image. execute asks for a
 * target with a dialog prefilled with the experiment name and a timestamp, then confirms and
 * deletes any existing file. It sets the shared print zoom ratio to dpi / 120 around the export
 * and restores it to 1 in a finally block. getExpName finds the experiment name by walking the
 * viewer's edit part tree, with fallbacks when it is empty.
 */
package com.solrotra.nmr.process.prints.handlers;

import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.prints.PrintGraphicalEditor;
import com.solrotra.nmr.process.prints.action.helper.ExportHelper;
import com.solrotra.nmr.process.prints.dialog.ExportFileDialog;
import com.solrotra.nmr.process.prints.editparts.BackgroundEditPart;
import com.solrotra.nmr.process.prints.editparts.PrintEditPart;
import com.solrotra.nmr.process.prints.language.Messages;
import com.solrotra.nmr.process.prints.utils.PrintDosyUtil;
import com.solrotra.nmr.process.prints.utils.PrintResolutionRatio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class ExportImagHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String filePath = null;
		int num = -1;
		// The pattern uses only digits, dashes and one underscore, so the timestamp added to the
		// default name contains no colons or spaces.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");// 设置日期格式
		// 生成默认文件名
		String fileName = getExpName() + "_" + sdf.format(new Date());
		// 打开导出文件对话框
		ExportFileDialog dialog = new ExportFileDialog(Display.getCurrent()
				.getActiveShell(),
				Messages.ExportImagAction_name, fileName);

		if (dialog.open() == Window.OK) {
			// If either the file name or the folder is empty, filePath stays null and nothing is
			// exported, though the zoom ratio is still reset in the finally block.
			if (!dialog.getSaveFileName().isEmpty()
					&& !dialog.getSaveDirPath().isEmpty()) {
				filePath = dialog.getSaveDirPath() + "/"
						+ dialog.getSaveFileName();
			}
			// The filter index selects the format in the switch below: 0 is PNG, 1 JPEG, 2 BMP and
			// 3 TIFF; any other value exports nothing.
			num = dialog.getFilterIndex();
		}else {
			return null;
		}
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			PrintGraphicalEditor editor = (PrintGraphicalEditor) editorPart;

			try {
				if (filePath != null) {// 导出
					File file = new File(filePath);
					// An existing file is overwritten only after the user agrees and the delete
					// succeeds; otherwise the handler returns without exporting.
					if (file.isFile()) {
						if (!MessageDialog
								.openQuestion(
										Display.getDefault().getActiveShell(),
										Messages.PDFExport_messageDialog_title,
										NLS.bind(
												Messages.PDFExport_messageDialog_message,
												filePath))) {
							return null;
						}
						if (!file.delete()) {
							MessageDialog
									.openWarning(
											Display.getDefault()
													.getActiveShell(),
											Messages.PDFExport_messageDialog_title,
											NLS.bind(
													Messages.PDFExport_replace_failed,
													filePath));
							return null;
						}
					} else if (file.isDirectory()) {
					}
					double dpi = dialog.getDpi();
					boolean isGray = dialog.isGray();
					// A BMP export requested at 1200 dpi is lowered to 600 dpi, so its scale
					// becomes 5 instead of 10.
					if (num == 2 && dpi == 1200) {
						dpi = 600;
					}
					// The ratio is set before exporting so that figures reading it, such as the
					// checkbox text font, draw at the export scale; 600 dpi gives 5 and 120 dpi
					// gives 1.
					PrintResolutionRatio.getInstance().setPrintfZoominRatio(dpi / 120);
					ExportHelper exportHelper = new ExportHelper();
					switch (num) {
					case 0:
						exportHelper.exportImage(editor, file, SWT.IMAGE_PNG,
								dpi / 120, isGray);
						break;
					case 1:
						exportHelper.exportImage(editor, file, SWT.IMAGE_JPEG,
								dpi / 120, isGray);
						break;
					case 2:
						exportHelper.exportImage(editor, file, SWT.IMAGE_BMP,
								dpi / 120, isGray);
						break;
					case 3:
						exportHelper.exportImage(editor, file, SWT.IMAGE_TIFF,
								dpi / 120, isGray);
						break;
					}
				}
			} finally {
				// Resetting the ratio to 1 even when the export throws keeps later on-screen
				// drawing at normal scale.
				PrintResolutionRatio.getInstance().setPrintfZoominRatio(1);
			}

		}
		return null;
	}

	/**
	 * Enabled only while the active editor is a print editor.
	 */
	public boolean isEnabled() {
		IEditorPart editorPart = DPUtils.getActiveEditor();
		if (editorPart != null && editorPart instanceof PrintGraphicalEditor) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 1 when the target exactly matches ".png", ".jpeg" or ".bmp" and 0 otherwise, because
	 * the counter is returned right after its first increment.
	 */
	public int extensionAcceptable(String target) {
		String[] extentions = new String[] { ".png", ".jpeg", ".bmp"};
		int num = 0;
		for (String extention : extentions) {
			if (extention.equals(target)) {
				num++;
				return num;

			}
		}
		return num;
	}
	
	private String getExpName() {
		 
		 // The active editor must expose a GraphicalViewer whose root has a BackgroundEditPart as
		 // its first child, which in turn holds a PrintEditPart first; otherwise the casts or
		 // get(0) throw.
		 GraphicalViewer viewer = PlatformUI.getWorkbench()
		 				.getActiveWorkbenchWindow().getActivePage().getActiveEditor().getAdapter(GraphicalViewer.class);

		 ScalableRootEditPart rootEditPart = (ScalableRootEditPart) viewer.getRootEditPart();
		 BackgroundEditPart backgroundEditPart = (BackgroundEditPart) rootEditPart.getChildren().get(0);
		 
		 PrintEditPart printEditPart = (PrintEditPart)backgroundEditPart.getChildren().get(0);
		 
		 String expName =  printEditPart.getExpName();
		 
		 // An empty or null name falls back to the name from PrintDosyUtil, and if that is also
		 // empty, to a fixed default name.
		 if ("".equals(expName) || expName == null) {
			String dosyExpName = PrintDosyUtil.getExpName();
			if (dosyExpName != null && !dosyExpName.equals("")) {
				expName = dosyExpName;
			}
			else {
				expName="SpinStudioJ";
			}
		 }
		
		return expName;
	}
}
