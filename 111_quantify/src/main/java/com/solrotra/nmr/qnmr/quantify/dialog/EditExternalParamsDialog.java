/*
 * A dialog for external-standard quantification, where the user picks a CCF and edits samples and
 * their hydrogen counts per integral region. The CCF defaults to the last library entry and can be
 * replaced through CCFLibraryDialog. Below it is a grid with a row of sample names and one row per
 * integral region holding each sample's hydrogen count. Edits go straight into the caller's
 * SingleSampleParam list, and add or delete rebuilds the grid through refreshDialog. Calculate
 * checks the names, builds reports with the chosen CCF, opens AnalysisReportDialog and keeps the
 * reports for getReportList.
 */
package com.solrotra.nmr.qnmr.quantify.dialog;

import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.core.datacenter.QnmrIntegralData;
import com.solrotra.nmr.qnmr.quantify.entity.CCFParam;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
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

public class EditExternalParamsDialog extends Dialog {

	/** Button id of the calculate button. */
	private static final int CALCULATE_ID = 16;

	private Text ccfText = null;
	/**
	 * Index into the manager's CCF list. It is read when Calculate runs, not when it is chosen.
	 */
	private int ccfIndex = 0;
	/**
	 * The constructor replaces this with the caller's list, so every add, remove and count edit
	 * changes the caller's data.
	 */
	private List<SingleSampleParam> editParams = new ArrayList<SingleSampleParam>();
	private List<QnmrIntegralData> integralDatas = new ArrayList<QnmrIntegralData>();
	/**
	 * Stays empty until Calculate is pressed.
	 */
	private List<ReportParam> reportList = new ArrayList<>();

	public EditExternalParamsDialog(Shell parentShell, List<SingleSampleParam> editParam, List<QnmrIntegralData> integralDatas) {
		super(parentShell);
		this.editParams = editParam;
		// Guarantees at least one sample, so the grid always has a first column whose delete
		// button is disabled.
		if (editParams.isEmpty()) {
			SingleSampleParam singleSampleParam = new SingleSampleParam();
			singleSampleParam.setSampleName("sample1");
			editParams.add(singleSampleParam);
		}
		this.integralDatas = integralDatas;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.Quantitative_Analysis);
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setAlwaysShowScrollBars(false);
		sc.setLayoutData(new GridData(GridData.FILL_BOTH));
		sc.setLayout(new GridLayout(1, false));

		Composite composite = new Composite(sc, SWT.BORDER);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(1, false));

		createTopArea(composite);
		createEditArea(composite);
		sc.setContent(composite);
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		return composite;
	}

	private void createTopArea(final Composite composite) {
		final Composite compositeTOP = new Composite(composite, SWT.NONE);
		compositeTOP.setLayoutData(new GridData(GridData.FILL_BOTH));
		compositeTOP.setLayout(new GridLayout(3, false));
		SWTUtil.createLabel(compositeTOP, Messages.Dialog_CCF, new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		ccfText = SWTUtil.createText(compositeTOP, 2056, "", new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		final List<CCFParam> ccfparamList = QuantifyParamsManager.getInstance().getCcfparamList();
		// Needs a non-empty library, since an empty list makes get(-1) throw.
		ccfIndex = ccfparamList.size() - 1;
		CCFParam ccfParam = ccfparamList.get(ccfIndex);
		ccfText.setText(CalculateUtils.getDecimalNumber(ccfParam.getCcf()));

		Button moreBt = SWTUtil.creatButton(compositeTOP, "...", new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
		moreBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CCFLibraryDialog dialog = new CCFLibraryDialog(RcpUtils.getShell(), ccfIndex);
				if (Dialog.OK == dialog.open()) {
					int selectedIndex = dialog.getSelectedCCFIndex();
					// Cancel or an unchanged choice leaves both the index and the text as they
					// are.
					if (selectedIndex != ccfIndex) {
						ccfIndex = selectedIndex;
						CCFParam ccfParam = ccfparamList.get(ccfIndex);
						ccfText.setText(CalculateUtils.getDecimalNumber(ccfParam.getCcf()));
					}
				}
			}
		});
	}

	private void createEditArea(final Composite composite) {
		/**
		 * 内容布局
		 */
		final Composite compositeBottom = new Composite(composite, SWT.NONE);
		int number = editParams.size();
		// With n samples the grid has 2n+3 columns, so two samples give 7. The cells added to the
		// sample row and to each integral row are sized to fill exactly this count, so changing
		// either row means changing this formula.
		compositeBottom.setLayout(new GridLayout((number * 2 + 3), false));

		int count = 0;
		for (final SingleSampleParam param : editParams) {
			// The row header is added only before the first sample.
			if (count == 0) {
				SWTUtil.createLabel(compositeBottom, Messages.Sample, SWTUtil.getFirstColGridData(2));
			}

			final Text sampleTt = SWTUtil.createText(compositeBottom, SWT.BORDER, param.getSampleName(), SWTUtil.getGridData(1));
			sampleTt.addVerifyListener(VerifyListenerUtils.getNameVerifyListener());
			sampleTt.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					// Clearing the field puts back the last stored name, so a name can never be
					// set empty here. The stored name is trimmed, but the field shows what was
					// typed.
					if (!sampleTt.getText().isEmpty()) {
						String name = sampleTt.getText().trim();
						param.setSampleName(name);
					} else {
						sampleTt.setText(param.getSampleName());
					}
				}
			});

			Button deleteBt = SWTUtil.creatButton(compositeBottom, "-", SWTUtil.getGridData(1));
			deleteBt.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Removes by object identity and rebuilds the whole grid so the columns match
					// the new sample count.
					editParams.remove(param);
					refreshDialog(compositeBottom);
				}
			});

			if (count == 0) {
				deleteBt.setEnabled(false);
			}
			count++;
		}

		Button addBt = SWTUtil.creatButton(compositeBottom, "+", SWTUtil.getGridData(1));
		// No more samples can be added once their count reaches the number of integral regions.
		if (editParams.size() >= integralDatas.size()) {
			addBt.setEnabled(false);
		}
		addBt.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SingleSampleParam singleSampleParam = new SingleSampleParam();
				// A new sample starts with a blank name, so Calculate refuses to run until the
				// user names it.
				singleSampleParam.setSampleName("");
				editParams.add(singleSampleParam);
				refreshDialog(compositeBottom);
			}
		});

		// count is reused as the index of the integral region.
		count = 0;
		for (final QnmrIntegralData data : integralDatas) {
			SWTUtil.createLabel(compositeBottom, "" + data.getAbsValue(), SWTUtil.getFirstColGridData(2));
			for (final SingleSampleParam param : editParams) {
				// Pads each sample's count list with zeros so every region index has an entry. For
				// example, an empty list with three regions becomes [0, 0, 0].
				if ((param.gethNumOfEveryArea().size()) < count + 1) {
					param.gethNumOfEveryArea().add(0);
				}

				// Captures this loop's index for the listener, since count keeps changing.
				final int index = count;
				final Text num2HTt = SWTUtil.createText(compositeBottom, SWT.BORDER, String.valueOf(param.gethNumOfEveryArea().get(count)), SWTUtil.getGridData(2));
				num2HTt.addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
				num2HTt.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						if (!num2HTt.getText().isEmpty()) {
							param.gethNumOfEveryArea().set(index, Integer.valueOf(num2HTt.getText().trim()));
						} else {
							// Clearing the field shows the stored count again, so the list keeps
							// the last number entered.
							num2HTt.setText(String.valueOf((Object) param.gethNumOfEveryArea().get(index)));
						}
					}
				});
			}

			count++;
			// Filler cell that ends the region row.
			SWTUtil.createLabel(compositeBottom, "", SWTUtil.getGridData(1));
		}
	}

	/**
	 * Disposes the old grid composite and builds a new one from editParams under the same parent,
	 * placed after the top area. It then lays out again and resets the scroll minimum so the
	 * scroll bars fit the new size.
	 */
	protected void refreshDialog(final Composite comp) {
		final Composite composite = comp.getParent();
		for (Control c : comp.getChildren()) {
			c.dispose();
		}
		comp.dispose();
		createEditArea(composite);
		composite.layout();
		composite.getParent().layout();

		// This cast works because createDialogArea made this composite the content of the
		// ScrolledComposite.
		ScrolledComposite sc = (ScrolledComposite) composite.getParent();
		sc.setContent(composite);
		sc.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops JFace from adding its default OK and Cancel buttons, so the dialog
		// has no Cancel button.
		return null;
	}

	@Override
	protected void initializeBounds() {
		// The buttons are added here, before super.initializeBounds sizes the shell, so they are
		// counted in its size.
		Composite compo = (Composite) getButtonBar();
		Button createButton = super.createButton(compo, CALCULATE_ID, Messages.Dialog_Calculate, false);
		createButton.forceFocus();
		super.createButton(compo, IDialogConstants.OK_ID, Messages.Dialog_Ok, true);
		super.initializeBounds();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (CALCULATE_ID == buttonId) {
			// 先执行计算参数，再生成报告
			for (SingleSampleParam param : editParams) {
				// A single blank or whitespace-only name shows an error and stops before anything
				// is calculated.
				if (param.getSampleName().trim().isEmpty()) {
					MessageDialog.openError(RcpUtils.getShell(), Messages.Dialog_Error, NLS.bind(Messages.Dialog_Error_NotEmpty, Messages.Sample));
					return;
				}
			}

			CalculatingQuantitativeParameters();

			// 生成分析报告
			new AnalysisReportDialog(Display.getDefault().getActiveShell(), reportList, integralDatas, 6).open();
			// JFace Dialog.buttonPressed acts only on the OK and Cancel ids, so this dialog stays
			// open after Calculate.
			super.buttonPressed(buttonId);
			return;
		}

		super.buttonPressed(buttonId);
	}

	private void CalculatingQuantitativeParameters() {
		List<CCFParam> ccfparamList = QuantifyParamsManager.getInstance().getCcfparamList();
		CCFParam ccfParam = ccfparamList.get(ccfIndex);
		// The reports are built from the counts as entered, before updateHNumOfEveryArea changes
		// them.
		reportList = CalculateUtils.generateExternalReports((editParams), integralDatas, ccfParam);

		// 自动更新每个峰组的氢核个数
		CalculateUtils.updateHNumOfEveryArea(editParams, integralDatas);
	}

	@Override
	protected int getShellStyle() {
		return (super.getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Point getInitialSize() {
		// Two samples and three regions give 450 by 280 pixels.
		int width = editParams.size() * 100 + 250;
		return new Point(width, 220 + integralDatas.size() * 20);
	}

	public List<ReportParam> getReportList() {
		return reportList;
	}
}
