/*
 * Starts a new shape by resetting the shape kit view, first offering to save the current amplitude
 * and phase curves through SaveShapeDialog.
 */
package com.solrotra.nmr.sequence.shapekit.handlers;

import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.dialog.SaveShapeDialog;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.view.ShapeKitView;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class NewShapeHandler extends SelectionAdapter {
	private ShapeKitView view = null;

	/**
	 * The view is fetched once when the handler is built, not on each click.
	 */
	public NewShapeHandler() {
		view = DataCenter.getInstance().getShapeKitView();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Answering no skips saving and goes straight to the reset.
		boolean result = MessageDialog.openQuestion(Display.getCurrent()
				.getActiveShell(), null, "Whether to save current shape?");
		if (result) {
			AmpPhaseChart[] ap_chart = DataCenter.getInstance().getAp_chart();
			double[] amplitude = ap_chart[0].getSeriesSet()
					.getSeries("amplitude").getYSeries();
			double[] phase = ap_chart[1].getSeriesSet().getSeries("phase")
					.getYSeries();
			// Row 0 holds the amplitude series and row 1 the phase series, read from the first and
			// second chart respectively.
			double[][] data = new double[2][];
			data[0] = amplitude;
			data[1] = phase;
			List<Text> SelectedShape = view.getShapeTexts();
			SaveShapeDialog dialog = new SaveShapeDialog(Display.getCurrent()
					.getActiveShell(), data, SelectedShape);
			// Cancelling the save dialog aborts the whole action, so the current shape is kept and
			// the view is not reset.
			if (dialog.open() == Dialog.CANCEL)
				return;
		}
		view.reInitShapeView();
	}
}
