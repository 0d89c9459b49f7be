/*
 * Chart whose context menu switches between an ABS view and a Complex view, storing the choice as
 * the shared STMParamsManager show type (0 for ABS, 1 for Complex). The constructor reads that
 * type and attaches or detaches the chart's own mouse and key handlers on the plot area to match,
 * and addMenuItem must be called to build the menu. Menu selections reach handleEvent, which picks
 * an action by item text, updates the show type and handlers, and asks the TuneDisplayViewListener
 * held by STMManager to redraw from the stored real and imaginary data.
 */
package com.solrotra.nmr.instrument.tune.view;

import com.solrotra.nmr.instrument.stm.exp.STMManager;
import com.solrotra.nmr.instrument.stm.exp.STMParamsManager;
import com.solrotra.nmr.instrument.tune.view.listener.TuneDisplayViewListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.swtchart.IAxis;
import org.swtchart.ext.InteractiveChart;

/**
 * 支持ABS/Complex显示切换的交互式Chart
 * 
 */
public class TuneChart extends InteractiveChart {

	MenuItem absItem = null;
	MenuItem complexItem = null;
	/**
	 * Field initialisers run after the superclass constructor, so the plot area already exists
	 * here when the constructor calls initChart.
	 */
	Composite plot = this.getPlotArea();

	public TuneChart(Composite parent, int style) {
		super(parent, style);
		initChart();
	}

	private void initChart() {
		//set default showType
		int showType = STMParamsManager.getInstance().getShowType();
		// Wheel handling is removed in both modes. ABS mode also detaches the move, press, release
		// and key handlers, so the plot takes no drag or keyboard input, while Complex mode
		// attaches them.
		plot.removeListener(SWT.MouseWheel, this);
		if(showType == 0) {
			plot.removeListener(SWT.MouseMove, this);
			plot.removeListener(SWT.MouseDown, this);
			plot.removeListener(SWT.MouseUp, this);
			plot.removeListener(SWT.KeyDown, this);
		} else {
			plot.addListener(SWT.MouseMove, this);
			plot.addListener(SWT.MouseDown, this);
			plot.addListener(SWT.MouseUp, this);
			plot.addListener(SWT.KeyDown, this);
		}
	}
	
	public void handleEvent(Event event) {
		super.handleEvent(event);
		
		// The superclass handles every event first, and only Selection events get the extra menu
		// processing here.
		switch (event.type) {
		case SWT.Selection:
			handleSelectionCalibrateEvent(event);
			break;
		default:

			break;
		}
	}

	private void handleSelectionCalibrateEvent(Event event) {
		
		if (!(event.widget instanceof MenuItem))
			return;

		MenuItem menuItem = (MenuItem) event.widget;
		STMManager smtManager = STMManager.getInstance();
		TuneDisplayViewListener tuneDisplayViewListener = smtManager.geTuneDisplayViewListener();
		// Items are told apart by label text, so these strings must match the texts set in
		// addMenuItem exactly. Picking the mode already in effect does nothing.
		if (menuItem.getText().equals("ABS")) {
			if(STMParamsManager.getInstance().getShowType() != 0) {
				plot.removeListener(SWT.MouseMove, this);
				plot.removeListener(SWT.MouseDown, this);
				plot.removeListener(SWT.MouseUp, this);
				plot.removeListener(SWT.KeyDown, this);
				plot.removeListener(SWT.MouseWheel, this);
				
				STMParamsManager.getInstance().setShowType(0);
				if (tuneDisplayViewListener != null) {
					tuneDisplayViewListener.updataSTMChart(STMParamsManager.getInstance().getRelData(),STMParamsManager.getInstance().getImgData(), true);
				}
			}

		} else if (menuItem.getText().equals("Complex")) {
			if(STMParamsManager.getInstance().getShowType() != 1) {
				plot.addListener(SWT.MouseMove, this);
				plot.addListener(SWT.MouseDown, this);
				plot.addListener(SWT.MouseUp, this);
				plot.addListener(SWT.KeyDown, this);
				plot.removeListener(SWT.MouseWheel, this);
				STMParamsManager.getInstance().setShowType(1);
				if (tuneDisplayViewListener != null) {
					tuneDisplayViewListener.updataSTMChart(STMParamsManager.getInstance().getRelData(),STMParamsManager.getInstance().getImgData(), true);
				}
			}
		} else if (menuItem.getText().equals("ShowFull")) {

			// ABS mode autoscales each y axis here, while Complex mode leaves what a full view
			// means to the registered listener.
			int sType = STMParamsManager.getInstance().getShowType();
			if (sType == 0) {
				for (IAxis yAxis : this.getAxisSet().getYAxes()) {
					yAxis.adjustRange();
				}
			} else {
				if (tuneDisplayViewListener != null) {
					tuneDisplayViewListener.showFull();
				}
			}

		}
		this.redraw();
	}



	/*
	 * 增加菜单
	 * 
	 */
	public void addMenuItem() {

		// The old menu is detached and a new one is set, so a second call builds a fresh menu
		// rather than adding to the old one.
		getPlotArea().setMenu(null);
		Menu m = new Menu(getPlotArea());
		getPlotArea().setMenu(m);

		absItem = new MenuItem(m, SWT.PUSH);
		absItem.setText("ABS");
		absItem.addListener(SWT.Selection, this);
		// The item for the stored show type starts disabled, so at first only the other mode can
		// be picked; each choice re-enables the other item.
		absItem.setEnabled(STMParamsManager.getInstance().getShowType() != 0);
		absItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				absItem.setEnabled(false);
				complexItem.setEnabled(true);
			}
		});

		// Only a separator is added here, because the field is reassigned to the Complex item on
		// the next line.
		complexItem = new MenuItem(m, SWT.SEPARATOR);

		complexItem = new MenuItem(m, SWT.PUSH);
		complexItem.setText("Complex");
		complexItem.setEnabled(STMParamsManager.getInstance().getShowType() == 0);
		complexItem.addListener(SWT.Selection, this);
		complexItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				complexItem.setEnabled(false);
				absItem.setEnabled(true);
			}
		});

		MenuItem showFullItem = new MenuItem(m, SWT.SEPARATOR);

		showFullItem = new MenuItem(m, SWT.PUSH);
		showFullItem.setText("ShowFull");
		showFullItem.addListener(SWT.Selection, this);

	}

}
