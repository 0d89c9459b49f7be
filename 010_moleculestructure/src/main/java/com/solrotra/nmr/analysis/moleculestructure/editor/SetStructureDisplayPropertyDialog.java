/*
 * Shows four check boxes (carbon, charge, atom number, isotope) that switch the display flags of a
 * DisplayProperty used for drawing a structure. The constructor builds a new DisplayProperty from
 * its argument. Each check box starts from that instance's flag, and its listener writes the new
 * state back as soon as the box is toggled. The caller reads the result through getDisplayProperty
 * after the dialog closes.
 */
package com.solrotra.nmr.analysis.moleculestructure.editor;

import com.solrotra.nmr.analysis.moleculestructure.storagemodel.DisplayProperty;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 结构式显示属性设置的对话框
 */
public class SetStructureDisplayPropertyDialog extends Dialog {
	
	/*
	 * 用于传递和重置结构式显示属性
	 */
	private DisplayProperty displayProperty = null;
	
	/**
	 * 初始化传入的结构式显示属性
	 * @param parentShell parent shell of this dialog
	 * @param displayProperty The property of displaying a structural formular
	 */
	public SetStructureDisplayPropertyDialog(Shell parentShell, DisplayProperty displayProperty) {
		super(parentShell);
		// A null argument is logged as an error and leaves displayProperty null.
		if (displayProperty == null) {
			NmrDPLog.proLogger().error("The parameter passed in is null in SetStructureDisplayPropertyDialog function!");
			return;
		} else {
			// 对其进行拷贝
			this.displayProperty = new DisplayProperty(displayProperty);
		}
	}
	
	/**
	 * 返回重置结构式属性
	 * @return A instance of DisplayProperty
	 */
	public DisplayProperty getDisplayProperty() {
		// Flags are written on every toggle rather than in okPressed, so this still returns the
		// toggled values after Cancel; callers tell OK from Cancel by the return code of open().
		return this.displayProperty;
	}
	
	/**
	 * 创建用于选择结构式属性页面
	 * @param parent A Composite instance as a parent
	 * @return A composite for setting page's way of displaying a structural formula
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		/*
		 * 创建在对话框的主要部分中主要的可视交互组件的容器
		 */
		Composite contentComposite = new Composite(composite,SWT.NONE);
		contentComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		// A wide side margin indents the single column of check boxes from the dialog edges.
		gridLayout.marginWidth = 45;
		contentComposite.setLayout(gridLayout);
		
		// 设置是否显示碳原子按钮
		Button showCarbonBtn = new Button(contentComposite,SWT.CHECK);
		showCarbonBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false));
		showCarbonBtn.setText("Show Carbon");
		// Each check box mirrors the current flag, so opening and closing the dialog without
		// clicks leaves every flag as it was.
		if (this.displayProperty.isShowCarbon()) {
			showCarbonBtn.setSelection(true);
		} else {
			showCarbonBtn.setSelection(false);
		}
		
		showCarbonBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the box's state after the click, so the flag matches what the box shows;
				// the other three listeners follow the same pattern.
				if (showCarbonBtn.getSelection()) {
					// The qualified outer reference writes to the dialog's field from inside the
					// anonymous listener class.
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowCarbon(true);
				} else {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowCarbon(false);
				}	
			}
		});
		
		// 设置是否显示带电荷的原子
		Button showChargeBtn = new Button(contentComposite,SWT.CHECK);
		showChargeBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false));
		showChargeBtn.setText("Show Charge");
		if (this.displayProperty.isShowCharge()) {
			showChargeBtn.setSelection(true);
		} else {
			showChargeBtn.setSelection(false);
		}
		
		showChargeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (showChargeBtn.getSelection()) {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowCharge(true);
				} else {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowCharge(false);
				}	
			}
		});
		
		// 设置是否显示原子序号
		Button showIndexBtn = new Button(contentComposite,SWT.CHECK);
		showIndexBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false));
		showIndexBtn.setText("Show Number");
		if (this.displayProperty.isShowIndex()) {
			showIndexBtn.setSelection(true);
		} else {
			showIndexBtn.setSelection(false);
		}
		
		showIndexBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (showIndexBtn.getSelection()) {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowIndex(true);
				} else {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowIndex(false);
				}	
			}
		});
		
		// 设置是否显示同位素
		Button showIsotopeBtn = new Button(contentComposite,SWT.CHECK);
		showIsotopeBtn.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,false));
		showIsotopeBtn.setText("Show Isotope");
		if (this.displayProperty.isShowIsotope()) {
			showIsotopeBtn.setSelection(true);
		} else {
			showIsotopeBtn.setSelection(false);
		}
		
		showIsotopeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (showIsotopeBtn.getSelection()) {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowIsotope(true);
				} else {
					SetStructureDisplayPropertyDialog.this.displayProperty.setShowIsotope(false);
				}	
			}
		});
		
		return composite;
	}

	/**
	 * 配置对话框窗口
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Display Properties");
	}
}
