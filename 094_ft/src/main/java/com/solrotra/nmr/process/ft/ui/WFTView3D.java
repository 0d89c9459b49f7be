/*
 * Builds a scrollable SWT panel for window-function and Fourier-transform settings of
 * three-dimensional data. It has one column per dimension (F3, F2 and F1), and each column's
 * parameter names carry the suffix "", "1" or "2". On construction the relevant processing
 * parameters of all three dimensions are initialised in the workspace. init then fills the widgets
 * from the active "procpara" set, and property-change listeners keep the widgets in step with
 * later changes to those parameters. Apply gathers the widget values into a name-to-value map,
 * compares them with the "procparas" status set and checks ranges and linear-prediction limits. It
 * then writes the map into the active set and runs a transform script chosen from the dimension
 * check boxes and the display style.
 */
package com.solrotra.nmr.process.ft.ui;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
import com.solrotra.nmr.common.struct.CommonStruct.AcquMode;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.DimensionType;
import com.solrotra.nmr.common.struct.CommonStruct.LPMode;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.struct.CommonStruct.ParaType;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.ScriptEngineUtil;
import com.solrotra.nmr.consolecomm.interfaces.algorithm.CommonStruct.WDWStyle;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.ProcessState;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.core.datacenter.parameter.ParaAttributes;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterDouble;
import com.solrotra.nmr.core.datacenter.parameter.ParameterInt;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.datacenter.parameter.ParameterString;
import com.solrotra.nmr.core.datacenter.util.parameter.ParameterManager;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.process.common.editor.AbstractProcessUI;
import com.solrotra.nmr.process.common.jscommands.PhaseCorrFlag;
import com.solrotra.nmr.process.common.others.BooleanFlag;
import com.solrotra.nmr.process.common.others.NmrDPLog;
import com.solrotra.nmr.process.common.others.ShowStyleParamsUtil;
import com.solrotra.nmr.process.common.ui.util.SWTUtils;
import com.solrotra.nmr.process.common.utils.DPCommUtils;
import com.solrotra.nmr.process.ft.others.Messages;
import com.solrotra.nmr.process.parameterpage.editor.dialog.WdwDialog;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;

/**
 * Acts as its own selection listener for every button and combo it registers, telling buttons
 * apart by the string stored under Control_Id and combos by their data. It is also the
 * property-change listener for the processing parameters it watches.
 */
public class WFTView3D extends AbstractProcessUI implements SelectionListener {

	private static Logger logger = LoggerFactory.getLogger(WFTView3D.class); 

	public static final String ID = "com.solrotra.nmr.process.apodization.view";

	/**
	 * Key under which setData stores each button's identifier; widgetSelected reads it back to
	 * route a click.
	 */
	private String Control_Id = "Control_Id";

	/**
	 * Column headings in column order; index i here matches appends[i], so column 0 (F3) uses
	 * unsuffixed parameter names.
	 */
	String[]	fnTitles	= { "F3", "F2", "F1" };
	/**
	 * Parameter-name suffix per column: "wdw" for F3, "wdw1" for F2, "wdw2" for F1, and likewise
	 * for every other per-dimension parameter.
	 */
	String[]	appends	= { "", "1", "2" };

	/**
	 * Passed to DPCommUtils.getFn in checkLPValue to label the dimension in a warning.
	 */
	private Dimension dimension = Dimension.DIM_3;
	/**
	 * Number of dimension columns; every widget array below is sized from it, which works because
	 * field initialisers run in textual order and this one comes first.
	 */
	int colNum = 3;

	private ScrolledComposite scroComp;
	private Composite comp;
	// WDW
	Label separator1;
	Label separator2;
	/**
	 * F3/F2/F1 check boxes of the FT area; F3 stays checked and disabled, while F2 and F1 decide
	 * which script perforFT runs.
	 */
	private Button[] fnBtns_FT = new Button[colNum];
	/**
	 * Display-only copies of the FT check boxes shown in the window-function area, kept in step by
	 * widgetSelected.
	 */
	private Button[]  fnBtns_WDW = new Button[colNum];
	/**
	 * Push buttons whose label is each column's window style text; clicking opens WdwDialog, and
	 * getParaMap reads the label back as the wdw value.
	 */
	private Button[]	wdwBtn	= new Button[colNum];
	private Label gfLabel;
	private Label gfsLabel;
	private Label lbLabel;
	private Label sbLabel;
	private Label sbsLabel;
	/**
	 * Per-column window parameter fields, enabled or disabled by setWDWTextEnable according to the
	 * column's window style.
	 */
	private Text[]	gfTexts	= new Text[colNum];
	private Text[]	gfsTexts	= new Text[colNum];
	private Text[]	lbTexts	= new Text[colNum];
	private Text[]	sbTexts	= new Text[colNum];
	private Text[]	sbsTexts	= new Text[colNum];
	// FT
	private Label fcorLabel;
	private Label sfidpLabel;
	private Text[]	siTexts	= new Text[colNum];
	private Combo[]	reverseCombos	= new Combo[colNum];
	private Text[] fcorTexts = new Text[colNum];
	/**
	 * Only index 0 of the sfidp fields is ever filled or read, because sfidp is a single
	 * unsuffixed parameter.
	 */
	private Text[]	sfidpTexts	= new Text[colNum];
	// LPMODE
	private Label coffnumLabel;
	private Label effstartLabel;
	private Label effendLabel;
	private Label lpstartLabel;
	private Label lpendLabel;
	private Combo[] lpmodeCombos = new Combo[colNum];
	private Text[]	coffnumTexts	= new Text[colNum];
	private Text[]	effstartTexts	= new Text[colNum];
	private Text[]	effendTexts	= new Text[colNum];
	private Text[]	lpstartTexts	= new Text[colNum];
	private Text[]	lpendTexts	= new Text[colNum];

	/**
	 * Collapse state of the window-function and FT groups, toggled by their title buttons and
	 * applied by updateLayout.
	 */
	boolean wdwFold = false;
	boolean	ftFold	= false;
	/**
	 * Title-button icons: imageV while a group is expanded, imageH while it is folded.
	 */
	Image	imageV;
	Image	imageH;

	/**
	 * Every parameter that addListeners subscribed to, kept so removeListeners can unsubscribe the
	 * same objects.
	 */
	protected List<Parameter>	parasForListener	= new CopyOnWriteArrayList<Parameter>();	

	

	/**
	 * Loads the fold icons and, when a workspace is active, initialises the window-function, FT
	 * and linear-prediction parameters of all three dimensions before any widget reads them.
	 */
	public WFTView3D() {
		imageV = ResourcesBuffer.getImage("com.solrotra.nmr.process.ft", "resource/icons/v25.png");
		imageH = ResourcesBuffer.getImage("com.solrotra.nmr.process.ft", "resource/icons/h25.png");

		WorkSpace currWs = getWorkspace();
		if (currWs != null) {
			initialParas(DimensionType.D1);
			initialParas(DimensionType.D2);
			initialParas(DimensionType.D3);
		} else {
			NmrDPLog.proLogger().error("Get active workspace failed!");
		}
	}

	/**
	 * Left empty, so this view contributes no toolbar.
	 */
	@Override
	protected void createProcessToolbar(Composite parent) {
		
	}

	@Override
	protected void init() {
		// Both steps write into widgets, so the widgets must already exist when init runs; the
		// window-function values are filled first, then the FT values.
		initWDWValues();

		initFTValues();
	}

	@Override
	public void createProcessView(Composite parent) {
		// Scrolled container so both groups stay reachable in a small view; updateLayout
		// recomputes its minimum size after every fold change.
		scroComp = new ScrolledComposite(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scroComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		// create comp which want to show
		comp = new Composite(scroComp, SWT.FULL_SELECTION);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		comp.setLayout(layout);

		createWDWArea(comp);
		createFTArea(comp);

		// Row holding Apply and Exit, which widgetSelected tells apart by their Control_Id values.
		Composite compBtn = new Composite(comp, SWT.NONE);
		compBtn.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, true));
		compBtn.setLayout(new GridLayout(2, false));

		Button okBtn = SWTUtils.addButton(compBtn, Messages.WindowFunctionView_Apply, new GridData(GridData.FILL_HORIZONTAL));
		okBtn.setData(Control_Id, "Apply");
		okBtn.addSelectionListener(this);

		Button exitBtn = SWTUtils.addButton(compBtn, Messages.WindowFunctionView_Exit, new GridData(GridData.FILL_HORIZONTAL));
		exitBtn.setData(Control_Id, "Exit");
		exitBtn.addSelectionListener(this);

		scroComp.setContent(comp);
		// Applies the initial fold state and lays out before measuring, so setMinSize gets the
		// real preferred size of the content.
		updateLayout();
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		reassignSashViewWeights(new int[] { 65, 35 });
	}

	/**
	 * Builds the window-function group: a title row with a fold button, then a grid of colNum + 1
	 * columns where the first column holds row labels and each further column holds one
	 * dimension's control. SWT fills the grid left to right, so each row must be its label
	 * followed by exactly colNum widgets. Adding or dropping one widget in a row shifts every row
	 * below it.
	 */
	void createWDWArea(Composite compParent) {
		Composite compWDW = new Composite(compParent, SWT.BORDER);
		compWDW.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compWDW.setLayout(new GridLayout(1, true));

		Composite compTitle = new Composite(compWDW, SWT.FULL_SELECTION);
		compTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		compTitle.setLayout(new GridLayout(2, false));
		// Fold button for this group; widgetSelected finds it by the id "WDWFoldBtn".
		Button btnTitle = SWTUtils.addButton(compTitle, "", new GridData(SWT.LEFT, SWT.CENTER, false, false), imageV);
		btnTitle.setData(Control_Id, "WDWFoldBtn");
		btnTitle.addSelectionListener(this);
		Label labelTitle = SWTUtils.addLabel(compTitle, Messages.ApodizationProcess_wdw, new GridData(SWT.LEFT, SWT.CENTER, false, false));
		labelTitle.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NONE));

		Composite wdwGroup = new Composite(compWDW, SWT.FULL_SELECTION);
		wdwGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		wdwGroup.setLayout(new GridLayout(colNum + 1, false));

		SWTUtils.addLabel(wdwGroup, "", new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			// 全部为check按钮，仅用于显示，不可点击
			fnBtns_WDW[i] = SWTUtils.addButton(wdwGroup, "", new GridData(SWT.FILL, SWT.FILL, false, false), SWT.CHECK);
			fnBtns_WDW[i].setSelection(true);
			fnBtns_WDW[i].setText(fnTitles[i]);
			fnBtns_WDW[i].setEnabled(false);
		}
		
		// One GridData spanning all colNum + 1 columns, used by both separators so each takes a
		// full row.
		GridData seperatorGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, colNum + 1, 1);
		SWTUtils.addLabel(wdwGroup, "wdw".toUpperCase() + "           ", new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			wdwBtn[i] = SWTUtils.addButton(wdwGroup, "", new GridData(SWT.FILL, SWT.FILL, true, false), SWT.PUSH);
			wdwBtn[i].addSelectionListener(this);
			wdwBtn[i].setData(Control_Id, "wdwBtn" + i);
		}

		gfLabel = SWTUtils.addLabel(wdwGroup, "gf".toUpperCase(), new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			gfTexts[i] = SWTUtils.addText(wdwGroup, "");
			gfTexts[i].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
			// On focus loss, focusAdapter replaces a gf value whose magnitude is below 1e-6 with
			// 1; the sb fields below get the same listener, while gfs, lb and sbs do not.
			gfTexts[i].addFocusListener(focusAdapter);
		}

		gfsLabel = SWTUtils.addLabel(wdwGroup, "gfs".toUpperCase(), new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			gfsTexts[i] = SWTUtils.addText(wdwGroup, "");
			gfsTexts[i].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		}

		separator1 = new Label(wdwGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator1.setLayoutData(seperatorGridData);

		lbLabel = SWTUtils.addLabel(wdwGroup, "lb".toUpperCase(), new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			lbTexts[i] = SWTUtils.addText(wdwGroup, "");
			lbTexts[i].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		}

		separator2 = new Label(wdwGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(seperatorGridData);

		sbLabel = SWTUtils.addLabel(wdwGroup, "sb".toUpperCase(), new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			sbTexts[i] = SWTUtils.addText(wdwGroup, "");
			sbTexts[i].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
			sbTexts[i].addFocusListener(focusAdapter);
		}

		sbsLabel = SWTUtils.addLabel(wdwGroup, "sbs".toUpperCase(), new GridData(SWT.FILL, SWT.FILL, false, false));
		for (int i = 0; i < colNum; i++) {
			sbsTexts[i] = SWTUtils.addText(wdwGroup, "");
			sbsTexts[i].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		}

	}
	
	/**
	 * Builds the FT group with the same label-plus-colNum-columns grid: dimension check boxes, SI,
	 * REVERSE, FCOR, SFIDP, a separator, then the linear-prediction rows LPMODE through LPEND.
	 */
	protected void createFTArea(Composite parent) {
		Composite compFT = new Composite(parent, SWT.BORDER);
		compFT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compFT.setLayout(new GridLayout(1, true));

		Composite compTitle = new Composite(compFT, SWT.FULL_SELECTION);
		compTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		compTitle.setLayout(new GridLayout(2, false));
		Button btnTitle = SWTUtils.addButton(compTitle, "", new GridData(SWT.LEFT, SWT.CENTER, false, false), imageV);
		btnTitle.setData(Control_Id, "FTFoldBtn");
		btnTitle.addSelectionListener(this);
		Label labelTitle = SWTUtils.addLabel(compTitle, Messages.FFT, new GridData(SWT.LEFT, SWT.CENTER, false, false));
		labelTitle.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NONE));

		Composite compPara = new Composite(compFT, SWT.FULL_SELECTION);
		compPara.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		compPara.setLayout(new GridLayout(colNum + 1, false));		
		
		SWTUtils.addLabel(compPara, "", new GridData(SWT.FILL, SWT.FILL, false, false));
		String[] titles = new String[]{"F3", "F2", "F1"};
		for (int i = 0; i < colNum; i++) {
			fnBtns_FT[i] = SWTUtils.addButton(compPara, "", new GridData(SWT.FILL, SWT.FILL, false, false), SWT.CHECK);
			fnBtns_FT[i].setSelection(true);
			fnBtns_FT[i].setText(titles[i]);
			// The heading doubles as the Control_Id, so widgetSelected sees "F3", "F2" or "F1" for
			// these boxes.
			fnBtns_FT[i].setData(Control_Id, titles[i]);
		}
		// F3 is always transformed: its box cannot be changed and gets no listener, while clicks
		// on F2 and F1 go to widgetSelected.
		fnBtns_FT[0].setEnabled(false);
		fnBtns_FT[1].addSelectionListener(this);
		fnBtns_FT[2].addSelectionListener(this);
		
		SWTUtils.addLabel(compPara, "SI", new GridData(SWT.FILL, SWT.FILL, false, false));
		for(int i = 0; i < colNum; i++) {
			siTexts[i] = SWTUtils.addText(compPara, "");
			siTexts[i].addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		}

		SWTUtils.addLabel(compPara, "REVERSE      ", new GridData(SWT.FILL, SWT.FILL, false, false));
		for(int i = 0; i < colNum; i++) {
			// Items come from BooleanFlag.toArray(), and initFTValues selects them by
			// BooleanFlag's index.
			reverseCombos[i] = SWTUtils.addCombo(compPara, BooleanFlag.toArray(), new GridData(GridData.FILL_BOTH));
		}

		fcorLabel = SWTUtils.addLabel(compPara, "FCOR", new GridData(SWT.FILL, SWT.FILL, false, false));
		for(int i = 0; i < colNum; i++) {
			fcorTexts[i] = SWTUtils.addText(compPara, "");
			fcorTexts[i].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		}

		sfidpLabel = SWTUtils.addLabel(compPara, "SFIDP", new GridData(SWT.FILL, SWT.FILL, false, false));
		for(int i = 0; i < colNum; i++) {
			sfidpTexts[i] = SWTUtils.addText(compPara, "");
			sfidpTexts[i].addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
		}
		// Only the F3 column edits sfidp, so the F2 and F1 fields stay disabled and are never
		// filled.
		sfidpTexts[1].setEnabled(false);
		sfidpTexts[2].setEnabled(false);
		
		Label label3 = new Label(compPara, SWT.SEPARATOR | SWT.HORIZONTAL);
		label3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, colNum + 1, 1));
	
		// LPMODE等参数
		SWTUtils.addLabel(compPara, "LPMODE", new GridData(SWT.FILL, SWT.FILL, false, false));

		for(int i = 0; i < colNum; i++) {
			lpmodeCombos[i] = SWTUtils.addCombo(compPara, LPMode.toArray(), new GridData(GridData.FILL_BOTH));
			// The combo's data names its parameter ("lpmode", "lpmode1" or "lpmode2");
			// widgetSelected maps it back to a column index.
			lpmodeCombos[i].setData("lpmode" + appends[i]);
			lpmodeCombos[i].addSelectionListener(this);
		}

		coffnumLabel = SWTUtils.addLabel(compPara, "COEFFNUM", new GridData(SWT.FILL, SWT.FILL, false, false));

		for(int i = 0; i < colNum; i++) {
			coffnumTexts[i] = SWTUtils.addText(compPara, "");
			coffnumTexts[i].addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		}

		effstartLabel = SWTUtils.addLabel(compPara, "EFFSTART", new GridData(SWT.FILL, SWT.FILL, false, false));

		for(int i = 0; i < colNum; i++) {
			effstartTexts[i] = SWTUtils.addText(compPara, "");
			effstartTexts[i].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		}

		effendLabel = SWTUtils.addLabel(compPara, "EFFEND", new GridData(SWT.FILL, SWT.FILL, false, false));

		for(int i = 0; i < colNum; i++) {
			effendTexts[i] = SWTUtils.addText(compPara, "");
			effendTexts[i].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		}

		lpstartLabel = SWTUtils.addLabel(compPara, "LPSTART", new GridData(SWT.FILL, SWT.FILL, false, false));

		for(int i = 0; i < colNum; i++) {
			lpstartTexts[i] = SWTUtils.addText(compPara, "");
			lpstartTexts[i].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		}

		lpendLabel = SWTUtils.addLabel(compPara, "LPEND", new GridData(SWT.FILL, SWT.FILL, false, false));

		for(int i = 0; i < colNum; i++) {
			lpendTexts[i] = SWTUtils.addText(compPara, "");
			lpendTexts[i].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		}
	}

	/**
	 * Hides a control and excludes it from its GridLayout, so a folded row gives up its space
	 * instead of leaving a gap; the control's layout data must be a GridData.
	 */
	private void setFold(Control control, boolean fold) {
		control.setVisible(!fold);
		((GridData) control.getLayoutData()).exclude = fold;
	}

	/**
	 * Applies wdwFold and ftFold to their rows, then re-lays out and refreshes the scrolled
	 * minimum size. Only the rows listed here fold. The title rows, dimension check boxes, WDW
	 * buttons and the SI, REVERSE and LPMODE rows stay visible in both states.
	 */
	private void updateLayout() {
		// WDW
		setFold(gfLabel, wdwFold);
		setFold(gfsLabel, wdwFold);
		setFold(lbLabel, wdwFold);
		setFold(sbLabel, wdwFold);
		setFold(sbsLabel, wdwFold);
		for (int i = 0; i < colNum; i++) {
			setFold(gfTexts[i], wdwFold);
			setFold(gfsTexts[i], wdwFold);
			setFold(lbTexts[i], wdwFold);
			setFold(sbTexts[i], wdwFold);
			setFold(sbsTexts[i], wdwFold);
		}		
		setFold(separator1, wdwFold);
		setFold(separator2, wdwFold);
		// ft
		setFold(fcorLabel, ftFold);
		setFold(sfidpLabel, ftFold);
		setFold(coffnumLabel, ftFold);
		setFold(effstartLabel, ftFold);
		setFold(effendLabel, ftFold);
		setFold(lpstartLabel, ftFold);
		setFold(lpendLabel, ftFold);
		for (int i = 0; i < colNum; i++) {
			setFold(fcorTexts[i], ftFold);
			setFold(sfidpTexts[i], ftFold);
			setFold(coffnumTexts[i], ftFold);
			setFold(effstartTexts[i], ftFold);
			setFold(effendTexts[i], ftFold);
			setFold(lpstartTexts[i], ftFold);
			setFold(lpendTexts[i], ftFold);
		}
		comp.layout();
		scroComp.layout();
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Copies each column's wdw, gf, gfs, lb, sb and sbs values from the active "procpara" set into
	 * the widgets. It then enables only the fields that column's window style uses.
	 */
	private void initWDWValues() {
		WorkSpace workSpace = getWorkspace();
		if (workSpace == null) {
			NmrDPLog.proLogger().warn(Messages.WindowFunctionView_emptyWks);
			return;
		}

		ParameterSet params = workSpace.getParameterSet("procpara");
		for(int i = 0; i < colNum; i++) {
			String wdws = params.getParameter("wdw" + appends[i]).getStringValue();
			wdwBtn[i].setText(wdws);
			gfTexts[i].setText(params.getParameter("gf" + appends[i]).getStringValue());
			gfsTexts[i].setText(params.getParameter("gfs" + appends[i]).getStringValue());
			lbTexts[i].setText(params.getParameter("lb" + appends[i]).getStringValue());
			sbTexts[i].setText(params.getParameter("sb" + appends[i]).getStringValue());
			sbsTexts[i].setText(params.getParameter("sbs" + appends[i]).getStringValue());
	
			setWDWTextEnable(wdws, i);

		}

	}

	/**
	 * Fills the FT and linear-prediction widgets from the active set. A missing parameter logs an
	 * error and returns at once, so columns after the failing one keep whatever they showed
	 * before.
	 */
	private void initFTValues() {
		String message = "";
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			message = Messages.nullWks;
			NmrDPLog.doubleProError(message);
			return;
		}
		ParameterSet procParams = workSpace.getParameterSet("procpara");

		Parameter sfidpParam = procParams.getParameter("sfidp");
		// sfidp has no dimension suffix and is shown only in the F3 column.
		sfidpTexts[0].setText(sfidpParam.getStringValue());
		for(int i = 0; i < colNum; i++) {
			Parameter siParam = procParams.getParameter("si" + appends[i]);
			Parameter reverseParam = procParams.getParameter("reverse" + appends[i]);
			Parameter fcorParam = procParams.getParameter("fcor" + appends[i]);
			
			if (siParam == null || reverseParam == null || fcorParam == null || sfidpParam == null) {
				message = Messages.FFTView_noParam;
				NmrDPLog.doubleProError(message);
				return;
			}
			siTexts[i].setText(siParam.getStringValue());
			// The combo index is BooleanFlag's index for the stored text, matching the order of
			// the items BooleanFlag.toArray() put in the combo.
			reverseCombos[i].select(BooleanFlag.getFlag(reverseParam.getStringValue()).getIndex());
			fcorTexts[i].setText(fcorParam.getStringValue());

			// 初始化LPMODE相关参数
			Parameter lpmode_Param = procParams.getParameter("lpmode"+appends[i]);
			Parameter coffnum_Param = procParams.getParameter("coeffnum"+appends[i]);
			Parameter effstart_Param = procParams.getParameter("effstart"+appends[i]);
			Parameter effend_Param = procParams.getParameter("effend"+appends[i]);
			Parameter lpstart_Param = procParams.getParameter("lpstart"+appends[i]);
			Parameter lpend_Param = procParams.getParameter("lpend"+appends[i]);
			if (lpmode_Param == null || coffnum_Param == null || effstart_Param == null 
					|| effend_Param == null || lpstart_Param == null || lpend_Param == null) {
				message = Messages.FFTDialog_getLPParaFailed;
				NmrDPLog.doubleProError(message);
				return;
			}
			String lpmodeValue = lpmode_Param.getStringValue();
			// Selects by enum ordinal, which lines up with the combo items only if
			// LPMode.toArray() lists them in ordinal order.
			lpmodeCombos[i].select(LPMode.getEnumValue(lpmodeValue).ordinal());

			coffnumTexts[i].setText(coffnum_Param.getStringValue());
			effstartTexts[i].setText(effstart_Param.getStringValue());
			effendTexts[i].setText(effend_Param.getStringValue());
			lpstartTexts[i].setText(lpstart_Param.getStringValue());
			lpendTexts[i].setText(lpend_Param.getStringValue());
			
			// Disables this column's linear-prediction fields when its mode is NONE.
			setLPTextEnable(lpmodeValue, i);
		}
	}
	
	/**
	 * Has ParameterManager initialise this dimension's window-function, FT and linear-prediction
	 * parameters across the active "procpara" and status "procparas" sets. The name suffix comes
	 * from WNMRParaName for the dimension type, not from appends. Always returns true.
	 */
	private boolean initialParas(DimensionType dimensionType) {
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String[] wftParas = new String[] { 
					"wdw" + nameEx, "gf" + nameEx, "gfs" + nameEx, "lb" + nameEx, "sb" + nameEx, "sbs" + nameEx, "si" + nameEx, "reffrq" + nameEx, "fcor" + nameEx,
					"lpmode" + nameEx, "coeffnum" + nameEx, "effstart" + nameEx, "effend" + nameEx, "lpstart" + nameEx, "lpend" + nameEx };

		ParameterSet procActiveParams = getWorkspace().getParameterSet("procpara");
		ParameterSet procStatusParams = getWorkspace().getParameterSet("procparas");
		ParameterManager.initialWsParas(procActiveParams, procStatusParams, CommonStruct.ParaType.PROC, wftParas);

		return true;
	}

	/**
	 * Enables each field group by substring match, because a combined style is stored as a list
	 * text of the form "[a, b]" built by List.toString in widgetSelected. For example, a value
	 * containing both the EXP and SINE style names enables lb, sb and sbs and disables gf and gfs.
	 */
	private void  setWDWTextEnable(String wdws, int i) {
		boolean gauss = wdws.contains(WDWStyle.GAUSS.toString());
		gfsTexts[i].setEnabled(gauss);
		gfTexts[i].setEnabled(gauss);

		boolean exp = wdws.contains(WDWStyle.EXP.toString());
		lbTexts[i].setEnabled(exp);

		boolean sincos = wdws.contains(WDWStyle.SINE.toString()) || wdws.contains(WDWStyle.SQU_SIN.toString()) || wdws.contains(WDWStyle.COS.toString())
							|| wdws.contains(WDWStyle.SQU_COS.toString());
		sbsTexts[i].setEnabled(sincos);
		sbTexts[i].setEnabled(sincos);		
	}

	/**
	 * Any mode text containing NONE's name disables all five linear-prediction fields of that
	 * column; every other mode enables them.
	 */
	private void setLPTextEnable(String lpmode, int index) {
		boolean isNone = lpmode.contains(LPMode.NONE.toString());
		coffnumTexts[index].setEnabled(!isNone);
		effstartTexts[index].setEnabled(!isNone);
		effendTexts[index].setEnabled(!isNone);
		lpstartTexts[index].setEnabled(!isNone);
		lpendTexts[index].setEnabled(!isNone);
	}

	/**
	 * Reads every widget into a map keyed by suffixed parameter name, with Integer values for si,
	 * coeffnum and sfidp, Double values for the other numbers and String values for wdw, reverse
	 * and lpmode. All numeric fields are parsed whether or not they are enabled, so an empty field
	 * throws NumberFormatException, which applyPressed turns into a warning. Returns null when
	 * there is no workspace.
	 */
	private Map<String, Object> getParaMap() {
		Map<String, Object> map;

		WorkSpace workSpace = getWorkspace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.WindowFunctionView_emptyWks);
			return null;
		}
		map = new HashMap<String, Object>();
		for(int j = 0; j < colNum; j++) {
			String paraFlag = appends[j];
			String wdwParam = "wdw" + paraFlag;
			String gfParam = "gf" + paraFlag;
			String gfsParam = "gfs" + paraFlag;
			String lbParam = "lb" + paraFlag;
			String sbParam = "sb" + paraFlag;
			String sbssParam = "sbs" + paraFlag;
			
			String wdwValue = wdwBtn[j].getText();
			double gfValue = Double.valueOf(gfTexts[j].getText());
			double gfsValue = Double.valueOf(gfsTexts[j].getText());
			double lbValue = Double.valueOf(lbTexts[j].getText());
			double sbValue = Double.valueOf(sbTexts[j].getText());
			double sbsValue = Double.valueOf(sbsTexts[j].getText());			
			
			// wdw is always stored; the gf/gfs, lb and sb/sbs pairs below are stored only when
			// this column's style uses them.
			map.put(wdwParam, wdwValue);
			
			if (wdwValue.contains(WDWStyle.GAUSS.toString())) {
				map.put(gfParam, gfValue);
				map.put(gfsParam, gfsValue);
			} 
		
			if (wdwValue.contains(WDWStyle.EXP.toString())) {
				map.put(lbParam, lbValue);
			} 

			boolean sincos = wdwValue.contains(WDWStyle.SINE.toString()) || wdwValue.contains(WDWStyle.SQU_SIN.toString()) || wdwValue.contains(WDWStyle.COS.toString())
					|| wdwValue.contains(WDWStyle.SQU_COS.toString());
			if (sincos) {
				map.put(sbParam, sbValue);
				map.put(sbssParam, sbsValue);		
			}
	
			String siParam = "si" + paraFlag;
			String reverseParam = "reverse" + paraFlag;
			String fcorParam = "fcor" + paraFlag;

			// 获取LPMODE相关参数
			String lpmode_Param = "lpmode"+paraFlag;
			String coffnum_Param = "coeffnum"+paraFlag;
			String effstart_Param = "effstart"+paraFlag;
			String effend_Param = "effend"+paraFlag;
			String lpstart_Param = "lpstart"+paraFlag;
			String lpend_Param = "lpend"+paraFlag;

			int siValue = Integer.valueOf(siTexts[j].getText());
			String reverseValue = reverseCombos[j].getText();
			double fcorValue = Double.valueOf(fcorTexts[j].getText());
			
			String lpmodeValue = lpmodeCombos[j].getText();
			int coffnumValue = Integer.valueOf(coffnumTexts[j].getText());
			double effstartValue = Double.valueOf(effstartTexts[j].getText());
			double effendValue = Double.valueOf(effendTexts[j].getText());
			double lpstartValue = Double.valueOf(lpstartTexts[j].getText());
			double lpendValue = Double.valueOf(lpendTexts[j].getText());
			
			map.put(siParam, siValue);
			map.put(reverseParam, reverseValue);
			map.put(fcorParam, fcorValue);
			
			
			map.put(lpmode_Param, lpmodeValue);
			// checkLPValue reads coeffnum and the four range values from the map only for modes
			// other than NONE, so it depends on these keys being present exactly then.
			if (!lpmodeValue.equals(LPMode.NONE.toString())) {
				map.put(coffnum_Param, coffnumValue);
				map.put(effstart_Param, effstartValue);
				map.put(effend_Param, effendValue);
				map.put(lpstart_Param, lpstartValue);
				map.put(lpend_Param, lpendValue);
			}
		}
		// sfidp is one shared value, read from the F3 column only.
		int sfidpValue = Integer.valueOf(sfidpTexts[0].getText());
		map.put("sfidp", sfidpValue);

		return map;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() instanceof Button) {
			Button btn = (Button) e.getSource();
			String id = (String) btn.getData(Control_Id);
			if (id != null && id.equals("Apply")) {
				applyPressed();
			} else if (id != null && id.equals("Exit")) {
				dispose();
			} else if (id != null && id.equals("F2")) {
				fnBtns_WDW[1].setSelection(btn.getSelection());
				
				if (!btn.getSelection()) {
					// F2未选中时，F1必须选中
					fnBtns_FT[2].setSelection(true);
					fnBtns_WDW[2].setSelection(true);
				}
			} else if (id != null && id.equals("F1")){
				fnBtns_WDW[2].setSelection(btn.getSelection());

				if (!btn.getSelection()) {
					// F1未选中时，F2必须选中
					fnBtns_FT[1].setSelection(true);
					fnBtns_WDW[1].setSelection(true);
				}
			} else if (id != null && id.equals("WDWFoldBtn")) {
				// Flips the group's fold state, swaps the icon to match and re-applies the layout.
				wdwFold = !wdwFold;
				if (wdwFold) {
					btn.setImage(imageH);
				} else {
					btn.setImage(imageV);
				}
				updateLayout();
			} else if (id != null && id.equals("FTFoldBtn")) {
				ftFold = !ftFold;
				if (ftFold) {
					btn.setImage(imageH);
				} else {
					btn.setImage(imageV);
				}
				updateLayout();
			} else if (id != null || id.startsWith("wdwBtn")) {
				WdwDialog wdwDialog = new WdwDialog(null, strToList(btn.getText()));
				if (wdwDialog.open() == Window.OK) {
					String strValue;
					List<String> wdwValue = wdwDialog.getWdwValue();
					if (wdwValue == null || wdwValue.isEmpty()) {
						strValue = WDWStyle.NONE.toString();
					} else if (wdwValue.size() == 1) {
						strValue = wdwValue.get(0);
					} else {
						strValue = wdwValue.toString();
					}
					String oldValue = btn.getText();
					// An unchanged choice leaves the label and the parameter fields exactly as
					// they were.
					if (oldValue.equals(strValue)) {
						// 参数没有改变，直接返回，不动别的组件。
						return;
					} else {
						btn.setText(strValue);

						// The column comes from the id's last character: "wdwBtn0" gives 0,
						// "wdwBtn1" gives 1 and "wdwBtn2" gives 2.
						int colIndex = 0;
						if (id.endsWith("1")) {
							colIndex = 1;
						} else if (id.endsWith("2")){
							colIndex = 2;
						}
						setWDWTextEnable(strValue, colIndex);

						// 正弦加窗时sb置为0.5，余弦加窗时sb置为1，sbs均置为0
						if (strValue.contains(WDWStyle.SINE.toString()) || strValue.contains(WDWStyle.SQU_SIN.toString())) {
							sbTexts[colIndex].setText("0.5");
							sbsTexts[colIndex].setText("0");
						} else if (strValue.contains(WDWStyle.COS.toString()) || strValue.contains(WDWStyle.SQU_COS.toString())){
							sbTexts[colIndex].setText("1");
							sbsTexts[colIndex].setText("0");
						}
					}
				}
			}
		} else if (e.getSource() instanceof Combo) {
			Combo combo = (Combo) e.getSource();
			int index = 0;
			// Data "lpmode1" maps to column 1 (F2) and "lpmode2" to column 2 (F1); plain "lpmode"
			// falls through to column 0.
			if (combo.getData().equals("lpmode1")) {
				index = 1;
			} else if (combo.getData().equals("lpmode2")) {
				index = 2;
			}
			// Only the enabling changes here; the chosen mode reaches the parameters when Apply
			// calls getParaMap.
			setLPTextEnable(combo.getText(), index);
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/**
	 * Splits a bracketed list text back into entries: "[a, b]" gives "a" and "b" with spaces
	 * trimmed, while a text without both brackets, such as "a", becomes a one-entry list. "[]"
	 * yields a single empty entry.
	 */
	private List<String> strToList(String value) {
		List<String> outValueList = new CopyOnWriteArrayList<String>();

		if (value.startsWith("[") && value.endsWith("]")) {
			String subValue = value.substring(1, value.length() - 1);
			String[] strValueList = subValue.split(",");
			for (String strValue : strValueList) {
				outValueList.add(strValue.trim());
			}
			return outValueList;

		} else {
			outValueList.add(value);
			return outValueList;
		}
	}

	/**
	 * The state perforFT restores on the workspace after a transform.
	 */
	@Override
	protected ProcessState getProcessState() {
		return ProcessState.WindowFunction;
	}

	/**
	 * Subscribes to the active PROC parameter for every per-dimension name in each of the three
	 * columns, plus the unsuffixed sfidp, and records each one in parasForListener. A missing
	 * per-dimension parameter is logged and skipped.
	 */
	@Override
	protected void addListeners() {
		super.addListeners();

		String[] paraNames = { "wdw", "gf", "gfs", "lb", "sb", "sbs", "si", "reverse", "fcor", "lpmode", "coeffnum", "effstart", "effend", "lpstart", "lpend" };
		for(int j = 0; j< colNum; j++) {
			for (String paraName : paraNames) {
				// Appending to the loop variable builds this column's suffixed name; the next
				// array element starts from the bare name again.
				paraName += appends[j];
				Parameter para = getWorkspace().getParameter(ParaStatus.ACTIVE, ParaType.PROC, paraName);
				if (para == null) {
					NmrDPLog.proLogger().error("Get parameter failed: " + paraName);
					continue;
				}
				para.addSinglePropertyChangeListener(this);
				parasForListener.add(para);
			}			
		}
		Parameter sfidpPara = getWorkspace().getParameter(ParaStatus.ACTIVE, ParaType.PROC, "sfidp");
		sfidpPara.addSinglePropertyChangeListener(this);
		parasForListener.add(sfidpPara);
	}

	/**
	 * Unsubscribes every parameter that addListeners recorded.
	 */
	@Override
	protected void removeListeners() {
		super.removeListeners();

		if (parasForListener == null || parasForListener.isEmpty()) {
			return;
		}

		for (Parameter para : parasForListener) {
			para.removePropertyChangeListener(this);
		}
	}

	/**
	 * Reacts only to "value" changes raised by Parameter sources, and defers the widget update
	 * with asyncExec so that widgets are touched on the SWT display thread, whichever thread
	 * raised the change.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("value")) {
			Object source = evt.getSource();
			if (!(source instanceof Parameter)) {
				return;
			}

			final Parameter para = (Parameter) source;
			final String paraName = para.getName();
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Column from the name's last character: a trailing "1" is F2, a trailing "2"
					// is F1 and anything else is F3, so "sfidp" lands on column 0.
					int index = 0;
					if (paraName.endsWith("1")) {
						index = 1;
					} else if (paraName.endsWith("2")) {
						index = 2;
					}
					if (paraName.startsWith("wdw")) {
						wdwBtn[index].setText(para.getStringValue());
					} else if (paraName.startsWith("gf") && !paraName.startsWith("gfs")) {
						gfTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("gfs")) {
						gfsTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("lb")) {
						lbTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("sbs")) {
						sbsTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("sb")) {
						sbTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("si")) {
						siTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("reverse")) {
						reverseCombos[index].select(BooleanFlag.getFlag(para.getStringValue()).getIndex());
					} else if (paraName.startsWith("fcor")) {
						fcorTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("sfidp")) {
						sfidpTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("lpmode")) {
						// Same ordinal-based selection as in initFTValues.
						lpmodeCombos[index].select(LPMode.getEnumValue(para.getStringValue()).ordinal());
					} else if (paraName.startsWith("coeffnum")) {
						coffnumTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("effstart")) {
						effstartTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("effend")) {
						effendTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("lpstart")) {
						lpstartTexts[index].setText(para.getStringValue());
					} else if (paraName.startsWith("lpend")) {
						lpendTexts[index].setText(para.getStringValue());
					}
				}
			});
		}

	}

	/**
	 * Returns an empty string when checkSingleValue accepts the value. Otherwise it returns an
	 * out-of-range message built from the parameter's MIN and MAX attributes, parsed as integers
	 * or reals according to the parameter type. An out-of-range value of any other type also
	 * yields an empty string, so it adds no warning.
	 */
	private String checkValueRange(Parameter parameter, Object value) {
		String str = "";
		if (parameter.checkSingleValue(value)) {
			return str;
		}

		if (parameter.getType() == ParaValueType.INTEGER) {
			Integer max = Integer.valueOf(parameter.getAttributes().get(ParaAttributes.MAX.toString()));
			Integer min = Integer.valueOf(parameter.getAttributes().get(ParaAttributes.MIN.toString()));

			str = NLS.bind(Messages.OutOfRange, new String[] { parameter.getName(), min.toString(), max.toString() });

		} else if (parameter.getType() == ParaValueType.REAL) {
			Double max = Double.valueOf(parameter.getAttributes().get(ParaAttributes.MAX.toString()));
			Double min = Double.valueOf(parameter.getAttributes().get(ParaAttributes.MIN.toString()));

			str = NLS.bind(Messages.OutOfRange, new String[] { parameter.getName(), min.toString(), max.toString() });
		}

		return str;
	}

	/**
	 * Reports whether the map value differs from the status parameter. Doubles must differ by more
	 * than 1e-6, so 1.0 against 1.0000005 counts as unchanged; strings are compared as text and
	 * integers with equals on the boxed value. A parameter of any other type counts as unchanged.
	 */
	private boolean checkValueChanged(Parameter parameter, Object value) {
		if (parameter instanceof ParameterDouble) {
			Double valueInPara = ((ParameterDouble) parameter).getSingleValue();
			if (Math.abs((Double) value - valueInPara) > 0.000001) {
				return true;
			}
		} else if (parameter instanceof ParameterString) {
			String valueInPara = ((ParameterString) parameter).getStringValue();
			if (!valueInPara.equals(value.toString())) {
				return true;
			}
		} else if (parameter instanceof ParameterInt) {
			Integer valueInPara = ((ParameterInt) parameter).getSingleValue();
			if (!valueInPara.equals(value)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Validates one dimension's linear-prediction settings and returns the concatenated warning
	 * texts, or an empty string. NONE passes and BACKWARD is rejected outright. For other modes
	 * the fractional start and end values are scaled by the acquired point count into point
	 * indices before the ordering and size checks.
	 */
	private String checkLPValue(WorkSpace workSpace, Map<String, Object> paraMap, DimensionType dimensionType) {
		ParameterSet acquStatusParams = workSpace.getParameterSet("acquparas");

		String dimStr = DPCommUtils.getFn(dimension, dimensionType);
		// 获取当前道索引
		final int currChannel = workSpace.getCurrchannel();
		// 获取到curdata参数后缀名。
		final String acquAppend_1 = ParameterManager.getSpecialAcquName(currChannel, dimensionType);
		// 获取到procs参数后缀名。此后缀用于获取"lpmode"，"coeffnum"，"effstart"等
		final String procAppend_1 = ParameterManager.getProcAppendName(dimensionType);

		// Reads the map under this dimension's proc suffix, so getProcAppendName must yield the
		// same suffixes as appends for these keys to be found.
		String lpmode_value = (String) paraMap.get("lpmode" + procAppend_1);
		StringBuffer buffer = new StringBuffer();

		if (lpmode_value.equals(LPMode.NONE.toString())) {
			return "";
		}
		if (lpmode_value.equals(LPMode.BACKWARD.toString())) {
			buffer.append(Messages.WFTView_lpmodeNoBack);
			return buffer.toString();
		}
		int si_value = (Integer) paraMap.get("si" + procAppend_1);
		int coffnum_value = (Integer) paraMap.get("coeffnum" + procAppend_1);
		double effstartValue = (Double) paraMap.get("effstart" + procAppend_1);
		double effendValue = (Double) paraMap.get("effend" + procAppend_1);
		double lpstartValue = (Double) paraMap.get("lpstart" + procAppend_1);
		double lpendValue = (Double) paraMap.get("lpend" + procAppend_1);

		// acqmode and np come from the status acquisition set, under the suffix for the current
		// channel and dimension.
		Parameter acqmode_para = acquStatusParams.getParameter("acqmode" + acquAppend_1);
		String acqmode_value = acqmode_para.getStringValue();

		Parameter np_para = acquStatusParams.getParameter("np" + acquAppend_1);
		int np_value = (Integer) np_para.getValue();

		// Indirect dimensions not acquired as QF are rescaled: TPPI doubles the usable si, and any
		// other mode halves np and coeffnum. For example, np 256 gives np_eff 128 and coeffnum 32
		// becomes 16.
		int np_eff = np_value;
		int si_eff = si_value;
		if (dimensionType.ordinal() >= DimensionType.D2.ordinal() && !acqmode_value.equals(AcquMode.QF.toString())) {
			if (acqmode_value.equals(AcquMode.TPPI.toString())) {
				si_eff = si_value * 2;
			} else {
				np_eff = np_value / 2;
				coffnum_value = coffnum_value / 2;
			}
		}

		// Fractions are truncated to point indices: with np_eff 1024, effstart 0.1 gives 102 and
		// effend 0.5 gives 512.
		int effstart_value = (int) (effstartValue * np_eff);
		int effend_value = (int) (effendValue * np_eff);
		int lpstart_value = (int) (lpstartValue * np_eff);
		int lpend_value = (int) (lpendValue * np_eff);
		// An end fraction of 1.0 is clamped to the last index: effend 1.0 with np_eff 1024 gives
		// 1024, which is moved to 1023.
		if (effend_value == np_eff) {
			effend_value = np_eff - 1;
		}
		// A shared boundary is split so the checks below see lpstart after effend: with effend and
		// lpstart both 512, lpstart becomes 513.
		if (effend_value == lpstart_value) {
			lpstart_value = effend_value + 1;
		}
		// Same clamp for lpend against the transform size si_eff.
		if (lpend_value == si_eff) {
			lpend_value = si_eff - 1;
		}

		// When the predicted span equals the count of effective points, lpend is pulled in by one.
		// For example, effective points 102..512 are 411 points, so lpstart 513 with lpend 924
		// leaves lpend at 923.
		if (effend_value - effstart_value + 1 == lpend_value - lpstart_value) {
			lpend_value = lpend_value - 1;
		}

		// 0, effstart应该小于effend
		if (effstart_value >= effend_value) {
			buffer.append(NLS.bind(Messages.LPProcess_0, procAppend_1));
		}

		// effstart~effend差距不能太小
		if (effend_value - effstart_value > 0 && effend_value - effstart_value < 10) {
			if (dimStr.isEmpty()) {
				buffer.append(NLS.bind(Messages.LPProcess_effectiveFew, dimStr));
			} else {
				buffer.append(NLS.bind(Messages.LPProcess_effectiveFewFn, dimStr));
			}
		}

		// effstart~effend差距应该大于系数点数量的几倍，否则没有100%采信的点，就会全是噪声
		if (effend_value - effstart_value > 0 && effend_value - effstart_value < (5.0 * coffnum_value)) {
			buffer.append(NLS.bind(Messages.LPProcess_7, procAppend_1));
		}

		// 1, effend应该小于lpbeg
		if (effend_value > lpstart_value) {
			buffer.append(NLS.bind(Messages.LPProcess_8, procAppend_1));
		}

		// 2, lpbeg应该小于lpend，二者不可能相等
		if (lpend_value <= lpstart_value) {
			buffer.append(NLS.bind(Messages.LPProcess_9, procAppend_1));
		}

		// lp/ep, lpend_value - lpstart_value > effend_value - effstart_value
		if (lpend_value - lpstart_value > effend_value - effstart_value) {
			buffer.append(NLS.bind(Messages.LPProcess_10, procAppend_1));
		}

		// 4, lpbeg值应该小于fidpts
		if (lpstart_value >= si_eff) {
			buffer.append(NLS.bind(Messages.LPProcess_12, procAppend_1));
		}

		// 5, lpend应该小于fidpts
		if (lpend_value >= si_eff) {
			buffer.append(NLS.bind(Messages.LPProcess_11, procAppend_1));
		}

		return buffer.toString();
	}
	
	/**
	 * Runs the transform through script commands with the workspace's process state set to
	 * Default. The finally block restores this view's state even when a script throws, and an
	 * exception is logged as an FT failure instead of propagating.
	 */
	private void perforFT(ParameterSet procstatusParams, ParameterSet procsActiveParams) {

		final WorkSpace currWs = getWorkspace();

		// 执行期间将处理状态设为Default，执行完之后恢复。
		currWs.setProcessState(ProcessState.Default);
		try {
			final boolean F3Selection = fnBtns_FT[0].getSelection();
			final boolean F2Selection = fnBtns_FT[1].getSelection();
			final boolean F1Selection = fnBtns_FT[2].getSelection();

			ParameterSet statusProc = currWs.getParameterSet("procparas");

			// Without a specstyle status parameter, no script runs.
			if (statusProc.contains("specstyle")) {
				String specstyle = (String) statusProc.getParameter("specstyle").getValue();
				if (specstyle.equals(ShowStyleParamsUtil.ABSOLUTE)) {
					// The script follows the check boxes. With F2 and F1 both checked it runs this
					// display style's full command (wftabs, wftpwr or wft); F3 with F2 only runs
					// wft2d(true), and F3 with F1 only runs wft2d(false). F3 cannot be cleared and
					// one of F2 and F1 is always checked, so one branch applies.
					if (F1Selection && F2Selection && F1Selection) {
							ScriptEngineUtil.executeSync("wftabs();");
					}	else if (F3Selection && F2Selection && !F1Selection) {
							ScriptEngineUtil.executeSync("wft2d(true);");
					} else if (F3Selection && !F2Selection && F1Selection) {
							ScriptEngineUtil.executeSync("wft2d(false);");
					}
				} else if (specstyle.equals(ShowStyleParamsUtil.POWER)) {
					if (F1Selection && F2Selection && F1Selection) {
							ScriptEngineUtil.executeSync("wftpwr();");
					}	else if (F3Selection && F2Selection && !F1Selection) {
							ScriptEngineUtil.executeSync("wft2d(true);");
					} else if (F3Selection && !F2Selection && F1Selection) {
							ScriptEngineUtil.executeSync("wft2d(false);");
					}
				} else  {

					// For any other display style, the status zph and fph values of all three
					// columns are copied into the active set before the transform. A missing
					// status parameter counts as 0, and a missing active parameter is left alone.
					Parameter zph_status, fph_status, zph1_status, fph1_status, zph2_status, fph2_status;
					zph_status = currWs.getParameter(ParaStatus.STATUS, ParaType.PROC, "zph" + appends[0]);
					fph_status = currWs.getParameter(ParaStatus.STATUS, ParaType.PROC, "fph" + appends[0]);

					zph1_status = currWs.getParameter(ParaStatus.STATUS, ParaType.PROC, "zph" + appends[1]);
					fph1_status = currWs.getParameter(ParaStatus.STATUS, ParaType.PROC, "fph" + appends[1]);

					zph2_status = currWs.getParameter(ParaStatus.STATUS, ParaType.PROC, "zph" + appends[2]);
					fph2_status = currWs.getParameter(ParaStatus.STATUS, ParaType.PROC, "fph" + appends[2]);

					double zph_status_value = zph_status == null ? 0 : (Double) zph_status.getValue();
					double fph_status_value = fph_status == null ? 0 : (Double) fph_status.getValue();

					double zph1_status_value = zph1_status == null ? 0 : (Double) zph1_status.getValue();
					double fph1_status_value = fph1_status == null ? 0 : (Double) fph1_status.getValue();

					double zph2_status_value = zph2_status == null ? 0 : (Double) zph2_status.getValue();
					double fph2_status_value = fph2_status == null ? 0 : (Double) fph2_status.getValue();

					Parameter zph_active, fph_active, zph1_active, fph1_active, zph2_active, fph2_active;

					zph_active = currWs.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "zph" + appends[0]);
					fph_active = currWs.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "fph" + appends[0]);

					zph1_active = currWs.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "zph" + appends[1]);
					fph1_active = currWs.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "fph" + appends[1]);

					zph2_active = currWs.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "zph" + appends[2]);
					fph2_active = currWs.getParameter(ParaStatus.ACTIVE, ParaType.PROC, "fph" + appends[2]);

					if (zph_active != null) {
						zph_active.setValue(zph_status_value);
					}

					if(zph1_active != null) {
						zph1_active.setValue(zph1_status_value);
					}

					if(zph2_active != null) {
						zph2_active.setValue(zph2_status_value);
					}

					if (fph_active != null) {
						fph_active.setValue(fph_status_value);
					}

					if(fph1_active != null) {
						fph1_active.setValue(fph1_status_value);
					}

					if(fph2_active != null) {
						fph2_active.setValue(fph2_status_value);
					}

					// Clears PhaseCorrFlag's print-UI setting while the script runs; the inner
					// finally resets it even if the script throws.
					PhaseCorrFlag.setPrintUI(false);

					try {
						if (F1Selection && F2Selection && F1Selection) {
							ScriptEngineUtil.executeSync("wft();");
						} else if (F3Selection && F2Selection && !F1Selection) {
							ScriptEngineUtil.executeSync("wft2d(true);");
						} else if (F3Selection && !F2Selection && F1Selection) {
							ScriptEngineUtil.executeSync("wft2d(false);");
						}
					} finally {
						PhaseCorrFlag.resetPrintUI();
					}

				}

			}

			
		} catch (Exception e) {
			NmrDPLog.doubleProError(Messages.FFTProcess_ftFailed);
			NmrDPLog.proLogger().error(e.getMessage());
		} finally {
			currWs.setProcessState(getProcessState());
		}
	}
	
	/**
	 * Apply builds the map from the widgets and compares every entry with the status set,
	 * collecting range warnings and per-dimension linear-prediction warnings. It then copies the
	 * map into the active set and runs the transform. Nothing is written while any warning is
	 * pending.
	 */
	private void applyPressed() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.nullWks);
			return;
		}
		ParameterSet procstatusParams = workSpace.getParameterSet("procparas");
		ParameterSet procactiveParams = workSpace.getParameterSet("procpara");
		Map<String, Object> paraMap = null;
		// getParaMap throws when a numeric field is empty or unparsable, which aborts Apply with a
		// warning before anything is compared.
		try {
			paraMap = getParaMap();
		} catch (Exception e) {
			MessageDialog.openWarning(null, "", Messages.WFTView_NoEmpty);
			return;
		}

		StringBuffer checkInfo = new StringBuffer();
		boolean changed = false;
		for (Entry<String, Object> entry : paraMap.entrySet()) {
			String name 	= entry.getKey();
			Object value = entry.getValue();
			Parameter paraStatus = procstatusParams.getParameter(name);
			// Once changed is true the comparison is skipped, but the range check still runs for
			// every entry so that all warnings are gathered.
			changed = changed || checkValueChanged(paraStatus, value);
			checkInfo.append(checkValueRange(paraStatus, value));
		}
		checkInfo.append(checkLPValue(workSpace, paraMap, DimensionType.D1));
		checkInfo.append(checkLPValue(workSpace, paraMap, DimensionType.D2));
		checkInfo.append(checkLPValue(workSpace, paraMap, DimensionType.D3));

		// With no value changed and spectrum data already present, Apply returns before any
		// warning is shown. Without spectrum data, unchanged values still go on to the checks and
		// the transform.
		if (!changed) {
			if (workSpace.getSpectrumData() != null) {
				return;
			}
		}

		if (checkInfo.length() > 0) {
			MessageDialog.openWarning(null, "", checkInfo.toString());
			return;
		}

		// Each key of the map is written to the active parameter of the same name, so the map's
		// key names must exist in the "procpara" set.
		for (Entry<String, Object> entry : paraMap.entrySet()) {
			String name 	= entry.getKey();
			Object value = entry.getValue();
			Parameter paraActive = procactiveParams.getParameter(name);
			paraActive.setValue(value);
		}

		perforFT(procstatusParams, procactiveParams);
	}

	/**
	 * Attached to the gf and sb fields. On focus loss, a value whose magnitude is below 1e-6, such
	 * as "0" or "0.0000001", is replaced by "1" with a warning. An empty field is left for
	 * getParaMap to reject.
	 */
	FocusAdapter focusAdapter = new FocusAdapter() {
		
		@Override
		public void focusLost(FocusEvent e) {
			Object object = e.getSource();
			if (!(object instanceof Text)) {
				return;
			}
			Text text = (Text) object;
			String textValue = text.getText();
			if (!textValue.isEmpty()) {
				Float value = Float.valueOf(text.getText());
				if (Math.abs(value) < 1e-6) {
					text.setText(String.valueOf(1));
					NmrDPLog.doubleProWarn(Messages.WindowFunctionView_GFNOT0);
				}
			}
		}
	};

}
