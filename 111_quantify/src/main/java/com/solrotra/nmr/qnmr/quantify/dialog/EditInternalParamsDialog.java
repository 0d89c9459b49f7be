/*
 * Shows an editor for internal-standard quantification parameters. It covers each sample's name,
 * the H count for each integral area, the molecular weight and, in purity mode, the weight and
 * purity. Edits are written at once into the SingleSampleParam objects of the list given to the
 * constructor, so the caller sees them without copying. Adding or removing a sample, switching
 * mode or choosing a sample throws the grid away and rebuilds it through refreshDialog. The
 * Calculate button builds reports from the current parameters and integrals and shows them in a
 * report dialog. getReportList then hands back the reports from the last calculation.
 */
package com.solrotra.nmr.qnmr.quantify.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.qnmr.quantify.entity.ReportParam;
import com.solrotra.nmr.qnmr.quantify.entity.SingleSampleParam;
import com.solrotra.nmr.qnmr.quantify.language.Messages;
import com.solrotra.nmr.qnmr.quantify.manager.QuantifyParamsManager;
import com.solrotra.nmr.qnmr.quantify.utils.CalculateUtils;
import com.solrotra.nmr.qnmr.quantify.utils.RcpUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The dialog has no Cancel path, and edits are never rolled back: whatever was typed stays in the
 * caller's parameter objects.
 */
public class EditInternalParamsDialog extends Dialog {

	/**
	 * Holds the same list object the caller passed in, so adding, removing and editing entries
	 * here changes the caller's list.
	 */
	private List<SingleSampleParam> quantifyParam = new ArrayList<SingleSampleParam>();

	/**
	 * One grid row is built per integral, and its size caps how many samples may be added.
	 */
	private List<QnmrIntegralData> integralDatasList = new ArrayList<QnmrIntegralData>();
	
	/**
	 * Stays empty until Calculate has been pressed at least once.
	 */
	private List<ReportParam> reportList = new ArrayList<ReportParam>();

	/**
	 * 編輯框
	 * 
	 * @param shell
	 * @param editParam
	 * @param integralDatas
	 */
	public EditInternalParamsDialog(Shell shell, List<SingleSampleParam> editParam, List<QnmrIntegralData> integralDatas) {
		super(shell);
		
		//每个样品的名称、质量、浓度、纯度；
		quantifyParam = editParam;
		
		//如果没有数据，新建一个
		if (quantifyParam.isEmpty()) {
			// With no samples, one default entry is added to the caller's own list, so the grid
			// always has a first sample column with its selector button.
			SingleSampleParam singleSampleParam = new SingleSampleParam();
			singleSampleParam.setSampleName("Caffeine");
			singleSampleParam.setMoleWeight(194.19f);
			singleSampleParam.setPurity(100f);
			quantifyParam.add(singleSampleParam);
		}
		
		//积分面积的中间质量、面积
		integralDatasList = integralDatas;

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		//set dialog title
		parent.getShell().setText(Messages.Quantitative_Analysis);
		
		// The scrolled wrapper lets the grid stay usable when many samples or integrals make it
		// larger than the window.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setAlwaysShowScrollBars(false);
		sc.setLayoutData(new GridData(GridData.FILL_BOTH));
		sc.setLayout(new GridLayout(1, false));
		
		final Composite composite = new Composite(sc, SWT.BORDER);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(1, false));

		createEditArea(composite);

		sc.setContent(composite);
		// The minimum size is the grid's natural size, so scroll bars appear only once the window
		// is smaller than that.
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return composite;
	}

	private void createEditArea(Composite composite) {
		Composite comp = new Composite(composite, SWT.NONE);
		int number = quantifyParam.size();
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The grid has 2 columns for the row labels, 2 per sample and 1 trailing column. With 2
		// samples that gives 7, and the name row fills them as label(2) + (text + button)×2 + "+"
		// = 7.
		comp.setLayout(new GridLayout(2 + number *2 + 1, false));
		
		//分析模式，相对峰面积和绝对含量
		final Button rebtn = new Button(comp, SWT.RADIO);
		rebtn.setText(Messages.Button_Relative);
		rebtn.setLayoutData(SWTUtil.getFirstColGridData(2));
		final Button purity = new Button(comp, SWT.RADIO);
		purity.setText(Messages.Button_Purity);
		purity.setLayoutData(SWTUtil.getGridData(1));
		// Report method 7 pairs with the relative radio and 8 with purity. Any value other than 7
		// selects purity.
		if(QuantifyParamsManager.getInstance().getReportMethod()==7){
			rebtn.setSelection(true);
		}else{
			purity.setSelection(true);
		}
		rebtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to both the radio being cleared and the one being
				// set. This check keeps a mode switch to a single rebuild driven by the newly
				// selected button.
				if(rebtn.getSelection()){
				QuantifyParamsManager.getInstance().setReportMethod(7);
				refreshDialog(comp);
				}
			}
		});
		purity.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if(purity.getSelection()){
				QuantifyParamsManager.getInstance().setReportMethod(8);
				refreshDialog(comp);
				}
			}
		});
		
		// The filler spans the sample columns so the radio row adds up to the full 2 + 2n + 1
		// columns.
		SWTUtil.createLabel(comp, null, SWTUtil.getGridData(number*2));
		SWTUtil.createLabel(comp, Messages.Sample, SWTUtil.getFirstColGridData(2));

		int count = 0;
		for (final SingleSampleParam param : quantifyParam) {
			final Text sampleTt = SWTUtil.createText(comp, SWT.BORDER, param.getSampleName(), SWTUtil.getGridData(1));
			sampleTt.addVerifyListener(VerifyListenerUtils.getNameVerifyListener());
			sampleTt.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					// Clearing the box restores the stored name. That setText fires this listener
					// again with non-empty text, which just stores the same name back.
					if (!sampleTt.getText().isEmpty()) {
						String name = sampleTt.getText().trim();
						param.setSampleName(name);
					} else {
						sampleTt.setText(param.getSampleName());
					}
				}
			});

				//样品名称后的按钮：第一个样品用于选择样品，其余用于删除
				final Button deleteBt = SWTUtil.creatButton(comp, "-", SWTUtil.getGridData(1));
				// Only the first sample gets the "..." picker; every later sample gets a "-"
				// button that removes it.
				if (count == 0) {
					deleteBt.setText("...");
					deleteBt.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							//点击后选择样品，获得样品名称和分子量
							SelectSampleDialog dialog = new SelectSampleDialog(Display.getDefault().getActiveShell());
							if (dialog.open() == Window.OK) {
								String sampleName = dialog.getSampleName();
								// A name picked that is missing from the molecular-weight map is
								// ignored, leaving the parameter and the grid unchanged.
								if(!QuantifyParamsManager.getInstance().getMoleMap().containsKey(sampleName)){
									return;
								}
								
								param.setSampleName(sampleName);
								param.setMoleWeight(Float.valueOf(QuantifyParamsManager.getInstance().getMoleMap().get(sampleName)));
								refreshDialog(comp);
							}
						}
					});
				} else {
					deleteBt.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							quantifyParam.remove(param);
							refreshDialog(comp);
						}
					});
				}
			
			count++;
		}
		
		
		//添加按钮
		Button addBt = SWTUtil.creatButton(comp, "+", SWTUtil.getGridData(1));
		// Samples may not outnumber integral areas. For example, 3 integrals and 3 samples disable
		// "+".
		if(quantifyParam.size() >= integralDatasList.size()){
			//每组编辑框不能超过HNumofEvery数组
			addBt.setEnabled(false);
		}
		addBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				//新参数刷新编辑框
				quantifyParam.add(new SingleSampleParam());
				refreshDialog(comp);
			}
		});
		
		//每组积分一行：面积，其后是每个样品的H的数量
		count = 0;
		for (QnmrIntegralData interralData : integralDatasList) {
			//面积，不可编辑
			SWTUtil.createLabel(comp, "" + interralData.getAbsValue(), SWTUtil.getFirstColGridData(2));
		
			//H的数量
			for(final SingleSampleParam param: quantifyParam){
				// This pads the sample's H-count list with 0 so that index count exists. Because
				// count rises by one per area, a list never gets more than one entry per pass, and
				// entries beyond the area count are left as they are.
				if(param.gethNumOfEveryArea().size() < count + 1){
					param.gethNumOfEveryArea().add(0);
				}
				
				final Text num2HTt = SWTUtil.createText(comp, SWT.BORDER, 
						String.valueOf(param.gethNumOfEveryArea().get(count)), SWTUtil.getGridData(2));
				num2HTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				// A fixed copy of count is taken because count keeps changing after the listener
				// is created.
				final int index = count;
				
				num2HTt.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						if(!num2HTt.getText().isEmpty()){
							// The verify listener allows only non-negative integer input, which
							// Integer.valueOf then parses. An empty box puts back the stored
							// count.
							param.gethNumOfEveryArea().set(index, Integer.valueOf(num2HTt.getText().trim()));
						}else{
							num2HTt.setText(String.valueOf(param.gethNumOfEveryArea().get(index)));
						}
					}
				});
			}
			
			//最后一列留空
			count++;
			// The empty label fills the trailing column so the next row starts at the first
			// column.
			SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
		}

		//紧接着是质量行
		SWTUtil.createLabel(comp, Messages.Dialog_MW, SWTUtil.getFirstColGridData(2));
		for(final SingleSampleParam param: quantifyParam){
			final Text moTt = SWTUtil.createText(comp, SWT.BORDER, String.valueOf(param.getMoleWeight()),
					SWTUtil.getGridData(2));
			moTt.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
			moTt.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if(!moTt.getText().isEmpty()){
						param.setMoleWeight(Float.valueOf(moTt.getText().trim()));
					}else{
						moTt.setText(String.valueOf(param.getMoleWeight()));
					}
				}
			});
		}
		SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
		
		// Weight and purity rows appear only in purity mode. The mode is read from the radio state
		// when the grid is built, so switching mode needs the rebuild done in the listeners.
		if(purity.getSelection()){
			//浓度行
			SWTUtil.createLabel(comp, Messages.Dialog_CW, SWTUtil.getFirstColGridData(2));
			for(final SingleSampleParam param: quantifyParam){
				final Text coTt = SWTUtil.createText(comp, SWT.BORDER, String.valueOf(param.getCompWeight()),
						SWTUtil.getGridData(2));
				coTt.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
				coTt.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						if(!coTt.getText().isEmpty()){
							param.setCompWeight(Float.valueOf(coTt.getText().trim()));
						}else{
							coTt.setText(String.valueOf(param.getCompWeight()));
						}
					}
				});
			}
			SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
			
			//纯度行
			SWTUtil.createLabel(comp, Messages.Dialog_Purity, SWTUtil.getFirstColGridData(2));
		
			count = 0;
			for(final SingleSampleParam param: quantifyParam){
				final Text isTt = SWTUtil.createText(comp, SWT.BORDER, "", SWTUtil.getGridData(2));
				// Only the first sample's purity can be edited; the other boxes stay empty and
				// disabled.
				if(count == 0){
					isTt.setText(String.valueOf(param.getPurity()));
					isTt.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
					isTt.addModifyListener(new ModifyListener() {
						
						@Override
						public void modifyText(ModifyEvent e) {
							if(!isTt.getText().isEmpty()){
								param.setPurity(Float.valueOf(isTt.getText().trim()));
							}else{
								isTt.setText(String.valueOf(param.getPurity()));
							}
						}
						
					});
				}else{
					//纯度为第一列的内部标准的纯度，其余都不能编辑
					isTt.setEnabled(false);
				}
				count++;
			}
			//最后一列留空
			SWTUtil.createLabel(comp, "", SWTUtil.getGridData(1));
		}
	}

	/**
	 * This rebuilds the grid from the current parameter list. It disposes the old grid composite,
	 * then builds a fresh one in the same parent so that new listeners capture the new composite.
	 * Last, it lays out the parent again and refreshes the scroll bounds.
	 */
	protected void refreshDialog(Composite comp) {
		final Composite composite = comp.getParent();
		for (Control c : comp.getChildren()) {
			c.dispose();
		}
		comp.dispose();

		createEditArea(composite);
		composite.layout();

		// The parent here is the ScrolledComposite made in createDialogArea, whose content has to
		// be reset for its minimum size to follow the new grid.
		ScrolledComposite sc = (ScrolledComposite) composite.getParent();
		sc.setContent(composite);
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null suppresses the standard buttons the base dialog would add. The real
		// buttons are made in initializeBounds through super.createButton.
		return null;
	}

	@Override
	protected void initializeBounds() {
		Composite compo = (Composite) getButtonBar();

		// Each call with the default flag makes that button the shell's default. OK is created
		// last, so it ends up as the default button while Calculate keeps the focus.
		super.createButton(compo, 16, Messages.Dialog_Calculate, true).forceFocus();
		super.createButton(compo, IDialogConstants.OK_ID, Messages.Dialog_Ok, true);
		super.initializeBounds();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Calculate refreshes the reports and opens them. The base handling then does nothing for
		// id 16, so the dialog stays open, while OK closes it.
		if (16 == buttonId) {
			CalculatingQuantitativeParameters();
			new AnalysisReportDialog(RcpUtils.getShell(),reportList, integralDatasList, 5).open();
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Reports are built from the H counts as entered. Only after that are the per-area H counts
	 * updated.
	 */
	private void CalculatingQuantitativeParameters() {
		reportList = CalculateUtils.generateInternalReports(quantifyParam, integralDatasList);
		//计算后更新每个积分区的H数量
		CalculateUtils.updateHNumOfEveryArea(quantifyParam, integralDatasList);
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

	protected Point getInitialSize() {
		// The initial size grows with the grid. For example, 2 samples and 3 integrals give 420 ×
		// 380 pixels.
		return new Point(200 + 110 * quantifyParam.size(), 230 + 50 * integralDatasList.size());
	}

	/**
	 * Returns the reports from the most recent Calculate, or an empty list if Calculate was never
	 * pressed.
	 */
	public List<ReportParam> getReportList() {
		return reportList;
	}
}
