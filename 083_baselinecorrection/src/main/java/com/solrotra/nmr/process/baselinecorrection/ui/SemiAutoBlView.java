/*
 * Runs a side panel for semi-automatic baseline correction of 1D spectra. The constructor takes a
 * snapshot of the active workspace's spectrum and installs a SemiAutoBLTool that shares one
 * SemiBlFigHandler, whose ISemiAutoBaselineCorrect holds the fitted baseline. Widget events go
 * through widgetSelected and modifyText into initBaseLine, updateBaseLine or initBaseLineAndView.
 * These pass the target trace's real data, the peak type and the index range from
 * getCurrRangeIndex to the algorithm, then show the baseline as a figure. applyProcess subtracts
 * that baseline from the selected trace, resetProcess and undoProcess swap whole spectrum data
 * through originalSpec and lastSpec, and dispose stores the data, logs the step and restores the
 * editor's default tool.
 */
package com.solrotra.nmr.process.baselinecorrection.ui;

import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.FormatUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.ISemiAutoBaselineCorrect;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.Trace;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.process.baselinecorrection.handlers.SemiBlFigHandler;
import com.solrotra.nmr.process.baselinecorrection.others.Messages;
import com.solrotra.nmr.process.baselinecorrection.tool.SemiAutoBLTool;
import com.solrotra.nmr.process.common.diagram.NmrDataUpdater;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.DPLog;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.common.utils.WorkSpaceUtils;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editor.DiagEditorPage;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.helper.DiagDataUtils;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Acts as its own SelectionListener and ModifyListener, so widgetSelected and modifyText both
 * branch on the event source to decide which widget fired.
 */
public class SemiAutoBlView extends AbstractBLCView implements SelectionListener, ModifyListener {

	
	private Spinner noiseFactorSpinner = null;
	private Spinner cwtFactorSpinner = null;
	
	private Button noiseAutoBtn = null;
	private Button cwtAutoBtn = null;
	
	private Button selPeakButton = null;
	private Button selBaseLineButton = null;
	
	private Button allRangeButton = null;
	private Button displayRangeButton = null;
	private Button customRangeButton = null;
	
	private Text fromText1 = null;
	private Text toText1 = null;
	
	private Button resetButton = null;
	private Button undoButton = null;
	private Button previewButton = null;
	private Button applyButton;
	private Button exitButton;
	
	/**
	 * Scales the cwt factor to the integer spinner and back, matching the "(*E-4)" label: a factor
	 * of 0.0025 shows as 25, and 25 reads back as 25 / 10000 = 0.0025. Math.round drops anything
	 * finer than 1E-4, so 0.00254 becomes 25.
	 */
	private final float cwtRatio = 10000f;
	
	private WorkSpace workSpace = null;
	/**
	 * Spectrum data taken from the active workspace when the view is built; resetProcess restores
	 * from it.
	 */
	private float[] []  []  originalSpec = null;
	/**
	 * One step of undo: set by resetProcess and applyProcess, consumed and cleared by undoProcess.
	 */
	private float[] []  []  lastSpec = null;
	
	private DiagCommonEditor editor = null;
	
	private SemiBlFigHandler semiBlFigHandler = null;
	
	public SemiAutoBlView() {
		// initial
		workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		// Taken before any correction is applied, so reset returns to the data as it was when the
		// view opened.
		originalSpec = workSpace.getSpectrumData().getAllDatas();
		
		// install the semi-automatic baseline tool on the active diagram editor
		editor = DPUtils.getActiveGraphicalEditor();
		// Created before the editor check, so the handler is never null in later methods even when
		// no tool gets installed.
		semiBlFigHandler = new SemiBlFigHandler();
		// With no DiagEditorPage, no tool is installed.
		if(editor == null || !(editor instanceof DiagEditorPage)){
			return;
		}
		
		// The tool and this view share the same handler, so picks made on the diagram and the
		// panel's buttons act on one baseline state.
		editor.getEditDomain().setActiveTool(new SemiAutoBLTool(semiBlFigHandler));	
	}

	@Override
	protected void createProcessToolbar(Composite parent) {
		// empty, create process view
	}
	
	@Override
	public void createProcessView(final Composite parent) {
		
		// The scrolled wrapper plus setMinSize at the end make scrollbars appear only when the
		// panel is smaller than its content.
		final ScrolledComposite scroComp = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SMOOTH);
		scroComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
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
		
		Label label = SWTUtils.addLabel(comp, Messages.baselineCorrection + " (BRCI)");
		label.setFont(ResourcesBuffer.getFont("Arial",14, SWT.NULL));
		
		Group group1 = new Group(comp, SWT.NONE);
		group1.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false) );
		group1.setLayout(new GridLayout(3, false));
		
		//----------------group 1--------------------
		SWTUtils.addLabel(group1, Messages.noiseFactor, new GridData(GridData.FILL, GridData.FILL, true, false) );
		noiseFactorSpinner = new Spinner(group1, SWT.BORDER);
		noiseFactorSpinner.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false) );
		// Limits the noise factor to 1..99; setTextLimit(2) matches this by allowing two digits at
		// most.
		noiseFactorSpinner.setMinimum(1);
		noiseFactorSpinner.setMaximum(99);
		noiseFactorSpinner.setTextLimit(2); //最多输入两位数字
		noiseAutoBtn = SWTUtils.addButton(group1, Messages.auto, new GridData(GridData.FILL, GridData.FILL, false, false) , SWT.CHECK
					);
		
		String info1 = Messages.SemiAutoBlView_noiseFactorInfo;
		SWTUtils.addLabel(group1, info1, new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1) );
		Label labelS = new Label(group1, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelS.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1));
		
		SWTUtils.addLabel(group1, Messages.cwtFactor + "(*E-4) ", new GridData(GridData.FILL, GridData.FILL, true, false) );
		cwtFactorSpinner = new Spinner(group1, SWT.BORDER);
		cwtFactorSpinner.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false) );
		// Allows 1..9999, so the cwt factor can range from 0.0001 to 0.9999 through cwtRatio.
		cwtFactorSpinner.setMinimum(1);
		cwtFactorSpinner.setMaximum(9999);
		cwtFactorSpinner.setTextLimit(4);
		cwtAutoBtn = SWTUtils.addButton(group1, Messages.auto, new GridData(GridData.FILL, GridData.FILL, false, false) , SWT.CHECK
		);
		
		noiseFactorSpinner.setToolTipText("min:1 max:99");
		cwtFactorSpinner.setToolTipText("min:1 max:9999");
		
		String cwtInfo = Messages.ArplsAutoBlView_cwtFactorInfo;
		SWTUtils.addLabel(group1, cwtInfo, new GridData(GridData.FILL, GridData.FILL, true, false, 3, 1) );
		
		Group group2 = new Group(comp, SWT.NONE);
		GridData gridData2 = new GridData(GridData.FILL, GridData.FILL, true, false);
		group2.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false) );
		group2.setLayout(new GridLayout(2, true));
		selPeakButton = SWTUtils.addButton(group2, Messages.SemiAutoBlView_selectPeaksButton, gridData2, SWT.RADIO);
		selPeakButton.setSelection(true);
		// Only the peaks radio gets a listener. SWT sends a selection event to the radio being
		// deselected as well, so choosing the baseline radio still reaches widgetSelected with
		// getSelection() false and sets peak mode off.
		selPeakButton.addSelectionListener(this);
		SWTUtils.addButton(group2, Messages.SemiAutoBlView_selectBaselineButton, gridData2, SWT.RADIO);
		
		Group group3 = new Group(comp, SWT.NONE);
		group3.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false) );
		group3.setLayout(new GridLayout(1, true));
		GridData gridData3 = new GridData(GridData.FILL, GridData.FILL, true, false);
		allRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_all, gridData3, SWT.RADIO);
		displayRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_display, gridData3, SWT.RADIO);
		customRangeButton = SWTUtils.addButton(group3, Messages.SemiAutoBlView_custom, gridData3, SWT.RADIO);
		
		Group group4 = new Group(group3, SWT.NONE);
		group4.setLayoutData( new GridData(GridData.FILL, GridData.FILL, true, false) );
		group4.setLayout(new GridLayout(5, false));
		
		// Read once while building the panel; used only to disable preview for 2D data.
		CommonStruct.Dimension dimension = getWorkspace().getDimension(CommonStruct.ParaType.PROC);
		SWTUtils.addLabel(group4, "From:", new GridData(SWT.LEFT, GridData.FILL, false, false) );
		fromText1 = SWTUtils.addText(group4, "");
		SWTUtils.addLabel(group4, "To:", new GridData(SWT.LEFT, GridData.FILL, false, false) );
		toText1 = SWTUtils.addText(group4, "");
		SWTUtils.addLabel(group4, "(ppm)", new GridData(SWT.LEFT, GridData.FILL, false, false) );
		
		Composite composite2 = new Composite(comp, SWT.NONE);
		composite2.setLayoutData( new GridData(GridData.FILL, SWT.BEGINNING, true, false) );
		composite2.setLayout(new GridLayout(5, true));
		String path = "/resource/icons/";
		resetButton = SWTUtils.addButton(composite2, "", new GridData(GridData.FILL, GridData.FILL, false, false ),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "reset25.png"));
		// Sizes each icon button to its image bounds.
		resetButton.setBounds(resetButton.getImage().getBounds());
		resetButton.setToolTipText(Messages.ArplsAutoBlView_reset);
		
		undoButton = SWTUtils.addButton(composite2, "", new GridData(GridData.FILL, GridData.FILL, false, false),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "undo25.png"));
		undoButton.setBounds(undoButton.getImage().getBounds());
		undoButton.setToolTipText(Messages.ArplsAutoBlView_undo);
		
		previewButton = SWTUtils.addButton(composite2, "", new GridData(GridData.FILL, GridData.FILL, false, false),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "preview25.png"));
		previewButton.setBounds(previewButton.getImage().getBounds());
		previewButton.setToolTipText(Messages.ArplsAutoBlView_preview);
		
		if(dimension == CommonStruct.Dimension.DIM_2) {
			// not support 2d data now
			previewButton.setEnabled(false);
		}
		
		applyButton = SWTUtils.addButton(composite2, "", new GridData(GridData.FILL, GridData.FILL, true, false),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "save25.png"));
		applyButton.setBounds(applyButton.getImage().getBounds());
		applyButton.setToolTipText(Messages.Apply);
		
		exitButton = SWTUtils.addButton(composite2, "", new GridData(GridData.FILL, GridData.FILL, true, false),
				ResourcesBuffer.getImage("com.solrotra.nmr.process.baselinecorrection", path + "exit25.png"));
		exitButton.setBounds(exitButton.getImage().getBounds());
		exitButton.setToolTipText(Messages.Exit);
		scroComp.setContent(comp);
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	@Override
	protected void init() {
		super.init();
		
		// Runs before the spinners are filled, so the values read back below are the automatically
		// computed factors, not the defaults.
		initBaseLine();
		
		// Fallback values used only when the handler has no algorithm object.
		int noiseFactor = 4;
		float cwtFactor = 0;
		ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
		if(correct != null) {
			noiseFactor = correct.getNoiseFactor();
			cwtFactor = correct.getCwtFactor();
		}
		
		noiseFactorSpinner.setSelection(noiseFactor);
		// Both spinners start disabled because both auto boxes start checked; they become editable
		// only when the matching auto box is cleared.
		noiseFactorSpinner.setEnabled(false);
		cwtFactorSpinner.setSelection(Math.round(cwtFactor * cwtRatio));
		cwtFactorSpinner.setEnabled(false);
		
		noiseAutoBtn.setSelection(true);		
		cwtAutoBtn.setSelection(true);	
		allRangeButton.setSelection(true);
		
		// Fills the custom range fields with the displayed ppm range so they hold a sensible
		// starting value if custom is chosen later.
		float[] displayPPM = getDisplayRange();
		fromText1.setText(FormatUtil.doubleToString(displayPPM[0], 2));
		toText1.setText(FormatUtil.doubleToString(displayPPM[1], 2));
		fromText1.setEnabled(false);
		toText1.setEnabled(false);
	}
	
	/**
	 * Runs when the selected container changes: the new data gets a fresh baseline and automatic
	 * factors.
	 */
	private void specDataChanged() {
		initBaseLineAndView();
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		
		addControlListeners();
	}
	
	/**
	 * Registers the view as listener on every control it branches on in widgetSelected and
	 * modifyText.
	 */
	private void addControlListeners() {
		this.noiseFactorSpinner.addModifyListener(this);
		this.noiseAutoBtn.addSelectionListener(this);
		this.cwtFactorSpinner.addModifyListener(this);
		this.cwtAutoBtn.addSelectionListener(this);
		this.allRangeButton.addSelectionListener(this);
		this.displayRangeButton.addSelectionListener(this);
		this.customRangeButton.addSelectionListener(this);
		this.resetButton.addSelectionListener(this);
		this.undoButton.addSelectionListener(this);
		this.previewButton.addSelectionListener(this);
		this.applyButton.addSelectionListener(this);
		this.exitButton.addSelectionListener(this);
		// editing the range clears the baseline feedback
		ModifyListener modifyListener = new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				// Any edit to a range field drops the shown baseline until it is recomputed, so a
				// figure never shows a range the fields no longer hold.
				semiBlFigHandler.removeFeedback();
			}
		
		};
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// key enter
				if(e.keyCode == SWT.CR) {
					// Enter in either range field recomputes with the typed range and resets both
					// factors to automatic.
					initBaseLineAndView();
				}
			}
		};
		
		// The float verify listener limits what can be typed, but getCurrRangeIndex still catches
		// NumberFormatException for text that is not a full number.
		fromText1.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		fromText1.addModifyListener(modifyListener);
		fromText1.addKeyListener(keyListener);
		toText1.addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		toText1.addModifyListener(modifyListener);
		toText1.addKeyListener(keyListener);
	}
	
	@Override
	protected void removeListeners() {
		super.removeListeners();
		
		// Closing the editor disposes the view's widgets before dispose() runs.
		if (!noiseFactorSpinner.isDisposed())
			removeControlListeners();
	}
	
	/**
	 * Removes the listeners on the factor spinners, auto boxes and range radios.
	 */
	private void removeControlListeners() {
		this.noiseFactorSpinner.removeModifyListener(this);
		this.noiseAutoBtn.removeSelectionListener(this);
		this.cwtFactorSpinner.removeModifyListener(this);
		this.cwtAutoBtn.removeSelectionListener(this);
		this.allRangeButton.removeSelectionListener(this);
		this.displayRangeButton.removeSelectionListener(this);
		this.customRangeButton.removeSelectionListener(this);
	}
	
	@Override
	public void dispose() {
		// Takes the dataset ID from the workspace captured in the constructor, not from whichever
		// dataset is active now.
		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(workSpace);
		NmrDataUpdater.UpdateSpec(id, false);
		// Closing the view stores the current spectrum data, including any applied correction,
		// then writes a log entry for the step.
		WorkSpaceUtils.save(workSpace.getSpectrumData(), id, new boolean[0]);
		
		DPLog.write(id.filePath, id.treePath, 
				DPLog.getConsole(workSpace), "BRCI semi-automatic baseline correcton", "", new String[0]);
		
		// Hides the baseline figure before the tool is swapped so no preview remains on the
		// diagram.
		this.semiBlFigHandler.showFigure(false);
		// restore the default tool of the editor
		if (editor != null) {
			DefaultEditDomain editDomain = editor.getEditDomain();
			// The default tool is restored only for a DPDefaultEditDomain; other domains keep
			// whatever tool is active.
			if (editDomain instanceof DPDefaultEditDomain) {
				editDomain.setActiveTool(editDomain.getDefaultTool());
			}
		}
		
		super.dispose();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Object source = e.getSource();
		// Spinner modifications arrive through modifyText, so any selection from a non-Button is
		// ignored here.
		if(source == null || 
				!(source instanceof Button)) {
			return ;
		}
		
		if(source.equals(selPeakButton)) {
			semiBlFigHandler.setPeak(selPeakButton.getSelection());
		} 
		else if(source.equals(noiseAutoBtn)) {
			// Checking auto resets the noise factor, refits, and copies the computed value back
			// into the disabled spinner; clearing it only enables the spinner, and later edits go
			// through modifyText.
			if(noiseAutoBtn.getSelection()) {
				noiseFactorSpinner.setEnabled(false);
				
				ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
				if(correct != null) {
					correct.resetNoiseFactor();
					correct.updataWeightAndBaseLine();
					noiseFactorSpinner.setSelection(correct.getNoiseFactor());
				}
				
				this.semiBlFigHandler.showFigure(true);
			} 
			else {
				noiseFactorSpinner.setEnabled(true);
			}
		}
		else if(source.equals(cwtAutoBtn)) {
			if(cwtAutoBtn.getSelection()) {
				cwtFactorSpinner.setEnabled(false);
				
				ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
				if(correct != null) {
					// Same pattern as the noise box, with the computed factor shown through
					// cwtRatio.
					correct.autoCalCwtFactor();
					correct.updataWeightAndBaseLine();
					cwtFactorSpinner.setSelection(
							Math.round( correct.getCwtFactor() * cwtRatio ));
				}
				
				this.semiBlFigHandler.showFigure(true);
			} else {
				cwtFactorSpinner.setEnabled(true);
			}
		}
		else if(source.equals(allRangeButton)) {
			// Each range radio acts only for the radio that became selected, because the
			// deselected one also fires. Only the custom choice enables the ppm fields.
			if(allRangeButton.getSelection()) {
				fromText1.setEnabled(false);
				toText1.setEnabled(false);
				
				initBaseLineAndView();
			}
		}
		else if(source.equals(displayRangeButton)) {
			if(displayRangeButton.getSelection()) {
				fromText1.setEnabled(false);
				toText1.setEnabled(false);
				
				initBaseLineAndView();
			}
		}
		else if(source.equals(customRangeButton)) {
			if(customRangeButton.getSelection()) {
				fromText1.setEnabled(true);
				toText1.setEnabled(true);
				
				initBaseLineAndView();
			}
		}
		else if(source.equals(this.applyButton)) {
			// call algorithm
			applyProcess();
		} 
		else if (source.equals(this.exitButton)) {
			// close the view
			this.dispose();
		} 
		else if (source.equals(this.resetButton)) {
			resetProcess();
		} 
		else if (source.equals(this.undoButton)) {
			undoProcess();
		} 
		else if (source.equals(this.previewButton)) {
			// Preview recomputes from scratch, which puts both factors back to automatic and
			// discards any manual spinner values.
			initBaseLineAndView();
		}

	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	@Override
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart, ISelection selection) {
		// only react to selection changes inside the same part
		if (oldPart == newPart) {
			StructuredSelection structSelection = StructuredSelection.EMPTY;
			if (selection != null && selection instanceof StructuredSelection) {
				structSelection = (StructuredSelection)selection;
			}
			if (structSelection.isEmpty()) {
				// nothing selected
				return;
			}

			if (structSelection.getFirstElement() instanceof DiagContainerEditPart) {
				// switch to the 1D data of the selected container
				DiagEditPart targetEditPart = (DiagEditPart) ((DiagContainerEditPart) structSelection.getFirstElement()).getEditPart(DPElementType.DiagData1D);
				// Compared by reference: picking the same 1D data again does not recompute the
				// baseline.
				if(this.targetEditPart != null && this.targetEditPart == targetEditPart) {
					return;
				}
				this.targetEditPart = targetEditPart;
				
				specDataChanged();
			}
		}
	}
	
	public SemiBlFigHandler getSemiBlFigHandler() {
		return this.semiBlFigHandler;
	}

	@Override
	public DiagEditPart getTargetEditPart() {
		// Resolved lazily, so the first call picks the current target and later calls reuse it
		// until selectChanged replaces it.
		if(this.targetEditPart == null) {
			this.targetEditPart = EditPartUtils.getTargetDiagEditPart();
		}
		return (DiagEditPart) this.targetEditPart;
	}

	@Override
	protected ProcessState getProcessState() {
		return ProcessState.SemiAutoBaselineCorrection;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
		// Without an algorithm object, manual spinner edits change nothing.
		if(correct == null) {
			return;
		}

		// Either spinner leads to the same full refit, because updateBaseLine reads both spinner
		// values every time.
		if(e.getSource().equals(noiseFactorSpinner)) {
			updateBaseLine();
		}
		else if(e.getSource().equals(cwtFactorSpinner)) {
			updateBaseLine();
		}
	}

	/**
	 * 获取当前要处理的数据范围
	 * 
	 * @param workSpace
	 * @return result[0]为起始点，result[1]为终止点，无效时返回null
	 */
	protected int[] getCurrRangeIndex(WorkSpace workSpace){
		// Returns null on any failure, and every caller then stops without refitting. On success
		// only the first two slots matter: a start index never greater than the end index.
		if(workSpace == null){
			NmrDPLog.proLogger().error("Illegal argument: wks");
			return null;
		}
		
		SpectrumData spectrumData = workSpace.getSpectrumData();
		if(spectrumData == null){
			NmrDPLog.proLogger().error("No spectrum data.");
			return null;
		}
		
		// Uses the target edit part of the active editor, not the view's cached targetEditPart.
		DiagCommonEditor editor = DPUtils.getActiveGraphicalEditor();
		DiagEditPart targetEditPart = EditPartUtils.getTargetDiagEditPart(editor);
		if(targetEditPart == null) {
			return null;
		}

		int startX = 0;
		// The whole spectrum is the default: with 1024 points the range is 0..1023.
		int endX   = spectrumData.getPointNum() - 1;
		DiagData targetModel = (DiagData) targetEditPart.getModel();
		if(displayRangeButton.getSelection()) {
			// The model's display bounds are cast to int, which drops any fraction.
			startX = (int) targetModel.getStartX();
			endX   = (int) targetModel.getEndX();	
		} 
		else if (customRangeButton.getSelection()) {
			if(fromText1.getText().isEmpty() ||
					toText1.getText().isEmpty()) {
				NMRLog.error(Messages.ArplsAutoBlView_regionEmpty);
				return null;
			}
			
			float startPPM;
			float endPPM;
			try {
				// 起始ppm
				startPPM = Float.valueOf(fromText1.getText());
				//终止ppm
				endPPM = Float.valueOf(toText1.getText());
			} catch (NumberFormatException ex) {
				NmrDPLog.doubleProError(Messages.DriftCorrectProcess_RangeInvalid);
				return null;
			}
			// The two ppm values are converted to indices crosswise; this is harmless because the
			// min and max below order the pair whatever the axis direction.
			endX = (int) DiagDataUtils.getIndexByXValue(targetModel, startPPM);
			
			startX = (int) DiagDataUtils.getIndexByXValue(targetModel, endPPM);
			
			// checkIndex takes the point count, so the pair is kept against the data length before
			// use.
			int [] rangeX = this.checkIndex(startX, endX, spectrumData.getPointNum());
			startX = rangeX[0];
			endX = rangeX[1];
		} 
		
		int [] result = new int[4];
		result[0] = Math.min(startX, endX);
		result[1] = Math.max(startX, endX);
		
		return result;
	}
	
	/**
	 * 初始化基线
	 */
	private boolean initBaseLine() {
		// initial
		ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
		
		// Uses the whole real data of the target trace; the range only tells the algorithm which
		// indices to fit.
		DiagData dd = (DiagData) getTargetEditPart().getModel();
		WorkSpace wsSpace = getWorkspace();
		// A peak type of 1 is passed to the algorithm as true; any other value is passed as false.
		int peakType = WorkSpaceUtils.getPeakType(wsSpace);
		
		if(correct != null) {
			int[] range = getCurrRangeIndex(wsSpace);
			if(range == null) {
				return false;
			}
			
			correct.setInitialData(
					dd.getTrace().getRealData(), peakType == 1, range[0], range[1]);
			// Order matters: data and range first, then both automatic factors, then the refit
			// that uses them.
			correct.resetNoiseFactor();
			correct.autoCalCwtFactor();
			correct.updataWeightAndBaseLine();
		}
		
		// The figure is shown even when no algorithm exists, but not when the range is invalid.
		this.semiBlFigHandler.showFigure(true);
		
		return true;
	}
	
	/**
	 * Refits with the factors the user set in the spinners instead of recomputing them; it does
	 * nothing at all unless the data is 1D.
	 */
	private void updateBaseLine() {
		// 当前软件只支持1D
		if(this.getDimension() == CommonStruct.Dimension.DIM_1) {
			// initial
			ISemiAutoBaselineCorrect correct = this.semiBlFigHandler.getSemiBLCorrect();
			
			DiagData dd = (DiagData) this.getTargetEditPart().getModel();
			WorkSpace wsSpace = this.getWorkspace();
			int peakType = WorkSpaceUtils.getPeakType(wsSpace);
			
			if(correct != null) {
				int noiseFactor = this.noiseFactorSpinner.getSelection();
				// Spinner value 25 gives a factor of 0.0025.
				float cwtFactor = this.cwtFactorSpinner.getSelection() / cwtRatio;
				int[] range = getCurrRangeIndex(wsSpace);
				if(range == null) {
					return;
				}
				
				correct.setInitialData(
						dd.getTrace().getRealData(), peakType == 1, range[0], range[1]);
				correct.setNoiseFactor(noiseFactor);
				correct.setCwtFactor(cwtFactor);
				correct.updataWeightAndBaseLine();
			}
			
			this.semiBlFigHandler.showFigure(true);
		}		
	}

	/**
	 *  获取当前workspace的维度<br>
	 * 
	 */
	private CommonStruct.Dimension getDimension(){
		WorkSpace ws = getWorkspace();
		return ws.getDimension(CommonStruct.ParaType.PROC);
	}

	/*
	 * undo
	 */
	private void undoProcess() {
		// Nothing to undo until reset or apply has stored a previous state.
		if(this.lastSpec == null) {
			return;
		}
		
		// Uses the active dataset's ID for the refresh, unlike dispose and applyProcess, which
		// derive it from the captured workspace.
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		SpectrumData spectrumData = workSpace.getSpectrumData();
		// The stored state is put back and then cleared, so a second undo in a row does nothing.
		spectrumData.setData(this.lastSpec);
		this.lastSpec = null;
		NmrDataUpdater.UpdateSpec(id, false);
		
		this.semiBlFigHandler.removeFeedback();
	}

	/*
	 * reset
	 */
	private void resetProcess() {
		NmrDataID id = NmrDataCenter.getInstance().getActiveNmrDataSetID();
		SpectrumData spectrumData = workSpace.getSpectrumData();
		// The data being replaced is kept first, so a reset can itself be undone.
		lastSpec =  spectrumData.getAllDatas();
		// Passes cloneData of the snapshot instead of the snapshot itself.
		spectrumData.setData(cloneData(originalSpec));
		NmrDataUpdater.UpdateSpec(id, false);
		
		this.semiBlFigHandler.removeFeedback();
	}
	
	/*
	 * apply and commit
	 */
	private void applyProcess() {
		// A baseline must be on screen first; because a successful apply hides the figure,
		// applying twice needs another preview or refit in between.
		if(!semiBlFigHandler.isShowFigure()) {
			NMRLog.warn(Messages.ArplsAutoBlView_previewFirst);
			return;
		}
		
		WorkSpace ws = getWorkspace();
		if (ws == null) {
			NmrDPLog.proLogger().warn("Workspace is null.");
			return;
		}

		SpectrumData sd = getWorkspace().getSpectrumData();
		if (sd == null) {
			NmrDPLog.proLogger().warn("SpectrumData is null.");
			return;
		}
		
		if(!ws.getDimension(CommonStruct.ParaType.PROC).equals(CommonStruct.Dimension.DIM_1)) {
			// only support dim1 process
			NmrDPLog.proLogger().warn("Current worskpace is not dim1.");
			return;
		}
		
		// The correction goes to the trace at the selected index, and the previous data is kept
		// for undo before the subtraction.
		int index = EditPartUtils.getSelectedIndex();
		Trace trace = sd.getTrace(index);
		lastSpec =  sd.getAllDatas();

		ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
		if(correct == null || correct.getBaseLine() == null) {
			NMRLog.error(Messages.ArplsBlFigManager_bcFailed);
			return;
		}
		
		// subtract the fitted baseline from both real and imaginary parts
		float[] realData = MathUtils.subtract(trace.getRealData(), correct.getBaseLine());
		float[] imagData = MathUtils.subtract(trace.getImagData(), correct.getBaseLine());
		trace.setTraceData(realData, imagData);
		
		NmrDataID id = NmrDataCenter.getInstance().getDataSetID(workSpace);
		NmrDataUpdater.UpdateSpec(id, false);
		// Hiding the figure after subtracting marks the baseline as used, which blocks a repeated
		// apply through the check at the top.
		this.semiBlFigHandler.showFigure(false);
	}
	
	/**
	 * 同时初始化基线和基线显示<br>
	 * 
	 */
	private void initBaseLineAndView() {
		// Updates the controls only if the refit got a valid range, so an invalid custom range
		// leaves the spinners and auto boxes unchanged.
		if(initBaseLine()) {
			ISemiAutoBaselineCorrect correct = semiBlFigHandler.getSemiBLCorrect();
			if(correct != null) {
				int noiseFactor = correct.getNoiseFactor();
				float cwtFactor = correct.getCwtFactor();
				
				// Shows the automatic values in locked spinners and checks both auto boxes, so the
				// controls match the factors the algorithm now uses.
				noiseFactorSpinner.setSelection(noiseFactor);
				noiseFactorSpinner.setEnabled(false);
				cwtFactorSpinner.setSelection(Math.round(cwtFactor * cwtRatio));
				cwtFactorSpinner.setEnabled(false);
				
				noiseAutoBtn.setSelection(true);		
				cwtAutoBtn.setSelection(true);
			}
		}
	}
}
