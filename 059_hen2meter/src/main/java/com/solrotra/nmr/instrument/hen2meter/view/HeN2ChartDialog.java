/*
 * Shows a series of resistance or current samples as a red line chart beside a two-column table of
 * index and value. The int type chooses the wording: 1 gives resistance titles and the Ω unit, and
 * any other value gives the current ones. createDialogArea calls init, which lays out the chart
 * and creates the table viewer, and then showData, which configures and fills that viewer, so the
 * two calls must stay in that order. The only button is OK, labelled Close.
 */
package com.solrotra.nmr.instrument.hen2meter.view;

import com.solrotra.nmr.instrument.hen2meter.language.Messages;
import com.solrotra.nmr.instrument.hen2meter.param.HeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.swtchart.Chart;
import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.Range;

public class HeN2ChartDialog extends Dialog {
	
	private double[] data;
	private Chart chart;
	private Composite container;
	private TableViewer table;
	// 1: resistance curve;  2: current curve
	private int type = 0; 
	public HeN2ChartDialog(Shell parentShell, double[] data, int type) {
		super(parentShell);
		// getShellStyle below adds SWT.RESIZE to this style, so the dialog is closable,
		// application-modal and resizable.
		setShellStyle(SWT.CLOSE|SWT.APPLICATION_MODAL);
		this.data = data;
		this.type = type;
		
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		String title = type == 1 ? Messages.HeliumResistenceCurve : Messages.HeliumCurrentCurve;
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		initializeDialogUnits(parent);
		// The base dialog area is a Composite whose layout init replaces with its own two-column
		// GridLayout.
		container = (Composite) super.createDialogArea(parent);
		init();
		showData();
		return container;
	}

	private void init() {
		// Two columns: the chart grabs the spare space in the first, and the table sits in the
		// second.
		container.setLayout(new GridLayout(2, false));
		chart = new LineChartUtil(container, SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		chart.getPlotArea().setLayout(new FillLayout(SWT.HORIZONTAL));
		table = new TableViewer(container, SWT.MULTI|SWT.FULL_SELECTION|SWT.BORDER);
	
		chart.getTitle().setText(type == 1 ? Messages.HeliumResistenceCurve : Messages.HeliumCurrentCurve);
		setMenu();
				
		IAxis xAxis = chart.getAxisSet().getXAxis(0);
		xAxis.getTitle().setText("");
		xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// The X axis runs from 0 to the sample count, one unit per sample.
		xAxis.setRange(new Range(0, data.length));
		
		IAxis yAxis = chart.getAxisSet().getYAxis(0);
		yAxis.getTitle().setText("");
		yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		List<Double> dataList = Arrays.stream(data).boxed().collect(Collectors.toList());;
		// data must hold at least one value: for an empty array reduce yields an empty Optional
		// and get() throws NoSuchElementException.
		double min = dataList.stream().reduce(Double::min).get();
		double max = dataList.stream().reduce(Double::max).get();
		// Pads the Y range by 20% of each bound; samples from 2.0 to 5.0 give an axis from 1.6 to
		// 6.0.
		yAxis.setRange(new Range(min * 0.8 , max * 1.2));
		String title = type == 1 ? "Resistor(Ω)" : "Current(mA)";
		ILineSeries lineSeries = (ILineSeries) chart.getSeriesSet().createSeries(ISeries.SeriesType.LINE, title);
		lineSeries.setYSeries(data);
		lineSeries.setLineColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		lineSeries.setSymbolType(ILineSeries.PlotSymbolType.TRIANGLE);
		lineSeries.setSymbolColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
		lineSeries.setSymbolSize(3); 
		chart.getLegend().setPosition(SWT.TOP);
	}
	
	/**
	 * Builds the plot area's right-click menu: a cascade with three axis-range items, plus a
	 * Properties item. All four send their selection event to the chart, which is passed as the
	 * Listener.
	 */
	public void setMenu() {
		Menu menu = new Menu(chart.getPlotArea());
		MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);
		menuItem.setText("&Adjust Axis Range");
		Menu adjustAxisRangeMenu = new Menu(menuItem);
		menuItem.setMenu(adjustAxisRangeMenu);
		menuItem = new MenuItem(adjustAxisRangeMenu, SWT.PUSH);
		menuItem.setText("&Adjust Axis Range");
		menuItem.addListener(SWT.Selection, chart);
		menuItem = new MenuItem(adjustAxisRangeMenu, SWT.PUSH);
		menuItem.setText("Adjust &X Axis Range");
		menuItem.addListener(SWT.Selection, chart);
		menuItem = new MenuItem(adjustAxisRangeMenu, SWT.PUSH);
		menuItem.setText("Adjust &Y Axis Range");
		menuItem.addListener(SWT.Selection, chart);
		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText("P&roperties...");
		menuItem.addListener(SWT.Selection, chart);
		chart.getPlotArea().setMenu(menu);
	}

	private void showData() {
		Table t = table.getTable();
		GridData gd_t = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gd_t.heightHint = 1000;
		gd_t.widthHint = 200;
		gd_t.minimumWidth = 100;
		t.setLayoutData(gd_t);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		TableLayout tableLayout = new TableLayout() ;
		t.setLayout(tableLayout);
		// Equal weights of 50 split the table width evenly between the two columns; each weight is
		// added just before its column.
		tableLayout.addColumnData(new ColumnWeightData(50));
		TableColumn tableColumn = new TableColumn(t, SWT.NONE);
		tableColumn.setText("index");
		tableLayout.addColumnData(new ColumnWeightData(50));
		String title = type == 1 ? "Resistor(Ω)" : "Current(mA)";
		tableColumn = new TableColumn(t, SWT.NONE);
		tableColumn.setText(title);
		table.setContentProvider(getTableContentProvider());
		table.setLabelProvider(getTableLabelProvider());
		
		List<HeData> datas = new ArrayList<HeData>();
		// Table indices start at 1, so data[0] is listed as row 1.
		for(int i = 0; i < data.length; i ++) {
			datas.add(new HeData(i + 1, data[i]));
		}
		table.setInput(datas);
		
		t.redraw();
		container.redraw();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single button uses OK_ID, so pressing Close goes through the standard OK handling
		// and closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, "Close", true);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 600);
	}
	private ITableLabelProvider getTableLabelProvider() {
		return new ITableLabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
				
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				
				return false;
			}

			@Override
			public void dispose() {
				
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
				
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				HeData data = (HeData) element;
				// Column 0 shows the index and column 1 the sample value as text; any other column
				// index returns null.
				if(columnIndex == 0) {
					return data.getIndex()+ "";
				} else if(columnIndex == 1) {
					return data.getData() + "";
				}
				return null;
			}

			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				
				return null;
			}
			
		};
	}
	private IStructuredContentProvider getTableContentProvider() {
		return new IStructuredContentProvider() {
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}

			@Override
			public void dispose() {

			}

			@Override
			public Object[] getElements(Object inputElement) {
				// Only a List input yields rows; any other input returns null.
				if (inputElement instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<HeData> outList = (List<HeData>) inputElement;
					
					return outList.toArray();
				} else {
					return null;
				}
			}
		};
	}

	@Override
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}

}
