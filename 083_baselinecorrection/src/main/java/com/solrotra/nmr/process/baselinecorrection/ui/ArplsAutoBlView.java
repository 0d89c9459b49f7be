/*
 * Provides an automatic baseline correction panel: the user sets a smoothing factor and a lambda
 * exponent, chooses all points, the visible region or a custom ppm region, previews the baseline
 * on the selected spectrum and applies it. The constructor snapshots the active workspace's data,
 * createProcessView builds the widgets, and initValues fills defaults and then attaches the
 * listeners. Every parameter or range change goes through updateBLFigure, which hands the target
 * trace and the index range from getCurrRangeIndex to the figure manager. Apply subtracts the
 * previewed baseline in 1D or runs AutoBaselineProcess over the range in 2D, while reset and undo
 * swap whole data sets using originalSpec and lastSpec. For bcType 2 on 1D data, lambda is first
 * estimated in a background Job while the controls stay disabled, and dispose saves the data and
 * writes a process log entry.
 */
package com.solrotra.nmr.process.baselinecorrection.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.BaseLineInfo;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.IAlgorithm;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.baselinecorrection.Activator;
import com.solrotra.nmr.process.baselinecorrection.algorithm.AutoBaselineProcess;
import com.solrotra.nmr.process.baselinecorrection.handlers.ArplsBlFigManager;
import com.solrotra.nmr.process.baselinecorrection.others.DefaultBLValue;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.models.helper.SpecXUnit;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;
import com.solrotra.nmr.process.diagram2d.controller.DiagEditPart2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.DiagDataUtils2D;
import com.solrotra.nmr.process.diagram2d.others.EditPart2DUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

public class ArplsAutoBlView extends AbstractBLCView {
	/**
	 * Selects the default parameters in initValues (1 or 2) and is passed to AutoBaselineProcess;
	 * for 2 on 1D data it also triggers the background lambda estimate.
	 */
	private int bcType = 1;
	private String title = null;
	/**
	 * Real factor value; the spinner shows it multiplied by cwtRatio, so 0.1f is shown as 1000 and
	 * the spinner range 1..9999 maps to 0.0001..0.9999.
	 */
	private Float cwtFactor;
	/**
	 * Exponent of lambda, matching the "Lambda(10^)" label; it is written from the background job
	 * as well as from the UI thread.
	 */
	private Integer lamda;
	private Spinner cwtFactorText;// 平滑因子
	private Spinner lamdaText; // Lambda

	private Button allRangeButton = null;// 全部谱线
	private Button displayRangeButton = null;// 显示区域
	private Button customRangeButton = null;// 自定义区域
	private Text fromText = null;
	private Text toText = null;
	private Text fromText2 = null;
	private Text toText2 = null;

	private Button resetButton = null;
	private Button undoButton = null;
	private Button previewButton = null;
	private Button applyButton;
	private Button exitButton;

	private WorkSpace workSpace = null;
	private ArplsBlFigManager figManager = null;
	private final float cwtRatio = 10000;

	/**
	 * Snapshot taken at construction; resetProcess restores from it so every reset returns to the
	 * data as it was when the view opened.
	 */
	private float[][][] originalSpec = null;
	/**
	 * One-step undo buffer: set before apply or reset changes the data, consumed and cleared by
	 * undoProcess.
	 */
	private float[][][] lastSpec = null;

	/**
	 * The figure manager is built with the constructor's bcType, so a later setBcType does not
	 * reach it.
	 */
	public ArplsAutoBlView(int bcType) {
		workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		originalSpec = workSpace.getSpectrumData().getAllDatas();
		figManager = new ArplsBlFigManager(bcType);
		this.bcType = bcType;
	}

	@Override
	public void createProcessView(Composite parent) {

		// scroll composite
		ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SMOOTH);
		// The inner composite is sized by setMinSize at the end, so scroll bars only appear when
		// the panel is smaller than its content.
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		Composite comp = new Composite(scroComp, SWT.BORDER | SWT.SMOOTH);
		comp.setLayoutData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		comp.setLayout(layout);

		title = "MARPLS";
		Label label = SWTUtils.addLabel(comp, Messages.baselineCorrection + " (" + title + ")");
		label.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));
		// param group
		Group group1 = new Group(comp, SWT.NONE);
		group1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group1.setLayout(new GridLayout(2, false));

		// The spinner holds an integer, so the label marks the shown value as scaled by 1E-4, the
		// inverse of cwtRatio.
		SWTUtils.addLabel(group1, Messages.cwtFactor + "(*E-4) ", new GridData(SWT.FILL, SWT.FILL, true, false));
		cwtFactorText = new Spinner(group1, SWT.BORDER);
		cwtFactorText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		cwtFactorText.setMinimum(1);
		cwtFactorText.setMaximum(9999);
		cwtFactorText.setTextLimit(4);

		String cwtInfo = Messages.ArplsAutoBlView_cwtFactorInfo;
		SWTUtils.addLabel(group1, cwtInfo, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		Label labelS = new Label(group1, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelS.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		SWTUtils.addLabel(group1, "Lambda(10^) ", new GridData(SWT.FILL, SWT.FILL, true, false));
		lamdaText = new Spinner(group1, SWT.BORDER);
		lamdaText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		lamdaText.setMinimum(5);
		lamdaText.setMaximum(15);
		lamdaText.setTextLimit(2);

		String lamadaInfo = Messages.ArplsAutoBlView_lamadaInfo;
		SWTUtils.addLabel(group1, lamadaInfo, new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		// 区域选择
		Group group3 = new Group(comp, SWT.NONE);
		group3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		group3.setLayout(new GridLayout(2, false));

		GridData gridData3 = new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1);

		allRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_all, gridData3, SWT.RADIO);
		displayRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_display, gridData3, SWT.RADIO);
		customRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_custom,
				new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1), SWT.RADIO);

		// region
		Group group4 = new Group(group3, SWT.NONE);
		group4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Five columns fit one "From / value / To / value / (ppm)" row; 2D data gets a second row
		// for F1.
		group4.setLayout(new GridLayout(5, false));

		CommonStruct.Dimension dimension = workSpace.getDimension(CommonStruct.ParaType.PROC);
		// fromText and toText hold the F2 (x) range; fromText2 and toText2 are created only for 2D
		// and hold F1 (y), so they stay null in 1D.
		if (dimension == CommonStruct.Dimension.DIM_1) {
			SWTUtils.addLabel(group4, "From:", new GridData(SWT.LEFT, SWT.FILL, false, false));
			fromText = SWTUtils.addText(group4, "");
			SWTUtils.addLabel(group4, "To:", new GridData(SWT.LEFT, SWT.FILL, false, false));
			toText = SWTUtils.addText(group4, "");
			SWTUtils.addLabel(group4, "(ppm)", new GridData(SWT.LEFT, SWT.FILL, false, false));
		} else if (dimension == CommonStruct.Dimension.DIM_2) {
			SWTUtils.addLabel(group4, "F2 From:", new GridData(SWT.LEFT, SWT.FILL, false, false));
			fromText = SWTUtils.addText(group4, "");
			SWTUtils.addLabel(group4, "To:", new GridData(SWT.LEFT, SWT.FILL, false, false));
			toText = SWTUtils.addText(group4, "");
			SWTUtils.addLabel(group4, "(ppm)", new GridData(SWT.LEFT, SWT.FILL, false, false));

			SWTUtils.addLabel(group4, "F1 From:", new GridData(SWT.LEFT, SWT.FILL, false, false));
			fromText2 = SWTUtils.addText(group4, "");
			SWTUtils.addLabel(group4, "To:", new GridData(SWT.LEFT, SWT.FILL, false, false));
			toText2 = SWTUtils.addText(group4, "");
			SWTUtils.addLabel(group4, "(ppm)", new GridData(SWT.LEFT, SWT.FILL, false, false));
		}
		SWTUtils.addLabel(group4, "", new GridData(SWT.LEFT, SWT.FILL, false, false, 4, 1));

		// button
		Composite composite2 = new Composite(comp, SWT.NONE);
		composite2.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		composite2.setLayout(new GridLayout(5, true));

		String path = "/resource/icons/";
		resetButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "reset25.png"));
		resetButton.setBounds(resetButton.getImage().getBounds());
		resetButton.setToolTipText(Messages.ArplsAutoBlView_reset);

		undoButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "undo25.png"));
		undoButton.setBounds(undoButton.getImage().getBounds());
		undoButton.setToolTipText(Messages.ArplsAutoBlView_undo);

		previewButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "preview25.png"));
		previewButton.setBounds(previewButton.getImage().getBounds());
		previewButton.setToolTipText(Messages.ArplsAutoBlView_preview);
		// In 2D the baseline is not previewed by button; applyProcess computes it directly there.
		if (dimension == CommonStruct.Dimension.DIM_2) {
			previewButton.setEnabled(false);
		}

		applyButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "save25.png"));
		applyButton.setBounds(applyButton.getImage().getBounds());
		applyButton.setToolTipText(Messages.Apply);

		exitButton = SWTUtils.addButton(composite2, "", new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "exit25.png"));
		exitButton.setBounds(exitButton.getImage().getBounds());
		exitButton.setToolTipText(Messages.Exit);

		// init value
		initValues();

		// Content is set before measuring so the minimum size reflects the fully built panel.
		scroComp.setContent(comp);
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	// init value
	private void initValues() {
		// Defaults depend on both bcType and dimension; for example bcType 1 on 1D gives factor
		// 0.1 and lambda 10^8, on 2D factor 0.008 and 10^6.
		if (bcType == 1) {
			if (CommonStruct.Dimension.DIM_1 == workSpace.getDimension(CommonStruct.ParaType.PROC)) {
				cwtFactor = 0.1f;// default
				lamda = 8;
			} else { // 2D
				cwtFactor = 0.008f;// default
				lamda = 6;
			}
		} else if (bcType == 2) {
			if (CommonStruct.Dimension.DIM_1 == workSpace.getDimension(CommonStruct.ParaType.PROC)) {
				cwtFactor = 0.0003f;// default
				lamda = DefaultBLValue.iarplse_1D_lamda;
				// Controls are locked so no edit or apply can run while the lambda estimate is
				// pending.
				this.setControlEnable(false);
				// the optimal lambda is computed in the background; listeners are added once it is done
				final float[] data = getTargetData();
				Job job = new Job("Calculating lamda") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						NMRLog.info("Calculating the optimal lambda, please wait...");
						IAlgorithm algorithm = Activator.getAlgorithm();
						final BaseLineInfo bcInfo = algorithm.getBaseLineInfo1DByIArpls(data, cwtFactor, null);
						// The algorithm returns lambda itself, while the field holds the exponent,
						// so it is truncated toward zero: 3.2e7 gives log10 7.5, stored as 7.
						lamda = (int) Math.log10(bcInfo.lamada);
						NMRLog.info("Optimal lambda is " + lamda);
						// Widget updates must happen on the UI thread, so the result is posted
						// back with asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The selection is set before the listeners are attached, so this
								// change does not trigger a second baseline computation.
								lamdaText.setSelection(Math.round(lamda));
								setControlEnable(true);
								// Draws the baseline the job already computed instead of
								// recomputing it from the spinners.
								updateBLFigure(bcInfo.baseLine);
								ArplsAutoBlView.this.addControlListeners();
							}
						});
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			} else { // 2D
				cwtFactor = 0.008f;// default
				lamda = 6;
			}
		}
		// Converts the real factor to the spinner's integer scale: 0.0003 times 10000 is shown as
		// 3, and 0.008 is shown as 80.
		cwtFactorText.setSelection(Math.round(cwtFactor * cwtRatio));
		lamdaText.setSelection(Math.round(lamda));

		cwtFactorText.setToolTipText("min:" + cwtFactorText.getMinimum() + " max:" + cwtFactorText.getMaximum());
		lamdaText.setToolTipText("min:" + lamdaText.getMinimum() + " max:" + lamdaText.getMaximum());
		allRangeButton.setSelection(true);

		// 更新控件
		float[] displayPPM = this.getDisplayRange();
		fromText.setText(FormatUtil.doubleToString(displayPPM[0], 2));
		toText.setText(FormatUtil.doubleToString(displayPPM[1], 2));
		if (workSpace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_2) {
			fromText2.setText(FormatUtil.doubleToString(displayPPM[2], 2));
			toText2.setText(FormatUtil.doubleToString(displayPPM[3], 2));
		}

		// The region texts are only editable while the custom range radio is chosen; the initial
		// choice is all points.
		setRegionTextEnable(false);

		// 默认显示基线
		if (bcType != 2
				|| CommonStruct.Dimension.DIM_1 != workSpace.getDimension(CommonStruct.ParaType.PROC)) {
			this.updateBLFigure();
			this.addControlListeners();
		}
	}

	/**
	 * Called exactly once per view, either at the end of initValues or from the lambda job's
	 * callback; calling it again would register duplicate listeners.
	 */
	private void addControlListeners() {
		cwtFactorText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Both spinners are reread on either change so cwtFactor and lamda always match
				// what is shown before the baseline is redrawn.
				cwtFactor = (float) cwtFactorText.getSelection() / cwtRatio;
				lamda = lamdaText.getSelection();
				updateBLFigure();
			}
		});
		lamdaText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				cwtFactor = (float) cwtFactorText.getSelection() / cwtRatio;
				lamda = lamdaText.getSelection();
				updateBLFigure();
			}
		});
		resetButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				resetProcess();
			}
		});
		undoButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				undoProcess();
			}
		});
		previewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateBLFigure();
			}
		});
		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyProcess();
			}
		});
		exitButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dispose();
			}
		});
		allRangeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to the radio being cleared as well as to the one
				// being chosen, so only the newly chosen button acts.
				if (allRangeButton.getSelection()) {
					setRegionTextEnable(false);
					updateBLFigure();
				}
			}
		});
		displayRangeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (displayRangeButton.getSelection()) {
					setRegionTextEnable(false);
					updateBLFigure();
				}
			}
		});
		customRangeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (customRangeButton.getSelection()) {
					setRegionTextEnable(true);
					updateBLFigure();
				}
			}
		});
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Typed region bounds take effect only when Enter is pressed, not on every
				// keystroke.
				if (e.keyCode == SWT.CR) {
					updateBLFigure();
				}
			}
		};
		ModifyListener modifyListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				figManager.removeFeedback();
			}
		};

		fromText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		fromText.addKeyListener(keyListener);
		toText.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		toText.addKeyListener(keyListener);
		// The F1 texts exist only for 2D data.
		if (fromText2 != null) {
			fromText2.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
			fromText2.addKeyListener(keyListener);
			toText2.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
			toText2.addKeyListener(keyListener);
		}
	}

	/**
	 * Toggles only the ppm region texts; the radios remain usable.
	 */
	private void setRegionTextEnable(boolean enable) {
		fromText.setEnabled(enable);
		toText.setEnabled(enable);
		if (fromText2 != null) {
			fromText2.setEnabled(enable);
			toText2.setEnabled(enable);
		}
	}

	// ========================================================================
	// event

	/*
	 * 作出的结果是没有基线的谱
	 */
	private void applyProcess() {
		// lastSpec is captured before any change so undoProcess can restore the state prior to
		// this apply.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		SpectrumData spectrumData = workSpace.getSpectrumData();
		lastSpec = spectrumData.getAllDatas();
		if (workSpace.getDimension(CommonStruct.ParaType.PROC) == CommonStruct.Dimension.DIM_1) {
			// In 1D only the selected trace is corrected, using the baseline last computed by the
			// figure manager.
			int index = EditPartUtils.getSelectedIndex();
			Trace trace = spectrumData.getTrace(index);
			float[] bcData = figManager.getBcData();
			// The baseline exists only after a preview or redraw; without it nothing is changed.
			if (bcData == null) {
				NMRLog.warn(Messages.ArplsAutoBlView_previewFirst);
				return;
			}
			// The same baseline array is subtracted from both the real and imaginary parts of the
			// trace.
			float[] realData = MathUtils.subtract(trace.getRealData(), bcData);
			float[] imagData = MathUtils.subtract(trace.getImagData(), bcData);
			trace.setTraceData(realData, imagData);
		} else {
			try {
				// The spinners are reread here because the 2D path does not depend on a previous
				// preview.
				cwtFactor = (float) cwtFactorText.getSelection() / cwtRatio;
				lamda = lamdaText.getSelection();
			} catch (Exception e) {
				return;
			}
			NmrDPLog.proLogger().info("Start auto processing");
			AutoBaselineProcess autoBaselineProcess = new AutoBaselineProcess();
			autoBaselineProcess.setParams(workSpace.getParameterSet("procpara"), workSpace.getParameterSet("procparas"),
					workSpace.getParameterSet("acquparas"));
			autoBaselineProcess.setBCType(bcType);
			autoBaselineProcess.setCwtFactor(cwtFactor);
			autoBaselineProcess.setLamadaFactor(lamda);
			// A null range, such as an empty or unparsable custom region, aborts the apply without
			// processing.
			int[] range = getCurrRangeIndex(workSpace);
			if (range == null)
				return;
			// Range order is [minX, maxX, minY, maxY] as built by getCurrRangeIndex.
			autoBaselineProcess.executeForPart(spectrumData, range[0], range[1], range[2], range[3]);
		}
		NmrDPLog.proLogger().info("Finish auto processing");
		// Refreshes the displayed spectrum and clears the preview overlay, which no longer matches
		// the corrected data.
		NmrDataUpdater.UpdateSpec(id, false);
		figManager.removeFeedback();
	}

	private void undoProcess() {
		// Only one step is kept; a second undo after a successful one does nothing.
		if (lastSpec == null) {
			return;
		}
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		SpectrumData spectrumData = workSpace.getSpectrumData();
		spectrumData.setData(lastSpec);
		// Cleared so the same snapshot cannot be restored twice.
		lastSpec = null;
		NmrDataUpdater.UpdateSpec(id, false);
		figManager.removeFeedback();
	}

	private void resetProcess() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		SpectrumData spectrumData = workSpace.getSpectrumData();
		// The current data is kept first so a reset can itself be undone.
		lastSpec = spectrumData.getAllDatas();
		// originalSpec is passed through cloneData rather than handed over directly, so later
		// edits on the workspace data start from a separate array.
		spectrumData.setData(cloneData(originalSpec));
		NmrDataUpdater.UpdateSpec(id, false);
		figManager.removeFeedback();
	}

	// ========================================================================
	// abstract method
	@Override
	protected void createProcessToolbar(Composite parent) {
	}

	@Override
	protected ProcessState getProcessState() {
		return ProcessState.ArplsAutoBaselineCorrection;
	}

	/**
	 * Recomputes the preview baseline from the target's real data with the current factor and
	 * lambda, limited to the x index range; a null range leaves the figure as it is.
	 */
	private void updateBLFigure() {
		DiagEditPart targetEditPart = this.getTargetEditPart();
		if (targetEditPart != null) {
			DiagData dd = (DiagData) targetEditPart.getModel();
			int[] range = getCurrRangeIndex(getWorkspace());
			if (range == null)
				return;
			// Only the x bounds are passed; the y bounds from getCurrRangeIndex are not used for
			// the preview.
			figManager.updateBaseLineFigure(dd.getTrace().getRealData(), cwtFactor, lamda, range[0], range[1]);
		}
	}

	/**
	 * Draws an already computed baseline, as delivered by the lambda job.
	 */
	private void updateBLFigure(float[] bcData) {
		figManager.updateBaseLineFigure(bcData);
	}

	/**
	 * Returns the real part of the target edit part's trace, or null when there is no target.
	 */
	private float[] getTargetData() {
		DiagEditPart targetEditPart = this.getTargetEditPart();
		if (targetEditPart != null) {
			DiagData dd = (DiagData) targetEditPart.getModel();
			return dd.getTrace().getRealData();
		}
		return null;
	}

	/**
	 * Removes the preview, saves the workspace spectrum data under its data set id, writes a log
	 * entry tagged with the panel title, and then lets the superclass finish disposal.
	 */
	@Override
	public void dispose() {
		figManager.removeFeedback();
		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(workSpace);
		SpectrumData spectrumData = workSpace.getSpectrumData();
		WorkSpaceUtils.save(spectrumData, id);
		DPLog.write(id.filePath, id.treePath, DPLog.getConsole(workSpace), title + " semi-automatic baseline correction",
				"");
		super.dispose();
	}

	@Override
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart, ISelection selection) {
		// Only selection changes inside the same workbench part are handled; a switch to another
		// part is ignored.
		if (oldPart == newPart) {
			StructuredSelection structSelection = StructuredSelection.EMPTY;
			if (selection != null && selection instanceof StructuredSelection) {
				structSelection = (StructuredSelection) selection;
			}
			if (structSelection.isEmpty()) {
				return;
			}
			// The 1D data edit part of the selected container becomes the new target, and the
			// baseline is redrawn for it unless it is already the current target.
			if (structSelection.getFirstElement() instanceof DiagContainerEditPart) {
				DiagEditPart targetEditPart = (DiagEditPart) ((DiagContainerEditPart) structSelection.getFirstElement())
						.getEditPart(DPElementType.DiagData1D);
				if (this.targetEditPart != null && this.targetEditPart == targetEditPart) {
					return; // 仍然是当前的editPart
				}
				this.targetEditPart = targetEditPart;
				updateBLFigure();
			}
		}
	}

	/**
	 * 获取当前显示范围的谱线索引
	 * 
	 * @Title: getCurrRangeIndex
	 * @Description: 1、1D工作区索引范围[index1, index2, 0, 0]；2、2D工作区索引范围[index1, index2,
	 *               index3, index4]
	 * @param workSpace
	 * @return: int[]
	 */
	protected int[] getCurrRangeIndex(WorkSpace workSpace) {
		if (workSpace == null) {
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return null;
		}
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if (spectrumData == null) {
			NmrDPLog.proLogger().error("No spectrum data.");
			return null;
		}
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		int startX = 0, startY = 0; // 谱线显示起始索引
		int endX = 0, endY = 0; // 谱线显示终点索引

		// A DiagEditorPage means a 1D spectrum editor; any other editor is treated as 2D.
		if (editor instanceof DiagEditorPage) {
			DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
			if (targetEditPart == null)
				return null;
			startX = 0;
			// The default range is all points, 0 to pointNum - 1, which is what the "all" radio
			// uses.
			endX = spectrumData.getPointNum() - 1;
			DiagData targetModel = (DiagData) targetEditPart.getModel();
			if (displayRangeButton.getSelection()) {// 可见区域
				startX = (int) targetModel.getStartX();
				endX = (int) targetModel.getEndX();
			} else if (customRangeButton.getSelection()) {// 自定义区域
				if (fromText.getText().isEmpty() || toText.getText().isEmpty()) {
					NMRLog.error(Messages.ArplsAutoBlView_regionEmpty);
					return null;
				}
				float startPPM, endPPM;
				try {
					startPPM = Float.valueOf(fromText.getText());
					endPPM = Float.valueOf(toText.getText());
				} catch (NumberFormatException ex) {
					NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
					return null;
				}
				// Custom ppm bounds are mapped to point indices through the model and passed
				// through checkIndex with the point count.
				startX = (int) DiagDataUtils.getIndexByXValue(targetModel, startPPM);
				endX = (int) DiagDataUtils.getIndexByXValue(targetModel, endPPM);
				int[] rangeX = checkIndex(startX, endX, spectrumData.getPointNum());
				startX = rangeX[0];
				endX = rangeX[1];
			}
			// min/max normalize the order, so from/to given in either direction still yield an
			// ascending range: startX 700 and endX 300 give [300, 700, 0, 0].
			return new int[] { Math.min(startX, endX), Math.max(startX, endX), 0, 0 };
		} else {
			DiagEditPart2D targetEditPart = EditPart2DUtils.getTargetDiagEditPart2D(editor);
			if (targetEditPart == null)
				return null;
			startX = 0;
			endX = spectrumData.getPointNum() - 1;
			startY = 0;
			endY = spectrumData.getTraceNum() - 1;

			DiagData2D targetModel = (DiagData2D) targetEditPart.getModel();
			if (displayRangeButton.getSelection()) {// visible
				startX = (int) targetModel.getStartX();
				endX = (int) targetModel.getEndX();
				// Y值是dis的时候N->0，所以这里进行转换：row = pNum - 1 - row
				startY = spectrumData.getTraceNum() - 1 - (int) targetModel.getStartY();
				endY = spectrumData.getTraceNum() - 1 - (int) targetModel.getEndY();
			} else if (customRangeButton.getSelection()) {// 自定义区域
				if (fromText.getText().isEmpty() || toText.getText().isEmpty() || fromText2.getText().isEmpty()
						|| toText2.getText().isEmpty()) {
					NMRLog.error(Messages.ArplsAutoBlView_regionEmpty);
					return null;
				}
				float startPPM1, startPPM2, endPPM1, endPPM2;
				try {
					startPPM1 = Float.valueOf(fromText.getText());
					startPPM2 = Float.valueOf(fromText2.getText());
					endPPM1 = Float.valueOf(toText.getText());
					endPPM2 = Float.valueOf(toText2.getText());
				} catch (NumberFormatException ex) {
					NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
					return null;
				}
				// F2 values from fromText/toText form the point's x and F1 values from
				// fromText2/toText2 form its y, converted in ppm units.
				PrecisionPoint startPoint = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(startPPM1, startPPM2),
						targetModel, SpecXUnit.ppm.toString());
				PrecisionPoint endPoint = DiagDataUtils2D.getIndexByValue(new PrecisionPoint(endPPM1, endPPM2),
						targetModel, SpecXUnit.ppm.toString());
				startX = startPoint.x;
				startY = startPoint.y;
				endX = endPoint.x;
				endY = endPoint.y;

				int[] rangeX = checkIndex(startX, endX, spectrumData.getPointNum());
				// Each axis is passed through checkIndex with its own size: point count for x,
				// trace count for y.
				int[] rangY = checkIndex(startY, endY, spectrumData.getTraceNum());
				startX = rangeX[0];
				endX = rangeX[1];
				startY = rangY[0];
				endY = rangY[1];
			}
			return new int[] { Math.min(startX, endX), Math.max(startX, endX), Math.min(startY, endY),
					Math.max(startY, endY) };
		}
	}

	public int getBcType() {
		return bcType;
	}

	/**
	 * Changes only the field read by initValues and applyProcess; the figure manager keeps the
	 * type given to the constructor.
	 */
	public void setBcType(int bcType) {
		this.bcType = bcType;
	}

	/**
	 * Covers every interactive control, including exit, so the panel cannot be closed while the
	 * lambda job is running.
	 */
	private void setControlEnable(boolean enabled) {
		cwtFactorText.setEnabled(enabled);
		lamdaText.setEnabled(enabled);
		allRangeButton.setEnabled(enabled);
		displayRangeButton.setEnabled(enabled);
		customRangeButton.setEnabled(enabled);
		resetButton.setEnabled(enabled);
		undoButton.setEnabled(enabled);
		previewButton.setEnabled(enabled);
		applyButton.setEnabled(enabled);
		exitButton.setEnabled(enabled);
	}

}
