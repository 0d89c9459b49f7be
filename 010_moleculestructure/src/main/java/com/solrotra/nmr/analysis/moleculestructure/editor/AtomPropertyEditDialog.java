/*
 * Shows one chemical element's name, index and mass as read-only fields, plus an editable integer
 * charge field, and writes the charge back to that element when OK is pressed. createDialogArea
 * must run before okPressed, because okPressed reads the charge widget that createDialogArea
 * creates. The element passed to the constructor is the object the caller holds, so a successful
 * OK changes the caller's element directly, while Cancel leaves it untouched.
 */
package com.solrotra.nmr.analysis.moleculestructure.editor;

import com.solrotra.nmr.analysis.moleculestructure.model.ChemicalElement;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @类功能说明: 编辑结构式中元素属性的对话框
 */
public class AtomPropertyEditDialog extends Dialog {
	
	/**
	 * Created in createDialogArea and read in okPressed; it is the only editable input in the
	 * dialog.
	 */
	private Text chargeText = null;
	/**
	 * Holds the caller's reference rather than a new object, so setChargeValue in okPressed is
	 * visible to whoever opened the dialog.
	 */
	private ChemicalElement element = null;
	
	/**
	 * 初始化传入的结构式元素
	 * @param parentShell parent shell of this dialog
	 * @param element A instance of ChemicalElement
	 */
	public AtomPropertyEditDialog(Shell parentShell, ChemicalElement element) {
		super(parentShell);
		if (element == null) {
			NmrDPLog.proLogger().error("The parameter passed in is null in AtomPropertyEditDialog function!");
			return;
		} else {
			this.element = element;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		/*
		 * 创建在对话框的主要部分中主要的可视交互组件的容器
		 */
		Composite contentComp = new Composite(composite, SWT.NONE);
		contentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns pair each label with its text field, giving one property per row.
		GridLayout layout = new GridLayout(2, false);
		contentComp.setLayout(layout);

		// 标签: Atoms Name
		Label nameLabel = new Label(contentComp,SWT.NONE);
		nameLabel.setText("Atom Name:");
		
		Text nameText = new Text(contentComp,SWT.BORDER | SWT.CENTER);
		nameText.setText(this.element.getName());
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false));
		nameText.setEditable(false);
		
		// 标签: Index
		Label numberLabel = new Label(contentComp,SWT.NONE);
		numberLabel.setText("Atom Number:");
		
		Text numberText = new Text(contentComp,SWT.BORDER | SWT.CENTER);
		numberText.setText(String.valueOf(this.element.getIndex()));
		numberText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false));
		numberText.setEditable(false);
		
		// 标签: Mass
		Label massLabel = new Label(contentComp,SWT.NONE);
		massLabel.setText("Atom Mass:");
		
		Text massText = new Text(contentComp,SWT.BORDER | SWT.CENTER);
		massText.setText(String.valueOf(this.element.getMass()));
		massText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false));
		massText.setEditable(false);
		
		// 电荷数可编辑
		Label chargeLabel = new Label(contentComp,SWT.NONE);
		chargeLabel.setText("Atom Charge:");
		
		chargeText = new Text(contentComp,SWT.BORDER | SWT.CENTER);
		chargeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false));
		// The field starts from the element's current charge, so pressing OK without edits writes
		// the same value back.
		chargeText.setText(String.valueOf(this.element.getChargeValue()));
		
		/*
		 * 为电荷输入框添加整数验证监听器
		 */
		chargeText.addVerifyListener(VerifyListenerUtils.getIntVerifyListener());
		return composite;
	}

	/**
	 * 配置对话框窗口
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Atom Properties");
	}
	
	/**
	 * 重写方法，在对话框中方法点击OK监听器执行一些个性化操作
	 */
	@Override
	protected void okPressed() {
		
		/*
		 * 确定时，将电荷数值写回元素
		 */
		try {
			// Integer.valueOf parses the text, e.g. "-2" gives -2, and the value is stored before
			// the dialog closes.
			this.element.setChargeValue(Integer.valueOf(this.chargeText.getText()));
		} catch (NumberFormatException e) {
			NmrDPLog.proLogger().error("Invalid charge value in AtomPropertyEditDialog: " + this.chargeText.getText());
			// Returning without calling super.okPressed keeps the dialog open, so the element
			// stays unchanged and the user can correct text that Integer.valueOf rejected.
			return;
		}
		
		// 调用父类方法执行关闭对话框
		super.okPressed();
	}
}
