/*
 * Overlays the amplitude and phase curves of several shapes on two stacked charts. addShape saves
 * a copy of the current "amplitude" and "phase" Y series from DataCenter's charts under a unique
 * name, storing it in both names and mutiValues. addLines draws each saved copy, or the active
 * shape alone when none has been saved, using colors from displayColors in list order. The remove
 * button deletes entries from the charts, names and mutiValues together and then calls addLines
 * again. addLines uses ampChart and phaseChart, so it works only after createDialogArea has
 * created them.
 */
package com.solrotra.nmr.sequence.shapekit.dialog;

import com.solrotra.nmr.common.ui.util.ResourcesBuffer;
import com.solrotra.nmr.sequence.shapekit.chart.AmpPhaseChart;
import com.solrotra.nmr.sequence.shapekit.helper.DataCenter;
import com.solrotra.nmr.sequence.shapekit.language.Messages;
import com.solrotra.nmr.sequence.shapekit.util.ShapekitUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.swtchart.IAxis;
import org.swtchart.ILineSeries;
import org.swtchart.ISeries;
import org.swtchart.LineStyle;
import org.swtchart.Range;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MutipleDisplayDialog extends Dialog{
	/*colors to be displayed*/
	public final Color[] displayColors = new Color[]{ResourcesBuffer.getColor(255, 0, 0),ResourcesBuffer.getColor(60, 180, 75),
			ResourcesBuffer.getColor(141, 26, 230),ResourcesBuffer.getColor(241, 194, 50),
			ResourcesBuffer.getColor(231, 8, 119),ResourcesBuffer.getColor(1, 161, 251),
			ResourcesBuffer.getColor(245, 130, 48),ResourcesBuffer.getColor(39, 78, 19),
			ResourcesBuffer.getColor(240, 50, 230),ResourcesBuffer.getColor(0, 128, 128),
			ResourcesBuffer.getColor(248, 82, 8),ResourcesBuffer.getColor(85, 172, 97),
			ResourcesBuffer.getColor(128, 128, 0),ResourcesBuffer.getColor(204, 120, 52),
			ResourcesBuffer.getColor(0, 0, 128),ResourcesBuffer.getColor(230, 30, 230),
			ResourcesBuffer.getColor(0, 0, 0)};
	
	
	
	/**curves displayed*/
	private List<String> names = new ArrayList<String>();
	
	private List<Button> shapeButtons = new ArrayList<Button>();
	/**
	 * Keys match the entries in names; each value holds two copied arrays, [0] for amplitude and
	 * [1] for phase.
	 */
	private HashMap<String, double[][]> mutiValues = new HashMap<String, double[][]>();
	
	/**
	 * Set back to 0 at the start of every addLines call, so colors follow the position in names
	 * rather than the order in which shapes were added.
	 */
	private int colorindex = 0;
	private AmpPhaseChart ampChart;
	private AmpPhaseChart phaseChart;
	
	public MutipleDisplayDialog(Shell parentShell) {
		super(parentShell);
		colorindex=0;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, large enough for the two stacked charts.
		return new Point(850, 630);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		shapeButtons.clear();

		// Formats cursor coordinates for the tooltips with at least one integer digit and two
		// decimals, so 0.5 is shown as "0.50".
		final DecimalFormat df=new DecimalFormat("######0.00");
		
		final Composite topCom = new Composite(parent, SWT.BORDER);
		topCom.setLayout(new GridLayout(1,false));
		topCom.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		createToolbar(topCom);
		Composite compo1 = new Composite(topCom,SWT.NONE);
		compo1.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1,false);
		compo1.setLayout(layout);
		/*amplitude chart is created*/
		ampChart = new AmpPhaseChart(compo1,4);
		ampChart.initialRange( "amplitude");
		ampChart.setToolTipText("");
		ampChart.getTitle().setText("");
		ampChart.setLayoutData(new GridData(GridData.FILL_BOTH));
		ampChart.setVisible(true);
		ampChart.getLegend().setPosition(SWT.BOTTOM);
		// The amplitude legend is hidden, so only the phase chart, whose legend is not switched
		// off here, can list the curve names below the charts.
		ampChart.getLegend().setVisible(false);
		final IAxis a_xAxis = ampChart.getAxisSet().getXAxis(0);
		final IAxis a_yAxis = ampChart.getAxisSet().getYAxis(0);
		
		/*x y axises of ampchart are created*/
		a_xAxis.getTitle().setVisible(false);
		a_xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// These starting axis ranges stay in place only until addLines sets a view range from the
		// data.
		a_xAxis.setRange(new Range(0, 1000.00));
		a_xAxis.getTick().setTickMarkStepHint(200);
		a_yAxis.getTitle().setVisible(false);
		a_yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		a_yAxis.setRange(new Range(0, 100));
		a_yAxis.getTick().setTickMarkStepHint(50);
		
		final Composite a_plotArea = ampChart.getPlotArea();
		a_plotArea.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				 // Turns the pointer's pixel position into data coordinates, draws a vertical
				 // cursor line at that pixel column, and shows both values in the tooltip.
				 double x =a_xAxis.getDataCoordinate(e.x);
				 double y =a_yAxis.getDataCoordinate(e.y);
				 ampChart.drawVerticalCursorLine(e.x);
				 a_plotArea.setToolTipText("x:"+df.format(x)+", y:"+df.format(y));
			}
		});
		a_plotArea.addMouseTrackListener(new MouseTrackAdapter() {
			 @Override
			public void mouseExit(MouseEvent e) {
				 // Removes the cursor line when the pointer leaves, so no stale line stays on the
				 // plot.
				 ampChart.disposeVerticalCursorLine();
			}
			 @Override
			public void mouseEnter(MouseEvent e) {
				 ampChart.setFocus();
			}
		});
		
		/*phase chart is created*/
		phaseChart = new AmpPhaseChart(compo1,4);
		phaseChart.initialRange("phase");
		phaseChart.getPlotArea();
		phaseChart.setToolTipText("");
		phaseChart.getTitle().setText("");
		phaseChart.setLayoutData(new GridData(GridData.FILL_BOTH));
		phaseChart.setVisible(true);
		phaseChart.getLegend().setPosition(SWT.BOTTOM);
		
		final IAxis p_xAxis = phaseChart.getAxisSet().getXAxis(0);
		final IAxis p_yAxis = phaseChart.getAxisSet().getYAxis(0);
		
		/*x y axises of phasechart are created*/
		p_xAxis.getTitle().setVisible(false);
		p_xAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		p_xAxis.setRange(new Range(0, 1000.00));
		p_xAxis.getTick().setTickMarkStepHint(200);
		p_yAxis.getTitle().setVisible(false);
		p_yAxis.getTick().setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		// The phase axis spans 0 to 360, while the amplitude axis above spans 0 to 100.
		p_yAxis.setRange(new Range(0, 360));
		p_yAxis.getTick().setTickMarkStepHint(50);
		
		final Composite p_plotArea = phaseChart.getPlotArea();
		p_plotArea.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				 double x =p_xAxis.getDataCoordinate(e.x);
				 double y =p_yAxis.getDataCoordinate(e.y);
				 phaseChart.drawVerticalCursorLine(e.x);
				 p_plotArea.setToolTipText("x:"+df.format(x)+", y:"+df.format(y));
			}
		});
		p_plotArea.addMouseTrackListener(new MouseTrackAdapter() {
			 @Override
			public void mouseExit(MouseEvent e) {
				 phaseChart.disposeVerticalCursorLine();
			}
			 @Override
			public void mouseEnter(MouseEvent e) {
				 phaseChart.setFocus();
			}
		});
		
		// Curves are added only after both charts and their axes exist.
		addLines();
		return topCom;
	}
	
	/**add new lines*/
	public void addLines(){
		ILineSeries a_line = null;
		ILineSeries p_line = null;
		int maxlen = 0;
		// Every call repaints from the first color, so after a removal the remaining curves are
		// colored again by their new positions.
		colorindex = 0;
		double[] a_value = null;
		double[] p_value = null;
		// With no saved shapes, the active shape is read from the first two DataCenter charts and
		// cloned, so later changes to those charts do not change this view. It is drawn in the
		// first color but not added to names.
		if(names.isEmpty()){
			String name = DataCenter.getInstance().getActiveShapename();
			 a_line = (ILineSeries) ampChart.getSeriesSet().createSeries(ISeries.SeriesType.LINE,
					 name);
			 a_line.setVisibleInLegend(true);
			 p_line = (ILineSeries) phaseChart.getSeriesSet().createSeries(ISeries.SeriesType.LINE,
					 name);
			p_line.setVisibleInLegend(true);
			AmpPhaseChart ap_chart[] = DataCenter.getInstance().getAp_chart();
			double[] amplitude = ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
			double[] phase = ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
			a_value = amplitude.clone();
			p_value = phase.clone();
			a_line.setYSeries(a_value);
			a_line.setLineColor(displayColors[colorindex]);
			a_line.setSymbolSize(1);
			a_line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
			a_line.setLineWidth(2);
			p_line.setYSeries(p_value);
			p_line.setLineColor(displayColors[colorindex]);
			p_line.setSymbolSize(1);
			p_line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
			p_line.setLineWidth(2);
		}
		for(String name : names)
		{
			a_line = (ILineSeries) ampChart.getSeriesSet().createSeries(ISeries.SeriesType.LINE,
					 name);
			a_line.setVisibleInLegend(true);
			 p_line = (ILineSeries) phaseChart.getSeriesSet().createSeries(ISeries.SeriesType.LINE,
					 name);
			p_line.setVisibleInLegend(true);
			
			a_value = mutiValues.get(name)[0];
			p_value = mutiValues.get(name)[1];
			a_line.setYSeries(a_value);
			a_line.setLineColor(displayColors[colorindex]);
			a_line.setSymbolSize(1);
			a_line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
			a_line.setLineWidth(2);
			p_line.setYSeries(p_value);
			p_line.setLineColor(displayColors[colorindex]);
			p_line.setSymbolSize(1);
			p_line.setSymbolType(ILineSeries.PlotSymbolType.NONE);
			p_line.setLineWidth(2);
			// The index wraps after the last color, so after 17 curves the next one reuses the
			// first color.
			colorindex = (colorindex + 1) % displayColors.length;
		}
		
		// a_value and p_value now hold the arrays of the last curve drawn, so the view width comes
		// from that curve: 1000 amplitude points and 1000 phase points give a range of 0 to 1000.
		if(null!=a_value&&null!=p_value){
			maxlen = maxlen<a_value.length?a_value.length:maxlen;
			maxlen = maxlen<p_value.length?p_value.length:maxlen;
		}
		// When the last curve's arrays are empty, maxlen stays 0 and the current axis ranges are
		// kept.
		if(0!=maxlen){
			int start = 0;
			int end = maxlen;
			ampChart.setViewRange(new Range(start,end),null);
			phaseChart.setViewRange(new Range(start,end),null);
		}
		
		// Layout is updated and both charts are redrawn, so added or removed series appear without
		// waiting for another paint.
		ampChart.updateLayout();
		ampChart.redraw();
		phaseChart.updateLayout();
		phaseChart.redraw();
	}
	
	/**create tool bar*/
	private void createToolbar(Composite parent){
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
		final ToolItem mutipleIcon = new ToolItem(toolBar, SWT.PUSH);
		mutipleIcon.setImage(ShapekitUtil.getIcon25Info("mutiple_display.png"));
		mutipleIcon.setToolTipText("mutiple display");
		
		final ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
		removeItem.setImage(ShapekitUtil.getIcon25Info("Remove_shape.png"));
		removeItem.setToolTipText("Remove shape");
		removeItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// names holds only saved shapes, so with one or none the removal is refused with a
				// message and at least one saved curve is always kept.
				if(names.size()<=1){
					MessageDialog.openInformation(null, null, Messages.MultipleDisplayDialog_Delete);
					return ;
				}
				List<String> deleteList = new ArrayList<String>();
				// deleteList is given to ShapeDeleteDialog and read back after it closes; Cancel
				// leaves everything unchanged.
				ShapeDeleteDialog dialog = new ShapeDeleteDialog(getShell(),names,deleteList);
				if(dialog.open() == ShapeDeleteDialog.CANCEL){
					return;
				}
				for(String deleteShape : deleteList){
					// The series, the names entry and the mutiValues entry are all removed under
					// the same key, so the list and the map keep the same keys.
					ampChart.getSeriesSet().deleteSeries(deleteShape);
					phaseChart.getSeriesSet().deleteSeries(deleteShape);
					names.remove(deleteShape);
					mutiValues.remove(deleteShape);
				}
				addLines();
			}
		});
		
		final ToolItem showGridline = new ToolItem(toolBar, SWT.PUSH);
		showGridline.setImage(ShapekitUtil.getIcon25Info("gridline.png"));
		showGridline.setToolTipText("Show Grid Line");
		showGridline.addSelectionListener(new SelectionAdapter() {
			// Kept per listener: the first click sets LineStyle.NONE on all four axes, the next
			// click sets DOT, and clicks keep alternating.
			boolean flag = true;
			@Override
			public void widgetSelected(SelectionEvent e) {
				IAxis p_xAxis = phaseChart.getAxisSet().getXAxis(0);
				IAxis p_yAxis = phaseChart.getAxisSet().getYAxis(0);
				IAxis a_xAxis = ampChart.getAxisSet().getXAxis(0);
				IAxis a_yAxis = ampChart.getAxisSet().getYAxis(0);
				if(flag){
					a_xAxis.getGrid().setStyle(LineStyle.NONE);
					a_yAxis.getGrid().setStyle(LineStyle.NONE);
					p_xAxis.getGrid().setStyle(LineStyle.NONE);
					p_yAxis.getGrid().setStyle(LineStyle.NONE);
				}
				else{
					a_xAxis.getGrid().setStyle(LineStyle.DOT);
					a_yAxis.getGrid().setStyle(LineStyle.DOT);
					p_xAxis.getGrid().setStyle(LineStyle.DOT);
					p_yAxis.getGrid().setStyle(LineStyle.DOT);
				}
				flag = !flag;
				ampChart.redraw();
				phaseChart.redraw();
			}
		});
	}
	
	/**add new mutiple shape*/
	public void addShape(String shape)
	{
		AmpPhaseChart ap_chart[] = DataCenter.getInstance().getAp_chart();
		// Both charts must already hold series named "amplitude" and "phase"; their current Y
		// values are what gets saved.
		double[] amplitude = ap_chart[0].getSeriesSet().getSeries("amplitude").getYSeries();
		double[] phase = ap_chart[1].getSeriesSet().getSeries("phase").getYSeries();
		int len = amplitude.length+phase.length;
		double[] value = new double[len];
		for(int i=0;i<amplitude.length;i++)
		{
			value[i]=amplitude[i];
		}
		for(int i=amplitude.length;i<len;i++){
			value[i] = phase[i-amplitude.length];
		}
		int i=0;
		String shapename=shape;
		// Adds a numeric suffix until the name is unused: adding "abc" three times stores "abc",
		// "abc_1" and "abc_2".
		while(null!=mutiValues.get(shapename)){
			i++;
			shapename=shape+"_"+i;
		}
		// Clones are stored, so later edits to the DataCenter charts do not change this saved
		// copy.
		mutiValues.put(shapename, new double[][]{amplitude.clone(),phase.clone()});
		// Nothing is drawn here; the shape appears on the next addLines call, including the one
		// made in createDialogArea.
		names.add(shapename);
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.MultipleDisplayDialog_title);
	}
	
	@Override
	protected int getShellStyle() {
		// On Linux only the dialog trim is used; on other systems ON_TOP keeps the dialog above
		// other windows.
		if (System.getProperty("os.name").toLowerCase().contains("linux")) {
			return SWT.DIALOG_TRIM;
		} else {
			return SWT.DIALOG_TRIM | SWT.ON_TOP;
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		// Width and height hints of zero make the button bar request no space, while the
		// superclass still creates its buttons.
		GridData data = new GridData(0, 0);
		parent.setLayoutData(data);
		super.createButtonsForButtonBar(parent);
	}
}
