/*
 * Saves the integral table of an IntegrationListPage to a file the user picks in a save dialog.
 * run asks for a path and confirms before overwriting an existing file. It then writes the page's
 * getTxtString result when the *.txt filter was chosen, or its getXlsString result otherwise, as
 * UTF-8. The action is enabled only when a page was passed to the constructor.
 */
package com.solrotra.nmr.analysis.integration.action;

import com.solrotra.nmr.analysis.integration.editor.IntegrationListPage;
import com.solrotra.nmr.analysis.integration.others.Messages;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * <b>function:</b> 积分表导出文本文件和Excel
 */
public class ExportIntegralListAction extends Action {
	
	private IntegrationListPage editor = null;
	
	public ExportIntegralListAction(IntegrationListPage editor){
		this.setText(Messages.ExportTextIntegralListAction_name);	    // action名称
		this.editor = editor;
	}
		
	/**
	 * Returns true exactly when a page was supplied, and run uses editor without checking it
	 * again.
	 */
	public boolean isEnabled() {
		if(editor != null){
			return true;
		}
		return false;
	}
	
	public void run() {
		
		FileDialog fdlg = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		fdlg.setFilterExtensions(new String[] { "*.txt", "*.xls" });
		fdlg.setFileName("Integration.txt");
		String integralTable = fdlg.open(); // 选择文件路径
		// A null path means the dialog was closed without choosing a file, so nothing is written.
		if (integralTable == null) {
			return;
		}

		File file = new File(integralTable); // 创建文件对象
		if (file.exists()) {
			if (!MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
					Messages.ExportTextIntegralListAction_name, Messages.ExportTextIntegralListAction_Msg_File_exist)) {
				return;
			}
		}
		
		String text;
		// Index 0 is the *.txt entry of the filter list set above. Any other index, including the
		// *.xls entry, takes the getXlsString text.
		if (fdlg.getFilterIndex() == 0) {
			text = editor.getTxtString(); // tab分割的字符串
		}
		else {
			text = editor.getXlsString(); // tab分割的字符串
		}

		
		// A null text ends the action before any stream is opened, so an existing file the user
		// agreed to overwrite stays unchanged.
		if (text == null) {
			return;
		}

		FileOutputStream fos = null;
		OutputStreamWriter ops = null;

		try {
			fos = new FileOutputStream(file);
			ops = new OutputStreamWriter(fos, "UTF-8");
			ops.write(text); // 写字符串
			ops.flush();
		} catch (IOException e) {
                                    // Write failures are logged and reported to the user.
                                    // A partly written file may remain.
                                    NmrDPLog.proLogger().error(e.getMessage());
                                    MessageDialog.openError(Display.getCurrent().getActiveShell(),
                                            Messages.ExportTextIntegralListAction_name, String.valueOf(e.getLocalizedMessage()));
		} finally {
			// 释放资源：先打开的后释放
			if (ops != null) {
				// The writer is closed before the stream it wraps. Each close has its own catch,
				// so a failure in one is logged and the other close still runs.
				try {
					ops.close();
				} catch (IOException e) {
                                                                NmrDPLog.proLogger().error(e.getMessage());
				}
			}
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
                                                                NmrDPLog.proLogger().error(e.getMessage());
				}
			}
		}
	}
}
