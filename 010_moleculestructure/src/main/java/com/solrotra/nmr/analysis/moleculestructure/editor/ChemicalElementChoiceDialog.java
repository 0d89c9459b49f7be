/*
 * Lets the user pick a chemical element from a periodic-table grid of buttons and then one of its
 * isotope masses from a drop-down, and exposes the choice through getElementName and getMass.
 * createDialogArea builds a summary row above an 18-column grid that has one push button per
 * ChemicalElementInfoEnum value, padded with blank placeholder composites. Every button and the
 * combo use this object as their SelectionListener. A button click stores the element's name and
 * default mass and refills the combo, and a combo change overrides the mass. Until a button is
 * clicked, the name stays null and the mass stays -1.
 */
package com.solrotra.nmr.analysis.moleculestructure.editor;

import com.solrotra.nmr.analysis.moleculestructure.constant.ChemicalElementInfoEnum;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 用于选择化学元素的对话框: 用于选择各种元素
 */
public class ChemicalElementChoiceDialog extends Dialog implements SelectionListener {

	/**
	 * Pixel width and height given to each element button and to single-cell placeholders, so the
	 * grid cells stay square.
	 */
	public static final int ButtonSize = 30;

	private String elementName = null;
	/**
	 * -1 means no isotope has been chosen yet; the first button click replaces it with a real
	 * mass.
	 */
	private int mass = -1;

	/**
	 * 选择的化学元素
	 * @return The name of a ChemicalElement
	 */
	public String getElementName() {
		return elementName;
	}
	
	/**
	 * 设置选择的化学元素的名称
	 * @param elementName A element's name
	 */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/**
	 * 选择的化学元素相对应的质量数值
	 * @return The number of atom mass
	 */
	public int getMass() {
		return mass;
	}

	/**
	 * 设置选择的化学元素相对应的质量数值
	 * @param mass The number of atom mass
	 */
	public void setMass(int mass) {
		this.mass = mass;
	}
	
	/**
	 * Both widgets are created in createElementAndIsotopeShowArea and then updated by
	 * widgetSelected, so no selection may be handled before the dialog area exists.
	 */
	private Combo massCombo = null;
	private Label elementLabel = null;        // 展示当前选择的化学元素符号
	
	protected ChemicalElementChoiceDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Builds two bordered panels: a four-column summary row on top (two label pairs) and the
	 * element button grid below.
	 */
	@Override
	/**
	 * 根据枚举ChemicalElementInfoEnum，使用Button按化学元素周期表生成对应位置。
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super .createDialogArea(parent);
		
		/*
		 * 用于标签界面容器
		 */
		Composite showComp = new Composite(composite,SWT.BORDER);
		showComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		GridLayout  showLayout = new GridLayout(4,true);
		showComp.setLayout(showLayout);
		
		// 创建展示区域
		createElementAndIsotopeShowArea(showComp);
		
		/*
		 * 创建主界面容器按钮区域
		 */
		Composite contentComp = new Composite(composite,SWT.BORDER);
		contentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Eighteen equal-width columns, one per periodic-table group; the 1-pixel spacing keeps
		// the buttons packed tightly.
		GridLayout  layout = new GridLayout(18,true);
		layout.marginHeight = 7;
		layout.marginWidth = 10;
		// 调整行和列的横向垂直空白
		layout.verticalSpacing = 1;
		layout.horizontalSpacing = 1;
		contentComp.setLayout(layout);
		// 创建按钮区域
		createElementButtonMatrixInDialogArea(contentComp);
		
		return composite;
	}
	
	/**
	 * 创建化学元素和同位素展示区域
	 * @param parent (out) parent composite
	 */
	private void createElementAndIsotopeShowArea(Composite parent) {
		// 当前选择的化学元素(标签)
		Label currentElementLabel = new Label(parent,SWT.NONE);
		currentElementLabel.setText("Current Element:");
		currentElementLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		/*
		 * 展示当前化学元素
		 */
		elementLabel = new Label(parent,SWT.NONE);
		elementLabel.setText("----"); // 初始赋值空值
		elementLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		// 同位素选择标签
		Label isotopeLabel = new Label(parent,SWT.NONE);
		isotopeLabel.setText("Isotope Mass:");
		isotopeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		/*
		 * 选择当前化学元素的同位素
		 */
		massCombo = new Combo(parent,SWT.READ_ONLY);
		// Registering the dialog here lets widgetSelected catch isotope changes as well as button
		// clicks.
		massCombo.addSelectionListener(this);
		massCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
	}
	
	/**
	 * 按化学元素周期表顺序创建按钮
	 * @param contentComp (out) Composite for buttons
	 */
	private void createElementButtonMatrixInDialogArea(Composite contentComp) {
		// 获取化学元素枚举数组
		ChemicalElementInfoEnum[] elements = ChemicalElementInfoEnum.values();
		// Buttons are placed in the order values() returns. The placeholders below line up only if
		// the enum is declared in the order the table is filled, row by row.
		for (ChemicalElementInfoEnum element : elements) {
			
			/*
			 * 构建化学元素周期表布局：在特定元素前插入占位Composite
			 */
			// 第一行
			if (element.getName().equals("He")) {
				// In an 18-column grid, a 16-cell filler leaves room for exactly two buttons on
				// that row, which pushes He into the last column.
				createCompositeForButtonMatrix(contentComp, 16);
			} else if (element.getName().equals("B")) {
				// 第二行
				createCompositeForButtonMatrix(contentComp, 10);
			} else if (element.getName().equals("Al")) {
				// 第三行
				createCompositeForButtonMatrix(contentComp, 10);
			} else if (element.getName().equals("Hf")) {
				// 第六行
				createCompositeForButtonMatrix(contentComp, 1);
			} else if (element.getName().equals("Rf")) {
				// 第七行
				createCompositeForButtonMatrix(contentComp, 1);
			} else if (element.getName().equals("La")) {
				// 镧系
				createCompositeForButtonMatrix(contentComp, 8);
				// La gets two fillers, 8 cells and then 3, so it starts 11 cells after the
				// previous button; the Ac branch adds only the 3-cell filler.
				createCompositeForButtonMatrix(contentComp, 3);
			} else if (element.getName().equals("Ac")) {
				// 锕系
				createCompositeForButtonMatrix(contentComp, 3);
			}
			
			/*
			 * 构建Button按钮
			 */
			Button button = new Button(contentComp, SWT.PUSH);
			
			GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, false,false);
			gridData.heightHint = ChemicalElementChoiceDialog.ButtonSize;
			gridData.widthHint = ChemicalElementChoiceDialog.ButtonSize;
			button.setLayoutData(gridData);
			// The enum value is attached to the button so that widgetSelected can recover the
			// element from the event source.
			button.setData(element);
			button.setText(element.getName());
			button.addSelectionListener(this);
		}
	}
	
	/**
	 * 创建化学元素周期表中用于占位的空白Composite
	 * @param contentComp (out) parent Composite for buttons
	 * @param width width span for Composite
	 * @return placeholder composite
	 */
	private Composite createCompositeForButtonMatrix(Composite contentComp, int width) {
		Composite composite = new Composite(contentComp ,SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false, width, 1);
		// A single-cell filler gets the button width so it takes the same space as a button; wider
		// fillers take their width from the columns they span.
		if (width == 1) {
			gridData.widthHint = ChemicalElementChoiceDialog.ButtonSize;
		}
		// A fixed height keeps rows of fillers as tall as rows of buttons.
		gridData.heightHint = ChemicalElementChoiceDialog.ButtonSize;
		composite.setLayoutData(gridData);
		
		return composite;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Choose an Element") ;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			// The cast relies on every Button that reports here carrying a
			// ChemicalElementInfoEnum, set in createElementButtonMatrixInDialogArea.
			ChemicalElementInfoEnum element = (ChemicalElementInfoEnum) ((Button) e.getSource()).getData();
			
			// 设置化学元素周期表中的对应的名称
			setElementName(element.getName());
			
			/*
			 * 构建选择同位素的Combo
			 */
			String[] massStringArray = new String[element.getMassArray().length];
			
			// Each isotope mass becomes one combo item; for example, masses {12, 13} become the
			// items "12" and "13".
			for (int i = 0; i < massStringArray.length; i++) {
				massStringArray[i] = String.valueOf(element.getMassArray()[i]);
			}
			
			// 设置Combo
			massCombo.setItems(massStringArray);
			// Choosing a new element resets the mass to that element's default and discards any
			// isotope picked for the previous element.
			massCombo.setText(Integer.toString(element.getDefaultMass()));
			setMass(element.getDefaultMass());
			
			// 更新Label
			elementLabel.setText(getElementName());
		}
		
		// The combo is read-only, so the user can pick only one of the mass strings filled in by
		// the button branch above.
		if (e.getSource() instanceof Combo) {
			// 获取用户选择的同位素
			setMass(Integer.parseInt(massCombo.getText()));
		}
	}

	/**
	 * 该内容未使用
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}
}
