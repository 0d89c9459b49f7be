/*
 * Drives a three-step side panel for exponential fitting (T1, T2 or diffusion) over the array of
 * 1D spectra held by the editor: peak picking, fitting and report. Each navigator button sets
 * fittingStep and rebuilds dynamicContentComp, and refreshTableData then fills whichever table
 * that step owns. During peak picking the panel enters a multiplet or peak mode. That mode fills
 * the editor's process toolbar, disables the navigator and routes button ids through
 * widgetSelected to a PeakPickingToolBarProcessor. The fitting step builds FitElements in a
 * FitElementManager from the reference spectrum, and their results feed the report table, curve
 * dialog, pseudo 2D display and export.
 */
package com.solrotra.nmr.analysis.exponentialfitting.ui;

import com.solrotra.nmr.analysis.exponentialfitting.constant.DosyConstant;
import com.solrotra.nmr.analysis.exponentialfitting.constant.FittingType;
import com.solrotra.nmr.analysis.exponentialfitting.language.Messages;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitElement;
import com.solrotra.nmr.analysis.exponentialfitting.model.FitTableElement;
import com.solrotra.nmr.analysis.exponentialfitting.silt.algorithm.SiltAlgorithm;
import com.solrotra.nmr.analysis.exponentialfitting.tableprovider.TableProvider;
import com.solrotra.nmr.analysis.exponentialfitting.util.DosyDisplayFor2DManager;
import com.solrotra.nmr.analysis.exponentialfitting.util.FitElementManager;
import com.solrotra.nmr.analysis.exponentialfitting.util.PeakPickingToolBarProcessor;
import com.solrotra.nmr.analysis.multiplets.curvefitting.FittingCurve;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisAlgorithm;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisParameterSet;
import com.solrotra.nmr.analysis.multiplets.others.MultipletAnalysisUtil1D;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.SpectrumData;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.helper.DPElementType;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.process.common.utils.FormatUtil;
import com.solrotra.nmr.process.common.utils.MathUtils;
import com.solrotra.nmr.process.diagram.actions.helper.DPDefaultEditDomain;
import com.solrotra.nmr.process.diagram.editparts.DiagContainerEditPart;
import com.solrotra.nmr.process.diagram.editparts.DiagEditPart;
import com.solrotra.nmr.process.diagram.editparts.helper.EditPartUtils;
import com.solrotra.nmr.process.diagram.model.DiagData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.EditDomain;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * This dialog is used for exponential fitting for T1, T2, dosy.
 */
public class ExponentialFittingUI3 extends AbstractProcessUI {

	private FittingType function = null; // available parameters: FittingType.T1 FittingType.T2 FittingType.Dosy
	private String analysisType = "Multiplet"; // available value: "Multiplet" "Peak"
	private String dataType = "Integral"; // available value: "Peak" "Integral"
	/**
	 * Index into editor.getDiagContainers(). The arrow buttons and the number field keep it within
	 * 0 to size minus 1, and refreshSpectrumShow shows the container whose getNo() equals it.
	 */
	private int currentSpectrumNum = 0; // the number of the spectrum currently shown
	/**
	 * Copied from currentSpectrumNum when an apply-to-all button (id 11 or 23) is pressed.
	 * fittingBtnSelected builds fit elements from this spectrum, and exitPressed and savePressed
	 * return the view to it.
	 */
	private int refSpectrumNum = 0; // the number of the reference spectrum for fitting
	/**
	 * Only dispose sets this to true, so that refreshSpectrumShow makes every container visible
	 * again before the panel closes.
	 */
	private boolean showInArray = false; // show all spectra or only the current one
	/**
	 * Starts at 0 so that the first peakPickingBtnSelected call from createProcessView passes its
	 * guard and builds the panel. refreshTableData dispatches on this value.
	 */
	private int fittingStep = 0; // available value: 1:peakPickingScale  2:fittingScale  3.reportScale
	/**
	 * Read together with enterPeak by refreshNavigatorBtnEnable. While either flag is true, the
	 * three navigator buttons are disabled, and exitMultipletOrPeakMode clears both.
	 */
	private boolean enterMultiplet = false; // whether it enters multiplet analysis mode or not
	private boolean enterPeak = false; // whether it enters peak analysis mode or not
	/**
	 * Passed to the processer when an epsilon button is pressed and to getYForFitElement when the
	 * fitting type changes. openEpsilonSettingDialog replaces it only when the dialog closes with
	 * OK.
	 */
	private int peakSearchEpsilon = 20; // the epsilon value for peak search
	
	private Button peakPickingBtn = null;
	private Button fittingBtn = null;
	private Button reportBtn = null;
	private Composite dynamicContentComp = null; // the composite on the right panel
	private StyledText specNumText = null; // display the current spectrum number in peak picking scale
	private Text specNumTextForTable = null; // the same as specNumText, but used in peakPickingRangeTable
	private Composite peakPickingStepComp = null;
	private Composite rangeTableOuterComp = null;
	private Composite rangeTableComp = null;
	private TableViewer peakPickingTableViewer = null;
	private Text intensityThresText = null; 
	private Text peakDistanceThresText = null;
	private Combo groupMaxIntensityRatioThresCombo = null;
	private Button paraEditButton = null;
	private Button paraApplyButton = null;
	
	/**
	 * Receives the editor, containers, function and button map in init, and carries out the
	 * picking, multiplet analysis, save and exit work that widgetSelected and the mode methods
	 * request.
	 */
	private PeakPickingToolBarProcessor processer = new PeakPickingToolBarProcessor();
	/**
	 * Mode pushed to the processer by updateCurrentProcessState and again before each button
	 * action and editor selection change. It holds ExponentialFitting whenever no picking mode is
	 * active.
	 */
	private ProcessState processState = ProcessState.ExponentialFitting;
	/**
	 * Maps button ids to the step and toolbar buttons of the active picking mode. Multiplet
	 * toolbar ids run 0 to 12, multiplet step buttons use 13 to 15, and peak toolbar ids run 16 to
	 * 24. Cleared when a mode is left.
	 */
	private HashMap<Integer, Button> peakPickingButtonMap = new HashMap<>();
	
	// fitting
	private Text idText = null;
	/**
	 * Rebuilt by createFittingWidget. Each row is one FitTableElement of the element at
	 * fitElementIndexInShow, and the row's check state marks that point valid or invalid through
	 * the manager.
	 */
	private CheckboxTableViewer fittingTableViewer = null;
	/**
	 * Created in each constructor from the fitting function and then reused. Its element list is
	 * cleared and refilled every time the fitting step is entered.
	 */
	private FitElementManager fittingManager = null;
	/**
	 * Position in fittingManager.getFitElements() of the element shown in the fitting table. It is
	 * reset to 0 on entering the fitting step and moved by the four arrow buttons.
	 */
	private int fitElementIndexInShow = 0;
	
	// report
	private TableViewer reportTableViewer = null;
	/**
	 * Read only by displayFittingCurve when Display is pressed, and value 2 is acted on only for
	 * the Dosy function. Kept across rebuilds, so the radio choice is restored.
	 */
	private int displayMode = 1; // 1: exponential curve.  2: pseudo 2D spectrum
	/**
	 * Passed unchanged to exportFittingResultToFile when Export is pressed. Kept in a field so a
	 * rebuilt report panel preselects the same radio.
	 */
	private int exportFileType = 1; // 1:xml  2:txt  3:pdf

	/**
	 * Leaves analysisType at Multiplet and both spectrum numbers at 0. init may still move the
	 * spectrum numbers for T1.
	 */
	public ExponentialFittingUI3(FittingType function) {
		this.function = function;
		fittingManager = new FitElementManager(this.function);
	}
	
	/**
	 * analysisType should be Multiplet or Peak, the only two values the table, mode and selection
	 * code compare against.
	 */
	public ExponentialFittingUI3(FittingType function, String analysisType) {
		this.function = function;
		this.analysisType = analysisType;
		fittingManager = new FitElementManager(this.function);
	}
	
	/**
	 * Starts both the shown and the reference spectrum at refSpectrumNum. For T1, init later
	 * overrides both with the last spectrum index.
	 */
	public ExponentialFittingUI3(FittingType function, String analysisType, int refSpectrumNum) {
		this.function = function;
		this.analysisType = analysisType;
		this.currentSpectrumNum = refSpectrumNum;
		this.refSpectrumNum = refSpectrumNum;
		fittingManager = new FitElementManager(this.function);
	}

	/**
	 * Kept empty so the superclass does not build its toolbar when the view opens.
	 * createToolbarForPeak and createToolbarForMultiplet call the superclass version themselves
	 * after adding their own buttons.
	 */
	@Override
	protected void createProcessToolbar(Composite parent) {
		// cancel the creator in super class
	}

	/**
	 * Builds a scrolling column with the navigator on top and dynamicContentComp below. Each step
	 * change replaces the children of dynamicContentComp.
	 */
	protected void createProcessView(Composite parent) {
		// Splits the sash so the spectrum area gets 74 parts and this panel 26.
		reassignSashViewWeights(new int[]{74, 26});
		
		ScrolledComposite outerScroComp = new ScrolledComposite(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		outerScroComp.setLayoutData(gd);
		outerScroComp.setAlwaysShowScrollBars(false);
		outerScroComp.setExpandHorizontal(true);
		outerScroComp.setExpandVertical(true);
		
		Composite innerContentComp = new Composite(outerScroComp, SWT.FULL_SELECTION);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		innerContentComp.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		innerContentComp.setLayout(gridLayout);
		
		createFittingNavigator(innerContentComp);
		
		dynamicContentComp = new Composite(innerContentComp, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		dynamicContentComp.setLayoutData(gd);
		GridLayout dCCompLayout = new GridLayout(1, false);
		dCCompLayout.marginHeight = 0;
		dynamicContentComp.setLayout(dCCompLayout);
		
		outerScroComp.setContent(innerContentComp);
		// The minimum size is computed once here, from the navigator and the still empty dynamic
		// area, before any step content is added.
		outerScroComp.setMinSize(innerContentComp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		// initialize the content by peak picking scale
		peakPickingBtnSelected();
	}
	
	/**
	 * This is the navigator in fitting dialog.
	 * 
	 * @param parent The parent for navigator
	 */
	private void createFittingNavigator(Composite parent) {
		String imagePath = "/resource/icons/";
		// Icons by position: 0 title, 1 exit, 2 the arrow between steps, 3 to 5 the peak picking,
		// fitting and report buttons.
		String[] images = {"fitting16.png", "exit16.png", "arrowRight25.png", "peak25.png", "fitting25.png", "print25.png"};
		
		// title composite
		Composite titleComp = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		titleComp.setLayoutData(gd);
		// Three columns: the icon, the title label that takes the spare width, and the exit button
		// at the right end.
		GridLayout titleCompLayout = new GridLayout(3, false);
		titleCompLayout.marginHeight = 0;
		titleCompLayout.marginWidth = 0;
		titleCompLayout.marginLeft = 10;
		titleCompLayout.horizontalSpacing = 5;
		titleComp.setLayout(titleCompLayout);
		
		Label fittingPicLabel = new Label(titleComp, SWT.NONE);
		fittingPicLabel.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[0]));
		Label fittingNavigatorLabel = new Label(titleComp, SWT.NONE);
		fittingNavigatorLabel.setText(Messages.FittingNavigator_title);
		fittingNavigatorLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		Button exitBtn = new Button(titleComp, SWT.PUSH);
		exitBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[1]));
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exit closes the whole panel through dispose. dispose shows all spectra, removes
				// the picked items and then disposes the superclass UI.
				exitBtnSelected();
			}
		});
		
		// separate line
		Label separator1 = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// create navigator buttons and labels
		Composite guideComposite = new Composite(parent, SWT.FULL_SELECTION);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		guideComposite.setLayoutData(gd);
		guideComposite.setBackground(ColorConstants.white);
		// Five columns in order: peak picking button, arrow, fitting button, arrow, report button.
		GridLayout guideCompLayout = new GridLayout(5, false);
		guideComposite.setLayout(guideCompLayout);
		
		// peak picking button
		Composite peakPickingBtnComp = new Composite(guideComposite, SWT.NONE);
		peakPickingBtnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout peakPickingBtnCompLayout = new GridLayout(1, false);
		peakPickingBtnComp.setLayout(peakPickingBtnCompLayout);
		peakPickingBtnComp.setBackground(ColorConstants.white);
		peakPickingBtn = new Button(peakPickingBtnComp, SWT.PUSH);
		Image analysisImage = ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[3]);
		peakPickingBtn.setImage(analysisImage);
		peakPickingBtn.setBackground(ColorConstants.white);
		peakPickingBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		peakPickingBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				peakPickingBtnSelected();
			}
		});
		
		Label peakPickingLabel = new Label(peakPickingBtnComp, SWT.NONE);
		peakPickingLabel.setText(Messages.FittingNavigatorBtn_peakPicking);
		peakPickingLabel.setBackground(ColorConstants.white);
		peakPickingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		Label arrow1 = new Label(guideComposite, SWT.NONE);
		arrow1.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[2]));
		arrow1.setBackground(ColorConstants.white);
		
		// fitting button
		Composite fittingBtnComp = new Composite(guideComposite, SWT.NONE);
		fittingBtnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fittingBtnComp.setBackground(ColorConstants.white);
		GridLayout fittingBtnCompLayout = new GridLayout(1, false);
		fittingBtnComp.setLayout(fittingBtnCompLayout);
		fittingBtn = new Button(fittingBtnComp, SWT.PUSH);
		Image fittingImage = ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[4]);
		fittingBtn.setImage(fittingImage);
		fittingBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fittingBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fittingBtnSelected();
			}
		});
		
		Label fittingLabel = new Label(fittingBtnComp, SWT.NONE);
		fittingLabel.setText(Messages.FittingNavigatorBtn_fitting);
		fittingLabel.setBackground(ColorConstants.white);
		fittingLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		Label arrow2 = new Label(guideComposite, SWT.NONE);
		arrow2.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[2]));
		arrow2.setBackground(ColorConstants.white);
		
		// report button
		Composite reportBtnComp = new Composite(guideComposite, SWT.NONE);
		reportBtnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		reportBtnComp.setBackground(ColorConstants.white);
		GridLayout reportBtnCompLayout = new GridLayout(1, false);
		reportBtnComp.setLayout(reportBtnCompLayout);
		reportBtn = new Button(reportBtnComp, SWT.PUSH);
		Image reportImage = ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[5]);
		reportBtn.setImage(reportImage);
		reportBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		reportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reportBtnSelected();
			}
		});
		
		Label reportLabel = new Label(reportBtnComp, SWT.NONE);
		reportLabel.setText(Messages.FittingNavigatorBtn_report);
		reportLabel.setBackground(ColorConstants.white);
		reportLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		// separate line
		Label separator2 = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * execute when exitBtn was pressed in the navigator.
	 */
	private void exitBtnSelected() {
		this.dispose();
	}
	
	/**
	 * execute when peakPickingBtn was pressed.
	 */
	private void peakPickingBtnSelected() {
		// A click on the step already shown does nothing, so its widgets and table state are not
		// rebuilt and lost.
		if (fittingStep != 1) {
			fittingStep = 1;
			// Widgets are built before refreshTableData so the peak picking table exists when it
			// is filled.
			createPeakPickingWidget();
			
			// refresh data
			refreshTableData();
		}
	}
	
	/**
	 * execute when fittingBtn was pressed.
	 */
	private void fittingBtnSelected() {
		if (fittingStep != 2) {
			fittingStep = 2;
			createFittingWidget();
			
			// The fitting step always works on the reference spectrum, so the view jumps back to
			// it before fit elements are built.
			currentSpectrumNum = refSpectrumNum;
			refreshSpectrumShow();
			
			// update fitElements
			fittingManager.clearFitElements();
			// Fit elements are rebuilt from the reference spectrum's multiplets or peaks on each
			// entry, which picks up edits made in the peak picking step.
			fittingManager.addFitElementFromDiagDatas(editor, analysisType, refSpectrumNum);
			// The index must be reset after the list is rebuilt, because an old index could point
			// past the end of the new list.
			fitElementIndexInShow = 0;
			
			refreshTableData();
		}
	}
	
	/**
	 * execute when reportBtn was pressed.
	 */
	private void reportBtnSelected() {
		if (fittingStep != 3) {
			fittingStep = 3;
			// The report reads results the manager already holds. Entering this step does not run
			// the fit again.
			createReportWidget();
			
			refreshTableData();
		}
	}
	
	/**
	 * clear widgets in parent composite.
	 * it will not dispose the parent itself.
	 * 
	 * @param parent parent composite for clearing
	 */
	private void clearWidgets(Composite parent) {
		if (parent == null) {
			return;
		}
		
		// Disposes every direct child but keeps the parent and its layout, so callers can add new
		// children and call layout() afterwards. A null parent returns at once, and grandchildren
		// go with their parent.
		Control[] childControls = parent.getChildren();
		int childrenNum = parent.getChildren().length;
		for (int i = 0; i < childrenNum; i++) {
			childControls[i].dispose();
		}
	}
	
	/**
	 * This method create all widgets for peak picking scale.
	 */
	private void createPeakPickingWidget() {
		// clear all
		clearWidgets(dynamicContentComp);
		
		// select slice
		Composite selectSliceComp = new Composite(dynamicContentComp, SWT.NONE);
		selectSliceComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout sSCompLayout = new GridLayout(1, false);
		sSCompLayout.marginWidth = 0;
		sSCompLayout.marginHeight = 0;
		sSCompLayout.verticalSpacing = 0;
		selectSliceComp.setLayout(sSCompLayout);
		
		// create title for select slice
		createTitleWidgets(selectSliceComp, "Select Slice", "/resource/icons/selectSlice20.png");
		// Holds the four arrow buttons and the number field that move currentSpectrumNum.
		Composite sliderComp = new Composite(selectSliceComp, SWT.NONE);
		sliderComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout sliderCompLayout = new GridLayout(1, false);
		sliderComp.setLayout(sliderCompLayout);
		createChangeSpectrumWidgets(sliderComp);
		
		// Peak Picking
		peakPickingStepComp = new Composite(dynamicContentComp, SWT.NONE);
		peakPickingStepComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout pPGroupLayout = new GridLayout(1, false);
		pPGroupLayout.marginWidth = 0;
		pPGroupLayout.marginHeight = 0;
		peakPickingStepComp.setLayout(pPGroupLayout);
		// peakPickingStepComp is kept in a field because enterMultipletMode, enterPeakMode and
		// exitMultipletOrPeakMode clear and refill it.
		createTitleWidgets(peakPickingStepComp, "Pick Peak", "/resource/icons/defineRange20.png");
		
		// add button
		Composite peakPickingBtnComp = new Composite(peakPickingStepComp, SWT.NONE);
		peakPickingBtnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three equal columns: the two radio buttons that pick the analysis type, and Enter, which
		// starts the chosen mode.
		GridLayout pPBCompLayout = new GridLayout(3, true);
		pPBCompLayout.marginLeft = 25;
		peakPickingBtnComp.setLayout(pPBCompLayout);
		
		Button multipletBtn = new Button(peakPickingBtnComp, SWT.RADIO);
		multipletBtn.setText("Multiplet");
		multipletBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		multipletBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				multipletBtnSelected();
			}
		});
		// The radio state follows analysisType, so a rebuilt panel shows the type chosen earlier.
		multipletBtn.setSelection(analysisType.equals("Multiplet"));
		
		Button peakBtn = new Button(peakPickingBtnComp, SWT.RADIO);
		peakBtn.setText("Peak");
		peakBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		peakBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				peakBtnSelected();
			}
		});
		peakBtn.setSelection(analysisType.equals("Peak"));
		
		Button enterBtn = new Button(peakPickingBtnComp, SWT.PUSH);
		enterBtn.setText("Enter");
		enterBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		enterBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enter dispatches on analysisType, which the two radio buttons above set.
				enterBtnSelected();
			}
		});
		
		// range table composite
		rangeTableOuterComp = new Composite(dynamicContentComp, SWT.NONE);
		// Hidden while a picking mode is active and shown again when the mode is left.
		rangeTableOuterComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout rTOCompLayout = new GridLayout(1, false);
		rTOCompLayout.marginWidth = 0;
		rTOCompLayout.marginHeight = 0;
		rangeTableOuterComp.setLayout(rTOCompLayout);
		// create range table
		createTitleWidgets(rangeTableOuterComp, "Peak Table", "/resource/icons/rangeTable20.png");
		
		Composite specNumComp = new Composite(rangeTableOuterComp, SWT.NONE);
		specNumComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout sNCompLayout = new GridLayout(2, false);
		sNCompLayout.marginWidth = 10;
		sNCompLayout.marginBottom =5;
		sNCompLayout.marginHeight = 0;
		specNumComp.setLayout(sNCompLayout);
		SWTUtils.addLabel(specNumComp, "Spectrum Number : ", new GridData(SWT.FILL, SWT.CENTER, false, false));
		specNumTextForTable = SWTUtils.addText(specNumComp, "", new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Read-only. refreshPeakPickingTableData writes the number of the spectrum whose items the
		// table lists.
		specNumTextForTable.setEditable(false);
		
		rangeTableComp = new Composite(rangeTableOuterComp, SWT.NONE);
		rangeTableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// init range table
		createPeakOrMultipletTable(rangeTableComp);
		
		// One layout pass after all children exist sizes the new step content.
		dynamicContentComp.layout();
	}
	
	/**
	 * Rebuilds the table in parent for the current analysisType. Because the radio buttons call it
	 * again, the old table is disposed first. A null or disposed parent is logged and skipped.
	 */
	private void createPeakOrMultipletTable(Composite parent) {
		if (parent == null || parent.isDisposed()) {
			NmrDPLog.proLogger().error("The composite is null!");
			return;
		}
		
		// clear
		this.clearWidgets(parent);
				
		// TableColumnLayout sizes columns by the weights below. Peak columns split the width 2:3,
		// and Multiplet columns split it 1:2:2:2.
		TableColumnLayout tableCompLayout = new TableColumnLayout();
		parent.setLayout(tableCompLayout);
		
		peakPickingTableViewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Table table = peakPickingTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Columns follow analysisType. For any other value the table gets no columns.
		if (analysisType.equals("Peak")) {
			// position
			TableColumn peakPositionColumn = new TableColumn(table, SWT.CENTER);
			peakPositionColumn.setText("Frequency(ppm)");
			tableCompLayout.setColumnData(peakPositionColumn, new ColumnWeightData(2));
			
			// intensity
			TableColumn peakIntensityColumn = new TableColumn(table, SWT.CENTER);
			peakIntensityColumn.setText("Intensity(abs)");
			tableCompLayout.setColumnData(peakIntensityColumn, new ColumnWeightData(3));
		} else if (analysisType.equals("Multiplet")) {
			// index
			TableColumn indexColumn = new TableColumn(table, SWT.CENTER);
			indexColumn.setText("Index");
			tableCompLayout.setColumnData(indexColumn, new ColumnWeightData(1));
			
			// range
			TableColumn rangeColumn = new TableColumn(table, SWT.CENTER);
			rangeColumn.setText("Range(ppm)");
			tableCompLayout.setColumnData(rangeColumn, new ColumnWeightData(2));
			
			// integral
			TableColumn integralColumn = new TableColumn(table, SWT.CENTER);
			integralColumn.setText("Integral");
			tableCompLayout.setColumnData(integralColumn, new ColumnWeightData(2));
			
			// Max intensity
			TableColumn maxIntensityColumn = new TableColumn(table, SWT.CENTER);
			maxIntensityColumn.setText("Max Intensity");
			tableCompLayout.setColumnData(maxIntensityColumn, new ColumnWeightData(2));
		}
		// Both types share one content and label provider pair from TableProvider, so it receives
		// either Multiplet or Peak elements.
		peakPickingTableViewer.setContentProvider(TableProvider.getPeakPickingTableContentProvider());
		peakPickingTableViewer.setLabelProvider(TableProvider.getPeakPickingTableLabelProvider());
		peakPickingTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection != null) {
					Object element = ((IStructuredSelection) selection).getFirstElement();
					if (element == null) {
						return;
					}
					// The clicked row is marked in the target spectrum so it shows there. With no
					// target DiagData, the click only changes the table selection.
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						return;
					}
					
					if (element instanceof Multiplet) {
						Multiplet multipletElement = (Multiplet) element;
						List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
						if (multipletList != null && !multipletList.isEmpty() ) {
							// The old selection is cleared first so that only the clicked
							// multiplet stays selected.
							for (Multiplet multiplet : multipletList) {
								if (multiplet.isSelected()) {
									multiplet.setSelected(false);
								}
							}
							
							multipletElement.setSelected(true);
							
							// set diagdata xrange in the center of multiplet.
							int leftRange = multipletElement.getRangeLeftX();
							int rightRange = multipletElement.getRangeRightX();
							// Centres the view on the multiplet. For a range from x 1200 to 1400
							// the centre passed is (1200 + 1400) / 2 = 1300; integer division
							// rounds an odd sum down, so 1201 to 1400 also gives 1300.
							MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, (leftRange + rightRange) / 2, leftRange, rightRange);
						}
					} else if (element instanceof Peak) {
						Peak peakElement = (Peak) element;
						List<Peak> peakList = dd.getChildren(Peak.class);
						if (peakList != null && !peakList.isEmpty()) {
							for (Peak peak : peakList) {
								if (peak.isSelected()) {
									peak.setSelected(false);
								}
							}

							// A peak has no range, so the view is centred on the peak's index and
							// both range bounds are passed as 0.
							peakElement.setSelected(true);
							
							// set diagdata xrange in center of peak.
							MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, peakElement.getIndex(), 0, 0);	
						}
					}
				}
			}
		});
		
		parent.layout();
	}
	
	/**
	 * Draws a section heading in four columns: a 10-pixel line, the bold title, an optional icon
	 * and a line taking the remaining width. With a null imagePath the icon label is still created
	 * but left empty, so the row keeps four columns.
	 */
	private void createTitleWidgets(Composite parent, String titleString, String imagePath) {
		// title
		Composite selectSliceTitleComp = new Composite(parent, SWT.NONE);
		selectSliceTitleComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout sSTCompLayout = new GridLayout(4, false);
		sSTCompLayout.marginHeight = 0;
		sSTCompLayout.marginWidth = 0;
		sSTCompLayout.verticalSpacing = 0;
		selectSliceTitleComp.setLayout(sSTCompLayout);
		Label leftLine = new Label(selectSliceTitleComp, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData leftLineLabelData = new GridData();
		leftLineLabelData.widthHint = 10;
		leftLine.setLayoutData(leftLineLabelData);
		Label titleText = new Label(selectSliceTitleComp, SWT.NONE);
		titleText.setText(titleString);
		titleText.setFont(ResourcesBuffer.changeFontStyle(titleText.getFont(), SWT.BOLD));
		Label titleImage = new Label(selectSliceTitleComp, SWT.NONE);
		if (imagePath != null) {
			titleImage.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath));
		}
		Label rightLine = new Label(selectSliceTitleComp, SWT.HORIZONTAL | SWT.SEPARATOR);
		rightLine.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * This method will create navigator buttons and a text which show the current spectrum number.
	 * they are used to change the spectrum number.
	 * 
	 * @param parent parent composite for the widgets
	 */
	private void createChangeSpectrumWidgets(Composite parent) {
		String imagePath = "/resource/icons/";
		// Icons by position: jump to first, step left, step right, jump to last. The buttons carry
		// matching data keys that SpectrumNumberChangeListener reads.
		String[] images = {"leftAll_25.png","left1_25.png","right1_25.png","rightAll_25.png"};
		
		Composite btnComp = new Composite(parent, SWT.NONE);
		btnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Five equal columns: two left buttons, the number field, then two right buttons.
		GridLayout btnCompLayout = new GridLayout(5, true);
		btnCompLayout.horizontalSpacing = 0;
		btnComp.setLayout(btnCompLayout);

		// farLeftBtn
		Button farLeftBtn = new Button(btnComp, SWT.PUSH);
		farLeftBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// SpectrumNumberChangeListener compares against this data string, so a change here must be
		// matched there.
		farLeftBtn.setData("FarLeft");
		farLeftBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[0]));
		farLeftBtn.addSelectionListener(new SpectrumNumberChangeListener());

		// left1Btn
		Button left1Btn = new Button(btnComp, SWT.PUSH);
		left1Btn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		left1Btn.setData("Left1");
		left1Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[1]));
		left1Btn.addSelectionListener(new SpectrumNumberChangeListener());

		// text
		specNumText = new StyledText(btnComp, SWT.SINGLE | SWT.BORDER);
		specNumText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		specNumText.setAlignment(SWT.CENTER);
		specNumText.setTopMargin(6);	
		specNumText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// On focus the field shows the bare number, e.g. 3 instead of 3/7, and selects it
				// so that typing replaces it.
				String specNumToShow = String.valueOf(currentSpectrumNum);
				specNumText.setText(specNumToShow);
				specNumText.setSelection(0, specNumToShow.length());
			}
			
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field restores the n/max form without changing the spectrum, so text
				// that was not submitted with Enter is dropped.
				refreshSpecNumTextShow(currentSpectrumNum);
			}
		});
		
		specNumText.addVerifyListener(e -> {
			// Rejects any inserted text that contains a newline, which keeps the field to one line
			// even when text is pasted in.
			if(e.text.contains("\n")) {
				e.doit = false;
			}
		});
		
		// if user press enter, update current spectrum.
		specNumText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					try {
						int input = Integer.parseInt(specNumText.getText());
						// Accepts only indexes of existing containers. With 8 containers, 0 to 7
						// pass, while 8 is logged as out of range and the old number is kept.
						if (input >= 0 && input <= editor.getDiagContainers().size() - 1) {
							currentSpectrumNum = input;
						} else {
							NmrDPLog.doubleProWarn("The spectrum number is out of range!");
						}
						refreshSpecNumTextShow(currentSpectrumNum);
						refreshSpectrumShow();
					} catch (Exception e1) {
						// Text that is not a whole number, such as the 3/7 form itself, ends up
						// here, and the old number is shown again.
						NmrDPLog.doubleProWarn("Invalid Input!");
						refreshSpecNumTextShow(currentSpectrumNum);
					} finally {
						// Moving focus three levels up makes the field lose focus, so focusLost
						// puts back the n/max form.
						specNumText.getParent().getParent().getParent().setFocus();
					}	
				}
			}
		});
		// Fills the field at once so it is not blank before the first change.
		refreshSpecNumTextShow(currentSpectrumNum);
		
		// right1Btn
		Button right1Btn = new Button(btnComp, SWT.PUSH);
		right1Btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		right1Btn.setData("Right1");
		right1Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[2]));
		right1Btn.addSelectionListener(new SpectrumNumberChangeListener());
		
		// rightAllBtn
		Button rightAllBtn = new Button(btnComp, SWT.PUSH);
		rightAllBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rightAllBtn.setData("FarRight");
		rightAllBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[3]));
		rightAllBtn.addSelectionListener(new SpectrumNumberChangeListener());
	}

	/**
	 * This method is called when multipletBtn was selected.
	 */
	private void multipletBtnSelected() {
		analysisType = "Multiplet";
		// The table is rebuilt before the refresh because Peak and Multiplet rows need different
		// columns.
		createPeakOrMultipletTable(rangeTableComp);
		refreshTableData();
	}
	
	/**
	 * This method is called when peakBtn was selected.
	 */
	private void peakBtnSelected() {
		analysisType = "Peak";
		createPeakOrMultipletTable(rangeTableComp);
		refreshTableData();
	}
	
	/**
	 * This method is called when enterBtn was pressed.
	 */
	private void enterBtnSelected() {
		if (analysisType.equals("Multiplet")) {
			enterMultipletMode();
		} else if (analysisType.equals("Peak")) {
			enterPeakMode();
		}
	}
	
	/**
	 * create peak picking step content for "Peak" analysis.
	 */
	private void enterPeakMode() {
		// clear
		clearWidgets(peakPickingStepComp);
		
		// create peak picking step content
		GridLayout pPSCompLayout = new GridLayout(1, false);
		pPSCompLayout.verticalSpacing = 0;
		pPSCompLayout.marginWidth = 0;
		pPSCompLayout.marginHeight = 0;
		// The step area gets a fresh layout after clearing, and is then filled with the numbered
		// instructions for peak mode.
		peakPickingStepComp.setLayout(pPSCompLayout);
		createTitleWidgets(peakPickingStepComp, "Peak Picking", null);
		
		Composite stepComp = new Composite(peakPickingStepComp, SWT.NONE);
		stepComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout stepCompLayout = new GridLayout(1, false);
		stepCompLayout.verticalSpacing = 15;
		stepCompLayout.marginLeft = 25;
		stepCompLayout.marginTop = 15;
		stepComp.setLayout(stepCompLayout);
		
		// step1
		Label step1 = new Label(stepComp, SWT.NONE);
		step1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step1.setText("(1) Pick peaks in the current slice.");
		
		// step2
		Label step2 = new Label(stepComp, SWT.NONE);
		step2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step2.setText("(2) Assure the peaks of current slice.");
				
		// step3
		Composite step3Comp = new Composite(stepComp, SWT.NONE);
		step3Comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout step3CompLayout = new GridLayout(2, false);
		step3CompLayout.horizontalSpacing = 15;
		step3CompLayout.marginWidth = 0;
		step3CompLayout.marginHeight = 0;
		step3Comp.setLayout(step3CompLayout);
		
		Label step3 = new Label(step3Comp, SWT.NONE);
		step3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		step3.setText("(3) Apply to all.");
		
		Button step3Btn = new Button(step3Comp, SWT.PUSH);
		step3Btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		step3Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/applyToAll20.png"));
		step3Btn.setToolTipText(Messages.PeakToolbar_applyToAll);
		// Id 23 is the peak apply-to-all id. widgetSelected uses it to copy currentSpectrumNum
		// into refSpectrumNum before the processer acts.
		step3Btn.setData(new Integer(23));
		// Registering this class as the listener sends the click to widgetSelected, which reads
		// the id set above.
		step3Btn.addSelectionListener(this);
		
		// step4
		Label step4 = new Label(stepComp, SWT.NONE);
		step4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step4.setText("(4) Assure the peaks of other slices.");
		
		// step5
		Composite step5Comp = new Composite(stepComp, SWT.NONE);
		step5Comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout step5CompLayout = new GridLayout(2, false);
		step5CompLayout.horizontalSpacing = 15;
		step5CompLayout.marginWidth = 0;
		step5CompLayout.marginHeight = 0;
		step5Comp.setLayout(step5CompLayout);
		
		Label step5 = new Label(step5Comp, SWT.NONE);
		step5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		step5.setText("(5) Save and return.");
		
		Button step5Btn = new Button(step5Comp, SWT.PUSH);
		step5Btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		step5Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/save20.png"));
		step5Btn.setToolTipText("Save and Exit");
		step5Btn.setData(new Integer(SAVE_ID));
		step5Btn.addSelectionListener(this);
		
		// The flag is set before refreshNavigatorBtnEnable so that the navigator is disabled for
		// as long as peak mode lasts.
		enterPeak = true;
		refreshNavigatorBtnEnable();
		
		// The peak table is hidden during the mode, and the step instructions take its place.
		rangeTableOuterComp.setVisible(false);
		
		peakPickingStepComp.getParent().layout();
		peakPickingStepComp.layout();
		
		// create peak picking toolbar
		Composite toolBarComp = editor.getProcessToolbar();
		// The peak toolbar is built in the editor's process toolbar. exitMultipletOrPeakMode later
		// empties that toolbar again.
		createToolbarForPeak(toolBarComp);
		SWTUtil.setVisible(true, toolBarComp);
		
		// layout
		toolBarComp.layout();
		toolBarComp.getParent().layout();
		
		// change the processState for peak analysis
		updateCurrentProcessState(ProcessState.PickPeaks);
		
		// initial data
		processer.initialData();
	}
	
	/**
	 * create peak picking step content for "Multiplet" analysis, including parameter setting
	 * and multiplets analysis.
	 */
	private void enterMultipletMode() {
		// clear
		clearWidgets(peakPickingStepComp);
		
		// create peak picking step content
		GridLayout pPSCompLayout = new GridLayout(1, false);
		pPSCompLayout.verticalSpacing = 0;
		pPSCompLayout.marginWidth = 0;
		pPSCompLayout.marginHeight = 0;
		peakPickingStepComp.setLayout(pPSCompLayout);
		createTitleWidgets(peakPickingStepComp, "Multiplet Analysis", "/resource/icons/defineRange20.png");
		
		Composite stepComp = new Composite(peakPickingStepComp, SWT.NONE);
		stepComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout stepCompLayout = new GridLayout(1, false);
		stepCompLayout.verticalSpacing = 7;
		stepCompLayout.marginLeft = 15;
		stepComp.setLayout(stepCompLayout);
		
		// step0
		Label step0 = new Label(stepComp, SWT.NONE);
		step0.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step0.setText("(1) Set parameters and analyze.");
		
		Composite paramEditComp = new Composite(stepComp, SWT.BORDER);
		paramEditComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout paramEditCompLayout = new GridLayout(2, false);
		paramEditComp.setLayout(paramEditCompLayout);
		
		SWTUtils.addLabel(paramEditComp, "Intensity threshold:", new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Defaults shown until initDataForMultiplet writes the processer's parameter set. All
		// three inputs stay locked until Edit is pressed.
		intensityThresText = SWTUtils.addText(paramEditComp, "80");
		intensityThresText.setEditable(false);
		SWTUtils.addLabel(paramEditComp, "Maximal coupling [Hz]:", new GridData(SWT.FILL, SWT.CENTER, false, false));
		peakDistanceThresText = SWTUtils.addText(paramEditComp, "18");
		peakDistanceThresText.setEditable(false);
		SWTUtils.addLabel(paramEditComp, "Min/max ratio:", new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Choices for the min/max ratio, from 0 to 0.5 in steps of 0.05.
		String[] groupMaxIntensityRatioArray = {"0", "0.05", "0.1", "0.15", "0.2", "0.25", "0.3", "0.35", "0.4", "0.45", "0.5"};
		groupMaxIntensityRatioThresCombo = SWTUtils.addCombo(paramEditComp, groupMaxIntensityRatioArray, new GridData(SWT.FILL, SWT.FILL, true, false));
		groupMaxIntensityRatioThresCombo.setEnabled(false);
		
		Composite buttonCompo = new Composite(paramEditComp, SWT.NONE);
		buttonCompo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		GridLayout btnCompLayout = new GridLayout(2, true);
		btnCompLayout.marginWidth = 0;
		buttonCompo.setLayout(btnCompLayout);
		paraEditButton = SWTUtils.addButton(buttonCompo, "Edit", new GridData(SWT.FILL, SWT.CENTER, true, false),
											ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/editParam20.png"));
		// Id 13 reaches widgetSelected like the other step buttons.
		// addListenersToMultipletParamWidget adds a second listener to it that unlocks the inputs.
		paraEditButton.setData(new Integer(13));
		paraEditButton.addSelectionListener(this);
		peakPickingButtonMap.put(13, paraEditButton);
		
		paraApplyButton = SWTUtils.addButton(buttonCompo, "Apply", new GridData(SWT.FILL, SWT.CENTER, true, false), 
											ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/multipletAnalysis20.png"));
		// Id 14 is stored in the button map but gets no listener here. Its only listener comes
		// from addListenersToMultipletParamWidget.
		paraApplyButton.setData(new Integer(14));
		peakPickingButtonMap.put(14, paraApplyButton);
		
		// step2
		Label step2 = new Label(stepComp, SWT.NONE);
		step2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step2.setText("(2) Assure the multiplets of current slice.");
		
		// step3
		Composite step3Comp = new Composite(stepComp, SWT.NONE);
		step3Comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout step3CompLayout = new GridLayout(2, false);
		step3CompLayout.horizontalSpacing = 15;
		step3CompLayout.marginWidth = 0;
		step3CompLayout.marginHeight = 0;
		step3Comp.setLayout(step3CompLayout);
		
		Label step3 = new Label(step3Comp, SWT.NONE);
		step3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		step3.setText("(3) Deconvolution to correct the integration.");
		
		Button step3Btn = new Button(step3Comp, SWT.TOGGLE);
		step3Btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		step3Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/addFittedCurve20.png"));
		step3Btn.setToolTipText(Messages.MultipletToolbar_fitMultiplet);
		// A toggle with id 15, kept in the same map as the toolbar buttons so the processer can
		// reach it.
		step3Btn.setData(new Integer(15));
		step3Btn.addSelectionListener(this);
		peakPickingButtonMap.put(15, step3Btn);
		
		// step4
		Composite step4Comp = new Composite(stepComp, SWT.NONE);
		step4Comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout step4CompLayout = new GridLayout(2, false);
		step4CompLayout.horizontalSpacing = 15;
		step4CompLayout.marginWidth = 0;
		step4CompLayout.marginHeight = 0;
		step4Comp.setLayout(step4CompLayout);
		
		Label step4 = new Label(step4Comp, SWT.NONE);
		step4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		step4.setText("(4) Apply to all.");
		
		Button step4Btn = new Button(step4Comp, SWT.PUSH);
		step4Btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		step4Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/applyToAll20.png"));
		step4Btn.setToolTipText(Messages.MultipletToolbar_applyToAll);
		// Id 11 is the multiplet apply-to-all id, which widgetSelected treats the same way as id
		// 23.
		step4Btn.setData(new Integer(11));
		step4Btn.addSelectionListener(this);
		
		// step5
		Label step5 = new Label(stepComp, SWT.NONE);
		step5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step5.setText("(5) Assure the multiplets of other slices,deconvolution.");
		
		// step6
		Composite step6Comp = new Composite(stepComp, SWT.NONE);
		step6Comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout step6CompLayout = new GridLayout(2, false);
		step6CompLayout.horizontalSpacing = 15;
		step6CompLayout.marginWidth = 0;
		step6CompLayout.marginHeight = 0;
		step6Comp.setLayout(step6CompLayout);
		
		Label step6 = new Label(step6Comp, SWT.NONE);
		step6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		step6.setText("(6) Save and return.");
		
		Button step6Btn = new Button(step6Comp, SWT.PUSH);
		step6Btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		step6Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/save20.png"));
		step6Btn.setToolTipText("Save and Exit");
		step6Btn.setData(new Integer(SAVE_ID));
		step6Btn.addSelectionListener(this);
		
		// Set before refreshNavigatorBtnEnable so that the navigator stays disabled during
		// multiplet mode.
		enterMultiplet = true;
		refreshNavigatorBtnEnable();
		
		rangeTableOuterComp.setVisible(false);
		
		peakPickingStepComp.getParent().layout();
		peakPickingStepComp.layout();
		
		// create multiplet analysis toolbar
		Composite toolBarComp = editor.getProcessToolbar();
		createToolbarForMultiplet(toolBarComp);
		SWTUtil.setVisible(true, toolBarComp);
		
		// layout
		toolBarComp.layout();
		toolBarComp.getParent().layout();
		
		// change the processState for multiplet analysis
		updateCurrentProcessState(ProcessState.MultipletAnalysisForFitting);
		
		// initial data and display parameter value of multiplet analysis
		addListenersToMultipletParamWidget();
		// Listeners are attached before the data is initialized, since initDataForMultiplet writes
		// the parameter set into the inputs just created.
		initDataForMultiplet();
	}
	
	/**
	 * Runs once per entry into multiplet mode, after the inputs are built. If any of them is
	 * disposed, this is logged and no listener is attached.
	 */
	private void addListenersToMultipletParamWidget() {
		if (this.paraEditButton.isDisposed() || this.paraApplyButton.isDisposed() ||
				this.intensityThresText.isDisposed() || this.peakDistanceThresText.isDisposed() || 
				this.groupMaxIntensityRatioThresCombo.isDisposed()) {
			NmrDPLog.proLogger().error("Widget has been disposed!");
			return;
		}
		
		// edit button
		this.paraEditButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Edit only unlocks the three inputs. New values take effect only when Apply is
				// pressed.
				if (!intensityThresText.getEditable()) {
					intensityThresText.setEditable(true);
				}
				if (!peakDistanceThresText.getEditable()) {
					peakDistanceThresText.setEditable(true);
				}
				if (!groupMaxIntensityRatioThresCombo.getEnabled()) {
					groupMaxIntensityRatioThresCombo.setEnabled(true);
				}
			}
		});
		
		// apply button
		this.paraApplyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Apply writes each non-empty input into the processer's parameter set, relocks
				// the inputs showing the stored values and runs automatic analysis. A missing
				// parameter set is logged and nothing changes.
				MultipletAnalysisParameterSet mParaSet = processer.getMultipletParamSet();
				if (mParaSet == null) {
					NmrDPLog.proLogger().error("Multiplet analysis parameter is null.");
					return;
				}
				
				// intensity threshold
				String newIntensityThres = intensityThresText.getText();
				if (newIntensityThres != null && !newIntensityThres.isEmpty()) {
					// Text such as 80 is parsed with Float.parseFloat. The verify listener
					// attached below limits typing to non-negative float characters.
					mParaSet.setIntensThres(Float.parseFloat(newIntensityThres));
				}
				
				// maximal coupling
				String newPeakDistThres = peakDistanceThresText.getText();
				if (newPeakDistThres != null && !newPeakDistThres.isEmpty()) {
					mParaSet.setPeakDistThresHz(Float.parseFloat(newPeakDistThres));
				}
				
				// min/max ratio
				String newGroupMaxIntensityRatioThres = groupMaxIntensityRatioThresCombo.getText();
				if (newGroupMaxIntensityRatioThres != null && !newGroupMaxIntensityRatioThres.isEmpty()) {
					mParaSet.setGroupMaxIntesRatioThres(Float.parseFloat(newGroupMaxIntensityRatioThres));
				}
				
				// set UI status
				refreshMultipletParamDiaplay(mParaSet);
				// The zoom mode is set before the automatic analysis runs with the updated
				// parameters.
				processer.setZoomModeForMultiplet();
				processer.autoAnalysisMultiplet();
			}
		});
		
		// noise multiple threshold
		this.intensityThresText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		// Enter in this field treats the value as a multiple of the spectrum noise. With noise 30
		// and input 80, the threshold line moves to intensity 2400. The text is then rewritten by
		// Float.toString, so 80 becomes 80.0.
		this.intensityThresText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) { // 13
					String newIntensityThresString = intensityThresText.getText();
					if (newIntensityThresString == null || newIntensityThresString.isEmpty()) {
						// Empty input restores the value from the parameter set and leaves the
						// threshold unchanged.
						intensityThresText.setText(Float.toString(processer.getMultipletParamSet().getIntensThres()));
						NmrDPLog.proLogger().warn("Param input is null!");
						return;
					}
					
					float noise = MultipletAnalysisAlgorithm.calculateNoise(getTargetDiagData());
					float noiseTimes = Float.parseFloat(newIntensityThresString);
					float intensity = noise * noiseTimes;
					
					processer.getSetIntensThresHandlerForMultiplet().updateThreSholdFigureByIntes(intensity);
					intensityThresText.setText(Float.toString(noiseTimes));
				}
			}
		});
		
		// peak distance threshold
		this.peakDistanceThresText.addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		// Enter here only reformats the value, e.g. 18 to 18.0. The coupling limit reaches the
		// parameter set only through Apply.
		this.peakDistanceThresText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR) { // 13
					String newPeakDistThresString = peakDistanceThresText.getText();
					if (newPeakDistThresString == null || newPeakDistThresString.isEmpty()) {
						peakDistanceThresText.setText(Float.toString(processer.getMultipletParamSet().getPeakDistThresHz()));
						NmrDPLog.proLogger().warn("Param input is null!");
						return;
					}

					float newPeakDistThres = Float.parseFloat(newPeakDistThresString);
					
					peakDistanceThresText.setText(Float.toString(newPeakDistThres));
				}
			}
		});
	}
	
	/**
	 * use noise value to refresh multiplet parameters text.
	 * intensityThres / noise
	 */
	public void refreshNoiseTimesThresParaText(float intensityThres) {
		// Inverse of the Enter handler: an intensity of 2400 with noise 30 gives 80, written with
		// two decimals as 80.00. Float division by a noise of zero yields Infinity or NaN rather
		// than an exception.
		float noise = MultipletAnalysisAlgorithm.calculateNoise(getTargetDiagData());
		float noiseTimes = intensityThres / noise;
		
		// it will appear multiple numbers after dot when is a value like this : 0.30000001
		intensityThresText.setText(MathUtils.getStrForNDecimal(noiseTimes, 2));
	}
	
	/**
	 * refresh multiplet parameter value in parameter view.
	 * 
	 * @param mParaSet new parameter data set for display
	 */
	public void refreshMultipletParamDiaplay(MultipletAnalysisParameterSet mParaSet) {
		// Returns with a log entry when the set is missing, or the inputs are absent or disposed,
		// as they are outside multiplet mode.
		if (mParaSet == null || intensityThresText == null || peakDistanceThresText == null ||
				groupMaxIntensityRatioThresCombo == null ||
				intensityThresText.isDisposed() || peakDistanceThresText.isDisposed() ||
				groupMaxIntensityRatioThresCombo.isDisposed()) {
			NmrDPLog.proLogger().error("multipletParameterSet is null in refreshParametersShowView function");
			return;
		}
		
		// Displaying a parameter set also relocks the inputs, which ends any edit started with
		// Edit.
		if (intensityThresText.getEditable()) {
			intensityThresText.setEditable(false);
		}
		if (peakDistanceThresText.getEditable()) {
			peakDistanceThresText.setEditable(false);
		}
		if (groupMaxIntensityRatioThresCombo.getEnabled()) {
			groupMaxIntensityRatioThresCombo.setEnabled(false);
		}
		
		// Values are written with Float.toString, so a zero ratio shows as 0.0.
		intensityThresText.setText(Float.toString(mParaSet.getIntensThres()));
		peakDistanceThresText.setText(Float.toString(mParaSet.getPeakDistThresHz()));
		groupMaxIntensityRatioThresCombo.setText(Float.toString(mParaSet.getGroupMaxIntesRatioThres()));
	}
	
	/**
	 * update current process state.
	 * 
	 * @param processState the new processState value
	 */
	private void updateCurrentProcessState(ProcessState processState) {
		// The field and the processer are updated together so both use the same mode for button
		// actions.
		this.processState = processState;
		processer.setAnalysisMode(processState);
	}
	
	/**
	 * init data for current diagData in editor.
	 */
	private void initDataForMultiplet() {
		// update parameter data which is displayed in view
		MultipletAnalysisParameterSet initialParamSet = processer.initialMultipletParamSet();
		// The processer's initial parameter set is shown before its data is initialized.
		refreshMultipletParamDiaplay(initialParamSet);
		
		// initialize data
		processer.initialData();
	}
	
	/**
	 * Create toolbar for peak picking, including custom and automatic peak picking.
	 * 
	 * @param parent parent composite
	 */
	private void createToolbarForPeak(Composite parent) {
		// Tooltips and images are matched by position, and both arrays hold nine entries.
		String[] tooltips = new String[] { Messages.PeakToolbar_thresPick, 
										   Messages.PeakToolbar_manuPick,
										   Messages.PeakToolbar_areaMaxPick,
										   Messages.PeakToolbar_rangePick,
										   Messages.PeakToolbar_rangePickAndFit, 
										   Messages.PeakToolbar_delete, 
										   Messages.PeakToolbar_deleteAll,
										   Messages.PeakToolbar_applyToAll, 
										   Messages.Toolbar_peakEpsilon };

		String imagePath = "/resource/icons/";
		String[] images = { "ppThreshold.png", "ppManual.png", "ppArea.png", "ppRect25.png", "ppAndFitting25.png", "peakDelete25.png",
					                 "peakClear25.png", "applyToAll25.png", "PeakEpsilon25.png" };

		// peak picking button ids start at 16; ids 16 to 20 are toggle buttons
		int step = 16;
		// Index i - 16 maps each id to its tooltip and image. For example, id 21 uses
		// peakDelete25.png, id 23 applyToAll25.png and id 24 the epsilon icon. Ids 21 to 24 become
		// push buttons.
		for (int i = step; i < images.length + step; i++) {
			if (16 != i && 17 != i && 18 != i && 19 != i && 20 != i) {
				Button button = createToolbarButton(parent, tooltips[i - step], "com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[i - step], i);
				peakPickingButtonMap.put(i, button);
			} else {
				Button button = createToolbarButton(parent, SWT.TOGGLE, tooltips[i - step], "com.solrotra.nmr.analysis.exponentialfitting",
							imagePath + images[i - step], i);
				peakPickingButtonMap.put(i, button);
			}
		}

		// Calls the superclass toolbar creator that the empty createProcessToolbar override skips,
		// after this class's buttons are in place.
		super.createProcessToolbar(parent);
	}
	
	/**
	 * Create toolbar for multiplet manager, including defining multiplet ranges or merging multiplets.
	 * 
	 * @param parent parent composite
	 */
	private void createToolbarForMultiplet(Composite parent) {

		// Thirteen tooltips and thirteen images, matched by position with ids 0 to 12.
		String[] tooltips = new String[] { Messages.MultipletToolbar_autoAnalysis, 
				Messages.MultipletToolbar_manulAnalysis, Messages.MultipletToolbar_multipletManager,
				Messages.MultipletToolbar_coupleMultiplet, Messages.MultipletToolbar_addPeakToMultiplet,
				Messages.MultipletToolbar_deletePeakFromMultiplet, Messages.MultipletToolbar_deleteSelectedMultiplet,
				Messages.MultipletToolbar_deleteAllMultiplet, Messages.MultipletToolbar_fitMultiplet,
				Messages.MultipletToolbar_deletefittingCurve, Messages.MultipletToolbar_deleteAllFittingCurve,
				Messages.MultipletToolbar_applyToAll, Messages.Toolbar_peakEpsilon };
		
		// icons path of buttons
		String imagePath = "/resource/icons/";
		String[] images = new String[] { "multipletAuto.png", "multipletAnalysisThreshold.png", "MultipletManager25.png",
						 "mergeMultiplet25.png", "addMultipletSingle1.png", "deleteMultipletSingle1.png",
						 "multipletDelete25.png", "multipletClear25.png", "addFittedCurve25.png", "deleteFittedCurve25.png",
						 "deleteAllFittedCurve25.png", "applyToAll25.png", "PeakEpsilon25.png" };

		// Ids equal array indexes. Ids 1, 3, 4, 5 and 8 (manual analysis, coupling, adding a peak,
		// deleting a peak and fitting) become toggle buttons, the rest push buttons. Id 11 is
		// apply-to-all and id 12 the epsilon button, both handled apart in widgetSelected.
		for (int i = 0; i < images.length; i++) {
			if (1 != i && 8 != i && 5 != i && 4 != i && 3 != i) {
				Button button = createToolbarButton(parent, tooltips[i], "com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[i], i);
				peakPickingButtonMap.put(i, button);
			} else {
				Button button = createToolbarButton(parent, SWT.TOGGLE, tooltips[i], "com.solrotra.nmr.analysis.exponentialfitting",
						imagePath + images[i], i);
				peakPickingButtonMap.put(i, button);
			}
		}

		super.createProcessToolbar(parent);
	}
	
	/**
	 * create fitting widget, including fitting parameter and table.
	 */
	private void createFittingWidget() {
		// clear all
		clearWidgets(dynamicContentComp);
		
		// create fitting parameter group
		Group fittingParamGroup = new Group(dynamicContentComp, SWT.NONE);
		fittingParamGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fittingParamGroup.setText("Fitting Function");
		fittingParamGroup.setFont(ResourcesBuffer.changeFontStyle(fittingParamGroup.getFont(), SWT.BOLD));
		GridLayout fPGroupLayout = new GridLayout(4, false);
		fPGroupLayout.verticalSpacing = 10;
		fPGroupLayout.marginWidth = 25;
		fPGroupLayout.marginHeight = 10;
		fittingParamGroup.setLayout(fPGroupLayout);
		// This group only shows the fitting function chosen at construction, as its type and
		// formula across all four columns.
		SWTUtils.addLabel(fittingParamGroup, function.getType() + " : " + function.getFunction(),
				new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		
		// create fitting type group
		Group fittingTypeGroup = new Group(dynamicContentComp, SWT.NONE);
		fittingTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fittingTypeGroup.setText("Fitting Type");
		fittingTypeGroup.setFont(ResourcesBuffer.changeFontStyle(fittingTypeGroup.getFont(), SWT.BOLD));
		GridLayout fTGroupLayout = new GridLayout(2, true);
		fTGroupLayout.marginHeight = 15;
		fTGroupLayout.marginWidth = 15;
		fittingTypeGroup.setLayout(fTGroupLayout);
		
		Button peakBtn = new Button(fittingTypeGroup, SWT.RADIO);
		peakBtn.setText("Intensity");
		peakBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		peakBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				dataType = "Peak";
				// Intensity makes the manager take y values from peak heights of the reference
				// spectrum, searching within peakSearchEpsilon. The table is then refreshed with
				// the new values.
				fittingManager.getYForFitElement(editor, analysisType, refSpectrumNum, dataType, peakSearchEpsilon);
				refreshTableData();
			}
		});
		
		Button integralBtn = new Button(fittingTypeGroup, SWT.RADIO);
		integralBtn.setText("Integration");
		integralBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		integralBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dataType = "Integral";
				// Integration takes y values from integrals of the reference spectrum and is
				// offered only for Multiplet analysis.
				fittingManager.getYForFitElement(editor, analysisType, refSpectrumNum, dataType, peakSearchEpsilon);
				refreshTableData();
			}
		});
		// Neither radio button is selected when built, so dataType keeps its last value until one
		// is clicked.
		integralBtn.setEnabled(analysisType.equals("Multiplet"));
		
		// fitting data composite for table
		Group fittingDataComp = new Group(dynamicContentComp, SWT.NONE);
		fittingDataComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		fittingDataComp.setText("Fitting Data");
		fittingDataComp.setFont(ResourcesBuffer.changeFontStyle(fittingDataComp.getFont(), SWT.BOLD));
		GridLayout fDCompLayout = new GridLayout(1, false);
		fDCompLayout.marginHeight = 0;
		fDCompLayout.marginWidth = 0;
		fDCompLayout.verticalSpacing = 0;
		fittingDataComp.setLayout(fDCompLayout);
		
		Composite peakIdComp = new Composite(fittingDataComp, SWT.NONE);
		peakIdComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout peakIdCompLayout = new GridLayout(2, false);
		peakIdCompLayout.marginHeight = 0;
		peakIdCompLayout.marginWidth = 10;
		peakIdCompLayout.marginBottom = 5;
		peakIdCompLayout.horizontalSpacing = 5;
		peakIdComp.setLayout(peakIdCompLayout);
		String idLabelText = null;
		// Depending on analysisType, the id field shows a multiplet index or a peak position for
		// the element in view.
		if ("Multiplet".equals(analysisType)) {
			idLabelText = "Multiplet Index : ";
		} else {
			idLabelText = "Peak Positoin(ppm) : ";
		}
		SWTUtils.addLabel(peakIdComp, idLabelText, new GridData(SWT.FILL, SWT.CENTER, false, false));
		idText = SWTUtils.addText(peakIdComp, "", new GridData(SWT.FILL, SWT.CENTER, true, false));
		idText.setEditable(false);
		
		// table
		Composite rangeTableComp = new Composite(fittingDataComp, SWT.NONE);
		rangeTableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// create range table
		TableColumnLayout rTableCompLayout = new TableColumnLayout();
		rangeTableComp.setLayout(rTableCompLayout);
		// A checklist table in which the check on each row says whether that point takes part in
		// the fit.
		this.fittingTableViewer = CheckboxTableViewer.newCheckList(rangeTableComp, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Table table = fittingTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// spectrum number
		TableColumn specNoColumn = new TableColumn(table, SWT.CENTER);
		specNoColumn.setText("Spec");
		rTableCompLayout.setColumnData(specNoColumn, new ColumnWeightData(4));
		
		// x axis data
		TableColumn xColumn = new TableColumn(table, SWT.CENTER);
		// Dosy uses gradient strength as x, while T1 and T2 use time in seconds.
		if (function == FittingType.Dosy) {
			xColumn.setText("g(G/cm)");
		} else {
			xColumn.setText("t(s)");
		}
		rTableCompLayout.setColumnData(xColumn, new ColumnWeightData(6));
		
		// peak intensity/integral
		TableColumn yColumn = new TableColumn(table, SWT.CENTER);
		yColumn.setText("I[t]");
		rTableCompLayout.setColumnData(yColumn, new ColumnWeightData(8));
		
		// fitted intensity/integral
		TableColumn yFittedColumn = new TableColumn(table, SWT.CENTER);
		yFittedColumn.setText("I'[t]");
		rTableCompLayout.setColumnData(yFittedColumn, new ColumnWeightData(8));
		
		fittingTableViewer.setContentProvider(TableProvider.getFittingTableContentProvider());
		fittingTableViewer.setLabelProvider(TableProvider.getFittingTableLabelProvider());
		fittingTableViewer.setCheckStateProvider(TableProvider.getFittingTableCheckStateProvider());
		fittingTableViewer.addCheckStateListener(event -> {
			FitTableElement element = (FitTableElement) event.getElement();
			// Checking or unchecking a row updates the validity of the matching fit element
			// through the manager.
			fittingManager.updateFitElementValidByTable(element, event.getChecked(), analysisType);
		});
		
		// composite for navigator buttons which to change spectrum
		Composite changeSpecComp = new Composite(fittingDataComp, SWT.BORDER);
		changeSpecComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout cSCompLayout = new GridLayout(4, true);
		cSCompLayout.horizontalSpacing = 0;
		changeSpecComp.setLayout(cSCompLayout);
		
		String imagePath = "/resource/icons/";
		String[] images = {"leftAll_25.png","left1_25.png","right1_25.png","rightAll_25.png"};
		
		// farLeftBtn
		Button farLeftBtn = new Button(changeSpecComp, SWT.PUSH);
		farLeftBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		farLeftBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[0]));
		farLeftBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// if there are no elements, return directly.
				if (fittingManager.getFitElements().size() == 0) {
					return;
				}
				
				// Jumps to the first fit element.
				fitElementIndexInShow = 0;
				refreshTableData();
			}
		});

		// left1Btn
		Button left1Btn = new Button(changeSpecComp, SWT.PUSH);
		left1Btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		left1Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[1]));
		left1Btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// if it is in the first element, return directly.
				if (fitElementIndexInShow <= 0) {
					return;
				}
				
				// Steps back one element. At index 0 the click is ignored.
				fitElementIndexInShow--;
				refreshTableData();
			}
		});
		
		// right1Btn
		Button right1Btn = new Button(changeSpecComp, SWT.PUSH);
		right1Btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		right1Btn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[2]));
		right1Btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// if it is in the last element, return directly.
				if (fitElementIndexInShow >= fittingManager.getFitElements().size() - 1) {
					return;
				}
				
				// Steps forward one element. With 5 elements, index 4 is the last one reachable.
				fitElementIndexInShow++;
				refreshTableData();
			}
		});
		
		// rightAllBtn
		Button rightAllBtn = new Button(changeSpecComp, SWT.PUSH);
		rightAllBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rightAllBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", imagePath + images[3]));
		rightAllBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no elements this sets -1 and skips the refresh. refreshFittingTableData
				// returns early on an empty list, and entering the fitting step resets the index
				// to 0.
				fitElementIndexInShow = fittingManager.getFitElements().size() - 1;
				if (fitElementIndexInShow >= 0) {
					refreshTableData();
				}
			}
		});
		
		Composite btnComp = new Composite(dynamicContentComp, SWT.NONE);
		btnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout bCLayout = new GridLayout();
		bCLayout.marginWidth = 0;
		btnComp.setLayout(bCLayout);
		Button startCalBtn = new Button(btnComp, SWT.PUSH);
		startCalBtn.setText("Start Calculation");
		startCalBtn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		startCalBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/startCalculation24.png"));
		startCalBtn.setFont(ResourcesBuffer.changeFontSize(startCalBtn.getFont(), startCalBtn.getFont().getFontData()[0].getHeight() + 1));
		startCalBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Fits all elements first, then refreshes the table so the I'[t] column shows
				// fitted values, and then draws the fitted curves.
				fittingManager.performFitting();
				refreshTableData();
				fittingManager.displayFittedCurve();
			}
		});
		
		dynamicContentComp.layout();
	}
	
	/**
	 * create report widget, including fitting table and options.
	 */
	private void createReportWidget() {
		// clear all
		clearWidgets(dynamicContentComp);

		// create report group, including the result table
		Group fittingResultGroup = new Group(dynamicContentComp, SWT.NONE);
		fittingResultGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		fittingResultGroup.setText("Fitting Result");
		fittingResultGroup.setFont(ResourcesBuffer.changeFontStyle(fittingResultGroup.getFont(), SWT.BOLD));
		GridLayout fRGroupLayout = new GridLayout(1, false);
		fRGroupLayout.marginHeight = 10;
		fRGroupLayout.marginWidth = 10;
		fittingResultGroup.setLayout(fRGroupLayout);
		
		// table
		Composite resultTableComp = new Composite(fittingResultGroup, SWT.NONE);
		resultTableComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumnLayout rTableCompLayout = new TableColumnLayout();
		resultTableComp.setLayout(rTableCompLayout);
		
		this.reportTableViewer = new TableViewer(resultTableComp, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		Table table = reportTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// range
		TableColumn rangeColumn = new TableColumn(table, SWT.CENTER);
		// The first header depends on dataType here, but refreshReportTableData, which runs right
		// after this panel is built, sets it again from analysisType.
		if (dataType.equals("Peak")) {
			rangeColumn.setText("Position");	
		} else {
			rangeColumn.setText("Region");
		}
		rTableCompLayout.setColumnData(rangeColumn, new ColumnWeightData(4));
		
		// I0/T1/T2
		TableColumn i0Column = new TableColumn(table, SWT.CENTER);
		
		// Second column: I0 for Dosy, otherwise the fitted T1 or T2 in seconds. Third column: D
		// for Dosy, otherwise the error.
		if (function.equals(FittingType.Dosy)) {
			i0Column.setText("I0");
		} else if (function.equals(FittingType.T1)) {
			i0Column.setText("T1(s)");
		} else {
			i0Column.setText("T2(s)");
		}
		rTableCompLayout.setColumnData(i0Column, new ColumnWeightData(3));
		
		// diffusion coefficient
		TableColumn diffCoefficientColumn = new TableColumn(table, SWT.CENTER);
		if (function.equals(FittingType.Dosy)) {
			diffCoefficientColumn.setText("D");
		} else {
			diffCoefficientColumn.setText("Error(s)");
		}
		rTableCompLayout.setColumnData(diffCoefficientColumn, new ColumnWeightData(3));
		
		reportTableViewer.setContentProvider(TableProvider.getReportTableContentProvider());
		reportTableViewer.setLabelProvider(TableProvider.getReportTableLabelProvider());
		reportTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection != null) {
					Object element = ((IStructuredSelection) selection).getFirstElement();
					if (element == null) {
						return;
					}
					DiagData dd = getTargetDiagData();
					if (dd == null) {
						return;
					}
					
					// rowElement[3] indicates the index of multiplet/peak
					String[] rowElement = (String[]) element;
					// Each report row is a String array whose fourth entry holds the multiplet or
					// peak index. That index is parsed to find the item in the target spectrum.
					int index = Integer.parseInt(rowElement[3]);
					
					// select multiplet
					if (analysisType.equals("Multiplet")) {
						List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
						if (multipletList != null && !multipletList.isEmpty() ) {
							for (Multiplet multiplet : multipletList) {
								if (multiplet.isSelected()) {
									multiplet.setSelected(false);
								}
							}
							
							// Looked up after the old selection is cleared, so if no item matches
							// the index, nothing stays selected.
							Multiplet multipletElement = MultipletAnalysisUtil1D.findMultipletByIndex(multipletList, index);
							if (multipletElement == null) {
								return;
							}
							multipletElement.setSelected(true);
							
							// set diagdata xrange in the center of multiplet.
							int leftRange = multipletElement.getRangeLeftX();
							int rightRange = multipletElement.getRangeRightX();
							MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, (leftRange + rightRange) / 2, leftRange, rightRange);
						}
					} else if (analysisType.equals("Peak")) {
						// select peak
						List<Peak> peakList = dd.getChildren(Peak.class);
						if (peakList != null && !peakList.isEmpty()) {
							for (Peak peak : peakList) {
								if (peak.isSelected()) {
									peak.setSelected(false);
								}
							}
							Peak peakElement = MultipletAnalysisUtil1D.findPeakByIndex(peakList, index);
							if (peakElement == null) {
								return;
							}
							peakElement.setSelected(true);
							
							// set diagdata xrange in center of peak.
							MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, peakElement.getIndex(), 0, 0);
						}					
					}
				}
			}
		});
		
		
		// radio buttons to choose display mode and display button
		Group displayBtnGroup = new Group(dynamicContentComp, SWT.NONE);
		displayBtnGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		displayBtnGroup.setText("Display mode");
		displayBtnGroup.setFont(ResourcesBuffer.changeFontStyle(displayBtnGroup.getFont(), SWT.BOLD));
		GridLayout dBGroupLayout = new GridLayout(4, true);
		dBGroupLayout.marginHeight = 10;
		dBGroupLayout.marginWidth = 5;
		displayBtnGroup.setLayout(dBGroupLayout);
		// 1.radio buttons
		Composite displayBtnComp = new Composite(displayBtnGroup, SWT.NONE);
		displayBtnComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		displayBtnComp.setLayout(new GridLayout(2, true));
		
		Button standardBtn = new Button(displayBtnComp, SWT.RADIO);
		standardBtn.setText("Exponential curve");
		standardBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		standardBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				displayMode = 1;
			}
		});
		standardBtn.setSelection(displayMode == 1);
		Button dosyBtn = new Button(displayBtnComp, SWT.RADIO);
		dosyBtn.setText("Pseudo 2D spec");
		dosyBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		dosyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				displayMode = 2;
			}
		});
		dosyBtn.setSelection(displayMode == 2);
		// The pseudo 2D option is offered only for Dosy fitting.
		if (!function.equals(FittingType.Dosy)) {
			dosyBtn.setEnabled(false);
		} 
		// 2.display button
		Button displayBtn = new Button(displayBtnGroup, SWT.PUSH);
		displayBtn.setText("Display");
		displayBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		displayBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/display24.png"));
		displayBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				displayFittingCurve();
			}
		});
		
		
		// radio buttons to choose export file type and export button
		Group exportBtnGroup = new Group(dynamicContentComp, SWT.NONE);
		exportBtnGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		exportBtnGroup.setText("Export file type");
		exportBtnGroup.setFont(ResourcesBuffer.changeFontStyle(exportBtnGroup.getFont(), SWT.BOLD));
		GridLayout eBGroupLayout = new GridLayout(4, true);
		eBGroupLayout.marginHeight = 10;
		eBGroupLayout.marginWidth = 10;
		exportBtnGroup.setLayout(eBGroupLayout);
		// 1.radio buttons
		Button xmlBtn = new Button(exportBtnGroup, SWT.RADIO);
		xmlBtn.setText("xml");
		xmlBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		xmlBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportFileType = 1;
			}
		});
		xmlBtn.setSelection(exportFileType == 1);
		Button txtBtn = new Button(exportBtnGroup, SWT.RADIO);
		txtBtn.setText("txt");
		txtBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		txtBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportFileType = 2;
			}
		});
		txtBtn.setSelection(exportFileType == 2);
		Button pdfBtn = new Button(exportBtnGroup, SWT.RADIO);
		pdfBtn.setText("pdf");
		pdfBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		pdfBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportFileType = 3;
			}
		});
		pdfBtn.setSelection(exportFileType == 3);
		// 2.export button
		Button exportBtn = new Button(exportBtnGroup, SWT.PUSH);
		exportBtn.setText("Export");
		exportBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		exportBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.analysis.exponentialfitting", "/resource/icons/export24.png"));
		exportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fittingManager.exportFittingResultToFile(exportFileType);
			}
		});
		
		dynamicContentComp.layout();
	}
	
	private void testSiltDosy() {
		List<DiagContainer> dcList = editor.getDiagContainers();
		SiltAlgorithm.getTestDataForMatlab(dcList);
	}
	
	private void testSiltDosy1() {
		List<DiagContainer> dcList = editor.getDiagContainers();
		Thread thread = new Thread(() -> {
			SiltAlgorithm.silt(SiltAlgorithm.paramPreparation(dcList), dcList);
		});
		thread.start();
	}
	
	/**
	 * display fitting curve or dosy 2D spectrum.
	 */
	private void displayFittingCurve() {
		// Only elements whose fit succeeded are shown. With none, a warning is logged and nothing
		// opens.
		List<FitElement> successfulElements = new ArrayList<>();
		for (FitElement fitElement : fittingManager.getFitElements()) {
			if (fitElement.isFitSuccess()) {
				successfulElements.add(fitElement);
			}
		}
		if (successfulElements.isEmpty()) {
			NmrDPLog.proLogger().warn("No elements were successfully fitted!");
			return;
		}
		if (displayMode == 1) {
			// Mode 1 opens the curve dialog without a parent shell, for the successful elements
			// and the fitting function.
			FittedCurveDialog fittedCurveDialog = new FittedCurveDialog(null, successfulElements, function);
			fittedCurveDialog.open();
		} else if (displayMode == 2 && function.equals(FittingType.Dosy)) {
			WorkSpace ws = getWorkspace();
			if (ws == null) {
				NmrDPLog.doubleProError("Failed to get workspace!");
				return;
			}
			// The pseudo 2D view needs the acquisition parameters gtime and diffdelay. If either
			// is missing, an error is logged and nothing is built.
			ParameterSet parameterSet = ws.getParameterSet("acquparas");
			if (!parameterSet.contains("gtime") || !parameterSet.contains("diffdelay")) {
				NmrDPLog.doubleProError("Parameter for dosy missing!");
				return;
			}
			
			// open the pseudo 2D dosy display
			Map<String, Object> map = new HashMap<String, Object>();
			// The command service comes from the site of the active workbench part.
			IWorkbenchSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite();
			ICommandService commandService = site.getService(ICommandService.class);
			try {
				SpectrumData currSpecData = DPUtils.getActiveGraphicalEditor().getWorkSpace().getSpectrumData();
				// The manager combines the successful fit results with the active editor's
				// spectrum data to compute the pseudo 2D spectrum.
				DosyDisplayFor2DManager dosyDataManager = new DosyDisplayFor2DManager(successfulElements, currSpecData);
				SpectrumData spectrumData = dosyDataManager.calDosy2DSpec();
				
				map.put("data", spectrumData);
				map.put("title", "Dosy");
				map.put("dosy", "true");
				map.put("DMin", DosyConstant.diffusionCoefficientMin);
				map.put("DMax", DosyConstant.diffusionCoefficientMax);
				// The pseudo 2D spectrum, title and diffusion limits go to the print command as
				// parameters. Any failure is reported as an error.
				commandService.getCommand("com.solrotra.nmr.process.prints.handlers.printdosy1").executeWithChecks(new ExecutionEvent(null, map, null, null));
			} catch (Exception e) {
				e.printStackTrace();
				// The stack trace is printed and a short error is logged, and the panel stays
				// open.
				NmrDPLog.doubleProError("Failed to display dosy 2D spectrum: " + e.getMessage());
			}
		}
	}

	/**
	 * refresh the show of spectrum in workspace.
	 * only the current experiment data will be showed.
	 */
	private void refreshSpectrumShow() {
		List<DiagContainer> diagContainerList = editor.getDiagContainers();
		
		// showInArray makes every container visible. Otherwise only the container whose number
		// matches currentSpectrumNum stays shown.
		if (showInArray) {
			for (DiagContainer diagContainer : diagContainerList) {
				if (!diagContainer.isVisible()) {
					diagContainer.setVisible(true);
				}
			}
		} else {
			DiagData lastShow = null;
			DiagData currentShow = null;
			for (DiagContainer diagContainer : diagContainerList) {
				if (diagContainer.getNo() == currentSpectrumNum) {
					if (!diagContainer.isVisible()) {
						diagContainer.setVisible(true);
						// currentShow is set only if this container was hidden before, and
						// lastShow only for a container being hidden now. So both are non-null
						// only when the shown spectrum actually changes.
						currentShow = diagContainer.getProperty(DPElementType.DiagData1D);
					}
				} else {
					if (diagContainer.isVisible()) {
						diagContainer.setVisible(false);
						lastShow = diagContainer.getProperty(DPElementType.DiagData1D);
					}
				}
			}
			
			// set range for current diagdata to show
			if (lastShow != null && currentShow != null) {
				// The newly shown spectrum takes the x range and y scale of the one it replaces,
				// so the zoom holds when stepping from spectrum 2 to 3.
				currentShow.setxRange(lastShow.getStartX(), lastShow.getEndX());
				currentShow.setUpdateYAxis(true);
				currentShow.setYScale(lastShow.getYScale());
			}
		}
		
		// After the visibility change the workspace is laid out again, the selection moves to the
		// current spectrum's edit part and the table is refreshed for it.
		editor.updateWsLayout();
		this.editor.deselectAll();
		
		// select current
		editor.setEditPartSelected(currentSpectrumNum);
		refreshTableData();
	}
	
	/**
	 * refresh data displayed in table.
	 */
	private void refreshTableData() {		
		// fittingStep decides which table is filled. With 0, before any step is built, nothing
		// happens.
		if (fittingStep == 1) {
			refreshPeakPickingTableData();
		} else if (fittingStep == 2) {
			refreshFittingTableData();
		} else if (fittingStep == 3) {
			refreshReportTableData();
		}
	}
	
	/**
	 * refresh report table.
	 */
	private void refreshReportTableData() {
		// Skips the refresh when the report table is absent or disposed, which is the case outside
		// the report step.
		if (reportTableViewer == null || reportTableViewer.getTable() == null || reportTableViewer.getTable().isDisposed()) {
			return;
		}
		if (analysisType.equals("Peak")) {
			reportTableViewer.getTable().getColumn(0).setText("Position");	
		} else {
			reportTableViewer.getTable().getColumn(0).setText("Region");
		}
		
		// Rows come from the manager's results for the current dataType.
		reportTableViewer.setInput(fittingManager.getFitParasForReportTable(dataType));
	}
	
	/**
	 * refresh fitting table.
	 */
	private void refreshFittingTableData() {
		// Returns quietly outside the fitting step or when there are no fit elements.
		if (fittingTableViewer == null || fittingTableViewer.getTable() == null || fittingTableViewer.getTable().isDisposed()) {
			return;
		}
		
		// if there are no elements, return directly.
		if (fittingManager.getFitElements().size() == 0) {
			return;
		}
		
		// refresh the table
		FitElement fitElementToShow = fittingManager.getFitElements().get(fitElementIndexInShow);
		// Rows are built for the element at fitElementIndexInShow, which the arrow buttons keep
		// inside the list.
		List<FitTableElement> fitTableElementList = fittingManager.getTableInputForFittingTable(analysisType, fitElementToShow);
		// An empty row list leaves the earlier table content and selection in place.
		if (fitTableElementList == null || fitTableElementList.isEmpty()) {
			return;
		}
		fittingTableViewer.setInput(fitTableElementList);
		
		// highlight the element shown in the table.
		DiagData dd = getTargetDiagData();
		// The element in view is also selected and centred in the target spectrum, in the same way
		// a row click does in the other tables.
		if (analysisType.equals("Multiplet")) {
			// for multiplet
			idText.setText(String.valueOf(fitElementToShow.getMultipletIndex()));
			
			List<Multiplet> multipletList = dd.getChildren(Multiplet.class);
			Multiplet multipletElement = MultipletAnalysisUtil1D.findAllMultipletByIndex(multipletList, fitElementToShow.getMultipletIndex());
			if (multipletElement == null) {
				return;
			}
			for (Multiplet multiplet : multipletList) {
				if (multiplet.isSelected()) {
					multiplet.setSelected(false);
				}
			}
			multipletElement.setSelected(true);
			
			// set diagdata xrange in the center of multiplet.
			int leftRange = multipletElement.getRangeLeftX();
			int rightRange = multipletElement.getRangeRightX();
			MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, (leftRange + rightRange) / 2, leftRange, rightRange);
		} else if (analysisType.equals("Peak")) {
			// for peak
			idText.setText(FormatUtil.doubleToString(fitElementToShow.getPeakPosition()[0], 2) + fitElementToShow.getXunit());
			
			// select the peak
			List<Peak> peakList = dd.getChildren(Peak.class);
			// The peak is found by the element's stored peak index. If it is not found, the
			// selection in the spectrum is left as it was.
			Peak peakElement = MultipletAnalysisUtil1D.findPeakByIndex(peakList, fitElementToShow.getPeakIndex());
			if (peakElement == null) {
				return;
			}
			for (Peak peak : peakList) {
				if (peak.isSelected()) {
					peak.setSelected(false);
				}
			}
			peakElement.setSelected(true);
			
			// set diagdata xrange in center of peak.
			MultipletAnalysisUtil1D.setDiagDataXRangeToShow(dd, fitElementToShow.getPeakIndex(), 0, 0);
		}
	}
	
	/**
	 * refresh peak table for the current spectrum.
	 */
	private void refreshPeakPickingTableData() {
		if (peakPickingTableViewer == null || peakPickingTableViewer.getTable() == null || peakPickingTableViewer.getTable().isDisposed()) {
			return;
		}
		
		if (specNumTextForTable == null || specNumTextForTable.isDisposed()) {
			return;
		}
		
		DiagData currentDiagData = getTargetDiagData();
		
		if (analysisType.equals("Multiplet")) {
			List<Multiplet> multipletList = currentDiagData.getChildren(Multiplet.class);
			peakPickingTableViewer.setInput(multipletList);
		} else if (analysisType.equals("Peak")) {
			List<Peak> peakList = currentDiagData.getChildren(Peak.class);
			// Peaks are sorted by their natural order before they are listed.
			Collections.sort(peakList);
			peakPickingTableViewer.setInput(peakList);
		}
		
		// Shows which spectrum the listed items belong to.
		specNumTextForTable.setText(String.valueOf(currentSpectrumNum));
	}
	
	@Override
	protected void init() {
		// The superclass is set up first, so the editor is ready before the processer gets the
		// container list, editor, button map and function.
		super.init();
		
		processer.setDiagContainerList(editor.getDiagContainers());
		processer.setEditor(editor);
		processer.setButtonMap(peakPickingButtonMap);
		processer.setFunction(function);
		
		// T1 starts on the last spectrum, e.g. 8 containers give index 7 for both current and
		// reference. T2 and Dosy keep the constructor values.
		if (function == FittingType.T1) {
			currentSpectrumNum = editor.getDiagContainers().size() - 1;
			refSpectrumNum = currentSpectrumNum;
		}
		
		refreshSpecNumTextShow(currentSpectrumNum);
		
		refreshSpectrumShow();
	}

	/**
	 * exit peak picking without saving
	 */
	protected void exitPressed() {
		// Leaves the mode without saving. The processer exits first, then the step panel and
		// toolbar are restored and the view returns to the reference spectrum.
		processer.exitPressed();
		
		exitMultipletOrPeakMode();
		refreshTableData();
		
		// refresh spectrum number
		currentSpectrumNum = refSpectrumNum;
		refreshSpecNumTextShow(currentSpectrumNum);
		refreshSpectrumShow();
	}
	
	/**
	 * save peak picking items and exit
	 */
	protected void savePressed() {
		// Follows the same sequence as exitPressed, except that the processer saves before the
		// mode is left.
		processer.saveAndExitPressed();
		
		exitMultipletOrPeakMode();
		refreshTableData();
		
		// refresh spectrum number
		currentSpectrumNum = refSpectrumNum;
		refreshSpecNumTextShow(currentSpectrumNum);
		refreshSpectrumShow();
	}
	
	/**
	 * leave multiplet or peak mode and restore the peak picking step
	 */
	private void exitMultipletOrPeakMode() {
		// clear
		clearWidgets(peakPickingStepComp);
		
		// create peak picking step content
		GridLayout pPGroupLayout = new GridLayout(1, false);
		// Rebuilds the same title, type radios and Enter button that createPeakPickingWidget made,
		// since the mode replaced them.
		pPGroupLayout.marginWidth = 0;
		pPGroupLayout.marginHeight = 0;
		peakPickingStepComp.setLayout(pPGroupLayout);
		
		createTitleWidgets(peakPickingStepComp, "Pick Peak", "/resource/icons/defineRange20.png");
		
		// add button
		Composite peakPickingBtnComp = new Composite(peakPickingStepComp, SWT.NONE);
		peakPickingBtnComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout pPBCompLayout = new GridLayout(3, true);
		pPBCompLayout.marginLeft = 25;
		peakPickingBtnComp.setLayout(pPBCompLayout);
		
		Button multipletBtn = new Button(peakPickingBtnComp, SWT.RADIO);
		multipletBtn.setText("Multiplet");
		multipletBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		multipletBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				multipletBtnSelected();
			}
		});
		multipletBtn.setSelection(analysisType.equals("Multiplet"));
		
		Button peakBtn = new Button(peakPickingBtnComp, SWT.RADIO);
		peakBtn.setText("Peak");
		peakBtn.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		peakBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				peakBtnSelected();
			}
		});
		peakBtn.setSelection(analysisType.equals("Peak"));
		
		Button enterBtn = new Button(peakPickingBtnComp, SWT.PUSH);
		enterBtn.setText("Enter");
		enterBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		enterBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enterBtnSelected();
			}
		});
		
		// Both flags are cleared before refreshNavigatorBtnEnable so the navigator buttons are
		// enabled again.
		enterMultiplet = false;
		enterPeak = false;
		refreshNavigatorBtnEnable();
		
		rangeTableOuterComp.setVisible(true);
		
		peakPickingStepComp.layout();
		peakPickingStepComp.getParent().layout();
		
		// clear the process toolbar
		Composite toolBarComp = editor.getProcessToolbar();
		// Disposes the toolbar buttons that were added on entering the mode.
		clearWidgets(toolBarComp);
		SWTUtil.setVisible(true, toolBarComp);
		
		// layout
		toolBarComp.layout();
		toolBarComp.getParent().layout();
		
		// restore the exponential fitting state.
		peakPickingButtonMap.clear();
		// The button map is cleared because its buttons were just disposed. The mode returns to
		// ExponentialFitting for the processer too.
		updateCurrentProcessState(ProcessState.ExponentialFitting);
	}
	
	/**
	 * enable/disable navigator buttons.
	 */
	private void refreshNavigatorBtnEnable() {
		// All three navigator buttons are disabled while either mode is active, so the step cannot
		// change in the middle of a mode.
		if (enterMultiplet || enterPeak) {
			peakPickingBtn.setEnabled(false);
			fittingBtn.setEnabled(false);
			reportBtn.setEnabled(false);
		} else {
			peakPickingBtn.setEnabled(true);
			fittingBtn.setEnabled(true);
			reportBtn.setEnabled(true);
		}
	}
	
	/**
	 * Handles every step and toolbar button that registers this class as listener. The parameter
	 * view is redrawn from the processer's set first, then the superclass sees the event, and then
	 * the button id picks the action.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// refresh parameter view before the operation of multiplet analysis
		refreshMultipletParamDiaplay(processer.getMultipletParamSet());
		
		super.widgetSelected(e);
		
		if (e.getSource() != null && e.getSource() instanceof Button) {
			int id = this.getButtonId((Button) e.getSource());
			
			// apply to all buttons of multiplet and peak mode
			if (id == 11 || id == 23) {
				// Apply-to-all ids 11 and 23 make the spectrum now shown the reference for
				// fitting.
				refSpectrumNum = currentSpectrumNum;
			}
			// peak epsilon buttons of multiplet and peak mode
			if (id == 12 || id == 24) {
				// open epsilon setting dialog
				openEpsilonSettingDialog();
				// Epsilon ids 12 and 24 open the dialog and pass the result to the processer, and
				// never reach processButtonSelected.
				processer.setPeakSearchEpsilon(peakSearchEpsilon);
			} else {
				// Every other id is handed to the processer together with the current mode.
				processer.setAnalysisMode(processState);
				processer.setCurrentButtonId(id);
				processer.processButtonSelected();
			}
		}
	}
	
	/**
	 * Open peak epsilon setting dialog.
	 */
	private void openEpsilonSettingDialog() {
		// Opens on the active shell with the target spectrum and the current epsilon. Cancel keeps
		// the old value.
		PeakEpsilonSettingDialog dialog = new PeakEpsilonSettingDialog(Display.getDefault().getActiveShell(), getTargetDiagData(), peakSearchEpsilon);
		if (dialog.open() == Window.OK) {
			peakSearchEpsilon = dialog.getPeakSearchEpsilon();
		}
	}
	
	/**
	 * restore the spectrum display and clear the elements created during fitting.
	 */
	@Override
	public void dispose() {
		NmrDPLog.proLogger().debug("ExponentialFittingUI.dispose() start");
		
		// refresh spectrum
		currentSpectrumNum = 0;
		// With showInArray true and the number at 0, refreshSpectrumShow makes every container
		// visible again before the panel goes.
		showInArray = true;
		refreshSpectrumShow();
		
		processer.disposePeakPickingMode();
		
		// reset the active tool to the default tool
		if (editor != null) {
			EditDomain editDomain = editor.getEditDomain();
			if (editDomain != null) {
				// Only a DPDefaultEditDomain has its active tool reset to the default tool.
				if (editDomain instanceof DPDefaultEditDomain) {
					editDomain.setActiveTool(editDomain.getDefaultTool());
				}
			}
		}	
		
		// clear multiplet and peak and fitted curve created by user
		for (DiagContainer dc : editor.getDiagContainers()) {
			// Peaks, multiplets and fitted curves are removed from each spectrum's 1D data before
			// the superclass disposes.
			DiagData dd = dc.getProperty(DPElementType.DiagData1D);
			dd.clearChildren(Peak.class);
			dd.clearChildren(Multiplet.class);
			dd.clearChildren(FittingCurve.class);
		}
		
		super.dispose();
		
		NmrDPLog.proLogger().debug("ExponentialFittingUI.dispose() end");
	}
	
	protected void selectChanged(IWorkbenchPart oldPart, IWorkbenchPart newPart, ISelection selection) {
		// Reacts only to a non-empty selection within the same part, and the first selected object
		// must be a DiagContainerEditPart.
		if (oldPart != newPart || selection == null || selection.isEmpty()) {
			return;
		}
		
		if (!(selection instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection structureSelect = (IStructuredSelection) selection;
		Object selectedObject = structureSelect.getFirstElement();
		if (selectedObject == null || !(selectedObject instanceof DiagContainerEditPart)) {
			return;
		}
		
		// That container's 1D edit part becomes the processer's target, with the current mode set
		// first.
		DiagEditPart targetEditPart = (DiagEditPart) ((DiagContainerEditPart)selectedObject).getEditPart(DPElementType.DiagData1D);
		processer.setAnalysisMode(processState);
		processer.updateTargetDiagEditpart(targetEditPart);
	}
	
	/**
	 * get the current DiagData need to be displayed and processed.
	 * 
	 * @return DiagData object to be displayed
	 */
	private DiagData getTargetDiagData() {
		// The target edit part comes from EditPartUtils. With none, an error is logged and null is
		// returned.
		DiagEditPart editPart = EditPartUtils.getTargetDiagEditPart();
		if (editPart != null) {
			return (DiagData) editPart.getModel();
		}
		
		NmrDPLog.proLogger().error("There is no diagData in current editor in getTargetDiagData function!");
		return null; // There is no diagData in current editor
	}

	@Override
	protected ProcessState getProcessState() {
		// Returns ExponentialFitting to the superclass in every case, while getPeakProcessState
		// returns the mode in use.
		return ProcessState.ExponentialFitting;
	}
	
	public ProcessState getPeakProcessState() {
		return processState;
	}
	
	public void refreshSpecNumTextShow(int currentSpecNum) {
		// Shows the current and maximum index, e.g. 3/7 for 8 containers, and clears the text
		// selection.
		int maxSpecNum = editor.getDiagContainers().size() - 1;
		specNumText.setText(currentSpecNum + "/" + maxSpecNum);
		specNumText.setSelection(0, 0);
	}
	
	/**
	 * SelectionListener for the spectrum number change buttons. <br>
	 * Button names are set as a data in the button controls.
	 */
	public class SpectrumNumberChangeListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The data string on each arrow button names the move. FarLeft jumps to 0, Left1 and
			// Right1 step by one and stop at either end, and FarRight jumps to the last index.
			String widgetId = (String) ((Control)e.getSource()).getData();
			if (widgetId.equals("FarLeft")) {
				currentSpectrumNum = 0;
			}
			else if (widgetId.equals("Left1")) {
				if (currentSpectrumNum > 0) {
					currentSpectrumNum--;
				}
			}
			else if (widgetId.equals("Right1")) {
				if (currentSpectrumNum < editor.getDiagContainers().size() - 1) {
					currentSpectrumNum++;
				}
			}
			else if (widgetId.equals("FarRight")) {
				currentSpectrumNum = editor.getDiagContainers().size()-1;
			}
			
			// The field and the shown spectrum are refreshed even when the number did not change,
			// such as Left1 at 0.
			refreshSpecNumTextShow(currentSpectrumNum);
			refreshSpectrumShow();
		}
	}
}
