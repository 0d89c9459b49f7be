/*
 * Builds a modal SWT dialog for editing probehead settings held in two TreeNode trees: probe
 * information groups on an "Info" tab, and per-nucleus pulse parameters on a "Nucleus" tab with a
 * nested folder of pulse categories. The constructor loads both trees and registers the dialog as
 * an HTTP data listener, and close() removes it again. Widget listeners write edits straight into
 * the nodes' attribute maps, and callers read the edited trees back through the two getters. The
 * fields pw90 and plvl90 follow the selected nucleus and feed every shaped, decoupling, spinlock
 * and "other" recalculation. Per-category maps keep the Text widgets so that recalculated node
 * values can be copied back into the matching cells. Messages with code 99 are applied on the UI
 * thread; they update rf fields or append new channel rows.
 */
package com.solrotra.nmr.instrument.sysconfig.dialog;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.consolecomm.interfaces.IExpCtrlInterf;
import com.solrotra.nmr.consolecomm.interfaces.IHttpDataListener;
import com.solrotra.nmr.core.datacenter.parameter.ParaValueType;
import com.solrotra.nmr.core.probehead.ProbeConstants;
import com.solrotra.nmr.core.probehead.ProbeHeadManager;
import com.solrotra.nmr.core.probeparams.util.CompositePulseUtil;
import com.solrotra.nmr.core.probeparams.util.ProbeheadReader;
import com.solrotra.nmr.core.probeparams.util.PulseUtil;
import com.solrotra.nmr.core.probeparams.util.ShapePulseUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.datacenter.othermodel.TreeNode;
import com.solrotra.nmr.instrument.Activator;
import com.solrotra.nmr.instrument.language.Messages;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.sysconfig.SysConfigUtil;
import com.solrotra.nmr.logging.LoggerFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;

public class ProbeheadDialog extends Dialog implements IHttpDataListener {

	private static Logger log = LoggerFactory.getLogger(ProbeheadDialog.class);
	/**
	 * Background for cells whose node reports isHighLight, and for plvl cells that were edited by
	 * hand; passing null instead restores the default background.
	 */
	private final Color redColor = ResourcesBuffer.getColor(244,115,120);
	private TreeNode probeParamTreeNode = null;
	private TreeNode probeInfoTreeNode = null;
	/**
	 * Set by createMainInfo when it reaches the "rf" group; it stays null if the info tree has no
	 * such group, and handleHttpData adds channel nodes under it.
	 */
	private TreeNode rfTreeNode = null;
	/**
	 * The whole Info tab composite, remembered along with rfTreeNode, so channel rows added later
	 * are appended after every existing row and button there.
	 */
	private Composite rfGroup = null;
	/**
	 * Parameter name to Text for base and rf fields and for channel rows added at run time; a name
	 * that is present means an incoming message updates that field rather than adding a row.
	 */
	private Map<String, Text> infoMaps = new HashMap<String, Text>();
	/**
	 * Nucleus name to the row label plus its Texts in the pulse table, in tree order. Once it is
	 * non-empty, the pulse tab counts as built and is reused across nucleus changes.
	 */
	private Map<String,List<Control>> pulseTextMap = new LinkedHashMap<String,List<Control>>();
	/**
	 * This map and the next three map a shape name to its row's Texts for one category, with Text
	 * i shown for the shape node's child i; index 0 is the pw cell, 1 the plvl cell and 2 the
	 * excitation-width cell.
	 */
	private Map<String,List<Text>> shapePulseTextMap = new LinkedHashMap<String,List<Text>>();
	private Map<String,List<Text>> decPulseTextMap = new LinkedHashMap<String,List<Text>>();
	private Map<String,List<Text>> spinlockPulseTextMap = new LinkedHashMap<String,List<Text>>();
	private Map<String,List<Text>> otherTextMap = new LinkedHashMap<String,List<Text>>();
	/**
	 * Reassigned by each createNucleusInfo call, so with several parameter groups it refers to the
	 * last combo created.
	 */
	Combo comboNucleus = null;
	/**
	 * Nested folder for the selected nucleus's categories, created on the first nucleus selection
	 * and kept afterwards; the local in createDialogArea with the same name is a different folder.
	 */
	TabFolder tabFolder = null;
	/**
	 * pw90 and plvl90 come from the selected nucleus's "pulse" group, or from the last valid edit
	 * of those fields, and are passed to every pulse calculation and AddShapeDialog.
	 */
	private double pw90 = 0.0D;
	private double plvl90 = 0.0D;
	public ProbeheadDialog(Shell parentShell, String probeInfoPath, String probeParamPath) {
		super(parentShell);
		
		// ppmToHzTreeNode is applied before any widget reads the tree; getProbParamTreeNode
		// applies hzToPPMTreeNode before handing the same tree back.
		this.probeParamTreeNode = ProbeheadReader.getProbeParamsTreeNodeFromSystem();
		PulseUtil.ppmToHzTreeNode(this.probeParamTreeNode);
		
		// probeParamPath plays no part here; the parameter tree comes from ProbeheadReader's
		// system lookup above.
		this.probeInfoTreeNode = ProbeheadReader.getProbeheadTreeNode(probeInfoPath, ProbeConstants.Probe_Default_Infomation_File);
		// A failed registration is only logged; the dialog still opens, but no probe parameter
		// messages will reach handleHttpData.
		if (!addHttpListener()) {
			log.error("failed to add http listener");
		}
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.InitSysConfig_name_probehead);
	}
	@Override
	public boolean close() {
		// Deregistering happens before super.close(), and a failure is only logged, so the dialog
		// still closes.
		if (!removeHttpListener()) {
			log.error("failed to remove http listener");
		}
		return super.close();
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(Messages.InitSysConfig_name_probehead);
		Composite comp = new Composite(parent, SWT.BORDER | SWT.SINGLE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		comp.setLayout(layout);
		
		// Outer folder holding the fixed "Info" and "Nucleus" tabs.
		TabFolder tabFolder = new TabFolder(comp, SWT.NONE);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		List<TreeNode> probeParamNodes = probeParamTreeNode.getChildren();
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Info");
		
		Composite group = new Composite(tabFolder, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Three equal columns per Info row: description label, value widget, then a Change button
		// or an empty filler label.
		GridLayout gropLayout = new GridLayout(3, true);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		group.setLayout(gropLayout);
		tabItem.setControl(group);
		
		TabItem tabItem2 = new TabItem(tabFolder, SWT.NONE);
		tabItem2.setText("Nucleus");
		Composite group2 = new Composite(tabFolder, SWT.NONE);
		group2.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Two columns: "nucleus" label and combo on one row, with the nested category folder
		// spanning both below them.
		GridLayout gropLayout2 = new GridLayout(2, false);
		gropLayout2.marginHeight = 5;
		gropLayout2.marginWidth = 5;
		gropLayout2.horizontalSpacing = 10;
		gropLayout2.verticalSpacing = 10;
		group2.setLayout(gropLayout2);
		tabItem2.setControl(group2);
		
		List<TreeNode> probeInfos = probeInfoTreeNode.getChildren();
		// Info rows are created before the optional buttons below, so the buttons end up after the
		// last parameter row.
		for (final TreeNode typeNode : probeInfos) {
			createMainInfo(typeNode, group);
		}
		
		
		// Each top-level parameter group gets its own nucleus label and combo in the Nucleus tab.
		for (final TreeNode typeNode : probeParamNodes) {
			createNucleusInfo(typeNode, group2);
		}
		
		// Each button row adds three cells (label, button, empty label) to keep the three-column
		// grid aligned.
		if(ProbeHeadManager.getInstance().isExtentVNA()){
			
			SysConfigUtil.createLabel(group, "probeParams", 
					SysConfigUtil.getGridData(false,1), SWT.RIGHT);
			
			Button readButton = SysConfigUtil.creatButton(group, "Read", 
					SysConfigUtil.getGridData(true,1));
			
			readButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Requests are only sent while getSysStatus() returns 1; any other status
					// shows a warning and nothing is sent.
					int currstatus = NmrGlobal.getInstance().getSysStatus();
					if(currstatus != 1){
						MessageDialog.openWarning(null, "Warning" , "Can not read probe params in current status!");
						return ;
					}else{
						ProbeHeadManager.getInstance().askProbeParams();
					}
				}
			});
			
			SysConfigUtil.createLabel(group, "", 
					SysConfigUtil.getGridData(false,1), SWT.LEFT);
			
			SysConfigUtil.createLabel(group, "newProbe", 
					SysConfigUtil.getGridData(false,1), SWT.RIGHT);
			
			Button changeButton = SysConfigUtil.creatButton(group, "changeProbe", 
					SysConfigUtil.getGridData(true,1));
			
			changeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int currstatus = NmrGlobal.getInstance().getSysStatus();
					if(currstatus != 1){
						MessageDialog.openWarning(null, "Warning" , "Can not read probe params in current status!");
						return ;
					}else{
						ProbeHeadManager.getInstance().askNewProbe();
					}
				}
			});
			
			SysConfigUtil.createLabel(group, "", 
					SysConfigUtil.getGridData(false,1), SWT.LEFT);
			
		}
		else if(STMParamsManager.getInstance().isUseOpcUa()){
			// The "actuatorfreq" group, which createMainInfo leaves out, is edited here through
			// ActFreqSetttingDialog using the full list of info groups.
			SysConfigUtil.createLabel(group, "actuatorfreq", SysConfigUtil.getGridData(false, 1),
					SWT.RIGHT);

			
			Button settingBt = SysConfigUtil.creatButton(group, "Setting",
					SysConfigUtil.getGridData(true, 1));
			settingBt.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ActFreqSetttingDialog dialog = new ActFreqSetttingDialog(null,probeInfos);
					dialog.open();
				}
			});

		}
		
		return comp;
	}
	/**
	 * Adds one row per child parameter of an info group; which widget the row gets depends on the
	 * group name, and the parameter's attribute map is captured so edits write into the tree
	 * directly.
	 */
	private void createMainInfo(TreeNode typeNode, Composite group) {
		String name = typeNode.getName();
		// These three groups get no rows on the Info tab.
		if ("switchPosition".equals(name)) {
			return;
		}
		if ("channel-actuators".equals(name)) {
			return;
		}
		if ("actuatorfreq".equals(name)) {
			return;
		}
		// No return here: rf rows are built like base rows below, with a disabled field and a
		// Change button.
		if ("rf".equals(name)) {
			rfTreeNode = typeNode;
			rfGroup = group;
		}
		List<TreeNode> nodes = typeNode.getChildren();
		for (final TreeNode paramNode : nodes) {
			final Map<String, String> params = paramNode.getAttributes();
			// The description attribute labels the row; an absent or empty description falls back
			// to the parameter name.
			String description = params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION);
			if (description == null || description.isEmpty()) {
				description = params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
			}
	
			final Label descriptionLabel = SysConfigUtil.createLabel(group, description, 
					new GridData(SWT.FILL, SWT.TOP, true, false), SWT.RIGHT);
			
			String value = params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			// Groups other than base, rf and tune get only the description label per parameter,
			// with no value widget.
			if (("base".equals(name)) || ("rf".equals(name))) {
				final Text paramText = SysConfigUtil.createText(group, SWT.BORDER, value, 
													new GridData(SWT.FILL, SWT.TOP, true, false));
				infoMaps.put(params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME), paramText);
				if (!"string".equals(params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE))) {

					// Non-string parameters must carry min and max attributes that
					// Double.parseDouble accepts; a missing one throws NullPointerException and a
					// malformed one NumberFormatException.
					final double minValue = Double.parseDouble(params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
					final double maxValue = Double.parseDouble(params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
					
					paramText.setToolTipText("min:" + minValue + " max:" + maxValue);
						
					// rf values cannot be typed; the button fills the third column and opens
					// ProbeheadTextDialog with the range, current text and row label.
					if ("rf".equals(name)) {
						paramText.setEnabled(false);
						Button button = SysConfigUtil.creatButton(group, "Change", 
														new GridData(SWT.LEFT, SWT.TOP, true, false));
						button.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								String old = paramText.getText();
								ProbeheadTextDialog pDialog = new ProbeheadTextDialog(Display.getCurrent().getActiveShell(), minValue, maxValue, old, descriptionLabel.getText());
								// Only OK writes back, to both the field and the node's value
								// attribute; Cancel leaves both unchanged.
								if (pDialog.open()==Dialog.OK) {
									paramText.setText(pDialog.getText());
									params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, paramText.getText());
								}
								
							}
						});
						
					} else {
						// Checked on every keystroke with vertifyParam against the min/max range;
						// a valid text is stored in the node at once.
						paramText.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent e) {
								if (SysConfigUtil.vertifyParam(paramText.getText(), ParaValueType.getParameterType(params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE)), maxValue, minValue, true)) {
									params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, paramText.getText());
								} else {
									// An invalid text reverts to the value read when the row was
									// built, not the last valid one. With value "5", an edit that
									// fails the check puts "5" back, and this setText fires this
									// listener again with a valid text.
									params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, value);
									paramText.setText(value);
								}
							}
						});

						
						
						SysConfigUtil.createLabel(group, "", 
								new GridData(SWT.FILL, SWT.TOP, true, false), SWT.RIGHT);
					}
				}else {

					// String-typed parameters are stored as typed, with no range check.
					paramText.addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent e) {
							params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, paramText.getText());
						}
					});
					
					SysConfigUtil.createLabel(group, "", 
							new GridData(SWT.FILL, SWT.TOP, true, false), SWT.RIGHT);
				}
			} else if ("tune".equals(name)) {
				
				// A read-only combo limited to "0" and "1"; the node value changes whenever the
				// selection does.
				final Combo combo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
				combo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				combo.setItems(new String[] {"0","1"});
				combo.setText(value);
				combo.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, combo.getText());
					}
				});

				SysConfigUtil.createLabel(group, "", 
						new GridData(SWT.FILL, SWT.TOP, true, false), SWT.RIGHT);
			}
		}
	}
	

	/**
	 * Fills the combo with the nucleus names found under this group and, on each selection, loads
	 * that nucleus's pw90 and plvl90, rebuilds the category tabs for it and highlights its row in
	 * the pulse table.
	 */
	private void createNucleusInfo(final TreeNode nucleusNode, final Composite group) {
		List<TreeNode> nodes = nucleusNode.getChildren();
		final String[] nucleus = new String[nodes.size()];
		for (int num = 0; num < nucleus.length; num++) {
			nucleus[num] = nodes.get(num).getName();
		}
		
		SysConfigUtil.createLabel(group, "nucleus", SysConfigUtil.getGridData(false,1), SWT.RIGHT);
		comboNucleus = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		comboNucleus.setLayoutData(SysConfigUtil.getGridData(false, 1));
		comboNucleus.setItems(nucleus);
		
		comboNucleus.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				String nucleus = comboNucleus.getText();
				TreeNode HCNode = nucleusNode.getChildren(nucleus);
				
				// Both values must parse as doubles; Double.valueOf throws on a missing or
				// malformed value.
				for (TreeNode paraNode : HCNode.getChildren("pulse").getChildren()) {
					if(paraNode.getAttributes().get("name").equals("pw90")){
						pw90 =  Double.valueOf(paraNode.getAttributes().get("value"));
					}
					if(paraNode.getAttributes().get("name").equals("plvl90")){
						plvl90 =  Double.valueOf(paraNode.getAttributes().get("value"));
					}
				}
				// Old category tabs and their Text maps are removed first, so the rebuild starts
				// with empty maps; the pulse tab survives both steps.
				disableContains(group);
				createNucleusTabFolder(HCNode, group);
				group.layout();
				group.getParent().layout();
				if(pulseTextMap.isEmpty()){
					return ;
				}else{
					// highlight the row of the selected nucleus in the pulse table
					for(Entry<String, List<Control>> controlEntry : pulseTextMap.entrySet()){
						List<Control> controlList = controlEntry.getValue();
						for(Control control : controlList){
							// Clear every row's highlight first, so only the newly selected
							// nucleus stays colored.
							control.setBackground(null);
						}
					}
					List<Control> controls = pulseTextMap.get(nucleus);
					for(Control control : controls){
						control.setBackground(ResourcesBuffer.getColor(216,234,249));
					}
				}
			}

		});
		
		// Picks the first nucleus in the tree order.
		comboNucleus.select(0);
		
	}
	
	
	/**
	 * Disposes every tab except "pulse" in any TabFolder that is a direct child of the group, and
	 * empties the four category maps; pulseTextMap is left alone because the pulse tab and its
	 * Texts are kept.
	 */
	protected void disableContains(Composite group) {
		for (Control control : group.getChildren()) {
			if(control instanceof TabFolder){
				TabFolder tabFolder = (TabFolder) control;
				for (TabItem tabItem : tabFolder.getItems()) {
					if(!tabItem.getText().equals("pulse")){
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
	 * Empties only the map of the named category; any other name is ignored.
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
	/**
	 * Adds one tab for each child group of the selected nucleus, in child order.
	 */
	private void createNucleusTabFolder(TreeNode node,Composite group) {
		// The folder is created once and spans both columns; later selections reuse it after
		// disableContains has emptied it.
		if(tabFolder == null){
			tabFolder = new TabFolder(group, SWT.NONE);
			tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		}
		final List<TreeNode> nodes = node.getChildren();
		for (final TreeNode itemNode : nodes) {
			createNucleusItem(tabFolder,itemNode);
		}
	}
	private void createNucleusItem(TabFolder tabFolder,final TreeNode pulseNode) {
		final List<TreeNode> paramNodes = pulseNode.getChildren();
		// Groups without parameters get no tab at all.
		if(paramNodes == null || paramNodes.isEmpty()){
			return;
		}
		// The pulse table covers every nucleus, so it is built on the first selection only and
		// skipped afterwards.
		if(pulseNode.getName().equals("pulse")
				&&!pulseTextMap.isEmpty()){
			return ;
		}
		final ScrolledComposite scroComp = new ScrolledComposite(tabFolder,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SMOOTH);
		scroComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		scroComp.setAlwaysShowScrollBars(false);
		scroComp.setExpandHorizontal(true);
		scroComp.setExpandVertical(true);
		
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(pulseNode.getName());
		tabItem.setControl(scroComp);
		Composite itemGroup = null;
		if(pulseNode.getName().equals("pulse")){
			itemGroup = createPulseTabItem(scroComp, pulseNode);
		}else{
			itemGroup = createOtherPulseTabItem(scroComp, pulseNode);
		}
		
		scroComp.setContent(itemGroup);
		// The minimum size is the content's preferred size, so scroll bars appear when the tab is
		// smaller than the table.
		Point size = itemGroup.computeSize(SWT.DEFAULT,SWT.DEFAULT);
		scroComp.setMinSize(size.x,size.y);
		
	}
	/**
	 * Builds a table with one row per nucleus. The header names the parameters of this pulse
	 * group, and each row has the nucleus name followed by one validated field per parameter of
	 * that nucleus's own pulse group.
	 */
	private Composite createPulseTabItem(final ScrolledComposite scroComp, final TreeNode pulseNode) {
		List<TreeNode> paramNodes = pulseNode.getChildren();
		final Composite itemGroup = new Composite(scroComp, SWT.BORDER);
		itemGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// The grid is fixed at three columns, so each row fills one grid row only when it has a
		// label plus two parameter cells.
		GridLayout gropLayout = new GridLayout(3, false);
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		itemGroup.setLayout(gropLayout);
		
		SysConfigUtil.createLabel(itemGroup, "", 
				SysConfigUtil.getGridData(false,1), SWT.RIGHT);
		
		// Header labels read "name description", or "name " when no description attribute exists.
		for (final TreeNode paramNode : paramNodes) {

			String unit = "";
			if(paramNode.getAttributes().containsKey(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION)){
				unit = paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION);
			}
			
			SysConfigUtil.createLabel(itemGroup, paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME) + " " + unit,
					SysConfigUtil.getGridData(true,1), SWT.CENTER);
		}
		// The pulse node's parent is one nucleus and its grandparent holds every nucleus, so the
		// table lists all of them, not just the selected one.
		TreeNode nucleusNode = pulseNode.getParent().getParent();
		for(final TreeNode HCNodes : nucleusNode.getChildren()){
			final String nucleusName = HCNodes.getName();
			// The label is stored first, followed by the Texts, and the combo listener colors all
			// of them as one row.
			List<Control> controls = new CopyOnWriteArrayList<Control>();
			pulseTextMap.put(HCNodes.getName(), controls);
			Label label1 = SysConfigUtil.createLabel(itemGroup, HCNodes.getName(),
					SysConfigUtil.getGridData(false,1),SWT.RIGHT);
			controls.add(label1);
			// Clicking a nucleus name selects that nucleus, which rebuilds the category tabs and
			// moves the highlight.
			label1.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseDown(MouseEvent e) {
					comboNucleus.setText(nucleusName);
				}
			});
			
			// Each row reads its own nucleus's pulse group, so the cells come from that nucleus
			// and not from the header's group.
			paramNodes = HCNodes.getChildren("pulse").getChildren();
			for (final TreeNode paramNode : paramNodes) {
				
				Text paramText = SysConfigUtil.createText(itemGroup, SWT.BORDER,
						paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE),
						SysConfigUtil.getGridData(true,1));
				controls.add(paramText);
				final double minValue = Double.parseDouble(paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
				final double maxValue = Double.parseDouble(paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
				paramText.setToolTipText("min:" + minValue + " max:" + maxValue);
				paramText.addVerifyListener(new VerifyListener() {
					
					@Override
					public void verifyText(VerifyEvent e) {
						// Only the inserted text is checked: digits, '-' and '.' pass, and
						// deletions carry empty text and always pass. A paste with any other
						// character is refused whole, while the full number format is left to
						// vertifyParam on focus loss.
						Pattern pattern = Pattern.compile("[-.\\d]*");
						Matcher matcher = pattern.matcher(e.text);
						if(matcher.matches()){
							e.doit = true;
						}else{
							e.doit = false;
						}
					}
				});
				
				paramText.addFocusListener(new FocusListener() {
					
					@Override
					public void focusLost(FocusEvent e) {
						
						// A valid text is stored in the node; an invalid one is replaced by the
						// stored value.
						if(SysConfigUtil.vertifyParam(paramText.getText(),
								ParaValueType.getParameterType(paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE)),
								maxValue,minValue)){
							
							paramNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,paramText.getText());
							String paraName = paramNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
							// focusGained has already switched the combo to this row's nucleus, so
							// updating pw90 or plvl90 here changes the values for the nucleus the
							// category tabs now show.
							if(paraName.equals("pw90")){
								pw90 = Double.valueOf(paramText.getText());
							}
							else if (paraName.equals("plvl90")) {
								plvl90 = Double.valueOf(paramText.getText());
							}
							
						}else{
							paramText.setText(
									paramNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
						}
						
					}
					@Override
					public void focusGained(FocusEvent e) {
						// Focusing any field in a row selects its nucleus, exactly as clicking the
						// row label does.
						comboNucleus.setText(nucleusName);
					}
				});
				
				
			}
		}
		
		// Two empty cells push the calculate button into the third column.
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		Button calShapeBtn = SysConfigUtil.creatButton(itemGroup, "",
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1), SWT.CENTER);
		calShapeBtn.setToolTipText("Calculate Other Pulses");
		calShapeBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "/resources/icons/analyze25.png"));
		
		calShapeBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Recomputes each category of the nucleus selected in the combo from the current
				// pw90 and plvl90, then copies the new node values into that category's Texts.
				String nucleusName = comboNucleus.getText();
				TreeNode nucleusNode = pulseNode.getParent().getParent().getChildren(nucleusName);
				TreeNode shapedpulseNode = nucleusNode.getChildren("shaped");

				// A category that the nucleus does not have is skipped by these null checks.
				if(shapedpulseNode != null){
					ShapePulseUtil.refreshShapedPulse(pw90,plvl90,shapedpulseNode);
					refreshOtherPulseTexts(shapedpulseNode);
				}
				TreeNode decpulseNode = nucleusNode.getChildren("decoupling");
				if(decpulseNode != null){
					CompositePulseUtil.refreshShapedPulse(pw90,plvl90,decpulseNode);
					refreshOtherPulseTexts(decpulseNode);
				}
				TreeNode spinlockNode = nucleusNode.getChildren("spinlock");
				if(spinlockNode != null){
					CompositePulseUtil.refreshShapedPulse(pw90,plvl90,spinlockNode);
					refreshOtherPulseTexts(spinlockNode);
				}
				TreeNode otherNode = nucleusNode.getChildren("other");
				if(otherNode != null){
					CompositePulseUtil.refreshShapedPulse(pw90,plvl90,otherNode);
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
	 * Builds a table with one row per shape in a category. Each row has the shape name followed by
	 * one validated field per shape parameter; editing pw, plvl or excitation-width fields
	 * triggers recalculation of the related values.
	 */
	private Composite createOtherPulseTabItem(final ScrolledComposite scroComp,final TreeNode pulseNode) {
		List<TreeNode> paramNodes = pulseNode.getChildren();
		final Composite itemGroup = new Composite(scroComp, SWT.BORDER);
		itemGroup.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// One column per parameter of the first shape, plus the name column; a first shape with
		// three parameters gives four columns. createNucleusItem only calls this with a non-empty
		// list.
		final int colNum = paramNodes.get(0).getChildren().size() + 1 ; 
		GridLayout gropLayout = new GridLayout(colNum, false);
		
		gropLayout.marginHeight = 5;
		gropLayout.marginWidth = 5;
		gropLayout.horizontalSpacing = 10;
		gropLayout.verticalSpacing = 10;
		itemGroup.setLayout(gropLayout);
		
		SysConfigUtil.createLabel(itemGroup, "", 
				new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1), SWT.LEFT);
		
		// Header labels come from the first shape only, so every shape is laid out as if it had
		// the same parameters in the same order.
		final TreeNode firstShape = paramNodes.get(0);
		List<TreeNode> paraNodeList = firstShape.getChildren();
		for (final TreeNode paraNode : paraNodeList) {

			
			String unit = "";
			if(paraNode.getAttributes().containsKey(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION)){
				unit = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION);
			}
			
			SysConfigUtil.createLabel(itemGroup, paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME) + " " + unit,
					SysConfigUtil.getGridData(false,1), SWT.CENTER);
		}
		
		String name = pulseNode.getName();
		// Each category's compareShapedPulse runs on the nodes with the current pw90 and plvl90
		// before the Texts are built, so the isHighLight and isEditAble flags read below come
		// after that call.
		switch (name) {
		case "shaped":
			ShapePulseUtil.compareShapedPulse(pw90,plvl90,pulseNode);
			break;
			case "decoupling":
			CompositePulseUtil.compareShapedPulse(pw90,plvl90,pulseNode);
			break;
			case "spinlock":
				CompositePulseUtil.compareShapedPulse(pw90,plvl90,pulseNode);
			break;
			case "other":
				CompositePulseUtil.compareShapedPulse(pw90,plvl90,pulseNode);
			break;
		default:
			break;
		}
		for (final TreeNode shapeNode : paramNodes) {
			SysConfigUtil.createLabel(itemGroup, shapeNode.getName(),
					SysConfigUtil.getGridData(false,1), SWT.RIGHT);
			
			// Texts are added in child order, so index i always refers to child i;
			// refreshOtherPulseTexts and the change handlers depend on that.
			List<Text> textList = new CopyOnWriteArrayList<Text>();
			List<TreeNode> childNodes = shapeNode.getChildren();
			for (final TreeNode childNode : childNodes) {
				String value = childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				final Text paramText = SysConfigUtil.createText(itemGroup, SWT.BORDER, value,
						SysConfigUtil.getGridData(true,1));
				textList.add(paramText);
				// Flagged cells start red, and cells whose node is not editable are read-only.
				paramText.setBackground(childNode.isHighLight() ? redColor : null);
				paramText.setEditable(childNode.isEditAble());
				final double minValue = Double.parseDouble(childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN));
				final double maxValue = Double.parseDouble(childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX));
				paramText.setToolTipText("min:" + minValue + " max:" + maxValue);
				paramText.addVerifyListener(new VerifyListener() {
					
					@Override
					public void verifyText(VerifyEvent e) {
						Pattern pattern = Pattern.compile("[-.\\d]*");
						Matcher matcher = pattern.matcher(e.text);
						if(matcher.matches()){
							e.doit = true;
						}else{
							e.doit = false;
						}
					}
				});
				
				paramText.addFocusListener(new FocusListener() {
					
					@Override
					public void focusLost(FocusEvent e) {
						// Leaving a field without a change does nothing, which avoids a needless
						// recalculation.
						if(childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE).equals(paramText.getText())){
							return;
						}
						// An invalid value restores the stored one, and the node stays as it was.
						if(!SysConfigUtil.vertifyParam(paramText.getText(),
								ParaValueType.getParameterType(childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE)),
								maxValue,minValue)){
							paramText.setText(childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE));
						}else{
							String paraName = childNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
							// The exact "shapedpw" test must come before the endsWith("pw") test;
							// otherwise shaped pw edits would go to the decoupling handler.
							if("shapedpw".equals(paraName)){
								shapedpwTextChanged(shapeNode,paramText);
							}else if(paraName.endsWith("pw")){
								decpwTextChanged(shapeNode,paramText);
							}else if (paraName.endsWith("plvl")) {
								// A plvl value typed by hand is only marked red; nothing is
								// recomputed from it.
								paramText.setBackground(redColor);
							}else if ("excitwidth".equals(paraName)) {
								if(pulseNode.getName().equals("shaped")){
									shapedExcitWidthChanged(shapeNode,paramText);
								}
								if(pulseNode.getName().equals("decoupling")
										|| pulseNode.getName().equals("spinlock") 
										|| pulseNode.getName().equals("other")){
									decExcitWidthChanged(shapeNode, paramText);
								}
							}

							// The store happens after the handler, so a value it reformatted or
							// recomputed into paramText is saved instead of the typed one.
							childNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE,paramText.getText());
						}
					}
					
					@Override
					public void focusGained(FocusEvent e) {
					}
				});
				
			}
			// The new Text list replaces any earlier list for this shape name in the category's
			// map.
			String itemName = pulseNode.getName();
			Map<String,List<Text>> textMap = getTextMap(itemName);
			textMap.put(shapeNode.getName(), textList);
		}
		
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		SysConfigUtil.createLabel(itemGroup, "", SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		Button addBtn = SysConfigUtil.creatButton(itemGroup, "",
				new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1), SWT.CENTER);
		addBtn.setToolTipText("Add or Remove");
		addBtn.setImage(ResourcesBuffer.getImage("com.solrotra.nmr.instrument", "/resources/icons/add25.png"));
		addBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The shape list is edited through AddShapeDialog with the current pw90 and
				// plvl90; only OK triggers a rebuild.
				AddShapeDialog addShapeDialog = new AddShapeDialog(null, pulseNode, pw90, plvl90);
				if(addShapeDialog.open()==Dialog.OK){
					// rebuild the tab content with the changed shape list
					itemGroup.dispose();
					// The category map is emptied before the rebuild, so it holds only the new
					// Texts and no entries for shapes that were removed.
					clearTextMap(pulseNode.getName());
					Composite itemGroup1 = createOtherPulseTabItem(scroComp, pulseNode);
					scroComp.setContent(itemGroup1);
					Point size = itemGroup1.computeSize(SWT.DEFAULT,SWT.DEFAULT);
					scroComp.setMinSize(size.x,size.y);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		return itemGroup;
	}
	/**
	 * Returns the Text map of one of the four categories, or null for any other name;
	 * refreshOtherPulseTexts checks for null.
	 */
	private Map<String,List<Text>> getTextMap(String pulseName) {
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
	 * Formats the typed width and recomputes the shape with ShapePulseUtil. On success, the node's
	 * shapedpw, shapedplvl and excitwidth values are copied into Texts 0, 1 and 2 and their red
	 * marks are cleared.
	 */
	private void shapedExcitWidthChanged(TreeNode shapeNode, Text paramText) {
		String value = paramText.getText();
		paramText.setText(PulseUtil.formatExcitWidth(value));
		// When the recalculation reports false, only the formatted width stays in the field;
		// focusLost then stores it.
		if(!ShapePulseUtil.shapedExcitWidthChanged(shapeNode,paramText.getText(),pw90,plvl90)){
			return ;
		}
		else{
			String pwStr = "";
			String plvlStr = "";
			String bandWidthStr = "";
			for (TreeNode paraNode : shapeNode.getChildren()) {
				String name = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
				if("shapedplvl".equals(name)){
					plvlStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}else if ("shapedpw".equals(name)) {
					pwStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}else if ("excitwidth".equals(name)){
					bandWidthStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}
			}
			String shapeName = shapeNode.getName();
			// Values are found by name, but the Texts are reached by position, so the shape's
			// child order must be pw, plvl, width.
			final Text pwText = shapePulseTextMap.get(shapeName).get(0);
			pwText.setText(pwStr);
			pwText.setBackground(null);
			final Text plvlText = shapePulseTextMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);
			final Text widthText = shapePulseTextMap.get(shapeName).get(2);
			widthText.setText(bandWidthStr);
			widthText.setBackground(null);
		}
	}
	/**
	 * Recomputes the shape from a new shapedpw with ShapePulseUtil. On success, the edited field
	 * gets the node's pw back and Texts 1 and 2 get the new plvl and width, all with their red
	 * marks cleared.
	 */
	private void shapedpwTextChanged(TreeNode shapeNode, Text paramText) {
		if(!ShapePulseUtil.shapedpwTextChanged(shapeNode,paramText.getText(),pw90,plvl90)){
			return ;
		}
		else{
			String pwStr = "";
			String plvlStr = "";
			String bandWidthStr = "";
			for (TreeNode paraNode : shapeNode.getChildren()) {
				String name = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME);
				if("shapedpw".equals(name)){
					pwStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}else if ("shapedplvl".equals(name)) {
					plvlStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}else if ("excitwidth".equals(name)){
					bandWidthStr = paraNode.getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				}
			}
			String shapeName = shapeNode.getName();
			paramText.setText(pwStr);
			paramText.setBackground(null);
			final Text plvlText = shapePulseTextMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);
			final Text widthText = shapePulseTextMap.get(shapeName).get(2);
			widthText.setText(bandWidthStr);
			widthText.setBackground(null);
		}
	}
	/**
	 * Formats the typed width and recomputes a decoupling, spinlock or "other" shape with
	 * CompositePulseUtil. On success, the new pw and plvl go into Texts 0 and 1 of the map chosen
	 * by the parent category's name.
	 */
	private void decExcitWidthChanged(TreeNode shapeNode, Text paramText) {
		String bandWidthHz = paramText.getText();
		paramText.setText(PulseUtil.formatExcitWidth(bandWidthHz));
		
		
		if(!CompositePulseUtil.decExcitWidthChanged(shapeNode, paramText.getText(), pw90, plvl90)){
			return;
		}else{
			// Unlike the shaped handlers, values are read by position: child 0 is taken as pw and
			// child 1 as plvl.
			String pwStr = (shapeNode.getChildren().get(0)).getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String plvlStr = (shapeNode.getChildren().get(1)).getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String shapeName = shapeNode.getName();
			Map<String,List<Text>> textMap = getTextMap(shapeNode.getParent().getName());
			Text pwText = textMap.get(shapeName).get(0);
			pwText.setText(pwStr);
			pwText.setBackground(null);
			Text plvlText = textMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);
		}
	}
	/**
	 * Recomputes a composite shape from a new pw value. On success, children 0, 1 and 2 are copied
	 * by position into the edited field and Texts 1 and 2, and their red marks are cleared.
	 */
	private void decpwTextChanged(TreeNode shapeNode, Text paramText) {
		if(!CompositePulseUtil.decpwTextChanged(shapeNode, paramText.getText(), pw90, plvl90)){
			return ;
		}
		else{
			String pwStr = (shapeNode.getChildren().get(0)).getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String plvlStr = (shapeNode.getChildren().get(1)).getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			String bandWidthStr = (shapeNode.getChildren().get(2)).getAttribute(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
			paramText.setText(pwStr);
			paramText.setBackground(null);
			
			String shapeName = shapeNode.getName();
			Map<String,List<Text>> textMap = getTextMap(shapeNode.getParent().getName());
			Text plvlText = textMap.get(shapeName).get(1);
			plvlText.setText(plvlStr);
			plvlText.setBackground(null);
			
			Text widthText = textMap.get(shapeName).get(2);
			widthText.setText(bandWidthStr);
			widthText.setBackground(null);
		}
	}
	/**
	 * Applies hzToPPMTreeNode to the same tree the dialog edits and returns that tree, not a copy.
	 */
	public TreeNode getProbParamTreeNode() {
		PulseUtil.hzToPPMTreeNode(probeParamTreeNode);
		return probeParamTreeNode;
	}

	/**
	 * Returns the tree that the Info listeners have been writing into, edits included.
	 */
	public TreeNode getProbInfoTreeNode() {
		return probeInfoTreeNode;
	}
	@Override
	protected int getShellStyle() {
		// Adds the resizable title bar and blocks input to other windows of the application while
		// open.
		return super.getShellStyle() | SWT.SHELL_TRIM | SWT.APPLICATION_MODAL;
	}
	/**
	 * Looks up the experiment control service through OSGi and registers this dialog with it; each
	 * failure step is logged and returns false.
	 */
	public boolean addHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		// Registered for message code 99, the only code handleHttpData acts on.
		if (!expCtrlService.addHttpDataListener(99, this)) {
			log.error("failed to add probe params listener");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		// The service is released after use on both the success and the failure path once it was
		// obtained; the registration stays in place.
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	
	/**
	 * Mirrors addHttpListener: it finds the service again, deregisters this dialog and releases
	 * the service.
	 */
	public boolean removeHttpListener() {
		if (Activator.getOsgiContext() == null) {
			log.error("osgi context is null");
			return false;
		}
		ServiceReference ref = Activator.getOsgiContext().getServiceReference(IExpCtrlInterf.class.getName());
		if (ref == null) {
			log.error("experiment control service reference is not found");
			return false;
		}
		IExpCtrlInterf expCtrlService = (IExpCtrlInterf) Activator.getOsgiContext().getService(ref);
		if (expCtrlService == null) {
			log.error("experiment control service is not found");
			return false;
		}
		if (!expCtrlService.removeHttpDataListener(this)) {
			log.error("failed to remove http listener from probeDialog");
			Activator.getOsgiContext().ungetService(ref);
			return false;
		}
		Activator.getOsgiContext().ungetService(ref);
		return true;
	}
	/**
	 * Handles only code 99 and ignores all other codes; the work runs later on the UI thread,
	 * since SWT widgets may only be changed there.
	 */
	@Override
	public void handleHttpData(final int info, final Object data, Object minor) {
		if (info == 99) {
			log.debug("handle probeParams " + info );
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						// A null payload means the read failed; it is logged to both logs and
						// nothing changes.
						if (null == data) {
							log.error("Failed to read probe parameters");
							NMRLog.error("Failed to read probe parameters");
							return;
						}
						// entries arrive as "name:value"
						String[] probeParams = (String[]) data;
						boolean shouldRefresh = false;
						// The payload is cast to String[], and a payload of another type throws
						// ClassCastException, which the catch below logs.
						for (int i = 0; i < probeParams.length; ++i) {
							// Entries that do not split into exactly two parts on ':', such as
							// "a:b:c" or "x", are skipped.
							String[] param = probeParams[i].split("\\:");
							if (param.length != 2) {
								continue;
							}
							// A name already shown updates its field and its rf node. An unknown name
							// starting with "channel", for example "channel3:12", becomes a new rf
							// parameter with type real and range 0 to 1000, and gets a new row.
							// Because that row is added to infoMaps, a second message with the
							// same name only updates it.
							if (infoMaps.containsKey(param[0])) {
								// Every rf node with that name gets the new value, so the tree and
								// the field stay in step.
								if (rfTreeNode != null) {
									for (TreeNode rfNode : rfTreeNode.getChildren()) {
										if (param[0].equals(rfNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME))) {
											rfNode.getAttributes().put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, param[1]);
										}
									}
								}
								infoMaps.get(param[0]).setText(param[1]);
							} else if (param[0].startsWith("channel")) {
								// The new node is added to the rf group so it is returned with the
								// rest of the info tree.
								TreeNode channelTreeNode = new TreeNode("param");
								Map<String, String> map = new LinkedHashMap<String, String>();
								map.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_NAME, param[0]);
								map.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_DESCRIPTION, "");
								map.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE, "real");
								map.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, param[1]);
								map.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_MIN, "0");
								map.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_MAX, "1000");
								channelTreeNode.setAttributes(map);
								rfTreeNode.addChild(channelTreeNode);
								creatChannelText(param[0], param[1], map);
								shouldRefresh = true;
							}
							
						}
						// Layout and resize run once after all entries, and only if a row was
						// added.
						refresh(shouldRefresh);
					} catch (Exception e) {
						// Any failure while applying the message, including one partway through
						// the entries, is only logged; entries applied before it stay applied.
						log.error(e.getMessage());
						log.error("Failed to handle probe params.");
					}
				}
			});
		}
	}

	/**
	 * Appends a label, a field and an empty cell to the Info composite for a channel added at run
	 * time, and registers the field in infoMaps so later messages update it.
	 */
	private void creatChannelText(String labelName, String value, final Map<String, String> params) {
		SysConfigUtil.createLabel(rfGroup, labelName, SysConfigUtil.getGridData(false, 1), SWT.RIGHT);
		final Text paramText = SysConfigUtil.createText(rfGroup, SWT.BORDER, value,
											SysConfigUtil.getGridData(true, 1));
		
		infoMaps.put(labelName, paramText);
		final double minValue = 0;
		final double maxValue = 1000;
		paramText.setToolTipText("min:" + minValue + " max:" + maxValue);
		// Validated on every keystroke against the fixed range 0 to 1000; an invalid text reverts
		// to the value from the message that created the row.
		paramText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				if (SysConfigUtil.vertifyParam(paramText.getText(), ParaValueType.getParameterType(params.get(ProbeConstants.PARAM_TAG_ATTRIBUTE_TYPE)), maxValue, minValue, true)) {
					params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, paramText.getText());
				} else {
					params.put(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE, value);
					paramText.setText(value);
				}
				
			}
		});
		
		SysConfigUtil.createLabel(rfGroup, "", SysConfigUtil.getGridData(true, 1), SWT.RIGHT);
	}
	/**
	 * Lays out the Info tab again so added rows become visible.
	 */
	public void refresh(boolean shouldRefresh) {
		if(!shouldRefresh)
			return ;
		rfGroup.layout();
		rfGroup.getParent().layout();
		// JFace's getInitialSize is the shell's preferred size; 20 pixels of height are added to
		// it.
		Point p = getInitialSize();
		p = new Point(p.x, p.y+20);
		getShell().setSize(p);
	}
	/**
	 * Copies node values, highlight flags and editability into the Texts of one category after a
	 * recalculation; a null node or an unknown category does nothing.
	 */
	private void refreshOtherPulseTexts(TreeNode pulse_node) {
		if(pulse_node == null){
			return;
		}
		String name = pulse_node.getName();
		Map<String, List<Text>> textMap = getTextMap(name);
		if(textMap == null){
			return;
		}
		for(Entry<String,List<Text>> textEntry : textMap.entrySet()){
			String shapeName = textEntry.getKey();
			List<Text> textList = textEntry.getValue();
			TreeNode shapeNode = pulse_node.getChildren(shapeName);
			List<TreeNode> paraNodeList = shapeNode.getChildren();
			// Texts are matched to parameters by position, so a count mismatch throws
			// IllegalStateException and no wrong values are shown.
			if(textList.size() != paraNodeList.size()){
				throw new IllegalStateException("Text and Treenode are not matched! ");
			}
			// Cell i takes child i's value, a red background if the child is highlighted, and the
			// child's editability.
			for(int i = 0;i<textList.size();i++){
				TreeNode paraNode = paraNodeList.get(i);
				Text text = textList.get(i);
				String valueStr = paraNode.getAttributes().get(ProbeConstants.PARAM_TAG_ATTRIBUTE_VALUE);
				text.setText(valueStr);
				text.setBackground(paraNode.isHighLight()?redColor:null);
				text.setEditable(paraNode.isEditAble());
			}
		}
	}
}
