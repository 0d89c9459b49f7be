/*
 * Hosts the level meter chart inside a scrollable Eclipse view and keeps it fed with He and N2
 * records. On creation it builds the chart, registers one data listener per gas with the
 * HeN2MeterManager singleton and draws both series once. Each later notification rebuilds only
 * that gas's series from HeN2MeterParamManager and redraws. Disposing the view clears both
 * listeners so the manager stops calling into this view.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.core.datacenter.NmrDataCenter;
import com.solrotra.nmr.instrument.hen2meter.manager.HeN2MeterManager;
import com.solrotra.nmr.instrument.hen2meter.param.HeN2MeterParamManager;
import com.solrotra.nmr.instrument.hen2meter.view.listener.IHeN2MeterDataListener;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * HeN2DisplayView
 *
 * @Description HeN2DisplayView shows graphs from He and N2 level meter
 */
public class HeN2DisplayView extends ViewPart {
    public static final String ID = "com.solrotra.nmr.instrument.hen2meter.view" +
            ".HeN2DisplayView";
    /**
     * Created in createPartControl; the listeners and drawLines dereference it, so they must only
     * run after that point.
     */
    private HeN2MeterChart chart = null;

    /**
     * Creates view content
     */
    public void createPartControl(Composite parent) {
        // Scroll bars appear only when the view is smaller than the minimum size set below;
        // otherwise the content stretches to fill both directions.
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.BORDER
                | SWT.V_SCROLL | SWT.H_SCROLL);
        sc.setAlwaysShowScrollBars(false);
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        Composite composite = new Composite(sc, SWT.NONE);
        final GridLayout layout = new GridLayout();
        layout.marginTop = 10;
        layout.marginLeft = 10;
        layout.marginRight = 10;
        layout.numColumns = 1;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        chart = new HeN2MeterChart(composite, SWT.NONE);
        chart.setToolTipText("");

        final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true,
                1, 1);
        chart.setLayoutData(gridData);
        sc.setContent(composite);
        // The minimum size is computed once, after the chart is added, so it reflects the chart's
        // preferred size.
        sc.setMinSize(composite.computeSize(SWT.DEFAULT,
                SWT.DEFAULT));

        // Listeners are registered before the first draw; both call drawLines against the chart
        // field, which is non-null from here on.
        addListener();

        init();

        chart.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                chart.dispose();
            }
        });
    }

    /**
     * Sets focus to the chart view
     */
    public void setFocus() {
        // With no active editor, the active data set is cleared (only when a workspace is open)
        // before focus goes to the chart's plot area.
        IEditorPart ae = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow()
                .getActivePage().getActiveEditor();
        if (ae == null) {
            if (NmrDataCenter.getInstance().getActiveWorkSpace() != null) {
                NmrDataCenter.getInstance().setActiveNmrDataSet(null);
            }
        }
        if (chart != null) {
            chart.getPlotArea().setFocus();
        }
    }

    /**
     * Disposes view
     */
    @Override
    public void dispose() {
        // Listeners are cleared first so the manager no longer calls drawLines on this view while
        // it is being torn down.
        removeListener();
        ViewsUtil.closeHeN2DisplayView();
        super.dispose();
    }

    /**
     * Creates listeners for He and N2 level meter data
     */
    private void addListener() {
        // Each listener replaces whatever listener the manager held for that gas and rebuilds only
        // its own series before redrawing.
        HeN2MeterManager.getInstance()
                .setHeDataListener(new IHeN2MeterDataListener() {
                    @Override
                    public void updateData() throws IOException {
                        drawLines(1);
                        chart.redraw();
                    }
                });
        HeN2MeterManager.getInstance()
                .setN2DataListener(new IHeN2MeterDataListener() {
                    @Override
                    public void updateData() throws IOException {
                        drawLines(2);
                        chart.redraw();
                    }
                });
    }

    /**
     * Stops listening to the level meter source
     */
    private void removeListener() {
        HeN2MeterManager.getInstance().setHeDataListener(null);
        HeN2MeterManager.getInstance().setN2DataListener(null);
    }

    /**
     * Draws level meter records in chart (type 1: He, type 2: N2)
     */
    private void drawLines(final int type) {
        // Each record value is a percentage string; it is trimmed, parsed and divided by 100, so
        // "85 " becomes 0.85, which the chart's percent tick format shows as 85%. A value that
        // does not parse throws NumberFormatException, and an empty map yields empty series. Dates
        // become epoch milliseconds for the x axis, in the map's own iteration order.
        Map<Date, String> records = HeN2MeterParamManager.getInstance()
                .getRecord(type);
        int size = records.size();

        Set dateSet = records.entrySet();
        Iterator iter = dateSet.iterator();

        double[] dates = new double[size];
        double[] levels = new double[size];
        int i = 0;

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Date date = (Date) entry.getKey();
            dates[i] = (double) date.getTime();

            Double level = Double.parseDouble(entry.getValue().toString()
                    .trim());
            levels[i] = (level / 100);
            i++;
        }
        // Any type other than 1 or 2 builds the arrays but draws nothing.
        if (type == 1) {
            chart.chartSetHeLineXSeries(dates, levels);
        } else if (type == 2) {
            chart.chartSetN2LineXSeries(dates, levels);
        }
    }

    /**
     * Draws He and N2 charts
     */
    private void init() {
        drawLines(1);
        drawLines(2);
    }
}
