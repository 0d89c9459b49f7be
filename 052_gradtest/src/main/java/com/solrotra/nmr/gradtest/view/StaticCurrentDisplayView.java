/*
 * Shows recorded gradient static-current and ADC readings over time as two chart series in a
 * scrollable workbench view. When the view is built, it creates the chart, registers a listener
 * with the calibration manager singleton and draws both series once. Each new-record callback
 * reloads all records, rebuilds both series on the UI thread and redraws. drawLines turns the
 * records into time-ordered arrays, pads the chart's value-range fields by 5% and hands the arrays
 * to the chart. Disposing the view deregisters listeners before the part is torn down.
 */
package com.solrotra.nmr.gradtest.view;

import com.solrotra.nmr.consolecomm.log.UILogs;
import com.solrotra.nmr.consolecomm.util.GradCalibrationUtil;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.gradtest.manager.GradStaticCurrenCalManager;
import com.solrotra.nmr.gradtest.manager.IStaticCurrentListener;
import com.solrotra.nmr.gradtest.utils.GradTestViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class StaticCurrentDisplayView extends ViewPart {
	public static final String ID = "com.solrotra.nmr.gradtest.view.StaticCurrentDisplayView";

	/**
	 * Expects each record's date and time columns joined by a single space.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private StaticCurrentChart chart = null;

	public StaticCurrentDisplayView() {

	}

	@Override
	public void createPartControl(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent,
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		chart = new StaticCurrentChart(composite, SWT.NONE);
		chart.setToolTipText("");
		GridData gl_chart = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		chart.setLayoutData(gl_chart);
		scrolledComposite.setContent(composite);
		// The minimum size is the composite's preferred size, so scroll bars appear only when the
		// view is smaller than that.
		scrolledComposite.setMinSize(composite.computeSize(-1, -1));
		addListener();
		init();
		chart.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				chart.dispose();
			}
		});
	}

	public void setFocus() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// With no active editor but an open workspace, focusing this view clears the active data
		// set.
		if (editor == null && NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
			NmrDataCenter.getInstance().setActiveNmrDataSet(null);
		}
		if (chart != null) {
			chart.getPlotArea().setFocus();
		}
	}

	@Override
	public void dispose() {
		removeListener();
		GradTestViewUtil.closeStaticCurrentDisplayView();
		super.dispose();
	}

	private void addListener() {
		GradStaticCurrenCalManager.getInstance().addStaticCurrentListener(new IStaticCurrentListener() {
			@Override
			public void onNewRecord() {
				// asyncExec queues the drawing on the SWT UI thread, where widgets may be touched,
				// and returns without waiting.
				Display.getDefault().asyncExec(() -> {
					drawLines(1);
					drawLines(2);
					chart.redraw();
				});

			}
		});
	}

	private void removeListener() {
		GradStaticCurrenCalManager.getInstance().removeStaticCurrentListeners();
	}

	private void drawLines(int type) {
		// On null, the method logs and returns, leaving the chart's series and range unchanged.
		List<String[]> recordsLise = GradCalibrationUtil.loadRecords();
		if (recordsLise == null) {
			UILogs.info("No measurement data available");
			return;
		}

		// Insertion order follows the record list, and records with an identical timestamp
		// collapse to the last one read.
		Map<Date, String> records = new LinkedHashMap<Date, String>();
		// 记录全局的最小值和最大值，以便调整Y轴范围
		double globalMinCurrent = Double.MAX_VALUE;
		double globalMaxCurrent = -Double.MAX_VALUE;
		double globalMinADC = Double.MAX_VALUE;
		double globalMaxADC = -Double.MAX_VALUE;
		for (String[] record : recordsLise) {
			try {
				// A record whose date, time or number fails to parse throws here; it is logged and
				// skipped, and the other records still load.
				Date date = DATE_FORMAT.parse(record[0] + " " + record[1]);
				if (type == 1) {
					double current = Double.parseDouble(record[2]);
					records.put(date, String.valueOf(current));
					globalMinCurrent = Math.min(globalMinCurrent, current);
					globalMaxCurrent = Math.max(globalMaxCurrent, current);
				} else {
					// A record without a fourth column counts as ADC 0, and that 0 also enters the
					// min/max.
					int adc = record.length > 3 ? Integer.parseInt(record[3]) : 0;
					records.put(date, String.valueOf(adc));
					// 更新全局的最小值和最大值
					globalMinADC = Math.min(globalMinADC, adc);
					globalMaxADC = Math.max(globalMaxADC, adc);
				}
			} catch (Exception e) {
				UILogs.error("Error parsing record: " + e.getMessage());
			}
		}

		String thresholdValueStr = GradStaticCurrenCalManager.getInstance().getParam("RealTime", "RealTime", "Threshold",
				true);
		// The threshold is parsed outside the per-record try, so a non-numeric value throws out of
		// drawLines.
		double thr = Double.valueOf(thresholdValueStr);

		int size = records.size();
		Set dateSet = records.entrySet();
		Iterator iter = dateSet.iterator();
		double[] dates = new double[size];
		double[] levels = new double[size];
		// 遍历并赋值
		int i = 0;
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Date date = (Date) entry.getKey();
			dates[i] = date.getTime();
			// Values were stored as strings in the map and are parsed back to doubles here.
			Double level = Double.parseDouble(entry.getValue().toString().trim());
			levels[i] = level;
			i++;
		}
		// With no parsed records, the range fields keep their old values, but the empty arrays are
		// still passed to the chart below.
		if (size == 0) {
			// Nothing parsed; leave the axis range as it is.
		} else if (type == 1) {
			double range = globalMaxCurrent - globalMinCurrent;
			// Example: min 2.0 and max 4.0 give a range of 2.0 and a margin of 0.1, so the axis
			// runs from 1.9 to 4.1. If all values are equal, the margin is 0.
			double margin = range * 0.05; // 5% margin

			double newMin = globalMinCurrent - margin;
			double newMax = globalMaxCurrent + margin;

			chart.globalMinCurrent = newMin;
			chart.globalMaxCurrent = newMax;
		} else {
			double range = globalMaxADC - globalMinADC;
			double margin = range * 0.05; // 5% margin

			double newMin = globalMinADC - margin;
			double newMax = globalMaxADC + margin;

			chart.globalMinADC = newMin;
			chart.globalMaxADC = newMax;
		}

		// Type 1 draws current against the threshold; type 2 draws ADC values without one.
		if (type == 1) {
			chart.chartSetCurrentLineXSeries(dates, levels,thr);
		} else if (type == 2) {

			chart.chartSetADCValueLineXSeries(dates, levels);
		}
	}

	private void init() {
		drawLines(1);
		drawLines(2);
	}
}
