/*
 * Plots T1, T2 or DOSY fit results: each successful FitElement gets its measured points and a
 * sampled fit curve in one shared chart, plus a coloured label with its fitted parameters.
 * createDialogArea takes the fit type from the first element and builds the label panel first,
 * because refreshFormData needs its preferred size to place both panels. Curves and labels pick
 * from lineColor by the same list index, so each label's colour matches its curve. The inFlag
 * field chooses whether labels overlay the plot or sit in a strip to its right. A context-menu
 * action on the plot area flips inFlag, then closes and reopens the dialog to rebuild the layout.
 */
package com.solrotra.nmr.analysis.fitting.ui;

import com.solrotra.nmr.analysis.fitting.model.CommonStruct.FitType;
import com.solrotra.nmr.analysis.fitting.model.FitElement;
import com.solrotra.nmr.analysis.fitting.others.Messages;
import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.process.common.ui.util.ColorUtils;
import com.solrotra.nmr.process.common.utils.FormatUtil;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtchart.Chart;
import org.eclipse.swtchart.IAxisTick;
import org.eclipse.swtchart.ILineSeries;
import org.eclipse.swtchart.ISeries;
import org.eclipse.swtchart.ISeries.SeriesType;
import org.eclipse.swtchart.LineStyle;
import org.eclipse.swtchart.Range;
import org.eclipse.swtchart.internal.series.LineSeries;
import org.eclipse.swtchart.internal.series.Series;

/**
 * The dialog for the plots of fitting results 
 * 
 */
public class FitDisplayDialog extends Dialog {
	
	//Part of the fitting results, including the x regions, y, fit and it's parameters used to plot
	private List<FitElement> fitElements = null;
	
	// layout of the plots. true-parameters show inside the plot area;false-parameters show to the right of the plot.
	private boolean inFlag = true;
	
	/**
	 * Layout data for the chart and label panels; refreshFormData overwrites their attachments
	 * each time the dialog area is built.
	 */
	private FormData chartFormData = new FormData();
	private FormData labelFormData = new FormData();

	private Composite labelComp;
	/**
	 * Replaced in createDialogArea by the type of the first element; it drives the x-axis title,
	 * the label text and where the labels go.
	 */
	private FitType fitType = FitType.T1;
	/**
	 * Indexed by list position modulo its length, so colours repeat once there are more elements
	 * than colours.
	 */
	private Color[] lineColor = ColorUtils.displayColors;


	public FitDisplayDialog(Shell parentShell,  List<FitElement> fitElements) {
		super(parentShell);
		int flags = SWT.APPLICATION_MODAL | SWT.MODELESS | SWT.RESIZE | SWT.MAX |SWT.MIN |SWT.CLOSE | SWT.TITLE | SWT.BORDER;
		setShellStyle(flags | getDefaultOrientation());
		this.fitElements = fitElements;
	}
	
	public void setFitElements(List<FitElement> fitElements){
		this.fitElements = fitElements;
	}

	@Override
	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText(Messages.FitDisplayDialog_title);
	}
	
	@Override
	protected Point getInitialSize() {
		// The wider window leaves room for the label strip beside the chart in the side layout.
		if(inFlag) return new Point(800, 600);
		else return new Point(1200, 600);
	}
	
    /**
     * Returning null builds no button bar, so the dialog shows no OK or Cancel buttons.
     */
    protected Control createButtonBar(Composite parent) {
       return null;
    }
	
	@Override
	protected Control createDialogArea(Composite parent) {
		fitType  = FitType.T1;
		// An empty list keeps T1 as the fit type.
		if(fitElements.size() > 0) fitType = fitElements.get(0).getFitType();
		initializeDialogUnits(parent);
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FormLayout());
		composite.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));

		//Label
		labelComp = new Composite(composite, SWT.TRANSPARENT);
		labelComp.setBackgroundMode(SWT.INHERIT_FORCE);
		creatLabels(labelComp, fitType);
		labelComp.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
        // Preferred size of the finished label panel, with no width or height hint; it sets the
        // label region's size and, in the side layout, how far the chart's right edge is pulled
        // in.
        Point labelsize = labelComp.computeSize(-1, -1);

		//Chart
		Composite chartComp = new Composite(composite, SWT.NONE);
		chartComp.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		creatChart(chartComp, fitType);

        refreshFormData(inFlag, fitType, labelsize);
		labelComp.setLayoutData(labelFormData);
		chartComp.setLayoutData(chartFormData);
		
		return composite;
	}
	
	private void creatChart(Composite parent, FitType fitType) {
		
		parent.setLayout(new GridLayout(1, false));
		Chart chart = new Chart(parent, SWT.NONE);
		chart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		chart.setBackground(ResourcesBuffer.getSystemColor(SWT.COLOR_WHITE));
		chart.getTitle().setVisible(false);
		chart.getLegend().setVisible(false);

        // DOSY x values are gradient strengths, while the other fit types use times.
        if(fitType == FitType.DOSY) chart.getAxisSet().getXAxis(0).getTitle().setText("[G/cm]");
        else chart.getAxisSet().getXAxis(0).getTitle().setText("[s]");
		chart.getAxisSet().getYAxis(0).getTitle().setText("[rel]");
		
		IAxisTick xTick = chart.getAxisSet().getXAxis(0).getTick();
		IAxisTick yTick = chart.getAxisSet().getYAxis(0).getTick();
		xTick.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_BLACK));
		yTick.setForeground(ResourcesBuffer.getSystemColor(SWT.COLOR_BLACK));
		
		// i counts every element, failed ones included, so a curve's colour index equals the index
		// its label uses in creatLabels.
		int i=0;
		for(FitElement fitElement:fitElements){
			if(!fitElement.getFitSuccess()){
				//Nothing should be done here.
			}else createLineSeries(i, chart, fitElement, fitType);
			i++;
		}	
			
		// Runs after all series are added, because the axis ranges are derived from the series
		// themselves.
		setAxisRange(chart);

		//Lay out change menu
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing, so its single item is rebuilt with a name that
		// reflects the current inFlag.
		menuManager.setRemoveAllWhenShown(true);

		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// 添加一个“布局”菜单项
				menuManager.add(new Action(getActionName()) {
					public void run() {
						// Reopening recreates the shell and the dialog area, so getInitialSize and
						// refreshFormData apply the other layout.
						inFlag =!inFlag;
						close();
						open();
					}
				});
			}
		});

		Control plotAreaControl = chart.getPlotArea().getControl();
		Menu menu = menuManager.createContextMenu(plotAreaControl);
		plotAreaControl.setMenu(menu);
	}
	
	private void creatLabels(Composite parent, FitType fitType) {
		parent.setLayout(new GridLayout(1, false));
        Font font = ResourcesBuffer.getFont("Times New Roman", 14, SWT.NORMAL);
		for (int i=0;i<fitElements.size();i++) {
			FitElement fitElement = fitElements.get(i);
			
			if(!fitElement.getFitSuccess()){
				
			}else{
				Label label = new Label(parent, 37);
				GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
				label.setLayoutData(gridData);
				
				double[] fitParas=fitElement.getFitParas();
				String rangeStart=FormatUtil.doubleToString(fitElement.getRangeStart(),3);
				String rangeEnd=FormatUtil.doubleToString(fitElement.getRangeEnd(),3);
				String xunit=fitElement.getXUnit();
				String content = "";
				// For T1 and T2, the last two entries of fitParas are taken as the fitted time
				// constant and its error.
				if(fitType==FitType.T1||fitType==FitType.T2){
					String T = FormatUtil.doubleToString(fitParas[fitParas.length-2],3);
					String error = FormatUtil.doubleToString(fitParas[fitParas.length-1],3);
					float err = Float.valueOf(error);
					//	Round the error up when formatting has cut it down
					if(fitParas[fitParas.length-1]-err>0.000001)	{
						err = (float) (err + 0.001);
						error = FormatUtil.doubleToString(Double.valueOf(err),3);
					}
					content = "[" + rangeStart + xunit+ "," + rangeEnd + xunit + "]  "
						+ fitElement.getFitType().toString() + "=" + T + "\u00B1" + error	+ " s";
				}else 
				if(fitType==FitType.DOSY){
					// For DOSY, fitParas[1] is shown as the diffusion coefficient in scientific
					// notation.
					String d = FormatUtil.doubleToString(fitParas[1],"0.000E0");
					content = "[" + rangeStart + xunit+ "," + rangeEnd + xunit + "]  "
					+ "Diffusion coefficient" + " = " + d	+ "m\u00B2/s";
				}
				label.setText(content);
				// Uses the same index as createLineSeries so the text colour matches the curve.
				label.setForeground(lineColor[i%lineColor.length]);
				label.setFont(font);
			}
		}
	}

	private  void createLineSeries(int index, Chart chart, FitElement fitElement, FitType fitType) {
		Color color = lineColor[index%lineColor.length];
		// Measured points pass through getValidData and are drawn as symbols only, with no
		// connecting line.
		double[] x = fitElement.getValidData(fitElement.getX());
		double[] yReal = fitElement.getValidData(fitElement.getYReal());
		ILineSeries lineReal = (ILineSeries)chart.getSeriesSet().createSeries(SeriesType.LINE, "real_" + String.valueOf(index));
		lineReal.setXSeries(x);
		lineReal.setYSeries(yReal);
		lineReal.setLineStyle(LineStyle.NONE);
        lineReal.setSymbolColor(color);
		ILineSeries lineFit = (ILineSeries)chart.getSeriesSet().createSeries(SeriesType.LINE, "fit_" + String.valueOf(index));
        // The fit curve is evaluated at its own sample points rather than at the measured x
        // values, taking the range from the first and last raw x.
        int pointNum = 50;
        double[] xShow=new double[pointNum];
		double[] xReal = fitElement.getX();
		double xMin=xReal[0];
		double xMax=xReal[xReal.length-1];
        if(fitType == FitType.DOSY){	//for dosy
        	double step = 0.001;
        	// Samples are spaced 0.001 apart: xMin 0 and xMax 0.5 give about 500 points ending
        	// just below 0.5. When xMax is 1 or more, one extra point is added so the samples can
        	// reach xMax.
        	if(xMax < 1f){
        		pointNum = (int)((xMax - xMin) / step);
        	}else{
        		pointNum = (int)((xMax - xMin) / step) + 1;
        	}
        	xShow=new double[pointNum];
        	for(int i=0;i<pointNum;i++){
        		xShow[i]=xMin+step*i;
        	}
        }else{	//for T1/T2
        	for(int i=0;i<pointNum;i++){
        		// Fifty evenly spaced samples including both ends, e.g. xMin 0 and xMax 4.9 give a
        		// step of 0.1, and i=49 lands on 4.9.
        		xShow[i]=xMin+(xMax-xMin)/(pointNum-1)*i;
        	}
        }
		
		double[] yShow = fitElement.calYFit(xShow);
		lineFit.setXSeries(xShow);
		lineFit.setYSeries(yShow);
        lineFit.setSymbolType(ILineSeries.PlotSymbolType.NONE);
        lineFit.setAntialias(SWT.ON);
        lineFit.setLineColor(color);
	}
	
	private void setAxisRange(Chart chart) {
		// The y bounds start at 0, so the computed y range always includes zero. With no series,
		// yMin and yMax stay 0 and the check below leaves the axes untouched.
		double xMin=Double.MAX_VALUE, xMax=0.0, yMin=0.0, yMax=0.0;
		for (ISeries series : chart.getSeriesSet().getSeries()) {
			Range xRange = ((LineSeries)series).getXRange();
			xMin=Math.min(xMin, xRange.lower);
			xMax=Math.max(xMax, xRange.upper);
			Range yRange = ((Series)series).getYRange();
			yMin=Math.min(yMin, yRange.lower);
			yMin=Math.min(yMin, yRange.upper);
			yMax=Math.max(yMax, yRange.lower);
			yMax=Math.max(yMax, yRange.upper);
		}
		// Skips degenerate spans that would give an empty range.
		if(Double.compare(xMax, xMin)!=0 && Double.compare(yMax, yMin)!=0){
			chart.getAxisSet().getXAxis(0).setRange(new Range(xMin - 2, xMax + 2));
			// X is padded by 2 units on each side; y gets 1% of its span below and 10% above, e.g.
			// x 0..10 and y 0..1 become -2..12 and -0.01..1.1.
			chart.getAxisSet().getYAxis(0).setRange(new Range(yMin - (yMax-yMin) / 100, yMax + (yMax-yMin) / 10));
		}
	}
	
	private void refreshFormData(boolean in, FitType fitType, Point labelsize) {
		// In the overlay layout the chart fills the whole area and the label panel is pinned on
		// top of it at its own preferred size.
		if (in) {
			// Configure charForm
			chartFormData.top = new FormAttachment(0);
			chartFormData.bottom = new FormAttachment(100);
			chartFormData.left = new FormAttachment(0);
			chartFormData.right = new FormAttachment(100);
			
			// Configure labelForm
			if(fitType== FitType.T1){
				// T1 labels sit in the bottom-right corner, 100 pixels above the bottom edge and
				// 20 pixels from the right.
				labelFormData.top = new FormAttachment(100, -labelsize.y - 100);
				labelFormData.bottom = new FormAttachment(100, -100);
				labelFormData.left = new FormAttachment(100, -labelsize.x - 20);
				labelFormData.right = new FormAttachment(100, -20);
			}else 
			if(fitType == FitType.T2 || fitType == FitType.DOSY){
				// T2 and DOSY labels sit in the top-right corner, 20 pixels from the top and the
				// right.
				labelFormData.top = new FormAttachment(0, 20);
				labelFormData.bottom = new FormAttachment(0, labelsize.y + 20);
				labelFormData.left = new FormAttachment(100, -labelsize.x - 20);
				labelFormData.right = new FormAttachment(100, -20);
			}
		}else{
			// Configure charForm
			chartFormData.top = new FormAttachment(0);
			chartFormData.bottom = new FormAttachment(100);
			chartFormData.left = new FormAttachment(0);
			// Side layout: the chart stops one label-panel width short of the right edge, and the
			// label panel fills that strip at full height.
			chartFormData.right = new FormAttachment(100, -labelsize.x);
			
			// Configure labelForm
			labelFormData.top = new FormAttachment(0);
			labelFormData.bottom = new FormAttachment(100);
			labelFormData.left = new FormAttachment(100, -labelsize.x);
			labelFormData.right = new FormAttachment(100);
		}
	}
	
	@SuppressWarnings("restriction")
	String getActionName(){

		// The menu item is named after the layout it switches to, not the one currently shown.
		if(inFlag) return Messages.FitDisplayDialog_showOut;
		 else return Messages.FitDisplayDialog_showIn;
	}

}
