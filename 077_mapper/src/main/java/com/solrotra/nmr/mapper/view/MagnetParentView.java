/*
 * Abstract SWT view for magnet mapping measurements that lays out a chart, a parameter table, a
 * point table and a settings/button panel, then drives them from menu clicks. The int field state
 * picks which MagneticData slot of the MagneticDataManager singleton is shown, measured, saved or
 * loaded. Subclasses set state through updateStateFlagByMenuItem before each menu action runs.
 * Every menu item routes to widgetSelected, which dispatches on the item text to start a
 * measurement, save, show, load, save-as or open decomposition results. Parameters typed in the
 * panel are written back to the manager's activity map, and data derived from earlier measurements
 * is cleared once a new measurement or file replaces its inputs.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.diaglog.ResultsDialog;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.IOUtils;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;
import com.solrotra.nmr.mapper.view.chart.MagnetParentChart;
import com.solrotra.nmr.mapper.view.listener.VerifyListeners;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;

/**
 * Registered as the selection listener of every menu item it builds, so all menu actions arrive in
 * widgetSelected.
 */
public abstract class MagnetParentView implements SelectionListener {

	protected static Logger logger = LoggerFactory.getLogger(MagnetParentView.class);
	/**
	 * Data for the current state, refreshed from the manager by updateMagneticDataByStateFlag;
	 * null when the manager holds nothing for that state, which the show and save paths check
	 * before drawing.
	 */
	protected MagneticData magneticData = null;
	protected MagnetParentChart magneticChart = null;

	/**
	 * paramTable holds seven fixed rows whose third column receives values; dataTable holds one
	 * row per measured point.
	 */
	protected Table paramTable = null, dataTable = null;
	protected Composite composite = null;
	protected Font font = SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL);

	protected Composite rightComposite = null;

	protected Text textOffset = null;
	protected Text textLength = null;
	protected Text textPoints = null;

	protected Label diffLb = null;
	protected Text deltaElectricityTt = null;

	protected Button firstMeasureBt = null;
	protected Button secondMeasureBt = null;
	protected Button subtractbt = null;
	/**
	 * Only indices 1 to 3 are read here: 1 titles states 1, 3 and 8, 2 titles states 2, 4 and 9,
	 * and 3 titles the derived states and names the missing decomposition data in the warning.
	 */
	protected String[] titleAndBtnNames = new String[4];
	/**
	 * Initialized from the manager when the view is constructed and used as the key for
	 * decomposition results, saved file paths and prompt messages.
	 */
	protected String currCoilName = MagneticDataManager.getInstance().getCurrMeasurCoil();
	/**
	 * Selects the data slot: 1 and 2 center, 3 and 4 phase, 5 and 6 minus-center, 8 and 9 field
	 * map, 10 difference map, 11 minus-phase; 0 matches no case, so nothing is loaded and the
	 * title is empty.
	 */
	protected int state = 0;
	/**
	 * Prompt text built by updateMagneticDataByStateFlag and shown before a measurement is
	 * submitted; states with no message case leave the previous text in place.
	 */
	private String message = "";

	public void createPartView(Composite parent) {

		composite = new Composite(parent, SWT.NULL);
		// Eleven equal columns: the chart spans 4, the tables 5 and the right panel 2.
		composite.setLayout(new GridLayout(11, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Ties listener removal to the widget's life, so whatever a subclass hooks in
		// addDataListener is detached when the view is disposed.
		composite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				removeDataListenter();
			}
		});
		// Order matters: init can read deltaElectricityTt and fills the tables, so every area must
		// exist before it runs, and data listeners are added only after the first data is drawn.
		createChartProcessArea();
		createParameterAndDataArea();
		createRightProcessArea();
		init();
		addDataListener();
	}

	/**
	 * Hook for subclasses, empty here; paired with removeDataListenter on dispose.
	 */
	protected void addDataListener() {
	}

	protected void removeDataListenter() {

	}

	protected void createChartProcessArea() {

		magneticChart = new MagnetParentChart(composite, SWT.BORDER);
		magneticChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		magneticChart.getTitle().setFont(font);
	}

	private void createParameterAndDataArea() {

		Composite comp = new Composite(composite, SWT.NULL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		comp.setLayout(new GridLayout());
		// name and desc are parallel arrays of seven entries, and updateParamTable writes values
		// by these row positions, so adding a row means changing both arrays and the index mapping
		// there.
		String[] name = new String[] { "Pointnum", "MagneticCenter",
				"Initialphase", "Offset", "TrajectoryLength","Deltaz","Deltap" };
		String[] desc = new String[] { Messages.Desc_Pointsnum,
				Messages.Desc_MagnetCenter, Messages.Desc_InitialPhase,
				"Magnetic field trajectory offset", Messages.Desc_TrajectoryLength ,Messages.Desc_Deltaz,Messages.Desc_Deltap};

		paramTable = new Table(comp, SWT.BORDER | SWT.FULL_SELECTION);
		paramTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		paramTable.setLinesVisible(true);
		paramTable.setHeaderVisible(true);

		TableColumn nameColumn = new TableColumn(paramTable, SWT.NULL);
		nameColumn.setWidth(120);
		nameColumn.setText(Messages.Table_Column_Name);

		TableColumn descColumn = new TableColumn(paramTable, SWT.NULL);
		descColumn.setWidth(250);
		descColumn.setText(Messages.Table_Column_Desc);

		TableColumn valueColumn = new TableColumn(paramTable, SWT.NULL);
		valueColumn.setWidth(150);
		valueColumn.setText(Messages.Table_Column_Value);

		// The value column starts empty; updateParamTable fills it once data exists.
		for (int i = 0; i < name.length; i++) {
			TableItem item = new TableItem(paramTable, SWT.NULL);
			item.setText(new String[] { name[i], desc[i], "" });
		}

		dataTable = new Table(comp, SWT.BORDER | SWT.FULL_SELECTION);
		dataTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		dataTable.setLinesVisible(true);
		dataTable.setHeaderVisible(true);
		// Six columns, in the same order as the six values written per point by
		// initParamAndDataTable and updataDataTable.
		String[] names = new String[] { Messages.Table_Column_Zheight,
				Messages.Table_Column_PhaseAngel, Messages.Table_Column_Radius,
				Messages.Table_Column_Time, Messages.Table_Column_Frequency,
				Messages.Table_Column_Weight };

		for (String text : names) {

			TableColumn tableColumn = new TableColumn(dataTable, SWT.NULL);
			tableColumn.setWidth(90);
			tableColumn.setText(text);
		}
	}

	private void createRightProcessArea() {

		rightComposite = new Composite(composite, SWT.NULL);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		GridLayout gridLayout = new GridLayout(1, false);
		rightComposite.setLayout(gridLayout);
		createParamsSettingArea();
		createButtonArea();

	}

	/**
	 * Loads the data for the initial state and, when present, builds one chart line per point,
	 * sets both axis ranges and fills the tables; the chart popup menu is added either way.
	 */
	protected void init() {

		updateDeltaShimmingTextValue();
		updateMagneticDataByStateFlag();
		if (magneticData != null) {
			magneticChart.createMagneticLine(magneticData.getPointnum());
			magneticChart.setXRange(magneticData);
			magneticChart.setYRange(magneticData);
			magneticChart.drawingMagneticLine(magneticData);
			initParamAndDataTable();
		}
		Menu popMenu = new Menu(magneticChart.getPlotArea());
		magneticChart.getPlotArea().setMenu(popMenu);

		// Both popup items are CHECK items, so widgetSelected clears their selection after
		// handling the click.
		MenuItem showFullItem = new MenuItem(popMenu, SWT.CHECK);
		showFullItem.setText(Messages.Full_Spectrum);
		showFullItem.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/full_16.png"));
		showFullItem.addSelectionListener(this);

		MenuItem saveAsItem = new MenuItem(popMenu, SWT.CHECK);
		saveAsItem.setText(Messages.Save_As);
		saveAsItem.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/saveAs_16.png"));
		saveAsItem.addSelectionListener(this);
		// Depends on state, so a state with no title case leaves the chart title empty.
		magneticChart.getTitle().setText(getTitleByStateFlag());
	}

	/**
	 * Appends one row per point without clearing existing rows, so it suits the freshly created
	 * empty table; later refreshes go through updataDataTable.
	 */
	private void initParamAndDataTable() {
		updateParamTable();

		List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
		TableItem tableItem = null;
		for (MagneticPoint pointMagnetic : pointMagnetics) {

			tableItem = new TableItem(dataTable, SWT.NULL);
			tableItem.setText(new String[] { String.valueOf(pointMagnetic.getZHeight()),
					String.valueOf(pointMagnetic.getPhaseAngle()), String.valueOf(pointMagnetic.getRadius()),
					String.valueOf(pointMagnetic.getTime()), String.valueOf(pointMagnetic.getFrequency()),
					String.valueOf(pointMagnetic.getWeight()) });
		}
	}

	/**
	 * Writes only when the table has its seven rows; units mm and degrees are appended as text, so
	 * the cells are display-only.
	 */
	protected void updateParamTable() {

		if (magneticData != null) {

			TableItem[] items = paramTable.getItems();
			if (items.length == 7) {
				items[0].setText(2, "" + magneticData.getPointnum());
				items[1].setText(2, magneticData.getMagneticCenter() + "mm");
				items[2].setText(2, magneticData.getPhaseAngle() + "°");
				items[3].setText(2, magneticData.getOffset() + "mm");
				items[4].setText(2, magneticData.getTrajectoryLength() + "mm");
				items[5].setText(2, magneticData.getDeltaz() + "mm");
				items[6].setText(2, magneticData.getDeltap() + "°");
			}
		}
	}

	/**
	 * Reuses existing rows instead of rebuilding the table: with 5 rows and 3 points, rows 0 to 2
	 * are rewritten and rows 3 and 4 disposed; with 3 rows and 5 points, rows 0 to 2 are rewritten
	 * and two rows appended.
	 */
	private void updataDataTable() {

		if (magneticData == null)
			return;
		TableItem[] tableItems = dataTable.getItems();
		List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
		if (tableItems.length >= pointMagnetics.size()) {
			for (int i = 0; i < tableItems.length; i++) {

				if (i < pointMagnetics.size()) {
					MagneticPoint pointMagnetic = pointMagnetics.get(i);
					tableItems[i].setText(
							new String[] { String.valueOf(pointMagnetic.getZHeight()),
									String.valueOf(pointMagnetic.getPhaseAngle()),
									String.valueOf(pointMagnetic.getRadius()), String.valueOf(pointMagnetic.getTime()),
									String.valueOf(pointMagnetic.getFrequency()),
									String.valueOf(pointMagnetic.getWeight()) });
				} else {

					// tableItems is an array taken before the loop, so disposing rows does not
					// shift the indices being walked.
					tableItems[i].dispose();
				}
			}
		} else {
			for (int i = 0; i < pointMagnetics.size(); i++) {

				MagneticPoint pointMagnetic = pointMagnetics.get(i);

				TableItem tableItem = null;
				if (i < tableItems.length) {
					tableItem = tableItems[i];
				} else {
					tableItem = new TableItem(dataTable, SWT.NULL);
				}
				tableItem.setText(new String[] { String.valueOf(pointMagnetic.getZHeight()),
						String.valueOf(pointMagnetic.getPhaseAngle()), String.valueOf(pointMagnetic.getRadius()),
						String.valueOf(pointMagnetic.getTime()), String.valueOf(pointMagnetic.getFrequency()),
						String.valueOf(pointMagnetic.getWeight()) });
			}
		}
	}

	protected void updateDeltaShimmingTextValue() {

		Map<String, DecomposeData> resultsMap = MagneticDataManager.getInstance().getResultsMap();
		if (resultsMap.containsKey(currCoilName)) {
			DecomposeData data = resultsMap.get(currCoilName);
			double deltaShimming = data.getDeltaShimming();
			if (deltaShimming == 0.0)
				return;
		}
	}

	/**
	 * Builds label and field pairs in a two-column grid; the three measurement fields start from
	 * the activity map entries offset, trajectorylength and pointsnumber, and stay empty when the
	 * map or entry is missing.
	 */
	protected void createParamsSettingArea() {

		Composite Labelcomposite = new Composite(rightComposite, SWT.BORDER);
		Labelcomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.horizontalSpacing = 15;
		gridLayout2.verticalSpacing = 15;
		Labelcomposite.setLayout(gridLayout2);

		Label Offset = SWTUtil.createLabel(Labelcomposite, Messages.Offset, SWTUtil.getFirstColGridData(1));
		Offset.setFont(font);
		textOffset = SWTUtil.createText(Labelcomposite, SWT.BORDER, "", SWTUtil.getGridData(1));
		// Reused for all three fields; it starts empty and stays empty for each of them when the
		// activity map is null.
		String value = "";
		if (MagneticDataManager.getInstance().getActivityMap() != null) {
			value = MagneticDataManager.getInstance().getActivityMap().get("offset");
			if ((value) == null)
				value = "";
		}
		textOffset.setText(value);
		textOffset.setFont(font);
		// Offset accepts any float, while the length and delta fields accept only positive floats
		// and the point count only positive integers.
		textOffset.addVerifyListener(VerifyListeners.getFloatVerifyListener());

		Label Length = SWTUtil.createLabel(Labelcomposite, Messages.Trajectory_Length, SWTUtil.getFirstColGridData(1));
		Length.setFont(font);
		textLength = SWTUtil.createText(Labelcomposite, SWT.BORDER, "", SWTUtil.getGridData(1));
		if (MagneticDataManager.getInstance().getActivityMap() != null) {
			value = MagneticDataManager.getInstance().getActivityMap().get("trajectorylength");
			if ((value) == null)
				value = "";
		}
		textLength.setText(value);
		textLength.setFont(font);
		textLength.addVerifyListener(VerifyListeners.getPositiveFloatVerifyListener());

		Label NumberPoints = SWTUtil.createLabel(Labelcomposite, Messages.Number_Of_Points,
				SWTUtil.getFirstColGridData(1));
		NumberPoints.setFont(font);
		textPoints = SWTUtil.createText(Labelcomposite, SWT.BORDER, "", SWTUtil.getGridData(1));
		if (MagneticDataManager.getInstance().getActivityMap() != null) {
			value = MagneticDataManager.getInstance().getActivityMap().get("pointsnumber");
			if ((value) == null)
				value = "";
		}
		textPoints.setText(value);
		textPoints.setFont(font);
		textPoints.addVerifyListener(VerifyListeners.getPositiveIntVerifyListener());

		diffLb = SWTUtil.createLabel(Labelcomposite, "∆ ZX  =", SWTUtil.getFirstColGridData(1));
		diffLb.setFont(font);

		deltaElectricityTt = SWTUtil.createText(Labelcomposite, SWT.BORDER, "", SWTUtil.getGridData(1));
		deltaElectricityTt.setFont(font);
		deltaElectricityTt.addVerifyListener(VerifyListeners.getPositiveFloatVerifyListener());
		// Shows the MapperManager delta and writes each parsable edit straight back, so the
		// manager value follows the field whenever the text forms a number, and an empty field
		// leaves the last value in place.
		deltaElectricityTt.setText("" + MapperManager.getInstance().getDeltaElectricity());
		deltaElectricityTt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				try {
					if (!deltaElectricityTt.getText().isEmpty()) {
						float value = Float.valueOf(deltaElectricityTt.getText().trim());
						MapperManager.getInstance().setDeltaElectricity(value);
					}
				} catch (Exception exc) {
					// incomplete input is ignored until it parses
				}
			}
		});

		SWTUtil.createLabel(Labelcomposite, Messages.Init_Motor, SWTUtil.getFirstColGridData(1)).setFont(font);

		// Mirrors MapperManager's init flag both ways: the selection starts from it and each
		// toggle writes it back.
		Button initBtn = new Button(Labelcomposite, SWT.CHECK);
		initBtn.setLayoutData(SWTUtil.getGridData(1));
		initBtn.setSelection(MapperManager.getInstance().isInitMapper());
		initBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MapperManager.getInstance().setInitMapper(initBtn.getSelection());
			}
		});

	}

	/**
	 * Both measurement buttons get the same four-item menu, while the third button's menu offers
	 * save-as and decomposition; each item carries its button through setData.
	 */
	protected void createButtonArea() {

		Composite butcomposite = new Composite(rightComposite, SWT.BORDER);
		butcomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.verticalSpacing = 15;
		butcomposite.setLayout(gridLayout3);
		firstMeasureBt = new Button(butcomposite, SWT.NONE);
		firstMeasureBt.setFont(font);
		firstMeasureBt.setLayoutData(SWTUtil.getGridData(1));
		createMeasureMenuItems(firstMeasureBt);

		secondMeasureBt = new Button(butcomposite, SWT.NONE);
		secondMeasureBt.setFont(font);
		secondMeasureBt.setLayoutData(SWTUtil.getGridData(1));
		createMeasureMenuItems(secondMeasureBt);

		subtractbt = new Button(butcomposite, SWT.NONE);
		subtractbt.setFont(font);
		subtractbt.setLayoutData(SWTUtil.getGridData(1));

		Menu centermenu = new Menu(subtractbt);
		subtractbt.setMenu(centermenu);

		MenuItem outputItem = new MenuItem(centermenu, SWT.NONE);
		outputItem.setData(subtractbt);
		outputItem.setText(Messages.Save_As);
		outputItem.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/saveAs_16.png"));
		outputItem.addSelectionListener(this);

		MenuItem decomposeItem = new MenuItem(centermenu, SWT.NONE);
		decomposeItem.setData(subtractbt);
		decomposeItem.setText(Messages.Magnetic_Field_Decomposition);
		decomposeItem.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/decompose_16.png"));
		decomposeItem.addSelectionListener(this);

	}

	/**
	 * Switches to dataType when it differs, reloading data and recreating chart lines; this
	 * expects the manager to hold data for the new state, as getPointnum is called without a null
	 * check. It then recomputes axis ranges from the points, redraws and refreshes the point
	 * table.
	 */
	protected void updateCurveView(int dataType) {

		if (dataType != state) {
			state = dataType;
			updateMagneticDataByStateFlag();
			magneticChart.createMagneticLine(magneticData.getPointnum());
		}
		updateAxisRange();
		magneticChart.setXRange(magneticData);
		magneticChart.setYRange(magneticData);
		magneticChart.drawingMagneticLine(magneticData);
		magneticChart.getTitle().setText(getTitleByStateFlag());
		magneticChart.redraw();
		updataDataTable();
	}

	/**
	 * Recomputes the stored ranges from the points, x over frequency and y over z height. For
	 * frequencies 10.0 and 12.5 and heights -3 and 4, x becomes 10.0 to 12.5 and y -3 to 4.
	 */
	private void updateAxisRange() {

		if (magneticData == null)
			return;

		List<MagneticPoint> magneticlist = magneticData.getMagneticlist();
		// Seeds are Integer extremes cast to float; with an empty point list they are stored
		// unchanged, so start exceeds end.
		float starty = Integer.MAX_VALUE;
		float endy = Integer.MIN_VALUE;
		float startx = Integer.MAX_VALUE;
		float endx = Integer.MIN_VALUE;
		for (MagneticPoint params : magneticlist) {
			float zHeight = params.getZHeight();
			double frequency = params.getFrequency();
			// Frequency is a double narrowed to float here, so the stored x range has float
			// precision.
			startx = (float) Math.min(startx, frequency);
			endx = (float) Math.max(endx, frequency);
			starty = Math.min(starty, zHeight);
			endy = Math.max(endy, zHeight);
		}
		magneticData.setStartx(startx);
		magneticData.setEndx(endx);
		magneticData.setStarty(starty);
		magneticData.setEndy(endy);
	}

	/**
	 * Start, Save, Show and Open File items; widgetSelected matches them by their localized text,
	 * so any two items with equal text trigger the same action.
	 */
	private void createMeasureMenuItems(Button measureBt) {

		Menu menu = new Menu(measureBt);
		measureBt.setMenu(menu);

		MenuItem start = new MenuItem(menu, SWT.NONE);
		start.setText(Messages.Start);
		start.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/start_16.png"));
		start.setData(measureBt);
		start.addSelectionListener(this);

		MenuItem save = new MenuItem(menu, SWT.NONE);
		save.setText(Messages.Save);
		save.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/save_16.png"));
		save.setData(measureBt);
		save.addSelectionListener(this);

		MenuItem show = new MenuItem(menu, SWT.NONE);
		show.setText(Messages.Show);
		show.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/show_16.png"));
		show.setData(measureBt);
		show.addSelectionListener(this);

		MenuItem load = new MenuItem(menu, SWT.NONE);
		load.setText(Messages.Open_File);
		load.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/open_16.png"));
		load.setData(measureBt);
		load.addSelectionListener(this);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Ignores non-menu events and refuses any action while checkSystemIsMapperStatus reports the
	 * busy status. updateStateFlagByMenuItem runs before dispatch so each action sees the state
	 * chosen by the clicked item. Full spectrum and Show share one path, and both Save As items,
	 * from the chart popup and the third button, share another.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {

		if (!(e.widget instanceof MenuItem)) {
			return;
		}
		if (checkSystemIsMapperStatus()) {
			NMRLog.error(Messages.PlsWaitNntilExpEnd);
			return;
		}

		MenuItem menuItem = (MenuItem) e.widget;
		updateStateFlagByMenuItem(menuItem);
		if (menuItem.getText().equals(Messages.Full_Spectrum)) {
			showMagneticDataInChart();
		} else if (menuItem.getText().equals(Messages.Start)) {
			startMeasuring();

		} else if (menuItem.getText().equals(Messages.Save)) {
			MagneticDataManager.getInstance().saveMagnetData(state, currCoilName);
		} else if (menuItem.getText().equals(Messages.Show)) {
			showMagneticDataInChart();
		} else if (menuItem.getText().equals(Messages.Open_File)) {
			loadMagneticDataFromXML();
		} else if (menuItem.getText().equals(Messages.Save_As)) {
			saveDiffMagnetDataToFile();

		} else if (menuItem.getText().equals(Messages.Magnetic_Field_Decomposition)) {
			// Opens the results dialog only when this coil has a decomposition entry with a
			// non-empty results map; otherwise it warns and returns before the selection reset
			// below.
			DecomposeData decomposeData = MagneticDataManager.getInstance().getResultsMap().get(currCoilName);
			if (decomposeData == null || decomposeData.getResultsMap().isEmpty()) {
				NMRLog.warn(NLS.bind(Messages.No_Data, titleAndBtnNames[3]));
				return;
			}
			ResultsDialog dialog = new ResultsDialog(getShell(), decomposeData);
			dialog.open();
		}
		// Unchecks CHECK items such as the popup entries so they do not stay ticked.
		menuItem.setSelection(false);
	}

	/**
	 * True only for system status 19; callers then refuse to change state or run menu actions and
	 * ask the user to wait.
	 */
	protected boolean checkSystemIsMapperStatus() {

		int currstatus = NmrGlobal.getInstance().getSysStatus();
		if (currstatus == 19)
			return true;
		return false;
	}
	
	/**
	 * Subclasses map the clicked item to a value of state; widgetSelected relies on it being set
	 * before the dispatch that follows.
	 */
	protected abstract void updateStateFlagByMenuItem(MenuItem menuItem);
	
	/**
	 * Runs the decomposition on the current data, doubles the entered delta (0.5 becomes 1.0),
	 * saves the result to file and caches it in the manager's results map under the coil name,
	 * where the decomposition menu item reads it. Requires a non-empty delta field.
	 */
	protected void executeDecomposeAndSaveResult() {
		if(deltaElectricityTt.getText().isEmpty()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Title_Prompt,Messages.Error_Parameter_IsEmpty);
			return;
		}
		Map<String, String> result = DecomposeUtils.executeDecomposition(magneticData, currCoilName);
		double delta = Double.valueOf(deltaElectricityTt.getText()) * 2;
		DecomposeData data = new DecomposeData(delta, result);
		DecomposeUtils.saveDecomposeDataToFile(currCoilName, data);
		MagneticDataManager.getInstance().getResultsMap().put(currCoilName, data);
	}

	private void startMeasuring() {

		// 1 is the idle system status
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error("The system status is not idle.");
			return;
		}

		// States other than 1 and 2 need both center measurements first, so the user is told to
		// measure the center.
		if (!checkCurrentState()) {
			MessageDialog.openInformation(getShell(), Messages.Title_Prompt,Messages.Measure_Center_First);
			return;
		}
		if (textPoints.getText().isEmpty() || textOffset.getText().isEmpty() || textLength.getText().isEmpty()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.Title_Prompt,Messages.Error_Parameter_IsEmpty);
			return;
		}
		// These steps run in order: saveMagnetParams rewrites the activity map, possibly shifting
		// initialphase, and the center and phase read below come from that updated map.
		Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
		int points = Integer.parseInt(textPoints.getText());
		float offSet = Float.parseFloat(textOffset.getText());
		float trajectoryLength = Float.parseFloat(textLength.getText());
		saveMagnetParams(offSet, trajectoryLength, points);
		// Refreshes magneticData and message for the current state so the prompt below carries the
		// current delta text.
		updateMagneticDataByStateFlag();

		float center = Float.parseFloat(activityMap.get("magnetcenter"));
		float phase = Float.parseFloat(activityMap.get("initialphase"));
		// Spacing between points along the trajectory; a single point gives 0 instead of dividing
		// by zero. For length 10 and 11 points, deltaz is 1.0 and deltap 144.0.
		float deltaz = points > 1 ? trajectoryLength / (points - 1) : 0;
		float deltap = deltaz * 144;
		// The user can cancel here; the parameters saved above are kept.
		if (!MagnetViewUtil.openModelessPromptDialog(message))
			return;
		// The first measurement for a state creates the object; later ones overwrite the instance
		// loaded for this state.
		if (magneticData == null)
			magneticData = new MagneticData();
		magneticData.saveParams(points, center, phase, offSet, deltaz, deltap, trajectoryLength, 0);
		// Hands the object to the manager slot for the state before submission; states without a
		// setter case keep it only in this view.
		setMagneticDataByStateFlag();
		magneticChart.createMagneticLine(points);
		magneticChart.getTitle().setText(getTitleByStateFlag());
		magneticChart.setCurveVisibleByState(state);
		magneticChart.redraw();
		// On failure, returns before refreshing the tables and before clearing derived data.
		if (!MapperManager.getInstance().submitMapperExp(state)) {
			NMRLog.error("Failed to measure magnet center for the second time.");
			return;
		}
		updateParamTable();
		updataDataTable();
		// Clears results derived from the data this measurement replaces.
		cleanDiffFiledMap();
	}

	private boolean checkCurrentState() {

		// the magnet center measurements (states 1 and 2) need no prior data
		if (state == 1 || state == 2) {
			return true;
		} else {
			MagneticData firstData = MagneticDataManager.getInstance().getFirstCenterData();
			MagneticData nextData = MagneticDataManager.getInstance().getNextCenterData();
			if (firstData != null && nextData != null) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Stores the new parameters in the activity map and persists them through the manager;
	 * requires trajectorylength and initialphase entries that parse as floats.
	 */
	private void saveMagnetParams(float offSet,float trajectoryLength,int points) {

		Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
		float oldtrajectorylength = Float.parseFloat(activityMap.get("trajectorylength"));
		// Example: 10.456 becomes 10.46, so re-entering the stored length does not count as a
		// change.
		trajectoryLength = Math.round(trajectoryLength * 100) / 100f; // same two decimals as the stored length
		if (oldtrajectorylength != trajectoryLength) {
			// shift the initial phase by the length change, normalized to (-180, 180]
			float oldPhase = Float.parseFloat(activityMap.get("initialphase"));
			// Example: old phase 170 and length 10.00 to 10.50 give 170 + 0.5 * 144 = 242, which
			// folds to -118. Java's % keeps the dividend's sign, so a sum of -250 stays -250 and
			// is raised to 110.
			float newPhase = (oldPhase + (trajectoryLength - oldtrajectorylength) * 144) % 360;
			if (newPhase > 180)
				newPhase -= 360;
			else if (newPhase < -180)
				newPhase += 360;
			activityMap.put("initialphase", String.format(Locale.ROOT, "%.3f", newPhase));
		}	
		// The offset and phase are stored with three decimals and the length with two, the same
		// rounding the comparison above applies to the new length.
		activityMap.put("offset", String.format(Locale.ROOT, "%.3f", offSet));
		activityMap.put("trajectorylength", String.format(Locale.ROOT, "%.2f", trajectoryLength));
		activityMap.put("pointsnumber", String.valueOf(points));
		MagneticDataManager.getInstance().saveMagnetParams();
	}

	/**
	 * Drops data derived from the slot just replaced: states 1 and 2 clear the minus-center data
	 * and fit points, states 3 and 4 the minus-phase data, states 8 and 9 the difference map;
	 * other states clear nothing.
	 */
	private void cleanDiffFiledMap() {

		switch (state) {
		case 1:
		case 2:

			MagneticDataManager.getInstance().setMinusCenterData(null);
			MagneticDataManager.getInstance().saveFitPoints(null, null);
			break;

		case 3:
		case 4:

			MagneticDataManager.getInstance().setMinusPhaseData(null);
			break;
		case 8:
		case 9:

			MagneticDataManager.getInstance().setDiffFieldMapData(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Changes state only when it differs and the system is not busy, then redraws for the new
	 * state.
	 */
	protected void updateChartShowByState(int selectState) {
		if (state != selectState) {
			if (checkSystemIsMapperStatus()) {
				NMRLog.error(Messages.PlsWaitNntilExpEnd);
				return;
			}
			state = selectState;
			showMagneticDataInChart();
		}

	}
	
	/**
	 * Rereads the manager for the current state and redraws; chart lines are rebuilt only when
	 * their count differs from the point count, then curve visibility follows the state and both
	 * tables are refreshed.
	 */
	private void showMagneticDataInChart() {

		updateMagneticDataByStateFlag();
		if (magneticData == null) {
			NMRLog.warn(NLS.bind(Messages.No_Data, getTitleByStateFlag()) + Messages.TryAgainAfterMeasurement);
			return;
		}
		if (magneticChart.getMagneticLines().size() != magneticData.getPointnum()) {
			magneticChart.createMagneticLine(magneticData.getPointnum());
		}
		magneticChart.setXRange(magneticData);
		magneticChart.setYRange(magneticData);
		magneticChart.drawingMagneticLine(magneticData);
		magneticChart.getTitle().setText(getTitleByStateFlag());
		// 设置当前in-line图的显示
		magneticChart.setCurveVisibleByState(state);
		magneticChart.redraw();
		updateParamTable();
		updataDataTable();
	}
	
	/**
	 * Opens an XML chooser starting in the manager's file path when one is set, and the manager
	 * reads the chosen file for the current state. On success the data is shown and derived data
	 * cleared; on failure the chart is emptied by recreating zero lines.
	 */
	private void loadMagneticDataFromXML() {

		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.PUSH);
		fileDialog.setFilterExtensions(new String[] { "*.xml" });
		if (MagneticDataManager.getInstance().getFilePath() != null
				&& !MagneticDataManager.getInstance().getFilePath().isEmpty())
			fileDialog.setFilterPath(MagneticDataManager.getInstance().getFilePath());
		String file = fileDialog.open();
		if (file == null) {
			return;
		}
		boolean result = false;

		result = MagneticDataManager.getInstance().readMagneticData(file, state);

		if (result) {
			showMagneticDataInChart();
			NMRLog.info(Messages.Read_File_Successfully);
			cleanDiffFiledMap();
		} else {
			magneticChart.createMagneticLine(0);
			magneticChart.redraw();
			NMRLog.error(Messages.Fail_Read_File);
		}
	}
	
	/**
	 * Saves the current state's data as XML, suggesting the fieldmap folder for this coil under
	 * the manager's file path.
	 */
	private void saveDiffMagnetDataToFile() {

		updateMagneticDataByStateFlag();
		if (magneticData == null) {
			NMRLog.warn(NLS.bind(Messages.No_Data, getTitleByStateFlag()) + Messages.TryAgainAfterMeasurement);
			return;
		}

		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
		String targetPath = MagneticDataManager.getInstance().getFilePath() + File.separator + "fieldmap"+ File.separator + currCoilName;
		dialog.setFilterPath(targetPath);
		dialog.setFilterExtensions(new String[] { "*.xml" });
		dialog.setFilterNames(new String[] { "xml Files(*.xml)"});

		// pick the first free name: title, title(1), title(2), ...
		String fileName = getTitleByStateFlag();
		// Example: if T.xml and T(1).xml exist in the target folder, the suggested name is T(2).
		String newFileName = fileName;
		int i = 1;
		while (true) {
			File file = new File(targetPath, newFileName+".xml");
			if (!file.exists()) {
				break;
			}
			newFileName = fileName + "(" + i + ")";
			i++;
		}
		dialog.setFileName(newFileName);
		boolean done = false;
		String filepath = null;
		// Reopens the dialog while the user declines to replace an existing file; cancel returns
		// null, ends the loop and skips the save.
		while (!done) {
			filepath = dialog.open();
			if (filepath != null) {
				File f = new File(filepath);
				if (f.exists()) {
					boolean isOk = MessageDialog.openQuestion(null, "Warning", f.getName() + " already exists. Do you want to replace it");
					if (isOk) {
						done = true;
					}
				} else {
					done = true;
				}
			} else {
				done = true;
			}
		}
		if (filepath != null)
			IOUtils.saveMagneticDataToFile(filepath, magneticData);
	}
	
	/**
	 * Picks the manager slot for state and, for measured states, builds the shim prompt with the
	 * coil label and the current delta field; derived states 5, 6, 10 and 11 set data only, and
	 * other states leave both fields unchanged.
	 */
	private void updateMagneticDataByStateFlag() {

		switch (state) {
		case 1:
			message = NLS.bind(Messages.DelShimToTarget, "ZX", deltaElectricityTt.getText());
			magneticData = MagneticDataManager.getInstance().getFirstCenterData();
			break;
		case 2:
			message = NLS.bind(Messages.AddShimToTarget, "ZX", deltaElectricityTt.getText());
			magneticData = MagneticDataManager.getInstance().getNextCenterData();
			break;
		case 3:
			message = NLS.bind(Messages.DelShimToTarget, "X1", deltaElectricityTt.getText());
			magneticData = MagneticDataManager.getInstance().getFirstPhaseData();
			break;
		case 4:
			message = NLS.bind(Messages.AddShimToTarget, "X1", deltaElectricityTt.getText());
			magneticData = MagneticDataManager.getInstance().getNextPhaseData();
			break;
		case 5:
		case 6:
			magneticData = MagneticDataManager.getInstance().getMinusCenterData();
			break;
		case 8:
			message = NLS.bind(Messages.DelShimToTarget, currCoilName, deltaElectricityTt.getText());
			magneticData = MagneticDataManager.getInstance().getFirstFieldMapData();
			break;
		case 9:
			message = NLS.bind(Messages.AddShimToTarget, currCoilName, deltaElectricityTt.getText());
			magneticData = MagneticDataManager.getInstance().getSecondFieldMapData();
			break;
		case 10:
			magneticData = MagneticDataManager.getInstance().getDiffFieldMapData();
			break;
		case 11:
			magneticData = MagneticDataManager.getInstance().getMinusPhaseData();
			break;
		default:
			break;
		}
	}

	/**
	 * Writes magneticData back only for measured states 1 to 4, 8 and 9; derived states are never
	 * stored from here.
	 */
	private void setMagneticDataByStateFlag() {

		switch (state) {
		case 1:
			MagneticDataManager.getInstance().setFirstCenterData(magneticData);
			break;
		case 2:
			MagneticDataManager.getInstance().setNextCenterData(magneticData);
			break;

		case 3:
			MagneticDataManager.getInstance().setFirstPhaseData(magneticData);
			break;
		case 4:
			MagneticDataManager.getInstance().setNextPhaseData(magneticData);
			break;
		case 8:
			MagneticDataManager.getInstance().setFirstFieldMapData(magneticData);
			break;
		case 9:
			MagneticDataManager.getInstance().setSecondFieldMapData(magneticData); 
			break;
		default:
		}
	}

	/**
	 * One shared title per group: first measurements, second measurements and derived results;
	 * other states yield an empty string.
	 */
	private String getTitleByStateFlag() {

		String title = "";
		switch (state) {
		case 1:
		case 3:
		case 8:
			title = titleAndBtnNames[1];
			break;
		case 2:
		case 4:
		case 9:
			title = titleAndBtnNames[2];
			break;
		case 5:
		case 6:
		case 10:
		case 11:
			title = titleAndBtnNames[3];
			break;
		default:
			break;
		}
		return title;
	}

	/**
	 * Display.getCurrent returns null off the UI thread, so this must be called on the UI thread.
	 */
	protected Shell getShell() {

		return Display.getCurrent().getActiveShell();
	}
}
