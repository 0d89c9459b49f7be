/*
 * Builds an Eclipse view for designing shaped pulses. It holds a toolbar, two stacked charts that
 * plot a shape's amplitude and phase against point index, an optional copy of the active editor's
 * 1D spectrum with excitation regions, and a scrolling panel of parameter blocks, one per shape.
 * Per-shape widgets, parameter sets and parameter composites sit in lists taken from the
 * DataCenter singleton, all indexed by a shape number handed out from shapeCount. Removed shapes
 * are disposed rather than taken out of the lists, so helpers skip disposed entries when counting,
 * renumbering or finding the first shape. The constructor clears the singleton and subscribes to
 * event kind 23. createPartControl then builds the toolbar, the charts, the spectrum and the
 * parameter panel in that order, and an "openShapeKit" event rebuilds the spectrum and loads a
 * shape stored inside an NMR file.
 */
package com.solrotra.nmr.sequence.shapekit.view;

import com.solrotra.nmr.analysis.integration.model.Integration;
import com.solrotra.nmr.analysis.integration.model.Integration2D;
import com.solrotra.nmr.analysis.multiplets.model.DPMoleculeStructureContainer;
import com.solrotra.nmr.analysis.multiplets.model.Multiplet;
import com.solrotra.nmr.analysis.peak.model.Peak;
import com.solrotra.nmr.analysis.peak.model.Peak2D;
import com.solrotra.nmr.common.interfaces.IExpCreate;
import com.solrotra.nmr.common.struct.CommonStruct.Dimension;
import com.solrotra.nmr.common.struct.CommonStruct.ParaStatus;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.NmrDataID;
import com.solrotra.nmr.core.datacenter.WorkSpace;
import com.solrotra.nmr.io.wnmrdatainout.WnmrIn;
import com.solrotra.nmr.process.acqudiagram.editor.AcquEditor;
import com.solrotra.nmr.process.common.editor.DiagCommonEditor;
import com.solrotra.nmr.process.common.editor.actions.helper.DPZoomManager;
import com.solrotra.nmr.process.common.editor.layout.LayoutUtils;
import com.solrotra.nmr.process.common.editor.models.DPElement;
import com.solrotra.nmr.process.common.editor.models.DiagContainer;
import com.solrotra.nmr.process.common.editor.models.WorkspaceContainer;
import com.solrotra.nmr.process.common.editor.others.DPUtils;
import com.solrotra.nmr.process.diagram.editparts.EditPartFactory1D;
import com.solrotra.nmr.process.diagram.editparts.ExcitationRegionEditPart;
import com.solrotra.nmr.process.diagram.model.DiagData;
import com.solrotra.nmr.process.diagram.model.ExcitationRegion;
import com.solrotra.nmr.process.diagram.model.helper.DiagFigRender;
import com.solrotra.nmr.process.diagram2d.editors.EditPartFactory2D;
import com.solrotra.nmr.process.diagram2d.model.DiagData2D;
import com.solrotra.nmr.process.diagram2d.model.HorizontalProjection;
import com.solrotra.nmr.process.diagram2d.model.VerticalProjection;
import com.solrotra.nmr.process.visualoperation.handlers.ShowFullHandler;
import com.solrotra.nmr.process.visualoperation.handlers.ZoomInHandler;
import com.solrotra.nmr.process.visualoperation.handlers.ZoomOutHandler;
import com.solrotra.nmr.process.workspace.multipageeditor.DiagEditorInput;
import com.solrotra.nmr.sequence.shapekit.Activator;
import com.solrotra.nmr.sequence.shapekit.action.ZoomAction;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.dialog.CutSpecDialog;
import com.solrotra.nmr.sequence.shapekit.dialog.MutipleDisplayDialog;
import com.solrotra.nmr.sequence.shapekit.dialog.OpenFIlesDialog;
import com.solrotra.nmr.sequence.shapekit.dialog.SaveShapeDialog;
import com.solrotra.nmr.sequence.shapekit.handlers.ExcitationRegionHander;
import com.solrotra.nmr.sequence.shapekit.handlers.NewShapeHandler;
import com.solrotra.nmr.sequence.shapekit.handlers.SetToWorkspaceListener;
import com.solrotra.nmr.sequence.shapekit.handlers.ShapeHandler;
import com.solrotra.nmr.sequence.shapekit.handlers.SimHandler;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.helper.DataName;
import com.solrotra.nmr.sequence.shapekit.helper.ShapeParameterSet;
import com.solrotra.nmr.sequence.shapekit.helper.ShapesGroup;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.others.MenuProvider;
import com.solrotra.nmr.sequence.shapekit.util.MenuUtils;
import com.solrotra.nmr.sequence.shapekit.util.SWTUtils;
import com.solrotra.nmr.sequence.shapekit.util.ShapeFileReader;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.swtchart.IAxis;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.part.ViewPart;

/**
 * Listens for property events so NmrListeners can push "openShapeKit" requests into the view;
 * dispose() drops that registration again.
 */
public class ShapeKitView extends ViewPart implements PropertyChangeListener {
	public final static String ID = "com.solrotra.nmr.sequence.shapekit.view";
	/**
	 * Parameter composite per shape number, shared through DataCenter; entries are disposed but
	 * never removed, so an index keeps pointing at the shape it was given to and liveness is
	 * tested with isDisposed.
	 */
	private List<Composite> paramCompoList = null;
	private List<String[]> paramNums = null;
	/**
	 * Read-only text per shape number holding the chosen shape name; changing its text fires that
	 * shape's ShapeHandler, and the same list is handed to the open and save dialogs.
	 */
	private List<Text> SelectedShape = null;
	private List<Text> offsetText = null;
	/**
	 * Numbered select buttons in creation order; sortOrderNumber relabels the live ones 1, 2, 3
	 * after shapes are added or deleted.
	 */
	private List<Button> numberButton = null;
	private List<HashMap<String, Widget>> widgetsMapList = null;
	private List<ShapeParameterSet> shapeParameterSetList = null;
	private List<Button> packupList = null;
	/**
	 * Decoupling button per editable shape, read by shape number in setPSOButtonVisible; read-only
	 * shapes add no entry, so list positions match shape numbers only while every created shape is
	 * editable.
	 */
	private List<Button> psoButtonList = null;
	/**
	 * Counts resize events of the 2D viewer canvas; the first after a reset is ignored, and a
	 * resize of the host composite sets it back to 0.
	 */
	private int specRefreshFlag = 0;
	/**
	 * Right-hand group holding the combined-shape block and, per shape, a title row, an offset row
	 * and a parameter composite; its DataName.openedSim data flag records whether a simulation
	 * composite is currently shown.
	 */
	private Group group = null;
	/**
	 * Index 0 is the chart with the "amplitude" series, index 1 the chart with the "phase" series.
	 */
	private AmpPhaseChart[] ap_chart;
	/**
	 * Vertical split with the charts on top and the spectrum composite below; weights 1,0 keep the
	 * spectrum collapsed until a 1D view is built.
	 */
	private SashForm leftSF;
	private SashForm chartSF;
	private Composite gefComposite;
	private Composite combinedShapeCompo;
	private SimHandler simHandler = null;
	private Button startBt;
	/**
	 * Toolbar block with the excitation-region buttons, excluded from layout and hidden until a
	 * spectrum view exists.
	 */
	private Composite excComp;
	private Button excitation;
	private Button exit_exc;
	/**
	 * Viewer of the current 1D spectrum copy, kept so its control can be disposed when
	 * create1DSpecView runs again.
	 */
	private GraphicalViewer specViewer;

	private DiagData diagData = null;
	private DiagData2D diagData2D = null;

	/**
	 * Dimension of the workspace last shown; it decides which region list the edit button reads
	 * and which factory's edit part the excitation handler is built on.
	 */
	private Dimension dim = null;

	private DiagCommonEditor editor = null;
	/**
	 * Cloned container used as the viewer contents; resize listeners keep its layout rectangle in
	 * step with the canvas.
	 */
	private WorkspaceContainer workspaceContainer = null;
	private WorkSpace workspace;
	private MutipleDisplayDialog mutipleDisplayDialog;

	/**
	 * Excitation-region handler, null until create1DSpecView builds it; every excitation method
	 * checks for null first.
	 */
	private ExcitationRegionHander hander;

	/**
	 * Next shape number; it only grows until initClean sets it back to 0, so within one cycle a
	 * number is never reused.
	 */
	private int shapeCount = 0;
	private Text combineSize;
	private Text combinePulseLen;
	/**
	 * Path of the dataset shown in the spectrum, handed to the new-experiment service.
	 */
	private String specFilePath = null;
	private String newFilePath = null;

	/**
	 * Shared state is reset before any widget exists, so a reopened view starts with empty shape
	 * lists; then the view subscribes to the event kind that carries openShapeKit requests.
	 */
	public ShapeKitView() {
		initClean();
		addListener();
	}

	/*
	 * 初始化shapekitView
	 */
	public void initClean() {
		// Cleaning first means the list fields below take the lists DataCenter holds after the
		// reset, and other helpers that ask DataCenter work on those same lists.
		DataCenter.getInstance().clean();
		DataCenter.getInstance().setShapeKitView(this);
		shapeParameterSetList = DataCenter.getInstance().getShapeParameterSetList();
		widgetsMapList = DataCenter.getInstance().getWidgetsMapList();
		paramCompoList = DataCenter.getInstance().getParamCompoList();
		paramNums = DataCenter.getInstance().getParamNums();
		SelectedShape = new ArrayList<Text>();
		offsetText = new ArrayList<Text>();
		numberButton = new ArrayList<Button>();
		packupList = new ArrayList<Button>();
		psoButtonList = new ArrayList<Button>();
		// Numbering restarts at 0 together with the fresh lists, so the next shape created gets
		// index 0 in each of them.
		shapeCount = 0;
	}

	/**
	 * 添加事件监听器
	 */
	public void addListener() {
		// Kind 23 is the channel propertyChange answers; dispose removes the same registration
		// with the same kind.
		NmrListeners.getInstance().addPropertyChangeListener(23, this);
	}

	@Override
	public void createPartControl(final Composite parent) {

		// Order matters below: the toolbar creates simHandler, which createRightParamsPage needs,
		// and the charts must take leftSF's first slot before the spectrum composite is added.
		Composite compo = new Composite(parent, SWT.NONE);
		compo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		compo.setLayout(new GridLayout(1, false));

		// 创建工具栏
		createToolbar(compo);
		// Horizontal split: the left side holds charts and spectrum, the right side the scrolling
		// parameter panel; weights 1,1 at the end give each half the same width.
		SashForm sForm = new SashForm(compo, SWT.NONE);
		sForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		sForm.setLayout(new FillLayout());

		leftSF = new SashForm(sForm, SWT.VERTICAL);
		chartSF = new SashForm(leftSF, SWT.VERTICAL);
		chartSF.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		chartSF.setLayout(new FillLayout());
		// chart绘图 phase-amplitude
		ap_chart = createSWTChart(chartSF);
		// Stored centrally so the save button reads the same chart pair that the rest of the code
		// draws into.
		DataCenter.getInstance().setAp_chart(ap_chart);

		// 添加波谱显示
		createSpecPage();

		// 添加波形参数视图
		final ScrolledComposite scrollCompo = new ScrolledComposite(sForm, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data1 = new GridData();
		data1.heightHint = 700;
		scrollCompo.setLayoutData(data1);
		scrollCompo.setAlwaysShowScrollBars(false);
		scrollCompo.setExpandHorizontal(true);
		scrollCompo.setExpandVertical(true);

		Composite sComp = new Composite(scrollCompo, SWT.NONE);
		sComp.setLayoutData(new GridData());
		sComp.setLayout(new GridLayout(1, false));
		sComp.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		sComp.setLayout(new GridLayout(1, true));
		// group's grandparent is scrollCompo, which adjustPanelSize relies on when it sets the
		// minimum scroll size.
		createRightParamsPage(sComp);
		// Called before setContent so the scroll minimum already matches the panel's preferred
		// size; otherwise no scrollbars would appear for a tall panel.
		adjustPanelSize();

		scrollCompo.setContent(sComp);
		// Equal weights for left and right halves and for the two charts; the two-element arrays
		// match the two children each SashForm has.
		sForm.setWeights(new int[] { 1, 1 });
		chartSF.setWeights(new int[] { 1, 1 });
	}

	/**
	 * 创建工具栏
	 * 
	 * @param parent
	 */
	private void createToolbar(Composite parent) {
		Composite compTop = new Composite(parent, SWT.NONE);
		// Twelve columns: ten buttons, the excitation block and the simulation button, all with
		// zero spacing and margins.
		GridLayout layout = new GridLayout(12, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		compTop.setLayout(layout);
		// 创建新波形图标
		final Button newBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		Image newimage = ShapekitUtil.getIcon25Info("new25.png");
		newBt.setImage(newimage);
		newBt.setToolTipText(Messages.ShapeKitView_Shapekit_Toolbar_NewShape);
		newBt.setBounds(newimage.getBounds());
		newBt.setLayoutData(new GridData());
		// 创建新波形图标之后的事件
		newBt.addSelectionListener(new NewShapeHandler());
		// 打开本地文件
		final Button openBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		Image openimage = ShapekitUtil.getIcon25Info("open25.png");
		openBt.setImage(openimage);
		openBt.setToolTipText(Messages.Toolbar_Open);
		openBt.setBounds(openimage.getBounds());
		openBt.setLayoutData(new GridData());
		// 选择本地文件打开事件
		openBt.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog gets the shared list of shape-name texts together with the parent
				// shell.
				OpenFIlesDialog dialog = new OpenFIlesDialog(parent.getShell(), OpenFIlesDialog.OpenType.Shape, SelectedShape);
				dialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// 创建保存图标按钮
		Button saveBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		Image saveimage = ShapekitUtil.getIcon25Info("save25.png");
		saveBt.setImage(saveimage);
		saveBt.setToolTipText(Messages.Toolbar_Save);
		saveBt.setBounds(saveimage.getBounds());
		saveBt.setLayoutData(new GridData());
		// 保存事件
		saveBt.addSelectionListener(new SelectionListener() {
			// Rebuilt on each click from the series currently plotted.
			private double[][] data;

			@SuppressWarnings("deprecation")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Saves what the charts show: row 0 is the amplitude y values and row 1 the phase
				// y values, looked up by series id, so both series must already be on the charts.
				AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
				double[] amplitude = ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
				double[] phase = ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
				data = new double[][] { amplitude, phase };
				SaveShapeDialog dialog = new SaveShapeDialog(parent.getShell(), data, SelectedShape);
				dialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// 创建显示模式中的 相位-幅度-形状按钮
		Button phaseAmplitudeBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		phaseAmplitudeBt.setImage(ShapekitUtil.getIcon25Info("phaseamplitude25.png"));
		phaseAmplitudeBt.setToolTipText(Messages.Toolbar_AmplitudeAndPhase);
		// 选择显示事件
		phaseAmplitudeBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SashForm lays out only visible children, so after the visibility change the
				// layout call lets the remaining chart take the freed space.
				ap_chart[0].setVisible(true);
				ap_chart[1].setVisible(true);
				chartSF.layout();
			}
		});
		// 创建显示模式中的 幅度-形状按钮
		Button amplitudeBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		amplitudeBt.setImage(ShapekitUtil.getIcon25Info("amplitude25.png"));
		amplitudeBt.setToolTipText(Messages.Toolbar_Amplitude);
		// 选择显示事件
		amplitudeBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ap_chart[0].setVisible(true);
				ap_chart[1].setVisible(false);
				chartSF.layout();
			}
		});
		// 创建显示模式中的 相位-形状按钮
		Button phaseBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		phaseBt.setImage(ShapekitUtil.getIcon25Info("phase25.png"));
		phaseBt.setToolTipText(Messages.Toolbar_Phase);
		// 选择显示事件
		phaseBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ap_chart[0].setVisible(false);
				ap_chart[1].setVisible(true);
				chartSF.layout();
			}
		});
		// 多模式显示
		Button multipleItem = new Button(compTop, SWT.PUSH | SWT.CENTER);
		multipleItem.setImage(ShapekitUtil.getIcon25Info("multiple25.png"));
		multipleItem.setToolTipText(Messages.Toolbar_SwitchToMutiDisplay);
		// 选择显示事件
		mutipleDisplayDialog = new MutipleDisplayDialog(parent.getShell());
		// The dialog is created once, so shapes added with the add button accumulate in the same
		// instance between openings.
		multipleItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mutipleDisplayDialog.open();
			}
		});

		// 多模式添加模式
		Button addBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		addBt.setImage(ShapekitUtil.getIcon25Info("add25.png"));
		addBt.setToolTipText(Messages.Toolbar_AddToMutiDisplay);
		// 选择显示事件
		addBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Adds the shape DataCenter marks as active to the existing dialog without opening
				// it, then adds its lines.
				mutipleDisplayDialog.addShape(DataCenter.getInstance().getActiveShapename());
				mutipleDisplayDialog.addLines();
			}
		});

		Button settoworkspace = new Button(compTop, SWT.PUSH | SWT.CENTER);
		settoworkspace.setImage(ShapekitUtil.getIcon25Info("setToWorkspace25.png"));
		settoworkspace.setToolTipText(Messages.Toolbar_SetToWorkspace);
		// 选择显示事件
		settoworkspace.addSelectionListener(new SetToWorkspaceListener());
		// 创建新实验图标
		Button newExp = new Button(compTop, SWT.PUSH | SWT.CENTER);
		newExp.setImage(ShapekitUtil.getIcon25Info("newexp25.png"));
		newExp.setToolTipText(Messages.Toolbar_NewExpriment);
		// 创建新实验图标之后的处理事件
		newExp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Makes an experiment from the spectrum file. On success the path is stored, the
				// UI thread sleeps one second, the user is asked whether to set the shape, and a
				// yes runs SetToWorkspaceListener directly with a null event.
				IExpCreate service = null;
				service = Activator.getNewExpService();
				if (service != null) {
					// This local shadows the field of the same name; the setter call below is what
					// stores the path on the view.
					String newFilePath = service.newExperiment(specFilePath);
					if (newFilePath != null) { // 是否设置为当前波形
						try {
							ShapeKitView.this.setNewFilePath(newFilePath);
							Thread.sleep(1000);
							boolean result = MessageDialog.openQuestion(Display.getDefault().getActiveShell(), null, Messages.SwtUtils_WhetherSettingShape);
							if (result) {
								new SetToWorkspaceListener().widgetSelected(null);
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		// Created with exclude=true and hidden so it takes no toolbar width; showExcitationTool
		// flips both settings together.
		excComp = new Composite(compTop, SWT.NONE);
		GridData data = new GridData();
		data.exclude = true;
		excComp.setLayoutData(data);
		excComp.setVisible(false);
		GridLayout layout2 = new GridLayout(3, false);
		layout2.marginWidth = 0;
		layout2.marginHeight = 0;
		layout2.verticalSpacing = 0;
		layout2.horizontalSpacing = 0;
		excComp.setLayout(layout2);
		// 创建新的选峰域
		excitation = new Button(excComp, SWT.PUSH | SWT.CENTER);
		// 选峰域
		excitation.setImage(ShapekitUtil.getIcon25Info("excitation25.png"));
		excitation.setToolTipText(Messages.Toolbar_NewExcitationRegion);
		excitation.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addExcListener();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		exit_exc = new Button(excComp, SWT.PUSH | SWT.CENTER);
		// 退出选峰
		exit_exc.setImage(ShapekitUtil.getIcon25Info("exit25.png"));
		exit_exc.setToolTipText(Messages.Toolbar_Exit);
		exit_exc.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				exitExcitation();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button edit = new Button(excComp, SWT.PUSH | SWT.CENTER);
		// 编辑所有峰域
		edit.setImage(ShapekitUtil.getIcon25Info("edit25.png"));
		edit.setToolTipText(Messages.Toolbar_EditAllExcitationRegion);
		edit.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void widgetSelected(SelectionEvent e) {
				// In 1D the regions on diagData go to CutSpecDialog together with the cloned
				// workspace, and an empty list only warns. In 2D only the empty check is made.
				// With no spectrum shown dim is null and nothing happens.
				List<ExcitationRegion> list = null;
				if (dim == Dimension.DIM_1) {
					list = diagData.getChildren(ExcitationRegion.class);
					if (!list.isEmpty()) {
						CutSpecDialog dialog = new CutSpecDialog(Display.getCurrent().getActiveShell(), list, workspace);
						dialog.open();
					} else {
						MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.Toolbar_SelectExcArea);
					}
				} else if (dim == Dimension.DIM_2) {
					list = diagData2D.getChildren(ExcitationRegion.class);
					if (list.isEmpty()) {
						MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.Toolbar_SelectExcArea);
						return;
					}
				}
			}
		});
		// 开始模拟按钮
		startBt = new Button(compTop, SWT.PUSH | SWT.CENTER);
		startBt.setImage(ShapekitUtil.getIcon25Info("simulation25.png"));
		startBt.setToolTipText(Messages.Toolbar_Simulation);
		// 开始模拟事件
		simHandler = new SimHandler();
		startBt.addSelectionListener(simHandler);
		// group is still null here because the parameter panel is built after the toolbar;
		// createRightParamsPage passes the real group to the handler again.
		simHandler.setParentCompo(group);
	}

	/**
	 * The excitation flag is kept in DataCenter rather than in the view, so other handlers read
	 * and write the same value.
	 */
	public boolean isInExcitation() {
		return DataCenter.getInstance().isInExcitation();
	}

	public void setInExcitation(boolean inExcitation) {
		DataCenter.getInstance().setInExcitation(inExcitation);
	}

	/**
	 * 取消选峰域
	 */
	public void exitExcitation() {
		// The handler is disposed but the reference is kept, so a later addExcListener calls init
		// on that same object; the static zoom flag of ZoomAction is also cleared.
		if (hander != null) {
			hander.dispose();
		}
		setInExcitation(false);
		ZoomAction.inZoom = false;
	}

	/**
	 * 开启选峰域
	 */
	public void addExcListener() {

		// Nothing happens until create1DSpecView has built the handler; init receives the editor
		// stored by createSpecPage.
		if (hander != null) {
			hander.init(editor);
			setInExcitation(true);
		}

	}

	/**
	 * Handler listeners are removed only while the handler isn't disposed; the editor's default
	 * tool is then restored. With no editor the method returns before touching the excitation
	 * flag.
	 */
	public void removeExcListener() {
		if (hander != null) {
			if (!hander.isDisposed()) {
				hander.removeListener();
			}
		}
		if (editor == null) {
			return;
		}
		editor.getEditDomain().setActiveTool(editor.getEditDomain().getDefaultTool());
		setInExcitation(true);
	}

	/**
	 * Both exclude and visibility are set, because GridLayout keeps space for a hidden control
	 * unless exclude is true; layout then runs up to the grandparent so the toolbar row shrinks or
	 * grows.
	 */
	private void showExcitationTool(boolean showExc) {
		GridData data = (GridData) excComp.getLayoutData();
		data.exclude = !showExc;
		excComp.setLayoutData(data);
		excComp.setVisible(showExc);
		excComp.layout();
		if (excComp.getParent() != null) {
			excComp.getParent().layout();
		}
		if (excComp.getParent().getParent() != null) {
			excComp.getParent().getParent().layout();
		}
	}

	/**
	 * 创建波谱显示
	 */
	private void createSpecPage() {
		// The spectrum area starts collapsed with weights 1,0 and stays collapsed if there is no
		// graphical editor, if it is an acquisition editor, or if its input's show style is 0.
		gefComposite = new Composite(leftSF, SWT.BORDER);
		gefComposite.setLayout(new FillLayout());
		gefComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		leftSF.setWeights(new int[] { 1, 0 });
		// 拿到当前活跃 的编辑器
		editor = DPUtils.getActiveGraphicalEditor();
		if (editor == null || editor instanceof AcquEditor) {
			return;
		}
		// 获取当前显示模式
		final DiagEditorInput input = (DiagEditorInput) editor.getEditorInput();
		// Show style 0 leaves the view without a spectrum; workspace and dim then keep their
		// earlier values.
		if (input.getShowStyle() == 0) {
			return;
		}
		try {
			// Works on a cloned workspace with the "integrals" and "peaks" data removed, and
			// registers that workspace with NmrDataCenter; if cloning fails the trace is printed
			// and workspace keeps its previous value.
			workspace = editor.getWorkSpace().clone();

			workspace.removeNmrData("integrals");
			workspace.removeNmrData("peaks");
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// Only a 1D workspace gets a spectrum view here; for 2D, dim is stored but no view or
		// excitation handler is created.
		Dimension dim = editor.getWorkSpace().getDimension();
		
		this.dim = dim;
		NmrDataCenter.getInstance().setShapekitWS(workspace);
		// 二维的话 暂时不做
		if (Dimension.DIM_1 == dim) {
			create1DSpecView(editor);
		}
	}

	/**
	 * 2d波形显示区
	 * 
	 * @param editor
	 */
	private void create2DSpecView(DiagCommonEditor editor) {
		// Works like the 1D path but on a DiagData2D: it clones the container, adds a viewer to
		// the editor's edit domain, points the zoom handlers at the data, adds a default region
		// and sizes the layout from the canvas.
		try {
			workspaceContainer = (WorkspaceContainer) editor.getWorkspaceContainer().clone();
			if (workspaceContainer == null) {
				return;
			}
			List<DPElement> children = workspaceContainer.getChildren();
			if (children.isEmpty() || children == null) {
				return;
			}
			showExcitationTool(true);
			((GridData) gefComposite.getLayoutData()).exclude = false;

			final GraphicalViewer viewer = new ScrollingGraphicalViewer();
			viewer.createControl(gefComposite);

			viewer.setProperty("Use_Visual_Params", false);
			editor.getEditDomain().addViewer(viewer);
			diagData2D = children.get(0).getChildren(DiagData2D.class).get(0);
			
			// The zoom and show-full handlers act on whatever data these static fields hold last,
			// so the newest spectrum view decides what they zoom.
			ShowFullHandler.dd=diagData2D;
			ZoomInHandler.dd=diagData2D;
			ZoomOutHandler.dd=diagData2D;

			
			// A starter region from index 290 to 300 is added before setContents, so it is part of
			// the model the viewer renders.
			ExcitationRegion exc = new ExcitationRegion();
			exc.setLeft_index(290f);
			exc.setRight_index(300f);
			diagData2D.addChild(exc);
			viewer.setProperty("Illustrations", workspaceContainer.getIllustrations());
			List<DiagContainer> list = workspaceContainer.getNotIllustrations();
			viewer.setProperty("DiagContainers", list);

			viewer.setEditPartFactory(new EditPartFactory2D());
			// The initial layout is 700 by 300 until the resize listeners replace it with the real
			// canvas size.
			Rectangle rect = new Rectangle(0, 0, 700, 300);
			workspaceContainer.setLayout(rect);
			viewer.setContents(workspaceContainer);
			// A resize of the host copies its bounds to the canvas and resets the counter, so the
			// canvas resize this triggers is skipped.
			gefComposite.addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					org.eclipse.swt.graphics.Rectangle layout = gefComposite.getBounds();
					((FigureCanvas) viewer.getControl()).setBounds(layout);
					((FigureCanvas) viewer.getControl()).getViewport().setBounds(new Rectangle(layout.x, layout.y, layout.height, layout.width));
					specRefreshFlag = 0;
				}
			});
			if (viewer.getControl() instanceof FigureCanvas) {
				FigureCanvas canvas = (FigureCanvas) viewer.getControl();
				// Scrollbars are turned off; the listener below resizes the container to the
				// viewport instead.
				canvas.setScrollBarVisibility(FigureCanvas.NEVER);
			}
			ScalableRootEditPart rootpart = (ScalableRootEditPart) viewer.getRootEditPart();
			rootpart.getContentPane().setLayoutManager(new FlowLayout());
			viewer.getControl().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					// After a reset the first canvas resize raises the counter to 1 and is
					// ignored; from the second on, with the counter at 2 or more, the viewport
					// bounds become the container layout.
					specRefreshFlag++;
					if (specRefreshFlag < 2) {
						// 布局完成后再修改值
						return;
					}
					FigureCanvas fc = (FigureCanvas) e.getSource();
					Rectangle rect = fc.getViewport().getBounds();
					// 设置缓存工作区的大小
					workspaceContainer.setLayout(rect);
				}
			});
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (diagData2D != null) {
			// Peaks, integrals and horizontal projections are taken out of the view's 2D data, so
			// only the spectrum and its excitation regions are drawn from it.
			diagData2D.removeChildren(diagData2D.getChildren(Peak2D.class));
			diagData2D.removeChildren(diagData2D.getChildren(Integration2D.class));
			diagData2D.removeChildren(diagData2D.getChildren(HorizontalProjection.class));

		}
		// The first child of the container is expected to be a DiagContainer; both projection
		// kinds are removed from it as well.
		DiagContainer con = (DiagContainer) workspaceContainer.getChildren().get(0);
		con.removeChildren(con.getChildren(HorizontalProjection.class));
		con.removeChildren(con.getChildren(VerticalProjection.class));
	}

	/**
	 * 1d的时候波形显示区
	 * 
	 * @param editor
	 */
	private void create1DSpecView(DiagCommonEditor editor) {

		// 获取文件url
		specFilePath = NmrDataCenter.getInstance().getDataSetID(editor.getWorkSpace()).filePath;
		// specFilePath has been read from the dataset ID of the editor's own workspace before
		// cloning, so the new-experiment button gets the source file even if cloning fails.
		try {
			// Returns with the spectrum still collapsed if the clone is null or has no children;
			// the excitation tool and the 1:1 split appear only after these checks pass.
			workspaceContainer = (WorkspaceContainer) editor.getWorkspaceContainer().clone();
			if (workspaceContainer == null) {
				return;
			}
			List<DPElement> children = workspaceContainer.getChildren();
			if (children.isEmpty()) {
				return;
			}
			showExcitationTool(true);
			leftSF.setWeights(new int[] { 1, 1 });
			// Only one spectrum viewer is kept: disposing the previous control also takes that
			// viewer out of its edit domain through the listener added below.
			if (specViewer != null && specViewer.getControl() != null && !specViewer.getControl().isDisposed()) {
				specViewer.getControl().dispose();
			}
			final GraphicalViewer viewer = new ScrollingGraphicalViewer();
			specViewer = viewer;
			viewer.createControl(gefComposite);
			// The viewer leaves the editor's edit domain when its control goes: on the next spectrum,
			// or when the view closes (dispose() runs after the controls are gone).
			viewer.getControl().addDisposeListener(e -> {
				if (viewer.getEditDomain() != null) {
					viewer.getEditDomain().removeViewer(viewer);
				}
			});

			// Use_Visual_Params is false while the contents are set and switched to true right
			// after setContents.
			viewer.setProperty("Use_Visual_Params", false);
			// Each viewer gets its own DPZoomManager, stored under the class's toString as
			// property key.
			viewer.setProperty(DPZoomManager.class.toString(), new DPZoomManager());
			// Adding the viewer to the editor's edit domain lets the editor's tools act in this
			// view; the dispose listener above takes it out again.
			editor.getEditDomain().addViewer(viewer);
			// Takes the first DiagData of the first child; an empty list throws
			// IndexOutOfBoundsException, which is not caught here because only
			// CloneNotSupportedException is.
			diagData = children.get(0).getChildren(DiagData.class).get(0);
			
			ShowFullHandler.dd=diagData;
			ZoomInHandler.dd=diagData;
			ZoomOutHandler.dd=diagData;
			
			
			((DiagFigRender) diagData.getFigureRender()).setShowTitle(false);
			// A starter region from index 290 to 300 is added to the data before setContents, so
			// it is part of the model the viewer shows.
			ExcitationRegion exc = new ExcitationRegion();
			exc.setLeft_index(290f);
			exc.setRight_index(300f);
			diagData.addChild(exc);

			viewer.setProperty("Illustrations", workspaceContainer.getIllustrations());
			List<DiagContainer> list = workspaceContainer.getNotIllustrations();
			viewer.setProperty("DiagContainers", list);

			viewer.setEditPartFactory(new EditPartFactory1D());
			Rectangle rr = LayoutUtils.getClientArea().getCopy();
			rr = new Rectangle(0, 0, 320, 710);
			rr.height = 320;
			rr.width = 710;
			viewer.setContents(workspaceContainer);
			viewer.setProperty("Use_Visual_Params", true);

			// The context menu of the spectrum copy comes from MenuProvider, built for this
			// viewer.
			MenuProvider menuProvider = new MenuProvider(viewer);
			viewer.setContextMenu(menuProvider);

			if (viewer.getControl() instanceof FigureCanvas) {
				FigureCanvas canvas = (FigureCanvas) viewer.getControl();
				canvas.setScrollBarVisibility(FigureCanvas.NEVER);
			}
			ScalableRootEditPart rootpart = (ScalableRootEditPart) viewer.getRootEditPart();
			rootpart.getContentPane().setLayoutManager(new FlowLayout());
			// A copy of the viewport bounds is stored, because a draw2d figure's getBounds hands
			// out its own rectangle and later changes would otherwise move the container's layout
			// too.
			viewer.getControl().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					FigureCanvas fc = (FigureCanvas) e.getSource();
					Rectangle rect = fc.getViewport().getBounds();
					// 设置缓存工作区的大小
					workspaceContainer.setLayout(rect.getCopy());

				}
			});
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The view's copy drops peaks, integrals, multiplets, molecule structures and
		// illustrations, so none of them show in the spectrum area.
		if (diagData != null) {
			diagData.removeChildren(diagData.getChildren(Peak.class));
			diagData.removeChildren(diagData.getChildren(Integration.class));
			diagData.clearChildren(Multiplet.class);

			workspaceContainer.clearChildren(DPMoleculeStructureContainer.class);
			workspaceContainer.removeChildren(workspaceContainer.getIllustrations());
		}
		// A new handler replaces the old one on every call, built on the static excitation-region
		// edit part of the factory that matches dim; propertyChange sets dim just before calling,
		// createSpecPage sets it from the editor.
		if (dim == Dimension.DIM_1) {
			hander = new ExcitationRegionHander((ExcitationRegionEditPart) EditPartFactory1D.excitationregion, dim);
		} else if (dim == Dimension.DIM_2) {
			hander = new ExcitationRegionHander((ExcitationRegionEditPart) EditPartFactory2D.excitationregion, dim);
		}
	}

	/**
	 * 创建chat
	 * 
	 * @param parent
	 * @return
	 */
	private AmpPhaseChart[] createSWTChart(Composite parent) {
		final Font titlefont = ResourcesBuffer.getFont("Arial", 9, SWT.NONE);
		// Cursor tooltips use two decimals, e.g. a point at 12.3456 is shown as 12.35.
		final DecimalFormat df = new DecimalFormat("######0.00");
		// amplitude
		final AmpPhaseChart a_chart = new AmpPhaseChart(parent, SWT.NONE);
		// The amplitude x axis spans points 0 to 1000 with ticks about every 200; the y range -1
		// to 101 leaves one unit of margin around 0 to 100.
		a_chart.initialRange("amplitude");
		GridData gd_chart = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		a_chart.setLayoutData(gd_chart);
		a_chart.getTitle().setVisible(false);
		final Composite a_plotArea = a_chart.getPlotArea();
		a_chart.setSmallTitleFont(titlefont);
		a_chart.setSmallTitle("   " + Messages.ShapekitView_Amplitude);
		a_chart.setxUnitString(Messages.ShapekitView_Points);
		final IAxis a_xAxis = a_chart.getAxisSet().getXAxis(0);
		final IAxis a_yAxis = a_chart.getAxisSet().getYAxis(0);

		a_xAxis.getTitle().setVisible(false);
		a_xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		a_xAxis.getTick().setVisible(true);
		a_xAxis.setRange(new Range(0, 1000));
		a_xAxis.getTick().setTickMarkStepHint(200);

		a_yAxis.getTitle().setVisible(true);
		a_yAxis.getTick().setTickMarkStepHint(50);
		a_yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		a_yAxis.setRange(new Range(-1, 101));

		a_plotArea.addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// The pixel x is mapped to a data x and truncated to pick the sample: x = 12.7
				// shows "point:12.70" with the value yseries[12]; positions left of 0 or past the
				// last index show nothing.
				double x = a_xAxis.getDataCoordinate(e.x);

				ISeries series = a_chart.getSeriesSet().getSeries("amplitude");
				if (series == null) {
					return;
				}
				double[] yseries = series.getYSeries();
				if (x < 0 || x > (yseries.length - 1)) {
					return;
				}
				if (yseries == null) {
					return;
				}
				double y = yseries[(int) x];
				a_plotArea.setToolTipText("point:" + df.format(x) + ", value:" + (df.format(y)));
				a_chart.drawVerticalCursorLine(e.x);
			}
		});
		a_plotArea.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(MouseEvent e) {
				a_chart.disposeVerticalCursorLine();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				a_chart.setFocus();
			}
		});
		a_plotArea.addMouseListener(new MouseAdapter() {
			// Grid state of this chart: true while grid lines are shown, so the menu offers to
			// hide them.
			boolean flag = true;

			@Override
			public void mouseDown(MouseEvent e) {
				// On the right button a new one-item menu is set before the old one is disposed,
				// so the item's label always matches the current grid state.
				if (e.button == 3) {
					Menu oldMenu = a_plotArea.getMenu();
					Menu menu = new Menu(a_plotArea);
					a_plotArea.setMenu(menu);
					if (oldMenu != null) {
						oldMenu.dispose();
					}
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					if (flag) {
						item.setText(Messages.hideGridLine);
					} else {
						item.setText(Messages.showGridLine);
					}
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Hiding sets both grids to NONE and showing sets them to DOT; the
							// flag flips after each click and the plot area is redrawn.
							if (flag) {
								a_xAxis.getGrid().setStyle(LineStyle.NONE);
								a_yAxis.getGrid().setStyle(LineStyle.NONE);

							} else {
								a_xAxis.getGrid().setStyle(LineStyle.DOT);
								a_yAxis.getGrid().setStyle(LineStyle.DOT);
							}
							flag = !flag;
							a_plotArea.redraw();
						}
					});
				}
			}
		});
		// phase
		final AmpPhaseChart p_chart = new AmpPhaseChart(parent, SWT.NONE);

		p_chart.initialRange("phase");
		// Both charts share one GridData object, so they take the same share of chartSF.
		p_chart.setLayoutData(gd_chart);
		p_chart.getTitle().setVisible(false);
		p_chart.getLegend().setVisible(false);
		final Composite p_plotArea = p_chart.getPlotArea();
		p_chart.setSmallTitleFont(titlefont);
		p_chart.setSmallTitle("   " + Messages.ShapekitView_Phase);
		p_chart.setxUnitString(Messages.ShapekitView_Points);
		final IAxis p_xAxis = p_chart.getAxisSet().getXAxis(0);
		final IAxis p_yAxis = p_chart.getAxisSet().getYAxis(0);

		p_xAxis.getTitle().setVisible(false);
		p_xAxis.setRange(new Range(0, 1000));
		p_xAxis.getTick().setTickMarkStepHint(200);
		p_xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		p_yAxis.getTick().setTickMarkStepHint(50);
		p_yAxis.getTitle().setVisible(true);
		p_yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// The phase y range -1 to 361 leaves one unit of margin around 0 to 360.
		p_yAxis.setRange(new Range(-1, 361));

		p_plotArea.addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// Same mapping as the amplitude cursor: the truncated data x picks the phase
				// sample shown in the tooltip.
				double x = p_xAxis.getDataCoordinate(e.x);

				ISeries series = p_chart.getSeriesSet().getSeries("phase");
				if (series == null) {
					return;
				}
				double[] yseries = series.getYSeries();
				if (x < 0 || x > (yseries.length - 1)) {
					return;
				}
				double y = yseries[(int) x];
				p_chart.getPlotArea().setToolTipText("point:" + df.format(x) + ", value:" + (df.format(y)));
				p_chart.drawVerticalCursorLine(e.x);
			}
		});
		p_plotArea.addMouseTrackListener(new MouseTrackAdapter() {

			@Override
			public void mouseExit(MouseEvent e) {
				p_chart.disposeVerticalCursorLine();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				p_chart.setFocus();
			}
		});
		p_plotArea.addMouseListener(new MouseAdapter() {
			boolean flag = true;

			@Override
			public void mouseDown(MouseEvent e) {
				if (e.button == 3) {
					Menu oldMenu = p_plotArea.getMenu();
					Menu menu = new Menu(p_plotArea);
					p_plotArea.setMenu(menu);
					if (oldMenu != null) {
						oldMenu.dispose();
					}
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					if (flag) {
						item.setText(Messages.hideGridLine);
					} else {
						item.setText(Messages.showGridLine);
					}
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							if (flag) {
								p_xAxis.getGrid().setStyle(LineStyle.NONE);
								p_yAxis.getGrid().setStyle(LineStyle.NONE);

							} else {
								p_xAxis.getGrid().setStyle(LineStyle.DOT);
								p_yAxis.getGrid().setStyle(LineStyle.DOT);
							}
							flag = !flag;
							p_plotArea.redraw();
						}
					});
				}
			}
		});

		a_chart.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				a_chart.dispose();
			}
		});
		p_chart.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				p_chart.dispose();
			}
		});

		// Order matters: callers index 0 for amplitude and 1 for phase.
		return new AmpPhaseChart[] { a_chart, p_chart };
	}

	public void setGroupText(String text) {
		group.setText(text);
	}

	private void createRightParamsPage(Composite parent) {
		Font font = ResourcesBuffer.getFont("Arial", 10, SWT.BOLD);

		// Each shape later appends its title row, offset row and parameter composite to this
		// group, in that order.
		group = new Group(parent, SWT.NONE);
		group.setData(DataName.openedSim, false);
		// The toolbar is built before this group exists, so the SimHandler gets its parent
		// composite here.
		simHandler.setParentCompo(group);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A width hint of 660 keeps the parameter panel from collapsing inside the horizontal
		// split.
		data.widthHint = 660;

		group.setLayoutData(data);
		group.setText("");
		group.setLayout(new GridLayout(1, false));
		group.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		Composite titleCom = new Composite(group, SWT.NONE);
		titleCom.setLayout(new GridLayout(1, false));
		titleCom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		titleCom.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		Label titleLabel = new Label(titleCom, SWT.CENTER);

		titleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		titleLabel.setText(Messages.Waveform_Title);
		titleLabel.setFont(font);
		titleLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// The combined block goes first in the group; then the default Gauss shape is created as
		// number 0, redrawn and editable.
		createCombinedShape();
		createOneShapeView("Gauss", true, false);
	}

	/**
	 * 创建整形波形图可见控件
	 */
	private void createCombinedShape() {
		// Block for the combined size and pulse length; it is hidden until a second shape is added
		// and hidden again when only one is left.
		combinedShapeCompo = new Composite(group, SWT.NONE);
		combinedShapeCompo.setLayoutData(new GridData());
		combinedShapeCompo.setLayout(new GridLayout(1, false));
		combinedShapeCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		Composite titleCompo = new Composite(combinedShapeCompo, SWT.NONE);
		titleCompo.setLayoutData(new GridData());
		titleCompo.setLayout(new GridLayout(7, false));
		titleCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		Button selectButton = new Button(titleCompo, SWT.PUSH);
		selectButton.setLayoutData(new GridData());
		selectButton.setText("all ");

		// Two listeners react to this button: this one switches the label between a caret and "v",
		// and the one added below toggles the parameter box; both run on each click.
		final Button packup_all = new Button(titleCompo, SWT.PUSH);
		packup_all.setText(" \u02c4 ");
		packup_all.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String text = packup_all.getText().trim();
				if ("v".equals(text)) {
					packup_all.setText(" \u02c4 ");
				} else {
					packup_all.setText(" v ");
				}
			}
		});

		Text combineShapeText = new Text(titleCompo, SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData();
		data.widthHint = 130;
		combineShapeText.setLayoutData(data);
		combineShapeText.setText(Messages.Waveform_CombinedShape);

		final Composite combinedParamCom = new Composite(combinedShapeCompo, SWT.BORDER);
		combinedParamCom.setLayoutData(new GridData());
		combinedParamCom.setLayout(new GridLayout(4, false));
		combinedParamCom.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		// exclude takes the old visibility, so a shown box is hidden and left out of layout, and a
		// hidden one comes back.
		packup_all.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean visible = combinedParamCom.getVisible();
				combinedParamCom.setVisible(!visible);
				((GridData) combinedParamCom.getLayoutData()).exclude = visible;
				adjustPanelSize();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		// The size and pulse-length texts are written by setCombinedShapeParas and by the
		// Enter-key linking and are not read anywhere in this class.
		SWTUtils.createParamLabel(combinedParamCom, SWT.NONE, 180, "size [pt]");
		combineSize = SWTUtils.createParamText(combinedParamCom, SWT.BORDER, "0");
		SWTUtils.createParamLabel(combinedParamCom, SWT.NONE, 180, "Pulse length [us]");
		combinePulseLen = SWTUtils.createParamText(combinedParamCom, SWT.BORDER, "0");
		// Hidden and excluded from layout until showCombinedShape(true) is called.
		final GridData data2 = new GridData();
		data2.exclude = true;
		combinedShapeCompo.setLayoutData(data2);
		combinedShapeCompo.setVisible(false);
	}

	/**
	 * 为整形波形图联动参数控件
	 */
	public void linkedCombinedShapeParams() {
		// Adds Enter-key linking to the size, pulse_length, rotationAngle and excitation_type
		// widgets of each live shape; calling it again adds another listener to the same widgets.
		int num = 0;
		List<Integer> list = getNumOfShapes();
		for (Integer integer : list) {
			num = integer;
			HashMap<String, Widget> map = widgetsMapList.get(num);
			Text size = (Text) map.get("size");
			linkedOthers(size, "size");
			Text pulseLength = (Text) map.get("pulse_length");
			linkedOthers(pulseLength, "pulse_length");
			Text rotationAngle = (Text) map.get("rotationAngle");
			linkedOthers(rotationAngle, "rotationAngle");
			Combo excitation_type = (Combo) map.get("excitation_type");
			linkedOthers(excitation_type, "excitation_type");
		}
	}

	/**
	 * 联动控件和参数
	 * 
	 * @param widget
	 * @param param
	 */
	private void linkedOthers(final Control widget, final String param) {
		// The listener is on the edited widget, but on Enter it writes to the same-named widget of
		// every live shape, the edited one included.
		widget.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					// Consuming Enter stops the default handling; shapes that lack the widget or
					// whose widget is disposed are skipped.
					e.doit = false;
					int num = 0;
					List<Integer> list = getNumOfShapes();
					String value = "";
					for (Integer integer : list) {
						num = integer;
						HashMap<String, Widget> map = widgetsMapList.get(num);
						if (map.get(param) == null || map.get(param).isDisposed()) {
							continue;
						}
						if (widget instanceof Text) {
							Text parawidget = (Text) map.get(param);
							value = ((Text) widget).getText();
							// Text values with more than two decimals are rounded to two and
							// written with a dot whatever the locale: 1.23456 becomes 1.23, while
							// 1.5 stays as typed; a value that contains a dot but is not a number
							// throws NumberFormatException.
							if (value.contains(".")) {
								if (value.substring(value.indexOf(".") + 1).length() > 2) {
									double number = Double.valueOf(value);
									DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
									value = df.format(number);
								}
							}
							parawidget.setText(value);
						} else if (widget instanceof Combo) {
							Combo parawidget = (Combo) map.get(param);
							value = ((Combo) widget).getText();
							parawidget.setText(value);
						}

					}
					// The last value copied also goes to the combined size or pulse-length text;
					// with no live shapes the value stays "" and that empty text is written.
					if (param.equals("size")) {
						combineSize.setText(value);
					} else if (param.equals("pulse_length")) {
						combinePulseLen.setText(value);
					}

				}
			}
		});
	}

	/**
	 * The pulse length is written through String.valueOf, so 2000 shows as "2000.0".
	 */
	public void setCombinedShapeParas(int size, double pulseLength) {
		combineSize.setText(String.valueOf(size));
		combinePulseLen.setText(String.valueOf(pulseLength));
	}

	/**
	 * 是否显示整形波形控件
	 * 
	 * @param flag
	 */
	public void showCombinedShape(boolean flag) {
		// A fresh GridData replaces the old one, and no layout is done here; callers lay out the
		// group afterwards.
		GridData data = new GridData();
		data.exclude = !flag;
		combinedShapeCompo.setLayoutData(data);
		combinedShapeCompo.setVisible(flag);
	}

	/**
	 * 设置offset,放大幅度文本
	 * 
	 * @param num
	 * @param offset
	 */
	public void setOffset(int num, double offset) {
		// The offset row is found through the size text: its grandparent is the parameter
		// composite whose "offset" data holds the row, and child 1 of that row is the offset text,
		// after the label. A value of 1234.5 is written as 1234.50.
		HashMap<String, Widget> widgetsMap = DataCenter.getInstance().getWidgetsMapList().get(num);
		Text sizetext = (Text) widgetsMap.get("size");
		Composite paramCom = sizetext.getParent().getParent();
		Composite o = (Composite) paramCom.getData("offset");
		Control[] childs = o.getChildren();

		DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		((Text) childs[1]).setText(df.format(offset));
	}

	/**
	 * 创建一个单独的波形
	 * 
	 * @param shape
	 *            波形名称
	 * @param redraw
	 *            是否需要重新绘图
	 * @param readOnly
	 */
	public int createOneShapeView(String shape, boolean redraw, final boolean readOnly) {
		// The next number is taken and one slot is appended to each shared list, so num indexes
		// this shape's widgets map, parameter set and paramNums entry, and later its
		// paramCompoList entry.
		final int num = shapeCount++;
		widgetsMapList.add(new HashMap<String, Widget>());
		shapeParameterSetList.add(new ShapeParameterSet());
		paramNums.add(null);
		// The block is built only if both lists have exactly shapeCount entries; otherwise -1 is
		// returned, with the counter advanced and the appended slots left in place.
		if (widgetsMapList.size() == shapeCount && shapeParameterSetList.size() == shapeCount) {
			// Title row: number and collapse buttons, the shape-name field with its menu and the
			// add and delete buttons, and for editable shapes the analyze, manipulate and
			// decoupling buttons.
			final Composite compo = new Composite(group, SWT.NONE);

			compo.setLayoutData(new GridData());
			compo.setLayout(new GridLayout(3, false));
			compo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

			Composite leftCompo = new Composite(compo, SWT.NONE);
			leftCompo.setLayoutData(new GridData());
			leftCompo.setLayout(new GridLayout(2, false));
			leftCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			final Button selectButton = new Button(leftCompo, SWT.PUSH);
			numberButton.add(selectButton);
			selectButton.setLayoutData(new GridData());

			selectButton.setText(" " + (num + 1) + " ");
			selectButton.setToolTipText(Messages.Waveform_SelectShape);

			final Button packup = new Button(leftCompo, SWT.PUSH);
			packupList.add(packup);
			packup.setText(" \u02c4 ");
			packup.setData("num", num);
			// Toggles this number's parameter composite, labels the button with a caret when shown
			// and "v" when hidden, and leaves the composite out of layout while it is hidden.
			packup.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					paramCompoList.get(num).setVisible(!paramCompoList.get(num).getVisible());
					packup.setText(paramCompoList.get(num).getVisible() ? " \u02c4 " : " v ");
					((GridData) paramCompoList.get(num).getLayoutData()).exclude = !paramCompoList.get(num).getVisible();
					if (group.getParent() != null && group.getParent().getParent() != null) {
						group.getParent().layout();
						group.getParent().getParent().layout();
					}
					adjustPanelSize();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});

			Composite centerCompo = new Composite(compo, SWT.NONE);
			centerCompo.setLayoutData(new GridData());
			centerCompo.setLayout(new GridLayout(5, false));
			centerCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

			// Read-only shapes get a handler built with false.
			final ShapeHandler shapeHandler = new ShapeHandler(num, !readOnly);
			final Text selectShapeText = new Text(centerCompo, SWT.BORDER | SWT.READ_ONLY);
			SelectedShape.add(selectShapeText);
			for (int i = 0; i < SelectedShape.size(); i++) {
				if (SelectedShape.get(i).isDisposed()) {
					continue;
				}
			}
			GridData data = new GridData();
			data.widthHint = 100;
			selectShapeText.setLayoutData(data);
			// The handler listens for text changes, so the setText at the end of this method is
			// what first runs it, after its parent composite has been set.
			selectShapeText.addModifyListener(shapeHandler);
			selectShapeText.setData("num", num);
			offsetText.add(null);

			// One popup per shape name field; it is disposed together with the field by the
			// listener below.
			final Menu menu = createSelectShapeMenu(centerCompo.getShell(), selectShapeText);
			Button SecBt = new Button(centerCompo, SWT.PUSH);
			SecBt.setText("...");
			SecBt.setToolTipText(Messages.Waveform_SelectShape);

			SecBt.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					menu.setVisible(true);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			final Button addButton = new Button(centerCompo, SWT.PUSH);
			addButton.setImage(ShapekitUtil.getIcon16Info("addshape.png"));
			addButton.setToolTipText(Messages.Waveform_AddShape);

			final Button deleteButton = new Button(centerCompo, SWT.PUSH);
			deleteButton.setImage(ShapekitUtil.getIcon16Info("deleteshape.png"));
			deleteButton.setToolTipText(Messages.Waveform_DeleteShape);
			// For the first shape, delete starts hidden; the add handler shows it.
			deleteButton.setVisible(false);
			selectShapeText.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					menu.dispose();
				}
			});

			// Counts live parameter composites. At exactly two, the combined block and every
			// offset row are hidden and reset to 0, and every delete button in the group is
			// hidden. At one or fewer nothing is disposed. Otherwise this shape's title row and
			// parameters are disposed, and its offset row too when more than two were live; then
			// numbers and chart are refreshed.
			deleteButton.addSelectionListener(new SelectionListener() {
				// 删除波形控件
				@Override
				public void widgetSelected(SelectionEvent e) {
					int count = 0;
					for (Composite cc : paramCompoList) {
						if (cc == null || cc.isDisposed()) {
							continue;
						}
						count++;
					}
					// 只剩两个波形时, 隐藏组合波形及offset控件
					if (count == 2) {
						showCombinedShape(false);
						GridData data = new GridData();
						data.exclude = true;
						for (Composite comp : paramCompoList) {
							if (comp.isDisposed()){
								continue;
							}
							if (comp.getData("offset") == null) {
								continue;
							}
							((Composite) comp.getData("offset")).setLayoutData(data);
							((Text) ((Composite) comp.getData("offset")).getChildren()[1]).setText("0");
							((Composite) comp.getData("offset")).setVisible(false);
						}

						// The button's great-grandparent is the group; its children are walked
						// three levels down and every button whose tooltip is the delete text is
						// hidden.
						Composite c = ((Button) e.getSource()).getParent().getParent().getParent();
						Control[] childrens = c.getChildren();
						for (Control control : childrens) {

							Control[] childs = ((Composite) control).getChildren();

							if (childs[0] instanceof Composite) {
								for (Control cell : childs) {

									Control[] cs = ((Composite) cell).getChildren();
									for (Control leaf : cs) {

										if (leaf instanceof Button) {

											if (Messages.Waveform_DeleteShape.equals(((Button) leaf).getToolTipText())) {
												((Button) leaf).setVisible(false);
											}
										}
									}
								}
							}
						}
					}

					if (count <= 1) {
						return;
					}

					((Composite) paramCompoList.get(num).getData("title")).dispose();
					// With exactly two live shapes the offset row is only hidden and zeroed above,
					// not disposed.
					if (count > 2) {
						((Composite) paramCompoList.get(num).getData("offset")).dispose();
					}
					paramCompoList.get(num).dispose();
					adjustPanelSize();
					sortOrderNumber();
					// The charts are redrawn for the first live shape, using its current name.
					SWTUtils.refreshChart(SelectedShape.get(getFirstShapeNum()).getText(), getFirstShapeNum());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			// Composite_Wurst2 is refused. Otherwise a new editable shape with the same name is
			// appended, the combined block and this shape's offset row are shown, and this shape's
			// size and pulse length are copied into the combined fields.
			addButton.addSelectionListener(new SelectionListener() {
				// 添加波形控件
				@Override
				public void widgetSelected(SelectionEvent e) {
					String shapeName = selectShapeText.getText();
					if (shapeName.equals(ShapesGroup.Composite_Wurst2)) {
						MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.ShapekitView_NotSupport);
						return;
					}
					deleteButton.setVisible(true);
					addShapeView(shapeName, true, false);
					sortOrderNumber();

					showCombinedShape(true);
					GridData data = new GridData();
					data.exclude = false;
					((Composite) paramCompoList.get(num).getData("offset")).setLayoutData(data);
					((Composite) paramCompoList.get(num).getData("offset")).setVisible(true);

					// Parameter values are cast to String here, so size must be an integer string
					// and pulse_length a number, or the calls below throw.
					ShapeParameterSet paramset = shapeParameterSetList.get(num);
					int size = Integer.valueOf((String) paramset.getParamValue("size"));
					double pulseLength = Double.valueOf((String) paramset.getParamValue("pulse_length"));
					double rotationAngle = Double.valueOf((String) paramset.getParamValue("rotationAngle"));
					String type = (String) paramset.getParamValue("excitation_type");

					setCombinedShapeParas(size, pulseLength);
					// An open simulation composite is disposed and built again after the new shape
					// has been added.
					if ((boolean) group.getData(DataName.openedSim)) {
						DataCenter.getInstance().getSimCom().dispose();
						group.setData(DataName.openedSim, false);
						SWTUtils.createSimView(group);
					}
					group.layout();
					if (group.getParent() != null && group.getParent().getParent() != null) {
						group.getParent().layout();
						group.getParent().getParent().layout();
					}
					adjustPanelSize();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
			// Read-only shapes get no right-hand buttons and no psoButtonList entry.
			if (!readOnly) {
				Composite rightCompo = new Composite(compo, SWT.NONE);
				rightCompo.setLayoutData(new GridData());
				rightCompo.setLayout(new GridLayout(3, false));
				rightCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				// The analyze and manipulate menus are built for this shape number and its name
				// field.
				final Menu analyzeMenu = MenuUtils.createAnlyzeMenu(rightCompo.getShell(), num, SelectedShape.get(num));
				final Menu manipulateMenu = MenuUtils.createManipulateMenu(rightCompo.getShell(), num, SelectedShape.get(num));
				final Button anlyze = new Button(rightCompo, SWT.PUSH | SWT.CENTER);
				anlyze.setData("num", num);
				anlyze.setLayoutData(new GridData());
				anlyze.setEnabled(true);

				anlyze.setToolTipText(Messages.Waveform_analyze);
				anlyze.setImage(ShapekitUtil.getIcon16Info("anlyze18.png"));

				anlyze.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						
						String shapeName = selectShapeText.getText();
						// For Composite_Wurst2 an information box is shown instead of the analyze
						// menu.
						if (shapeName.equals(ShapesGroup.Composite_Wurst2)) {
							MessageDialog.openInformation(null, null, "暂时没有算法");
							return;
						}
						analyzeMenu.setVisible(true);

					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {

					}
				});
				final Button manipulate = new Button(rightCompo, SWT.PUSH | SWT.CENTER);
				manipulate.setData("num", num);
				manipulate.setLayoutData(new GridData());
				manipulate.setEnabled(true);

				manipulate.setToolTipText(Messages.Waveform_modulation);
				manipulate.setImage(ShapekitUtil.getIcon16Info("manipulate18.png"));

				manipulate.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						manipulateMenu.setVisible(true);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				final Menu dMenu = MenuUtils.createDecouplingMenu(rightCompo.getShell(), num);
				final Button decoupling = new Button(rightCompo, SWT.PUSH | SWT.CENTER);
				decoupling.setLayoutData(new GridData());
				decoupling.setToolTipText(Messages.View_Button_Decoupling);
				// The decoupling button stays hidden until setPSOButtonVisible shows it for an
				// adiabatic shape.
				decoupling.setVisible(false);
				decoupling.setImage(ShapekitUtil.getIcon16Info("decoupling18.png"));
				// The three menus of this row are disposed together with the decoupling button.
				decoupling.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						analyzeMenu.dispose();
						manipulateMenu.dispose();
						dMenu.dispose();
					}
				});
				decoupling.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						dMenu.setVisible(true);
					}
				});
				psoButtonList.add(decoupling);
			}
			// 新建offset控件
			Composite compo2 = new Composite(group, SWT.NONE);
			// Offset row with an offset in Hz (default 0) and an amplitude in percent (default
			// 100); child 1 is the offset text that setOffset and the delete handlers write. It
			// stays hidden until a second shape is added.
			compo2.setLayout(new GridLayout(4, false));
			compo2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			final Label offsetlabel = new Label(compo2, SWT.NONE);
			GridData labeldata = new GridData();
			labeldata.widthHint = 80;
			labeldata.horizontalIndent = 10;
			offsetlabel.setLayoutData(labeldata);
			offsetlabel.setText("offset[Hz]");
			offsetlabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			SWTUtils.createParamText(compo2, SWT.BORDER, "0");

			final Label amplabel = new Label(compo2, SWT.NONE);
			GridData ampdata = new GridData();
			ampdata.widthHint = 105;
			ampdata.horizontalIndent = 10;
			amplabel.setLayoutData(ampdata);
			amplabel.setText("amplitude[%]");
			amplabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			SWTUtils.createParamText(compo2, SWT.BORDER, "100");

			final GridData data2 = new GridData();
			data2.exclude = true;
			compo2.setLayoutData(data2);
			compo2.setVisible(false);
			// The title and offset rows are tied to the parameter composite through data keys, so
			// deletion can find them from it.
			createParametersSetting(compo, compo2, group, num);
			shapeHandler.setParentCompo(paramCompoList.get(num));
			// The redraw flag is set before setText, so it is already on the field when the modify
			// listener runs.
			if (redraw) {
				selectShapeText.setData(DataName.needRedraw, true);
			} else {
				selectShapeText.setData(DataName.needRedraw, false);
			}
			selectShapeText.setText(shape);
			// Only this method marks the new shape as active in DataCenter; addShapeView leaves
			// the active name unchanged.
			DataCenter.getInstance().setActiveShapename(shape);
			// A simulation composite that is open is disposed and the flag cleared, because the
			// shape set has changed.
			if ((boolean) group.getData(DataName.openedSim)) {
				DataCenter.getInstance().getSimCom().dispose();
				group.setData(DataName.openedSim, false);
			}
			return num;
		}
		return -1;

	}

	/**
	 * 添加波形
	 * 
	 * @param shape
	 *            波形名称
	 * @param redraw
	 *            是否重绘
	 * @param readOnly
	 *            是否只读
	 */
	public int addShapeView(String shape, boolean redraw, final boolean readOnly) {
		// Builds the same block as createOneShapeView, with these differences: the delete button
		// starts visible, analyze has no Composite_Wurst2 check, the offset row is shown at once,
		// and the active shape name is not changed.
		final int num = shapeCount++;
		widgetsMapList.add(new HashMap<String, Widget>());
		shapeParameterSetList.add(new ShapeParameterSet());
		paramNums.add(null);
		if (widgetsMapList.size() == shapeCount && shapeParameterSetList.size() == shapeCount) {
			final Composite compo = new Composite(group, SWT.NONE);

			compo.setLayoutData(new GridData());
			compo.setLayout(new GridLayout(3, false));
			compo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

			Composite leftCompo = new Composite(compo, SWT.NONE);
			leftCompo.setLayoutData(new GridData());
			leftCompo.setLayout(new GridLayout(2, false));
			leftCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			final Button selectButton = new Button(leftCompo, SWT.PUSH);
			numberButton.add(selectButton);
			selectButton.setLayoutData(new GridData());

			selectButton.setText(" " + (num + 1) + " ");
			selectButton.setToolTipText(Messages.Waveform_SelectShape);

			final Button packup = new Button(leftCompo, SWT.PUSH);
			packupList.add(packup);
			packup.setText(" \u02c4 ");
			packup.setData("num", num);
			packup.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					paramCompoList.get(num).setVisible(!paramCompoList.get(num).getVisible());
					packup.setText(paramCompoList.get(num).getVisible() ? " \u02c4 " : " v ");
					((GridData) paramCompoList.get(num).getLayoutData()).exclude = !paramCompoList.get(num).getVisible();
					if (group.getParent() != null && group.getParent().getParent() != null) {
						group.getParent().layout();
						group.getParent().getParent().layout();
					}
					adjustPanelSize();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});

			Composite centerCompo = new Composite(compo, SWT.NONE);
			centerCompo.setLayoutData(new GridData());
			centerCompo.setLayout(new GridLayout(5, false));
			centerCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

			final ShapeHandler shapeHandler = new ShapeHandler(num, !readOnly);
			final Text selectShapeText = new Text(centerCompo, SWT.BORDER | SWT.READ_ONLY);
			SelectedShape.add(selectShapeText);
			for (int i = 0; i < SelectedShape.size(); i++) {
				if (SelectedShape.get(i).isDisposed()) {
					continue;
				}
			}
			GridData data = new GridData();
			data.widthHint = 100;
			selectShapeText.setLayoutData(data);
			selectShapeText.addModifyListener(shapeHandler);
			selectShapeText.setData("num", num);
			offsetText.add(null);

			final Menu menu = createSelectShapeMenu(centerCompo.getShell(), selectShapeText);
			Button SecBt = new Button(centerCompo, SWT.PUSH);
			SecBt.setText("...");
			SecBt.setToolTipText(Messages.Waveform_SelectShape);

			SecBt.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					menu.setVisible(true);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			final Button addButton = new Button(centerCompo, SWT.PUSH);
			addButton.setImage(ShapekitUtil.getIcon16Info("addshape.png"));
			addButton.setToolTipText(Messages.Waveform_AddShape);

			final Button deleteButton = new Button(centerCompo, SWT.PUSH);
			deleteButton.setImage(ShapekitUtil.getIcon16Info("deleteshape.png"));
			deleteButton.setToolTipText(Messages.Waveform_DeleteShape);
			selectShapeText.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					menu.dispose();
				}
			});

			deleteButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The clicked delete button hides itself before any count; when one or fewer
					// shapes are live, nothing else is disposed.
					deleteButton.setVisible(false);
					int count = 0;
					for (Composite cc : paramCompoList) {
						if (cc == null || cc.isDisposed()) {
							continue;
						}
						count++;
					}
					// 只剩两个波形时, 隐藏组合波形及offset控件
					if (count == 2) {
						showCombinedShape(false);
						GridData data = new GridData();
						data.exclude = true;
						for (Composite comp : paramCompoList) {
							if (comp.isDisposed()) {
								continue;
							}
							if (comp.getData("offset") == null) {
								continue;
							}
							((Composite) comp.getData("offset")).setLayoutData(data);
							((Text) ((Composite) comp.getData("offset")).getChildren()[1]).setText("0");
							((Composite) comp.getData("offset")).setVisible(false);
						}

						Composite c = ((Button) e.getSource()).getParent().getParent().getParent();
						Control[] childrens = c.getChildren();
						for (Control control : childrens) {

							Control[] childs = ((Composite) control).getChildren();

							if (childs[0] instanceof Composite) {
								for (Control cell : childs) {

									Control[] cs = ((Composite) cell).getChildren();
									for (Control leaf : cs) {

										if (leaf instanceof Button) {

											if (Messages.Waveform_DeleteShape.equals(((Button) leaf).getToolTipText())) {
												((Button) leaf).setVisible(false);
											}
										}
									}
								}
							}
						}
					}

					if (count <= 1) {
						return;
					}

					((Composite) paramCompoList.get(num).getData("title")).dispose();
					if (count > 2) {
						((Composite) paramCompoList.get(num).getData("offset")).dispose();
					}
					paramCompoList.get(num).dispose();
					adjustPanelSize();
					sortOrderNumber();
					SWTUtils.refreshChart(SelectedShape.get(getFirstShapeNum()).getText(), getFirstShapeNum());
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			// Adds a further shape through this same method. Unlike the other copy, pulse length
			// and rotation angle go through String.valueOf, so values that aren't strings are
			// accepted if they parse.
			addButton.addSelectionListener(new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					String shapeName = selectShapeText.getText();
					if (shapeName.equals(ShapesGroup.Composite_Wurst2)) {
						MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.ShapekitView_NotSupport);
						return;
					}

					deleteButton.setVisible(true);
					addShapeView(shapeName, true, false);
					sortOrderNumber();

					showCombinedShape(true);
					GridData data = new GridData();
					data.exclude = false;
					((Composite) paramCompoList.get(num).getData("offset")).setLayoutData(data);
					((Composite) paramCompoList.get(num).getData("offset")).setVisible(true);

					ShapeParameterSet paramset = shapeParameterSetList.get(num);
					int size = Integer.valueOf((String) paramset.getParamValue("size"));
					double pulseLength = Double.valueOf(String.valueOf(paramset.getParamValue("pulse_length")));
					double rotationAngle = Double.valueOf(String.valueOf(paramset.getParamValue("rotationAngle")));
					String type = (String) paramset.getParamValue("excitation_type");

					setCombinedShapeParas(size, pulseLength);
					if ((boolean) group.getData(DataName.openedSim)) {
						DataCenter.getInstance().getSimCom().dispose();
						group.setData(DataName.openedSim, false);
						SWTUtils.createSimView(group);
					}
					group.layout();
					if (group.getParent() != null && group.getParent().getParent() != null) {
						group.getParent().layout();
						group.getParent().getParent().layout();
					}
					adjustPanelSize();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {

				}
			});
			// Read-only shapes get no right-hand buttons, so psoButtonList gains no entry for
			// them.
			if (!readOnly) {
				Composite rightCompo = new Composite(compo, SWT.NONE);
				rightCompo.setLayoutData(new GridData());
				rightCompo.setLayout(new GridLayout(3, false));
				rightCompo.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				final Menu analyzeMenu = MenuUtils.createAnlyzeMenu(rightCompo.getShell(), num, SelectedShape.get(num));
				final Menu manipulateMenu = MenuUtils.createManipulateMenu(rightCompo.getShell(), num, SelectedShape.get(num));

				final Button anlyze = new Button(rightCompo, SWT.PUSH | SWT.CENTER);
				anlyze.setData("num", num);
				anlyze.setLayoutData(new GridData());
				anlyze.setEnabled(true);

				anlyze.setToolTipText(Messages.Waveform_analyze);
				anlyze.setImage(ShapekitUtil.getIcon16Info("anlyze18.png"));

				anlyze.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						analyzeMenu.setVisible(true);

					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});
				final Button manipulate = new Button(rightCompo, SWT.PUSH | SWT.CENTER);
				manipulate.setData("num", num);
				manipulate.setLayoutData(new GridData());
				manipulate.setEnabled(true);

				manipulate.setToolTipText(Messages.Waveform_modulation);
				manipulate.setImage(ShapekitUtil.getIcon16Info("manipulate18.png"));

				manipulate.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						manipulateMenu.setVisible(true);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				});

				final Menu dMenu = MenuUtils.createDecouplingMenu(rightCompo.getShell(), num);
				final Button decoupling = new Button(rightCompo, SWT.PUSH | SWT.CENTER);
				decoupling.setLayoutData(new GridData());
				decoupling.setToolTipText(Messages.View_Button_Decoupling);
				decoupling.setImage(ShapekitUtil.getIcon16Info("decoupling18.png"));
				decoupling.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						dMenu.setVisible(true);
					}
				});
				decoupling.setVisible(false);
				decoupling.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						analyzeMenu.dispose();
						manipulateMenu.dispose();
						dMenu.dispose();
					}
				});
				psoButtonList.add(decoupling);
			}
			// 新建offset控件
			Composite compo2 = new Composite(group, SWT.NONE);
			// Given no layout data, the offset row is visible and laid out at once for shapes
			// added this way.
			compo2.setLayout(new GridLayout(4, false));
			compo2.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			final Label offsetlabel = new Label(compo2, SWT.NONE);
			GridData labeldata = new GridData();
			labeldata.widthHint = 80;
			labeldata.horizontalIndent = 10;
			offsetlabel.setLayoutData(labeldata);
			offsetlabel.setText("offset[Hz]");
			offsetlabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			SWTUtils.createParamText(compo2, SWT.BORDER, "0");

			final Label amplabel = new Label(compo2, SWT.NONE);
			GridData ampdata = new GridData();
			ampdata.widthHint = 105;
			ampdata.horizontalIndent = 10;
			amplabel.setLayoutData(ampdata);
			amplabel.setText("amplitude[%]");
			amplabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			SWTUtils.createParamText(compo2, SWT.BORDER, "100");

			createParametersSetting(compo, compo2, group, num);
			shapeHandler.setParentCompo(paramCompoList.get(num));
			if (redraw) {
				selectShapeText.setData(DataName.needRedraw, true);
			} else {
				selectShapeText.setData(DataName.needRedraw, false);
			}
			selectShapeText.setText(shape);
			
			if ((boolean) group.getData(DataName.openedSim)) {
				DataCenter.getInstance().getSimCom().dispose();
				group.setData(DataName.openedSim, false);
			}
			return num;
		}
		return -1;

	}

	/**
	 * The composite is appended rather than set, so its list index equals num only if composites
	 * are created in number order with none skipped.
	 */
	private Composite createParametersSetting(Composite compo, Composite offsetCompo, Composite parent, final int num) {
		Composite paramCom = new Composite(parent, SWT.BORDER);
		paramCom.setData("num", num);
		paramCom.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		paramCom.setLayout(new GridLayout(1, false));
		paramCom.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		paramCom.setData("title", compo);
		paramCom.setData("offset", offsetCompo);

		// Per-composite flags start cleared: no analysis open, no single or multiple display, and
		// not loaded from a file.
		paramCom.setData(DataName.openedAnlyze, null);
		paramCom.setData(DataName.openedSingle, false);
		paramCom.setData(DataName.openedMutiple, false);
		paramCom.setData(DataName.fromFile, false);
		paramCompoList.add(paramCom);
		return paramCom;
	}

	// 创建选择波形菜单
	private Menu createSelectShapeMenu(Shell shell, final Text SelectedShape) {

		// Four groups are created in a six-slot array, so the last two slots stay null. Classical
		// submenus are attached by position in the Classical array: 0 Burp, 2 Gaussian, 5 Seduce,
		// 7 Sneeze, 8 Snob, 9 Vega; reordering that array moves them.
		Menu mainMenu = new Menu(shell, SWT.POP_UP);

		MenuItem[] shapeGroups = new MenuItem[6];
		shapeGroups[0] = new MenuItem(mainMenu, SWT.CASCADE);
		shapeGroups[0].setText(ShapesGroup.BASIC);
		shapeGroups[1] = new MenuItem(mainMenu, SWT.CASCADE);
		shapeGroups[1].setText(ShapesGroup.CLASSICAL);
		shapeGroups[2] = new MenuItem(mainMenu, SWT.CASCADE);
		shapeGroups[2].setText(ShapesGroup.ADIABATIC);
		shapeGroups[3] = new MenuItem(mainMenu, SWT.CASCADE);
		shapeGroups[3].setText(ShapesGroup.COMPOSITE);

		creatChildMenu(shapeGroups[0], shell, SelectedShape, new String[] { ShapesGroup.Basic_Rectangle, ShapesGroup.Basic_Efunc, ShapesGroup.Basic_Ramp, ShapesGroup.Basic_QRamp, ShapesGroup.Basic_Sine,
				ShapesGroup.Basic_Trapezoid, ShapesGroup.Basic_Triangle });
		MenuItem[] ClassicalGroups = creatChildMenu(shapeGroups[1], shell, SelectedShape, new String[] { ShapesGroup.Classical_Burp, ShapesGroup.Classical_Gauss, ShapesGroup.Classical_Gaussian,
				ShapesGroup.Classical_HalfGauss, ShapesGroup.Classical_Hermite, ShapesGroup.Classical_Seduce, ShapesGroup.Classical_Sinc, ShapesGroup.Classical_Sneeze, ShapesGroup.Classical_Snob,
				ShapesGroup.Classical_Vega });
		creatChildMenu(ClassicalGroups[0], shell, SelectedShape, new String[] { ShapesGroup.Classical_Burp_E_BURP1, ShapesGroup.Classical_Burp_E_BURP2, ShapesGroup.Classical_Burp_I_BURP1,
				ShapesGroup.Classical_Burp_I_BURP2, ShapesGroup.Classical_Burp_U_BURP, ShapesGroup.Classical_Burp_RE_BURP });
		creatChildMenu(ClassicalGroups[2], shell, SelectedShape, new String[] { ShapesGroup.Classical_GPC_G4, ShapesGroup.Classical_GPC_G3, ShapesGroup.Classical_GPC_Q5, ShapesGroup.Classical_GPC_Q3 });
		creatChildMenu(ClassicalGroups[5], shell, SelectedShape, new String[] { ShapesGroup.Classical_Seduce_Seduce_1, ShapesGroup.Classical_Seduce_Seduce_3 });
		creatChildMenu(ClassicalGroups[7], shell, SelectedShape, new String[] { ShapesGroup.Classical_Sneeze_Sneeze, ShapesGroup.Classical_Sneeze_QSneeze });
		creatChildMenu(ClassicalGroups[8], shell, SelectedShape, new String[] { ShapesGroup.Classical_Snob_E_SNOB, ShapesGroup.Classical_Snob_I_SNOB_2, ShapesGroup.Classical_Snob_I_SNOB_3,
				ShapesGroup.Classical_Snob_D_SNOB, ShapesGroup.Classical_Snob_R_SNOB });
		creatChildMenu(ClassicalGroups[9], shell, SelectedShape, new String[] { ShapesGroup.Classical_Vega_EVega1, ShapesGroup.Classical_Vega_EVega2, ShapesGroup.Classical_Vega_IVega });

		creatChildMenu(shapeGroups[2], shell, SelectedShape, new String[] { ShapesGroup.Adiabatic_HyperbolicSecant, ShapesGroup.Adiabatic_Sine_Cosine, ShapesGroup.Adiabatic_SmoothedChirp,
				ShapesGroup.Adiabatic_CompositeSmoothedChirp, ShapesGroup.Adiabatic_TanhTan, ShapesGroup.Adiabatic_Wurst });
		creatChildMenu(shapeGroups[3], shell, SelectedShape, new String[] { ShapesGroup.Composite_Wurst2 });
		return mainMenu;
	}

	/**
	 * Live buttons are labeled 1..n in creation order; with buttons 1, 2, 3 and the second
	 * disposed, the third becomes 2.
	 */
	public void sortOrderNumber() {
		int num = 1;
		for (int i = 0; i < numberButton.size(); i++) {
			if (!numberButton.get(i).isDisposed()) {
				numberButton.get(i).setText(" " + String.valueOf(num++) + " ");
			}
		}
	}

	/**
	 * Items are returned in array order, so callers can attach deeper submenus by index.
	 */
	private MenuItem[] creatChildMenu(MenuItem parent, final Shell shell, final Text SelectedShape, String[] childs) {
		List<MenuItem> list = new ArrayList<>();
		Menu groupMenu = new Menu(shell, SWT.DROP_DOWN);
		parent.setMenu(groupMenu);
		for (final String child : childs) {
			final MenuItem newChildItem = new MenuItem(groupMenu, SWT.CASCADE);
			newChildItem.setText(child);
			newChildItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String shapeName = newChildItem.getText();
					
					// With exactly one current shape, the decoupling button follows the picked
					// name; with several, Composite_Wurst2 is refused before any text changes.
					int[] currentShapeNum = DataCenter.getInstance().getCurrentShapeNum();
					// 只有一个波形时更新自适应按钮的可见性, 多个波形时不支持组合波形
					if (currentShapeNum.length == 1) {
						setPSOButtonVisible(child);
					} else {
						if (shapeName.equals(ShapesGroup.Composite_Wurst2)) {
							MessageDialog.openWarning(null, Messages.ShapekitView_Warning, Messages.ShapekitView_NotSupport);
							return;
						}
					}
					
					// Setting the name fires that shape's ShapeHandler; then any open simulation
					// composite is disposed and its flag cleared.
					SelectedShape.setText(newChildItem.getText());
					Composite c = DataCenter.getInstance().getSimCom();
					if (c != null && !c.isDisposed()) {
						group.setData(DataName.openedSim, false);
						DataCenter.getInstance().getSimCom().dispose();
					}
				}
			});
			list.add(newChildItem);
		}
		return list.toArray(new MenuItem[0]);
	}

	/**
	 * Shows the first live shape's decoupling button only for the four listed adiabatic shapes;
	 * for example Adiabatic_Wurst shows it and Adiabatic_Sine_Cosine hides it.
	 */
	public void setPSOButtonVisible(String currentShapeName) {
		int firstShapeNum = getFirstShapeNum();
		String[] adiabatic = { ShapesGroup.Adiabatic_SmoothedChirp, ShapesGroup.Adiabatic_CompositeSmoothedChirp, ShapesGroup.Adiabatic_TanhTan, ShapesGroup.Adiabatic_Wurst };
		List<String> list = Arrays.asList(adiabatic);
		if (list.contains(currentShapeName)) {
			psoButtonList.get(firstShapeNum).setVisible(true);
		} else {
			psoButtonList.get(firstShapeNum).setVisible(false);
		}
	}

	/**
	 * 设置所有控件的大小可见
	 */
	public void adjustPanelSize() {
		// Sets the scroll minimum to the preferred size of group's parent, so scrollbars appear
		// when the shapes outgrow the view; nothing happens unless group's grandparent is the
		// ScrolledComposite.
		if (group.getParent().getParent() != null && group.getParent().getParent() instanceof ScrolledComposite) {
			((ScrolledComposite) group.getParent().getParent()).setMinSize(group.getParent().computeSize(-1, -1));
			group.layout();
			group.getParent().layout();
		}
	}

	/**
	 * Clears the shared DataCenter state and unregisters from kind 23; the spectrum viewer leaves
	 * the edit domain through its control's dispose listener.
	 */
	@Override
	public void dispose() {
		super.dispose();
		DataCenter.getInstance().clean();
		NmrListeners.getInstance().removePropertyChangeListener(23, this);
	}

	@Override
	public void setFocus() {
	}

	// 获得所有波形的第一个波形编号
	public int getFirstShapeNum() {
		// Counts null or disposed composites before the first live one: with 0 and 1 disposed and
		// 2 live it returns 2. With no live composite it returns the list size, which is not a
		// valid index.
		int num = 0;
		for (Composite com1 : paramCompoList) {
			if (com1 == null || com1.isDisposed()) {
				num++;
				continue;
			}
			break;
		}
		return num;
	}

	/**
	 * 获得所有波形编号
	 * 
	 * @return
	 */
	public List<Integer> getNumOfShapes() {
		// Returns the indexes of live composites in ascending order; these are shape numbers, not
		// display numbers.
		List<Integer> list = new ArrayList<>();
		Composite cc;
		for (int i = 0; i < paramCompoList.size(); i++) {
			cc = paramCompoList.get(i);
			if (cc == null || cc.isDisposed()) {
				continue;
			}
			list.add(i);
		}
		return list;
	}

	/**
	 * The returned list is the view's own and also holds disposed texts.
	 */
	public List<Text> getShapeTexts() {
		return SelectedShape;
	}

	public List<Button> getPsoButtonList() {
		return psoButtonList;
	}

	/**
	 * num is a shape number; SWT throws if that shape's text has been disposed.
	 */
	public String getSelectShape(int num) {
		return SelectedShape.get(num).getText();
	}

	public DiagData getDiagData() {
		return diagData;
	}

	public DiagData2D getDiagData2D() {
		return diagData2D;
	}

	public void setNewFilePath(String newFilePath) {
		this.newFilePath = newFilePath;
	}

	public String getNewFilePath() {
		return newFilePath;
	}

	/**
	 * Only "openShapeKit" with a String[] old value of at least two entries is handled: entry 0 is
	 * the shape name and entry 1 the NMR file path.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// 给shape赋值的时候
		if (evt.getPropertyName().equals("openShapeKit")) {
			if (evt.getOldValue() instanceof String[]) {
				String[] info = (String[]) evt.getOldValue();
				if (info.length < 2) {
					return;
				}
				final String shapeName = info[0];
				final String nmrFilePath = info[1];
				DiagCommonEditor editor = DPUtils.getFidSpecPage(new NmrDataID(nmrFilePath, "/"));
				// The spectrum page's own workspace is used here, without the cloning done in
				// createSpecPage.
				workspace = editor.getWorkSpace();
				Dimension dim = editor.getWorkSpace().getDimension();
				this.dim = dim;
				// create1DSpecView runs whatever the dimension; dim only picks the factory for the
				// excitation handler.
				create1DSpecView(editor);
				// Deferred to the UI queue: after a 300 ms sleep the container layout is set to
				// the host composite's bounds, and then the shape is loaded from the file.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(300);
							org.eclipse.swt.graphics.Rectangle rect = gefComposite.getBounds();
							Rectangle layout = new Rectangle(rect.x, rect.y, rect.width, rect.height);
							workspaceContainer.setLayout(layout);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						openShapeInNmrFile(shapeName, nmrFilePath);
					}
				});

			}
		}
	}

	/**
	 * Reads the named shape's active parameters from the NMR file; any exception shows its message
	 * in a warning and returns before the current shapes are touched.
	 */
	private void openShapeInNmrFile(String shapeName, String nmrFilePath) {
		WnmrIn in = new WnmrIn();
		String content = "";
		// If reading fails, a warning is shown and the current shapes are kept.
		try {
			content = in.readShapeInNmrFile(new File(nmrFilePath), ParaStatus.ACTIVE, shapeName, null, false);
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.openWarning(null, Messages.ShapekitView_Warning, String.valueOf(e.getMessage()));
			return;
		}
		// Amplitude comes from row 0 of the points and phase from row 1, next to the names and
		// per-shape parameter lists.
		ShapeFileReader reader = new ShapeFileReader(content);
		String[] names = reader.getNameFromShapeContent();
		double[][] points = reader.getPointsFromShapeContent();
		double[] amplitude = points[0];
		double[] phase = points[1];
		List<List<String[]>> paralist = reader.getParametersFromShapeContent();

		// Each live title row and parameter composite is disposed; offset rows are left in place,
		// unlike in reInitShapeView.
		List<Composite> paramCompoList = DataCenter.getInstance().getParamCompoList();
		for (Composite paramcom : paramCompoList) {
			if (paramcom == null || paramcom.isDisposed()) {
				continue;
			}

			((Composite) paramcom.getData("title")).dispose();
			paramcom.dispose();
		}
		// One of three reader methods is called for the types cut_spec, single and multiple; any
		// other type calls none.
		String type = reader.getShapeType();
		if (type.equals("cut_spec")) {
			reader.getExcitationParams();
		} else if (type.equals("single")) {
			reader.getSingleParams();
		} else if (type.equals("multiple")) {
			reader.getMultipleParams();
		}
		// SWTUtils rebuilds the shapes from the parsed data into the shared name texts, and the
		// group title then shows the loaded shape's name.
		SWTUtils.createOpenedShape(names, paralist, SelectedShape, amplitude, phase, type);
		DataCenter.getInstance().getShapeKitView().setGroupText("----- User File : " + shapeName);

	}

	/**
	 * 重置shapekitview
	 */
	public void reInitShapeView() {
		// Disposes each live shape's title, offset and parameter composites, hides the combined
		// block and closes the simulation. Only after that does initClean reset lists and counter,
		// so the default Gauss shape is created again as number 0.
		for (Composite paramcom : paramCompoList) {
			if (paramcom == null || paramcom.isDisposed()) {
				continue;
			}
			((Composite) paramcom.getData("title")).dispose();
			((Composite) paramcom.getData("offset")).dispose();
			paramcom.dispose();
		}

		showCombinedShape(false);
		if ((boolean) group.getData(DataName.openedSim)) {
			DataCenter.getInstance().getSimCom().dispose();
			group.setData(DataName.openedSim, false);
		}
		group.layout();
		if (group.getParent() != null && group.getParent().getParent() != null) {
			group.getParent().layout();
			group.getParent().getParent().layout();
		}
		adjustPanelSize();
		initClean();
		createOneShapeView("Gauss", true, false);
	}

}
