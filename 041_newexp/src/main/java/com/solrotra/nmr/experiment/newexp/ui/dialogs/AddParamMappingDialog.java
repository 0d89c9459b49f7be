/*
 * Shows a modal dialog with two read-only combos for picking one source parameter and one target
 * parameter, and keeps the current picks in two string fields. Each combo's modify listener copies
 * its trimmed text into the matching field. okPressed refuses to close while either field is
 * empty, and the caller reads both fields through the getters after open() returns OK. The title
 * must be set before the shell is created, since configureShell reads it at that point.
 */
package com.solrotra.nmr.experiment.newexp.ui.dialogs;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.experiment.newexp.util.Messages;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 通道实验参数映射对话框
 */
public class AddParamMappingDialog extends Dialog {
	/** 对话框的标题 */
	private String title = Messages.AddParamMappingDialog_title;
	/** 源参数的列表 */
	private List<String> fromParams = null;
	/** 目标参数的列表 */
	private List<String> toParams = null;
	/** 源参数的名称 */
	private String fromParamName = "";
	/** 目标参数的名称 */
	private String toParamName = "";

	/**
	 * 构造函数
	 * 
	 * @param parentShell
	 *            父窗口
	 * @param fromParams
	 *            源参数的列表
	 * @param toParams
	 *            目标参数的列表
	 */
	public AddParamMappingDialog(Shell parentShell, List<String> fromParams,
			List<String> toParams) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE
				| SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.fromParams = fromParams;
		this.toParams = toParams;
	}

	/**
	 * 构造函数
	 * 
	 * @param parentShell
	 *            父窗口
	 * @param fromParams
	 *            源参数的列表
	 * @param toParams
	 *            目标参数的列表
	 * @param fromParamName
	 *            源参数的名称
	 * @param toParamName
	 *            目标参数的名称
	 */
	public AddParamMappingDialog(Shell parentShell, List<String> fromParams,
			List<String> toParams, String fromParamName, String toParamName) {
		super(parentShell);
		setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE
				| SWT.APPLICATION_MODAL | getDefaultOrientation());
		this.fromParams = fromParams;
		this.toParams = toParams;
		// With these values both combos start preselected, so OK can succeed without any change;
		// the three-argument constructor leaves both names empty, so the user must pick both.
		this.fromParamName = fromParamName;
		this.toParamName = toParamName;
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite topComp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 20;
		gl.marginBottom = 0;
		gl.marginWidth = 10;
		topComp.setLayout(gl);
		topComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		// from
		SWTUtil.createLabel(topComp, Messages.AddParamMappingDialog_fromLabel,
				null);
		final Combo fromCombo = SWTUtil.createCombo(topComp, SWT.READ_ONLY,
				fromParams.toArray(new String[fromParams.size()]),
				new GridData(GridData.FILL_HORIZONTAL));
		// The initial text is set before the listener is attached, so the field already holds the
		// constructor value and is only overwritten by later user changes.
		fromCombo.setText(fromParamName);
		fromCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Stored trimmed, so a choice made only of blanks still counts as empty in
				// okPressed.
				setFromParamName(fromCombo.getText().trim());
			}
		});

		// to
		SWTUtil.createLabel(topComp, Messages.AddParamMappingDialog_toLabel,
				null);
		final Combo toCombo = SWTUtil.createCombo(topComp, SWT.READ_ONLY,
				toParams.toArray(new String[toParams.size()]), new GridData(
						GridData.FILL_HORIZONTAL));
		toCombo.setText(toParamName);
		toCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setToParamName(toCombo.getText().trim());
			}
		});

		// Called after the grid is built, so the default dialog area and the OK and Cancel button
		// bar follow below the combos.
		return super.createContents(parent);
	}

	/**
	 * Closes the dialog only when both the source and the target parameter
	 * are chosen; otherwise shows an error.
	 */
	@Override
	protected void okPressed() {
		// Checked in order, source then target, so a press with both empty reports only the
		// missing source; returning without super.okPressed keeps the dialog open.
		if (getFromParamName().isEmpty()) {
			MessageDialog.openError(getShell(), getShell().getText(),
					Messages.AddParamMappingDialog_emptySrcParam);
			return;
		}
		if (getToParamName().isEmpty()) {
			MessageDialog.openError(getShell(), getShell().getText(),
					Messages.AddParamMappingDialog_emptyDestParam);
			return;
		}
		super.okPressed();
	}

	/**
	 * Sets the dialog title on the shell.
	 * 
	 * @param newShell
	 *            the shell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Reads title when the shell is created during open, so a later setTitle does not change
		// this shell.
		newShell.setText(getTitle());
	}

	@Override
	protected Point getInitialSize() {
		Point point = super.getInitialSize();
		// Only the width is fixed, at 350 pixels; the height stays the one computed from the
		// contents.
		point.x = 350;
		return point;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the fromParamName
	 */
	public String getFromParamName() {
		return fromParamName;
	}

	/**
	 * @param fromParamName
	 *            the fromParamName to set
	 */
	public void setFromParamName(String fromParamName) {
		this.fromParamName = fromParamName;
	}

	/**
	 * @return the toParamName
	 */
	public String getToParamName() {
		return toParamName;
	}

	/**
	 * @param toParamName
	 *            the toParamName to set
	 */
	public void setToParamName(String toParamName) {
		this.toParamName = toParamName;
	}
}
