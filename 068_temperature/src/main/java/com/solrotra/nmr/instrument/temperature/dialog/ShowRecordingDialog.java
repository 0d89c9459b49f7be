/*
 * Reads a comma-separated temperature log and plots its target, sample and sensor series in a
 * ShowTempHistoryChart, with check boxes that toggle each series and Y autoscale.
 * loadTempRecordingFile parses each data line and passes each reading to saveNewTempData.
 * saveNewTempData starts a new segment of a series, one LinkedHashMap per segment, wherever two
 * consecutive readings of that series are more than dataInterruptionTime seconds apart. The
 * segment lists and the first and last timestamps go to the chart. If no timestamps were obtained,
 * an error box is shown and no dialog area is returned.
 */
package com.solrotra.nmr.instrument.temperature.dialog;

import com.solrotra.nmr.common.ui.util.SWTResourceManager;
import com.solrotra.nmr.instrument.temperature.exp.TempManager;
import com.solrotra.nmr.instrument.temperature.view.ShowTempHistoryChart;
import com.solrotra.nmr.instrument.temperature.view.TempViewConst;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * the dialog of displaying temperature's history curve
 */
public class ShowRecordingDialog extends Dialog {
	
	private ShowTempHistoryChart chart = null; 	// show history curve 
	private File recordingFile = null; 		 	// the tempreture recording file

	/**
	 * Each map holds one unbroken segment of a series, keyed by time in file order; these list
	 * objects are the ones handed to the chart.
	 */
	private List<Map<Date, Double>> sampleTempMapList = new LinkedList<Map<Date, Double>>();
	private List<Map<Date, Double>> sensorTempMapList = new LinkedList<Map<Date, Double>>();
	private List<Map<Date, Double>> targetTempMapList = new LinkedList<Map<Date, Double>>();
	/**
	 * startTime comes from the first line whose date parses, and endTime from the last line whose
	 * three values all parse; both stay null when no data line is read.
	 */
	private Date startTime, endTime;

	private Button isYAutoScaleBt = null; 		 
	private Button showTargetTempBt = null;
	private Button showSampleTempBt = null;
	private Button showSensorTempBt = null;
	
	/**
	 * Gap limit in seconds that splits a series into segments; the constructor replaces the
	 * default with the manager's value.
	 */
	private double dataInterruptionTime = 20;
	/**
	 * Timestamps of every point added to each series across all segments; saveNewTempData reads
	 * only the last entry, to measure the gap to the next point.
	 */
	private List<Date> sampleTempDateList = new LinkedList<Date>();
	private List<Date> sensorTempDateList = new LinkedList<Date>();
	private List<Date> targetTempDateList = new LinkedList<Date>();

	protected ShowRecordingDialog(Shell parentShell, File recordingFile) {
		super(parentShell);
		this.recordingFile = recordingFile;
		// Read once at construction, so a later change in the manager does not affect this dialog.
		dataInterruptionTime = TempManager.getInstance().getDataInterruptionTime();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		comp.setLayout(layout);

		// recordingFile must not be null; its name becomes the window title.
		comp.getShell().setText(recordingFile.getName());
		loadTempRecordingFile();
		// Both times are needed to give the chart its time span.
		if (startTime != null && endTime != null) {
			chart = new ShowTempHistoryChart(comp, SWT.NONE, targetTempMapList,
					sampleTempMapList, sensorTempMapList, startTime, endTime);
			chart.setLayoutData(new GridData(GridData.FILL_BOTH));

			// create button of the displaying chart
			Composite bottom = new Composite(comp, SWT.NONE);
			bottom.setLayoutData(EdteUtil.getGridData(true, 1));
			// Fourteen equal columns. Autoscale takes 3 and a spacer takes 11, which fills the
			// first row. Each series then uses a colour block of 1 plus a check box of 3, so the
			// three series fill 12 columns of the second row.
			bottom.setLayout(EdteUtil.getLayout(14, true));

			isYAutoScaleBt = EdteUtil.creatButton(bottom, "Autoscale", EdteUtil.getGridData(true, 3), SWT.CHECK); // y-axis autoscale
			EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 11), SWT.CENTER);

			// green block
			Label green = EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 1), SWT.CENTER);
			green.setBackground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
			showTargetTempBt = EdteUtil.creatButton(bottom, "Target temperature", EdteUtil.getGridData(true, 3), SWT.CHECK);

			// red block
			Label red = EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 1), SWT.CENTER);
			red.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));
			showSampleTempBt = EdteUtil.creatButton(bottom, "Sample temperature", EdteUtil.getGridData(true, 3), SWT.CHECK);

			// blue block
			Label cyan = EdteUtil.createLabel(bottom, "", EdteUtil.getGridData(true, 1), SWT.CENTER);
			cyan.setBackground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			showSensorTempBt = EdteUtil.creatButton(bottom, "Sensor temperature", EdteUtil.getGridData(true, 3), SWT.CHECK);

			init();
			return comp;
		}
		// Reached when reading fails or no data line yields both times.
		MessageDialog.openError(null, "Error", "No data is recorded in this  file");
		return null;
	}

	/**
	 * set the initial information 
	 */
	private void init() {
		if (chart != null) {
			chart.drawingTempCurves();
		}

		isYAutoScaleBt.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));
		showTargetTempBt.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));
		showSampleTempBt.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));
		showSensorTempBt.setFont(SWTResourceManager.getFont("Arial", 13, SWT.NONE));

		// Initial state is autoscale off with all three series shown. These are set before the
		// listeners are added, so no handler runs here.
		isYAutoScaleBt.setSelection(false);
		showTargetTempBt.setSelection(true);
		showSampleTempBt.setSelection(true);
		showSensorTempBt.setSelection(true);

		isYAutoScaleBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (chart != null) {
					boolean isYAutoScale = isYAutoScaleBt.getSelection();
					chart.setDisplayAutoScale(isYAutoScale);
					chart.redraw();
				}
			}
		});

		showTargetTempBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (chart != null) {
					boolean showTarget = showTargetTempBt.getSelection();
					chart.setShowTargetTempLine(showTarget);
					chart.redraw();
				}
			}
		});

		showSampleTempBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (chart != null) {
					boolean showSample = showSampleTempBt.getSelection();
					// The sample and sensor toggles are also stored in TempManager; the target and
					// autoscale toggles change only the chart.
					TempManager.getInstance().setShowSampleLine(showSample);
					chart.setShowSampleTempLine(showSample);
					chart.redraw();
				}
			}
		});

		showSensorTempBt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (chart != null) {
					boolean showSensor = showSensorTempBt.getSelection();
					TempManager.getInstance().setShowSensorLine(showSensor);
					chart.setShowSensorTempLine(showSensor);
					chart.redraw();
				}
			}
		});
	}
	
	/**
	 * load the data of temperature recording file
	 */
	private void loadTempRecordingFile() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(recordingFile));
			String tmpString = null;
			// Timestamps in the first column must match this pattern, or parse throws and reading
			// stops.
			DateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			boolean isStartTime = true;
			
			// The first line is treated as a header and skipped.
			boolean firstLine = true;
			while ((tmpString = reader.readLine()) != null) {
				if (firstLine) {
					firstLine = false;
					continue;
				}
				// the format is time,target temperature, sample temperature and sensor temperature  the data
				String[] tmpParams = tmpString.split(",");
				// Lines that do not split into exactly four fields, such as a line with three
				// commas missing, are skipped silently.
				if (tmpParams.length != 4) {
					continue;
				}
				//		target temperature 	        sample temperature 	    sensor temperature 
				// token[0],      token[1],              token[2],                token[3] 
				// record time,target temperature, sample temperature and sensor temperature 
				Date date = formater.parse(tmpParams[0]);
				if (isStartTime) {
					this.startTime = date;
					isStartTime = false;
				}
				String targetTemp = tmpParams[1].trim();
				// The literal text null marks a missing reading in that column; it is skipped
				// while the other columns of the same line are still stored.
				if (!"null".equals(targetTemp)) {
					Double paraseTemp = Double.parseDouble(targetTemp);
					saveNewTempData(TempViewConst.TARGET_TEMPERTURE, paraseTemp, date);
				}
				String sampleTemp = tmpParams[2].trim();
				if (!"null".equals(sampleTemp)) {
					Double paraseTemp = Double.parseDouble(sampleTemp);
					saveNewTempData(TempViewConst.SAMPLE_TEMPERTURE, paraseTemp, date);
				}
				String sensorTemp = tmpParams[3].trim();
				if (!"null".equals(sensorTemp)) {
					Double paraseTemp = Double.parseDouble(sensorTemp);
					saveNewTempData(TempViewConst.SENSOR_TEMPERTURE, paraseTemp, date);
				}
				// Updated for every fully parsed line, so it ends as the time of the last one.
				this.endTime = date;
			}
		} catch (IOException ioE) {
			MessageDialog.openError(null, "Error", "Failed to read the recording file: " + ioE.getMessage());
		} catch (Exception e) {
			// Any parse failure ends reading at that line, but the points already stored remain
			// and are still plotted.
			System.out.println("File was corrupt");
		} finally {
			// Closed in finally so the file is released on every path, including after a parse
			// failure.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException eCloseReader) {
					eCloseReader.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends a point to the series picked by tempType: SAMPLE_TEMPERTURE is sample,
	 * SENSOR_TEMPERTURE is sensor, and any other value is target. With dataInterruptionTime 20,
	 * points at 10:00:00 and 10:00:20 differ by 20000 ms, which is not more than 20000, so they share
	 * a segment. A next point at 10:00:45 comes 25000 ms later and opens a new segment.
	 */
	public void saveNewTempData(int tempType, double temp, Date date) {
		List<Map<Date, Double>> tempList = getTempRecordList(tempType);
		List<Date> dateList = getDataList(tempType);

		// The first point of a series opens that series' first segment.
		if (tempList.size() == 0) {
			Map<Date, Double> newTempMap = new LinkedHashMap<Date, Double>();
			newTempMap.put(date, temp);
			tempList.add(newTempMap);
			dateList.add(date);
		} else {
			// Appends to the newest segment only, so segments stay in time order.
			Map<Date, Double> tempMap = tempList.get(tempList.size() - 1);
			Date lastDate = dateList.get(dateList.size() - 1);
			long lastTime = lastDate.getTime();
			long thisTime = date.getTime();
		    // data interruption ,new chart
			if (thisTime - lastTime > dataInterruptionTime * 1000) {
				Map<Date, Double> newTempMap = new LinkedHashMap<Date, Double>();
				newTempMap.put(date, temp);
				tempList.add(newTempMap);
				dateList.add(date);
			} else {	
				tempMap.put(date, temp);
				dateList.add(date);
			}
		}
	}

	/**
	 * Uses the same type mapping as getTempRecordList, and every branch of saveNewTempData adds
	 * one date, so a series' date list always has one entry per stored point.
	 */
	private List<Date> getDataList(int tempType) {
		if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
			return this.sampleTempDateList;
		} else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
			return this.sensorTempDateList;
		}
		return this.targetTempDateList;
	}

	public List<Map<Date, Double>> getTempRecordList(int tempType) {
		if (tempType == TempViewConst.SAMPLE_TEMPERTURE) {
			return this.sampleTempMapList;
		} else if (tempType == TempViewConst.SENSOR_TEMPERTURE) {
			return this.sensorTempMapList;
		}
		return this.targetTempMapList;
	}

	

	@Override
	protected int getShellStyle() {
		// Adds resize, minimise and maximise to the default style so the chart can be enlarged.
		return super.getShellStyle() | SWT.RESIZE | SWT.MIN | SWT.MAX;
	}

	@Override
	protected Point getInitialSize() {
		// A fixed initial size of 1200 by 630 pixels, independent of the computed content size.
		return new Point(1200, 630);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridData data = new GridData(SWT.NONE, SWT.NONE);
		// The button bar's layout data is replaced before the default buttons are added.
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}
}
