/*
 * Lets the user choose a paper size, an orientation and four margins in a modal dialog, working on
 * a private copy of the PageSetup it is given. createDialogArea builds the widgets and then calls
 * init to load the copy's values into them. okPressed checks the margins against the chosen
 * paper's dimensions after orientation, and writes all values back only when they fit. After the
 * dialog closes, the caller reads the result through getPageSetup; a cancelled dialog leaves that
 * copy as it was.
 */
package com.solrotra.nmr.process.prints.utils;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.process.prints.language.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * 页面设置对话框
 */
public class PageSetupDialog extends Dialog {
	/**
	 * Widgets stay null until createDialogArea runs, so init and okPressed depend on it having
	 * built them first.
	 */
	private Combo sizeCombo = null;
	private Button portraitButton = null;
	private Button landscapeButton = null;
	private Spinner leftSpinner = null;
	private Spinner rightSpinner = null;
	private Spinner topSpinner = null;
	private Spinner bottomSpinner = null;

	/**
	 * Working copy owned by the dialog; the caller's object is never modified, so the result must
	 * be fetched with getPageSetup.
	 */
	private PageSetup pageSetup = null;

	public PageSetupDialog(Shell parentShell, PageSetup pageSetup) {
		super(parentShell);
		// Application-modal with a close button, so the rest of the application waits until the
		// dialog is dismissed.
		setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL);
		// A null argument starts from a fresh PageSetup instead of failing.
		this.pageSetup = pageSetup != null ? (PageSetup) pageSetup.clone()
				: new PageSetup();
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.PageSetup_title);
	}

	protected Control createDialogArea(Composite parent) {
		initializeDialogUnits(parent);
		// create composite
		Composite composite = (Composite) super.createDialogArea(parent);

        //纸张参数
		Composite container = new Composite(composite, SWT.NONE);
		// Two columns: each label sits beside its control, and the orientation and margin groups
		// span both columns.
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 5;
		gl.marginHeight = 5;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		container.setLayout(gl);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		{
			SWTUtil.createLabel(container, Messages.PageSetup_sizeLabel,
					new GridData());
			sizeCombo = new Combo(container, SWT.READ_ONLY | SWT.BORDER);
			// Only A3, A4 and A5 are offered, although Paper defines A0 to A6.
			sizeCombo.setItems(new String[] { Paper.A3.getName(),
					Paper.A4.getName(), Paper.A5.getName() });
			sizeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		//纸张方向
		Group orientGroup = new Group(container, SWT.NONE);
		orientGroup.setText(Messages.PageSetup_orientLabel);
		GridLayout orientGl = new GridLayout(2, true);
		orientGl.marginWidth = 5;
		orientGl.marginHeight = 10;
		orientGl.verticalSpacing = 5;
		orientGl.horizontalSpacing = 5;
		orientGroup.setLayout(orientGl);
		orientGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 2, 1));
		{
			portraitButton = SWTUtil.createButton(orientGroup, SWT.RADIO,
					Messages.PageSetup_portraitButton, null);
			portraitButton.setLayoutData(new GridData());
			landscapeButton = SWTUtil.createButton(orientGroup, SWT.RADIO,
					Messages.PageSetup_landscapeButton, null);
			landscapeButton.setLayoutData(new GridData());
		}

		//边距
		createMarginGroup(container);
		
		//初始化
		init();

		return composite;
	}

	//边距
	private void createMarginGroup(Composite parent) {
		Group marginGroup = new Group(parent, SWT.NONE);
		marginGroup.setText(Messages.PageSetup_marginLabel);
		// Four columns put the left and right margins on one row and top and bottom on the next,
		// each as a label followed by its spinner.
		GridLayout marginGl = new GridLayout(4, false);
		marginGl.marginWidth = 5;
		marginGl.marginHeight = 10;
		marginGl.verticalSpacing = 5;
		marginGl.horizontalSpacing = 5;
		marginGroup.setLayout(marginGl);
		marginGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 2, 1));
		{
			SWTUtil.createLabel(marginGroup, Messages.PageSetup_leftLabel,
					new GridData());
			leftSpinner = createSpinner(marginGroup);
			SWTUtil.createLabel(marginGroup, Messages.PageSetup_rightLabel,
					new GridData());
			rightSpinner = createSpinner(marginGroup);
			SWTUtil.createLabel(marginGroup, Messages.PageSetup_topLabel,
					new GridData());
			topSpinner = createSpinner(marginGroup);
			SWTUtil.createLabel(marginGroup, Messages.PageSetup_buttomLabel,
					new GridData());
			bottomSpinner = createSpinner(marginGroup);
		}
	}

	//数值设置控件
	private Spinner createSpinner(Composite parent) {
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setMinimum(0);
		// Margins are non-negative whole numbers; they are checked against the paper size only in
		// okPressed.
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setIncrement(1);
		spinner.setPageIncrement(10);
		spinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return spinner;
	}

	private void init() {
		sizeCombo.setText(pageSetup.getPaper().getName());
		// 方向：1 纵向，2 横向
		portraitButton.setSelection(pageSetup.orientation == 1);
		// Any stored orientation other than 1 is shown as landscape.
		landscapeButton.setSelection(!portraitButton.getSelection());

		// Stored margins are floats and are rounded for the spinners, so saving writes back the
		// rounded values.
		leftSpinner.setSelection(Math.round(pageSetup.marginLeft));
		rightSpinner.setSelection(Math.round(pageSetup.marginRight));
		topSpinner.setSelection(Math.round(pageSetup.marginTop));
		bottomSpinner.setSelection(Math.round(pageSetup.marginBottom));
	}

	protected void okPressed() {
		// With nothing selected in the combo, the stored paper is kept rather than looked up by
		// its text.
		Paper paper = sizeCombo.getSelectionIndex() < 0 ? pageSetup.getPaper()
				: Paper.getPaper(sizeCombo.getText());
		float width = paper.getWidth();
		float height = paper.getHeight();
		int orientation = portraitButton.getSelection() ? 1 : 2;
		// Landscape swaps the sides, so for A4 the horizontal limit becomes 297 instead of 210.
		if (orientation == 2) {
			float temp = width;
			width = height;
			height = temp;
		}
		// Margins are compared in the paper's own units. For example, A4 portrait with left 110
		// and right 110 gives 220 > 210, so a warning appears; returning here keeps the dialog
		// open and leaves pageSetup untouched.
		if (leftSpinner.getSelection() + rightSpinner.getSelection() > width) {
			MessageDialog.openWarning(getShell(), getShell().getText(),
					Messages.PageSetupDialog_largerLRMargin);
			return;
		}
		if (topSpinner.getSelection() + bottomSpinner.getSelection() > height) {
			MessageDialog.openWarning(getShell(), getShell().getText(),
					Messages.PageSetupDialog_largerTBMargin);
			return;
		}

		// Fields are written only after both checks pass, so a rejected OK never leaves the copy
		// half-updated.
		this.pageSetup.setPaper(paper);
		this.pageSetup.orientation = orientation;
		this.pageSetup.marginLeft = leftSpinner.getSelection();
		this.pageSetup.marginRight = rightSpinner.getSelection();
		this.pageSetup.marginTop = topSpinner.getSelection();
		this.pageSetup.marginBottom = bottomSpinner.getSelection();

		super.okPressed();
	}

	/**
	 * Returns the dialog's own copy, changed only if OK succeeded.
	 */
	public PageSetup getPageSetup() {
		return pageSetup;
	}
}
