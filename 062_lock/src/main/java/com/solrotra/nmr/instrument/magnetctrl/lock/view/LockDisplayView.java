/*
 * Shows the lock signal as a chart in a workbench view, with a red real-part line and a blue
 * imaginary-part line inside a scrolled composite. When the view is built it registers a listener
 * with LockManager, and LockManager pushes pairs of raw sample arrays through it. The listener
 * scales the samples to a ±100 range and redraws the chart. The mouse wheel zooms the y axis while
 * the range stays within fixed bounds. On dispose the listener is removed, and in some system
 * states the lock "lockpoint" parameter is reset.
 */
package com.solrotra.nmr.instrument.magnetctrl.lock.view;

import com.solrotra.nmr.common.system.NmrGlobal;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.instrument.magnetctrl.lock.exp.LockManager;
import com.solrotra.nmr.instrument.magnetctrl.lock.view.listener.LockDisplayViewListener;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.Range;

/**
 * ClassName：LockDisplayView<br>
 * <pre>
 * Description: The class 'LockDisplayView' is used to display on chart
 */
public class LockDisplayView extends ViewPart {

	/**
	 * 
	 * Declare and Initialize 'ID'.
	 */
	public final static String ID = "com.solrotra.nmr.instrument.magnetctrl.lock.views.lockdisplay";
	/**
	 * 
	 * Declare and Initialize 'chart'.
	 */
	private Chart chart = null;
	/**
	 * 
	 * Declare and Initialize 'lockReLine'.
	 */
	private ILineSeries lockReLine = null;
	private ILineSeries lockImLine = null;
	/**
	 * 
	 * Declare and Initialize 'xAxis'.
	 */
	private IAxis xAxis = null;
	/**
	 * 
	 * Declare and Initialize 'yAxis'.
	 */
	private IAxis yAxis = null;
	/**
	 * 
	 * Declare and Initialize 'ymin'.
	 */
	private double ymin = -60;
	/**
	 * 
	 * Declare and Initialize 'ymax'.
	 */
	private double ymax = 120;

	@Override
	public void createPartControl(Composite parent) {
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		scrolledComposite.setAlwaysShowScrollBars(false);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;

		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		chart = new Chart(composite, SWT.NONE);
		
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// 图例位置底部。
		chart.getLegend().setVisible(true);
		chart.getLegend().setPosition(SWT.BOTTOM);

		// 标题不显示
		chart.getTitle().setVisible(false);

		// x轴的的标题设置不可见。
		xAxis = chart.getAxisSet().getXAxis(0);
		xAxis.getTitle().setVisible(false);
		// X ticks are hidden, so only the y axis shows numbers.
		xAxis.getTick().setVisible(false);

		// y轴的的标题设置不可见。
		yAxis = chart.getAxisSet().getYAxis(0);
		yAxis.getTitle().setVisible(false);
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		// 创建一条实部。
		lockReLine = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "Lock Level");
		lockReLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		lockReLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		lockReLine.setLineWidth(3);

		// 创建一条虚部。
		lockImLine = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "Lock Error");
		lockImLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		lockImLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		lockImLine.setLineWidth(3);

		chart.getAxisSet().adjustRange();

		chart.getPlotArea().addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) {
			}

			@Override
			public void mouseExit(MouseEvent e) {
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				// Focuses the plot area when the mouse enters it, so the plot receives the wheel
				// events handled below.
				chart.getPlotArea().setFocus();
			}
		});

		chart.getPlotArea().addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent e) {
				// Wheel up (count > 0) shrinks the range by 10 % and wheel down widens it by 10 %,
				// with max always recomputed as -2 × min; e.g. from -60..120, one step up gives
				// -54..108 and one step down gives -66..132.
				double max = ymax;
				double min = ymin;
				if (e.count > 0) {// 显示幅值缩小
					min = min * 0.9;
					max = -2 * min;
				} else {
					min = min * 1.1;
					max = -2 * min;
				}
				// Accepts min strictly between -200 and -5, which puts max between 10 and 400; a
				// step outside these bounds is ignored. Each accepted step also resets the x range
				// to 0..500.
				if (min > -200 && min < -5 && max < 400 && max > 10) {
					ymin = min;
					ymax = max;
					xAxis.setRange(new Range(0, 500));
					yAxis.setRange(new Range(ymin, ymax));
					chart.redraw();
				}
			}
		});
		scrolledComposite.setContent(composite);
		// Minimum size comes from the content's preferred size, so scroll bars appear once the
		// view is smaller than that.
		scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// 初始化视图
		this.initView();
		// 监听事件响应
		this.addListener();

		chart.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				chart.dispose();
			}
		});
	}

	/**
	 * Method Name：initView<br>
	 * Sets the initial y axis range.
	 */
	private void initView() {
		yAxis.setRange(new Range(-60, 120));
	}

	/**
	 * Method Name：addListener<br>
	 * Registers the listener that redraws the chart with new lock data.
	 */
	private void addListener() {
		// Replaces any listener LockManager already holds; dispose sets it back to null.
		LockManager.getInstance().setLockDisplayViewListener(new LockDisplayViewListener() {

			@Override
			public void updateChart(double[] reData, double[] imData) throws IOException {

				// 先位处理，把数据放大，在显示出来，后续可优化
				int length = Math.min(reData.length, imData.length);
				// Uses the shorter array and drops its last 50 points; e.g. 1024 real and 1000
				// imaginary samples give 950 points at x = 0..949.
				double[] yReData = new double[length - 50];
				double[] yImData = new double[length - 50];
				double[] xData = new double[length - 50];

				for (int i = 0; i < length - 50; i++) {
					// Scales raw samples so 32767 maps to 100; e.g. 16384 becomes about 50.0 and
					// -32767 becomes -100.
					yReData[i] = reData[i]/32767.0*100;
					yImData[i] = imData[i]/32767.0*100;
					xData[i] = i;
				}
				lockReLine.setYSeries(yReData);
				lockReLine.setXSeries(xData);
				lockImLine.setYSeries(yImData);
				lockImLine.setXSeries(xData);
				
				// The x range follows the point count while the y range set by the wheel is kept.
				xAxis.setRange(new Range(0,length-50));

				chart.redraw();

			}
		});
	}

	@Override
	public void setFocus() {
		IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();
		// With no active editor and an active workspace, clears the active data set before
		// focusing the plot.
		if (activeEditor == null) {
			if (NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
				NmrDataCenter.getInstance().setActiveNmrDataSet(null);
			}
		}
		if (chart != null) {
			chart.getPlotArea().setFocus();
		}
	}

	@Override
	public void dispose() {
		// Unregisters first so LockManager stops pushing data into this view's chart.
		LockManager.getInstance().setLockDisplayViewListener(null);

		int currStatus = NmrGlobal.getInstance().getSysStatus();
		// When the system status is 0 or 1, closing the view sets the lock group's "lockpoint"
		// parameter to 5.
		if (currStatus == 1 || currStatus == 0) {
			SysParameters.getInstance().getGroup("lock").getParameter("lockpoint")
					.setValue(5);
		}
		super.dispose();
	}
}
