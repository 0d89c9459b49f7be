/*
 * Draws a single blue line series on a TuneChart and gives STMManager an anonymous listener. The
 * listener's STM callback redraws the curve, its showFull refits every axis, and its manual-tune
 * callback does nothing. At creation the view draws whatever frame STMParamsManager holds, fitted
 * to the axes. Each frame is drawn either as magnitude over the sweep frequencies or as imaginary
 * against real, chosen by the manager's show type. The manager's first-show flag is cleared after
 * every drawn frame. Dispose takes the listener away before the chart goes.
 */
package com.solrotra.nmr.instrument.stm.view;

import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.param.TuneParamConst;
import com.solrotra.nmr.instrument.tune.view.TuneChart;
import com.solrotra.nmr.instrument.tune.view.listener.TuneDisplayViewListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;

/**
 * STM实时曲线显示: ABS shows the magnitude of the measured reflection over the sweep
 * frequencies, Complex shows the imaginary part against the real part.
 */
public class STMDisplayView extends ViewPart {

	public static final String ID = "com.solrotra.nmr.instrument.stm.view.display"; //$NON-NLS-1$

	private TuneChart chart = null;

	private ILineSeries stmLine = null;

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		chart = new TuneChart(parent, SWT.NONE);
		chart.addMenuItem();
		chart.getLegend().setVisible(false);
		chart.getTitle().setVisible(false);
		for (IAxis axis : chart.getAxisSet().getAxes()) {
			axis.getTitle().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			axis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		}

		stmLine = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, "stm data");
		stmLine.setSymbolType(ILineSeries.PlotSymbolType.NONE);
		stmLine.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		stmLine.setLineWidth(2);

		TuneDisplayViewListener listener = new TuneDisplayViewListener() {

			@Override
			public void updateChart(short[] measuredDatas, double currentMinSweepDac, double currentMaxSweepDac,
					short currentSweepStep) {
				// the tune curve of the manual tune view only
			}

			@Override
			public void updataSTMChart(double[] rel, double[] img, boolean isFull) {
				updateSTMChart(rel, img, isFull);
			}

			@Override
			public void showFull() {
				for (IAxis axis : chart.getAxisSet().getAxes()) {
					axis.adjustRange();
				}
				chart.redraw();
			}
		};
		// Registered before the initial draw, so a frame arriving from now on reaches this chart.
		STMManager.getInstance().setTuneDisplayViewListener(listener);

		// the last measured frame, if any
		updateSTMChart(STMParamsManager.getInstance().getRelData(), STMParamsManager.getInstance().getImgData(), true);
	}

	/**
	 * The first frame after a start (or isFull) fits the axes to the data; later frames keep the
	 * range the user zoomed to.
	 */
	private void updateSTMChart(double[] rel, double[] img, boolean isFull) {
		// Null arrays, arrays of different lengths and calls after the chart is disposed are
		// dropped whole. This also makes the initial draw do nothing when no frame is held.
		if (chart == null || chart.isDisposed() || rel == null || img == null || rel.length != img.length) {
			return;
		}
		STMParamsManager manager = STMParamsManager.getInstance();
		boolean fit = isFull || manager.isFirstShow();
		IAxis xAxis = chart.getAxisSet().getXAxis(0);
		IAxis yAxis = chart.getAxisSet().getYAxis(0);
		if (manager.getShowType() == TuneParamConst.STM_SHOWTYPE_ABS) {
			double[] xs = new double[rel.length];
			double[] ys = new double[rel.length];
			double sw = manager.getTunesw();
			// The sweep is centred on the tune frequency. With frequency f, width 2 and three
			// points, the start is f-1.
			double start = manager.getTuneFreq() - sw / 2;
			// The step divides the width into length-1 gaps: 2/(3-1)=1 gives f-1, f, f+1. A single
			// point gets step 0, which avoids dividing by zero, and sits at f-sw/2.
			double step = rel.length > 1 ? sw / (rel.length - 1) : 0;
			for (int i = 0; i < rel.length; i++) {
				xs[i] = start + step * i;
				// Magnitude of the complex reflection, for example rel 3 and img 4 give 5.
				ys[i] = Math.sqrt(rel[i] * rel[i] + img[i] * img[i]);
			}
			stmLine.setXSeries(xs);
			stmLine.setYSeries(ys);
			xAxis.getTitle().setText("Frequency(MHz)");
			yAxis.getTitle().setText("ABS");
			// In ABS the x range refits on every frame, so only a y zoom survives later frames.
			xAxis.adjustRange();
			if (fit) {
				yAxis.adjustRange();
			}
		} else {
			// In Complex mode the real part is the x value itself, and both axes keep the user's
			// range unless this frame fits.
			stmLine.setXSeries(rel);
			stmLine.setYSeries(img);
			xAxis.getTitle().setText("Real");
			yAxis.getTitle().setText("Imaginary");
			if (fit) {
				xAxis.adjustRange();
				yAxis.adjustRange();
			}
		}
		// Cleared after drawing, so only the first frame after the flag is set again fits the
		// axes.
		manager.setFirstShow(false);
		chart.redraw();
	}

	@Override
	public void setFocus() {
		if (chart != null) {
			chart.getPlotArea().setFocus();
		}
	}

	@Override
	public void dispose() {
		// Cleared first so no callback reaches the chart while it is being disposed.
		STMManager.getInstance().setTuneDisplayViewListener(null);
		// unchecks "show" in the STM view
		STMManager.getInstance().updateSTMViewShowButton();
		super.dispose();
	}
}
