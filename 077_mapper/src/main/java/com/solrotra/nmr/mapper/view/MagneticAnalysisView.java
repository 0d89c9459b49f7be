/*
 * Builds the SWT panel for magnetic field mapping analysis. It has a tab folder on the left with
 * measuring parameters, point data, a field curve chart and decomposition results, and input
 * fields with action buttons on the right. All data lives in the MagneticDataManager singleton:
 * the activity map of saved parameters, the current MagneticData and the results map of
 * decomposition entries; the view keeps a cached magneticData reference that it re-reads from the
 * manager. Starting a measurement saves the inputs, prepares the data object and submits the
 * experiment, after which the manager's update callback redraws the chart and tables on the UI
 * thread. Decomposition and shimming store their output in the results map and rebuild
 * resultsTable in one of two layouts.
 */
package com.solrotra.nmr.mapper.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.common.ui.util.SWTUtil;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.mapper.base.DecomposeData;
import com.solrotra.nmr.mapper.base.IMapperConstants;
import com.solrotra.nmr.mapper.base.MagneticData;
import com.solrotra.nmr.mapper.base.MagneticPoint;
import com.solrotra.nmr.mapper.diaglog.SelectGradientCoilDialog;
import com.solrotra.nmr.mapper.language.Messages;
import com.solrotra.nmr.mapper.manager.MagneticDataManager;
import com.solrotra.nmr.mapper.manager.MapperManager;
import com.solrotra.nmr.mapper.utils.DecomposeUtils;
import com.solrotra.nmr.mapper.utils.IOUtils;
import com.solrotra.nmr.mapper.utils.MagnetViewUtil;
import com.solrotra.nmr.mapper.view.chart.MagnetParentChart;
import com.solrotra.nmr.mapper.view.listener.IMagneticAnalysisDataListener;
import com.solrotra.nmr.mapper.view.listener.VerifyListeners;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Owns no data itself; every table and the chart are filled from MagneticDataManager, so the
 * manager must hold its data before a refresh is asked for.
 */
public class MagneticAnalysisView {
	/**
	 * Manager singleton cached by initMagneticAnalysis; startMeasuring, saveFile and initData read
	 * it through this field.
	 */
	private MagneticDataManager instance = null;
	/**
	 * Cached current analysis data; several methods replace it from the manager before use, so it
	 * can lag behind the manager until the next refresh.
	 */
	private MagneticData magneticData = null;
	private Table activityTable = null;
	private Table statusTable = null;
	private Table magneticDataTable = null;
	private MagnetParentChart magneticChart = null;
	private Table resultsTable = null;
	/**
	 * True while resultsTable has the multi-column shimming layout, false for the two-column
	 * current layout; the create methods keep it in step with the table actually built.
	 */
	private boolean isShimmingResult = false;
	/**
	 * Parent of resultsTable, kept so the results table can be disposed and rebuilt in either
	 * layout.
	 */
	private Composite resultsComposite = null;
	private Text textOffset = null;
	private Text textLength = null;
	private Text textPoints = null;
	/**
	 * Shared by the labels, text fields and buttons of the function panel.
	 */
	private Font font = SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL);

	/**
	 * Builds the widgets first, then registers the update callback, so a callback can never arrive
	 * before the tables and chart exist.
	 */
	public MagneticAnalysisView(Composite parent) {
		// The callback is removed again when the tab folder built here is disposed.
		initMagneticAnalysis(parent);
		// 注册计算解析显示数据监听器
		MagneticDataManager.getInstance().setUpdateAnalysisListener(new IMagneticAnalysisDataListener() {

			@Override
			public void updateMagneticLine(final boolean updateTable) throws IOException {
				// The manager may call back from a non-UI thread; asyncExec queues the table and
				// chart work onto the display's UI thread, where SWT widgets may be touched.
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						updateTablesAndCurve(updateTable);
					}
				});
			}
		});
	}

	/**
	 * Order matters: the decomposition tab must create resultsTable before initOrRefreshUIData
	 * fills it, and the tabs exist before setSelection picks one.
	 */
	protected void initMagneticAnalysis(Composite composite) {
		instance = MagneticDataManager.getInstance();

		// The left side holds the tab folder and the right side the function panel, split 9 to 2
		// by the weights set at the end.
		SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite tabFolderComp = new Composite(sashForm, SWT.BORDER);
		tabFolderComp.setLayoutData(new FillLayout());
		tabFolderComp.setLayout(new GridLayout());
		TabFolder tabFolder = new TabFolder(tabFolderComp, SWT.NONE);
		tabFolder.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Clears the manager's reference to this view so later updates are not sent to
				// disposed widgets.
				MagneticDataManager.getInstance().setUpdateAnalysisListener(null);
			}
		});
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite functionComp = new Composite(sashForm, SWT.BORDER);
		functionComp.setLayoutData(new FillLayout());
		GridLayout gridLayout2 = new GridLayout(2, false);
		gridLayout2.horizontalSpacing = 15;
		gridLayout2.verticalSpacing = 15;
		functionComp.setLayout(gridLayout2);

		// Loads magneticData before the views are built; updateMagneticDataValue re-reads it
		// during the refresh below.
		initData();
		initMagneticParamsView(tabFolder);
		initMagneticDataView(tabFolder);
		initMagneticCurveView(tabFolder);
		initMagneticDecomposeView(tabFolder);
		// Passes true so any decomposition result left in the manager is shown again in the
		// freshly built results table.
		initOrRefreshUIData(true);
		// Tabs are added in the order parameters 0, data 1, curve 2, decomposition 3, so index 2
		// opens on the curve chart.
		tabFolder.setSelection(2);
		initFunctionView(functionComp, tabFolder);

		sashForm.setWeights(new int[] { 9, 2 });
	}

	/**
	 * Text fields start from the saved activity map values; startMeasuring later reads them and
	 * writes them back.
	 */
	private void initFunctionView(Composite functionComp, final TabFolder tabFolder) {
		Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();

		Label offsetLb = SWTUtil.createLabel(functionComp, Messages.Offset, SWTUtil.getFirstColGridData(1));
		offsetLb.setFont(font);
		textOffset = SWTUtil.createText(functionComp, SWT.BORDER, activityMap.get("offset"), SWTUtil.getGridData(1));
		textOffset.setFont(font);
		// The verify listeners limit what may be typed: any float for offset, a positive float for
		// length and a positive integer for the point count.
		textOffset.addVerifyListener(VerifyListeners.getFloatVerifyListener());
		Label lengthLb = SWTUtil.createLabel(functionComp, Messages.Trajectory_Length, SWTUtil.getFirstColGridData(1));
		lengthLb.setFont(font);
		textLength = SWTUtil.createText(functionComp, SWT.BORDER, activityMap.get("trajectorylength"), SWTUtil.getGridData(1));
		textLength.setFont(font);
		textLength.addVerifyListener(VerifyListeners.getPositiveFloatVerifyListener());
		Label npLb = SWTUtil.createLabel(functionComp, Messages.Number_Of_Points, SWTUtil.getFirstColGridData(1));
		npLb.setFont(font);
		textPoints = SWTUtil.createText(functionComp, SWT.BORDER, activityMap.get("pointsnumber"), SWTUtil.getGridData(1));
		textPoints.setFont(font);
		textPoints.addVerifyListener(VerifyListeners.getPositiveIntVerifyListener());

		SWTUtil.createLabel(functionComp, Messages.Init_Motor, SWTUtil.getFirstColGridData(1)).setFont(font);
		// Mirrors the MapperManager init flag; each toggle writes the new state back immediately.
		final Button initBtn = new Button(functionComp, SWT.CHECK);
		initBtn.setLayoutData(SWTUtil.getGridData(1));
		initBtn.setSelection(MapperManager.getInstance().isInitMapper());
		initBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MapperManager.getInstance().setInitMapper(initBtn.getSelection());
			}
		});

		createButtonArea(functionComp, tabFolder);
	}

	/**
	 * The returned table is kept in statusTable so updateAcqParamSetValue can write its value
	 * column.
	 */
	private void initMagneticParamsView(TabFolder tabFolder) {
		TabItem paramsTabItem = new TabItem(tabFolder, SWT.NONE);
		paramsTabItem.setText(Messages.Measuring_parameters);
		statusTable = createAcqParamsetTable(tabFolder, paramsTabItem);
	}

	private void updateAcqParamSetValue() {
		Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
		if (activityTable != null) {
			TableItem[] items = activityTable.getItems();
			if (items.length == 6) {
				float temp = 0;
				if (activityMap.containsKey("pointsnumber")) items[0].setText(2, activityMap.get("pointsnumber"));
				if (activityMap.containsKey("magnetcenter") && activityMap.containsKey("offset")) {
					temp = Float.parseFloat(activityMap.get("magnetcenter")) + Float.parseFloat(activityMap.get("offset"));
					items[1].setText(2, "" + temp);
				}
				if (activityMap.containsKey("initialphase")) items[2].setText(2, activityMap.get("initialphase") + "°");
				if (activityMap.containsKey("trajectorylength")) {
					items[3].setText(2, activityMap.get("trajectorylength") + "mm");
					if (activityMap.containsKey("pointsnumber")) {
						int points = Integer.parseInt(activityMap.get("pointsnumber"));
						temp = points > 1 ? Float.parseFloat(activityMap.get("trajectorylength")) / (points - 1) : 0;
						items[4].setText(2, temp + "mm");
						temp = Float.valueOf(temp) * 144;
						items[5].setText(2, temp + "°");
					}

				}
			}
		}
		
		// Fills the third column of the seven parameter rows from the current analysis data; the
		// row count check guards against a table built with another layout.
		if (statusTable != null) {
			magneticData = MagneticDataManager.getInstance().getMagnetAnalysisData();
			if (magneticData != null) {
				TableItem[] items = statusTable.getItems();
				// Index i matches row i of createAcqParamsetTable, e.g. row 5 is Deltaz and row 6
				// Deltap, with the unit appended as text.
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
	}

	private Table createAcqParamsetTable(TabFolder tabFolder, TabItem tabItem) {
		// The row order here fixes the indices used by updateAcqParamSetValue.
		String[] name = { "Pointnum", "MagneticCenter", "Initialphase", "Offset", "TrajectoryLength","Deltaz", "Deltap" };
		// desc must keep the same length and order as name, since the loop below indexes both with
		// the same i.
		String[] desc = { Messages.Desc_Pointsnum, Messages.Desc_MagnetCenter,
				Messages.Desc_InitialPhase, "Magnetic field trajectory offset",
				Messages.Desc_TrajectoryLength, Messages.Desc_Deltaz, Messages.Desc_Deltap};
		Table table = new Table(tabFolder, SWT.BORDER | SWT.FULL_SELECTION);
		tabItem.setControl(table);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(100);
		nameColumn.setText(Messages.Table_Column_Name);
		TableColumn descColumn = new TableColumn(table, SWT.NONE);
		descColumn.setWidth(300);
		descColumn.setText(Messages.Table_Column_Desc);
		TableColumn valueColumn = new TableColumn(table, SWT.NONE);
		valueColumn.setWidth(150);
		valueColumn.setText(Messages.Table_Column_Value);

		// The value column starts empty and is filled later by updateAcqParamSetValue.
		for (int i = 0; i < name.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { name[i],desc[i], "" });
		}
		return table;
	}

	/**
	 * 刷新界面数据UI
	 * @param isInit
	 */
	protected void initOrRefreshUIData(boolean isInit) {
		// Clears first because updateMagneticDataValue and the result table fillers only append
		// rows.
		clearTables();
		updateAcqParamSetValue();
		updateMagneticDataValue();
		// magneticData here is the copy just re-read by updateMagneticDataValue, so the chart is
		// rebuilt for the current point count before its ranges are set and the line drawn.
		if (magneticChart != null && magneticData != null) {
			magneticChart.createMagneticLine(magneticData.getPointnum());
			magneticChart.setXRange(magneticData);
			magneticChart.setYRange(magneticData);
			magneticChart.drawingMagneticLine(magneticData);
			magneticChart.redraw();
		}
		
		// Only the initial build restores stored results; a file open passes false, so the results
		// table stays empty after the clear above.
		if (isInit && MagneticDataManager.getInstance().getResultsMap().containsKey(Messages.Table_Current)) {
			DecomposeData data = MagneticDataManager.getInstance().getResultsMap().get(Messages.Table_Current);
			if (data.getResultsMap() != null && data.getResultsMap().size() > 0) {
				// The branch follows whichever layout resultsTable currently has, so the filler
				// matches the table's columns.
				if (isShimmingResult) {			
					updateShimmingResultTableValue();
				} else {
					updateCurrentResultTableValue();
				}
			}
		}
	}

	/**
	 * 
	 * @param updateTable
	 *            :是否刷新表格数据
	 */
	private void updateTablesAndCurve(boolean updateTable) {
		// Runs on the UI thread from the manager callback; the chart redraw happens on every call,
		// while the tables are rewritten only when asked for.
		if (magneticChart != null) updateCurveView();
		if (updateTable) {
			updateAcqParamSetValue();
			updateMagneticDataValue();
		}
	}

	/**
	 * Recomputes the axis bounds from the points before the chart reads them, so the curve always
	 * fits the data measured so far.
	 */
	private void updateCurveView() {
		updateAxisRange();
		magneticChart.setXRange(magneticData);
		magneticChart.setYRange(magneticData);
		magneticChart.drawingMagneticLine(magneticData);
		magneticChart.redraw();
	}

	/**
	 * Scans all points to find the frequency span for x and the z-height span for y, then stores
	 * them in magneticData for the chart's range setters.
	 */
	private void updateAxisRange() {
		if (magneticData == null) return;
		List<MagneticPoint> magneticlist = magneticData.getMagneticlist();
		// Starts from extreme values so the first point sets both bounds; an empty list leaves
		// each start above its end. Example: frequencies 10.0 and 12.5 give startx 10.0 and endx
		// 12.5.
		float starty = Integer.MAX_VALUE;
		float endy = Integer.MIN_VALUE;
		float startx = Integer.MAX_VALUE;
		float endx = Integer.MIN_VALUE;
		for (MagneticPoint params : magneticlist) {
			float zHeight = params.getZHeight();
			double frequency = params.getFrequency();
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
	 * Only called during construction, after instance has been set.
	 */
	private void initData() {
		magneticData = instance.getMagnetAnalysisData();
	}

	/**
	 * Builds the point table, whose row i shows point i of the magnetic list, and makes only the
	 * Weight cell editable by double click.
	 */
	private void initMagneticDataView(TabFolder fieldMeasurementTab) {
		TabItem dataTabItem = new TabItem(fieldMeasurementTab, SWT.NONE);
		dataTabItem.setText(Messages.Magnetic_Field_Data);

		Composite dataComposite = new Composite(fieldMeasurementTab, SWT.NONE);
		dataTabItem.setControl(dataComposite);
		dataComposite.setLayout(new GridLayout(1, false));
		
		magneticDataTable = new Table(dataComposite, SWT.BORDER | SWT.FULL_SELECTION);
		magneticDataTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		magneticDataTable.setLinesVisible(true);
		magneticDataTable.setHeaderVisible(true);
		TableColumn zHeightColumn = new TableColumn(magneticDataTable, SWT.NONE);
		zHeightColumn.setWidth(100);
		zHeightColumn.setText(Messages.Table_Column_Zheight);
		TableColumn phaseAngleColumn = new TableColumn(magneticDataTable, SWT.NONE);
		phaseAngleColumn.setWidth(100);
		phaseAngleColumn.setText(Messages.Table_Column_PhaseAngel);
		TableColumn radiusColumn = new TableColumn(magneticDataTable, SWT.NONE);
		radiusColumn.setWidth(100);
		radiusColumn.setText(Messages.Table_Column_Radius);
		TableColumn timeColumn = new TableColumn(magneticDataTable, SWT.NONE);
		timeColumn.setWidth(100);
		timeColumn.setText(Messages.Table_Column_Time);
		TableColumn frequencyColumn = new TableColumn(magneticDataTable, SWT.NONE);
		frequencyColumn.setWidth(100);
		frequencyColumn.setText(Messages.Table_Column_Frequency);
		TableColumn weightColumn = new TableColumn(magneticDataTable, SWT.NONE);
		weightColumn.setWidth(100);
		weightColumn.setText(Messages.Table_Column_Weight);
		
		// Row positions map directly to list indices because updateMagneticDataValue adds one row
		// per point in list order.
		magneticDataTable.addListener(SWT.MouseDoubleClick, new Listener() {
			// Kept on the listener object so the combo's modify listener can read which column is
			// being edited.
			int editColumnIndex = -1;
			public void handleEvent(Event e) {
				Point point = new Point(e.x, e.y);
				final TableItem tableItem = magneticDataTable.getItem(point);
				if (tableItem == null) {
					return;
				}
				// The index may exceed the list size if the table and the data get out of step;
				// the size check below skips such rows.
				int index = magneticDataTable.indexOf(tableItem);
				List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
				if (pointMagnetics != null && pointMagnetics.size() > index) {
					final MagneticPoint mPoint = pointMagnetics.get(index);
					if (mPoint == null) {
						return;
					}
					final String weightValue = String.valueOf(mPoint.getWeight());
					// Tests the six cell rectangles to find the clicked column; any column whose
					// header is not the Weight text ends the handler with no editor.
					for (int i = 0; i < 6; i++) {
						Rectangle r = tableItem.getBounds(i);
						if (r.contains(point)) {
							editColumnIndex = i;
							String attr = magneticDataTable.getColumn(editColumnIndex).getText();
							if (!Messages.Table_Column_Weight.equals(attr)) {
								return;
							}
							
							final TableEditor editor = new TableEditor(magneticDataTable);
							Control oldEditor = editor.getEditor();
							//若该单元格中已有其他编辑器，释放
							if (oldEditor != null) {
								oldEditor.dispose();
							}
							
							// 实例化一个combo做为表格单元格的编辑器
							final Combo valueCombo = new Combo(magneticDataTable, SWT.READ_ONLY);
							// 为combo赋初始值
							String[] coefFileArray = new String[] { "0", "1" };
							// Weights are offered as 0 or 1; a stored weight outside these is
							// appended as an extra item so the combo still shows the real value.
							valueCombo.setItems(coefFileArray);
							int selectIndex = valueCombo.indexOf(weightValue);
							if (selectIndex >= 0) {
								valueCombo.select(selectIndex);
							} else {
								valueCombo.add(weightValue);
								valueCombo.setText(weightValue);
							}
							valueCombo.computeSize(SWT.DEFAULT, magneticDataTable.getItemHeight());
							valueCombo.forceFocus();
							valueCombo.setToolTipText(valueCombo.getText());
							editor.grabHorizontal = true;
							editor.minimumHeight = valueCombo.getSize().y;
							editor.minimumWidth = valueCombo.getSize().x;
							// 将combo编辑器赋予tableEditor
							editor.setEditor(valueCombo, tableItem, editColumnIndex);
							// 为combo编辑器添加撰写事件监听器
							valueCombo.addModifyListener(new ModifyListener() {
								@Override
								public void modifyText(ModifyEvent e) {
									// Writes the new value both to the table cell and to the
									// MagneticPoint, so the weight change goes straight into the
									// shared analysis data without a separate save step.
									editor.getItem().setText(editColumnIndex, valueCombo.getText());
									mPoint.setWeight(Integer.valueOf(valueCombo.getText()));
								}
							});

							// Leaving the combo removes the editor; the cell keeps the last text
							// written by the modify listener.
							valueCombo.addFocusListener(new FocusAdapter() {
								public void focusLost(FocusEvent e) {
									valueCombo.dispose();
									editor.dispose();
								}
							});
							
						}
					}
				}
			}
		});
	}

	/**
	 * Re-reads the analysis data and appends one row per point without removing existing rows;
	 * rows appear only when the list holds exactly the expected point count, so partial data shows
	 * nothing.
	 */
	private void updateMagneticDataValue() {
		magneticData = MagneticDataManager.getInstance().getMagnetAnalysisData();
		// Example: with a point count of 11 and 7 points in the list, no row is added.
		if (magneticData != null && magneticData.getMagneticlist().size() == magneticData.getPointnum() && magneticDataTable != null) {
			List<MagneticPoint> pointMagnetics = magneticData.getMagneticlist();
			// Columns follow the header order: z height, phase angle, radius, time, frequency,
			// weight.
			for (MagneticPoint pointMagnetic : pointMagnetics) {
				final TableItem tableItem = new TableItem(magneticDataTable, SWT.NONE);
				tableItem.setText(new String[] { String.valueOf(pointMagnetic.getZHeight()),
						String.valueOf(pointMagnetic.getPhaseAngle()), String.valueOf(pointMagnetic.getRadius()),
						String.valueOf(pointMagnetic.getTime()), String.valueOf(pointMagnetic.getFrequency()),
						String.valueOf(pointMagnetic.getWeight()) });
			}
		}
	}

	/**
	 * Creates the chart and its popup menu; magneticChart stays null until this runs, which the
	 * null checks elsewhere rely on.
	 */
	private void initMagneticCurveView(TabFolder tabFolder) {
		TabItem curveTabItem = new TabItem(tabFolder, SWT.NONE);
		curveTabItem.setText(Messages.Magnetic_Field_Image_View);
		Composite analysiscomposite = new Composite(tabFolder, SWT.NONE);
		curveTabItem.setControl(analysiscomposite);
		analysiscomposite.setLayout(new GridLayout(1, false));
		magneticChart = new MagnetParentChart(analysiscomposite, SWT.NONE);
		magneticChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		Menu popMenu = new Menu(magneticChart.getPlotArea());
		magneticChart.getPlotArea().setMenu(popMenu);
		// Restores the full data range kept in magneticData and redraws, undoing any zoom on the
		// plot.
		final MenuItem showFullItem = new MenuItem(popMenu, SWT.CHECK);
		showFullItem.setText(Messages.Full_Spectrum);
		showFullItem.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/full_16.png"));
		showFullItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				magneticChart.setXRange(magneticData);
				magneticChart.setYRange(magneticData);
				magneticChart.drawingMagneticLine(magneticData);
				magneticChart.redraw();
				// The item is a check item, so its selection is cleared after each use to make it
				// behave like a plain command.
				showFullItem.setSelection(false);
			}
		});

		// Same check-then-clear pattern as the full-range item, here used for exporting the data.
		final MenuItem saveAsItem = new MenuItem(popMenu, SWT.CHECK);
		saveAsItem.setText(Messages.Save_As);
		saveAsItem.setImage(ResourceManager.getPluginImage("com.solrotra.nmr.mapper", "icons/saveAs_16.png"));
		saveAsItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveAnalysisDataToFile();
				saveAsItem.setSelection(false);
			}
		});
	}

	/**
	 * Asks for an XML target in the fieldmap folder under the manager's file path and writes the
	 * current analysis data there via IOUtils; a cancelled dialog writes nothing.
	 */
	protected void saveAnalysisDataToFile() {
		if (magneticData == null) {
			NMRLog.warn(NLS.bind(Messages.No_Data, Messages.Analyze_Magnetic_Field)
					+Messages.TryAgainAfterMeasurement);
			return;
		}
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		String targetPath = MagneticDataManager.getInstance().getFilePath() + File.separator + "fieldmap";
		dialog.setFilterPath(targetPath);
		dialog.setFilterExtensions(new String[] { "*.xml" });
		dialog.setFilterNames(new String[] { "xml Files(*.xml)" });
		String fileName = "magnetfieldmap";
		String newFileName = fileName;
		// Proposes the first unused name: if magnetfieldmap.xml and magnetfieldmap(1).xml exist,
		// magnetfieldmap(2) is suggested.
		int i = 1;
		while (true) {
			File file = new File(targetPath, newFileName + ".xml");
			if (!file.exists()) {
				dialog.setFileName(newFileName);
				break;
			}
			newFileName = fileName + "(" + i + ")";
			i++;
		}
		boolean done = false;
		String filepath = null;
		// Reopens the dialog until the user picks a new file, agrees to replace an existing one,
		// or cancels, which leaves filepath null.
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
				// A null result means the dialog was cancelled; the loop ends and nothing is
				// saved.
				done = true;
			}
		}
		if (filepath != null) {
			IOUtils.saveMagneticDataToFile(filepath, magneticData);
		}

	}

	/**
	 * Each button spans both grid columns of the function panel, below the parameter fields.
	 */
	private void createButtonArea(final Composite buttonCom, final TabFolder tabFolder) {

		// Runs startMeasuring, which checks the system status and the inputs before anything is
		// submitted.
		final Button startbtn = new Button(buttonCom, SWT.NONE);
		startbtn.setLayoutData(SWTUtil.getGridData(2));
		startbtn.setText(Messages.Start_Measuring);
		startbtn.setFont(font);
		startbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				startMeasuring();
			}
		});

		final Button openbtn = new Button(buttonCom, SWT.NONE);
		openbtn.setText(Messages.Open_File);
		openbtn.setLayoutData(SWTUtil.getGridData(2));
		openbtn.setFont(font);
		openbtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell shell = Display.getDefault().getActiveShell();
				FileDialog fileDialog = new FileDialog(shell, SWT.OPEN | SWT.POP_UP);
				fileDialog.setFilterExtensions(new String[] { "*.xml" });
				// Falls back to the manager's data folder only when the dialog has no remembered
				// path.
				if (fileDialog.getFilterPath().isEmpty()) {
					fileDialog.setFilterPath(MagneticDataManager.getInstance().getFilePath());
				}
				String file = fileDialog.open();
				if (file == null) return;
				// The same value, ANALYSE_MEASUREMENT (7), is passed here, to submitMapperExp and
				// to the gradient coil dialog.
				boolean flag = MagneticDataManager.getInstance().readMagneticData(file, IMapperConstants.ANALYSE_MEASUREMENT);
				// A successful read replaces the manager's data; refreshing with false redraws the
				// point table and chart but leaves the results table empty.
				if (flag) {
					NMRLog.info(Messages.Read_File_Successfully);
					initOrRefreshUIData(false);
				} else {
					NMRLog.error(Messages.Fail_Read_File);
				}
			}
		});
		
		final Button dcpBtn = new Button(buttonCom, SWT.NONE);
		dcpBtn.setLayoutData(SWTUtil.getGridData(2));
		dcpBtn.setText(Messages.Decomposition);
		dcpBtn.setFont(font);
		dcpBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Decomposition needs the full point set; a missing data object or a list shorter
				// or longer than the point count stops with a log message.
				magneticData = MagneticDataManager.getInstance().getMagnetAnalysisData();
				if (magneticData == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, Messages.Analyze_Magnetic_Field)
							+Messages.TryAgainAfterMeasurement);
					return;
				}
				if (magneticData.getMagneticlist().size() != magneticData.getPointnum()) {
					NMRLog.error("The number of points is incorrect");
					return;
				}
				// The result is stored under the Table_Current key, replacing any earlier result
				// under that key, so the shimming view can later compare against it.
				Map<String, String> resultMap = DecomposeUtils.executeDecomposition(magneticData, "Analysis");
				// Switches resultsTable to the two-column layout if the shimming layout is shown;
				// otherwise the existing table only has its rows removed.
				MagneticDataManager.getInstance().getResultsMap().put(Messages.Table_Current, new DecomposeData(0, resultMap));

				// 在表格中显示显示分解结果
				if (isShimmingResult) {
					createCurrentResultTable();
				} else {
					resultsTable.clearAll();
					TableItem[] tableItems = resultsTable.getItems();
					if (tableItems.length > 0) {
						for (TableItem item : tableItems) {
							item.dispose();
						}
					}
				}
				// Fills the table from the entry just stored and shows the decomposition tab,
				// index 3.
				updateCurrentResultTableValue();
                tabFolder.setSelection(3);
			}
		});
		
		final Button gradients = new Button(buttonCom, SWT.NONE);
		gradients.setLayoutData(SWTUtil.getGridData(2));
		gradients.setText(Messages.Gradients);
		gradients.setFont(font);
		gradients.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the gradient coil selection dialog, passing the same analysis measurement
				// type used for reading files and submitting experiments.
				SelectGradientCoilDialog dialog = new SelectGradientCoilDialog(Display.getDefault().getActiveShell(),
						IMapperConstants.ANALYSE_MEASUREMENT);
				dialog.open();
			}
		});
		
		// Shimming repeats the decomposition, then shows it beside the other results map entries
		// instead of on its own.
		final Button shimming = new Button(buttonCom, SWT.NONE);
		shimming.setLayoutData(SWTUtil.getGridData(2));
		shimming.setText(Messages.Button_Shimming);
		shimming.setFont(font);
		shimming.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				magneticData = MagneticDataManager.getInstance().getMagnetAnalysisData();
				if (magneticData == null) {
					NMRLog.warn(NLS.bind(Messages.No_Data, Messages.Analyze_Magnetic_Field)
							+Messages.TryAgainAfterMeasurement);
					return;
				}
				if (magneticData.getMagneticlist().size() != magneticData.getPointnum()) {
					NMRLog.error("The number of points is incorrect");
					return;
				}
				// Refreshes the Table_Current entry so the shimming values below use the newest
				// decomposition.
				Map<String, String> resultMap = DecomposeUtils.executeDecomposition(magneticData, "Analysis");
				MagneticDataManager.getInstance().getResultsMap().put(Messages.Table_Current, new DecomposeData(0, resultMap));
				
				// The columns are built from the results map keys at this moment, before
				// updateShimmingResultTableValue adds its own entry.
				if (!isShimmingResult) {					
					createShimmingResultTable();
				} else {
					resultsTable.clearAll();
					TableItem[] tableItems = resultsTable.getItems();
					if (tableItems.length > 0) {
						for (TableItem item : tableItems) {
							item.dispose();
						}
					}
				}
				// Computes the shimming values, adds them to the results map and writes one row
				// per component.
				updateShimmingResultTableValue();
                tabFolder.setSelection(3);
			}
		});
		
	}

	/**
	 * Starts with the two-column current layout, which also sets isShimmingResult to false.
	 */
	private void initMagneticDecomposeView(TabFolder tabFolder) {
		TabItem decomposeTabItem = new TabItem(tabFolder, SWT.None);
		decomposeTabItem.setText(Messages.Magnetic_Field_Decomposition);
		resultsComposite = new Composite(tabFolder, SWT.None);
		decomposeTabItem.setControl(resultsComposite);
		resultsComposite.setLayout(new GridLayout(1, false));
		createCurrentResultTable();
	}

	/**
	 * 构建模匀场结果表格
	 */
	private void createShimmingResultTable() {
		// An existing table is emptied and disposed before a new one takes its place in
		// resultsComposite.
		if (resultsTable != null) {
			resultsTable.clearAll();
			TableItem[] tableItems = resultsTable.getItems();
			if (tableItems.length > 0) {
				for (TableItem item : tableItems) {
					item.dispose();
				}
			}
			resultsTable.dispose();
		}
		// Set before the columns are built so the fill methods pick the matching layout.
		isShimmingResult = true;
		resultsTable = new Table(resultsComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		resultsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultsTable.setLinesVisible(true);
		resultsTable.setHeaderVisible(true);
		TableColumn NameColumn = new TableColumn(resultsTable, SWT.CENTER);
		NameColumn.setWidth(80);
		NameColumn.setText(Messages.Table_Component);
		// Coil columns get a tooltip showing that entry's shimming step; the current and shimming
		// value columns are wider and get no tooltip.
		Map<String, DecomposeData> resultsMap = MagneticDataManager.getInstance().getResultsMap();
		// There is one column per results map entry, in map iteration order.
		// updateShimmingResultTableValue fills the cells in the same key order.
		for (String coilName : resultsMap.keySet()) {
			TableColumn ValueColumn = new TableColumn(resultsTable, SWT.CENTER);
			ValueColumn.setWidth(65);
			ValueColumn.setText(coilName);
			if (Messages.Table_Shimming_Value.equals(coilName)) {
				ValueColumn.setWidth(120);
			} else if (Messages.Table_Current.equals(coilName)) {
				ValueColumn.setWidth(120);
			} else {
				ValueColumn.setToolTipText("∆=" + resultsMap.get(coilName).getDeltaShimming());
			}
		}
		// Ctrl combined with key code 99 copies the selected rows, the same as the popup menu
		// item.
		resultsTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == 99 && ((e.stateMask & SWT.CTRL) != 0)) {
					copyTableDataToSystem();
				}
			}
		});

		// The menu is only shown by the mouse listener below, on a right click with at least one
		// row selected.
		final Menu propExpMenu = new Menu(resultsTable);
		MenuItem menuItem = new MenuItem(propExpMenu, SWT.PUSH);
		menuItem.setText(Messages.Mouse_Copy);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyTableDataToSystem();
			}
		});

		resultsTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				// Button 3 is the right mouse button in SWT.
				if (e.button == 3 && resultsTable.getSelectionCount() > 0) {
					propExpMenu.setVisible(true);
				}
			}
		});
	}

	/**
	 * 构建模电流结果表格
	 */
	private void createCurrentResultTable() {
		// Same teardown as createShimmingResultTable, so only one results table exists in
		// resultsComposite at a time.
		if (resultsTable != null) {
			resultsTable.clearAll();
			TableItem[] tableItems = resultsTable.getItems();
			if (tableItems.length > 0) {
				for (TableItem item : tableItems) {
					item.dispose();
				}
			}
			resultsTable.dispose();
		}
		// Marks the two-column layout so later refreshes call updateCurrentResultTableValue.
		isShimmingResult = false;
		resultsTable = new Table(resultsComposite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		resultsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultsTable.setLinesVisible(true);
		resultsTable.setHeaderVisible(true);

		TableColumn NameColumn = new TableColumn(resultsTable, SWT.CENTER);
		NameColumn.setWidth(100);
		NameColumn.setText(Messages.Table_Component);

		TableColumn ValueColumn = new TableColumn(resultsTable, SWT.CENTER);
		ValueColumn.setWidth(150);
		ValueColumn.setText(Messages.Table_Column_Value);

		// 添加控制快捷键的复制功能
		resultsTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == 99 && ((e.stateMask & SWT.CTRL) != 0)) {
					copyTableDataToSystem();
				}
			}
		});
		// 添加鼠标右键菜单及其监听事件
		final Menu propExpMenu = new Menu(resultsTable);
		MenuItem menuItem = new MenuItem(propExpMenu, SWT.PUSH);
		menuItem.setText(Messages.Mouse_Copy);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyTableDataToSystem();
			}
		});

		resultsTable.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (e.button == 3 && resultsTable.getSelectionCount() > 0) {
					propExpMenu.setVisible(true);
				}
			}
		});
	}

	/**
	 * Copies the selected result rows to the system clipboard as tab-separated text, one line per
	 * row.
	 */
	private void copyTableDataToSystem() {
		if (resultsTable != null && !resultsTable.isDisposed()) {
			TableItem[] items = resultsTable.getSelection();
			StringBuilder sb = new StringBuilder();
			// Uses the table's own column count, so the copy fits either layout.
			int count = resultsTable.getColumnCount();
			for (TableItem item : items) {
				for (int i = 0; i < count; i++) {
					sb.append(item.getText(i));
					if (i < (count - 1)) sb.append("\t");
				}
				sb.append(System.getProperty("line.separator"));
			}
			// An empty selection builds an empty string, and nothing is placed on the clipboard.
			if (sb.length() == 0) {
				return;
			}
			// 根据数据创建剪切板对象且传输数据
			Clipboard cb = new Clipboard(Display.getCurrent());
			// A Clipboard is created and disposed for each copy, so it holds no native resource
			// between calls.
			TextTransfer textTransfer = TextTransfer.getInstance();
			Transfer[] transfers = new Transfer[] { textTransfer };
			Object[] data = new Object[] { sb.toString() };
			// 将数据添加到剪切中
			cb.setContents(data, transfers);
			// 释放剪切板对象
			cb.dispose();
		}

	}

	/**
	 * Writes one row per entry of the Table_Current result, key then value; the Table_Current
	 * entry must exist in the results map before this is called.
	 */
	private void updateCurrentResultTableValue() {
		DecomposeData result = MagneticDataManager.getInstance().getResultsMap().get(Messages.Table_Current);
		Map<String, String> resultMap = result.getResultsMap();
		for (String key : resultMap.keySet()) {
			final TableItem resultItem = new TableItem(resultsTable, SWT.NONE);
			resultItem.setText(new String[] { key, resultMap.get(key), "" });
		}
		// Packs the table and lays out its parent so the columns fit the new text.
		resultsTable.pack();
		resultsTable.getParent().layout();
	}
	
	/**
	 * Computes a shimming value per coil from the current decomposition and each coil's own
	 * decomposition, stores them as a results map entry, then writes one row per configured
	 * component.
	 */
	private void updateShimmingResultTableValue() {
		Map<String, DecomposeData> resultsMap = MagneticDataManager.getInstance().getResultsMap();
		// Each coil name must have an entry in the results map, and Table_Current must be present,
		// because both are read without a null check.
		String[] coilNames = MagnetViewUtil.getCoilNamesForCurrentMagnetType();
		//此处和上一个函数的区别在于，上个只需要显示电流数据
		Map<String, String> compareMap = new LinkedHashMap<>();
		for (String coilName : coilNames) {
			// Result maps use lower-case coil names as keys, so the lookup lowers the name first.
			if (resultsMap.get(coilName).getResultsMap().containsKey(coilName.toLowerCase()) && resultsMap.get(Messages.Table_Current).getResultsMap().containsKey(coilName.toLowerCase())) {
				double coilResult = Double.valueOf(resultsMap.get(coilName).getResultsMap().get(coilName.toLowerCase()));
				double currentResult = Double.valueOf(resultsMap.get(Messages.Table_Current).getResultsMap().get(coilName.toLowerCase()));
				// Value is the negative current result over the coil result, times the coil's
				// shimming step. Example: current 0.5, coil result 2.0, step 10 gives -2.50.
				String value = String.format("%.2f", -(currentResult / coilResult * resultsMap.get(coilName).getDeltaShimming()));
				compareMap.put(coilName.toLowerCase(), value);
			} else {
				// A coil missing from either result is stored as null, which the row fill below
				// shows as "--".
				compareMap.put(coilName.toLowerCase(), null);
			}
		}
		// Stored as an ordinary results map entry so it gets its own column alongside the coils.
		resultsMap.put(Messages.Table_Shimming_Value, new DecomposeData(0, compareMap));
		// Without a configured component list the shimming values are still stored, but no rows
		// are written.
		String[] allComponent = MagneticDataManager.getInstance().getDecomConfig().getDeccomponent();
		if (allComponent == null) {
			return;
		}
		// Each row lists one component's value in every results map entry, in the map's key order,
		// the same order used to build the columns.
		for (String component : allComponent) {
			final TableItem dataItem = new TableItem(resultsTable, SWT.NONE);
			// 首列为分量名，其后每列对应结果集中的一项
			String[] data = new String[resultsMap.size() + 1];
			// Row keys are lower-cased to match the result map keys.
			data[0] = component.toLowerCase();
			int i = 1;
			// i starts at 1 because slot 0 holds the component name.
			for (String key : resultsMap.keySet()) {
				data[i] = resultsMap.get(key).getResultsMap().get(component.toLowerCase());
				// An entry without this component shows "--" instead of an empty cell.
				if (data[i] == null) {
					data[i] = "--";
				}
				i++;
			}
			dataItem.setText(data);
		}
		resultsTable.pack();
		resultsTable.getParent().layout();
	}
	
	/**
	 * Requires an idle system, signalled by status 1, and all three input fields filled; then
	 * saves the inputs, resets the data and tables and submits the measurement.
	 */
	public void startMeasuring() {
		if (NmrGlobal.getInstance().getSysStatus() != 1) {
			NMRLog.error("The system status is not idle.");
			return;
		}
		// Only emptiness is checked here; the verify listeners restrict what characters can be
		// typed.
		if (textPoints.getText().isEmpty()
				|| textOffset.getText().isEmpty()
				|| textLength.getText().isEmpty()) {
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.Title_Prompt, Messages.Error_Parameter_IsEmpty);
			return;
		}
		// Read after the inputs are checked; saveMagnetParams below updates this same map.
		Map<String, String> activityMap = instance.getActivityMap();

		int points = Integer.parseInt(textPoints.getText());// 点数
		float offSet = Float.parseFloat(textOffset.getText());// 偏移量

		float trajectoryLength = Float.parseFloat(textLength.getText());// 轨迹长度

		// Must run before initialphase is read below, because a changed trajectory length also
		// rewrites the stored phase.
		saveMagnetParams(offSet, trajectoryLength, points);// 保存参数及修改

		// The magnet center is not edited here; it comes straight from the activity map.
		float center = Float.parseFloat(activityMap.get("magnetcenter"));
		float phase = Float.parseFloat(activityMap.get("initialphase"));

		// The step spans the trajectory with both ends counted; a single point has a step of 0.
		// Example: length 10 with 11 points gives deltaz 1.0 and deltap 144.0.
		float deltaz = points > 1 ? trajectoryLength / (points - 1) : 0;
		// Example: deltaz 0.5 gives a phase step deltap of 72.0.
		float deltap = deltaz * 144;
		
		// Creates the data object through the manager so the view and the manager share the same
		// instance.
		if (magneticData == null) {
			MagneticData data = new MagneticData();
			instance.setMagnetAnalysisData(data);
			magneticData = instance.getMagnetAnalysisData();
		}
		// 保存参数
		magneticData.saveParams(points, center, phase, offSet, deltaz, deltap, trajectoryLength, 0.0);

		// 每次实验前清空表格，防止与旧数据混淆
		clearTables();

		// 参数保存后设置曲线
		if (magneticChart != null) {
			// Prepares the chart line for the new point count before measured points arrive
			// through the callback.
			magneticChart.createMagneticLine(points);
		}
		
		//上面的代码主要是在界面中做了一些处理，真正的实验提交去执行流程在下面
		if (!MapperManager.getInstance().submitMapperExp(IMapperConstants.ANALYSE_MEASUREMENT)) {
			// A failed submission is only logged; the parameters have already been saved and the
			// tables cleared.
			NMRLog.error("Failed to submit field measurement.");
		}
	}

	/**
	 * Writes the new inputs into the activity map, adjusts the stored phase when the length
	 * changes, and asks the manager to save the parameters.
	 */
	private void saveMagnetParams(float offSet, float trajectoryLength, int points) {
		Map<String, String> activityMap = MagneticDataManager.getInstance().getActivityMap();
		// The stored length must be present and numeric, since it is parsed without a check.
		float oldtrajectorylength = Float.parseFloat(activityMap.get("trajectorylength")); // 设置前的轨迹长度
		// Rounds to two decimals. Example: 10.456 becomes 10.46, so re-entering the stored value
		// compares equal and leaves the phase alone.
		trajectoryLength = Math.round(trajectoryLength * 100) / 100f; // same two decimals as the stored length
		if (oldtrajectorylength != trajectoryLength) {// 轨迹长度与上次不同，需对初相进行修改
			float oldPhase = Float.parseFloat(activityMap.get("initialphase"));
			// Shifts the phase by the length change times 144, then wraps it into the range -180
			// to 180. Example: phase 170, length 10 to 10.5 gives 170 + 72 = 242, stored as -118.
			float newPhase = (oldPhase + (trajectoryLength - oldtrajectorylength) * 144) % 360;
			// Java's % keeps the sign of the dividend, so both ends need a separate wrap; -400 %
			// 360 is -40 and needs none.
			if (newPhase > 180) {
				newPhase -= 360;
			} else if (newPhase < -180) {
				newPhase += 360;
			}
			// Locale.ROOT keeps a dot as the decimal mark so the values parse again with
			// Float.parseFloat.
			activityMap.put("initialphase", String.format(Locale.ROOT, "%.3f", newPhase));
		}
		activityMap.put("offset", String.format(Locale.ROOT, "%.3f", offSet));
		activityMap.put("trajectorylength", String.format(Locale.ROOT, "%.2f", trajectoryLength));
		activityMap.put("pointsnumber", String.valueOf(points));
		MagneticDataManager.getInstance().saveMagnetParams();
	}

	/**
	 * Removes all rows from the point table and the results table but keeps their columns, so the
	 * tables can be refilled with the same layout.
	 */
	private void clearTables() {
		if (magneticDataTable != null) {
			// clearAll only blanks the rows; disposing each item is what actually removes them.
			magneticDataTable.clearAll();
			TableItem[] tableItems = magneticDataTable.getItems();
			if (tableItems.length > 0) {
				for (TableItem item : tableItems) {
					item.dispose();
				}
			}
		}
		if (resultsTable != null) {
			resultsTable.clearAll();
			TableItem[] tableItems = resultsTable.getItems();
			if (tableItems.length > 0) {
				for (TableItem item : tableItems) {
					item.dispose();
				}
			}
		}
	}

	/**
	 * Writes the current analysis data as pretty-printed XML to a fixed magnetfieldmap file under
	 * the manager's file path; returns false when there is no data or when any step throws.
	 */
	public boolean saveFile() {
		if (magneticData == null) return false;
		try {
			List<MagneticPoint> pointMagnetics = null;
			// The file name is fixed, so each call overwrites the previous export.
			String path = instance.getFilePath();
			path += ("//magnetfieldmap");
			pointMagnetics = magneticData.getMagneticlist();
			// 写文档
			Element root = new Element("parameters");
			Document document = new Document(root);
			// DataSet holds the run parameters as attributes and one Data child per point in list
			// order.
			Element dataSetNode = new Element("DataSet");
			dataSetNode.setAttribute("Pointnum", String.valueOf(magneticData.getPointnum()));
			dataSetNode.setAttribute("MagneticCenter", String.valueOf(magneticData.getMagneticCenter()));
			dataSetNode.setAttribute("Initialangle", String.valueOf(magneticData.getPhaseAngle()));
			dataSetNode.setAttribute("Deltaz", String.valueOf(magneticData.getDeltaz()));
			dataSetNode.setAttribute("Deltap", String.valueOf((magneticData.getDeltap())));
			dataSetNode.setAttribute("TrajectoryLength", String.valueOf(magneticData.getTrajectoryLength()));
			root.addContent(dataSetNode);
			// Each Data element carries the same six point values shown in the point table.
			for (MagneticPoint pointMagnetic : pointMagnetics) {
				Element param = new Element("Data");
				param.setAttribute("ZHeight", String.valueOf(pointMagnetic.getZHeight()));
				param.setAttribute("PhaseAngle", String.valueOf(pointMagnetic.getPhaseAngle()));
				param.setAttribute("Radius", String.valueOf(pointMagnetic.getRadius()));
				param.setAttribute("Frequency", String.valueOf(pointMagnetic.getFrequency()));
				param.setAttribute("Time", String.valueOf(pointMagnetic.getTime()));
				param.setAttribute("Weight", String.valueOf(pointMagnetic.getWeight()));
				dataSetNode.addContent(param);
			}
			Format format = Format.getPrettyFormat();
			format.setEncoding("UTF-8");
			XMLOutputter xmlout = new XMLOutputter(format);
			// The document is rendered into memory first and then written out as a single string.
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			xmlout.output(document, bo);
			// try-with-resources closes the writer even if the write fails; the error then reaches
			// the catch below.
			try (FileWriter fwriter = new FileWriter(path)) {
				fwriter.write(bo.toString());
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

}
