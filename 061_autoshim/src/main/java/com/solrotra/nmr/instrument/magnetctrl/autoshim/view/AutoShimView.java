/*
 * Hosts the search-shim view, where a user picks a solvent, an evaluation type and shim coils,
 * queues tuning or simplex search-shim experiments through AutoShimManager, and deletes or
 * reorders queued experiments in a table. The constructor registers the view with three sources:
 * AutoShimParamManager for combo contents, AutoShimManager for the queue shown in the table, and
 * NmrListeners for solvent changes. dispose removes all three. createPartControl builds the
 * widgets and then calls initView. initView fills the combos and, through updateView, asks the
 * manager for the experiment list, which comes back through updateTableViewData. Every callback
 * touches widgets, so each relies on createPartControl having run first.
 */
package com.solrotra.nmr.instrument.magnetctrl.autoshim.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.system.NmrListeners;
import com.solrotra.nmr.common.system.SystemPathManager;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.common.util.NMRUtil;
import com.solrotra.nmr.common.util.UserPermissionsUtil;
import com.solrotra.nmr.consolecomm.system.NMRGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.exp.AutoShimManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.language.Messages;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamManager;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.param.AutoShimParamUtil;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.pref.listener.AutoShimParamListener;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.searchshimdata.listener.ISearchShimDequeListener;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupContentProvider;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupFilter;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupLabelProvider;
import com.solrotra.nmr.instrument.magnetctrl.autoshim.view.tableview.ShimCoilGroupWrapper;
import com.solrotra.nmr.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;

public class AutoShimView extends ViewPart implements AutoShimParamListener,
		ISearchShimDequeListener,PropertyChangeListener {

	private static Logger log = LoggerFactory.getLogger(AutoShimView.class);
	/**
	 * ViewUtil finds, shows and hides the view by this id, so it must match the id under which the
	 * view is registered with the workbench.
	 */
	public static final String ID = "com.solrotra.nmr.instrument.magnetctrl.autoshim.view";
	// 本视图中的widgets
	private Combo solventCombo = null;
	private Combo evaluateCombo = null;
	private Combo tuningCombo = null;
	private Combo simplexCombo = null;
	private Button tuningAddButton = null;
	private Button simplexAddButton = null;
	private Button openButton = null;
	private Button stopButton = null;

	// 组内表格的列属性
	private static String[] tableColumnProperties = { "group", "evaluetype",
			"shimtype" };
	// 组内表格列列头
	private String[] tableColumnHeaders = { "Group", "EvaluateType",
			"ShimType" };
	// 组内表格列布局信息
	protected ColumnLayoutData[] tableColumnLayouts = {
			new ColumnWeightData(2), new ColumnWeightData(1),
			new ColumnWeightData(1) };

	private Button removeButton = null;
	private Button upButton = null;
	private Button downButton = null;

	/**
	 * 组内表格：存储各个ShimCoilGroup数据
	 */
	public TableViewer tableViewer = null;

	// 组内表格内容提供者
	private ShimCoilGroupContentProvider contentProvider = new ShimCoilGroupContentProvider();

	/**
	 * Registration happens here, before any widget exists. AutoShimParamManager takes a single
	 * listener through setListener, and dispose clears it with null. The other two sources are
	 * added here and removed in dispose.
	 */
	public AutoShimView() {
		AutoShimParamManager.getInstance().setListener(this);
		AutoShimManager.getInstance().addSearchShimDequeListener(this);
		NmrListeners.getInstance().addPropertyChangeListener(NmrListeners.solventChangeListener,this);
	}

	/**
	 * 位于组内的Remove,Up,Down三个功能按钮都不能处于可用状态，等待用户选中某条配置信息时，该按钮才会有效；
	 * 填充各下拉框并刷新视图。
	 */
	private void initView() {
		// Each row action needs a selection, so the buttons start disabled;
		// handleTableSelectionChanged turns them on once rows are selected.
		this.removeButton.setEnabled(false);
		this.upButton.setEnabled(false);
		this.downButton.setEnabled(false);
		solventCombo.setItems(NMRUtil.getSolvents());
		evaluateCombo.setItems(AutoShimParamUtil
				.changeListToArray(AutoShimParamManager.getInstance()
						.getEvaluateTypes()));
		tuningCombo
				.setItems(AutoShimParamUtil.changeListToArray(AutoShimParamManager
						.getInstance().getTuningShimCoils()));
		simplexCombo.setItems(AutoShimParamUtil
				.changeListToArray(AutoShimParamManager.getInstance()
						.getSimplexShimCoils()));

		// updateView runs only after every combo has items, because it selects index 0 in each.
		updateView();

	}

	/**
	 * Resets each combo to its first item and shows the current global solvent. It then asks
	 * AutoShimManager for the queued experiments; the table changes only when the manager answers
	 * through updateTableViewData.
	 */
	public void updateView() {
		// SWT ignores select with an index outside the item range, so an empty combo simply stays
		// blank.
		evaluateCombo.select(0);
		tuningCombo.select(0);
		simplexCombo.select(0);
		// On a READ_ONLY SWT combo, setText only selects an existing matching item, so a solvent
		// missing from NMRUtil.getSolvents() leaves the combo unchanged.
		this.solventCombo.setText(NmrGlobal.getInstance().getSolvent());
		AutoShimManager.getInstance().askExpList();
	}

	/**
	 * 组内表格的控制
	 * 
	 * @param parent
	 */
	private void createTable(Composite parent) {
		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = false;
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		tableComposite.setLayout(layout);
		tableComposite.setLayoutData(gridData);
		// SWT.MULTI allows several rows to be selected at once, and handleMoveOrDelButtonPressed
		// acts on every selected row.
		tableViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		gridData = new GridData(GridData.FILL_BOTH);
		tableViewer.getControl().setLayoutData(gridData);
		tableViewer.setContentProvider(contentProvider);
		tableViewer.setColumnProperties(tableColumnProperties);
		// Rows hidden by ShimCoilGroupFilter are not counted by getItemCount, which the Stop
		// handler checks.
		tableViewer.addFilter(new ShimCoilGroupFilter());
		tableViewer
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						handleTableSelectionChanged(event);
					}
				});
		tableViewer.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// The Delete key acts like the Remove button only when no modifier key is held;
				// stateMask 0 rejects combinations such as Shift+Del.
				if (event.character == SWT.DEL && event.stateMask == 0) {
					handleMoveOrDelButtonPressed(0);
				}
			}
		});
		// The columns must exist before restoreDefaultColumnWidths, because TableLayout applies
		// its column data to the table's existing columns by index.
		for (int i = 0; i < tableColumnHeaders.length; i++) {
			TableColumn tc = new TableColumn(table, SWT.NONE, i);
			tc.setResizable(tableColumnLayouts[i].resizable);
			tc.setText(tableColumnHeaders[i]);
		}
		restoreDefaultColumnWidths();
		tableViewer.setLabelProvider(new ShimCoilGroupLabelProvider());
		// This is only the initial input; updateTableViewData later replaces it with the manager's
		// working set.
		tableViewer.setInput(contentProvider.getWorkingSetElems());

	}

	/**
	 * 组内表格中，三个按钮的帮助类方法
	 * 
	 * @param parent
	 */
	private void createButtons(Composite parent) {
		// The three buttons differ only in the offset they pass: 0 deletes, -1 moves up and 1
		// moves down, and moveOrDeleteExp forwards that value as the operator.
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		GridData gdata = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(gdata);
		removeButton = createPushButton(buttonComposite,Messages.Button_Remove,
				null);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleMoveOrDelButtonPressed(0);
			}
		});
		this.upButton = createPushButton(buttonComposite,Messages.Button_Up,
				null);
		upButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleMoveOrDelButtonPressed(-1);
			}
		});
		this.downButton = createPushButton(buttonComposite,Messages.Button_Down,
				null);
		downButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				handleMoveOrDelButtonPressed(1);
			}
		});
	}

	/**
	 * The label and the image are both optional. GridData is attached before
	 * setButtonDimensionHint because the width hint is applied only when the layout data is a
	 * GridData.
	 */
	private Button createPushButton(Composite parent, String label, Image image) {
		Button button = new Button(parent, SWT.PUSH);
		if (image != null) {
			button.setImage(image);
		}
		if (label != null) {
			button.setText(label);
		}

		GridData gd = new GridData();
		button.setLayoutData(gd);
		setButtonDimensionHint(button);
		return button;
	}

	private void setButtonDimensionHint(Button button) {
		Assert.isNotNull(button);
		Object gd = button.getLayoutData();
		if (gd instanceof GridData) {
			((GridData) gd).widthHint = getButtonWidthHint(button);
			((GridData) gd).horizontalAlignment = GridData.FILL;
		}
	}

	private int getButtonWidthHint(Button button) {
		PixelConverter converter = new PixelConverter(button);
		// The button is at least 61 horizontal dialog units wide, or wider if its own text needs
		// it. For example, if the DLUs convert to 90 px and the label needs 110 px, the width hint
		// becomes 110.
		int widthHint = converter.convertHorizontalDLUsToPixels(61);
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true).x);
	}

	/**
	 * 帮助类方法(组内表格) 对选中表项执行删除(0)、上移(-1)或下移(1)
	 */
	private void handleMoveOrDelButtonPressed(int offset) {
		// Each selected row's experiment number is sent separately to moveOrDeleteExp. For
		// example, with rows A and B selected, an offset of 1 processes B and then A, while 0 or
		// -1 processes A and then B. A failed call only logs, and the loop still handles the rest.
		IStructuredSelection selection = (IStructuredSelection) tableViewer
				.getSelection();
		List elemsToRemove = selection.toList();

		ShimCoilGroupWrapper[] rcvrs = (ShimCoilGroupWrapper[]) elemsToRemove
				.toArray(new ShimCoilGroupWrapper[0]);
		for (int i = 0; i < rcvrs.length; i++) {
			// Moving down goes bottom-first so adjacent rows do not swap back.
			ShimCoilGroupWrapper sgw = rcvrs[offset > 0 ? rcvrs.length - 1 - i : i];
			//移动或删除ShimCoilGroup
			moveOrDeleteExp(sgw.getExpno(), offset);
		}
	}

	/**
	 * 表格选择事件
	 */
	protected void handleTableSelectionChanged(SelectionChangedEvent event) {
		// The three buttons are enabled exactly when at least one row is selected; an empty
		// selection returns a null first element.
		IStructuredSelection selection = (IStructuredSelection) event
				.getSelection();
		ShimCoilGroupWrapper elem = (ShimCoilGroupWrapper) selection
				.getFirstElement();
		if (elem == null) {
			this.removeButton.setEnabled(false);
			this.upButton.setEnabled(false);
			this.downButton.setEnabled(false);
		} else {
			this.removeButton.setEnabled(selection.size() > 0);
			this.upButton.setEnabled(selection.size() > 0);
			this.downButton.setEnabled(selection.size() > 0);
		}
	}

	/**
	 * 设置组内表格的列布局
	 */
	private void restoreDefaultColumnWidths() {
		// The weights 2:1:1 split the table width, so a 400 px table gives the Group column 200 px
		// and the other two 100 px each.
		TableLayout layout = new TableLayout();
		for (ColumnLayoutData tableColumnLayout : tableColumnLayouts) {
			layout.addColumnData(tableColumnLayout);
		}
		tableViewer.getTable().setLayout(layout);
	}

	@Override
	public void createPartControl(Composite parent) {
		// Builds the sections from top to bottom: title, main information, shim, group table and
		// command row. initView has to come last because it reads the combos and buttons created
		// here.
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		comp.setLayout(layout);

		/*
		 * searchshim
		 */
		Text text = new Text(comp, SWT.CENTER | SWT.READ_ONLY);
		// The title text is centred and spans two rows of the single-column grid.
		text.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 2));
		text.setText(Messages.AutoShimView_searchshim);
		text.setFont(ResourcesBuffer.getFont("Times New Roman", 23, SWT.NONE));

		/*
		 * main information
		 */
		Group mainInformationGroup = new Group(comp, SWT.NONE);
		mainInformationGroup.setText(Messages.AutoShimView_main_information);
		mainInformationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		GridLayout mainInformationLayout = new GridLayout(4, false);
		mainInformationLayout.marginHeight = 5;
		mainInformationLayout.marginWidth = 5;
		mainInformationLayout.horizontalSpacing = 10;
		mainInformationLayout.verticalSpacing = 10;
		mainInformationGroup.setLayout(mainInformationLayout);
		Label solventLabel = new Label(mainInformationGroup, SWT.NONE);
		solventLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		solventLabel.setText(Messages.AutoShimView_solvent);
		// The four-column grid gives each label one column and its combo the remaining three.
		solventCombo = new Combo(mainInformationGroup, SWT.READ_ONLY);
		solventCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
		Label evaluateLabel = new Label(mainInformationGroup, SWT.NONE);
		evaluateLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		evaluateLabel.setText(Messages.AutoShimView_evaluate);
		evaluateCombo = new Combo(mainInformationGroup, SWT.READ_ONLY);
		evaluateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));

		/*
		 * shim
		 */
		Group shimGroup = new Group(comp, SWT.NONE);
		shimGroup.setText(Messages.AutoShimView_group_shim);
		shimGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		GridLayout shimLayout = new GridLayout(4, false);
		shimLayout.marginHeight = 5;
		shimLayout.marginWidth = 5;
		shimLayout.verticalSpacing = 10;
		shimLayout.horizontalSpacing = 10;

		shimGroup.setLayout(shimLayout);
		Label tuningLabel = new Label(shimGroup, SWT.NONE);
		tuningLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		tuningLabel.setText("Tuning");
		tuningCombo = new Combo(shimGroup, SWT.READ_ONLY);
		// The tuning combo takes two columns so that its Add button fits in the fourth column of
		// the same row.
		tuningCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		tuningAddButton = new Button(shimGroup, SWT.NONE);
		tuningAddButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false,
				false, 1, 1));
		tuningAddButton.setText(Messages.Button_Add);
		tuningAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Permission is checked before any widget is read. A user without permission gets
				// a warning, and nothing is queued.
				if (!UserPermissionsUtil
						.hasPermissions("Search Shimming")) {
					log.error("Do not have the permission to perform search shimming!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}

				String solvent = solventCombo.getText();
				String shimCoils = tuningCombo.getText();
				String evaluateType = evaluateCombo.getText();
				// If checkSolvent rejects the chosen solvent, the handler returns without starting
				// anything.
				if(!AutoShimManager.getInstance().checkSolvent(solvent)){
					return;
				}
				// The mode string "tuning" is what tells startSearchShim to run this request as
				// tuning rather than simplex. A false result is reported both to the logger and to
				// NMRLog.
				if (!AutoShimManager.getInstance().startSearchShim(solvent,
						shimCoils, evaluateType,
						"tuning")) {

					log.error("failed to start tuning searchshim");
					NMRLog.error(Messages.AutoShimView_error_start_tuning_searchshim_failed);
					return;
				}

			}

		});

		Label simplexLabel = new Label(shimGroup, SWT.NONE);
		simplexLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		simplexLabel.setText("Simplex");
		simplexCombo = new Combo(shimGroup, SWT.READ_ONLY);
		simplexCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		simplexAddButton = new Button(shimGroup, SWT.NONE);
		simplexAddButton
				.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		simplexAddButton.setText(Messages.Button_Add);
		simplexAddButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This repeats the Tuning handler's permission and solvent checks; the only
				// differences are the coil combo that is read and the "simplex" mode string.
				if (!UserPermissionsUtil
						.hasPermissions("Search Shimming")) {
					log.error("Do not have the permission to perform search shimming!");
					MessageDialog.openWarning(null, "Warning", UserPermissionsUtil.getPermisLog());
					return;
				}
				String solvent = solventCombo.getText();
				String shimCoils = simplexCombo.getText();
				String evaluateType = evaluateCombo.getText();
				if(!AutoShimManager.getInstance().checkSolvent(solvent)){
					return;
				}
				log.info("Simplex shim coils: " + shimCoils);
				if (!AutoShimManager.getInstance().startSearchShim(solvent,
						shimCoils, evaluateType,
						"simplex")) {
					log.error("failed to start simplex searchshim");
					NMRLog.error(Messages.AutoShimView_error_start_simplex_searchshim_failed);
					return;
				}

			}
		});

		/*
		 * group
		 */
		Group groupsGroup = new Group(comp, SWT.NONE);
		groupsGroup.setText(Messages.AutoShimView_group);
		groupsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		GridLayout groupsLayout = new GridLayout(2, false);
		groupsLayout.marginHeight = 5;
		groupsLayout.marginWidth = 5;
		groupsGroup.setLayout(groupsLayout);
		createTable(groupsGroup);
		createButtons(groupsGroup);

		/*
		 * command
		 */
		Composite commandGroup = new Composite(comp, SWT.NONE);
		commandGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		GridLayout commandLayout = new GridLayout();
		commandLayout.marginHeight = 5;
		commandLayout.marginWidth = 5;
		commandLayout.numColumns = 4;
		commandLayout.makeColumnsEqualWidth = true;
		commandGroup.setLayout(commandLayout);
		openButton = new Button(commandGroup, SWT.PUSH);
		openButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		openButton.setText(Messages.AutoShimView_open);
		openButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A failure to open the workspace is only reported; the handler still goes on to
				// locate the search-shim file.
				if (!AutoShimManager.getInstance().openWorkspace()) {
					NMRLog.error(Messages.AutoShimView_error_openworkspace_failed);
				}
				// The auto directory depends on the console version, and a null result stops the
				// handler before anything is fired.
				File autoPath = SystemPathManager
						.getAutoPath(NMRGlobal.getInstance().getConsoleVersion());
				if (autoPath == null) {
					log.error("autoPath == null");
					return;
				}
				String nmrfile = autoPath.getAbsolutePath() + "/searchshim.nmr";
				// Backslashes are turned into forward slashes so that the path sent to listeners
				// always uses '/' as its separator.
				nmrfile = nmrfile.replace("\\", "/");
				String inFilePath = "/";
				List<String> listPath = new ArrayList<String>();
				listPath.add(nmrfile);
				listPath.add(inFilePath);
				// Listeners receive a two-element list: the searchshim.nmr path first, then the
				// in-file path "/".
				NmrListeners.getInstance().fireRtShim(listPath);
			}
		});
		stopButton = new Button(commandGroup, SWT.PUSH);
		stopButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		stopButton.setText(Messages.AutoShimView_stop);
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NMRLog.info(Messages.AutoShimView_info_stopSearchShim);
				// Stop is refused while the table shows no rows, so stopSearchShim is called only
				// when a queue is visible.
				if (tableViewer.getTable().getItemCount() == 0) {
					NMRLog.error(Messages.AutoShimView_error_nosearchshim_item_in_group);
					return;
				}
				if (!AutoShimManager.getInstance().stopSearchShim()) {
					NMRLog.error(Messages.AutoShimView_errop_stop_searchshim_failed);
				}
			}
		});

		/*
		 * 初始化
		 */
		initView();

	}

	@Override
	public void setFocus() {
		// When no editor is active and a workspace is open, focusing this view clears the active
		// data set.
		IEditorPart activeEditor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (activeEditor == null
				&& NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		}

	}

	@Override
	public void updateTableViewData(List<ShimCoilGroupWrapper> fWorkingSet) {
		// The input is replaced by the manager's list and the table is redrawn; the selection
		// listener then updates the button states.
		tableViewer.setInput(fWorkingSet);
		tableViewer.refresh();

	}

	@Override
	public void dispose() {
		// Unregisters from the same three sources the constructor registered with, before the
		// widgets are disposed.
		AutoShimManager.getInstance().removeSearchShimDequeListtener(this);
		AutoShimParamManager.getInstance().setListener(null);
		NmrListeners.getInstance().removePropertyChangeListener(NmrListeners.solventChangeListener,this);
		super.dispose();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the "solventChange" property is handled. String.valueOf turns a null new value into
		// the text "null", which a read-only combo then ignores.
		if(evt.getPropertyName().equals("solventChange")){
			solventCombo.setText(String.valueOf(evt.getNewValue()));
		}
		
	}

	@Override
	public void updateEvaluate(String[] evaluate) {
		// Each of the three update callbacks replaces all items in its combo and selects the first
		// one, the same as updateView does.
		evaluateCombo.setItems(evaluate);
		evaluateCombo.select(0);
		
	}

	@Override
	public void updateTuningShimCoils(String[] shimCoils) {
		tuningCombo.setItems(shimCoils);
		tuningCombo.select(0);
		
	}

	@Override
	public void updateSimplexShimCoils(String[] shimCoils) {
		simplexCombo.setItems(shimCoils);
		simplexCombo.select(0);
		
	}

	/**
	 * operator is the button offset, unchanged: 0 deletes, -1 moves up and 1 moves down. A false
	 * result from moveExp is reported both to the logger and to NMRLog.
	 */
	private void moveOrDeleteExp(long expno, int operator){
		log.debug("expNo:" + expno + " operator:" + operator);
		if (!AutoShimManager.getInstance().moveExp(expno, operator)) {
			log.error("failed to operator search shim expriment");
			NMRLog.error(Messages.AutoShimView_Error_Failed_Operator_SearchShim);
		}
	}
	
}
