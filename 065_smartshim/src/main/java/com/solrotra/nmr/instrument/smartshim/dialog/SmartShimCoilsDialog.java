/*
 * A JFace dialog that shows one check box for each shim coil name from
 * SmartShimParamUtil.getShimCoils(), plus a read-only text field. Each toggle rewrites the text
 * through changeShimCoils, so the field lists the checked names joined by underscores in the order
 * they were checked. Pressing OK copies that text into shimCoils, which the caller reads with
 * getShimCoils after open returns.
 */
package com.solrotra.nmr.instrument.smartshim.dialog;

import com.solrotra.nmr.instrument.smartshim.language.Messages;
import com.solrotra.nmr.instrument.smartshim.util.SmartShimParamUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 添加Shim Coils对话框类
 */
public class SmartShimCoilsDialog extends Dialog {
	
	/** shim coils组 */
	private String[] shimCoilsArray = SmartShimParamUtil.getShimCoils();
	
	/** shim coils文本框 */
	private Text shimCoilsext = null;
	/**
	 * Captured in buttonPressed because the text widget is disposed once the dialog closes.
	 */
	private String shimCoils = null;
	
	/**
	 * 构造函数
	 * 
	 * @param parentShell
	 */
	public SmartShimCoilsDialog(Shell parentShell) {
		super(parentShell);
		
	}
	/**
	 * 创建内容(non-Javadoc)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		// The group spans all nine outer columns. Inside it, eight columns hold the label (1) and
		// the text field (7) on the first row, then one check box per cell, starting a new row
		// after every eighth coil.
		layout.numColumns = 9;
		layout.makeColumnsEqualWidth = true;
		comp.setLayout(layout);

		// 设置标题
		comp.getShell().setText(Messages.SmartShimCoilsDialog_Title_Add_ShimCoils);

		/** shim coils */
		Group simplexGroup = new Group(comp, SWT.NONE);
		simplexGroup.setText("Shim Coils");
		simplexGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 9, 1));
		GridLayout simplexLayout = new GridLayout();
		simplexLayout.marginHeight = 5;
		simplexLayout.marginWidth = 5;
		simplexLayout.numColumns = 8;
		simplexLayout.makeColumnsEqualWidth = true;
		simplexGroup.setLayout(simplexLayout);

		Label shimCoilsSimplexLabel = new Label(simplexGroup, SWT.NONE);
		shimCoilsSimplexLabel.setLayoutData(new GridData(SWT.LEFT, GridData.CENTER, false, false, 1, 1));
		shimCoilsSimplexLabel.setText("Shim Coils:");

		shimCoilsext = new Text(simplexGroup, SWT.BORDER | SWT.READ_ONLY);
		shimCoilsext.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 7, 1));

		// Each listener passes its own button's label and new checked state, so checking Z1 and
		// then Z2 gives "Z1_Z2".
		for (int i = 0; i < shimCoilsArray.length; i++) {
			final Button button = new Button(simplexGroup, SWT.CHECK);
			button.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
			button.setText(shimCoilsArray[i]);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					shimCoilsext.setText(changeShimCoils(shimCoilsext.getText(), button.getText(), button.getSelection()));
				}
			});
		}
		init();

		return comp;
	}

	private void init() {
		// Starts empty, which matches every check box starting unchecked.
		shimCoilsext.setText("");
	}

	/**
	 * 按勾选状态在以下划线分隔的线圈串中添加或移除一个线圈
	 */
	private String changeShimCoils(String shimCoils, String changeShimCoil, boolean tag) {

		if (!tag) {
			// Only the whole name goes: removing Z2 from "Z1_Z2_Z3" gives "Z1_Z3", and removing X
			// from "X_XZ" leaves "XZ". Trimming drops any end underscore.
			return ("_" + shimCoils + "_").replace("_" + changeShimCoil + "_", "_").replace("_", " ").trim().replace(" ", "_");
		}
		// Appends "_" plus the name; swapping underscores for spaces and trimming removes a
		// leading underscore. For example, "" becomes "_Z1", which becomes "Z1", and adding Z2
		// gives "Z1_Z2".
		return shimCoils.concat("_").concat(changeShimCoil).replace("_", " ").trim().replace(" ", "_");
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getShellStyle()
	 */
	@Override
	protected int getShellStyle(){
		// Adds resize and maximize to the default dialog shell style so the wrapped coil grid can
		// be enlarged.
		return super.getShellStyle() |SWT.RESIZE|SWT.MAX;
	}

	/**
	 * 点击按钮后处理事件
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// After Cancel, getShimCoils keeps returning null.
		if (buttonId == IDialogConstants.OK_ID) {
			shimCoils = shimCoilsext.getText();
		}
		// The parent class sets the return code and closes the dialog for both OK and Cancel.
		super.buttonPressed(buttonId);
	}
	
	public String getShimCoils(){
		return shimCoils;
	}
}
