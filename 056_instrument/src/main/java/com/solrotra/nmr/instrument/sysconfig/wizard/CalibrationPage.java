/*
 * Builds and saves the calibration page of the system configuration wizard. It adds tabs for
 * per-nucleus pulse parameters, temperature calibration, nitrogen and helium level meters, a
 * digital lock solvent table when the lock type is Digital, and gradient calibration on Q2
 * consoles. Most edits go into in-memory state (the probe parameter tree, paramsMap, the lock
 * model list, the gradient map) and are written out only when saveUIParamToFile runs. Lock and
 * gradient data arrive asynchronously: the page registers as an HTTP data listener in its
 * constructor and asks the controller for configs, and handleHttpData hands the replies to the
 * display thread.
 */
package com.solrotra.nmr.instrument.sysconfig.wizard;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.common.ui.util.VerifyListenerUtils;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecomm.audit.AuditsysLog;
import com.solrotra.nmr.consolecomm.conf.SystemPathManager;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.parameter.Parameter;
import com.solrotra.nmr.consolecomm.params.DigitalParam;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probeparams.util.CompositePulseUtil;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.core.probeparams.util.PulseUtil;
import com.solrotra.nmr.core.probeparams.util.ShapePulseUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.models.DigitalLockModel;
import com.solrotra.nmr.instrument.stm.dialog.VNACalibrateDialog;
import com.solrotra.nmr.instrument.stm.dialog.VNAMagicalDialog;
import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.instrument.sysconfig.dialog.AddNucDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.AddShapeDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.EditDigitalLockDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.SaveDigitalLockDialog;
import com.solrotra.nmr.instrument.sysconfig.dialog.SolventsLockTableViewerLabelProvider;
import com.solrotra.nmr.instrument.sysconfig.dialog.configTableViewerProvider;
import com.solrotra.nmr.instrument.temperature.dialog.CalibrateParamRowItem;
import com.solrotra.nmr.instrument.temperature.dialog.CalibrateParamsData;
import com.solrotra.nmr.instrument.temperature.dialog.PIDSettingDialog;
import com.solrotra.nmr.instrument.temperature.dialog.PIDTuningDialog;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.status.TempUtil;
import com.solrotra.nmr.instrument.temperature.view.ShowCalibChart;
import com.solrotra.nmr.instrument.temperature.view.TempFileUtil;
import com.solrotra.nmr.instrument.tune.view.ViewsUtil;
import com.solrotra.nmr.instrument.util.AuditLogUtil;
import com.solrotra.nmr.instrument.util.ServicesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;

/**
 * Keeps widgets and the data they edit as fields. Most handlers write straight into model objects
 * (TreeNode attributes, TempManager, paramsMap), so saving later only has to serialize them or
 * apply recorded values.
 */
public class CalibrationPage extends SysConfigPage implements IHttpDataListener {
	/**
	 * Background for a pulse value whose node reports isHighLight, and for a plvl value the user
	 * typed by hand. Recomputed values reset it to null.
	 */
	private final Color redColor = ResourcesBuffer.getColor(244, 115, 120);
	private Composite stmComp = null;
	/**
	 * Holds level meter values keyed by parameter name, filled on focus loss with non-empty text
	 * only. saveHeN2CalParam reads exactly the ten keys it lists, so a key missing here leaves
	 * that parameter as it was.
	 */
	private Map<String, Object> paramsMap = new HashMap<String, Object>();

	/**
	 * Registers for controller data before any tab exists, so replies to later requests can reach
	 * this page.
	 */
	protected CalibrationPage(String pageName) {
		super(pageName);
		setTitle(Messages.SYSWIZARD_Calibration);
		addHttpListener();
		// On a Q2 console it also requests gradCalibrate.xml. The reply is handled in
		// handleHttpData and fills gradCalParamsMap, which the gradient tab and saveGradCalParam
		// depend on.
		if (NMRGlobal.getInstance().isQ2ConsoleVersion())
			ServicesUtil.askCtrlConfig("gradCalibrate.xml");//Q2查询梯度校准参数
	}

	@Override
	protected void createTabFolderPart() {
		// Tabs are added after the parent's tabs, in this order. The lock tab depends on the lock
		// type configured at build time; refresh can add or remove it later.
		super.createTabFolderPart();
		createPulseTabItem();
		createTempTabItem();

		createLevelMeterTabItem();
		// The lock type string is compared exactly, so only "Digital" gets the lock tab.
		if(CompManager.getInstance().getLock().type.equals("Digital")) {
			createLockItem();
		}
		if (NMRGlobal.getInstance().isQ2ConsoleVersion())
			creatGradCalItem();
	}

	@Override
	protected void saveUIParamToFile() {
		// Nothing is saved until content has loaded. After that the parent saves first, then the
		// probe tree, level meters, digital lock and gradient parameters. Each of these reports a
		// failure by logging and returning, so the later steps still run.
		if (!isContentLoaded) {
			return;
		}
		super.saveUIParamToFile();
		// Saved before the others because this step also sends the probe XML to the controller.
		saveProbeParamFile();
		saveHeN2CalParam();
		saveDigitalLockParam();
		saveGradCalParam();
	}

	/**
	 * 校准TabItem
	 */
	private Composite pulseComposite = null;
	private TreeNode probeParamTreeNode;

	/**
	 * Maps each nucleus name to the label and texts of its row on the pulse tab, in creation
	 * order. It is filled only when that tab is built, and createNucleusItem also uses it as the
	 * sign that the pulse tab already exists.
	 */
	private Map<String, List<Control>> pulseTextMap = new LinkedHashMap<String, List<Control>>();

	/**
	 * These four maps key shape names to their texts for the shaped, decoupling, spinlock and
	 * other tabs. Each list follows the order of the shape node's children, and code below reads
	 * it by index: 0 is pw, 1 is plvl, 2 is excitwidth.
	 */
	private Map<String, List<Text>> shapePulseTextMap = new LinkedHashMap<String, List<Text>>();
	private Map<String, List<Text>> decPulseTextMap = new LinkedHashMap<String, List<Text>>();
	private Map<String, List<Text>> spinlockPulseTextMap = new LinkedHashMap<String, List<Text>>();
	private Map<String, List<Text>> otherTextMap = new LinkedHashMap<String, List<Text>>();

	/**
	 * Reference 90-degree values of the nucleus selected in the combo. They are reloaded on
	 * selection, updated when a pw90 or plvl90 text on the pulse tab is accepted, and passed to
	 * every shape and composite pulse computation.
	 */
	private double pw90 = 0.0;
	private double plvl90 = 0.0;

	/**
	 * Shared across nucleus changes and recreated only after it has been disposed. That happens
	 * when a redraw disposes the children of pulseComposite.
	 */
	private TabFolder tabFolder = null;

	private void createPulseTabItem() {
		pulseComposite = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Pulse, new GridLayout(2, false));
		// If the probe tree can't be read, the tab stays empty and probeParamTreeNode stays null.
		// saveProbeParamFile then logs and skips.
		probeParamTreeNode = ProbeheadReader.getProbeParamsTreeNodeFromSystem();
		if (probeParamTreeNode == null) {
			logger.error("failed to read probeparam.xml");
			return;
		}
		createOrRedrawPulseGroup(probeParamTreeNode, false);
	}

	/**
	 * With redraw true, every child of pulseComposite is disposed and all text maps are cleared
	 * first, so the rebuild starts from nothing. With redraw false it assumes the composite is
	 * still empty. Nucleus names come from the children of the tree's nucleus node, in tree order.
	 */
	public void createOrRedrawPulseGroup(TreeNode probeParamTreeNode, boolean redraw) {
		if (!isContentLoaded) {
			return;
		}
		if (pulseComposite != null && redraw) {
			for (Control c : pulseComposite.getChildren()) {
				c.dispose();
			}
			pulseTextMap.clear();
			shapePulseTextMap.clear();
			decPulseTextMap.clear();
			spinlockPulseTextMap.clear();
			otherTextMap.clear();
		}
		this.probeParamTreeNode = probeParamTreeNode;
		// Captured by the combo listener, which looks up the selected nucleus under this node on
		// each change.
		final TreeNode nucleusNode = probeParamTreeNode.getChildren("nucleus");

		List<TreeNode> nodes = nucleusNode.getChildren();
		String nucleus[] = new String[nodes.size()];
		for (int num = 0; num < nucleus.length; num++) {
			nucleus[num] = nodes.get(num).getName();
		}
		SWTUtil.createLabel(pulseComposite, Messages.SYSWIZARD_Nucleus, SWTUtil.getGridData(1));
		comboNucleus = SWTUtil.createCombo(pulseComposite, SWT.BORDER | SWT.READ_ONLY, nucleus,
				SWTUtil.getGridData(1));
		// On each nucleus change it reads pw90 and plvl90 from that nucleus's pulse node, drops
		// every tab except pulse, rebuilds the other four tabs for the new nucleus, then moves the
		// highlight. The pulse tab lists all nuclei, so it is kept as it is.
		comboNucleus.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				final String nucleus = comboNucleus.getText();
				TreeNode HCNode = nucleusNode.getChildren(nucleus);
				for (TreeNode paraNode : HCNode.getChildren("pulse").getChildren()) {
					// If the nucleus has no pw90 or plvl90 entry, the previous field value stays,
					// carried over from the nucleus selected before.
					if (paraNode.getAttributes().get("name").equals("pw90")) {
						pw90 = Double.valueOf(paraNode.getAttributes().get("value"));
					}
					if (paraNode.getAttributes().get("name").equals("plvl90")) {
						plvl90 = Double.valueOf(paraNode.getAttributes().get("value"));
					}
				}
				// This must run before createNucleusTabFolder. It removes the old group tabs and
				// clears their text maps so the new tabs register fresh texts.
				disableContains(pulseComposite);
				createNucleusTabFolder(HCNode, pulseComposite);
				pulseComposite.layout();
				pulseComposite.getParent().layout();

				// The map is empty until the pulse tab has been built. Once filled, every row's
				// background is cleared and only the row of the selected nucleus gets the light
				// blue background.
				if (!pulseTextMap.isEmpty()) {
					for (Entry<String, List<Control>> controlEntry : pulseTextMap.entrySet()) {
						List<Control> controlList = controlEntry.getValue();
						for (Control control : controlList) {
							control.setBackground(null);
						}
					}
					// 高亮当前选中的核
					List<Control> controls = pulseTextMap.get(nucleus);
					for (Control control : controls) {
						control.setBackground(ResourcesBuffer.getColor(216, 234, 249));
					}
				}
			}
		});
		// Selects the first nucleus. Later changes come from the combo itself, from clicking a
		// nucleus label, or from focusing one of its texts on the pulse tab.
		comboNucleus.select(0);

		if (redraw) {
			pulseComposite.layout();
			pulseComposite.getParent().layout();
		}
	}

	/**
	 * Disposes every tab item whose text isn't "pulse" and clears the four group text maps,
	 * because their texts went with those tabs. pulseTextMap is left alone since the pulse tab
	 * survives.
	 */
	private void disableContains(Composite group) {
		Control[] controls = group.getChildren();
		for (Control control : controls) {
			if (control instanceof TabFolder) {
				TabFolder tabFolder = (TabFolder) control;
				TabItem[] tabItems = tabFolder.getItems();
				for (TabItem tabItem : tabItems) {
					if (!tabItem.getText().equals("pulse")) {
						tabItem.dispose();
					}
				}
			}
		}
		shapePulseTextMap.clear();
		decPulseTextMap.clear();
		spinlockPulseTextMap.clear();
		otherTextMap.clear();
	}

	/**
	 * 根据核名称 创建拥有脉冲参数的tab
	 * 
	 * @param node
	 * @param group
	 */
	private void createNucleusTabFolder(final TreeNode node, Composite group) {
		// Created on first use or after disposal. It spans both columns of pulseComposite.
		if (tabFolder == null || tabFolder.isDisposed()) {
			tabFolder = new TabFolder(group, SWT.NONE);
			tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		}
		String groupName[] = { ProbeConstants.GROUP_PULSE, ProbeConstants.GROUP_SHAPED,
				ProbeConstants.GROUP_DECOUPLING, ProbeConstants.GROUP_SPINLOCK, ProbeConstants.GROUP_OTHER };
		// A group missing from the nucleus gets an empty node, so each of the five tabs still
		// appears, in this fixed order.
		for (String name : groupName) {
			TreeNode pulseNode = node.getChildren(name);
			if (pulseNode == null) {
				pulseNode = new TreeNode(name, node);
			}
			createNucleusItem(tabFolder, pulseNode);
		}
	}

	/**
	 * 创建脉冲TabItem
	 * 
	 * @param tabFolder
	 * @param pulseNode
	 */
	private void createNucleusItem(TabFolder tabFolder, TreeNode pulseNode) {
		// The pulse tab covers all nuclei, so once pulseTextMap has rows it is not created again.
		// On a nucleus change only the four other tabs are rebuilt, and they are appended after
		// it.
		if (pulseNode.getName().equals("pulse") && !pulseTextMap.isEmpty()) {
			return;
		}
		ScrolledComposite scroComp = new ScrolledComposite(tabFolder,
				SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		scroComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);

		// The tab title is the group node's name, which is what disableContains compares against
		// "pulse".
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(pulseNode.getName());
		tabItem.setControl(scroComp);
		Composite itemGroup = null;
		if (pulseNode.getName().equals("pulse")) {
			itemGroup = createPulseTabItem(scroComp, pulseNode);
		} else {
			itemGroup = createOtherPulseTabItem(scroComp, pulseNode);
		}
		scroComp.setContent(itemGroup);
		// The minimum size is the content's preferred size, so scroll bars appear once the tab is
		// smaller than its content.
		Point size = itemGroup.computeSize(-1, -1);
		scroComp.setMinSize(size.x, size.y);
	}

	/**
	 * 根据pulseNode信息创建pulsetabItem包含的内容
	 * 
	 * @param scroComp
	 * @param pulseNode
	 * @return
	 */
	private Composite createPulseTabItem(final ScrolledComposite scroComp, TreeNode pulseNode) {

		final Composite itemGroup = new Composite(scroComp, SWT.BORDER);
		itemGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gropLayout = new GridLayout(3, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		itemGroup.setLayout(gropLayout);

		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		SysConfigUtil.createLabel(itemGroup, "pw90 [us]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
		SysConfigUtil.createLabel(itemGroup, "plvl90 [dB]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
		// pulseNode sits under one nucleus, so its grandparent is the container of all nuclei. The
		// tab therefore builds a row for every nucleus, not only the selected one.
		final TreeNode nucleusNode = pulseNode.getParent().getParent();

		for (final TreeNode HCNodes : nucleusNode.getChildren()) {

			final String nucleusName = HCNodes.getName();
			// The list is put into pulseTextMap before it is filled, so the map ends up holding
			// every control added to it below.
			List<Control> controls = new CopyOnWriteArrayList<Control>();
			pulseTextMap.put(HCNodes.getName(), controls);
			Label nucleusLabel = SysConfigUtil.createLabel(itemGroup, HCNodes.getName(),
					SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
			controls.add(nucleusLabel);
			nucleusLabel.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent e) {
					comboNucleus.setText(nucleusName);
				}
			});
			// One text per child of the nucleus's pulse node, in node order. The column headers
			// assume these children are pw90 and then plvl90.
			List<TreeNode> paramNodes = HCNodes.getChildren("pulse").getChildren();
			for (final TreeNode paramNode : paramNodes) {
				final Text paramText = SysConfigUtil.createText(itemGroup, SWT.BORDER,
						paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE),
						SysConfigUtil.getGridData(true, 1));

				controls.add(paramText);
				// The min and max attributes must parse as doubles, otherwise building the tab
				// throws. They feed the tooltip and the range check on focus loss.
				final double minValue = Double.parseDouble(
						paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
				final double maxValue = Double.parseDouble(
						paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
				paramText.setToolTipText("min:" + minValue + " max:" + maxValue);
				// Only the inserted fragment is checked, so digits, minus signs and dots pass in
				// any mix, and deletions (an empty fragment) always pass. Type and range are
				// checked when focus leaves.
				paramText.addVerifyListener(new VerifyListener() {
					public void verifyText(VerifyEvent e) {
						Pattern pattern = Pattern.compile("[-.\\d]*");
						Matcher matcher = pattern.matcher(e.text);
						if (matcher.matches()) {
							e.doit = true;
						} else {
							e.doit = false;
						}
					}
				});
				paramText.addFocusListener(new FocusListener() {

					public void focusLost(FocusEvent e) {
						// An accepted value goes into the node attribute at once. A rejected one
						// is replaced by the stored attribute, so the tree only holds values that
						// passed the check.
						if (SysConfigUtil.vertifyParam(paramText.getText(),
								ParaValueType.getParameterType(
										paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE)),
								maxValue, minValue)) {
							paramNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,
									paramText.getText());
							String paraName = paramNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
							// Accepting pw90 or plvl90 also updates the page fields that the
							// calculate button and the shape helpers use.
							if (paraName.equals("pw90")) {
								pw90 = Double.valueOf(paramText.getText());
							} else if (paraName.equals("plvl90")) {
								plvl90 = Double.valueOf(paramText.getText());
							}
						} else {
							paramText.setText(
									paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
						}
					}

					// Focusing any text in a row selects that nucleus in the combo. pw90 and
					// plvl90 are then reloaded for it before an accepted edit overwrites them.
					public void focusGained(FocusEvent e) {
						comboNucleus.setText(nucleusName);
					}
				});
			}
		}
		Label spacerLabel = new Label(itemGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
		spacerLabel.setLayoutData(SysConfigUtil.getGridData(true, 3));

		Composite btnComposite = new Composite(itemGroup, SWT.NONE);
		btnComposite.setLayout(new GridLayout(3, false));
		btnComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

		SWTUtil.createLabel(btnComposite, "", new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		Button addNucBtn = SysConfigUtil.creatButton(btnComposite, "", new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1), SWT.RIGHT);
		addNucBtn.setToolTipText("Add Nucleus");
		addNucBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "/resources/icons/addnuc25.png"));
		addNucBtn.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// The dialog works on the nucleus node of the current tree. On OK the whole pulse
				// group is rebuilt, so the new nucleus appears both in the combo and as a row.
				TreeNode nucleusNode = probeParamTreeNode.getChildren("nucleus");
				AddNucDialog dialog = new AddNucDialog(null, nucleusNode);
				if (dialog.open() == Window.OK) {
					createOrRedrawPulseGroup(probeParamTreeNode, true);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button calShapeBtn = SysConfigUtil.creatButton(btnComposite, "", new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1), SWT.RIGHT);
		calShapeBtn.setToolTipText("Calculate Other Pulses");
		calShapeBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "/resources/icons/analyze25.png"));
		calShapeBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Recomputes the four groups of the nucleus shown in the combo from the page's
				// pw90 and plvl90, then copies the updated node values into the existing texts.
				// Groups the nucleus doesn't have are skipped.
				final String nucleusName = comboNucleus.getText();
				TreeNode nucleusNode = pulseNode.getParent().getParent().getChildren(nucleusName);

				TreeNode shapedpulseNode = nucleusNode.getChildren("shaped");
				if (shapedpulseNode != null) {
					ShapePulseUtil.refreshShapedPulse(pw90, plvl90, shapedpulseNode);
					// refreshOtherPulseTexts finds its texts through the group maps. These hold
					// the tabs of the nucleus selected in the combo, which is the same nucleus
					// recomputed here.
					refreshOtherPulseTexts(shapedpulseNode);
				}

				TreeNode decpulseNode = nucleusNode.getChildren("decoupling");
				if (decpulseNode != null) {
					CompositePulseUtil.refreshShapedPulse(pw90, plvl90, decpulseNode);
					refreshOtherPulseTexts(decpulseNode);
				}

				TreeNode spinlockNode = nucleusNode.getChildren("spinlock");
				if (spinlockNode != null) {
					CompositePulseUtil.refreshShapedPulse(pw90, plvl90, spinlockNode);
					refreshOtherPulseTexts(spinlockNode);
				}

				TreeNode otherNode = nucleusNode.getChildren("other");
				if (otherNode != null) {
					CompositePulseUtil.refreshShapedPulse(pw90, plvl90, otherNode);
					refreshOtherPulseTexts(otherNode);
				}
				NMRLog.info("Calculate end.");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return itemGroup;
	}

	/**
	 * 根据pulseNode信息创建非pulsetabItem包含的内容
	 * 
	 * @param scroComp
	 * @param pulseNode
	 * @return
	 */
	private Composite createOtherPulseTabItem(final ScrolledComposite scroComp, final TreeNode pulseNode) {
		final Composite itemGroup = new Composite(scroComp, SWT.BORDER);
		itemGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Four columns: the shape name, then the pw, plvl and excitwidth texts, matching the three
		// values each shape node is read for.
		int colNum = 4;
		GridLayout gropLayout = new GridLayout(colNum, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		itemGroup.setLayout(gropLayout);
		switch (pulseNode.getName()) {
		case "shaped": {
			SysConfigUtil.createLabel(itemGroup, "", new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1), SWT.LEFT);
			SysConfigUtil.createLabel(itemGroup, "shapedpw [us]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "shapedplvl [dB]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "excitwidth [Hz]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			// The compare call runs before any text is built, so the texts created below show the
			// node values and highlight flags as the call leaves them.
			ShapePulseUtil.compareShapedPulse(pw90, plvl90, pulseNode);
			break;
		}
		case "decoupling": {
			SysConfigUtil.createLabel(itemGroup, "", new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1), SWT.LEFT);
			SysConfigUtil.createLabel(itemGroup, "decpw [us]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "decplvl [dB]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "excitwidth [Hz]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			CompositePulseUtil.compareShapedPulse(pw90, plvl90, pulseNode);
			break;
		}
		case "spinlock": {
			SysConfigUtil.createLabel(itemGroup, "", new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1), SWT.LEFT);
			SysConfigUtil.createLabel(itemGroup, "spinlockpw [us]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "spinlockplvl [dB]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "excitwidth [Hz]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			CompositePulseUtil.compareShapedPulse(pw90, plvl90, pulseNode);
			break;
		}
		case "other": {
			SysConfigUtil.createLabel(itemGroup, "", new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1), SWT.LEFT);
			SysConfigUtil.createLabel(itemGroup, "pw [us]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "plvl [dB]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			SysConfigUtil.createLabel(itemGroup, "excitwidth [Hz]", SysConfigUtil.getGridData(true, 1), SWT.CENTER);
			CompositePulseUtil.compareShapedPulse(pw90, plvl90, pulseNode);
			break;
		}
		}

		// Editable shapes come first, then a separator, then the non-editable ones. A second
		// separator appears only if at least one non-editable shape exists.
		List<TreeNode> paramNodes = pulseNode.getChildren();
		for (TreeNode shapeNode : paramNodes) {
			if (shapeNode.isEditAble()) {
				createOneShape(itemGroup, pulseNode, shapeNode);
			}
		}
		Label spacerLabel = new Label(itemGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
		spacerLabel.setLayoutData(SysConfigUtil.getGridData(true, colNum));

		boolean hasAdiabatic = false;
		for (TreeNode shapeNode : paramNodes) {
			if (!shapeNode.isEditAble()) {
				createOneShape(itemGroup, pulseNode, shapeNode);
				hasAdiabatic = true;
			}
		}
		if (hasAdiabatic) {
			Label ms = new Label(itemGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
			ms.setLayoutData(SysConfigUtil.getGridData(true, colNum));
		}

		// Three empty labels fill the first three columns, so the add button lands in the fourth.
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);

		Button addBtn = SysConfigUtil.creatButton(itemGroup, "", new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1,
				1), SWT.CENTER);
		addBtn.setToolTipText("Add");
		addBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "/resources/icons/add25.png"));
		addBtn.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				AddShapeDialog addShapeDialog = new AddShapeDialog(null, pulseNode, pw90, plvl90);

				// On OK the whole tab content is disposed and rebuilt from pulseNode. The group's
				// text map is cleared first, so createOneShape refills it with the new texts
				// instead of keeping entries for disposed ones.
				if (addShapeDialog.open() == Window.OK) {
					itemGroup.dispose();
					clearTextMap(pulseNode.getName());
					Composite newItemGroup = createOtherPulseTabItem(scroComp, pulseNode);
					scroComp.setContent(newItemGroup);
					Point size = newItemGroup.computeSize(-1, -1);
					scroComp.setMinSize(size.x, size.y);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		return itemGroup;
	}

	/**
	 * 创建一个脉冲的参数项
	 * 
	 * @param pComposite
	 * @param pulseNode
	 * @param shapeNode
	 */
	private void createOneShape(Composite pComposite, final TreeNode pulseNode, final TreeNode shapeNode) {
		// Adds one row: the shape name, then one text per child parameter. The list is registered
		// under the shape name only after all texts exist, in child order, which the index lookups
		// elsewhere rely on.
		SysConfigUtil.createLabel(pComposite, shapeNode.getName(), SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		List<Text> textList = new CopyOnWriteArrayList<Text>();
		List<TreeNode> childNodes = shapeNode.getChildren();
		for (final TreeNode childNode : childNodes) {
			String value = childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			final Text paramText = SysConfigUtil.createText(pComposite, SWT.BORDER, value,
					SysConfigUtil.getGridData(true, 1));
			textList.add(paramText);
			// Shows the node's highlight flag at creation. refreshOtherPulseTexts reapplies it
			// after recomputation.
			paramText.setBackground(childNode.isHighLight() ? redColor : null);
			// Non-editable children get read-only texts, so their focus-loss handler sees no
			// change.
			paramText.setEditable(childNode.isEditAble());
			final double minValue = Double.parseDouble(
					childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
			final double maxValue = Double.parseDouble(
					childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
			paramText.setToolTipText("min:" + minValue + " max:" + maxValue);

			paramText.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
					Pattern pattern = Pattern.compile("[-.\\d]*");
					Matcher matcher = pattern.matcher(e.text);
					if (matcher.matches()) {
						e.doit = true;
					} else {
						e.doit = false;
					}
				}
			});
			paramText.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {
					// Leaving a text without changing it does nothing, so an unchanged value never
					// triggers a recomputation.
					if (childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE)
							.equals(paramText.getText())) {
						return;
					}
					// A value that fails the type or range check is replaced by the stored
					// attribute, and the node is left untouched.
					if (!SysConfigUtil.vertifyParam(
							paramText.getText(),
							ParaValueType.getParameterType(childNode.getAttributes().get(
									ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE)), maxValue, minValue)) {
						paramText.setText(childNode.getAttributes().get(
								ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
					} else {
						String paraName = childNode.getAttributes().get(
								ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
						// The test for "shapedpw" must come before the "pw" suffix test, because
						// that name also ends in "pw". Shaped pulses go through ShapePulseUtil;
						// names such as decpw, spinlockpw or pw go through CompositePulseUtil. A
						// typed plvl is only marked red and triggers no recomputation.
						if ("shapedpw".equals(paraName)) {
							shapedpwTextChanged(shapeNode, paramText);
						} else if (paraName.endsWith("pw")) {
							decpwTextChanged(shapeNode, paramText);
						} else if (paraName.endsWith("plvl")) {
							paramText.setBackground(redColor);
						} else if ("excitwidth".equals(paraName)) {
							// excitwidth is handled per group: shaped pulses through the shape
							// helper, the other three groups through the composite helper.
							if (pulseNode.getName().equals("shaped")) {
								shapedExcitWidthChanged(shapeNode, paramText);
							} else if (pulseNode.getName().equals("decoupling") || pulseNode.getName().equals("spinlock")
									|| pulseNode.getName().equals("other")) {
								decExcitWidthChanged(shapeNode, paramText);
							}
						}

						// The stored value is read from the text after the handler ran, so a pw
						// the helper rewrote is saved in its recomputed form.
						childNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,
								paramText.getText());
					}
				}

				public void focusGained(FocusEvent e) {
				}
			});
		}
		String itemName = pulseNode.getName();
		// getTextMap returns null for "pulse", so this method is only meant for the four other
		// groups.
		Map<String, List<Text>> textMap = getTextMap(itemName);
		textMap.put(shapeNode.getName(), textList);
	}

	/**
	 * Rewrites every text of a group from its node values, pairing the i-th text with the i-th
	 * child. Each text also takes the node's highlight colour and editability.
	 */
	private void refreshOtherPulseTexts(TreeNode pulse_node) {
		if (pulse_node == null) {
			return;
		}
		String name = pulse_node.getName();
		Map<String, List<Text>> textMap = getTextMap(name);
		if (textMap == null) {
			return;
		}
		for (Entry<String, List<Text>> textEntry : textMap.entrySet()) {
			String shapeName = textEntry.getKey();
			List<Text> textList = textEntry.getValue();
			// Every shape name in the map must still be a child of pulse_node, otherwise shapeNode
			// is null here.
			TreeNode shapeNode = pulse_node.getChildren(shapeName);
			List<TreeNode> paraNodeList = shapeNode.getChildren();
			// A shape whose text count differs from its child count stops the refresh with
			// IllegalStateException. Shapes before it in the map have already been updated.
			if (textList.size() != paraNodeList.size()) {
				throw new IllegalStateException("Text and Treenode are not matched! ");
			}
			for (int i = 0; i < textList.size(); i++) {
				TreeNode paraNode = paraNodeList.get(i);
				Text text = textList.get(i);
				String valueStr = paraNode.getAttributes()
						.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				text.setText(valueStr);
				text.setBackground(paraNode.isHighLight() ? redColor : null);
				text.setEditable(paraNode.isEditAble());
			}
		}
	}

	/**
	 * When the helper accepts the new pw, it has already updated the shape's children. This reads
	 * them back by parameter name and writes pw into the edited text, plvl into text 1 and
	 * excitwidth into text 2, clearing any red mark. When the helper returns false, nothing is
	 * changed here.
	 */
	private void shapedpwTextChanged(TreeNode shapeNode, Text paramText) {
		if (ShapePulseUtil.shapedpwTextChanged(shapeNode, paramText.getText(), pw90, plvl90)) {
			String pwStr = "";
			String plvlStr = "";
			String bandWidthStr = "";
			for (TreeNode paraNode : shapeNode.getChildren()) {
				String name = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
				if ("shapedpw".equals(name)) {
					pwStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				} else if ("shapedplvl".equals(name)) {
					plvlStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				} else if ("excitwidth".equals(name)) {
					bandWidthStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}
			}

			// pw
			String shapeName = shapeNode.getName();
			paramText.setText(pwStr);
			paramText.setBackground(null);
			// plvl
			Text plvlText = shapePulseTextMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);
			// excitwidth
			Text widthText = shapePulseTextMap.get(shapeName).get(2);
			widthText.setText(bandWidthStr);
			widthText.setBackground(null);
		}
	}

	/**
	 * Same flow as shapedpwTextChanged, but it reads pw, plvl and excitwidth by child position 0,
	 * 1 and 2 instead of by name, and finds the texts through the map of the shape's parent group.
	 */
	private void decpwTextChanged(TreeNode shapeNode, Text paramText) {
		if (CompositePulseUtil.decpwTextChanged(shapeNode, paramText.getText(), pw90, plvl90)) {
			String pwStr = shapeNode.getChildren().get(0)
					.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String plvlStr = shapeNode.getChildren().get(1)
					.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String bandWidthStr = shapeNode.getChildren().get(2)
					.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);

			// pw
			paramText.setText(pwStr);
			paramText.setBackground(null);
			String shapeName = shapeNode.getName();
			Map<String, List<Text>> textMap = getTextMap(shapeNode.getParent().getName());
			// plvl
			Text plvlText = textMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);
			// excitwidth
			Text widthText = textMap.get(shapeName).get(2);
			widthText.setText(bandWidthStr);
			widthText.setBackground(null);
		}
	}

	private void shapedExcitWidthChanged(TreeNode shapeNode, Text paramText) {
		String value = paramText.getText();
		// The typed width is first normalised by PulseUtil.formatExcitWidth, and the formatted
		// text is what the helper receives. On success all three texts are refreshed from the
		// shape's children, the width included.
		paramText.setText(PulseUtil.formatExcitWidth(value));

		if (ShapePulseUtil.shapedExcitWidthChanged(shapeNode, paramText.getText(), pw90, plvl90)) {
			String pwStr = "";
			String plvlStr = "";
			String bandWidthStr = "";
			for (TreeNode paraNode : shapeNode.getChildren()) {
				String name = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
				if ("shapedplvl".equals(name)) {
					plvlStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				} else if ("shapedpw".equals(name)) {
					pwStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				} else if ("excitwidth".equals(name)) {
					bandWidthStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}
			}

			String shapeName = shapeNode.getName();
			Text pwText = shapePulseTextMap.get(shapeName).get(0);
			pwText.setText(pwStr);
			pwText.setBackground(null);

			Text plvlText = shapePulseTextMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);

			Text widthText = shapePulseTextMap.get(shapeName).get(2);
			widthText.setText(bandWidthStr);
			widthText.setBackground(null);
		}
	}

	/**
	 * Same flow for composite groups, but only pw and plvl are written back; the width text keeps
	 * its formatted value.
	 */
	private void decExcitWidthChanged(TreeNode shapeNode, Text paramText) {
		String bandWidthHz = paramText.getText();
		paramText.setText(PulseUtil.formatExcitWidth(bandWidthHz));

		if (CompositePulseUtil.decExcitWidthChanged(shapeNode, paramText.getText(), pw90, plvl90)) {
			String pwStr = shapeNode.getChildren().get(0)
					.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String plvlStr = shapeNode.getChildren().get(1)
					.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);

			String shapeName = shapeNode.getName();
			Map<String, List<Text>> textMap = getTextMap(shapeNode.getParent().getName());
			Text pwText = textMap.get(shapeName).get(0);
			pwText.setText(pwStr);
			pwText.setBackground(null);

			Text plvlText = textMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);

		}

	}

	/**
	 * Maps a group name to its text map. Any other name, including "pulse", yields null, which
	 * refreshOtherPulseTexts treats as nothing to refresh.
	 */
	private Map<String, List<Text>> getTextMap(String pulseName) {
		switch (pulseName) {
		case "shaped":
			return shapePulseTextMap;
		case "decoupling":
			return decPulseTextMap;
		case "spinlock":
			return spinlockPulseTextMap;
		case "other":
			return otherTextMap;
		default:
			break;
		}
		return null;
	}

	/**
	 * Clears only the map of the named group; an unknown name changes nothing.
	 */
	protected void clearTextMap(String pulseName) {
		switch (pulseName) {
		case "shaped":
			shapePulseTextMap.clear();
			break;
		case "decoupling":
			decPulseTextMap.clear();
			break;
		case "spinlock":
			spinlockPulseTextMap.clear();
			break;
		case "other":
			otherTextMap.clear();
			break;
		default:
			break;
		}
	}

	private void createPowerTabItem() {
		// Adds a tab that holds only a "Pending" label.
		Composite comp = SWTUtil.createCTabItem(cTabFolder, "Power", new GridLayout(2, false));
		SWTUtil.createLabel(comp, "Pending", SWTUtil.getGridData(2));
	}

	private void createSTMTabItem() {
		// The STM tab's content depends on whether the STM parameters report an extended VNA.
		stmComp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_STM, new GridLayout(1, false));
		createOrUpdateSTMGroupByVersion(STMParamsManager.getInstance().isExtentVNA());
	}

	/**
	 * Rebuilds the STM tab contents, so it can be called again when the version changes. It does
	 * nothing before content is loaded and logs when the tab hasn't been created. Version 2 opens
	 * the VNA calibration and automatic calibration dialogs; version 1 shows the STM views and
	 * asks for the PLC init file.
	 */
	public void createOrUpdateSTMGroupByVersion(boolean isV2) {
		if (!isContentLoaded) {
			return;
		}
		if (stmComp == null) {
			logger.error("stmComp is null");
			return;
		}
		for (Control child : stmComp.getChildren()) {
			child.dispose();
		}

		if (isV2) {
			Group groupV2 = SWTUtil.createGroup(stmComp, 0, Messages.SYSWIZARD_STM, SWTUtil.getFillGridData(),
					new GridLayout(2, false));
			Button vnaCabBtn = SWTUtil.creatButton(groupV2, Messages.SYSWIZARD_Calibration, SWTUtil.getGridData(1));
			SWTUtil.createLabel(groupV2, Messages.SYSWIZARD_CalibrateTheSTMUnit, SWTUtil.getGridData(1));
			vnaCabBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					VNACalibrateDialog dialog = new VNACalibrateDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				}

			});
			Button magiBtn = SWTUtil.creatButton(groupV2, "Magical", SWTUtil.getGridData(1));
			SWTUtil.createLabel(groupV2, "Fully automatic STM calibration", SWTUtil.getGridData(1));
			magiBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					VNAMagicalDialog dialog = new VNAMagicalDialog(Display.getCurrent().getActiveShell());
					dialog.open();
				}
			});
		} else {
			Group groupV1 = SWTUtil.createGroup(stmComp, 0, Messages.SYSWIZARD_STM, SWTUtil.getFillGridData(),
					new GridLayout(2, false));
			Button caBtn = SWTUtil.creatButton(groupV1, Messages.SYSWIZARD_Calibration, SWTUtil.getGridData(1));
			SWTUtil.createLabel(groupV1, Messages.SYSWIZARD_CalibrateTheSTMUnit, SWTUtil.getGridData(1));
			caBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					ViewsUtil.showSTMView();
					ViewsUtil.showSTMDisplayView();
				}

			});
			Button initBtn = SWTUtil.creatButton(groupV1, Messages.SYSWIZARD_Initialization, SWTUtil.getGridData(1));
			SWTUtil.createLabel(groupV1, Messages.SYSWIZARD_EditSTMParams, SWTUtil.getGridData(1));
			initBtn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					ViewsUtil.showSTMView();
					STMManager.getInstance().sendReadPLCInitFile();
				}

			});
		}
	}

	/**
	 * Temperature tab widgets. rowItem matches the table rows one to one and in the same order, so
	 * a table selection index is also an index into rowItem.
	 */
	private Combo correctionSampleCb;// 校正样品
	private Table table;
	private ShowCalibChart calibChart;
	private Text slopeTt = null, offsetTt = null, fileTt = null;
	private Combo comboNucleus = null;
	private List<CalibrateParamRowItem> rowItem = new ArrayList<CalibrateParamRowItem>();

	/**
	 * Lays out a six-column group: enable checkbox; file name with load and save-as; slope, offset
	 * and PID tuning; the sample combo; then the calibration table beside the chart, with add,
	 * delete and calculate buttons. The values shown are read from TempManager at build time.
	 */
	private void createTempTabItem() {
		Composite comp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Temp, new GridLayout(1, false));

		Group group = SWTUtil.createGroup(comp, 0, Messages.SYSWIZARD_Temp, new GridData(SWT.FILL, SWT.FILL, true, true),
				new GridLayout(6, false));
		Button caliBtn = SWTUtil.createButton(group, Messages.SYSWIZARD_EnableCalib, SWTUtil.getGridData(6), SWT.CHECK);
		caliBtn.setSelection(TempManager.getInstance().isCorrections());
		caliBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The change is saved and sent to temperature control immediately, not at wizard
				// save. The audit entry records the negated selection as the old value.
				TempManager.getInstance().setCorrections(caliBtn.getSelection());
				TempManager.getInstance().saveCalibrationConfig();
				CalibrationStatusChange(caliBtn.getSelection());
				AuditLogUtil.printParamUpdated("Temp->calibtrarion:", "" + !caliBtn.getSelection(), "" + caliBtn.getSelection());
			}
		});

		SWTUtil.createLabel(group, Messages.SYSWIZARD_Name, SWTUtil.getGridData(1));

		fileTt = SWTUtil.createText(group, SWT.READ_ONLY | SWT.BORDER, "defalut", SWTUtil.getGridData(3));
		fileTt.setText(TempManager.getInstance().getCalibraterFileName());

		Button loadBtn = SWTUtil.createButton(group, Messages.SYSWIZARD_Load, SWTUtil.getGridData(1), SWT.NONE);
		loadBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 文件对话框
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.SINGLE);
				dialog.setFilterExtensions(new String[] { "*.xml" });
				dialog.setFilterPath(TempFileUtil.getCalibrationFile().getAbsolutePath());
				String filepath = dialog.open();
				// Loading updates TempManager, saves its config and sends the new calibration info
				// before any widget changes. The audit reads fileTt before it is overwritten, so
				// it records the previous file name as the old value.
				if (filepath != null) {
					TempManager.getInstance().loadCalibrationParams(filepath);
					TempManager.getInstance().saveCalibrationConfig();
					TempManager.getInstance().updateCalibrationInfor(false);
					AuditLogUtil.printParamUpdated("Temp->calibtrarionFile:", fileTt.getText(),
							TempManager.getInstance().getCalibraterFileName());

					// 显示到目标
					slopeTt.setText("" + TempManager.getInstance().getSlope());
					offsetTt.setText("" + TempManager.getInstance().getOffset());
					fileTt.setText(TempManager.getInstance().getCalibraterFileName());
					correctionSampleCb.setText(TempManager.getInstance().getCorrectSample());
					CalibrationStatusChange(caliBtn.getSelection());
					drawingClibrationChart();
					updateTableView();
				}
			}
		});
		Button saveBtn = SWTUtil.createButton(group, Messages.SYSWIZARD_SaveAs, SWTUtil.getGridData(1), SWT.NONE);
		saveBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveCalibrationParam2File();
			}
		});

		// 1行
		SWTUtil.createLabel(group, Messages.SYSWIZARD_Slop, SWTUtil.getGridData(1));
		slopeTt = SWTUtil.createText(group, SWT.READ_ONLY | SWT.BORDER, "1", SWTUtil.getGridData(1));
		slopeTt.setText("" + TempManager.getInstance().getSlope());

		SWTUtil.createLabel(group, Messages.SYSWIZARD_Offset, SWTUtil.getGridData(1));
		offsetTt = SWTUtil.createText(group, SWT.READ_ONLY | SWT.BORDER, "0", SWTUtil.getGridData(1));
		offsetTt.setText("" + TempManager.getInstance().getOffset());
		Button pidBt = SWTUtil.createButton(group, Messages.SYSWIZARD_PIDTuning, SWTUtil.getGridData(2), SWT.NONE);
		pidBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// PID settings open only when the system status is 1 and the user holds the
				// Temperature Control permission. With a PLC the tuning dialog opens, otherwise
				// the setting dialog.
				int currstatus = NmrGlobal.getInstance().getSysStatus();
				if (currstatus != 1) {
					NMRLog.error("Pid setting should be started in idle status.");
					return;
				}
				if (!UserPermissionsUtil.hasPermissions("Temperature Control")) {
					UILogs.warn(UserPermissionsUtil.getPermisLog());
					MessageDialog.openWarning(null, "Warn", UserPermissionsUtil.getPermisLog());
					return;
				}
				if (TempUtil.isUsePLC()) {
					new PIDTuningDialog(Display.getDefault().getActiveShell()).open();
				} else {
					new PIDSettingDialog(Display.getDefault().getActiveShell()).open();
				}

			}
		});
		// 第二行左边
		correctionSampleCb = SWTUtil.createCombo(group, SWT.READ_ONLY, TempManager.getInstance().getCorrectSampleItem(),
				SWTUtil.getGridData(2));
		correctionSampleCb.setText(TempManager.getInstance().getCorrectSample());
		correctionSampleCb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only TempManager's current sample changes here. calculateCorreParams reads the
				// combo's selection index directly.
				TempManager.getInstance().setCorrectSample(correctionSampleCb.getText());
			}
		});

		SWTUtil.createLabel(group, "", SWTUtil.getGridData(4));
		// 校准表格
		table = new Table(group, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData calibData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		table.setLayoutData(calibData);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		final int rowHeight = 25;
		// Every table row is measured at a fixed 25 pixels.
		table.addListener(SWT.MeasureItem, new Listener() {
			public void handleEvent(Event event) {
				event.height = rowHeight;
			}
		});

		// Columns are the row number, the target temperature in degrees Celsius and the chemical
		// shift difference in ppm.
		String[] tableHeaders = {"No.", Messages.SYSWIZARD_Target + " (\u00b0C)", "\u0394\u03b4 (ppm)"};

		int[] tableWidths = {40, 75, 75};

		int index = 0;
		for (String headerString : tableHeaders) {
			TableColumn tableColumn = new TableColumn(table, SWT.CENTER);
			tableColumn.setText(headerString);
			tableColumn.setWidth(tableWidths[index]);
			index++;
		}
		// 校准图
		calibChart = new ShowCalibChart(group, SWT.NONE);
		calibChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		calibChart.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				calibChart.dispose();
			}
		});
		// 校准按钮
		Button addCalibParamsBt = SWTUtil.createButton(group, Messages.SYSWIZARD_Add, SWTUtil.getGridData(1), SWT.NONE);
		addCalibParamsBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new row is attached at an index equal to the list size before it was added,
				// which keeps rowItem and the table rows aligned. While the table holds fewer than
				// 14 rows, the grandparent composite is laid out again as well.
				int size = rowItem.size();
				CalibrateParamRowItem tableItem = new CalibrateParamRowItem();
				rowItem.add(tableItem);
				tableItem.attachToTable(table, size);
				if (size < 14) {
					table.getParent().getParent().layout();
				}
				table.notifyListeners(SWT.KeyDown, null);
				table.getParent().layout();
				table.layout();
			}
		});
		Button deleteCalibParamsBt = SWTUtil.createButton(group, Messages.SYSWIZARD_Delete, SWTUtil.getGridData(1),
				SWT.NONE);
		deleteCalibParamsBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected row from rowItem and from the table, then renumbers the
				// remaining rows from 1. Deleting row 2 of 4 leaves rows numbered 1, 2 and 3.
				int selectIndex = table.getSelectionIndex();
				if (selectIndex < 0) {
					return;
				}
				rowItem.get(selectIndex).dispose();
				rowItem.remove(selectIndex);

				// 重新写编号
				int i = 1;
				for (CalibrateParamRowItem rowItem : rowItem) {
					rowItem.getTableItem().setText(0, "" + i);// 带序号
					i++;
				}
				table.remove(selectIndex);
				table.notifyListeners(SWT.KeyDown, null);
				if (rowItem.size() < 14) {
					table.getParent().getParent().layout();
				}
			}
		});

		SWTUtil.createLabel(group, "", SWTUtil.getGridData(3));
		// 计算校准按钮
		Button calculateCorreParams = SWTUtil.createButton(group, Messages.SYSWIZARD_Calculate, SWTUtil.getGridData(1),
				SWT.NONE);
		calculateCorreParams.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				calculateCorreParams();
			}
		});
		// 显示校准图表
		drawingClibrationChart();
		updateTableView();
	}

	/**
	 * 计算校准数据
	 */
	protected void calculateCorreParams() {

		// 获取个数
		if (rowItem.size() < 2) {
			MessageDialog.openWarning(null, "Warning", "At least two sets of data are needed for calculation");
			return;
		}

		// TempManager's point map is cleared before the rows are checked, so an early return
		// leaves it holding only the rows read so far. Points are keyed by target temperature: two
		// rows with the same target keep only the last one in the map, while both still enter the
		// fit.
		Map<Double, List<Double>> tempParams = TempManager.getInstance().getCalibrateParamsMap();
		tempParams.clear();
		double axisX_in[] = new double[rowItem.size()];
		double axisY_in[] = new double[rowItem.size()];
		int i = 0;
		boolean isHighTempCalib = true;
		if (correctionSampleCb.getSelectionIndex() != 0) {
			isHighTempCalib = false;
		}
		for (CalibrateParamRowItem item : rowItem) {
			double settingTemp = item.getParamsData().getTargetTemp();
			double actualTemp = item.getParamsData().calculateSampleTemp(isHighTempCalib);
			double chemicalShift = item.getParamsData().getChemicalShiftDifference();
			// The row data returns -999 or -888 for the cases named in the two warnings. Either
			// one stops the calculation before anything is fitted.
			if (settingTemp == -999 || actualTemp == -999) {
				MessageDialog.openWarning(null, "Warning", "Please complete the data");
				return;
			} else if (actualTemp == -888) {
				MessageDialog.openWarning(null, "Warning",
						"The data is outside the correction range for low temperatures");
				return;
			}
			axisX_in[i] = settingTemp;
			axisY_in[i] = actualTemp;

			i++;
			// 添加
			List<Double> realData = new ArrayList<Double>();
			realData.add(actualTemp);
			realData.add(chemicalShift);
			tempParams.put(settingTemp, realData);
		}

		// With degree 1, params[0] is used as the offset and params[1] as the slope. Example:
		// targets 25 and 50 with sample temperatures 27 and 52 give slope 1 and offset 2.
		double params[] = TempUtil.PolyFit(axisX_in, axisY_in, 1);
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");

		File tempContent = SystemPathManager.getTemperature(CompManager.getInstance().getConsoleVersion());
		File paramsContent = new File(tempContent, "params");
		if (!paramsContent.exists()) {
			paramsContent.mkdirs();
		}
		Date date = new Date();
		String dateTime = dateFormater.format(date);
		String temp = "_HighTemp";
		if (!isHighTempCalib) {
			temp = "_LowTemp";
		}
		// The name is Cal_Params_ plus the date and _HighTemp or _LowTemp. If that file exists in
		// the params folder, the loop tries name(1), name(2) and so on until a free name is found.
		String name = "Cal_Params_" + dateTime + temp;
		String fileName = name;
		int k = 1;
		File file;
		while (true) {
			file = new File(paramsContent, fileName + ".xml");
			if (!file.exists()) {
				break;
			}
			fileName = name + "(" + k + ")";
			k++;
		}

		// The error value computed from the stored points and the fitted line is saved as 1 minus
		// that value.
		double errorValue = TempUtil.calculateErrorValue(tempParams, params[1], params[0]);
		TempManager.getInstance().setErrorValue(1 - errorValue);

		double slope = TempUtil.getKeepSpecifiedDecimalsValue(params[1], 5);
		double offset = TempUtil.getKeepSpecifiedDecimalsValue(params[0], 5);
		TempManager.getInstance().setSlope(slope);
		TempManager.getInstance().setOffset(offset);
		// Only the chosen name is recorded here, in TempManager and in fileTt. No file is written
		// by this method.
		TempManager.getInstance().setCalibraterFileName(file.getName());
		fileTt.setText(file.getName());
		slopeTt.setText(slope + "");
		offsetTt.setText(offset + "");

		drawingClibrationChart();
	}

	/**
	 * Tells temperature control whether correction is enabled and logs if that fails. When
	 * variable temperature is active, it starts heating again at TempManager's current target
	 * temperature.
	 */
	protected void CalibrationStatusChange(boolean selection) {
	
		if (!TempManager.getInstance().inforIfCalibrationForTempControl(selection)) {
			logger.error("notify xpctrl calibration config failed ");
		}

		if (TempManager.getInstance().isVarTemp()) {// 提示变温启动
			double targetTemp = TempManager.getInstance().getTargetTemp();
			TempManager.getInstance().startHeating(targetTemp);
		}
	}

	/**
	 * 另存 保存参数文件
	 */
	protected void saveCalibrationParam2File() {

		// 文件对话框
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		File paramsContent = TempFileUtil.getCalibrationFile();
		dialog.setFilterPath(paramsContent.getAbsolutePath());
		dialog.setFilterExtensions(new String[] { "*.xml" });
		dialog.setFilterNames(new String[] { "xml Files(*.xml)" });
		dialog.setFileName(fileTt.getText().trim());
		boolean done = false;
		String filepath = null;
		String fileName = "";
		while (!done) {
			filepath = dialog.open();
			if (filepath != null) {
				File f = new File(filepath);

				if (!f.getParent().equals(paramsContent.getAbsolutePath())) {// 要求一致
					MessageDialog.openError(getShell(), "Error", "Save failed. Please do not switch paths.");
					filepath = null;
					done = true;
				}
				fileName = f.getName();
				if (f.exists()) {
					done = MessageDialog.openQuestion(getShell(), "Tips",
							"The file already exists. Do you want to overwrite it?");
				} else {
					done = true;
				}

			} else { // user cancel the dialog
				done = true;
			}
		}
		// After a save, the file name becomes the active calibration file, the config is saved,
		// the points are written to the chosen path and temperature control is told to update its
		// calibration.
		if (filepath != null) {
			fileTt.setText(fileName);
			TempManager.getInstance().setCalibraterFileName(fileName);
			TempManager.getInstance().saveCalibrationConfig();
			
			TempManager.getInstance().saveParamstoFile(filepath);
			if (!TempManager.getInstance().updateCalibrationInfor(true)) {
				logger.error("send update calibration file failed");
			}
		}
	}

	/**
	 * 液位计标定参数，分氮和氦
	 */
	private void createLevelMeterTabItem() {
		// Builds nitrogen and helium sub-tabs. Each text shows the active value from
		// HeN2MeterParamManager, accepts positive numbers only (integers for time and current),
		// and on losing focus records non-empty text in paramsMap. Nothing reaches the manager
		// until saveHeN2CalParam runs.
		Composite comp = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_LevelMeter, new GridLayout(1, false));
		//分为氮和氦两个CTabFolder;
		CTabFolder ltb = new CTabFolder(comp, SWT.NONE);
		ltb.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// 氮液位计
		Composite nitrocomp=SWTUtil.createCTabItem(ltb, Messages.SYSWIZARD_Nitrogen, new GridLayout(1, false));
		Group group = SWTUtil.createGroup(nitrocomp, 0, Messages.SYSWIZARD_MeterCalib, SWTUtil.getFillGridData(), new GridLayout(5, false));
		SWTUtil.createLabel(group, "C Lower", SWTUtil.getGridData(1));
		// The literal given at creation is replaced at once by the active parameter value. The
		// same pattern is used for every text on this tab.
		final Text textN2LowCapasitor = SWTUtil.createText(group, SWT.BORDER, "250.1", SWTUtil.getGridData(1));
		textN2LowCapasitor.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textN2LowCapasitor.setText(HeN2MeterParamManager.getInstance().getActiveParam("n2lowcapasitor"));
		textN2LowCapasitor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textN2LowCapasitor.getText().isEmpty()) {
					paramsMap.put("n2lowcapasitor", textN2LowCapasitor.getText());
				}
			}
		});
		SWTUtil.createLabel(group, "pF", SWTUtil.getGridData(1));

		final Text textN2LowPercentage = SWTUtil.createText(group, SWT.BORDER, "0.1", SWTUtil.getGridData(1));
		textN2LowPercentage.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textN2LowPercentage
				.setText(HeN2MeterParamManager.getInstance().getActiveParam("n2lowpercentage"));
		SWTUtil.createLabel(group, "%", SWTUtil.getGridData(1));
		textN2LowPercentage.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textN2LowPercentage.getText().isEmpty()) {
					paramsMap.put("n2lowpercentage", textN2LowPercentage.getText());
				}
			}
		});
		SWTUtil.createLabel(group, "C Higher", SWTUtil.getGridData(1));
		final Text textN2HighCapasitor = SWTUtil.createText(group, SWT.BORDER, "450.1", SWTUtil.getGridData(1));
		textN2HighCapasitor.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textN2HighCapasitor
				.setText(HeN2MeterParamManager.getInstance().getActiveParam("n2highcapasitor"));
		SWTUtil.createLabel(group, "pF", SWTUtil.getGridData(1));
		textN2HighCapasitor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textN2HighCapasitor.getText().isEmpty()) {
					paramsMap.put("n2highcapasitor", textN2HighCapasitor.getText());
				}
			}
		});
		final Text textN2HighPercentage = SWTUtil.createText(group, SWT.BORDER, "99.8",
				SWTUtil.getGridData(1));
		textN2HighPercentage.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textN2HighPercentage
				.setText(HeN2MeterParamManager.getInstance().getActiveParam("n2highpercentage"));
		SWTUtil.createLabel(group, "%", SWTUtil.getGridData(1));
		textN2HighPercentage.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textN2HighPercentage.getText().isEmpty()) {
					paramsMap.put("n2highpercentage", textN2HighPercentage.getText());
				}
			}
		});
		// 氦液位计
		Composite heliumcomp=SWTUtil.createCTabItem(ltb, Messages.SYSWIZARD_Helinum, new GridLayout(1, false));
		Group groupH = SWTUtil.createGroup(heliumcomp, 0, Messages.SYSWIZARD_MeterCalib, SWTUtil.getFillGridData(), new GridLayout(5, false));
		SWTUtil.createLabel(groupH, "R Lower", SWTUtil.getGridData(1));
		// 电阻
		final Text textHeLowResistor = SWTUtil.createText(groupH, SWT.BORDER, "250.1", SWTUtil.getGridData(1));
		textHeLowResistor.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textHeLowResistor.setText(HeN2MeterParamManager.getInstance().getActiveParam("helowresistor"));
		SWTUtil.createLabel(groupH, "\u03A9", SWTUtil.getGridData(1));
		textHeLowResistor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textHeLowResistor.getText().isEmpty()) {
					paramsMap.put("helowresistor", textHeLowResistor.getText());
				}
			}
		});

		final Text textHeLowPercentage = SWTUtil.createText(groupH, SWT.BORDER, "0.1", SWTUtil.getGridData(1));
		textHeLowPercentage.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textHeLowPercentage
				.setText(HeN2MeterParamManager.getInstance().getActiveParam("helowpercentage"));
		SWTUtil.createLabel(groupH, "%", SWTUtil.getGridData(1));
		textHeLowPercentage.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textHeLowPercentage.getText().isEmpty()) {
					paramsMap.put("helowpercentage", textHeLowPercentage.getText());
				}
			}
		});

		SWTUtil.createLabel(groupH, "R Higher", SWTUtil.getGridData(1));
		final Text textHeHighResistor = SWTUtil.createText(groupH, SWT.BORDER, "450.1",
				SWTUtil.getGridData(1));
		textHeHighResistor.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textHeHighResistor.setText(HeN2MeterParamManager.getInstance().getActiveParam("hehighresistor"));
		SWTUtil.createLabel(groupH, "\u03A9", SWTUtil.getGridData(1));
		textHeHighResistor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textHeHighResistor.getText().isEmpty()) {
					paramsMap.put("hehighresistor", textHeHighResistor.getText());
				}
			}
		});
		final Text textHeHighPercentage = SWTUtil.createText(groupH, SWT.BORDER, "99.8",
				SWTUtil.getGridData(1));
		textHeHighPercentage.addVerifyListener(VerifyListenerUtils.getPositiveFloatVerifyListener());
		textHeHighPercentage
				.setText(HeN2MeterParamManager.getInstance().getActiveParam("hehighpercentage"));
		SWTUtil.createLabel(groupH, "%", SWTUtil.getGridData(1));
		textHeHighPercentage.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textHeHighPercentage.getText().isEmpty()) {
					paramsMap.put("hehighpercentage", textHeHighPercentage.getText());
				}
			}
		});
		// Measure
		Group groupP = SWTUtil.createGroup(heliumcomp, 0, Messages.SYSWIZARD_MeasureParams, SWTUtil.getFillGridData(), new GridLayout(3, false));
		SWTUtil.createLabel(groupP, "Measuring Time", SWTUtil.getGridData(1));
		final Text textMeasuringTime = SWTUtil.createText(groupP, SWT.BORDER, "9", SWTUtil.getGridData(1));
		textMeasuringTime.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		textMeasuringTime.setText(HeN2MeterParamManager.getInstance().getActiveParam("hemaxtime"));
		SWTUtil.createLabel(groupP, "s", SWTUtil.getGridData(1));
		textMeasuringTime.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textMeasuringTime.getText().isEmpty()) {
					paramsMap.put("hemaxtime", textMeasuringTime.getText());
				}
			}
		});

		SWTUtil.createLabel(groupP, "Measuring Current", SWTUtil.getGridData(1));
		final Text textMeasuringCurrent = SWTUtil.createText(groupP, SWT.BORDER, "106", SWTUtil.getGridData(1));
		textMeasuringCurrent.addVerifyListener(VerifyListenerUtils.getPositiveIntVerifyListener());
		textMeasuringCurrent.setText(HeN2MeterParamManager.getInstance().getActiveParam("hemaxcurrent"));
		SWTUtil.createLabel(groupP, "mA", SWTUtil.getGridData(1));
		textMeasuringCurrent.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!textMeasuringCurrent.getText().isEmpty()) {
					paramsMap.put("hemaxcurrent", textMeasuringCurrent.getText());
				}
			}
		});
		// The nitrogen sub-tab is shown first.
		ltb.setSelection(0);
	}

	/**
	 * Writes the probe tree to the parameter file of the current probe model, then sends the same
	 * XML to the controller. If writing the file fails, the controller is not updated.
	 */
	private void saveProbeParamFile() {
		String probeModel = CompManager.getInstance().getHardwareModel("probe");
		File uiProbParamPath = new File(
				SystemPathManager.getProbePath(NMRGlobal.getInstance().getConsoleVersion(), probeModel),
				ProbeConstants.Probe_Param_File);
		if (probeParamTreeNode == null) {
			logger.error("failed to read probeparam.xml");
			return;
		}
		// The Hz to ppm conversion runs on a deep clone, so the tree the tabs keep editing stays
		// in its own units.
		TreeNode tempTreeNode = probeParamTreeNode.deepClone();
		PulseUtil.hzToPPMTreeNode(tempTreeNode);
		AuditLogUtil.printProbeParamUpdated(tempTreeNode);
		if (!SysConfigUtil.saveTreeNodeToXML(tempTreeNode, uiProbParamPath.getAbsolutePath(),
				ProbeConstants.Probe_Param_File)) {
			NMRLog.error(Messages.InitSysConfig_Error_Failed_Save_Porb_Params);
			logger.error("Failed to save probehead parameters.");
			return;
		}

		if (tempTreeNode != null) {
			String probeParamsXml = SysConfigUtil.getXmlDoc(tempTreeNode);
			if (!probeParamsXml.isEmpty()) {
				ServicesUtil.updateCtrlConfig("probeParamsConfig", probeParamsXml);
			}
		}
	}

	/**
	 * Applies the recorded level meter values to the manager's active set and to its non-global
	 * parameter set. Each old value is read before it is overwritten, so a single audit entry
	 * lists every changed name with its old and new value. Keys without a recorded value are
	 * untouched and produce no audit.
	 */
	private void saveHeN2CalParam() {
		String[] keys = new String[] { "n2lowcapasitor", "n2lowpercentage",
				"n2highcapasitor", "n2highpercentage", "helowresistor",
				"helowpercentage", "hehighresistor", "hehighpercentage",
				"hemaxtime", "hemaxcurrent", };
		List<String> paramNames = new ArrayList<String>();
		List<String> oldValues = new ArrayList<String>();
		List<String> newValues = new ArrayList<String>();
		for (String key : keys) {
			if (paramsMap.containsKey(key)) {
				String value = (String) paramsMap.get(key);
				paramNames.add(key);
				oldValues.add(HeN2MeterParamManager.getInstance().getActiveParam(key));
				newValues.add(value);
				HeN2MeterParamManager.getInstance().saveToActiveParam(key, value);
				HeN2MeterParamManager.getInstance().getNonGlobalParamsSet().getParameter(key).setValue(value);
			}
		}
		if(paramNames.size() > 0) {
			AuditLogUtil.printParamUpdated("HeN2Calibration", paramNames, oldValues, newValues);
		}
	}

	private void drawingClibrationChart() {
		// Does nothing until the temperature tab has created the chart.
		if (calibChart != null) {
			calibChart.drawingClibrationPointsAndLine();
			calibChart.redraw();
		}
	}

	/**
	 * 显示或刷新到数据表格
	 */
	private void updateTableView() {
		// Rebuilds every row from TempManager's point map. The key is the target temperature and
		// index 1 of the value is the chemical shift difference, matching how calculateCorreParams
		// stores [sample temperature, shift]. Old row items are disposed and the table emptied
		// first, so rowItem and the table stay aligned.
		if (table != null) {
			Map<Double, List<Double>> datas = TempManager.getInstance().getCalibrateParamsMap();
			for (CalibrateParamRowItem rowItems : rowItem) {
				rowItems.dispose();;
			}
			rowItem.clear();
			table.removeAll();

			int i = 0;
			for (Entry<Double, List<Double>> entrys : datas.entrySet()) {
				CalibrateParamsData data = new CalibrateParamsData(entrys.getKey(), entrys.getValue().get(1));
				CalibrateParamRowItem tableItem = new CalibrateParamRowItem(data);
				rowItem.add(tableItem);
				tableItem.attachToTable(table, i);
				i++;
			}
			if (rowItem.size() < 14) {
				table.getParent().getParent().layout();
			}
			table.notifyListeners(SWT.KeyDown, null);
			table.getParent().layout();
			table.layout();
		}
	}

	/**
	 * Lock state. digitalLockParams is replaced by each controller reply; edits set
	 * isDigitalLockChange and append audit text to digitalLockChangeStrSB, and
	 * saveDigitalLockParam sends the list and resets both.
	 */
	private TableViewer lockTableView = null;
	private Table lockTable = null;
	private List<DigitalLockModel> digitalLockParams = null;
	private StringBuilder digitalLockChangeStrSB = new StringBuilder();
	private boolean isDigitalLockChange = false;
	
	/**
	 * 创建Digital内锁界面
	 */
	private void createLockItem() {
		// Builds the lock table with a name column and nine parameter columns, binds it to
		// digitalLockParams (null until a reply arrives) and attaches a right-click menu.
		Composite composite = SWTUtil.createCTabItem(cTabFolder, Messages.SYSWIZARD_Lock, new GridLayout(2, false));
		lockTableView = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		lockTable = lockTableView.getTable();
		lockTable.setHeaderVisible(true);
		lockTable.setLinesVisible(false);
		lockTable.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 2, 1));

		TableColumn solventsNameColumn = new TableColumn(lockTable, SWT.NONE);
		solventsNameColumn.setText(Messages.SolventTable_name);
		solventsNameColumn.setWidth(100);

		// LockPhase
		TableColumn lockPhaseColumn = new TableColumn(lockTable, SWT.NONE);
		lockPhaseColumn.setText("LockPhase");
		lockPhaseColumn.setResizable(true);
		lockPhaseColumn.setWidth(90);
		lockPhaseColumn.setAlignment(SWT.CENTER);

		// LockGain
		TableColumn lockGainColumn = new TableColumn(lockTable, SWT.NONE);
		lockGainColumn.setText("LockGain");
		lockGainColumn.setWidth(90);
		lockGainColumn.setAlignment(SWT.CENTER);

		// lockPower
		TableColumn lockPowerColumn = new TableColumn(lockTable, SWT.NONE);
		lockPowerColumn.setText("LockPower");
		lockPowerColumn.setWidth(90);
		lockPowerColumn.setAlignment(SWT.CENTER);
		
		
		//MAXLockPower
		TableColumn maxLockPowerColumn = new TableColumn(lockTable, SWT.NONE);
		maxLockPowerColumn.setText("MaxLockPower");
		maxLockPowerColumn.setWidth(90);
		maxLockPowerColumn.setAlignment(SWT.CENTER);
		
		//Lock_Filter
		TableColumn lockFilterColumn = new TableColumn(lockTable, SWT.NONE);
		lockFilterColumn.setText("LoopFilter");
		lockFilterColumn.setWidth(90);
		lockFilterColumn.setAlignment(SWT.CENTER);
		//LoopChan
		TableColumn lockChanColumn = new TableColumn(lockTable, SWT.NONE);
		lockChanColumn.setText("LoopChan");
		lockChanColumn.setWidth(90);
		lockChanColumn.setAlignment(SWT.CENTER);
		// P
		TableColumn PColumn = new TableColumn(lockTable, SWT.NONE);
		PColumn.setText("P");
		PColumn.setWidth(80);
		PColumn.setAlignment(SWT.CENTER);
		// I
		TableColumn IColumn = new TableColumn(lockTable, SWT.NONE);
		IColumn.setText("I");
		IColumn.setWidth(80);
		IColumn.setAlignment(SWT.CENTER);
		// D
		TableColumn DColumn = new TableColumn(lockTable, SWT.NONE);
		DColumn.setText("D");
		DColumn.setWidth(80);
		DColumn.setAlignment(SWT.CENTER);

		lockTableView.setContentProvider(new configTableViewerProvider());
		lockTableView.setLabelProvider(new SolventsLockTableViewerLabelProvider());
		lockTableView.setInput(digitalLockParams);

		lockTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Button 3 is the right mouse button. The previous menu, kept under the "lockMenu"
				// data key, is disposed so the table owns one menu at a time.
				if (e.button == 3){
					Object oldMenu = lockTable.getData("lockMenu");
					if (oldMenu instanceof Menu) {
						((Menu) oldMenu).dispose();
					}
					Menu menu = new Menu(lockTable);
					lockTable.setData("lockMenu", menu);
					MenuItem editItem = new MenuItem(menu, SWT.PUSH);
					editItem.setText(Messages.DigitalSolventEdit);
					// Each menu action works on whichever row is selected when the item is chosen.
					editItem.addListener(SWT.Selection, event -> {
						int selIndex = lockTable.getSelectionIndex();
						if (selIndex >= 0) {
							DigitalLockModel model = (DigitalLockModel) lockTable.getItem(selIndex).getData();
							openLockEditDialog(model);
						}
					});
					MenuItem applyItem = new MenuItem(menu, SWT.PUSH);
					applyItem.setText(Messages.DigitalSolventApply);
					applyItem.addListener(SWT.Selection, event -> {
						int selIndex = lockTable.getSelectionIndex();
						if (selIndex >= 0) {
							DigitalLockModel model = (DigitalLockModel) lockTable.getItem(selIndex).getData();
							String settingSolvent = model.getSolventName();
							// Apply sends the row's parameters to the controller immediately, not
							// at wizard save.
							sendSolventDigitalParams(settingSolvent,model.getParams());
						}
					});
					MenuItem saveAllItem = new MenuItem(menu, SWT.PUSH);
					saveAllItem.setText(Messages.DigitalSolventSaveToAll);
					saveAllItem.addListener(SWT.Selection,event -> {
						int selIndex = lockTable.getSelectionIndex();
						if (selIndex >= 0) {
							DigitalLockModel model = (DigitalLockModel) lockTable.getItem(selIndex).getData();
							// refresh asks the controller for the lock parameters again, so the
							// table shows what the controller now holds.
							if (saveLockSolventParamToAll(model)) {
								refresh();
							}
						}
					});
					// disable apply menu
					int selIndex = lockTable.getSelectionIndex();
					if (selIndex >= 0) {
						DigitalLockModel model = (DigitalLockModel) lockTable.getItem(selIndex).getData();
						String globalSolvent = NmrGlobal.getInstance().getSolvent();
						String settingSolvent = model.getSolventName();
						if (!settingSolvent.equals(globalSolvent)) {
							applyItem.setEnabled(false);
						}
					}
					Point pt = new Point(e.x, e.y);
					menu.setLocation(lockTable.toDisplay(pt));
					menu.setVisible(true);
				}
			}
		});
		changeView();
	}
	
	/**
	 * Runs only after an edit. The whole list is serialized and sent, the accumulated change text
	 * goes to the audit log, then the buffer and flag are reset so the next save sends nothing
	 * unless something changes.
	 */
	private void saveDigitalLockParam() {
		if(isDigitalLockChange){
			String digitalLockContents = SysConfigUtil.getXmlDoc(digitalLockParams);
			ServicesUtil.updateCtrlConfig("digitalLockParam", digitalLockContents);
			AuditsysLog.audit(digitalLockChangeStrSB.toString());
			digitalLockChangeStrSB = new StringBuilder();
			isDigitalLockChange = false;
		}
	}


	/**
	 * Shades rows at even indices (0, 2, 4, ...) in pale blue; odd rows keep the default
	 * background. It is called after each new input is set on the viewer.
	 */
	private void changeView() {
		TableItem[] items = lockTable.getItems();
		for (int i = 0; i < items.length; i++) {
			if (i % 2 != 1) {
				items[i].setBackground(ResourcesBuffer.getColor(224, 224, 243));
			}

		}
	}
	
	@Override
	public void handleHttpData(int info, Object data, Object minor) {
		// Only info code 265 is handled; data names the config and minor holds its contents.
		// Parsing and sorting run on the calling thread, and widget updates are posted to the
		// display thread with asyncExec.
		if (info == 265) {
			String typeName = String.valueOf(data);
			String contents = String.valueOf(minor);
			if ("digitalLockParam".equals(typeName)) {
				digitalLockParams = SysConfigUtil.parseContentsForDigitalLock(contents);
				// The lock list is sorted by solvent name before it is displayed.
				digitalLockParams = digitalLockParams.stream()
						.sorted(Comparator.comparing(DigitalLockModel::getSolventName)).collect(Collectors.toList());
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Skips the update while the lock tab doesn't exist. refresh builds the
						// tab and requests the data again.
						if (digitalLockParams != null && lockTableView != null) {
							lockTableView.setInput(digitalLockParams);
							changeView();
							lockTable.layout();
						}
					}
				});
			}else if (typeName.equals("gradCalibrate.xml")) {
				LinkedHashMap<String,LinkedHashMap<String,Parameter>> result = GradCalibrationUtil.parseContents(contents);
				// A reply that can't be parsed leaves the previous gradient map in place. The UI
				// is synced only if the gradient widgets exist and aren't disposed; on non-Q2
				// consoles they are never created.
				if (result != null) {
					gradCalParamsMap = result;
					Display.getDefault().asyncExec(() -> {
						if (isEnableGradCal != null && !isEnableGradCal.isDisposed()
								&& gradthrValueText != null && !gradthrValueText.isDisposed()) {
							syncGradCalParamToUI();
						}
					});
				}
			}
		}
	}

	/**
	 * Looks up the experiment control service through the OSGi context, registers this page for
	 * code 265 and then releases the service reference. Any missing step is logged and ends the
	 * call without registering.
	 */
	private void addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}

		if (!expCtrlService.addHttpDataListener(265, this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}

	/**
	 * Unregisters this page, following the same lookup and release steps as addHttpListener.
	 */
	private void removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			logger.error("osgi context is null");
			return;
		}

		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			logger.error("experiment control service reference is not found");
			return;
		}

		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			logger.error("experiment control service is not found");
			return;
		}

		if (!expCtrlService.removeHttpDataListener(this)) {
			logger.error("failed to add status listener to Experiment Controller");
		}
		Activator.getOsgiContext().ungetService(ref);
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregistering happens after the parent's dispose.
		removeHttpListener();
	}

	@Override
	protected void refresh() {
		// With a Digital lock, it requests the lock parameters (the reply refills the table
		// through handleHttpData) and builds the lock tab if missing. Otherwise it removes the
		// lock tab, found by its title, and clears lockTableView so a later refresh can rebuild
		// it.
		if(CompManager.getInstance().getLock().type.equals("Digital")) {
			ServicesUtil.askCtrlConfig("digitalLockParam");	
			if(lockTableView == null) {
				createLockItem();
				cTabFolder.redraw();
				cTabFolder.layout();
			}
		}else {
			if(lockTableView != null) {
				for (CTabItem cTabItem : cTabFolder.getItems()) {
					if(cTabItem.getText().equals(Messages.SYSWIZARD_Lock)) {
						cTabItem.getControl().dispose();
						cTabItem.dispose();
						cTabFolder.layout();
						lockTableView = null;
					}
				}
			}
		}
	}
	
	/**
	 * Edits the row at the current table selection. When the dialog returns OK with edits, the
	 * change flag is set and one audit segment per edited parameter is appended, for example
	 * "Update parameters for D2O : LockGain|10, 12|". The table is then reloaded from the same
	 * list.
	 */
	private void openLockEditDialog(DigitalLockModel model) {
		int sellnices = lockTable.getSelectionIndex();
		DigitalLockModel digitalLockModel = (DigitalLockModel) lockTable.getItem(sellnices).getData();
		EditDigitalLockDialog dialog = new EditDigitalLockDialog(getShell(), digitalLockModel);
		if (dialog.open() == Window.OK) {
			Map<String, String> editRes = dialog.getEditRes();
			if(editRes.size() > 0) {
				isDigitalLockChange = true;
				for (String paramName : editRes.keySet()) {
					String oldValue = digitalLockModel.getParams()
							.get(paramName).getStringValue();
					String newValue = editRes.get(paramName);
					digitalLockChangeStrSB.append("Update parameters for "+digitalLockModel.getSolventName()+" : ").append(paramName+"|"+oldValue+", "+newValue+"|");
				}
				lockTableView.setInput(digitalLockParams);
				changeView();
				lockTable.layout();
			}
		}
	}
	
	/**
	 * Offers every column title except the first (solvent name). The command is the solvent name
	 * followed by a name,value pair for each chosen parameter the model has, for example
	 * "D2O,LockGain,12,P,3,". Choosing nothing returns true without sending; only a missing OSGi
	 * context, reference or service returns false.
	 */
	private boolean saveLockSolventParamToAll(DigitalLockModel model) {
		List<String> titles = new ArrayList<>();
		for (int i = 1; i < lockTable.getColumnCount(); i++) {
			titles.add(lockTable.getColumn(i).getText());
		}
		SaveDigitalLockDialog dialog = new SaveDigitalLockDialog(getShell(), titles);
		if (dialog.open() == Window.OK) {
			Map<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> allParams = model.getParams();
			String cmd = model.getSolventName() + ",";
			Set<String> selectParams = dialog.getSelectedParams();
			if (selectParams.isEmpty()) {
				return true;
			}
			for (String name : selectParams) {
				if (allParams.containsKey(name)) {
					cmd += name + "," + allParams.get(name).getStringValue() + ",";
				}
			}
			if (Activator.getOsgiContext() == null) {
				logger.error("osgi context is null");
				return false;
			}
			
			ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
			if (ref == null) {
				logger.error("experiment control service reference is not found");
				return false;
			}

			IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
			if (expCtrlService == null) {
				logger.error("experiment control service is not found");
				return false;
			}
			
			// Sends the command through the controller's digital parameter call under the
			// "saveLockParamToAll" action. A false result is only logged, and the method still
			// returns true.
			if (!expCtrlService.controlDigitalParam("saveLockParamToAll", cmd)) {
				logger.error("failed to add status listener to Experiment Controller");
			}
			Activator.getOsgiContext().ungetService(ref);
			return true;
		}
		return true;
	}
	
	/**
	 * 下发选中溶剂的内锁参数
	 * @param solvent
	 * @param paramMap
	 * @return 是否下发成功
	 */
	public boolean sendSolventDigitalParams(String solvent,
			LinkedHashMap<String, com.solrotra.nmr.core.datacenter.parameter.Parameter> paramMap) {
		// Converts each parameter into a DigitalParam holding its type and string value, keeping
		// the map's order, and hands the set to the controller for the solvent. It returns false
		// only when the service reference or the service can't be found.
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
        if (ref == null) {
        	logger.error("ref == null");
            return false;
        }

        IExpCtrlInterf expCtrlService = (IExpCtrlInterf)Activator.getOsgiContext().getService(ref);
        if (expCtrlService == null) {
        	logger.error("expCtrlService == null");
            return false;
        }
        
        LinkedHashMap<String,DigitalParam> solventParams = new LinkedHashMap<>();
        for (String name : paramMap.keySet()) {
			com.solrotra.nmr.core.datacenter.parameter.Parameter parameter = paramMap.get(name);
			DigitalParam  digitalParam = new  DigitalParam();
			digitalParam.type = String.valueOf(parameter.getType());
			digitalParam.setValue(parameter.getStringValue());
			solventParams.put(name, digitalParam);
		}
		expCtrlService.sendLockSolventDigitalParam(solvent, solventParams);
        Activator.getOsgiContext().ungetService(ref);
        return true;
	}

	/*******
	 * Q2控制台梯度校准******************************************************
	 */
	private Button isEnableGradCal;
	private Text gradthrValueText;
	private LinkedHashMap<String, LinkedHashMap<String, Parameter>> gradCalParamsMap = null;

	/**
	 * Uses ten equal columns. The first row holds the label (2 columns), the checkbox (1) and a
	 * spacer (7); the second holds the threshold label (2), the text (2) and the unit (1). The
	 * final sync fills the widgets if the reply has already arrived.
	 */
	private void creatGradCalItem() {
		Composite comp = SWTUtil.createCTabItem(cTabFolder, Messages.GradCal_Grad, new GridLayout(1, false));
		Group group = new Group(comp, SWT.NONE);
		group.setText(Messages.GradCal_StaticCurrent);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL,  true, false));
		GridLayout groupLayout = new GridLayout(10, true);
		group.setLayout(groupLayout);

		Label valueLabel = new Label(group, SWT.RIGHT);
		valueLabel.setText(Messages.GradCal_Calibrate);
		GridData gd = new GridData(SWT.END, SWT.CENTER, true, false, 2, 1);
		valueLabel.setLayoutData(gd);

		isEnableGradCal = new Button(group, SWT.CHECK);
		GridData autoData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		isEnableGradCal.setLayoutData(autoData);
		isEnableGradCal.setEnabled(false);

		Label spacer = new Label(group, SWT.NONE);
		GridData tfData = new GridData(SWT.FILL, SWT.CENTER, true, true, 7, 1);
		spacer.setLayoutData(tfData);

		Label thresholdLabel = new Label(group, SWT.RIGHT);
		thresholdLabel.setText(Messages.GradCal_Threshold);
		GridData ltfData = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1);
		thresholdLabel.setLayoutData(ltfData);
		gradthrValueText = new Text(group, SWT.BORDER | SWT.CENTER);
		gradthrValueText.setText("-.-");
		GridData ithrData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gradthrValueText.setLayoutData(ithrData);
		addNumberInputValidation(gradthrValueText);
		gradthrValueText.setEnabled(false);

		Label maLabel = new Label(group, SWT.LEFT);
		maLabel.setText("\u03bcA");
		GridData maData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		maLabel.setLayoutData(maData);
		syncGradCalParamToUI();
	}

	/**
	 * Reads Calibrate and Threshold from the RealTime entry of the RealTime group. Any failure,
	 * such as the map still being null, is caught and logged, and the widgets stay disabled. A
	 * missing Calibrate attribute reads as false.
	 */
	private void syncGradCalParamToUI() {
		try {
			LinkedHashMap<String,String> paramMap = gradCalParamsMap.get("RealTime")
					.get("RealTime").getAttributes();
			boolean isEnableCal = Boolean.valueOf(paramMap.get("Calibrate"));
			String thrValue = paramMap.get("Threshold");
			isEnableGradCal.setSelection(isEnableCal);
	        gradthrValueText.setText(thrValue);
	        isEnableGradCal.setEnabled(true);
	        gradthrValueText.setEnabled(true);
		} catch (Exception e) {
			UILogs.error("Get GradCalParams failed");
		}
    }

    /**
     * The last valid text is stored on the widget itself. The verify listener refuses a non-digit
     * fragment and restores the stored text after the event finishes; any other edit that leaves
     * only digits becomes the stored text.
     */
    private void addNumberInputValidation(Text text) {
        // 存储最后一个有效值
        String initialValue = text.getText();
        // The starting text "-.-" is stored as the first valid value, so until a digit-only value
        // is accepted, a rejected edit restores "-.-".
        text.setData("lastValidValue", initialValue);
        // 添加校验监听器
        text.addVerifyListener(new VerifyListener() {
            @Override
            public void verifyText(VerifyEvent e) {
                // 检查新输入是否为正整数，允许空字符串（删除）用于编辑过程
                if (!e.text.isEmpty() && !e.text.matches("\\d+")) {
                    e.doit = false; // 拒绝无效输入
                    // 异步恢复文本
                    Display.getCurrent().asyncExec(() -> {
                    	String lastValid = (String) text.getData("lastValidValue");
                        if (lastValid != null) {
                            text.setText(lastValid);
                        }
                    });
                } else {
                    // 新值有效，更新最后有效值
                	String current = text.getText();
                	// Builds the text the edit would produce: current "12" with "5" inserted at
                	// position 1 gives "152". It is stored only if it is all digits, so a deletion
                	// that leaves "" passes but isn't stored.
                	String newValue = current.substring(0, e.start) + e.text + current.substring(e.end);
                	if (newValue.matches("\\d+")) {
                		text.setData("lastValidValue", newValue);
                	}
                }
            }
        });
        // 添加焦点丢失监听器，处理焦点转移
        text.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // 焦点丢失时验证并同步
            	validateAndSync(text);
            }
        });
        // 添加回车键监听器
        text.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // 按下回车键时验证并同步
                if (e.character == SWT.CR) {
                	validateAndSync(text);
                }
            }
        });
    }

    // 验证输入值并同步最后有效值
    private void validateAndSync(Text text) {
        // Runs on focus loss and on Enter. An all-digit text becomes the stored value; anything
        // else, including an empty text, is replaced by the stored one.
        String currentValue = text.getText();
        // 验证值是否为有效的正整数
        if (!currentValue.isEmpty() && currentValue.matches("\\d+")) {
            // 值有效，更新最后有效值
        	text.setData("lastValidValue", currentValue);
        } else {
            // 值无效，恢复到最后一个有效值
            String lastValid = (String) text.getData("lastValidValue");
            if (lastValid != null) {
            	text.setText(lastValid);
            }
        }
    }
    
	/**
	 * Works only on Q2 consoles and only once the gradient map has arrived. It writes the checkbox
	 * state and threshold text into the RealTime attributes of the shared map, serializes the
	 * whole map and sends it. It returns false when the console isn't Q2, when the map or its
	 * RealTime entry is missing, or when serialization gives an empty result.
	 */
	private boolean saveGradCalParam() {
		if( !NMRGlobal.getInstance().isQ2ConsoleVersion())
			return false;
		if (gradCalParamsMap == null){
			logger.error("save GradParam Failed, gradCalParamsMap == null.");
			return false;
		}
		String isEnableCal =  String.valueOf(isEnableGradCal.getSelection());
		String thrValue = gradthrValueText.getText();
		String groupName = "RealTime";
		String nodeName = "RealTime";
		if (gradCalParamsMap.containsKey(groupName) && 
				gradCalParamsMap.get(groupName).containsKey(nodeName)) {
			LinkedHashMap<String,String> gradParam = gradCalParamsMap.get(groupName)
					.get(nodeName).getAttributes();
			// These values change the attributes inside gradCalParamsMap itself, so the map keeps
			// them even if sending fails.
			gradParam.put("Calibrate", isEnableCal);
			gradParam.put("Threshold", thrValue);
			String gradCalParamStr = GradCalibrationUtil.getXmlDoc(gradCalParamsMap);
			if (gradCalParamStr != null && !gradCalParamStr.equals("")) {
				ServicesUtil.updateCtrlConfig("gradCalibrate.xml", gradCalParamStr);
				return true;
			}else {
				logger.error("save GradParam Failed, get GradParam xml error.");
				return false;
			}
		}
		logger.error("save GradParam Failed, gradCalParam is error.");
		return false;
	}
}
