/*
 * Builds a scrollable SWT panel that edits the wdw and FT processing parameters of the active
 * workspace, with one column of controls per processed dimension. It applies those values by
 * writing them into the active "procpara" set and then running a script command. The constructor
 * reads the dimension and registers parameter names, createProcessView builds every widget, and
 * init fills them from "procpara"; the fill code indexes the control arrays directly, so the
 * widgets must exist before it runs. Edits flow from widgetSelected to applyPressed, which parses,
 * compares, range-checks and LP-checks the values before writing them and calling perforFT. In the
 * other direction, propertyChange pushes changed parameter values back into the controls on the UI
 * thread, and two fold flags drive updateLayout.
 */
package com.solrotra.nmr.process.ft.ui;

import com.solrotra.nmr.common.param.WNMRParaName;
import com.solrotra.nmr.common.struct.CommonStruct;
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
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
 * 傅立叶变换页面，可以对数据进行执行傅立叶变换处理动作
 */
public class WFTView extends AbstractProcessUI implements
		SelectionListener {
	
	private static Logger logger = LoggerFactory.getLogger(WFTView.class);
	
	/**
	 * 视图的ID
	 */
	public static final String ID = "com.solrotra.nmr.process.apodization.view";

	/**
	 * 控件的id
	 */
	private String Control_Id = "Control_Id";
	/**
	 * 滚动的控件区域
	 */
	private ScrolledComposite scroComp;
	/**
	 * view的主面板
	 */
	private Composite comp;
	/**
	 * 窗函数参数组之间的分割线
	 */
	Label separator1;
	Label separator2;

	/**
	 * 窗函数的WDW选择按钮
	 */
	private Button[] wdwBtn = new Button[2];
	/**
	 * 平滑窗函数Gauss中的GF标签
	 */
	private Label gfLabel;
	/**
	 * 平滑窗函数Gauss中的GFS标签
	 */
	private Label gfsLabel;
	/**
	 * 平滑窗函数EM中的LB标签
	 */
	private Label lbLabel;
	/**
	 * 平滑窗函数Sin中的SB标签
	 */
	private Label sbLabel;
	/**
	 * 平滑窗函数Sin中的SBS
	 */
	private Label sbsLabel;
	/**
	 * 平滑文本框中的GF
	 */
	private Text[] gfTexts = new Text[2];
	/**
	 * 平滑文本框中的GFS
	 */
	private Text[] gfsTexts = new Text[2];
	/**
	 * 平滑文本框中的LB
	 */
	private Text[] lbTexts = new Text[2];
	/**
	 * 平滑文本框中的SB
	 */
	private Text[] sbTexts = new Text[2];
	/**
	 * 平滑文本框中的SBS
	 */
	private Text[] sbsTexts = new Text[2];
	/**
	 * 傅立叶变换中的FCOR
	 */
	private Label fcorLabel;
	/**
	 * 傅立叶变换中的SFIDP
	 */
	private Label sfidpLabel;

	/**
	 * 傅立叶变换中的SI文本框
	 */
	private Text[] siTexts;
	/**
	 * 傅立叶变换中REVERSE下拉框
	 */
	private Combo[] reverseCombos;
	/**
	 * 傅立叶变换中的FCOR文本框
	 */
	private Text[] fcorTexts;
	/**
	 * 傅立叶变换中SFIDP文本框
	 */
	private Text[] sfidpTexts;
	/**
	 * 傅立叶变换中的LP区域中COEFFNUM标签
	 */
	private Label coffnumLabel;
	/**
	 * 傅立叶变换中的LP区域中EFFSTART标签
	 */
	private Label effstartLabel;
	/**
	 * 傅立叶变换中的LP区域中EFFEND标签
	 */
	private Label effendLabel;
	/**
	 * 傅立叶变换中的LP区域中LPSTART标签
	 */
	private Label lpstartLabel;
	/**
	 * 傅立叶变换中的LP区域中LPEND标签
	 */
	private Label lpendLabel;
	/**
	 * 傅立叶变换中的LP区域中LPMODE下拉框
	 */
	private Combo[] lpmodeCombos;

	/**
	 * 傅立叶变换中的LP区域中COEFFNUM文本框
	 */
	private Text[] coffnumTexts;
	/**
	 * 傅立叶变换中的LP区域中EFFSTART文本框
	 */
	private Text[] effstartTexts;
	/**
	 * 傅立叶变换中的LP区域中EFFEND文本框
	 */
	private Text[] effendTexts;
	/**
	 * 傅立叶变换中的LP区域中LPSTART文本框
	 */
	private Text[] lpstartTexts;
	/**
	 * 傅立叶变换中的LP区域中LPEND文本框
	 */
	private Text[] lpendTexts;

	/**
	 * Suffixes appended to base parameter names to address a column: index 0 leaves the bare name
	 * such as "si" for the first column, and index 1 gives "si1" for the second column.
	 */
	String[] appends = new String[]{"", "1", "2" };

	/**
	 * Dimension captured in the constructor. It stays DIM_1 when no workspace is active, and it
	 * decides whether the second column is shown and whether second-column parameters are loaded
	 * and LP-checked.
	 */
	private CommonStruct.Dimension dimension = CommonStruct.Dimension.DIM_1;

	/**
	 * Number of value columns. Each grid uses colNum + 1 columns so that a row holds a name label
	 * followed by one control per column, for example 3 grid columns in a 2D workspace.
	 */
	int colNum = 1;

	/**
	 * Collapse flags for the two groups, toggled by their title buttons and read by updateLayout
	 * to hide or show the foldable rows.
	 */
	boolean wdwFold = false;
	boolean ftFold = false;

	/**
	 * Title button icons: imageV is shown while a group is expanded and imageH while it is folded.
	 */
	Image imageV;
	Image imageH;

	/**
	 * Parameters this view subscribed to in addListeners, kept so that removeListeners detaches
	 * from exactly those. It is a copy-on-write list, so iterating over it is not disturbed by
	 * additions.
	 */
	protected List<Parameter> parasForListener =  new CopyOnWriteArrayList<Parameter>();

	/**
	 * No widgets are created here. The constructor only fixes the dimension and registers
	 * parameters, so that the later grid building can size itself by colNum.
	 */
	public WFTView() {
		super();
		// Icons come from the shared ResourcesBuffer and are only swapped on the fold buttons,
		// never created here.
		imageV = ResourcesBuffer.getImage("com.solrotra.nmr.process.ft","resource/icons/1down16.png");
		imageH = ResourcesBuffer.getImage("com.solrotra.nmr.process.ft","resource/icons/1right16.png");
		//获取活动的工作空间，按维数初始化参数
		WorkSpace currWs = getWorkspace();
		// Without a workspace the view keeps DIM_1 with one column and registers no parameters;
		// only an error is logged.
		if (currWs != null) {
			dimension = currWs.getDimension();
			// First-dimension parameters are always registered. A 2D workspace also registers the
			// second set and widens every grid to two value columns.
			initialParas(CommonStruct.DimensionType.D1);
			if (dimension == CommonStruct.Dimension.DIM_2) {
				initialParas(CommonStruct.DimensionType.D2);
				colNum = 2;
			}
		}else{
			NmrDPLog.proLogger().error("Get active workspace failed!");
		}
	}

	/**
	 * Left empty so that this view adds no toolbar.
	 */
	protected void createProcessToolbar(Composite parent) {
		// 不需要创建工具栏，暂时为空
	}

	/**
	 * Fills both groups from "procpara". It depends on createProcessView having filled every
	 * control array, because both fill methods call setText on array elements directly.
	 */
	protected void init() {
		initWDWValues();
		initFTValues();
	}

	/**
	 * Creates the scrolled content: the wdw group, the FT group and an Apply/Exit row. The
	 * controls are tagged with Control_Id strings that widgetSelected dispatches on.
	 */
	public void createProcessView(Composite parent) {
		// 创建一个滚动界面
		scroComp = new ScrolledComposite(parent, SWT.SMOOTH | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		// Expanding in both directions, together with the setMinSize call below, lets the content
		// stretch to the view and shows scroll bars only when the view becomes smaller than the
		// content's preferred size.
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		comp = new Composite(scroComp, SWT.SMOOTH);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// layout
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		comp.setLayout(layout);

		//窗函数组件
		createWDWArea(comp);
		//傅立叶变换组件
		createFTArea(comp);
		
		// 操作按钮区域：执行和退出
		Composite compBtn = new Composite(comp, SWT.NONE);
		compBtn.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		compBtn.setLayout(new GridLayout(2, false));
		Button okBtn = SWTUtils.addButton(compBtn,
                Messages.WindowFunctionView_Apply, new GridData(GridData.FILL_HORIZONTAL));
		okBtn.setData(Control_Id, "Apply");
		okBtn.addSelectionListener(this);
		Button exitBtn = SWTUtils.addButton(compBtn,
                Messages.WindowFunctionView_Exit, new GridData(GridData.FILL_HORIZONTAL));
		exitBtn.setData(Control_Id, "Exit");
		exitBtn.addSelectionListener(this);
		// The content must be set before updateLayout, because its setMinSize call is what tells
		// the scrolled composite when to scroll.
		scroComp.setContent(comp);
		// Applies the initial fold state and, in 1D, hides every second-column control before the
		// first paint.
		updateLayout();
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		//设置分割区域占整个工作区的比例
		if (dimension == CommonStruct.Dimension.DIM_1) {
			// The weights are relative: 75:25 in 1D, while 7:3 is a 70/30 split that gives the
			// wider two-column panel more room.
			reassignSashViewWeights(new int[] { 75, 25 });
		} else {
			reassignSashViewWeights(new int[] { 7, 3 });
		}
	}

	/**
	 * Builds the wdw group as a title row with a fold button, followed by a grid in which each row
	 * is a label plus two controls. Both columns are always created, even in 1D, so every array
	 * slot is filled; updateLayout hides the second column when it is not used.
	 */
	void createWDWArea(Composite compParent) {
		// 窗函数布局
		Composite compWDW = new Composite(compParent, SWT.BORDER);
		compWDW.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compWDW.setLayout(new GridLayout(1, true));

		Composite compTitle = new Composite(compWDW, SWT.SMOOTH);
		compTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		compTitle.setLayout(new GridLayout(2, false));
		Button btnTitle = SWTUtils.addButton(compTitle, "", new GridData(
				SWT.LEFT, SWT.CENTER, false, false), imageV);
		btnTitle.setData(Control_Id, "WDWFoldBtn");
		btnTitle.addSelectionListener(this);
		Label labelTitle = SWTUtils.addLabel(compTitle,
				Messages.ApodizationProcess_wdw, new GridData(SWT.LEFT,
						SWT.CENTER, false, false));
		labelTitle.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));

		Composite wdwGroup = new Composite(compWDW, SWT.SMOOTH);
		wdwGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		wdwGroup.setLayout(new GridLayout(colNum + 1, false));

		// In 2D a header row names the columns F2 and F1 above a full-width separator. The blank
		// first label keeps the header aligned over the value columns.
		if (dimension == CommonStruct.Dimension.DIM_2) {
			String dim_first = "F2";
			String dim_second = "F1";
			SWTUtils.addLabel(wdwGroup, "", new GridData(
					SWT.CENTER, SWT.CENTER, false, false));

			SWTUtils.addLabel(wdwGroup, dim_first,
					new GridData(SWT.CENTER, SWT.CENTER, false, false));
			SWTUtils.addLabel(wdwGroup, dim_second,
					new GridData(SWT.CENTER, SWT.CENTER, false, false));

			Label headerSeparator = new Label(wdwGroup, SWT.HORIZONTAL
					| SWT.SEPARATOR);
			headerSeparator.setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false, colNum + 1, 1));
		}
		// Both separators share this one GridData, so setting exclude on either sets it for both;
		// updateLayout always folds them together with the same flag.
		GridData seperatorGridData = new GridData(SWT.FILL,
				SWT.CENTER, true, false, colNum + 1, 1);
		// label与平滑按钮设计
		//宽度设置太小，这里就设置大点，使得按钮是显示一致的为好
		SWTUtils.addLabel(wdwGroup, "wdw".toUpperCase() +"           ", new GridData(
				SWT.FILL, SWT.FILL, false, false));

		// The two wdw buttons show the current value as their text, and clicking one opens the
		// selection dialog in widgetSelected. The "1" suffix on the second button's Control_Id
		// later selects column index 1.
		wdwBtn[0] = SWTUtils.addButton(wdwGroup, "", new GridData(SWT.FILL,
				SWT.FILL, true, false), SWT.PUSH);
		wdwBtn[1] = SWTUtils.addButton(wdwGroup, "", new GridData(SWT.FILL,
				SWT.FILL, true, false), SWT.FLAT);

		wdwBtn[0].addSelectionListener(this);
		wdwBtn[1].addSelectionListener(this);

		wdwBtn[0].setData(Control_Id, "wdwBtn");
		wdwBtn[1].setData(Control_Id, "wdwBtn1");

		// Gauss（高斯）
		gfLabel = SWTUtils.addLabel(wdwGroup, "gf".toUpperCase(), new GridData(SWT.FILL,
				SWT.FILL, false, false));
		gfTexts[0] = SWTUtils.addText(wdwGroup, "");
		gfTexts[1] = SWTUtils.addText(wdwGroup, "");
		// If a numeric field is left empty, Double.valueOf in getParaMap throws, and applyPressed
		// turns that into the empty-input warning.
		gfTexts[0].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		gfTexts[1].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		
		// Only the gf and sb fields get the focus check that replaces a zero with 1. The gfs, lb
		// and sbs fields accept zero.
		gfTexts[0].addFocusListener(focusAdapter);
		gfTexts[1].addFocusListener(focusAdapter);
		gfsLabel = SWTUtils.addLabel(wdwGroup, "gfs".toUpperCase(), new GridData(SWT.FILL,
				SWT.FILL, false, false));
		gfsTexts[0] = SWTUtils.addText(wdwGroup, "");
		gfsTexts[1] = SWTUtils.addText(wdwGroup, "");
		gfsTexts[0].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		gfsTexts[1].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// 分割线
		separator1 = new Label(wdwGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator1.setLayoutData(seperatorGridData);

		// EM（线增宽）
		lbLabel = SWTUtils.addLabel(wdwGroup, "lb".toUpperCase(), new GridData(SWT.FILL,
				SWT.FILL, false, false));
		lbTexts[0] = SWTUtils.addText(wdwGroup, "");
		lbTexts[1] = SWTUtils.addText(wdwGroup, "");
		lbTexts[0].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		lbTexts[1].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		// 分割线
		separator2 = new Label(wdwGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator2.setLayoutData(seperatorGridData);

		// SIN
		sbLabel = SWTUtils.addLabel(wdwGroup, "sb".toUpperCase(), new GridData(SWT.FILL,
				SWT.FILL, false, false));
		sbTexts[0] = SWTUtils.addText(wdwGroup, "");
		sbTexts[1] = SWTUtils.addText(wdwGroup, "");
		sbTexts[0].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		sbTexts[1].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		
		sbTexts[0].addFocusListener(focusAdapter);
		sbTexts[1].addFocusListener(focusAdapter);
		sbsLabel = SWTUtils.addLabel(wdwGroup, "sbs".toUpperCase(), new GridData(
				SWT.FILL, SWT.FILL, false, false));
		sbsTexts[0] = SWTUtils.addText(wdwGroup, "");
		sbsTexts[1] = SWTUtils.addText(wdwGroup, "");
		sbsTexts[0].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
		sbsTexts[1].addVerifyListener(VerifyListenerUtils.getFloatVerifyListener());
	}

	/**
	 * Builds the FT group in the same way as createWDWArea: a title row with a fold button, then
	 * rows for SI, REVERSE, FCOR and SFIDP, and the LP rows below a separator, each with two
	 * controls.
	 */
	protected void createFTArea(Composite parent) {
		// 傅立叶布局
		Composite compFT = new Composite(parent, SWT.BORDER);
		compFT.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		compFT.setLayout(new GridLayout(1, true));
		//标题
		Composite compTitle = new Composite(compFT, SWT.SMOOTH);
		compTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		compTitle.setLayout(new GridLayout(2, false));
		Button btnTitle = SWTUtils.addButton(compTitle, "", new GridData(
				SWT.LEFT, SWT.CENTER, false, false), imageV);
		btnTitle.setData(Control_Id, "FTFoldBtn");
		btnTitle.addSelectionListener(this);
		Label labelTitle = SWTUtils.addLabel(compTitle, Messages.FFT,
				new GridData(SWT.LEFT, SWT.CENTER, false, false));
		labelTitle.setFont(ResourcesBuffer.getFont("Arial", 14, SWT.NORMAL));

		Composite compPara = new Composite(compFT, SWT.SMOOTH);
		compPara.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		compPara.setLayout(new GridLayout(colNum + 1, false));

		// Unlike createWDWArea, this method asks the workspace for its dimension again instead of
		// reading the dimension field.
		WorkSpace wSpace = getWorkspace();
		if (wSpace.getDimension() == CommonStruct.Dimension.DIM_2) {
			String dim_first = "F2";
			String dim_second = "F1";
			SWTUtils.addLabel(compPara, "", new GridData(SWT.FILL,
					SWT.FILL, false, false));
			SWTUtils.addLabel(compPara, dim_first, new GridData(
					SWT.CENTER, SWT.CENTER, false, false));
			SWTUtils.addLabel(compPara, dim_second,
					new GridData(SWT.CENTER, SWT.CENTER, false, false));
			Label headerSeparator = new Label(compPara, SWT.HORIZONTAL
					| SWT.SEPARATOR);
			headerSeparator.setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false, colNum + 1, 1));
		}

		SWTUtils.addLabel(compPara, "SI", new GridData(SWT.FILL, SWT.FILL,
				false, false));
		siTexts = new Text[2];
		siTexts[0] = SWTUtils.addText(compPara, "");
		siTexts[1] = SWTUtils.addText(compPara, "");
		// SI accepts positive integers only, and getParaMap parses it with Integer.valueOf.
		siTexts[0].addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		siTexts[1].addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());

		SWTUtils.addLabel(compPara, "REVERSE      ", new GridData(SWT.FILL,
				SWT.FILL, false, false));
		reverseCombos = new Combo[2];
		// The REVERSE items come from BooleanFlag.toArray(), and the selection is later set by
		// BooleanFlag.getFlag(...).getIndex(), so the item order has to match those indices.
		reverseCombos[0] = SWTUtils.addCombo(compPara, BooleanFlag.toArray(),
				new GridData(GridData.FILL_BOTH));
		reverseCombos[1] = SWTUtils.addCombo(compPara, BooleanFlag.toArray(),
				new GridData(GridData.FILL_BOTH));

		fcorLabel = SWTUtils.addLabel(compPara, "FCOR",
				new GridData(SWT.FILL, SWT.FILL, false, false));
		fcorTexts = new Text[2];
		fcorTexts[0] = SWTUtils.addText(compPara, "");
		fcorTexts[1] = SWTUtils.addText(compPara, "");
		fcorTexts[0].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		fcorTexts[1].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());

		sfidpLabel = SWTUtils.addLabel(compPara, "SFIDP",
				new GridData(SWT.FILL, SWT.FILL, false, false));
		sfidpTexts = new Text[2];
		sfidpTexts[0] = SWTUtils.addText(compPara, "");
		sfidpTexts[1] = SWTUtils.addText(compPara, "");
		// SFIDP is a single parameter with no per-dimension suffix. Only the first column is
		// editable; in 2D the second column shows a fixed "0".
		sfidpTexts[0].addVerifyListener(VerifyListenerUtils.getNoNegativeIntVerifyListener());
		sfidpTexts[1].setEnabled(false);

		// 分割线
		Label sfidpSeparator = new Label(compPara, SWT.HORIZONTAL | SWT.SEPARATOR);
		sfidpSeparator.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false, colNum + 1, 1));

		// LPMODE
		SWTUtils.addLabel(compPara, "LPMODE", new GridData(SWT.FILL,
				SWT.FILL, false, false));
		lpmodeCombos = new Combo[2];
		// The LPMODE items come from LPMode.toArray(), and the selection is set by the enum
		// ordinal, so the array order has to follow the enum order.
		lpmodeCombos[0] = SWTUtils.addCombo(compPara,
				CommonStruct.LPMode.toArray(), new GridData(
						GridData.FILL_BOTH));
		lpmodeCombos[1] = SWTUtils.addCombo(compPara,
				CommonStruct.LPMode.toArray(), new GridData(
						GridData.FILL_BOTH));
		// Unlike the buttons, the combos keep their tag as plain widget data; widgetSelected
		// compares it with "lpmode1" to choose column 1.
		lpmodeCombos[0].setData("lpmode");
		lpmodeCombos[1].setData("lpmode1");
		lpmodeCombos[0].addSelectionListener(this);
		lpmodeCombos[1].addSelectionListener(this);

		// COEFFNUM
		coffnumLabel = SWTUtils.addLabel(compPara, "COEFFNUM", new GridData(
				SWT.FILL, SWT.FILL, false, false));
		coffnumTexts = new Text[2];
		coffnumTexts[0] = SWTUtils.addText(compPara, "");
		coffnumTexts[1] = SWTUtils.addText(compPara, "");
		// COEFFNUM is a positive integer, and checkLPValue compares the effective span against
		// five times this value.
		coffnumTexts[0].addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		coffnumTexts[1].addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		//EFFSTART
		effstartLabel = SWTUtils.addLabel(compPara, "EFFSTART", new GridData(
				SWT.FILL, SWT.FILL, false, false));
		effstartTexts = new Text[2];
		effstartTexts[0] = SWTUtils.addText(compPara, "");
		effstartTexts[1] = SWTUtils.addText(compPara, "");
		
		// EFFSTART, EFFEND, LPSTART and LPEND are entered as non-negative fractions that
		// checkLPValue scales by the point count; for example, 0.5 with 1024 points gives point
		// 512.
		effstartTexts[0].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		effstartTexts[1].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());

		effendLabel = SWTUtils.addLabel(compPara, "EFFEND", new GridData(
				SWT.FILL, SWT.FILL, false, false));
		effendTexts = new Text[2];
		effendTexts[0] = SWTUtils.addText(compPara, "");
		effendTexts[1] = SWTUtils.addText(compPara, "");
		effendTexts[0].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		effendTexts[1].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());

		// LPSTART
		lpstartLabel = SWTUtils.addLabel(compPara, "LPSTART", new GridData(
				SWT.FILL, SWT.FILL, false, false));
		lpstartTexts = new Text[2];
		lpstartTexts[0] = SWTUtils.addText(compPara, "");
		lpstartTexts[1] = SWTUtils.addText(compPara, "");
		lpstartTexts[0].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		lpstartTexts[1].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());

		// LPEND
		lpendLabel = SWTUtils.addLabel(compPara, "LPEND", new GridData(
				SWT.FILL, SWT.FILL, false, false));
		lpendTexts = new Text[2];
		lpendTexts[0] = SWTUtils.addText(compPara, "");
		lpendTexts[1] = SWTUtils.addText(compPara, "");
		lpendTexts[0].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());
		lpendTexts[1].addVerifyListener(VerifyListenerUtils.getNoNegativeFloatVerifyListener());

	}

	/**
	 * Hides a control and sets exclude on its GridData, so the grid drops its cell instead of
	 * leaving a blank gap. The control's layout data must be a GridData or the cast fails.
	 */
	private void setFold(Control control, boolean fold) {
		control.setVisible(!fold);
		((GridData) control.getLayoutData()).exclude = fold;
	}

	/**
	 * Applies both fold flags to the foldable rows, then forces all second-column controls hidden
	 * in 1D. The wdw buttons and the SI, REVERSE and LPMODE rows are not folded, so they stay
	 * visible when their group is collapsed.
	 */
	private void updateLayout() {
		setFold(gfLabel, wdwFold);
		setFold(gfsLabel, wdwFold);
		setFold(lbLabel, wdwFold);
		setFold(sbLabel, wdwFold);
		setFold(sbsLabel, wdwFold);
		
		setFold(gfTexts[0], wdwFold);
		setFold(gfsTexts[0], wdwFold);
		setFold(lbTexts[0], wdwFold);
		setFold(sbTexts[0], wdwFold);
		setFold(sbsTexts[0], wdwFold);
		setFold(gfTexts[1], wdwFold);
		setFold(gfsTexts[1], wdwFold);
		setFold(lbTexts[1], wdwFold);
		setFold(sbTexts[1], wdwFold);
		setFold(sbsTexts[1], wdwFold);
		
		setFold(separator1, wdwFold);
		setFold(separator2, wdwFold);
		
		setFold(fcorLabel, ftFold);
		setFold(fcorTexts[0], ftFold);
		setFold(fcorTexts[1], ftFold);
		
		setFold(sfidpLabel, ftFold);
		setFold(sfidpTexts[0], ftFold);
		setFold(sfidpTexts[1], ftFold);
		
		setFold(coffnumLabel, ftFold);
		setFold(coffnumTexts[0], ftFold);
		setFold(coffnumTexts[1], ftFold);
		setFold(effstartLabel, ftFold);
		setFold(effstartTexts[0], ftFold);
		setFold(effstartTexts[1], ftFold);
		setFold(effendLabel, ftFold);
		setFold(effendTexts[0], ftFold);
		setFold(effendTexts[1], ftFold);
		setFold(lpstartLabel, ftFold);
		setFold(lpstartTexts[0], ftFold);
		setFold(lpstartTexts[1], ftFold);
		setFold(lpendLabel, ftFold);
		setFold(lpendTexts[0], ftFold);
		setFold(lpendTexts[1], ftFold);

		// This block must run after the fold pass: expanding a group would otherwise make the
		// second-column fields visible again in 1D.
		if (dimension == CommonStruct.Dimension.DIM_1) {
			setFold(wdwBtn[1], true);
			setFold(gfTexts[1], true);
			setFold(gfsTexts[1], true);
			setFold(sbTexts[1], true);
			setFold(sbsTexts[1], true);
			setFold(lbTexts[1], true);
			setFold(siTexts[1], true);
			setFold(reverseCombos[1], true);
			setFold(fcorTexts[1], true);
			setFold(sfidpTexts[1], true);
			setFold(lpmodeCombos[1], true);
			setFold(coffnumTexts[1], true);
			setFold(effstartTexts[1], true);
			setFold(effendTexts[1], true);
			setFold(lpstartTexts[1], true);
			setFold(lpendTexts[1], true);
		}
		// Lays out the content again and recomputes the minimum size, so the scroll bars match the
		// new height after folding.
		comp.layout();
		scroComp.layout();
		scroComp.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Copies FT and LP values from "procpara" into the controls: the bare names go to column 0
	 * and, in 2D, the "1"-suffixed names go to column 1. Each block logs and returns early if any
	 * of its parameters is missing, which leaves the later controls empty.
	 */
	private void initFTValues() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.nullWks);
			return;
		}
		ParameterSet procParams = workSpace.getParameterSet("procpara");

		// SI
		Parameter siParam = procParams.getParameter("si");
		Parameter reverseParam = procParams.getParameter("reverse");
		Parameter fcorParam = procParams.getParameter("fcor");
		Parameter sfidpParam = procParams.getParameter("sfidp");

		if (siParam == null || reverseParam == null || fcorParam == null
				|| sfidpParam == null) {
			NmrDPLog.doubleProError(Messages.FFTView_noParam);
			return;
		}
		siTexts[0].setText(siParam.getStringValue());
		// The combo is selected through the BooleanFlag index parsed from the stored text, not by
		// matching the text against the items.
		reverseCombos[0].select(BooleanFlag.getFlag(reverseParam.getStringValue()).getIndex());
		fcorTexts[0].setText(fcorParam.getStringValue());
		sfidpTexts[0].setText(sfidpParam.getStringValue());
		
		// LP的相关参数
		Parameter lpmode_Param = procParams.getParameter("lpmode");
		Parameter coffnum_Param = procParams.getParameter("coeffnum");
		Parameter effstart_Param = procParams.getParameter("effstart");
		Parameter effend_Param = procParams.getParameter("effend");
		Parameter lpstart_Param = procParams.getParameter("lpstart");
		Parameter lpend_Param = procParams.getParameter("lpend");

		if (lpmode_Param == null || coffnum_Param == null
				|| effstart_Param == null || effend_Param == null
				|| lpstart_Param == null || lpend_Param == null) {
			NmrDPLog.doubleProError(Messages.FFTDialog_getLPParaFailed);
			return;
		}
		String lpmodeValue = lpmode_Param.getStringValue();
		// LPMode.getEnumValue maps the stored text to an enum constant whose ordinal is the combo
		// index.
		lpmodeCombos[0].select(CommonStruct.LPMode.getEnumValue(lpmodeValue).ordinal());
		coffnumTexts[0].setText(coffnum_Param.getStringValue());
		effstartTexts[0].setText(effstart_Param.getStringValue());
		effendTexts[0].setText(effend_Param.getStringValue());
		lpstartTexts[0].setText(lpstart_Param.getStringValue());
		lpendTexts[0].setText(lpend_Param.getStringValue());

		// Disables the LP detail fields when the stored mode contains the NONE name, and enables
		// them otherwise.
		setLPTextEnable(lpmodeValue,0);

		//如果是2维，则加载F1相关参数
		if (dimension == CommonStruct.Dimension.DIM_2) {
			String paraFlag_second = appends[1];
			Parameter si1Param = procParams.getParameter("si" + paraFlag_second);
			Parameter reverse1Param = procParams.getParameter("reverse"
					+ paraFlag_second);
			Parameter fcor1Param = procParams.getParameter("fcor"
					+ paraFlag_second);

			if (si1Param == null || reverse1Param == null
					|| fcor1Param == null) {
				NmrDPLog.doubleProError(Messages.FFTView_noParam);
				return;
			}
			siTexts[1].setText(si1Param.getStringValue());
			reverseCombos[1].select(BooleanFlag.getFlag(reverse1Param
					.getStringValue()).getIndex());
			fcorTexts[1].setText(fcor1Param.getStringValue());
			// No second-dimension SFIDP parameter is read, so the disabled column-1 field just
			// shows 0.
			sfidpTexts[1].setText("0");

			//LP的相关参数
			Parameter lpmode1_Param = procParams.getParameter("lpmode"
					+ paraFlag_second);
			Parameter coffnum1_Param = procParams.getParameter("coeffnum"
					+ paraFlag_second);
			Parameter effstart1_Param = procParams.getParameter("effstart"
					+ paraFlag_second);
			Parameter effend1_Param = procParams.getParameter("effend"
					+ paraFlag_second);
			Parameter lpstart1_Param = procParams.getParameter("lpstart"
					+ paraFlag_second);
			Parameter lpend1_Param = procParams.getParameter("lpend"
					+ paraFlag_second);

			if (lpmode1_Param == null || coffnum1_Param == null
					|| effstart1_Param == null || effend1_Param == null
					|| lpstart1_Param == null || lpend1_Param == null) {
				NmrDPLog.doubleProError(Messages.FFTDialog_getLPParaFailed);
				return;
			}
			String lpmode1Value = lpmode1_Param.getStringValue();
			lpmodeCombos[1].select(CommonStruct.LPMode.getEnumValue(lpmode1_Param.getStringValue()).ordinal());
			coffnumTexts[1].setText(coffnum1_Param.getStringValue());
			effstartTexts[1].setText(effstart1_Param.getStringValue());
			effendTexts[1].setText(effend1_Param.getStringValue());
			lpstartTexts[1].setText(lpstart1_Param.getStringValue());
			lpendTexts[1].setText(lpend1_Param.getStringValue());
			setLPTextEnable(lpmode1Value,1);
		}
	}

	/**
	 * 初始化指定维度下本界面用到的处理参数
	 * 
	 * @param dimensionType
	 *            使用的维度类型
	 * @return 总是返回true
	 */
	private boolean initialParas(CommonStruct.DimensionType dimensionType) {
		// Builds the names, each carrying the flag WNMRParaName gives for the dimension, and
		// passes them with "procpara" and "procparas" to ParameterManager.initialWsParas. "sfidp"
		// carries no flag, so in 2D it is passed in both calls.
		String nameEx = WNMRParaName.getParaNameFlagByDim(dimensionType);
		String[] wftParas = new String[] { 
				"wdw" + nameEx, //窗函数类型
				"gf" + nameEx, //高斯谱线宽度
				"gfs" + nameEx, // 高斯旁宽
				"lb" + nameEx, //线展宽
				"sb" + nameEx, //余弦/正弦型函数的固定参数
				"sbs" + nameEx, //余弦/正弦型函数的可变参数
				"si" + nameEx,
				"reffrq" + nameEx, // 参考频率
				"sfidp",
				"fcor" + nameEx,
				"lpmode" + nameEx,//线性预测法
				"coeffnum" + nameEx,//系数数目
				"effstart" + nameEx,//有效点开始位置
				"effend" + nameEx,// 有效点结束位置
				"lpstart" + nameEx,  //线性预测法开始位置   
				"lpend" + nameEx// 线性预测法结束位置       
		};

		// No null check is made here; the constructor only calls this method after it has found a
		// workspace.
		ParameterSet procActiveParams = getWorkspace().getParameterSet("procpara");
		ParameterSet procStatusParams = getWorkspace().getParameterSet("procparas");
		//初始化窗函数参数
		ParameterManager.initialWsParas(procActiveParams, procStatusParams, CommonStruct.ParaType.PROC, wftParas);
		return true;
	}

	/**
	 * 界面初始化，从当前参数中读取窗函数的值
	 */
	private void initWDWValues() {
		// Fills the wdw button text and five numeric fields per column from "procpara". Here the
		// column count comes from getDimension(PROC) rather than from the dimension field, and
		// each "wdw", "gf", "gfs", "lb", "sb" and "sbs" name must exist for every column read.
		WorkSpace workSpace = getWorkspace();
		if (workSpace == null) {
			NmrDPLog.proLogger().warn(Messages.WindowFunctionView_emptyWks);
			return;
		}
		//初始化窗函数的值
		ParameterSet params = workSpace.getParameterSet("procpara");
		// 获取当前工作空间的维数
		int col = 1;
		if (getWorkspace().getDimension(CommonStruct.ParaType.PROC)
				.equals(CommonStruct.Dimension.DIM_2)) {
			col = 2;
		}
		// 没有处理维数为3的情况
		for (int i = 0; i < col; i++) {
			String wdws = params.getParameter("wdw" + appends[i]).getStringValue();
			wdwBtn[i].setText(wdws);
			gfTexts[i].setText(params.getParameter("gf" + appends[i]).getStringValue());
			gfsTexts[i].setText(params.getParameter("gfs" + appends[i]).getStringValue());
			lbTexts[i].setText(params.getParameter("lb" + appends[i]).getStringValue());
			sbTexts[i].setText(params.getParameter("sb" + appends[i]).getStringValue());
			sbsTexts[i].setText(params.getParameter("sbs" + appends[i]).getStringValue());
			// Enables only the fields that the stored wdw value uses.
			setWDWTextEnable(wdws, i);
		}
	}

	/**
	 * 根据窗函数类型设置对应文本框的可用状态
	 * @param wdws 窗函数类型
	 * @param i 维度
	 */
	private void setWDWTextEnable(String wdws, int i) {
		// Matching uses contains rather than equals, so a list text built from several selections
		// enables every group whose style name appears in it.
		boolean gauss = wdws.contains(WDWStyle.GAUSS
				.toString());
		gfsTexts[i].setEnabled(gauss);
		gfTexts[i].setEnabled(gauss);
		boolean exp = wdws
				.contains(WDWStyle.EXP.toString());
		lbTexts[i].setEnabled(exp);
		boolean sincos = wdws.contains(WDWStyle.SINE.toString())
				|| wdws.contains(WDWStyle.SQU_SIN.toString())
				|| wdws.contains(WDWStyle.COS.toString())
				|| wdws.contains(WDWStyle.SQU_COS.toString());
		sbsTexts[i].setEnabled(sincos);
		sbTexts[i].setEnabled(sincos);
	}
	/**
	 * 根据LP值设置对应组件的可用状态
	 * @param lpmode LP值
	 * @param index 维度
	 */
	private void setLPTextEnable(String lpmode, int index) {
		// Fields are disabled when the mode text contains the NONE name. Their values stay in
		// place, but getParaMap leaves them out of the map when the mode is NONE.
		boolean isNone = lpmode.contains(CommonStruct.LPMode.NONE.toString());
		coffnumTexts[index].setEnabled(!isNone);
		effstartTexts[index].setEnabled(!isNone);
		effendTexts[index].setEnabled(!isNone);
		lpstartTexts[index].setEnabled(!isNone);
		lpendTexts[index].setEnabled(!isNone);
	}
	/**
	 * 获取界面中的参数值
	 * @return 参数名到参数值的映射，工作空间为空时返回null
	 */
	private Map<String, Object> getParaMap() {
		// Reads the controls of each column into a map keyed by suffixed parameter name, boxing
		// each value as a String, Integer or Double to match the later type checks. Parse failures
		// propagate as NumberFormatException, which applyPressed catches.
		WorkSpace workSpace = getWorkspace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.WindowFunctionView_emptyWks);
			return null;
		}
		// The loop count is the ordinal of the dimension enum, not colNum.
		int dim = dimension.ordinal();
		Map<String, Object> map = new HashMap<>();
		for (int j = 0; j < dim; j++) {
			// 窗函数的参数值
			String paraFlag = appends[j];
			String wdwParam = "wdw" + paraFlag;
			String gfParam = "gf" + paraFlag;
			String gfsParam = "gfs" + paraFlag;
			String lbParam = "lb" + paraFlag;
			String sbParam = "sb" + paraFlag;
			String sbssParam = "sbs" + paraFlag;

			String wdwValue = wdwBtn[j].getText();
			// All numeric fields are parsed before the wdw value is examined, so even a disabled
			// field must hold a number; an empty lb field, for example, fails the whole apply.
			double gfValue = Double.valueOf(gfTexts[j].getText());
			double gfsValue = Double.valueOf(gfsTexts[j].getText());
			double lbValue = Double.valueOf(lbTexts[j].getText());
			double sbValue = Double.valueOf(sbTexts[j].getText());
			double sbsValue = Double.valueOf(sbsTexts[j].getText());

			// Values of a wdw group enter the map only when the wdw text names that group, so the
			// fields of unused groups are never checked or written.
			map.put(wdwParam, wdwValue);
			if (wdwValue.contains(WDWStyle.GAUSS
					.toString())) {
				map.put(gfParam, gfValue);
				map.put(gfsParam, gfsValue);
			}
			if (wdwValue.contains(WDWStyle.EXP.toString())) {
				map.put(lbParam, lbValue);
			}
			boolean sincos = wdwValue
					.contains(WDWStyle.SINE.toString())
					|| wdwValue
							.contains(WDWStyle.SQU_SIN.toString())
					|| wdwValue
							.contains(WDWStyle.COS.toString())
					|| wdwValue
							.contains(WDWStyle.SQU_COS.toString());
			if (sincos) {
				map.put(sbParam, sbValue);
				map.put(sbssParam, sbsValue);
			}

			//傅立叶变换参数值
			String siParam = "si" + paraFlag;
			String reverseParam = "reverse" + paraFlag;
			String fcorParam = "fcor" + paraFlag;
			String lpmode_Param = "lpmode" + paraFlag;
			String coffnum_Param = "coeffnum" + paraFlag;
			String effstart_Param = "effstart" + paraFlag;
			String effend_Param = "effend" + paraFlag;
			String lpstart_Param = "lpstart" + paraFlag;
			String lpend_Param = "lpend" + paraFlag;

			// As with the wdw fields, every LP field is parsed even when LPMODE is NONE.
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
			
			// The LP details join the map only when the mode text is not exactly NONE.
			// checkLPValue relies on this, because it returns before reading them for NONE.
			if(!lpmodeValue.equals(CommonStruct.LPMode.NONE.toString())){
				map.put(coffnum_Param, coffnumValue);
				map.put(effstart_Param, effstartValue);
				map.put(effend_Param, effendValue);
				map.put(lpstart_Param, lpstartValue);
				map.put(lpend_Param, lpendValue);
			}
		}
		// SFIDP is added once, after the loop, from the first column only.
		int sfidpValue = Integer.valueOf(sfidpTexts[0].getText());
		map.put("sfidp", sfidpValue);
		return map;
	}
	
	/**
	 * Dispatches on the Control_Id string stored on buttons and on the plain data stored on
	 * combos.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource() instanceof Button){
			Button btn = (Button) e.getSource();
			String id = (String) btn.getData(Control_Id);
			if ( id!= null && id.equals("Apply")) {
				applyPressed();
			}else if(id != null && id.equals("Exit")){
				dispose();
			}else if(id != null && id.equals("WDWFoldBtn")){
				// Each toggle flips the flag, swaps the arrow icon and reruns updateLayout, so the
				// grid and the scroll size follow.
				wdwFold = !wdwFold;
				if(wdwFold){
					btn.setImage(imageH);
				}else{
					btn.setImage(imageV);
				}
				updateLayout();
			}else if(id != null && id.equals("FTFoldBtn")){
				ftFold = !ftFold;
				if(ftFold){
					btn.setImage(imageH);
				}else{
					btn.setImage(imageV);
				}
				updateLayout();
			}else if(id != null || id.contains("wdwBtn")){
				// The dialog is seeded with the button's current text, split back into a list by
				// strToList, so a multi-value text such as "[x, y]" opens with both entries.
				WdwDialog wdwDialog = new WdwDialog(null, strToList(btn.getText()));
				if (wdwDialog.open() == Dialog.OK) {
					List<String> wdwValue = wdwDialog.getWdwValue();
					String strValue;
					// An empty or missing result is stored as the NONE style text, a single choice
					// as its own text, and several choices as List.toString with brackets and ", "
					// separators, which strToList can parse back.
					if(wdwValue == null || wdwValue.isEmpty()){
						strValue = WDWStyle.NONE.toString();
					}else if(wdwValue.size() == 1){
						strValue = wdwValue.get(0);
					}else{
						strValue = wdwValue.toString();
					}
					String oldValue = btn.getText();
					// Nothing changes when the dialog returns the same text, so the current sb and
					// sbs values are kept.
					if(!oldValue.equals(strValue)){
						btn.setText(strValue);
						int colIndex = 0;
						// The column comes from the id suffix: "wdwBtn1" ends with 1 and maps to
						// column 1, while "wdwBtn" maps to column 0.
						if(id.endsWith("1")){
							colIndex = 1;
						}
						setWDWTextEnable(strValue, colIndex);						
						// A newly chosen SINE or SQU_SIN style resets sb to 0.5 and sbs to 0, and
						// COS or SQU_COS resets sb to 1 and sbs to 0; other styles leave both
						// fields alone. The sine branch is tested first, so a combined text
						// holding both kinds gets 0.5.
						if(strValue.contains(WDWStyle.SINE.toString())
							|| strValue.contains(WDWStyle.SQU_SIN.toString())){							
							sbTexts[colIndex].setText("0.5");
							sbsTexts[colIndex].setText("0");
						}else if(strValue.contains(WDWStyle.COS.toString())
								|| strValue.contains(WDWStyle.SQU_COS.toString())){
							sbTexts[colIndex].setText("1");
							sbsTexts[colIndex].setText("0");
						}
					}					
				}
			}
		}else if(e.getSource() instanceof Combo){
			Combo combo = (Combo) e.getSource();
			int index = 0;
			// The combo data is "lpmode" or "lpmode1", and only the latter maps to column 1 before
			// the dependent fields are enabled or disabled.
			if(combo.getData().equals("lpmode1")){
				index = 1;
			}
			setLPTextEnable(combo.getText(), index);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}
	
	/**
	 * Turns button text back into a list: bracketed text is split on commas and trimmed, so "[a,
	 * b]" gives a and b, while any other text becomes a one-element list. "[]" yields a single
	 * empty string, not an empty list.
	 */
	private List<String> strToList(String value){
		List<String> outValueList = new CopyOnWriteArrayList<String>();
		if(value.startsWith("[") && value.endsWith("]")){
			String subValue = value.substring(1, value.length()-1);
			String[] strValueList = subValue.split(",");
			for (String strValue : strValueList) {
				outValueList.add(strValue.trim());
			}
			return outValueList;
		}else{
			outValueList.add(value);
			return outValueList;
		}
		
	}

	/**
	 * Reported to the base class, and restored on the workspace after every run in perforFT.
	 */
	protected ProcessState getProcessState() {
		return ProcessState.WindowFunction;
	}

	/**
	 * Subscribes to each active PROC parameter listed below, adding the "1" suffix for the second
	 * column in 2D, and records each one in parasForListener for later removal. Missing parameters
	 * are logged and skipped, and "sfidp" is subscribed once outside the loop because it has no
	 * suffix.
	 */
	@Override
	protected void addListeners() {
		super.addListeners();
		//需要监听的参数
		String[] paraNames = new String[] { "wdw", "gf", "gfs", "lb", "sb", "sbs",
				"si", "reverse", "fcor", "lpmode", "coeffnum", "effstart",
				"effend", "lpstart", "lpend" };

		// 获取当前工作空间的维数
		CommonStruct.Dimension dim = getWorkspace().getDimension(
				CommonStruct.ParaType.PROC);
		int col = 1;
		if (dim.equals(CommonStruct.Dimension.DIM_2)) {
			col = 2;
		}
		for (int j = 0; j < col; j++) {
			for (String paraName:paraNames) {
				// Reassigning the loop variable only changes this iteration's copy, so every
				// column starts again from the bare name in paraNames.
				paraName += appends[j];
				Parameter para = getWorkspace().getParameter(
						CommonStruct.ParaStatus.ACTIVE,
						CommonStruct.ParaType.PROC, paraName);
				if (para == null) {
					NmrDPLog.proLogger().error(
							"Get parameter failed: " + paraName);
				} else {
					para.addSinglePropertyChangeListener(this);
					parasForListener.add(para);
				}
			}

		}		
		Parameter sfidpPara = getWorkspace().getParameter(
				CommonStruct.ParaStatus.ACTIVE,
				CommonStruct.ParaType.PROC, "sfidp");
		sfidpPara.addSinglePropertyChangeListener(this);
		parasForListener.add(sfidpPara);
	}

	/**
	 * Detaches this view from each parameter recorded in addListeners.
	 */
	@Override
	protected void removeListeners() {
		super.removeListeners();
		if (parasForListener != null && !parasForListener.isEmpty()) {
			for (Parameter para : parasForListener) {
				para.removePropertyChangeListener(this);
			}
		}
	}

	/**
	 * Only "value" changes that come from a Parameter are handled. The matching control is chosen
	 * by name prefix and by a trailing 1 for the column.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (!evt.getPropertyName().equals("value")) {
			return;
		}
		Object source = evt.getSource();
		if (!(source instanceof Parameter)) {
			return;
		}
		final Parameter para = (Parameter) source;
		final String paraName = para.getName();
		// The update is deferred to the display thread with asyncExec, because SWT widgets may
		// only be touched from that thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				int index = 0;
				// A trailing 1 selects column 1, so "lb1" updates column 1 while "lb" updates
				// column 0.
				if (paraName.endsWith("1")) {
					index = 1;

				}
				if (paraName.startsWith("wdw")) {
					wdwBtn[index].setText(para.getStringValue());
				} else if (paraName.startsWith("gfs")) {
					gfsTexts[index].setText(para.getStringValue());
				} else if (paraName.startsWith("gf")) {
					gfTexts[index].setText(para.getStringValue());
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
					lpmodeCombos[index].select(CommonStruct.LPMode.getEnumValue(para.getStringValue()).ordinal());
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
	
	/**
	 * Returns an empty string when checkSingleValue accepts the value. Otherwise it returns an
	 * OutOfRange message built from the parameter's MIN and MAX attributes, parsed as Integer or
	 * Double according to the type. Types other than INTEGER and REAL yield no message even when
	 * the check fails.
	 */
	private String checkValueRange(Parameter parameter, Object value) {
		String str = "";
		if (!parameter.checkSingleValue(value)) {
			if (parameter.getType() == ParaValueType.INTEGER) {
				Integer max = Integer.valueOf(parameter.getAttributes().get(ParaAttributes.MAX.toString()));
				Integer min = Integer.valueOf(parameter.getAttributes().get(ParaAttributes.MIN.toString()));
				// NLS.bind fills the message placeholders {0}, {1} and {2} with the name, the
				// minimum and the maximum, in that order.
				str = NLS.bind(Messages.OutOfRange, new String[]{parameter.getName(),min.toString(),max.toString()});
			} else if(parameter.getType() == ParaValueType.REAL) {
				Double max = Double.valueOf(parameter.getAttributes().get(ParaAttributes.MAX.toString()));
				Double min = Double.valueOf(parameter.getAttributes().get(ParaAttributes.MIN.toString()));
				str = NLS.bind(Messages.OutOfRange, new String[]{parameter.getName(),min.toString(),max.toString()});
			}
		}
		return str;
	}
	
	/**
	 * Reports whether the map value differs from the parameter. Doubles compare within 1e-6, so
	 * 1.0000005 against 1.0 counts as unchanged; strings compare by text and integers by equals.
	 * Any other parameter class counts as unchanged, and the value must have the boxed type
	 * getParaMap produced, or the Double cast fails.
	 */
	private boolean checkValueChanged(Parameter parameter, Object value) {
		if (parameter instanceof ParameterDouble) {
			Double valueInPara = ((ParameterDouble) parameter).getSingleValue();
			if (Math.abs(((Double)value).doubleValue() - valueInPara.doubleValue()) > 0.000001) {
				return true;
			}
		} else if (parameter instanceof ParameterString) {
			String valueInPara = ((ParameterString) parameter).getStringValue();
			if (!(valueInPara.equals(value.toString()))) {
				return true;
			}
		}else if (parameter instanceof ParameterInt) {
			Integer valueInPara = ((ParameterInt) parameter).getSingleValue();
			if (!(valueInPara.equals(value))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Validates the LP settings of one dimension against the acquisition status parameters and
	 * returns the concatenated warnings, or an empty string when every check passes. The
	 * fractional positions are scaled to point indices, nudged at the edges, and then compared
	 * with each other, with SI and with COEFFNUM.
	 */
	private String checkLPValue(WorkSpace workSpace, Map<String, Object> paraMap, CommonStruct.DimensionType dimensionType) {		
		ParameterSet acquStatusParams = workSpace.getParameterSet("acquparas");
		
		String dimStr = DPCommUtils.getFn(dimension, dimensionType);
		int currChannel = workSpace.getCurrchannel();
		// Acquisition names take a channel-specific suffix and processing names a dimension
		// suffix, so the two sets are looked up with different endings.
		String acquAppend_1 = ParameterManager.getSpecialAcquName(currChannel, dimensionType);
		String procAppend_1 = ParameterManager.getProcAppendName(dimensionType);
		String lpmode_value = (String) paraMap.get("lpmode"+procAppend_1);
		StringBuffer buffer = new StringBuffer();
		// NONE skips every check, and BACKWARD is refused with a single message before any value
		// is read.
		if(lpmode_value.equals(CommonStruct.LPMode.NONE.toString())){
			return "";
		}else if(lpmode_value.equals(CommonStruct.LPMode.BACKWARD.toString())){
			buffer.append(Messages.WFTView_lpmodeNoBack);
			return buffer.toString();
		}
		// These casts rely on getParaMap having stored the LP keys, which it does for every mode
		// other than NONE.
		int si_value = (Integer) paraMap.get("si" + procAppend_1);
		int coffnum_value = (Integer) paraMap.get("coeffnum"+procAppend_1);
		double effstartValue =(Double) paraMap.get("effstart"+procAppend_1);				//（小数）初始值不用除以2
		double effendValue =(Double) paraMap.get("effend"+procAppend_1);	
		double lpstartValue =(Double) paraMap.get("lpstart"+procAppend_1);			//（小数）初始值不用除以2
		double lpendValue =(Double) paraMap.get("lpend"+procAppend_1);	
		
		Parameter acqmode_para = acquStatusParams.getParameter("acqmode" + acquAppend_1);
		String acqmode_value = acqmode_para.getStringValue();
		
		Parameter np_para = acquStatusParams.getParameter("np" + acquAppend_1);	
		int np_value = (Integer)np_para.getValue();
		
		int np_eff = np_value;
		int si_eff = si_value;		
		// For the second and higher dimensions, unless acqmode is QF, TPPI doubles the effective
		// SI (si 512 gives 1024). Other modes halve the effective np and COEFFNUM instead, so np
		// 256 gives 128 and coeffnum 32 gives 16.
		if (dimensionType.ordinal() >= CommonStruct.DimensionType.D2.ordinal() 
				&& (!acqmode_value.equals(CommonStruct.AcquMode.QF.toString()))) {
			if (acqmode_value.equals(CommonStruct.AcquMode.TPPI.toString())) {
				si_eff = si_value * 2;
			} else {
				np_eff = np_value / 2;	
				coffnum_value /=2;
			}
		}

		// Fractions become point indices by truncation: with np_eff 1000, effstart 0.1 gives 100
		// and effend 1.0 gives 1000.
		int effstart_value = (int)(effstartValue * np_eff);
		int effend_value  = (int)(effendValue * np_eff);
		int lpstart_value = (int)(lpstartValue * np_eff);
		int lpend_value  = (int)(lpendValue * np_eff);
		
		// An end equal to np_eff is pulled back to the last index, so with 1000 points effend 1.0
		// becomes 999.
		if (effend_value == np_eff) {
			effend_value = np_eff -1;			
		}
		// A prediction start that coincides with the effective end is moved just past it, so both
		// at 999 gives lpstart 1000.
		if (effend_value == lpstart_value) {
			lpstart_value = effend_value + 1;			
		}
		// Likewise, an lpend equal to si_eff is pulled back to the last index si_eff - 1.
		if (lpend_value == si_eff) {
			lpend_value = si_eff -1;
		}
		// With effstart 100 and effend 999 the effective region holds 900 points; lpstart 1000 and
		// lpend 1900 also differ by 900, so lpend becomes 1899 and the span check further down
		// passes.
		if (effend_value - effstart_value + 1 == lpend_value - lpstart_value) {
			lpend_value --;
		}
		// Each rule appends its own message instead of returning, so the result lists every failed
		// rule for this dimension. With effstart 100 and effend 105, both the fewer-than-10 rule
		// and, for coeffnum 2 or more, the five-times-coeffnum rule fire.
		if (effstart_value >= effend_value) {
			buffer.append(NLS.bind(Messages.LPProcess_0, procAppend_1));						
		}	
		if(effend_value - effstart_value > 0 && 
				effend_value - effstart_value < 10){
			// dimStr from DPCommUtils.getFn decides between the plain form and the per-dimension
			// form of the message.
			if(dimStr.isEmpty()){
				buffer.append(NLS.bind(Messages.LPProcess_effectiveFew, dimStr));
			}else{
				buffer.append(NLS.bind(Messages.LPProcess_effectiveFewFn, dimStr));
			}
		}
		if (effend_value - effstart_value > 0 && 
				effend_value - effstart_value < 5 * coffnum_value) {
			buffer.append(NLS.bind(Messages.LPProcess_7, procAppend_1));			
		}
		// The effective region must end at or before the prediction start, and the prediction end
		// must lie after its start.
		if (effend_value > lpstart_value) {
			buffer.append(NLS.bind(Messages.LPProcess_8, procAppend_1));
		}
		if (lpend_value <= lpstart_value) {
			buffer.append(NLS.bind(Messages.LPProcess_9, procAppend_1));
		}
		if (lpend_value - lpstart_value > effend_value - effstart_value) {
			buffer.append(NLS.bind(Messages.LPProcess_10, procAppend_1));
		}
		// Both prediction limits must lie below si_eff, which uses the TPPI-doubled SI where that
		// applies.
		if (lpstart_value >= si_eff) {
			buffer.append(NLS.bind(Messages.LPProcess_12, procAppend_1));
		}
		if (lpend_value >= si_eff) {
			buffer.append(NLS.bind(Messages.LPProcess_11, procAppend_1));
		}
		return buffer.toString();	
	}
	
	/**
	 * Runs the transform chosen by the "specstyle" status parameter while the workspace state is
	 * set to Default, and always restores this view's process state afterwards. Nothing runs when
	 * "procparas" has no "specstyle".
	 */
	private void perforFT(ParameterSet procstatusParams,ParameterSet procsActiveParams) {
		WorkSpace currWs = getWorkspace();
		//执行期间将工作空间状态置为默认
		currWs.setProcessState(ProcessState.Default);
		// Any exception below is reported through NmrDPLog and not rethrown, so applyPressed
		// returns normally after a failed run.
		try {
			if (procstatusParams.contains("specstyle")) {
				String specstyle = (String) procstatusParams.getParameter("specstyle").getValue();
				if(specstyle.equals(ShowStyleParamsUtil.ABSOLUTE)){
					// ABSOLUTE and POWER run their own script commands. Every other style goes
					// through wft() with temporarily swapped zph and fph values.
					ScriptEngineUtil.executeSync("wftabs();");
				}else if(specstyle.equals(ShowStyleParamsUtil.POWER)){
					ScriptEngineUtil.executeSync("wftpwr();");
				}else{
					// The active zph and fph values, with and without the "1" suffix, are saved
					// and replaced by the status-set values for the run, then restored in the
					// finally block. The script therefore sees the status values, and the active
					// set ends up unchanged. Missing status parameters count as 0, and missing
					// active ones are skipped.
					String nameEx = appends[1];
					Parameter zph_status = procstatusParams
							.getParameter("zph");
					Parameter fph_status = procstatusParams
							.getParameter("fph");
					Parameter zph1_status = procstatusParams
							.getParameter("zph" + nameEx);
					Parameter fph1_status = procstatusParams
							.getParameter("fph" + nameEx);

					double zph_status_value = (zph_status == null) ? 0 : (Double) zph_status.getValue();
					double fph_status_value = (fph_status == null) ? 0 : (Double) fph_status.getValue();
					double zph1_status_value = (zph1_status == null) ? 0 : (Double) zph1_status.getValue();
					double fph1_status_value = (fph1_status == null) ? 0 : (Double) fph1_status.getValue();

					Parameter zph_active = procsActiveParams
							.getParameter("zph");
					Parameter fph_active = procsActiveParams
							.getParameter("fph");
					Parameter zph1_active = procsActiveParams
							.getParameter("zph" + nameEx);
					Parameter fph1_active = procsActiveParams
							.getParameter("fph" + nameEx);

					double zph_active_value = 0;
					double fph_active_value = 0;
					double zph1_active_value = 0;
					double fph1_active_value = 0;

					if (zph_active != null) {
						zph_active_value = (Double) zph_active.getValue();
						zph_active.setValue(zph_status_value);
					}
					if (zph1_active != null) {
						zph1_active_value = (Double) zph1_active.getValue();
						zph1_active.setValue(zph1_status_value);
					}
					if (fph_active != null) {
						fph_active_value = (Double) fph_active.getValue();
						fph_active.setValue(fph_status_value);
					}
					if (fph1_active != null) {
						fph1_active_value = (Double) fph1_active.getValue();
						fph1_active.setValue(fph1_status_value);
					}
					// setPrintUI(false) is undone by resetPrintUI in the finally block, even when
					// the script throws.
					PhaseCorrFlag.setPrintUI(false);
					try {
						ScriptEngineUtil.executeSync("wft();");
					} finally {
						PhaseCorrFlag.resetPrintUI();
						if (zph_active != null) {
							zph_active.setValue(zph_active_value);
						}
						if (zph1_active != null) {
							zph1_active.setValue(zph1_active_value);
						}

						if (fph_active != null) {
							fph_active.setValue(fph_active_value);
						}
						if (fph1_active != null) {
							fph1_active.setValue(fph1_active_value);
						}
					}
				}
				
			}
		} catch (Exception e) {
			NmrDPLog.doubleProError(Messages.FFTProcess_ftFailed);
			NmrDPLog.proLogger().error(e.getMessage());
		} finally{
			//处理完成之后，恢复当前工作空间的状态
			currWs.setProcessState(getProcessState());
		}
	}
	
	/**
	 * Applies in a fixed order: parse the controls, compare them with "procparas" and range-check,
	 * validate LP per dimension, then write into "procpara" and transform. Values reach the active
	 * set only after all checks have passed.
	 */
	private void applyPressed() {
		WorkSpace workSpace = NmrDataCenter.getInstance().getActiveWorkSpace();
		if (workSpace == null) {
			NmrDPLog.doubleProError(Messages.nullWks);
			return;
		}
		ParameterSet procstatusParams = workSpace.getParameterSet("procparas");
		ParameterSet procactiveParams = workSpace.getParameterSet("procpara");
		
		//获取界面上的参数值
		Map<String, Object> paraMap = null;
		try{
			paraMap = getParaMap();
		}catch(Exception e){
			// Any parse failure, such as an empty or non-numeric field, is shown as the
			// empty-input warning, and nothing is applied.
			MessageDialog.openWarning(null, "", Messages.WFTView_NoEmpty);
			return;
		}
		
		//依次判断参数的值是否在合法区间范围内
		StringBuffer checkInfo = new StringBuffer();
		boolean changed = false;
		for (Map.Entry<String, Object> entry:paraMap.entrySet()) {
			String name = entry.getKey();		
			Object value = entry.getValue();
			Parameter paraStatus = procstatusParams.getParameter(name);
			// Once one value differs, checkValueChanged is skipped for the remaining entries, but
			// checkValueRange still runs for each of them. Every map key must exist in
			// "procparas".
			changed = changed || checkValueChanged(paraStatus, value);
			checkInfo.append(checkValueRange(paraStatus, value));		
		}
		checkInfo.append(checkLPValue(workSpace, paraMap,CommonStruct.DimensionType.D1));
		if (dimension == CommonStruct.Dimension.DIM_2) {
			checkInfo.append(checkLPValue(workSpace, paraMap,CommonStruct.DimensionType.D2));
		}		
		// When nothing differs from the status set and a spectrum already exists, the method
		// returns silently, before any warning is shown. Without a spectrum, the transform runs
		// even for unchanged values.
		if(!changed && workSpace.getSpectrumData() != null) {
			return;
		}
		//如果返回提示信息不为空，则不执行傅立叶变换，直接返回
		if (checkInfo.length() > 0) {
			MessageDialog.openWarning(null, "", checkInfo.toString());
			return;
		}
		
		// Only keys present in the map are written, so the parameters of unused wdw groups and of
		// NONE LP modes keep their active values.
		for (Map.Entry<String, Object> entry:paraMap.entrySet()) {
			String name = entry.getKey();		
			Object value = entry.getValue();
			Parameter paraActive = procactiveParams.getParameter(name);
			paraActive.setValue(value);
		}
		//设置参数之后，执行傅立叶变换
		perforFT(procstatusParams,procactiveParams);	
	}
	
	/**
	 * When a gf or sb field loses focus, a value within 1e-6 of zero is reset to 1 with a warning,
	 * so 0.0000005 becomes 1 while 0.01 is kept. Empty text is left alone here for getParaMap to
	 * reject. As an instance-field initializer it already exists before createWDWArea attaches it.
	 */
	FocusAdapter focusAdapter = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e) {
			Object object = e.getSource();
			if (object instanceof Text) {
				Text text = (Text) object;
				String textValue = text.getText();
				if (textValue.isEmpty()) {
					return;
				}
				Float value = Float.valueOf(text.getText());
				if (Math.abs(value.floatValue()) < 0.000001) {
					text.setText(String.valueOf(1));
					NmrDPLog.doubleProWarn(Messages.WindowFunctionView_GFNOT0);
				}
			}
		}
	};
}
