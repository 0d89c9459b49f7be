/*
 * Collects an export index and a target directory for a 1D export, and writes both into static
 * fields on JsExportCommand. The index field accepts only digits as the user types, and OK
 * range-checks the value against the maxInput given to the constructor. The directory field starts
 * with curDir and can be filled by a directory chooser. A bad index shows an error box and keeps
 * the dialog open.
 */
package com.solrotra.nmr.analysis.traceshow.ui;

import com.solrotra.nmr.analysis.traceshow.commands.JsExportCommand;
import com.solrotra.nmr.analysis.traceshow.others.Messages;
import com.solrotra.nmr.common.ui.util.SWTUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Export_1DArrayDialog extends Dialog implements ModifyListener,
		VerifyListener {
	// 导出索引位置
	private Text exportNumText = null;
	// 输入最大值
	private int maxInput = 0;
	// 目录文本框
	private Text dirText = null;
	// 默认路径
	private String curDir = null;

	/**
	 * maxInput is both the upper bound shown in the "(0-max)" label and the limit checked in
	 * okPressed; curDir seeds the directory field and the chooser's start folder.
	 */
	public Export_1DArrayDialog(Shell parentShell, int maxInput, String curDir) {
		super(parentShell);

		this.maxInput = maxInput;
		this.curDir = curDir;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.export1DArraySpec);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);

		final GridLayout layout = new GridLayout(3, false);
		// Three columns per row: a label, a text field, and a trailing label or button.
		composite.setLayout(layout);

		SWTUtil.createLabel(composite, Messages.exportIndex + " : ", null);
		exportNumText = SWTUtil.createText(composite, SWT.BORDER, null, null);
		// Digits are filtered as they are typed, so the index field never holds a sign, a space or
		// letters.
		exportNumText.addVerifyListener(this);

		SWTUtil.createLabel(composite, "(0-" + String.valueOf(maxInput) + ")",
				null);

		SWTUtil.createLabel(composite, Messages.exportTo + " : ", null);
		dirText = SWTUtil.createText(composite, SWT.BORDER, null, null);
		// curDir is passed straight to setText, so it is expected to be non-null here.
		dirText.setText(curDir);

		final Button but = SWTUtil.createButton(composite, 524288,
				Messages.selectDir, null);
		but.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(final MouseEvent e) {

			}

			@Override
			public void mouseDown(final MouseEvent e) {

			}

			// The chooser opens on mouse release only; press and double-click do nothing.
			@Override
			public void mouseUp(final MouseEvent e) {
				// 显示目录选择对话框
				openDirectoryDialog();
			}
		});

		return composite;
	}

	private void openDirectoryDialog() {
		DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
		directoryDialog.setText(Messages.selectDir);
		// The chooser starts in curDir when it has text, otherwise in "C:/".
		if (curDir != null && !curDir.isEmpty()) {
			directoryDialog.setFilterPath(curDir);
		} else {
			directoryDialog.setFilterPath("C:/");
		}
		String dir = directoryDialog.open();
		// A null result means the chooser was cancelled, so the field and the export directory
		// keep their values.
		if (dir != null) {
			dirText.setText(dir);
			JsExportCommand.exportDir = dir;
		}
	}

	@Override
	public void okPressed() {
		try {
			// An empty field or a number too big for an int throws here and gets the same
			// out-of-range message.
			JsExportCommand.exportNum = Integer.valueOf(exportNumText.getText());
		} catch (NumberFormatException e) {
			MessageDialog.openError(getShell(), "Error",
					"Index is out of range!");
			return;
		}

		// The directory is stored even if the range check below then rejects the index.
		JsExportCommand.exportDir = dirText.getText();

		// 判断输入范围是否超界
		if (JsExportCommand.exportNum > maxInput) {
			MessageDialog.openError(getShell(), "Error",
					"Index is out of range!");
			return;
		}
		super.okPressed();
	}

	@Override
	public void modifyText(final ModifyEvent e) {
	}

	@Override
	public void verifyText(final VerifyEvent e) {
		final Text siText = (Text) e.getSource();
		// Builds the text as it would look after the edit, so the whole result is checked, not
		// just the typed piece.
		final String siValue = replace(siText.getText(), e.text, e.start, e.end);

		Pattern pattern = Pattern.compile("^[0-9][0-9]*$");
		Matcher matcher = pattern.matcher(siValue);
		// For example, "12" with "a" typed at position 2 gives "12a", which is rejected. Deleting
		// everything gives "", which is allowed so the field can be cleared.
		if (matcher.matches()) {
			// 输入数字是正确的
			e.doit = true;
		} else if (siValue.length() > 0) {
			e.doit = false;
		} else {
			e.doit = true;
		}
	}

	private String replace(final String inputStr, final String replacement,
			final int startIndex, final int endIndex) {
		// Indices outside the text leave it unchanged, so the check then runs on the current text.
		if (startIndex < 0 || startIndex > endIndex
				|| endIndex > inputStr.length()) {
			return inputStr;
		}
		final String prefix = inputStr.substring(0, startIndex);
		final String replace = inputStr.substring(startIndex, endIndex);
		final String suffix = inputStr.substring(endIndex, inputStr.length());
		return prefix + replacement + suffix;
	}
}
