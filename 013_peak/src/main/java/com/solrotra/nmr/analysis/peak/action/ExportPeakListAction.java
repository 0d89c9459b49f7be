/*
 * Saves the peak list of a given page to a file the user picks, as text or spreadsheet content.
 * The save dialog offers '*.txt' and '*.xls' filters, and the chosen filter index decides whether
 * the page's text or xls string is written. An existing file is overwritten only after the user
 * confirms.
 */
package com.solrotra.nmr.analysis.peak.action;

import com.solrotra.nmr.analysis.peak.Activator;
import com.solrotra.nmr.analysis.peak.editor.PeakListPage;
import com.solrotra.nmr.analysis.peak.others.Messages;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * 导出峰列表
 * <p>
 * 
 * */
public class ExportPeakListAction extends Action {

	private PeakListPage editor = null;

	public ExportPeakListAction(PeakListPage editor) {
		setText(Messages.ExportTextPeakListAction_name);
		ImageDescriptor desc = ResourcesBuffer.getImageDescriptor(Activator.PLUGIN_ID, "/resource/icons/export16.png");
		this.setImageDescriptor(desc);
		this.editor = editor;
	}

	@Override
	public boolean isEnabled() {
		if (editor != null)
			return true;
		return false;
	}

	@Override
	public void run() {
		// Display.getCurrent is non-null only on the UI thread, so run has to be called there.
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.txt", "*.xls" });
		dialog.setFileName("Peak.txt");
		String path = dialog.open();
		if (path == null)
			return;

		File file = new File(path);
		/**
		 * 如果所选文件已经存在，提示用户是否替换
		 */
		if (file.exists()) {
			if (!MessageDialog.openConfirm(
					Display.getCurrent().getActiveShell(),
					Messages.ExportTextPeakListAction_name,
					Messages.ExportTextPeakListAction_Meg_File_Exist)) {
				return;
			}
		}

		// Filter index 0 ('*.txt') selects the text form, and any other index, such as 1 for
		// '*.xls', selects the xls form; a null result writes nothing and leaves the file
		// untouched.
		String content = dialog.getFilterIndex() == 0 ? editor.getTxtString()
				: editor.getXlsString();
		if (content == null)
			return;

		/**
		 * 写文件 (UTF-8)
		 */
		FileOutputStream fos = null;
		OutputStreamWriter writer = null;
		// Open and write errors are only logged, so the user sees no message. Writer and stream
		// are closed separately in the finally block, and closing the writer flushes the UTF-8
		// bytes.
		try {
			fos = new FileOutputStream(file);
			writer = new OutputStreamWriter(fos, "UTF-8");
			writer.write(content);
		} catch (IOException ex) {
			NmrDPLog.proLogger().error(ex.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					NmrDPLog.proLogger().error(ex.getMessage());
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					NmrDPLog.proLogger().error(ex.getMessage());
				}
			}
		}
	}

}
