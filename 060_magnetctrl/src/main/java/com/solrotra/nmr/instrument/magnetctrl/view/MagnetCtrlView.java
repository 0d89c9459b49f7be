/*
 * Builds the Eclipse view that shows the magnet lock level and hosts the lock, shim and
 * calibration panels that extensions supply. createPartControl lays out a five-column grid: a
 * large lock-level readout, a tab folder filled by createTabItems, a Value1/Value2 radio row, a
 * row of action buttons, and the shim calibration group. The lock calibration group is added later
 * from the Setting menu. The radio choice is written to the MagnetCtrlParamManger singleton and
 * read back in updateView. refreshLayout shows or hides both calibration groups to match the
 * selected tab and the shim coil's power type.
 */
package com.solrotra.nmr.instrument.magnetctrl.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecfg.CompManager;
import com.solrotra.nmr.consolecfg.components.ShimCoil;
import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewManage;
import com.solrotra.nmr.instrument.magnetctrl.extension.SubMagnetCtrlViewPkg;
import com.solrotra.nmr.instrument.magnetctrl.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamManger;
import com.solrotra.nmr.instrument.magnetctrl.param.MagnetCtrlParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.view.listener.NonGlobalParamPropertyChangeListener;
import com.solrotra.nmr.logging.LoggerFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

public class MagnetCtrlView extends ViewPart {
	
	private static Logger log = LoggerFactory.getLogger(MagnetCtrlView.class);
	
	public static final String ID = "com.solrotra.nmr.instrument.magnetctrl.view";

	private ScrolledComposite scrolledComposite;
	
	private Text lockLevelText = null;
	private TabFolder magnetCtrlTabFolder = null;
	private Button value1Button = null;
	private Button value2Button = null;
	private Text value1Text = null;
	private Text value2Text = null;
	private Button applyButton = null;
	private Button loadButton = null;
	private Button saveButton = null;
	private Button saveToFileButton = null;
	
	/**
	 * The lock level is looked up under the same "locklevel" key in three sets: the live value,
	 * and the values kept for Value1 and Value2. The lookup runs when the view is constructed,
	 * before createPartControl.
	 */
	private Parameter lockLevelParam = MagnetCtrlParamManger.getInstance()
			.getNonGlobalParamsSet().getParameter("locklevel");
	private Parameter lockValue1Param = MagnetCtrlParamManger.getInstance()
			.getShimValue1Params().getParameter("locklevel");
	private Parameter lockValue2Param = MagnetCtrlParamManger.getInstance()
			.getShimValue2Params().getParameter("locklevel");
	
	/**
	 * Kept so that dispose can detach the same listener instance from lockLevelParam.
	 */
	private NonGlobalParamPropertyChangeListener lockLevelListener = null;

	private Group shimCalGroup = null;
	private Composite composite = null;

	private Group lockCalibrateGroup = null;



	/**
	 * The order of the blocks below sets the on-screen order, because every child goes into the
	 * same GridLayout. setContent and setMinSize come last so that the scrolled size is computed
	 * from all the children.
	 */
	public void createPartControl(Composite parent) {
		Properties properties = System.getProperties();
		String osName = properties.getProperty("os.name");
		if(osName.startsWith("Linux")) {
			scrolledComposite = new ScrolledComposite(parent,  SWT.H_SCROLL | SWT.BORDER);
		}else if(osName.startsWith("Windows")) {
			scrolledComposite = new ScrolledComposite(parent,  SWT.H_SCROLL| SWT.V_SCROLL | SWT.BORDER);
		}else {
			scrolledComposite = new ScrolledComposite(parent,  SWT.H_SCROLL| SWT.V_SCROLL | SWT.BORDER);
		}
		// With both expand flags set, the content stretches to fill the viewport. Scroll bars
		// appear only once the viewport is smaller than the size given to setMinSize.
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		

		composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		// Five columns; each row below spans all five through horizontalSpan 5.
		layout.numColumns = 5;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		
		
		
		{/*Lock Level*/
			Composite lockLevelComp = new Composite(composite, SWT.NONE);
			GridLayout lockLevelLayout = new GridLayout();
			lockLevelLayout.marginWidth = 0;
			lockLevelLayout.marginHeight = 0;
			lockLevelLayout.numColumns = 2;
			lockLevelLayout.makeColumnsEqualWidth = false;
			lockLevelComp.setLayout(lockLevelLayout);
			lockLevelComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 2));
			
			Label lockLabel = new Label(lockLevelComp, SWT.NONE);
			lockLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 2));
			lockLabel.setFont(ResourcesBuffer.getFont("宋体", 15, SWT.BOLD));
			lockLabel.setText(Messages.MagnetCtrlView_locklevel);
			
			lockLevelText = new Text(lockLevelComp, SWT.BORDER | SWT.CENTER | SWT.READ_ONLY);
			lockLevelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
			lockLevelText.setFont(ResourcesBuffer.getFont("宋体", 23, SWT.BOLD));
		}

		
		{/*Lock and Shim*/
			magnetCtrlTabFolder = new TabFolder(composite, SWT.NONE);
			magnetCtrlTabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1));
			
			createTabItems(magnetCtrlTabFolder, scrolledComposite);
		}
		
		{/*Shim value load*/
			Group loadGroup = new Group(composite, SWT.NONE);
			loadGroup.setText(Messages.MagnetCtrlView_group_load);
			loadGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1));
			GridLayout loadLayout = new GridLayout();
			loadLayout.marginHeight = 5;
			loadLayout.marginWidth = 5;
			loadLayout.numColumns = 4;
			loadLayout.makeColumnsEqualWidth = true;
			loadGroup.setLayout(loadLayout);
			
			value1Button = new Button(loadGroup, SWT.RADIO);
			value1Button.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
			value1Button.setText("Value1");
			
			// Only a radio that has just become selected updates the shared value type: 1 for
			// Value1, 2 for Value2. SWT also sends a selection event to the radio that is losing
			// selection, and the getSelection check ignores it.
			value1Button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (value1Button.getSelection()) {
						MagnetCtrlParamManger.getInstance().setValueType(1);
					}
				}
			});

			
			value1Text = new Text(loadGroup, SWT.BORDER | SWT.READ_ONLY);
			value1Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			
			value2Button = new Button(loadGroup, SWT.RADIO);
			value2Button.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
			value2Button.setText("Value2");
			
			value2Button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (value2Button.getSelection()) {
						MagnetCtrlParamManger.getInstance().setValueType(2);
					}
				}
			});
			
			value2Text = new Text(loadGroup, SWT.BORDER | SWT.READ_ONLY);
			value2Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		}
		
		{/*Buttons of Apply, Load etc.*/
			Group buttonGroup = new Group(composite, SWT.NONE);
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1));
			GridLayout bugLayout = new GridLayout();
			bugLayout.marginHeight = 5;
			bugLayout.marginWidth = 5;
			bugLayout.numColumns = 5;
			bugLayout.makeColumnsEqualWidth = true;
			buttonGroup.setLayout(bugLayout);
			
			applyButton = new Button(buttonGroup, SWT.NONE);
			applyButton.setText(Messages.MagnetCtrlView_apply);
			applyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			
			applyButton.addSelectionListener(new SelectionAdapter() {				
				public void widgetSelected(SelectionEvent e) {
					// Applying needs the "Lock Control" permission. When it is missing, the reason
					// is logged, shown in the UI log and in a dialog, and nothing is applied.
					if(!UserPermissionsUtil.hasPermissions("Lock Control")) {
						log.warn(UserPermissionsUtil.getPermisLog());
						UILogs.warn(UserPermissionsUtil.getPermisLog());
						MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
						return;
					}
					// The selected radio picks which stored set is applied. When neither radio is
					// selected, the user is only prompted to choose one.
					if(value1Button.getSelection()) {
						MagnetCtrlParamUtil.applySelectedShimValue("shimValue1");
					}else if(value2Button.getSelection()) {
						MagnetCtrlParamUtil.applySelectedShimValue("shimValue2");
					}else {
						MessageDialog.openInformation(null, "Information", Messages.MagnetCtrlView_Msg_Select_Value1OrValue2_Radio);

					}
					
				}
			});
			
			loadButton = new Button(buttonGroup, SWT.NONE);
			loadButton.setText(Messages.MagnetCtrlView_load);
			loadButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			
			loadButton.addSelectionListener(new SelectionAdapter() {				
				public void widgetSelected(SelectionEvent e) {

					// Loading a file needs the "Manual Shimming" permission, not the "Lock
					// Control" permission used by Apply.
					if(!UserPermissionsUtil.hasPermissions("Manual Shimming")) {
						log.warn(UserPermissionsUtil.getPermisLog());
						UILogs.warn(UserPermissionsUtil.getPermisLog());
						MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
						return;
					}
					
					FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.SINGLE);
					dialog.setText("File Dialog");
					dialog.setFilterExtensions(new String[] { "*.ini" });
					File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
					// Without a solvents folder the handler returns before the dialog opens. When
					// the solvent name is empty, the dialog opens with no starting folder.
					if (solventFile == null) {
						log.error("solventFile is null");
						return;
					}else {
						String solvent =  NmrGlobal.getInstance().getSolvent();
						if(!solvent.isEmpty()) {
							boolean isHighResolution = false;
							ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
							if (shimCoil != null) {
								isHighResolution = shimCoil.isHighResolution();
							}
							String resolutionPath = "low_res";
							// The subfolder depends on the shim coil: "high_res" only when a coil
							// is configured and reports high resolution, "low_res" otherwise,
							// including when no coil exists.
							if(isHighResolution) {
								resolutionPath = "high_res";
							}
							// For solvent "D2O" on a coil that is not high resolution, this
							// resolves to <solvents>/D2O/shimvalue/low_res. The folder is created
							// so the dialog can open in it.
							File targetPath = new File(solventFile, solvent + "/shimvalue/" + resolutionPath);
							if(!targetPath.exists()) {
								targetPath.mkdirs();
							}
							String filterpath = targetPath.getAbsolutePath();
							dialog.setFilterPath(filterpath);
						}
					}
					
					String filepath = dialog.open();
					if (filepath != null) {
						// Shim control is switched on only after loadFile reports success. A
						// cancelled dialog returns null and does nothing.
						if (MagnetCtrlParamUtil.loadFile(filepath)) {
							MagnetCtrlParamManger.getInstance().controlShim(true);
							log.info("Load shimming values successfully.");
							NMRLog.info("Load shimming values successfully.");
						} else {
							log.info("Failed to load shimming values.");
							NMRLog.info("Failed to load shimming values.");
						}
					}
				}
			});
			
			saveButton = new Button(buttonGroup, SWT.NONE);
			saveButton.setText(Messages.MagnetCtrlView_save);
			saveButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			
			saveButton.addSelectionListener(new SelectionAdapter() {				
				public void widgetSelected(SelectionEvent e) {
					// The current lock level is read as text and stored against the selected Value
					// slot. The matching read-only field is also updated, so it shows the saved
					// level without waiting for updateView.
					String lockLevel = String.valueOf(lockLevelParam.getValue());
					if (value1Button.getSelection()) {
						MagnetCtrlParamUtil.savedCurrentShimValue("shimValue1", lockLevel);
						value1Text.setText(lockLevel);
					} else if (value2Button.getSelection()) {
						MagnetCtrlParamUtil.savedCurrentShimValue("shimValue2", lockLevel);
						value2Text.setText(lockLevel);
					} else {
						MessageDialog.openInformation(null, "Information", Messages.MagnetCtrlView_Msg_Select_Value1OrValue2_Radio);
					}
				}
			});
			
			saveToFileButton = new Button(buttonGroup, SWT.NONE);
			saveToFileButton.setText(Messages.MagnetCtrlView_savetofile);
			saveToFileButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			
			saveToFileButton.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
					File solventFile = SystemPathManager.getSolventsPath(NMRGlobal.getInstance().getConsoleVersion());
					if (solventFile == null) {
						log.error("solventFile is null");
						return;
					}
					// This folder is the default target. It is replaced by the solvent's shimvalue
					// folder whenever the solvent name is non-empty.
					File targetPath = new File("C:/Users/operator/Desktop");
					if(solventFile != null) {
						String solvent = NmrGlobal.getInstance().getSolvent();
						if(!solvent.isEmpty()) {
							boolean isHighResolution = false;
							ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
							if(shimCoil != null) {
								isHighResolution = shimCoil.isHighResolution();
							}
							String resolutionPath = "low_res";
							if(isHighResolution) {
								resolutionPath = "high_res";
							}
							targetPath = new File(solventFile, solvent + "/shimvalue/" + resolutionPath);
							if(!targetPath.exists()) {
								targetPath.mkdirs();
							}
							
							String filterpath = targetPath.getAbsolutePath();
							dialog.setFilterPath(filterpath);
						}
					}
					dialog.setText("File Dialog");
					dialog.setFilterExtensions(new String[] { "*.ini" });
					dialog.setFilterNames(new String[] {"Ini Files(*.ini)"});
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String fileName = "shimvalue" + df.format(new Date());
					
					// Finds the first free default name in the target folder. For example, if
					// shimvalue<date>.ini and shimvalue<date>(1).ini both exist, the loop tries
					// (1), then stops at (2), and "shimvalue<date>(2)" is proposed.
					int i = 1;
					String newFileName = fileName;
					while(true) {
						File file = new File(targetPath, newFileName + ".ini");
						if(!file.exists()) {
							break;
						}
						newFileName = fileName + "(" + i + ")";
						i++;
					}
					dialog.setFileName(newFileName);
					boolean done = false;
					String filepath = null;
					// Keeps reopening the dialog until the user cancels, picks a new file, or
					// confirms replacing an existing one. Declining the replace prompt shows the
					// dialog again instead of aborting.
					while (!done) {
						filepath = dialog.open();
						if (filepath == null) {
							done = true;
						} else {
							File f = new File(filepath);
							if (f.exists()) {
								boolean isOk = MessageDialog.openQuestion(null, "Warning", f.getName() + " already exists. Do you want to replace it");
								if (isOk) {
									done = true;
								}
							} else {
								done = true;
							}
						}
					}

					// filepath is null only when the dialog was cancelled, so the save is skipped
					// in that case.
					if (filepath != null) {
						if (!MagnetCtrlParamUtil.saveToFile(filepath)) {
							log.error("Failed to save file!");
							NMRLog.error(Messages.MagnetCtrlView_Error_Failed_Save_LockAndShim_Params);
						} else {
							log.info("Save shimming values file successfully.");
							NMRLog.info("Save shimming values file successfully.");
						}
					}
				}
			});
			
			Button settingButton = new Button(buttonGroup, SWT.NONE);
			settingButton.setText(Messages.MagnetCtrlView_Setting);
			settingButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			
			// The options are attached as the button's context menu, so they appear when the
			// Setting button is right-clicked.
			Menu lockMenu = new Menu(settingButton);
		    settingButton.setMenu(lockMenu);
		    
		    MenuItem mntmLockCalibrate = new MenuItem(lockMenu, SWT.NONE);
		    mntmLockCalibrate.setText(Messages.MagnetCtrlView_LOCKCalibrate);
		    mntmLockCalibrate.addSelectionListener(new SelectionAdapter() {				
     			public void widgetSelected(SelectionEvent e) {
     				// Lock calibration is offered only when four conditions hold: a Q2 console,
     				// the "Lock Control" permission, a lock component whose type is "Digital", and
     				// no live calibration group already present. A group that exists but is
     				// disposed is released, so a new one can be built.
     				if (!NMRGlobal.getInstance().isQ2ConsoleVersion()) {
						UILogs.warn("lock calibrate is only for Q2"); //$NON-NLS-1$
						return;
					}
     				if(!checkPermissions()) {
						return;
					}
     				else if(!CompManager.getInstance().getLock().type.equals("Digital")) {
     					UILogs.warn("lock calibrate is only for DigtialLock");
						return;
					}
         			else if (lockCalibrateGroup != null && !lockCalibrateGroup.isDisposed()) {
						return;
					} else {
						if(lockCalibrateGroup != null) {
							lockCalibrateGroup.dispose();
							lockCalibrateGroup = null;
						}
					}  
         			
     				//Switch to the first tab
         			magnetCtrlTabFolder.setSelection(0);
         			// Tab 0 is selected before the group is created because refreshLayout shows
         			// the calibration group only while the first tab is selected. setSelection on
         			// an SWT TabFolder does not send a selection event, so refreshLayout is called
         			// here directly.
         			createLockCalibrateArea();
         			refreshLayout();
     			}
     		});
		}
		
		// The shim calibration group is made visible here for power-type V2 coils. initView sets
		// the same visibility again, and hides the group in every other case.
		creatShimCalArea();
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if(shimCoil != null && shimCoil.isPowerTypeV2()) {
			shimCalGroup.setVisible(true);

		}
		
		initView();
		
		
		
		scrolledComposite.setContent(composite);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Creates the group that hosts the shim calibration panel. It spans five columns and five rows
	 * of the parent grid. The group stays empty unless there is a fourth registered extension.
	 */
	private void creatShimCalArea() {
		shimCalGroup = new Group(composite, SWT.NONE);
		shimCalGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 5));
		GridLayout curveLayout = new GridLayout();
		curveLayout.marginHeight = 5;
		curveLayout.marginWidth = 5;
		curveLayout.numColumns = 4;
		curveLayout.makeColumnsEqualWidth = true;
		shimCalGroup.setLayout(curveLayout);
		// Extensions are chosen by their position in the list: 0 and 1 become the tabs, 2 fills
		// the lock calibration group, and 3 fills this group.
		List<SubMagnetCtrlViewPkg> extensions = SubMagnetCtrlViewManage.getSubMagnetCtrlViews();
		// Index 3, when present, supplies the shim calibration content.
		if (extensions.size() > 3) {
			extensions.get(3).getHandler().getSubMagnetCtrlView(shimCalGroup, SWT.NONE, scrolledComposite);
		}
	}

	/**
	 * Creates the lock calibration group and appends it to the parent grid, so it appears below
	 * every control created earlier. A live group is left alone, so calling this twice never adds
	 * a second group.
	 */
	private void createLockCalibrateArea() {
		if (lockCalibrateGroup != null && !lockCalibrateGroup.isDisposed()) {
			return;
		}
		
		lockCalibrateGroup = new Group(composite, SWT.NONE);
		lockCalibrateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 5, 1));
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 10;
		layout.marginWidth = 15;
		layout.horizontalSpacing = 4;
		lockCalibrateGroup.setLayout(layout);
		List<SubMagnetCtrlViewPkg> extensions = SubMagnetCtrlViewManage.getSubMagnetCtrlViews();
		// Index 2, when present, supplies the lock calibration content.
		if (extensions.size() > 2) {
			// The handler receives the scrolled container along with the parent group. It is the
			// same container handed to the tab and shim calibration panels.
			extensions.get(2).getHandler().getSubMagnetCtrlView(lockCalibrateGroup, SWT.NONE, scrolledComposite);
		}
	}

	/**
	 * With no extensions, a single "Notice!" tab explains that no plugin is available. Otherwise
	 * the first two extensions become the tabs, in list order, each named by its package.
	 * addPropertyChangeListeners later relies on the first tab's text being "Lock".
	 */
	private void createTabItems(TabFolder tabFolder, ScrolledComposite scrolledComposite) {
		List<SubMagnetCtrlViewPkg > subMagnetCtrlViewList = SubMagnetCtrlViewManage.getSubMagnetCtrlViews();
		if(subMagnetCtrlViewList.size() <= 0) {
			final TabItem toolTipTabItem = new TabItem(tabFolder, SWT.NONE);
			toolTipTabItem.setText("Notice!");
			toolTipTabItem.setControl(createToolTipComp(tabFolder));
		}else {
			SubMagnetCtrlViewPkg lockTabViewPkg =  subMagnetCtrlViewList.get(0);
			final TabItem lockTabItem = new TabItem(tabFolder, SWT.NONE);
			lockTabItem.setText(lockTabViewPkg.getName());
			lockTabItem.setControl(lockTabViewPkg.getHandler().getSubMagnetCtrlView(tabFolder, SWT.BORDER, scrolledComposite));
			
			SubMagnetCtrlViewPkg shimTabViewPkg =  subMagnetCtrlViewList.get(1);
			final TabItem shimTabItem = new TabItem(tabFolder, SWT.NONE);
			shimTabItem.setText(shimTabViewPkg.getName());
			shimTabItem.setControl(shimTabViewPkg.getHandler().getSubMagnetCtrlView(tabFolder, SWT.BORDER, scrolledComposite));
		}
		
	}


	private Composite createToolTipComp(TabFolder tabFolder) {
		Composite toolTipComp = new Composite(tabFolder, SWT.BORDER);
		toolTipComp.setLayout(new GridLayout());

		Label toolTipLabel = new Label(toolTipComp, SWT.NONE);
		toolTipLabel.setText("There is no magnet control plugin available!");
		
		return toolTipComp;
	}

	/**
	 * Sets the first visibility of the shim calibration group, fills the fields, and then attaches
	 * the listeners. Listeners are attached after the first fill, so they only see later changes.
	 */
	private void initView() {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if (shimCoil != null  && shimCoil.isPowerTypeV2()) {
			shimCalGroup.setVisible(true);
		}else {
			shimCalGroup.setVisible(false);
		}
		updateView();
		addPropertyChangeListeners();
	}
	
	/**
	 * A stored value whose text is "" or "0.0" is shown as an empty field, so an unset slot looks
	 * blank. For example, 0.0 shows nothing and 35.2 shows "35.2". The live lock level is always
	 * shown as it is, including 0.0.
	 */
	public void updateView() {
		if (String.valueOf(lockValue1Param.getValue()).equals("") || String.valueOf(lockValue1Param.getValue()).equals("0.0")) {
			value1Text.setText("");
		} else {
			value1Text.setText(String.valueOf(lockValue1Param.getValue()));
		}
		if (String.valueOf(lockValue2Param.getValue()).equals("") || String.valueOf(lockValue2Param.getValue()).equals("0.0")) {
			value2Text.setText("");
		} else {
			value2Text.setText(String.valueOf(lockValue2Param.getValue()));
		}
		lockLevelText.setText(lockLevelParam.getValue().toString());

		// The radios are restored from the shared value type. A type other than 1 or 2 leaves both
		// radios as they were.
		int valueType = MagnetCtrlParamManger.getInstance().getValueType();
		if (valueType == 1) {
			value1Button.setSelection(true);
		} else if (valueType == 2) {
			value2Button.setSelection(true);
		}
	}

	/**
	 * Giving this view focus does not focus a widget. When no editor is active and a workspace
	 * exists, it clears the active data set.
	 */
	public void setFocus() {
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (activeEditor == null && NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		}
	}
	
	/**
	 * The listener is removed first, so the parameter stops writing into lockLevelText before the
	 * widgets are disposed by super.dispose.
	 */
	@Override
	public void dispose() {
		removePropertyChangeListeners();
		if (lockCalibrateGroup != null) {
			lockCalibrateGroup.dispose();
			lockCalibrateGroup = null;
		}
		super.dispose();
	}
	
	private void addPropertyChangeListeners() {
		// The listener is given lockLevelText. The same instance is stored in lockLevelListener so
		// it can be removed later.
		lockLevelParam.addPropertyChangeListener(lockLevelListener = new NonGlobalParamPropertyChangeListener(lockLevelText));
		magnetCtrlTabFolder.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// refreshLayout runs before the permission checks below, so the groups are already
				// shown or hidden for the new tab even when access is then refused.
				refreshLayout();
				TabItem item = (TabItem) e.item;
				// The Lock tab is recognised by its label text, not its index. When the permission
				// check fails, the tab's content is disabled, and it stays disabled when the user
				// returns to it later.
				if ("Lock".equals(item.getText())) { //$NON-NLS-1$
					if(!UserPermissionsUtil.hasPermissions("Lock Control")) {
						log.warn(UserPermissionsUtil.getPermisLog());
						UILogs.warn(UserPermissionsUtil.getPermisLog());
						MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
						Composite c = (Composite) item.getControl();
						c.setEnabled(false);
						return;
					}
					// The menu is cleared only on the Lock tab. Clearing it removes any context
					// menu the shim panel may have set on the shared composite.
					shimCalGroup.setVisible(false);
					composite.setMenu(null);
				} else {
					if(!UserPermissionsUtil.hasPermissions("Manual Shimming")) {
						log.warn(UserPermissionsUtil.getPermisLog());
						UILogs.warn(UserPermissionsUtil.getPermisLog());
						MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
						Composite c = (Composite) item.getControl();
						c.setEnabled(false);
						return;
					}
					// On any tab other than Lock, the calibration group is shown only for a
					// power-type V2 shim coil, the same condition used in refreshLayout.
					ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
					if (shimCoil != null  && shimCoil.isPowerTypeV2()) {
						shimCalGroup.setVisible(true);
					}
				}
				
			}
		});
	}
	
	private void removePropertyChangeListeners() {
		lockLevelParam.removePropertyChangeListener(lockLevelListener);
		lockLevelListener = null;
	}
	
	public TabFolder getMagnetCtrlTabFolder() {
		return magnetCtrlTabFolder;
	}

	/**
	 * Shows the shim calibration group whatever the coil type. The coil type only decides whether
	 * shim value comparison is turned on in the global state.
	 */
	public void showMonitor () {
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		if(shimCoil != null && shimCoil.isPowerTypeV2()) {
			NmrGlobal.getInstance().setCompareShimValue(true);
		}else {
			NmrGlobal.getInstance().setCompareShimValue(false);
		}
		this.shimCalGroup.setVisible(true);
	}
	
	public void hiddenMonitor () {
		shimCalGroup.setVisible(false);
		composite.setMenu(null);
	}
	
	/**
	 * Hidden groups get exclude set to true so they take no grid space, instead of leaving a blank
	 * gap. The lock calibration group is shown only on tab 0, and the shim calibration group only
	 * on other tabs and only for a V2 coil. After that the composite is laid out again and the
	 * minimum size is recomputed, so the scroll range matches what is visible.
	 */
	private void refreshLayout() {
		boolean isLockTab = magnetCtrlTabFolder != null && magnetCtrlTabFolder.getSelectionIndex() == 0;
		if (lockCalibrateGroup != null && !lockCalibrateGroup.isDisposed()) {
			boolean shouldShowLockCal = isLockTab;
			lockCalibrateGroup.setVisible(shouldShowLockCal);
			((GridData) lockCalibrateGroup.getLayoutData()).exclude = !shouldShowLockCal;
		}
		ShimCoil shimCoil = CompManager.getInstance().getShimCoil();
		// If the tab folder is null, isLockTab is false. The shim calibration group then depends
		// only on the coil.
		boolean shouldShowCurve = !isLockTab && shimCoil != null && shimCoil.isPowerTypeV2();
		shimCalGroup.setVisible(shouldShowCurve);
		((GridData) shimCalGroup.getLayoutData()).exclude = !shouldShowCurve;
		composite.layout(true, true);
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.layout(true, true);
	}
	
	/**
	 * Used by the lock calibration menu item. It performs the same "Lock Control" check and
	 * three-way warning as the Apply handler, and returns false instead of returning early.
	 */
	public boolean checkPermissions() {
		if(!UserPermissionsUtil.hasPermissions("Lock Control")) {
			log.warn(UserPermissionsUtil.getPermisLog());
			UILogs.warn(UserPermissionsUtil.getPermisLog());
			MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
			return false;
		}
		return true;
	}
	
}
