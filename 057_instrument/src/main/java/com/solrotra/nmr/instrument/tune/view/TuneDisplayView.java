/*
 * Eclipse view that plots live tuning sweeps as a blue line over frequency, with a red vertical
 * marker at the base frequency. The constructor looks up the tune frequency and sweep-width
 * parameters. createPartControl builds the chart, registers a TuneDisplayViewListener with
 * TuneManager to receive each sweep, and subscribes to changes of both parameters. The fields
 * xmin, xmax, ymax and num are shared by the sweep callback, the wheel handler and the parameter
 * listeners: num counts sweeps since the last reset, and ymax is the y-axis top that the wheel
 * scales from. dispose detaches the listeners and stops any tuning still running.
 */
package com.solrotra.nmr.instrument.tune.view;

import com.solrotra.nmr.consolecomm.params.TuneParam;
import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.core.datacenter.parameter.Parameter;
import com.solrotra.nmr.core.datacenter.parameter.ParameterSet;
import com.solrotra.nmr.core.syslog.NMRLog;
import com.solrotra.nmr.instrument.tune.exp.TuneManager;
import com.solrotra.nmr.instrument.tune.language.Messages;
import com.solrotra.nmr.instrument.tune.param.TuneParamUtil;
import com.solrotra.nmr.instrument.tune.view.listener.TuneDisplayViewListener;
import com.solrotra.nmr.logging.LoggerFactory;
import com.solrotra.nmr.sysparameter.manage.SysParameters;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ICustomPaintListener;
import org.swtchart.ILineSeries;
import org.swtchart.IPlotArea;
import org.swtchart.ISeries;
import org.swtchart.Range;

/**
 * 调谐实时曲线显示
 * 
 */
public class TuneDisplayView extends ViewPart {

	/** The log. */
	private static Logger log = LoggerFactory.getLogger(TuneDisplayView.class);

	/** The Constant ID. */
	public static final String ID = "com.solrotra.nmr.instrument.tune.views.tunedisplay";// 视图ID

	/** The frq param. */
	private Parameter frqParam = null;

	/** The sw param. */
	private Parameter swParam = null;

	/** The frq listener. */
	private PropertyChangeListener frqListener = null;

	/** The sw listener. */
	private PropertyChangeListener swListener = null;

	/** The ymax. */
	private double ymax = 100;

	/** The xmin. */
	private double xmin = 0;

	/** The xmax. */
	private double xmax = 100;

	/** The num. */
	private int num = 0;

	/** The chart. */
	private Chart chart = null;

	/** The tune line. */
	private ILineSeries tuneLine = null;

	/** The tuneparam. */
	private TuneParam tuneparam = new TuneParam();

	/** The plot area. */
	private IPlotArea plotArea = null;

	/** The x axis. */
	private IAxis xAxis = null;

	/** The y axis. */
	private IAxis yAxis = null;

	/**
	 * Instantiates a new tune display view.
	 */
	public TuneDisplayView() {
		//获取搜索频率及范围
		ParameterSet g = SysParameters.getInstance().getGroup("tune");
		// Either parameter may be missing, and a null field makes init and the marker painter fall
		// back to the defaults in tuneparam.
		if (g != null) {
			if (g.contains("tunefrq"))
				frqParam = g.getParameter("tunefrq");
			if (g.contains("tunesw"))
				swParam = g.getParameter("tunesw");
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		sc.setAlwaysShowScrollBars(false);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		Composite com = new Composite(sc, SWT.NONE);

		GridLayout layout = new GridLayout();

		layout.marginTop = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		com.setLayout(layout);

		// Create the chart
		chart = new Chart(com, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		chart.setLayoutData(data);

		chart.getLegend().setVisible(false);
		chart.getTitle().setVisible(false);

		chart.getPlotArea().addMouseTrackListener(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent arg0) {

			}

			@Override
			public void mouseExit(MouseEvent arg0) {

			}

			@Override
			public void mouseEnter(MouseEvent arg0) {
				// Focus moves to the plot area as soon as the pointer enters it, without a click.
				chart.getPlotArea().setFocus();
			}
		});

		chart.getPlotArea().addMouseWheelListener(new MouseWheelListener() {

			@Override
			public void mouseScrolled(MouseEvent arg0) {
				// Each wheel step scales the y-axis top by 10%. A positive count shrinks it and
				// any other count grows it, so 100 becomes 90 or 110. A result of 5 or below, or
				// of 32768 or above, is dropped and the axis stays as it was.
				double ta = ymax;

				if (arg0.count > 0) {
					ta *= 0.9;
				} else {
					ta *= 1.1;
				}

				if (ta > 5 && ta < 32768) {
					ymax = ta;
					yAxis.setRange(new Range(0, ymax));
					chart.redraw();
				}
			}
		});

		// set axis
		// set X axis
		xAxis = chart.getAxisSet().getXAxis(0);
		xAxis.getTitle().setText("Frequency(MHz)");
		xAxis.getTitle().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		xAxis.getTick().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));

		// set y axis
		yAxis = chart.getAxisSet().getYAxis(0);
		yAxis.getTitle().setText("");
		yAxis.getTitle().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setForeground(
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		yAxis.getTick().setFormat(new DecimalFormat("####"));

		// 设置游标
		plotArea = (IPlotArea) chart.getPlotArea();
		plotArea.addCustomPaintListener(new FrontPaintListener());

		// create line list
		tuneLine = (ILineSeries) chart.getSeriesSet().createSeries(
				ISeries.SeriesType.LINE, "tune data");
		tuneLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		tuneLine.setLineColor(Display.getDefault().getSystemColor(
				SWT.COLOR_BLUE));
		tuneLine.setLineWidth(3);

		chart.getAxisSet().adjustRange();

		sc.setContent(com);
		sc.setMinSize(com.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		// Listeners are attached before init sets the first axis ranges from the current parameter
		// values.
		addListener();
		addPropertyChangeListeners();
		chart.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				chart.dispose();
			}
		});

		init();
	}

	/**
	 * 初始化.
	 */
	private void init() {
		double f0 = tuneparam.baseFreq;
		double sw = tuneparam.sweepWidth;
		if (frqParam != null)
			f0 = TuneParamUtil.getParamValue(frqParam);
		if (swParam != null)
			sw = TuneParamUtil.getParamValue(swParam);
		// The x range is centred on the base frequency, so f0 400 and sw 2 give 399 to 401. The y
		// range runs from 0 to the current ymax.
		xmin = f0 - sw / 2;
		xmax = f0 + sw / 2;
		xAxis.setRange(new Range(xmin, xmax));
		yAxis.setRange(new Range(0, ymax));

		chart.redraw();
	}

	/**
	 * Adds the listener.
	 */
	private void addListener() {
		TuneManager.getInstance().setTuneDisplayViewListener(new TuneDisplayViewListener() {

			@Override
			public void updateChart(short[] xys, double frq, double sw, short totalnum) throws IOException {
				// 更新实时曲线
				double[] ys = new double[xys.length];
				double[] xs = new double[xys.length];
				// Samples are spread evenly from frq - sw/2 in steps of sw/length. With frq 400,
				// sw 2 and 4 samples the x values are 399, 399.5, 400 and 400.5, so the last point
				// sits one step short of the upper edge. ta tracks the peak, starting at 0.
				double wd = sw / xys.length;
				num++;
				double ta = 0;
				// When totalnum is 1 or less, xs and ys stay all zeros and only the first sample
				// becomes the tune value.
				if (totalnum > 1) {
					for (int i = 0; i < xys.length; i++) {
						if (xys[i] > ta)
							ta = (double) xys[i];
						ys[i] = (double) xys[i];
						xs[i] = frq - sw / 2 + wd * i;
					}

					// The tune value comes from the middle of the sweep: totalnum 4 picks index 2
					// and totalnum 5 picks index 3.
					if (totalnum % 2 == 0)
						TuneParamUtil.setTunevalue(xys[totalnum / 2]);
					else
						TuneParamUtil.setTunevalue(xys[(totalnum + 1) / 2]);
				} else {
					TuneParamUtil.setTunevalue(xys[0]);
				}

				tuneLine.setXSeries(xs);
				tuneLine.setYSeries(ys);
				xmin = frq - sw / 2;
				xmax = frq + sw / 2;
				xAxis.setRange(new Range(xmin, xmax));

				// The first sweep after a reset sets ymax to the peak and autoscales the y axis.
				// Later sweeps rescale only when ymax is below 5 and a peak above 100 arrives, so
				// a zoom set with the wheel otherwise stays.
				if (num == 1) {
					ymax = ta;
					yAxis.adjustRange();
				} else {
					if (ymax < 5 && ta > 100) {
						ymax = ta;
						yAxis.adjustRange();
					}
				}
				chart.redraw();
			}

			@Override
			public void updataSTMChart(double[] xData, double[] yData, boolean isChangeType) {
				//not use this 

			}

			@Override
			public void showFull() {
				//not use this 

			}
		});
	}

	/**
	 * 绘制基准频率线.
	 */
	private class FrontPaintListener implements ICustomPaintListener {

		/* (non-Javadoc)
		 * @see org.swtchart.ICustomPaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
		 */
		@Override
		public void paintControl(PaintEvent e) {
			// 绘制基准频率
			double f0 = tuneparam.baseFreq;
			// This runs on every repaint, so the marker follows the current parameter value.
			// drawBehindSeries returns false, so the marker is drawn over the curve.
			if (frqParam != null)
				f0 = TuneParamUtil.getParamValue(frqParam);
			int xt = xAxis.getPixelCoordinate(f0);
			e.gc
					.setForeground(Display.getDefault().getSystemColor(
							SWT.COLOR_RED));
			e.gc.setLineWidth(2);
			e.gc.setLineStyle(SWT.LINE_SOLID);
			e.gc.drawLine(xt, 0, xt, e.height);
		}

		/* (non-Javadoc)
		 * @see org.swtchart.ICustomPaintListener#drawBehindSeries()
		 */
		@Override
		public boolean drawBehindSeries() {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// With no active editor, the active data set is cleared, but only while a workspace is
		// active.
		if (editor == null) {
			// 设置数据块为null
			if (NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
				NmrDataCenter.getInstance().setActiveNmrDataSet(null);
			}
		}

		if (chart != null)
			chart.getPlotArea().setFocus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		// The sweep callback is detached first, so TuneManager sends no more updates to the chart
		// while the view shuts down.
		TuneManager.getInstance().setTuneDisplayViewListener(null);
		removePropertyChangeListeners();

		//退出时检查调谐是否已经结束
		if (TuneManager.getInstance().isTuning()) {
			// A failed stop is logged and also reported through NMRLog, and the views are closed
			// anyway.
			boolean flag = TuneManager.getInstance().stopTuning();
			if (flag == false) {
				log.error("failed to stop tuning");
				//退出 调谐无法停下来
				NMRLog.error(Messages.TuneView_error_stop_failed);
			}
		}

		ViewsUtil.closeTuneView();
		ViewsUtil.closeTuneDisplayView();
		ViewsUtil.adjustTopRight(getViewSite());

		super.dispose();
	}

	/**
	 * Adds the property change listeners.
	 */
	private void addPropertyChangeListeners() {
		//基准频率变化
		if (frqParam != null) {
			frqParam.addPropertyChangeListener(frqListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					//清除之前数据
					ymax = 100;
					num = 0;
					// 更新坐标及曲线
					init();
				}
			});
		}
		//调谐范围变化
		if (swParam != null) {
			swParam.addPropertyChangeListener(swListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					// The update runs on the UI thread and skips a chart that is already disposed.
					// Unlike a frequency change, it resets only the x range and the sweep count
					// and keeps ymax.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							if (chart.isDisposed()) {
								return;
							}
							// 更新坐标及曲线
							double f0 = frqParam != null ? TuneParamUtil.getParamValue(frqParam) : tuneparam.baseFreq;
							double sw = TuneParamUtil.getParamValue(swParam);
							xmin = f0 - sw / 2;
							xmax = f0 + sw / 2;
							xAxis.setRange(new Range(xmin, xmax));
							num = 0;
							chart.redraw(); // 刷新图像
						}

					});

				}
			});

		}

	}

	/**
	 * Removes the property change listeners.
	 */
	private void removePropertyChangeListeners() {
		// Removal uses the instances stored when the listeners were added, so these fields must
		// still hold them at this point.
		if (frqParam != null)
			frqParam.removePropertyChangeListener(frqListener);
		frqListener = null;

		if (swParam != null)
			swParam.removePropertyChangeListener(swListener);
		swListener = null;
	}
}
