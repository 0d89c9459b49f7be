/*
 * Collects a SMILES string, an optional solvent, the spectrum types (proton, carbon or both) and
 * an output language, then turns them into a plain-text question and hands it to the application's
 * AI chat through NmrListeners. The check boxes and radio buttons set the isH, isC and inChinese
 * fields as they are toggled. predictSpectrumBtnSelected reads those fields, together with the two
 * text editors, when the predict button is pressed. After sending the question it closes the
 * dialog through okPressed, which saves the SMILES text so that getFormula returns it.
 */
package com.solrotra.nmr.analysis.moleculestructure.editor;

import com.solrotra.nmr.analysis.moleculestructure.constant.Messages;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EditFormulaDialog extends Dialog {
	
	/*
	 * 向AI提问SMILES结构式
	 */
	private String formula = null;
	/*
	 * 语言,false:英文;true:中文
	 */
	private boolean inChinese = false;
	/*
	 * 溶剂
	 */
	private String solvent = null;
	/*
	 * 是否预测氢谱
	 */
	private boolean isH = true;
	/*
	 * 是否预测碳谱
	 */
	private boolean isC = false;
	
	/*
	 * 输入拟提问SMILES结构式的编辑器
	 */
	private StyledText formulaText = null;
	
	/*
	 * 输入溶剂的编辑器
	 */
	private StyledText solventText = null;
	
	/**
	 * 创建一个用于提问AI的对话框的实例
	 * 
	 * @param parentShell (in) 父容器
	 * @param formula SMILES的结构式
	 * @param solvent 溶剂信息
	 */
	protected EditFormulaDialog(Shell parentShell, String formula, String solvent) {
		super(parentShell);
		this.formula = formula;
		// A null solvent becomes an empty string, so createDialogArea can pass it straight to
		// setText on the solvent editor.
		if (solvent == null) {
			this.solvent = "";
		} else {
			this.solvent = solvent;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Icons are looked up under this folder in the moleculestructure plug-in, and each label
		// picks its icon by array index; index 3 is shared by the spectrum label and the predict
		// button.
		String imagePath = "/resource/icons/";
		String[] images = new String[] {"ai25.png","solvent25(2).png","language25(2).png","spectrum25(1).png","benenze25(1).png"};
		
		Composite composite = (Composite) super.createDialogArea(parent);

		/*
		 * 创建在对话框的主要部分中主要的可视交互组件的容器
		 */
		Composite contentComp = new Composite(composite, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		// Keeps the content at least 450 pixels wide so the SMILES field is not squeezed;
		// getShellStyle also makes the window resizable.
		layoutData.minimumWidth = 450;
		contentComp.setLayoutData(layoutData);
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 20;
		contentComp.setLayout(layout);
		
		
		// 向AI提问化学元素结构式SMILES
		CLabel formulaLabel = new CLabel(contentComp, SWT.NONE);
		formulaLabel.setText("SMILES:");
		formulaLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.moleculestructure",imagePath + images[4]));
		
		formulaText = new StyledText(contentComp, SWT.BORDER);
		// A null formula is shown as an empty field, and the predict check then treats that as
		// missing input.
		formulaText.setText((formula == null) ? "" : formula);
		formulaText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		formulaText.setTopMargin(5);
		formulaText.setLeftMargin(5);
		
		// 设置向AI提问的参数
		Composite requestAIGroup = new Composite(contentComp, SWT.BORDER);
		requestAIGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,false,2,1));
		// Three columns: each parameter row is an icon label followed by two cells, filled either
		// by one editor spanning both or by two choice buttons.
		GridLayout rAGroupLayout = new GridLayout(3,false);
		rAGroupLayout.marginBottom = 10;
		rAGroupLayout.verticalSpacing = 15;
		requestAIGroup.setLayout(rAGroupLayout);
		
		Composite titleComp = new Composite(requestAIGroup,SWT.NONE);
		titleComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,3,1));
		// Title row of four cells: a short separator, an icon, the title text, and a separator
		// that fills the remaining width.
		GridLayout compLayout = new GridLayout(4,false);
		compLayout.marginLeft = 0;
		compLayout.marginWidth = 0;
		compLayout.verticalSpacing = 20;
		titleComp.setLayout(compLayout);
		
		Label lineLabel = new Label(titleComp,SWT.HORIZONTAL|SWT.SEPARATOR);
		GridData lineLabelData = new GridData();
		lineLabelData.widthHint = 10;
		lineLabel.setLayoutData(lineLabelData);
		
		Label pic1Label = new Label(titleComp,SWT.NONE);
		pic1Label.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.moleculestructure",imagePath + images[0]));
		
		Label titleLabel = new Label(titleComp,SWT.NONE);
		titleLabel.setText(Messages.AskAI);
		
		Label line1Label = new Label(titleComp,SWT.HORIZONTAL|SWT.SEPARATOR);
		line1Label.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 溶剂组成
		CLabel solventLabel = new CLabel(requestAIGroup, SWT.NONE);
		solventLabel.setText(Messages.Solvent);
		solventLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.moleculestructure",imagePath + images[1]));
		solventLabel.setLayoutData(new GridData(SWT.LEFT,SWT.FILL,false,false));
		
		solventText = new StyledText(requestAIGroup,SWT.BORDER);
		solventText.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,2,1));
		solventText.setText(solvent);
		solventText.setLeftMargin(10);
		
		// 谱图类型
		CLabel spectrumKindLabel = new CLabel(requestAIGroup, SWT.NONE);
		spectrumKindLabel.setText(Messages.Spectrum); 
		spectrumKindLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.moleculestructure",imagePath + images[3]));
		
		Button hSpectrumBtn = new Button(requestAIGroup,SWT.CHECK);
		hSpectrumBtn.setText(Messages.Proton);
		// Starts checked to match the initial true value of isH; if only one of them changes, the
		// first prediction asks for the wrong spectrum type.
		hSpectrumBtn.setSelection(true); 
		hSpectrumBtn.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,true,false));
		hSpectrumBtn.addSelectionListener(new SelectionAdapter(){
			
			/**
			 * 选择部分监听器
			 * @param e selection event
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				/*
				 * 判断事件源是否是Button
				 */
				if (e.getSource() instanceof Button) {
					Button btn = (Button) e.getSource();
					
					/*
					 * 判断当前按钮是否已选
					 */
					if (btn.getSelection()) {
						isH = true;
					} else {
						isH = false;
					}
				}
			}
		});

		// 谱图类型(C)
		Button cSpectrumBtn = new Button(requestAIGroup, SWT.CHECK);
		cSpectrumBtn.setText(Messages.Carbon);
		cSpectrumBtn.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,true,false));
		
		cSpectrumBtn.addSelectionListener(new SelectionAdapter(){
			
			/**
			 * 选择部分监听器
			 * @param e selection event
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				/*
				 * 判断事件源是否是Button
				 */
				if (e.getSource() instanceof Button) {
					Button btn = (Button) e.getSource();
					
					/*
					 * 判断当前按钮是否已选
					 */
					if (btn.getSelection()) {
						isC = true;
					} else {
						isC = false;
					}
				}
			}
		});
		
		// 语言选择
		CLabel languageLabel = new CLabel(requestAIGroup, SWT.NONE);
		languageLabel.setText(Messages.Language); 
		languageLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.moleculestructure",imagePath + images[2]));
		languageLabel.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,false,false));
		
		Button englishBtn = new Button(requestAIGroup,SWT.RADIO);
		englishBtn.setText(Messages.English);
		englishBtn.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,true,false));
		// Starts selected to match the initial false value of inChinese.
		englishBtn.setSelection(true);
		englishBtn.addSelectionListener(new SelectionAdapter(){
			
			/**
			 * 选择部分监听器
			 * @param e selection event
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio buttons in the same parent form one group, so selecting one clears the
				// other.
				inChinese = false;
			}
		});
		
		Button chineseBtn = new Button(requestAIGroup,SWT.RADIO);
		chineseBtn.setText(Messages.Chinese);
		chineseBtn.setLayoutData(new GridData(SWT.CENTER,SWT.FILL,true,false));
		
		chineseBtn.addSelectionListener(new SelectionAdapter(){
			
			/**
			 * 选择部分监听器
			 * @param e selection event
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				inChinese = true;
			}
		});
		
		Button predicSpecBtn = new Button(requestAIGroup,SWT.PUSH);
		predicSpecBtn.setText(Messages.PredictSpectrum);
		predicSpecBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.moleculestructure",imagePath + images[3]));
		// Spans all three columns, so the predict button sits alone on the last row.
		predicSpecBtn.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,true,3,1));
		predicSpecBtn.addSelectionListener(new SelectionAdapter(){
			
			/**
			 * 选择部分监听器
			 * @param e selection event
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				predictSpectrumBtnSelected();
			}
		});

		return composite;
	}
	
	/**
	 * 预测谱图按钮被点击
	 */
	private void predictSpectrumBtnSelected() {
		// Reads the editor at click time rather than the formula field, so the text currently
		// typed is what gets sent.
		String currentInput = formulaText.getText();
		// An empty SMILES, or no spectrum type selected, shows a warning and returns; the dialog
		// stays open and nothing is sent.
		if (currentInput.length() == 0) {
			MessageDialog.openWarning(this.getShell(), "No Input" , "Please enter the SMILES of molecule!");
			return;
		}
		
		if (isH == false && isC == false) {
			MessageDialog.openWarning(this.getShell(), "No Input" , "Please select an NMR spectrum type!");
			return;
		}
		
		// Builds the question line by line; for example, SMILES "CCO", no solvent, proton only and
		// English give "SMILES : CCO\nPredict the NMR proton spectrum based on the given
		// information."
		StringBuilder sb=new StringBuilder();
		sb.append("SMILES : ").append(currentInput).append("\n");
		String solvent = solventText.getText();
		if(this.inChinese) {
			// The solvent line is added only when the solvent editor has text.
			if(solvent.length() != 0) {
				sb.append("溶剂 : ").append(solventText.getText()).append("\n");
			}
			sb.append("基于上述信息，预测对应的");
			// When both types are selected they are joined with the language's "and"; otherwise
			// one type is named, since the earlier check ensures at least one flag is set.
			if(this.isH && this. isC) {
				sb.append("核磁共振氢谱");
				sb.append("和");
				sb.append("核磁共振碳谱");
			} else {
				if(this.isH){
					sb.append("核磁共振氢谱");
				} else if(this. isC) {
					sb.append("核磁共振碳谱");
				} 
			}
		}else {
			if(solvent.length() != 0) {
				sb.append("Solvent : ").append(solventText.getText()).append("\n");
			}
			sb.append("Predict the ");
			if(this.isH && this. isC) {
				sb.append("NMR proton spectrum");
				sb.append(" and ");
				sb.append("NMR carbon spectrum");
			} else {
				if(this.isH){
					sb.append("NMR proton spectrum");
				} else if(this. isC) {
					sb.append("NMR carbon spectrum");
				} 
			}
			sb.append(" based on the given information.");
		}

		// The question reaches the chat UI before the dialog closes; okPressed then saves the
		// SMILES and ends the dialog with OK.
		NmrListeners.getInstance().fireAIChatUI(sb.toString());
		this.okPressed();
	}
	
	@Override
	protected void okPressed() {
		// Copying the editor text only here means getFormula returns the edited SMILES after OK,
		// while after Cancel it keeps the value passed to the constructor.
		this.formula = formulaText.getText();
		super.okPressed();
	}

	/**
	 * 返回用于提问AI的SMILES结构式
	 * @return SMILE structure formula
	 */
	public String getFormula() {
		return this.formula;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.SetFormula);
	}
	
	/**
	 * 允许调整窗口大小
	 * @return SWT code
	 */
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}
}
